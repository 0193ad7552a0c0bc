package rkm;

import javax.swing.JApplet;

/**
 * JApplet wrapper for {@link RKFrame}.
 */
public class RKApplet extends JApplet {

	RKFrame rkf;
	
	@Override
	public void init() {
		// The frame is built here but is shown only when showFrame is called.
		rkf = new RKFrame();
	}
	
	public void showFrame() {
		rkf.setVisible(true);
	}
	
}
