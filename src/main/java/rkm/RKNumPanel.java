/*
 * Displays the numbers of the current step: a table with one row per stage of the Butcher matrix,
 * then the outer-stage result and the error. On every model event the panel tells the table to
 * reread the model, and it fills the three value labels only when the model has reached the outer
 * stage, showing "..." otherwise. The inner table model reads the stage count, sample points and
 * samples straight from the model, so rows fill in as the stages are revealed.
 */
package rkm;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

public class RKNumPanel extends JPanel implements ChangeListener {

    private RKModel model;
    private NumTableModel numModel;

    private JLabel waValue;
    private JLabel osValues;
    private JLabel errorValue;

    private ResourceBundle bundle = ResourceBundle.getBundle
        ("properties/rkm", Locale.getDefault());

    public RKNumPanel(RKModel model) {
        super(new GridBagLayout());
        this.model = model;
        model.addChangeListener(this);
        setup();
    }

    private void setup() {
        // The panel's border
        setBorder(BorderFactory.createCompoundBorder
            (BorderFactory.createTitledBorder(bundle.getString
            ("borderNumResults")), BorderFactory.createEmptyBorder
            (5, 5, 5, 5)));

        // Components
        numModel = new NumTableModel();
        JTable numTable = new JTable(numModel);
        JPanel numTablePanel = new JPanel(new BorderLayout());
        waValue = new JLabel("...");
        JPanel waPanel = new JPanel();
        waPanel.add(waValue);
        // The table is not inside a scroll pane, which would normally show the header, so the
        // header is placed above it by hand and the weighted average label below it.
        numTablePanel.add(numTable.getTableHeader(), BorderLayout.NORTH);
        numTablePanel.add(numTable, BorderLayout.CENTER);
        numTablePanel.add(waPanel, BorderLayout.SOUTH);
        osValues = new JLabel("...");
        errorValue = new JLabel("...");

        // Add the components
        GridBagConstraints gbc = new GridBagConstraints();
        // Rows 0, 2 and 4 carry captions and rows 1, 3 and 5 the values; only the table row gets
        // vertical weight, so it absorbs extra height.
        gbc.weightx = 100.0;
        gbc.gridx = 0;
        gbc.insets = new Insets(5, 0, 0, 0);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weighty = 0.0;
        gbc.gridy = 0;
        add(new JLabel(bundle.getString("labelInnerStages")), gbc);
        gbc.gridy = 2;
        add(new JLabel(bundle.getString("labelOuterStage")), gbc);
        gbc.gridy = 4;
        add(new JLabel(bundle.getString("labelError")), gbc);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 100.0;
        add(numTablePanel, gbc);
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weighty = 0.0;
        add(osValues, gbc);
        gbc.gridy = 5;
        add(errorValue, gbc);
    }

    public void stateChanged(ChangeEvent e) {
        // Firing data-changed makes the table reread getRowCount as well, which keeps the row
        // count in step with a newly chosen matrix.
        numModel.fireTableDataChanged();
        if (model.getState() == State.OUTER) {
            waValue.setText(bundle.getString("labelAverage") + " " +
                String.format("%.3f", model.getWeightedSamples()));
            osValues.setText(String.format("( %.3f , %.3f ) -> ( %.3f , %.3f )",
                model.getStartPoint().getX(), model.getStartPoint().getY(),
                model.getEndPoint().getX(), model.getEndPoint().getY()));
            // The error is printed through string concatenation at full precision, unlike the
            // three-decimal values above.
            errorValue.setText("" + model.getError());
        } else {
            waValue.setText("...");
            osValues.setText("...");
            errorValue.setText("...");
        }
    }

    private class NumTableModel extends AbstractTableModel {

        public int getColumnCount() {
            return 4; // stage, x, y, k
        }

        public int getRowCount() {
            return model.getButcherMatrix().order();
        }

        /**
         * Rows at or beyond the stages done return null and show empty; with order 4 and two
         * stages done, rows 0 and 1 are filled and rows 2 and 3 stay blank. Column 0 gives the
         * one-based stage number, and each point lookup copies the model's whole sample point
         * array.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0 && rowIndex < model.getInnerStagesDone())
                return rowIndex + 1;
            if (columnIndex == 1 && rowIndex < model.getInnerStagesDone())
                return model.getSamplePoints()[rowIndex].getX();
            if (columnIndex == 2 && rowIndex < model.getInnerStagesDone())
                return model.getSamplePoints()[rowIndex].getY();
            if (columnIndex == 3 && rowIndex < model.getInnerStagesDone())
                return model.getSamples()[rowIndex];
            return null;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 0)
                return Integer.class;
            return Double.class;
        }

        @Override
        public String getColumnName(int column) {
            return new String[] {
                bundle.getString("labelStageColumn"), "x", "y", "k"
            }[column];
        }

    }

}
