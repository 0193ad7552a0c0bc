// Stands in for the applet host: no browser or applet viewer that runs applets can be had here.
// It does the host's part and no more: it creates an RKApplet, calls init() and then showFrame().

import rkm.RKApplet;

public class AppletHost {

    public static void main(String[] args) {
        RKApplet applet = new RKApplet();
        applet.init();
        applet.showFrame();
    }

}
