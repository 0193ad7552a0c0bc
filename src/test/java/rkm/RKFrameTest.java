/*
 * Opens a fresh RKFrame before each test, disposes it afterwards, and drives it as a user would.
 * It clicks buttons found by their bundle text, sets combo and field values on the event thread,
 * sends mouse, wheel and key events, and samples painted pixels. Each test checks one job of the
 * window. The checks cover the model's state and end point, the control states, and where the two
 * drawing panels map real coordinates. Expected figures are worked by hand for the two example
 * ODEs.
 */
package rkm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rkm.Gui.BUNDLE;
import static rkm.Gui.button;
import static rkm.Gui.edt;
import static rkm.Gui.find;
import static rkm.Gui.mouse;
import static rkm.Gui.paint;
import static rkm.Gui.run;
import static rkm.Gui.shows;
import static rkm.Gui.waitFor;
import static rkm.Gui.window;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rkm.butcher.Heun;
import rkm.ode.ExampleODE2;

/**
 * The jobs of the main window, driven through the real RKFrame under a display.
 */
class RKFrameTest {

    private RKFrame frame;
    private RKAnimationPanel anim;
    private RKDerivPanel deriv;
    private RKModel model;
    /**
     * The order follows the depth-first walk of the problem panel, and the tests index the list 0
     * to 3 by it.
     */
    private List<JFormattedTextField> fields; // p, x0, y0, h

    @BeforeEach
    void open() throws Exception {
        // Building the frame and doing every lookup inside one run keeps Swing on the event thread
        // and finishes before any test body starts.
        run(() -> {
            frame = new RKFrame();
            frame.setVisible(true);
            anim = find(frame, RKAnimationPanel.class);
            deriv = find(frame, RKDerivPanel.class);
            model = anim.getModel();
            fields = Gui.all(find(frame, RKProblemPanel.class), JFormattedTextField.class);
        });
    }

    @AfterEach
    void close() throws Exception {
        // Disposing here means a test leaves no showing frame behind for a later window search to
        // pick up.
        run(() -> frame.dispose());
    }

    private void click(String key) throws Exception {
        // Buttons are found by the same bundle text the UI shows, so lookups follow the default
        // locale.
        run(() -> button(frame, BUNDLE.getString(key)).doClick());
    }

    /** Presses Start where it opens a message, and returns the message's title after closing it. */
    private String startRefused() throws Exception {
        // The click is queued with invokeLater rather than run, because run would wait for the
        // click to return while the test thread must be free to poll for the message window.
        SwingUtilities.invokeLater(() -> button(frame, BUNDLE.getString("buttonStart")).doClick());
        JDialog d = window(JDialog.class, JOptionPane.class);
        String title = edt(d::getTitle);
        // Closing the message leaves no showing dialog for the next startRefused to mistake for
        // its own.
        run(d::dispose);
        return title;
    }

    @Test
    void startOpensTheMainWindow() throws Exception {
        assertEquals(BUNDLE.getString("mainWindowTitle"), edt(frame::getTitle));
        // The animation panel is expected left of the derivative panel on the same row.
        assertTrue(edt(() -> anim.getX() < deriv.getX() && anim.getY() == deriv.getY()));
        for (Class<? extends JPanel> c : List.of(RKProblemPanel.class, RKMethodPanel.class, RKNumPanel.class)) {
            JPanel p = find(frame, c);
            // convertPoint maps each control panel's origin into frame coordinates, which must lie
            // at or below the animation panel's height.
            assertTrue(edt(() -> SwingUtilities.convertPoint(p, 0, 0, frame).y >= anim.getHeight()));
        }
    }

    @Test
    void appletHostShowsTheFrame() throws Exception {
        // Acts as the host does: construct and init on the event thread, where init alone must
        // leave the frame hidden and showFrame makes it showing.
        RKApplet applet = edt(RKApplet::new);
        run(applet::init);
        assertFalse(edt(applet.rkf::isVisible));
        run(applet::showFrame);
        assertTrue(edt(applet.rkf::isShowing));
        // The applet's frame is disposed here because close only disposes the test's own frame.
        run(applet.rkf::dispose);
    }

    @Test
    void choosingAnOdeEmptiesTheModelAndTakesItsSuggestions() throws Exception {
        click("buttonStart");
        JComboBox<?> combo = find(frame, JComboBox.class);
        // The first combo found is the problem panel's, and index 1 selects ExampleODE2, as the
        // next assertion checks.
        run(() -> combo.setSelectedIndex(1));
        assertTrue(model.getODE() instanceof ExampleODE2);
        assertEquals(State.EMPTY, model.getState());
        // ExampleODE2 needs a parameter, so the p field is enabled, and x0, y0 and h take its
        // suggestions (0, 1) and 0.5; switching back to index 0 disables p again.
        assertTrue(edt(fields.get(0)::isEnabled));
        assertEquals(0.0, ((Number) edt(fields.get(1)::getValue)).doubleValue());
        assertEquals(1.0, ((Number) edt(fields.get(2)::getValue)).doubleValue());
        assertEquals(0.5, ((Number) edt(fields.get(3)::getValue)).doubleValue());
        run(() -> combo.setSelectedIndex(0));
        assertFalse(edt(fields.get(0)::isEnabled));
    }

    @Test
    void startComputesTheStepAndFitsBothPanels() throws Exception {
        click("buttonStart"); // y' = -2xy from (0.5, 1), h = 1
        assertEquals(State.INITIALIZED, model.getState());
        for (RKDrawing d : new RKDrawing[] { anim, deriv }) {
            // The step [0.5, 1.5] is fitted to span 15% to 85% of each panel's width; at a width
            // of 600 that is dx(0.5) = 90 and dx(1.5) = 510, within one pixel.
            assertEquals(0.15 * d.getWidth(), d.dx(0.5), 1);
            assertEquals(0.85 * d.getWidth(), d.dx(1.5), 1);
        }
        // The exact solution from (0.5, 1) at x = 1 is e^(0.25 - 1), about 0.472; its slope -2xy
        // there is -2y, and both are expected in blue.
        double y = Math.exp(0.25 - 1);
        assertTrue(shows(paint(anim), anim.dx(1), anim.dy(y), Color.BLUE));
        assertTrue(shows(paint(deriv), deriv.dx(1), deriv.dy(-2 * y), Color.BLUE));

        run(() -> find(frame, JComboBox.class).setSelectedIndex(1));
        String missing = BUNDLE.getString("missingParameterTitle");
        String invalid = BUNDLE.getString("invalidParameterTitle");
        assertEquals(missing, startRefused());
        // A parameter of zero is refused under the same title as no parameter.
        run(() -> fields.get(0).setValue(0));
        assertEquals(missing, startRefused());
        // Order of refusals: missing or zero p first, then a step across the pole, then an empty
        // step size; none of them moves the model out of EMPTY.
        run(() -> fields.get(0).setValue(3)); // pole at 1/3, inside [0, 0.5]
        assertEquals(invalid, startRefused());
        run(() -> fields.get(0).setValue(1));
        run(() -> fields.get(3).setValue(null));
        assertEquals(invalid, startRefused());
        assertEquals(State.EMPTY, model.getState());
        run(() -> fields.get(3).setValue(0.5));
        click("buttonStart");
        // With p = 1 from (0, 1) and h = 0.5, one forward Euler step gives 1 + 0.5 * 1^2 = 1.5.
        assertEquals(1.5, model.getEndPoint().getY(), 1e-12);
    }

    @Test
    void innerStagesThenOuterStageAreRevealedInTurn() throws Exception {
        run(() -> model.setButcherMatrix(new Heun()));
        click("buttonStart"); // stage 1 at (0.5, 1) with k -1, stage 2 at (1.5, 0) with k 0
        click("buttonInnerStage");
        click("buttonInnerStage");
        // Just after the second click, the magenta stage marker is not yet painted in either
        // panel; waitFor then polls until it appears after a delay.
        assertFalse(shows(paint(deriv), deriv.dx(1.5), deriv.dy(0), Color.MAGENTA));
        assertFalse(shows(paint(anim), anim.dx(1.5), anim.dy(0), Color.MAGENTA));
        waitFor(() -> shows(paint(deriv), deriv.dx(1.5), deriv.dy(0), Color.MAGENTA));
        assertTrue(shows(paint(anim), anim.dx(1.5), anim.dy(0), Color.MAGENTA));
        JTable table = find(find(frame, RKNumPanel.class), JTable.class);
        // Expected values for the second table row, matching the second stage traced above: 2,
        // then 1.5, 0 and 0.
        double[] row = { 2, 1.5, 0, 0 };
        for (int c = 0; c < 4; c++) {
            int column = c;
            assertEquals(row[c], ((Number) edt(() -> table.getValueAt(1, column))).doubleValue(), 1e-12);
        }

        assertTrue(edt(button(frame, BUNDLE.getString("buttonOuterStage"))::isEnabled));
        click("buttonOuterStage"); // average -0.5, end point (1.5, 0.5)
        waitFor(() -> shows(paint(anim), anim.dx(1.5), anim.dy(0.5), Color.RED));
        // The averaged slope -0.5 is sampled 3 pixels from the derivative panel's right edge,
        // where it is expected in red.
        assertTrue(shows(paint(deriv), deriv.getWidth() - 3, deriv.dy(-0.5), Color.RED));
        List<JLabel> labels = Gui.all(find(frame, RKNumPanel.class), JLabel.class);
        List<String> texts = edt(() -> labels.stream().map(JLabel::getText).toList());
        assertTrue(texts.contains(BUNDLE.getString("labelAverage") + " " + String.format("%.3f", -0.5)));
        assertTrue(texts.contains(String.format("( %.3f , %.3f ) -> ( %.3f , %.3f )", 0.5, 1.0, 1.5, 0.5)));
        // The error is shown unformatted: 0.5 - e^-2, about 0.365.
        assertTrue(texts.contains("" + (0.5 - Math.exp(-2))));
    }

    @Test
    void colourDialogRecoloursBothPanelsAndCancelKeepsThem() throws Exception {
        // Pressing C on the animation panel opens the colour dialog.
        run(() -> anim.dispatchEvent(new KeyEvent(anim, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_C, 'c')));
        RKColorDialog dialog = window(RKColorDialog.class, JButton.class);
        // buttons in the order they are added: background, main plot, inner, coordinates, secondary, outer
        List<JButton> buttons = Gui.all(dialog, JButton.class);
        // Button 1 (main plot) is set to green and confirmed with OK, while button 5 (outer stage)
        // is set to green and then cancelled.
        for (int b : new int[] { 1, 5 }) {
            SwingUtilities.invokeLater(buttons.get(b)::doClick);
            JDialog chooser = window(JDialog.class, JColorChooser.class);
            run(() -> find(chooser, JColorChooser.class).setColor(Color.GREEN));
            String key = b == 1 ? "ColorChooser.okText" : "ColorChooser.cancelText";
            run(() -> button(chooser, UIManager.getString(key)).doClick());
            // The empty run lets events queued while the chooser closed finish before the next
            // step.
            run(() -> { });
        }
        // Both panels share one plot colour, and the cancelled outer-stage colour stays red in
        // both panels and on its button.
        for (RKDrawing d : new RKDrawing[] { anim, deriv }) {
            assertEquals(Color.GREEN, d.getPlotColor());
            assertEquals(Color.RED, d.getOuterStageColor());
        }
        assertEquals(Color.GREEN, buttons.get(1).getBackground());
        assertEquals(Color.RED, buttons.get(5).getBackground());
    }

    @Test
    void mouseDragStretchAndWheelExploreWithinResolutionBounds() throws Exception {
        click("buttonStart");
        int tx = anim.getTranslationX(), ty = anim.getTranslationY();
        mouse(anim, MouseEvent.MOUSE_PRESSED, 100, 100, 0);
        mouse(anim, MouseEvent.MOUSE_DRAGGED, 130, 80, 0);
        mouse(anim, MouseEvent.MOUSE_RELEASED, 130, 80, 0);
        // A plain drag by (+30, -20) moves the translation by the same amount.
        assertEquals(tx + 30, anim.getTranslationX());
        assertEquals(ty - 20, anim.getTranslationY());

        double xres = anim.getResolutionX(), yres = anim.getResolutionY();
        tx = anim.getTranslationX();
        ty = anim.getTranslationY();
        int shift = InputEvent.SHIFT_DOWN_MASK;
        mouse(anim, MouseEvent.MOUSE_PRESSED, tx + 100, ty - 100, shift);
        mouse(anim, MouseEvent.MOUSE_DRAGGED, tx + 200, ty - 50, shift);
        // A shift-drag from 100 to 200 right of the translation point and from 100 to 50 above it
        // scales each axis by the ratio of those distances: x by 2 and y by 0.5.
        assertEquals(2 * xres, anim.getResolutionX(), 1e-9);
        assertEquals(yres / 2, anim.getResolutionY(), 1e-9);
        // An extreme drag is clamped: the x resolution stops at 10000, and a vertical distance of
        // 0 leaves the y resolution at its lower bound of 1.
        mouse(anim, MouseEvent.MOUSE_DRAGGED, tx + 100000, ty, shift);
        assertEquals(10000, anim.getResolutionX());
        assertEquals(1, anim.getResolutionY());

        double x = anim.rx(200);
        // One notch with rotation -1 scales y by 1.05, from 1 to 1.05, while x stays at its 10000
        // maximum; the real x under pixel 200 must stay within one pixel's width.
        wheel(anim, -1);
        assertEquals(10000, anim.getResolutionX());
        assertEquals(1.05, anim.getResolutionY(), 1e-9);
        assertEquals(x, anim.rx(200), 1 / anim.getResolutionX());
        // 150 notches with rotation 1 drive the x resolution down to its bound of 1, and 250
        // notches with rotation -1 drive y up to 10000.
        for (int i = 0; i < 150; i++)
            wheel(deriv, 1);
        assertEquals(1, deriv.getResolutionX());
        for (int i = 0; i < 250; i++)
            wheel(deriv, -1);
        assertEquals(10000, deriv.getResolutionY());
    }

    private static void wheel(RKDrawing d, int rotation) throws Exception {
        // The wheel event is aimed at pixel (200, 200) with unit scrolling, one unit per notch,
        // and the given rotation.
        run(() -> d.dispatchEvent(new MouseWheelEvent(d, MouseEvent.MOUSE_WHEEL, 0, 0, 200, 200, 0,
                false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation)));
    }

    @Test
    void resizingKeepsTheSameRegionInBothPanels() throws Exception {
        click("buttonStart");
        // Records the real region the panels show: both x edges and both y edges of the animation
        // panel, and the right x edge of the derivative panel.
        double[] region = edt(() -> new double[] { anim.rx(0), anim.rx(anim.getWidth()),
                anim.ry(0), anim.ry(anim.getHeight()), deriv.rx(deriv.getWidth()) });
        int width = anim.getWidth();
        run(() -> frame.setSize(frame.getWidth() + 300, frame.getHeight() + 200));
        run(frame::validate);
        // The resize reaches the panels asynchronously, so the test waits until the width has
        // grown, and the empty run flushes pending events.
        waitFor(() -> anim.getWidth() > width + 100);
        run(() -> { });
        double[] now = edt(() -> new double[] { anim.rx(0), anim.rx(anim.getWidth()),
                anim.ry(0), anim.ry(anim.getHeight()), deriv.rx(deriv.getWidth()) });
        // The same region must still show, within 0.02, so the resolutions follow the new size.
        for (int i = 0; i < region.length; i++)
            assertEquals(region[i], now[i], 0.02);
    }
}
