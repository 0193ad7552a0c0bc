/*
 * Lets the user pick either a preset Butcher matrix from the combo box or a custom one with one to
 * five stages. The table shows the selected matrix as a Butcher tableau, with c in the first
 * column, b in the last row and A in the rest. It reads from the selected preset or, in custom
 * mode, from the custom arrays, and only custom cells can be edited. Selecting custom or changing
 * the stage count replaces the custom arrays with zero-filled ones. Nothing reaches the model
 * until Apply is pressed, and a label reminds the user of pending changes until then.
 */
package rkm;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultFormatter;

import rkm.butcher.ButcherMatrix;

/**
 * A dialog for specifying the Runge-Kutta method to be used
 * for calculations. The method can be selected from already
 * implemented methods, but also from custom Butcher matrices.
 * This custom option can have up to five stages.
 */

public class RKMethodDialog extends JDialog {
    private RKModel rkm;
    // Boolean indicating whether a custom Butcher matrix
    // or an already implemented method is selected
    private boolean custom;
    // arrays that will be used when a custom option
    // is selected
    private double[][] customA;
    private double[] customB;
    private double[] customC;
    // components
    private JComboBox BMCombo;
    private JSpinner stagesSpinner;
    private BMTableModel btm;
    private JLabel applyLabel;
    // and a bundle
    private ResourceBundle bundle;

    public RKMethodDialog(Frame owner, RKModel rkm) {
        super(owner, ResourceBundle.getBundle(
                "properties/rkm", Locale.getDefault()).
                getString("methodWindowTitle"));
        bundle = ResourceBundle.getBundle(
                "properties/rkm", Locale.getDefault());
        this.rkm = rkm;
        setup();
        setResizable(false);
    }
    
    private void setup() {
        // content pane
        setContentPane(new JPanel(new GridBagLayout()));
        // combo box
        BMCombo = new JComboBox<>(ButcherMatrix.getAvailableMethods());
        // The custom entry is appended last and recognized later by comparing the selected item
        // with the same bundle string.
        BMCombo.addItem(bundle.getString("butcherCustom"));
        BMCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (BMCombo.getSelectedItem().equals
                        (bundle.getString("butcherCustom"))) {
                    custom = true;
                    stagesSpinner.setEnabled(true);
                    // Switching to custom discards any earlier custom entries; the new arrays
                    // start at zero.
                    createCustomMatrices();
                } else {
                    custom = false;
                    // Shows the preset's order as the stage count; if the value changes, the
                    // spinner's listener also runs and rebuilds the custom arrays.
                    stagesSpinner.setValue(((ButcherMatrix)
                            BMCombo.getSelectedItem()).order());
                    stagesSpinner.setEnabled(false);
                }
                // we need to both update data and structure,
                // because column count may change
                btm.fireTableDataChanged();
                btm.fireTableStructureChanged();
                setApplyReminder();
                // The table grows or shrinks with the stage count, and the dialog is not
                // resizable, so pack is what resizes it.
                pack();
            }
        });
        // spinner
        stagesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 5, 1));
        stagesSpinner.setEnabled(false);
        stagesSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Any change of stage count resets all custom entries to zero.
                createCustomMatrices();
                btm.fireTableDataChanged();
                btm.fireTableStructureChanged();
                setApplyReminder();
                pack();
            }
        });
        // butcher matrix table
        btm = new BMTableModel();
        JTable btable = new JTable(btm);
        // Every column reports Double as its class, so this editor handles each editable cell.
        btable.setDefaultEditor(Double.class, new BMCellEditor());
        // apply button and label
        applyLabel = new JLabel("");
        JButton applyButton = new JButton(bundle.getString("buttonApply"));
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Table edits reach the model only here; the reminder label is cleared afterwards.
                // A cell still being edited hands its text to the table first.
                if (btable.isEditing())
                    btable.getCellEditor().stopCellEditing();
                // Custom mode builds the matrix from the three arrays as they stand after the last
                // committed edit.
                if (custom)
                    // using custom Butcher matrix
                    rkm.setButcherMatrix(ButcherMatrix.
                            getCustomButcherMatrix(customA, customB, customC));
                else
                    rkm.setButcherMatrix((ButcherMatrix)
                            BMCombo.getSelectedItem());
                applyLabel.setText("");
            }
        });
        // adding everything
        GridBagConstraints gbc = new GridBagConstraints();
        // Row 0 holds the method label, combo box, stages label and spinner; row 1 the table
        // across four columns; row 2 the reminder and the Apply button.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 0, 0, 5);
        gbc.gridy = 0;
        gbc.gridx = 0;
        add(new JLabel(bundle.getString("labelMethod")), gbc);
        gbc.gridx = 1;
        // Only the combo box takes extra width in the first row.
        gbc.weightx = 100;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(BMCombo, gbc);
        gbc.gridx = 2;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        add(new JLabel(bundle.getString("labelStages")), gbc);
        gbc.gridx = 3;
        gbc.insets = new Insets(5, 0, 0, 0);
        add(stagesSpinner, gbc);
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.gridwidth = 4;
        gbc.weightx = 100;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(btable, gbc);
        gbc.gridy = 2;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.NONE;
        add(applyLabel, gbc);
        gbc.gridx = 2;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        add(applyButton, gbc);
        pack();
    }
    
    private void createCustomMatrices() {
        // For example, a value of 3 gives a 3 by 3 A and b and c of length 3, all zeros.
        int order = (Integer) stagesSpinner.getValue();
        customA = new double[order][order];
        customB = new double[order];
        customC = new double[order];
    }
    
    private void setApplyReminder() {
        applyLabel.setText(bundle.getString("labelApplyChanges"));
    }
    
    /**
     * Presents an (order+1) by (order+1) grid; for order 2, rows 0 and 1 hold c in column 0 and a
     * row of A in columns 1 and 2, and row 2 holds b in columns 1 and 2 with the bottom-left cell
     * empty.
     */
    private class BMTableModel extends AbstractTableModel {

        @Override
        public int getColumnCount() {
            if (custom)
                // same amount of columns as stages
                return 1 + (Integer) stagesSpinner.getValue();
            else
                return 1 + ((ButcherMatrix) BMCombo.getSelectedItem()).order();
        }

        @Override
        public int getRowCount() {
            if (custom)
                // same amount of rows as stages
                return 1 + (Integer) stagesSpinner.getValue();
            else
                return 1 + ((ButcherMatrix) BMCombo.getSelectedItem()).order();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (custom) {
                int order = (Integer) stagesSpinner.getValue();
                // The bottom-left cell has no value, so null is returned and the editor never
                // opens there.
                if (columnIndex == 0 && rowIndex == order)
                    return null;
                else if (columnIndex == 0)
                    return customC[rowIndex];
                else if (rowIndex == order)
                    return customB[columnIndex - 1];
                else
                    return customA[rowIndex][columnIndex - 1];
            }
            else {
                // Preset accessors are 1-based: row r maps to stage r+1, and column k maps to A
                // and b index k because column 0 is taken by c.
                if (columnIndex == 0 && rowIndex == ((ButcherMatrix) BMCombo.
                        getSelectedItem()).order())
                    return null;
                else if (columnIndex == 0)
                    return ((ButcherMatrix) BMCombo.getSelectedItem()).c(rowIndex + 1);
                else if (rowIndex == ((ButcherMatrix) BMCombo.getSelectedItem()).order())
                    return ((ButcherMatrix) BMCombo.getSelectedItem()).b(columnIndex);
                else
                    return ((ButcherMatrix) BMCombo.getSelectedItem()).a(rowIndex + 1, columnIndex);
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // The custom arrays are 0-based, so column k maps to index k-1. Only cells allowed by
            // isCellEditable get here, and those exist only in custom mode.
            int order = (Integer) stagesSpinner.getValue();
            if (columnIndex == 0 && rowIndex == order)
                return;
            else if (columnIndex == 0)
                customC[rowIndex] = (Double) aValue;
            else if (rowIndex == order)
                customB[columnIndex - 1] = (Double) aValue;
            else
                customA[rowIndex][columnIndex - 1] = (Double) aValue;
            setApplyReminder();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (custom) {
                int order = (Integer) stagesSpinner.getValue();
                // A[r][k] sits in column k+1, so only entries with k < r can be edited (strictly
                // lower triangular A). The whole c column except the empty bottom-left cell and
                // the whole b row stay editable; for order 2 that is c1, c2, a21, b1 and b2.
                return (rowIndex >= columnIndex)
                        && !(columnIndex == 0 && rowIndex == order);
            }
            else
                return false;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return Double.class;
        }
        
        @Override
        public String getColumnName(int column) {
            return null;
        }
    }
    
    private class BMCellEditor extends AbstractCellEditor implements TableCellEditor {
        private JFormattedTextField field;

        public BMCellEditor() {
            // Parses with the default locale's number format.
            field = new JFormattedTextField(new DefaultFormatter() {
                private NumberFormat nf = NumberFormat.getNumberInstance();

                @Override
                public Object stringToValue(String string) throws ParseException {
                    // accepts plain numbers and fractions like "1/3"
                    int slash = string.indexOf('/');
                    try {
                        // With no slash the whole text is one number; for "1/3" the result is 1.0
                        // / 3.0, about 0.333.
                        if (slash == -1)
                            return nf.parse(string).doubleValue();
                        double numerator = nf.parse(string.substring(0, slash))
                                .doubleValue();
                        double denominator = nf.parse(string.substring(slash + 1))
                                .doubleValue();
                        // A zero denominator returns the numerator unchanged, so "2/0" gives 2.0.
                        if (denominator != 0)
                            return numerator / denominator;
                        else
                            return numerator;
                    } catch (NumberFormatException e) {
                        throw new ParseException("Cannot parse this value.", 297);
                    }
                }

                @Override
                public String valueToString(Object value) throws ParseException {
                    // A null value is shown as the bundle's unknown-value text instead of an empty
                    // field.
                    return (value == null) ? bundle.getString("rffUnknownValue") :
                            value.toString();
                }
            });
            // Pressing Enter in the field goes through stopCellEditing, so the text is parsed
            // before the edit ends.
            field.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    stopCellEditing();
                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected, int row, int column) {
            // The field displays the cell's current Double through valueToString.
            field.setValue(value);
            return field;
        }

        // Stopping the edit, on Enter or on a click on another cell, commits the typed text first;
        // text that does not parse keeps the editor open.
        @Override
        public boolean stopCellEditing() {
            try {
                field.commitEdit();
            } catch (ParseException e) {
                // Returning false keeps the editor open with the text the user typed.
                return false;
            }
            // The superclass notifies the table, which then reads getCellEditorValue and passes it
            // to setValueAt.
            return super.stopCellEditing();
        }

        @Override
        public Object getCellEditorValue() {
            // After a successful commit this is the Double produced by stringToValue, which
            // setValueAt casts directly.
            return field.getValue();
        }
    }
}
