/*
 * Shows the model's current Butcher matrix as text together with its stage count, and offers a
 * button that opens the method dialog. The panel registers as a change listener on the model and
 * rewrites both labels on every model event, so a matrix chosen in the dialog appears here once
 * the model fires its event.
 */
package rkm;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RKMethodPanel extends JPanel implements ChangeListener {

    private RKModel model;
    private RKMethodDialog rkmd;

    private JLabel methodLabel;
    private JLabel stagesLabel;

    private ResourceBundle bundle = ResourceBundle.getBundle
        ("properties/rkm", Locale.getDefault());

    public RKMethodPanel(RKModel model, RKMethodDialog rkmd) {
        super(new GridBagLayout());
        this.model = model;
        model.addChangeListener(this);
        this.rkmd = rkmd;
        setup();
    }

    private void setup() {
        // The panel's border
        setBorder(BorderFactory.createCompoundBorder
            (BorderFactory.createTitledBorder(bundle.getString
            ("borderMethod")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // Components
        methodLabel = new JLabel(model.getButcherMatrix().toString());
        // MessageFormat fills the bundle pattern's placeholder with order(), so a four-stage
        // matrix puts 4 into the label text.
        stagesLabel = new JLabel(MessageFormat.format(bundle.getString
            ("labelTotalStages"), model.getButcherMatrix().order()));
        JButton setButton = new JButton(bundle.getString("buttonMethod"));
        setButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    rkmd.setVisible(true);
                }
            });

        // Add the components
        GridBagConstraints gbc = new GridBagConstraints();
        // Column 0 holds the two labels and takes all spare width through weightx 100; the button
        // later resets weightx to 0 so it keeps its preferred size.
        gbc.weighty = 100.0;
        gbc.gridx = 0;
        gbc.weightx = 100.0;
        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridy = 0;
        gbc.insets = new Insets(0, 0, 0, 5);
        add(methodLabel, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 0, 0, 5);
        add(stagesLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        // Spanning two rows lets the button sit beside both labels, anchored at the right edge.
        gbc.gridheight = 2;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(setButton, gbc);
    }

    /**
     * Any model event refreshes the labels, including step events that leave the matrix unchanged.
     */
    public void stateChanged(ChangeEvent e) {
        methodLabel.setText(model.getButcherMatrix().toString());
        stagesLabel.setText(MessageFormat.format(bundle.getString
            ("labelTotalStages"), model.getButcherMatrix().order()));
    }

}
