/*
 * Lets tests drive Swing from the test thread. edt and run block until their code has run on the
 * event thread, and all walks the component tree depth first, which find and button build on.
 * window and waitFor poll every 20 ms for up to 500 tries. paint renders a component into an
 * image, and shows samples that image for a colour. Tests combine them in one pattern: look up a
 * component, act on it through run, then paint it and check pixels.
 */
package rkm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Test helper: runs code on the event thread, finds components and windows, sends mouse events
 * and reads what a panel paints.
 */
class Gui {

    static final ResourceBundle BUNDLE = ResourceBundle.getBundle("properties/rkm", Locale.getDefault());

    /**
     * The FutureTask keeps the callable's result, or its exception, so get hands either one back
     * to the calling thread once invokeAndWait returns; an exception arrives wrapped in
     * ExecutionException.
     */
    static <T> T edt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    static void run(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Recurses into every container, including one that itself matches, so a parent comes before
     * its nested matches and siblings keep their component order.
     */
    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    static <T extends Component> T find(Container root, Class<T> type) {
        // On no match, get(0) on the empty list throws IndexOutOfBoundsException, so the test
        // fails at the lookup.
        return all(root, type).get(0);
    }

    static JButton button(Container root, String text) {
        for (JButton b : all(root, JButton.class))
            if (b.getText().equals(text))
                return b;
        throw new AssertionError("no button " + text);
    }

    /** Waits for a showing window of the given type that holds a component of the given type. */
    static <T extends Window> T window(Class<T> type, Class<? extends Component> holding) throws Exception {
        // 500 tries of 20 ms give about 10 s; the window list is read on the event thread, while
        // the holding check runs on the test thread.
        for (int i = 0; i < 500; i++) {
            for (Window w : edt(Window::getWindows))
                if (type.isInstance(w) && w.isShowing() && !all(w, holding).isEmpty())
                    return type.cast(w);
            Thread.sleep(20);
        }
        throw new AssertionError("no window " + type.getSimpleName());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    static BufferedImage paint(JComponent c) throws Exception {
        return edt(() -> {
            // The image takes the component's current size; a component of zero width or height
            // makes the BufferedImage constructor throw.
            BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
            c.paint(img.getGraphics());
            return img;
        });
    }

    /** Whether a pixel within one of (x, y) has about the colour c. */
    static boolean shows(BufferedImage img, float x, float y, Color c) {
        // Checks the 3x3 block around the rounded point and skips pixels off the image; a pixel
        // counts when its summed RGB difference is under 100, e.g. (30, 30, 220) against pure blue
        // differs by 30 + 30 + 35 = 95.
        for (int i = Math.round(x) - 1; i <= Math.round(x) + 1; i++)
            for (int j = Math.round(y) - 1; j <= Math.round(y) + 1; j++)
                if (i >= 0 && j >= 0 && i < img.getWidth() && j < img.getHeight()) {
                    Color p = new Color(img.getRGB(i, j));
                    if (Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen())
                            + Math.abs(p.getBlue() - c.getBlue()) < 100)
                        return true;
                }
        return false;
    }

    /**
     * dispatchEvent delivers the event straight to c on the event thread, with click count 1 and
     * button 1, so its listeners have run before this returns.
     */
    static void mouse(Component c, int id, int x, int y, int modifiers) throws Exception {
        run(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers,
                x, y, 1, false, MouseEvent.BUTTON1)));
    }
}
