/*
 * Lets the user choose an equation, enter its parameter, start point and step size, and then walk
 * the model through one step. Start validates the entries and calls init, the inner and outer
 * buttons advance the model, and stateChanged enables those two buttons from the model's state
 * after each event. Choosing an equation replaces the model's ODE, which empties the model and so
 * disables both stage buttons, then refills the fields with that equation's suggestions.
 */
package rkm;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rkm.ode.ODE;

public class RKProblemPanel extends JPanel implements ChangeListener {

    private RKModel model;

    private JComboBox ODECombo;
    private JFormattedTextField pField;
    private JFormattedTextField xField;
    private JFormattedTextField yField;
    private JFormattedTextField hField;
    private JButton startButton;
    private JButton isButton;
    private JButton osButton;

    private ResourceBundle bundle = ResourceBundle.getBundle
        ("properties/rkm", Locale.getDefault());

    public RKProblemPanel(RKModel model) {
        super(new GridBagLayout());
        this.model = model;
        model.addChangeListener(this);
        setup();
    }

    private void setup() {
        // The panel's border
        setBorder(BorderFactory.createCompoundBorder
            (BorderFactory.createTitledBorder(bundle.getString
            ("borderProblem")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // Components
        ODECombo = new JComboBox(ODE.getAvailableODEs());
        ODECombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // setODE fires its event before the fields are refilled, so listeners see the
                    // new equation while the fields still hold the old values.
                    model.setODE((ODE) ODECombo.getSelectedItem());
                    pField.setEnabled(model.getODE().requiresParameter());
                    xField.setValue(model.getODE().getStartPointSuggestion().getX());
                    yField.setValue(model.getODE().getStartPointSuggestion().getY());
                    hField.setValue(model.getODE().getStepSizeSuggestion());
                }
            });
        // NumberFormat parses whole numbers as Long and others as Double, which is why the Start
        // handler casts field values to Number; pField gets no initial value, so it reads null
        // until the user commits an entry.
        pField = new JFormattedTextField(NumberFormat.getNumberInstance());
        xField = new JFormattedTextField(NumberFormat.getNumberInstance());
        yField = new JFormattedTextField(NumberFormat.getNumberInstance());
        hField = new JFormattedTextField(NumberFormat.getNumberInstance());
        pField.setEnabled(model.getODE().requiresParameter());
        xField.setValue(model.getODE().getStartPointSuggestion().getX());
        yField.setValue(model.getODE().getStartPointSuggestion().getY());
        hField.setValue(model.getODE().getStepSizeSuggestion());
        startButton = new JButton(bundle.getString("buttonStart"));
        isButton = new JButton(bundle.getString("buttonInnerStage"));
        osButton = new JButton(bundle.getString("buttonOuterStage"));
        isButton.setEnabled(false);
        osButton.setEnabled(false);

        startButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Number p = (Number) pField.getValue();
                    Number x = (Number) xField.getValue();
                    Number y = (Number) yField.getValue();
                    Number step = (Number) hField.getValue();
                    if (model.getODE().requiresParameter()) {
                        // A parameter of exactly zero is treated as missing, and the run is
                        // refused before the model is touched.
                        if (p == null || p.doubleValue() == 0.0) {
                            JOptionPane.showMessageDialog(startButton,
                                bundle.getString("missingParameterMessage"),
                                bundle.getString("missingParameterTitle"),
                                JOptionPane.ERROR_MESSAGE);
                            return;
                        } else
                            model.getODE().setParameter(p.doubleValue());
                    }
                    // The parameter is already applied to the ODE even if init then rejects the
                    // interval; a rejected init leaves the model's state unchanged.
                    if (x != null && y != null && step != null &&
                        model.init(x.doubleValue(), y.doubleValue(), step.doubleValue()))
                        isButton.setEnabled(true);
                    else {
                        JOptionPane.showMessageDialog(startButton,
                            bundle.getString("invalidParameterMessage"),
                            bundle.getString("invalidParameterTitle"),
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
        isButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    model.nextInnerStage();
                }
            });
        osButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    model.outerStage();
                }
            });
        // One row of three equal-width buttons with a 5-pixel gap between them.
        JPanel buttonsPanel = new JPanel(new GridLayout(1, 3, 5, 0));
        buttonsPanel.add(startButton);
        buttonsPanel.add(isButton);
        buttonsPanel.add(osButton);

        // Add the components
        GridBagConstraints gbc = new GridBagConstraints();
        // Each row gets the same vertical weight of 16, so spare height is shared evenly among the
        // six rows.
        gbc.weighty = 16.0;
        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridx = 0;
        gbc.weightx = 20.0;
        gbc.gridy = 0;
        add(new JLabel(bundle.getString("labelEquation")), gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 0, 0, 10);
        add(new JLabel(bundle.getString("labelParameter")), gbc);
        gbc.gridy = 2;
        add(new JLabel("<html>x<sub>0</sub>: </html>"), gbc);
        gbc.gridy = 3;
        add(new JLabel("<html>y<sub>0</sub>: </html>"), gbc);
        gbc.gridy = 4;
        add(new JLabel(bundle.getString("labelStepSize")), gbc);

        // Fields take 80 of the horizontal weight against 20 for the captions and stretch to fill
        // their cell; fill stays HORIZONTAL for the button row, so it stretches across both
        // columns.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 1;
        gbc.weightx = 80.0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(ODECombo, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 0, 0, 0);
        add(pField, gbc);
        gbc.gridy = 2;
        add(xField, gbc);
        gbc.gridy = 3;
        add(yField, gbc);
        gbc.gridy = 4;
        add(hField, gbc);

        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.gridy = 5;
        add(buttonsPanel, gbc);
    }

    /**
     * The two buttons mirror the guards of nextInnerStage and outerStage. With a two-stage matrix:
     * Start gives INITIALIZED and inner is on; two inner clicks reach INNER with 2 done, turning
     * inner off and outer on; outer gives OUTER and both are off until Start again. Start itself
     * stays enabled throughout.
     */
    public void stateChanged(ChangeEvent e) {
        isButton.setEnabled(model.getState() == State.INITIALIZED ||
            (model.getState() == State.INNER && model.hasInnerStagesRemaining()));
        osButton.setEnabled(model.getState() == State.INNER &&
            !model.hasInnerStagesRemaining());
    }

}
