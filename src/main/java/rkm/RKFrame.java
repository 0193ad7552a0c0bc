/*
 * Builds the main window around one shared model, which starts with an example equation and the
 * forward Euler method. The two drawing panels, the method and color dialogs and the bottom panels
 * all receive that same model. The derivative panel is built before the animation panel, which
 * takes it as an argument. The color dialog gets both drawing panels, and a plain C key opens it.
 * The bottom panel places the problem, method and numeric panels before pack sizes the frame.
 */
package rkm;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import rkm.butcher.ForwardEuler;
import rkm.ode.ExampleODE1;

public class RKFrame extends JFrame {
    private RKModel rkm;
    private RKAnimationPanel rkap;  // animation panel
    private RKDerivPanel rkdp;      // derivative panel
    private RKMethodDialog rkmd;    // method dialog
    private RKColorDialog rkcd;     // color dialog
    
    public RKFrame() {
        super(ResourceBundle.getBundle(
                "properties/rkm", Locale.getDefault()).
                getString("mainWindowTitle"));
        // Every panel and dialog below is handed this same instance, so a change applied through
        // one of them reaches all of them.
        rkm = new RKModel(new ExampleODE1(), new ForwardEuler());
        rkdp = new RKDerivPanel(rkm);
        // The animation panel receives the already built derivative panel, so that panel has to
        // exist first.
        rkap = new RKAnimationPanel(rkm, rkdp);
        rkmd = new RKMethodDialog(this, rkm);
        // The color dialog edits both drawing panels through their shared color setters.
        rkcd = new RKColorDialog(this,
                new RKDrawing[] { rkap, rkdp });
        setup();
    }
    
    private void setup() {
        // graphic panel
        JPanel graphPanel = new JPanel(new GridLayout(1, 2, 5, 0));
        graphPanel.add(rkap);
        graphPanel.add(rkdp);
        // WHEN_IN_FOCUSED_WINDOW makes the C key (no modifiers) work whichever component in the
        // frame has focus.
        graphPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_C, 0),
                "Show Dialog");
        graphPanel.getActionMap().put("Show Dialog", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                rkcd.setVisible(true);
            }
        });
        add(graphPanel, BorderLayout.CENTER);
        // bottom panel
        JPanel bottomPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Problem panel sits top left with vertical weight 80, method panel below it with weight
        // 20, and the numeric panel spans both rows on the right.
        gbc.fill = GridBagConstraints.BOTH;
        // problem
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weighty = 80;
        bottomPanel.add(new RKProblemPanel(rkm), gbc);
        // method
        gbc.gridy = 1;
        gbc.weighty = 20;
        bottomPanel.add(new RKMethodPanel(rkm, rkmd), gbc);
        // numeric
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridheight = 2;
        // Only the numeric panel has a horizontal weight, so it takes all extra width of the
        // bottom panel.
        gbc.weightx = 100;
        bottomPanel.add(new RKNumPanel(rkm), gbc);
        // adding the bottom panel
        add(bottomPanel, BorderLayout.SOUTH);

        pack();
    }
    
    public static void main(String[] args) {
        RKFrame rkf = new RKFrame();
        // Closing the main window ends the application.
        rkf.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        rkf.setVisible(true);
    }
}
