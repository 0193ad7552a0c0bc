/*
 * Opens a frame, clicks its method button and works in the method dialog's Butcher table. Picking
 * a preset fills the table. The custom entry enables a stage-count spinner and cells that accept
 * fractions. Only Apply passes the tableau to the model. Cell edits go through the table's
 * formatted-text editor: either confirmed with Enter, or left open to check that switching cells
 * or pressing Apply still commits them.
 */
package rkm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rkm.Gui.BUNDLE;
import static rkm.Gui.button;
import static rkm.Gui.edt;
import static rkm.Gui.find;
import static rkm.Gui.run;

import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rkm.butcher.ButcherMatrix;

/**
 * The method dialog's jobs: a preset or a custom tableau, applied to the model.
 */
class RKMethodDialogTest {

    private RKFrame frame;
    private RKModel model;
    private RKMethodDialog dialog;
    private JTable table;

    @BeforeEach
    void open() throws Exception {
        run(() -> {
            frame = new RKFrame();
            frame.setVisible(true);
            model = find(frame, RKAnimationPanel.class).getModel();
            button(frame, BUNDLE.getString("buttonMethod")).doClick();
        });
        // The dialog is looked up outside run because window sleeps between polls and must not
        // hold up the event thread.
        dialog = Gui.window(RKMethodDialog.class, JTable.class);
        table = find(dialog, JTable.class);
    }

    @AfterEach
    void close() throws Exception {
        run(() -> frame.dispose());
    }

    private void apply() throws Exception {
        run(() -> button(dialog, BUNDLE.getString("buttonApply")).doClick());
    }

    /** Types text into a cell, without Enter. */
    private JFormattedTextField edit(int row, int column, String text) throws Exception {
        JFormattedTextField field = edt(() -> {
            // editCellAt installs the editor, but the focus request completes later, so edit waits
            // until the field owns focus before setting text.
            table.editCellAt(row, column);
            table.getEditorComponent().requestFocusInWindow();
            return (JFormattedTextField) table.getEditorComponent();
        });
        Gui.waitFor(() -> edt(field::isFocusOwner));
        run(() -> field.setText(text));
        return field;
    }

    /** Types text into a cell and presses Enter; returns whether the cell editor closed. */
    private boolean type(int row, int column, String text) throws Exception {
        JFormattedTextField field = edit(row, column, text);
        return edt(() -> {
            // Enter is dispatched straight to the editor; if the text does not parse, the editor
            // stays open, and cancelling it keeps the next edit clean.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            boolean closed = !table.isEditing();
            if (!closed)
                table.getCellEditor().cancelCellEditing();
            return closed;
        });
    }

    @Test
    void presetShowsItsTableauAndApplyHandsItOn() throws Exception {
        // Index 2 is RungeKutta4. The table has one row per stage plus a final b row, with c in
        // column 0 and a(i, j) in column j; e.g. (1, 0) is c2 = 0.5 and (4, 1) is b1 = 1/6.
        run(() -> find(dialog, JComboBox.class).setSelectedIndex(2));
        assertEquals(5, edt(table::getRowCount));
        assertEquals(0.5, edt(() -> table.getValueAt(1, 0)));
        assertEquals(0.5, edt(() -> table.getValueAt(2, 2)));
        assertEquals(1.0 / 6, edt(() -> table.getValueAt(4, 1)));
        // The model keeps its forward Euler default, order 1, until Apply.
        assertEquals(1, model.getButcherMatrix().order());
        apply();
        assertEquals(4, model.getButcherMatrix().order());
        List<String> labels = edt(() -> Gui.all(find(frame, RKMethodPanel.class), JLabel.class)
                .stream().map(JLabel::getText).toList());
        assertEquals(List.of(model.getButcherMatrix().toString(),
                MessageFormat.format(BUNDLE.getString("labelTotalStages"), 4)), labels);
        run(() -> button(frame, BUNDLE.getString("buttonStart")).doClick());
        // Start with y' = -2xy's suggested (0.5, 1) and h = 1 gives the RK4 figure 1/6.
        assertEquals(1.0 / 6, model.getEndPoint().getY(), 1e-12);
    }

    @Test
    void customTableauTakesFractionsAndReachesTheModelOnlyOnApply() throws Exception {
        run(() -> find(dialog, JComboBox.class).setSelectedItem(BUNDLE.getString("butcherCustom")));
        JSpinner spinner = find(dialog, JSpinner.class);
        assertTrue(edt(spinner::isEnabled));
        run(() -> spinner.setValue(2));
        // Two stages give three columns: c, then a(i, 1) and a(i, 2); cells on or above the
        // diagonal, and the b row's c column, are locked.
        assertEquals(3, edt(table::getColumnCount));
        assertFalse(edt(() -> table.isCellEditable(0, 1) || table.isCellEditable(1, 2)
                || table.isCellEditable(2, 0)));
        // the midpoint method: c2 = 1/2, a21 = 1/2, b = (0, 1)
        assertTrue(type(1, 0, "1/2"));
        assertTrue(type(1, 1, "1/2"));
        assertTrue(type(2, 2, "1"));
        // Text that does not parse is refused, and the cell keeps its 0.
        assertFalse(type(2, 1, "one"));
        assertEquals(0.0, edt(() -> table.getValueAt(2, 1)));
        assertEquals(0.5, edt(() -> table.getValueAt(1, 1)));
        apply();
        // b2 is edited to 1/3 after Apply, but the model's b(2) must stay 1.0 until the next
        // Apply.
        assertTrue(type(2, 2, "1/3"));
        ButcherMatrix bm = model.getButcherMatrix();
        assertEquals(BUNDLE.getString("butcherCustom"), bm.toString());
        assertEquals(2, bm.order());
        assertEquals(0.5, bm.a(2, 1));
        assertEquals(0.5, bm.c(2));
        assertEquals(1.0, bm.b(2));
        assertTrue(model.init(0, 1, 1)); // y' = -2xy: k1 = 0, k2 = f(0.5, 1) = -1
        // The midpoint method gives y = 1 + 1 * (0 * 0 + 1 * (-1)) = 0.
        assertEquals(0.0, model.getEndPoint().getY(), 1e-12);
    }

    @Test
    void customEditLeftWithoutEnterIsKeptOnAnotherCellAndOnApply() throws Exception {
        run(() -> find(dialog, JComboBox.class).setSelectedItem(BUNDLE.getString("butcherCustom")));
        run(() -> find(dialog, JSpinner.class).setValue(2));
        edit(1, 0, "1/2");
        run(() -> table.editCellAt(1, 1)); // what a click on another cell does
        // Moving to another cell commits the pending "1/2" without Enter.
        assertEquals(0.5, edt(() -> table.getValueAt(1, 0)));
        edit(1, 1, "1/4");
        apply();
        // The edit still open at Apply is committed (a21 = 1/4), and the earlier c2 = 1/2 is kept.
        assertEquals(0.25, model.getButcherMatrix().a(2, 1));
        assertEquals(0.5, model.getButcherMatrix().c(2));
    }
}
