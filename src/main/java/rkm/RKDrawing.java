package rkm;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.TextAttribute;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.text.AttributedString;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An abstract base class for two kinds of drawing panels in this
 * application. It contains functionality common to both animation
 * and results graphic panels.
 */

public abstract class RKDrawing extends JPanel implements ChangeListener {
    // model
    private RKModel rkm;
    // translation
    private int tx;
    /**
     * Screen offset, in pixels, of the real origin; x grows right, y is flipped by dy and ry.
     */
    private int ty;
    // resolution
    private double xres;
    /**
     * Pixels per real unit on each axis; the mouse handlers keep both within 1 to 10000.
     */
    private double yres;
    // colors
    private Color coColor;   // coordinate system
    private Color plotColor; // plot
    private Color secPlotColor; // secondary plot color
    private Color isColor;   // inner stages
    private Color osColor;   // outer stage

    /**
     * Registers itself with the model, so each model change reaches the subclass's stateChanged.
     */
    public RKDrawing(RKModel rkm) {
        this.rkm = rkm;
        rkm.addChangeListener(this);
        // default colors
        coColor = Color.BLACK;
        plotColor = Color.BLUE;
        secPlotColor = Color.LIGHT_GRAY;
        isColor = Color.MAGENTA;
        osColor = Color.RED;
        // default size, background and border
        setPreferredSize(new Dimension(400, 400));
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEtchedBorder());
        // adding mouse listener
        DrawingMouseListener listener = new DrawingMouseListener();
        addMouseListener(listener);
        addMouseMotionListener(listener);
        addMouseWheelListener(listener);
        // adding component listener
        addComponentListener(new ComponentAdapter() {
            // Size remembered from the previous resize; the next resize scales by the ratio
            // against it.
            private int width = getWidth();
            private int height = getHeight();

            @Override
            public void componentResized(ComponentEvent e) {
                // Rescaling keeps the same real region filling the same share of the panel.
                // Example: width 400 to 800 doubles xres and tx. The compound assignment truncates
                // tx and ty back to int. With an EMPTY model only the remembered size is updated.
                if (rkm.getState() != State.EMPTY) {
                    xres *= 1.0 * getWidth() / width;
                    yres *= 1.0 * getHeight() / height;
                    tx *= 1.0 * getWidth() / width;
                    ty *= 1.0 * getHeight() / height;
                    repaint();
                }
                width = getWidth();
                height = getHeight();
            }
        });
    }
    
    public RKModel getModel() {
        return rkm;
    }

    public int getTranslationX() {
        return tx;
    }

    public int getTranslationY() {
        return ty;
    }
    
    public void setTranslation(int tx, int ty) {
        this.tx = tx;
        this.ty = ty;
        repaint();
    }

    public double getResolutionX() {
        return xres;
    }

    public double getResolutionY() {
        return yres;
    }
    
    public void setResolution(double xres, double yres) {
        this.xres = xres;
        this.yres = yres;
        repaint();
    }
    
    public Color getCoordinateColor() {
        return coColor;
    }
    
    public void setCoordinateColor(Color coColor) {
        this.coColor = coColor;
        repaint();
    }
    
    public Color getPlotColor() {
        return plotColor;
    }
    
    public void setPlotColor(Color plotColor) {
        this.plotColor = plotColor;
        repaint();
    }
    
    public Color getSecondaryPlotColor() {
        return secPlotColor;
    }
    
    public void setSecondaryPlotColor(Color secPlotColor) {
        this.secPlotColor = secPlotColor;
        repaint();
    }
    
    public Color getInnerStagesColor() {
        return isColor;
    }
    
    public void setInnerStagesColor(Color isColor) {
        this.isColor = isColor;
        repaint();
    }
    
    public Color getOuterStageColor() {
        return osColor;
    }
    
    public void setOuterStageColor(Color osColor) {
        this.osColor = osColor;
        repaint();
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
    }
    
    // real x from drawn x
    public double rx(int x) {
        // Inverse of dx. Example: xres 100, tx 40, pixel 240 gives real x 2.0.
        return (x - tx) * 1.0 / xres;
    }
    
    // drawn x from real x
    public float dx(double x) {
        return (float) (xres * x + tx);
    }
    
    // real y from drawn y
    public double ry(int y) {
        // Sign flip because screen y grows downward; inverse of dy.
        return -(y - ty) * 1.0 / yres;
    }
    
    // drawn y from real y
    public float dy(double y) {
        // Example: yres 50, ty 200, real y 2 gives pixel 100, above the origin row.
        return (float) (-yres * y + ty);
    }
    
    public void drawTitle(String title, Graphics2D g2) {
        g2.setPaint(coColor);
        AttributedString ats = new AttributedString(title);
        ats.addAttribute(TextAttribute.FONT, new Font("Monospaced", Font.BOLD, 12));
        g2.drawString(ats.getIterator(), 4, 12);
    }
    
    public void drawIntervals(double minX, double maxX,
                              double minY, double maxY, Graphics2D g2) {
        // The axes are fixed at 95% of the height and 5% of the width, not at real zero, so they
        // stay visible after panning.
        g2.setPaint(coColor);
        // draw x axis
        g2.draw(new Line2D.Float(dx(minX), (float) (getHeight() * 0.95),
                dx(maxX), (float) (getHeight() * 0.95)));
        // draw y axis
        g2.draw(new Line2D.Float((float) (getWidth() * 0.05), dy(maxY),
                (float) (getWidth() * 0.05), dy(minY)));
        // Only the interval ends are ticked, the minimum pair and the maximum pair.
        tick(minX, minY, g2);
        tick(maxX, maxY, g2);
    }
    
    public void tick(double x, double y, Graphics2D g2) {
        tickX(x, g2, coColor);
        tickY(y, g2, coColor);
    }
    
    public void tickX(double x, Graphics2D g2, Color c) {
        g2.setPaint(c);
        
        // Tick reaches 3 px either side of the axis; the label sits 2 px right and 12 px below.
        g2.draw(new Line2D.Float(dx(x), (float) (getHeight() * 0.95 - 3),
                dx(x), (float) (getHeight() * 0.95 + 3)));
        g2.drawString(String.format("%.2f", x), dx(x) + 2,
                (float) (getHeight() * 0.95) + 12);
    }
    
    public void tickY(double y, Graphics2D g2, Color c) {
        g2.setPaint(c);
        
        g2.draw(new Line2D.Float((float) (getWidth() * 0.05 - 3), dy(y),
                (float) (getWidth() * 0.05 + 3), dy(y)));
        g2.drawString(String.format("%.2f", y), (float) (getWidth() * 0.05) + 2,
                dy(y) - 2);
    }
    
    /**
     * Plots function as a general path.
     * 
     * @param x0 initial value of x
     * @param y0 initial value of y
     * @param deriv whether to plot the derivative instead of the solution
     * @param g2 graphics to paint on
     * @param c color of the plot
     * @param s stroke of the plot
     */
    
    public void plotFunction(double x0, double y0, boolean deriv,
                             Graphics2D g2, Color c, Stroke s) {
        // One sample per pixel column. Columns where the solution is NaN, infinite or near a
        // discontinuity break the path. The next valid column starts a new subpath with moveTo, so
        // gaps are never bridged by a line.
        g2.setStroke(s);
        g2.setPaint(c);
        GeneralPath p = new GeneralPath();
        // main loop
        boolean inDomain = false;
        for (int i = 0; i < getWidth(); i++) {
            if (!inDomain) {
                double y = rkm.getODE().evalSol(x0, y0, rx(i));
                while (i < getWidth()
                        && (Double.isNaN(y) || Double.isInfinite(y)
                        || rkm.getODE().isNearDiscont(x0, y0, rx(i), 1 / xres))) {
                    y = rkm.getODE().evalSol(x0, y0, rx(++i));
                }
                if (i < getWidth()) {
                    // The derivative is evaluated from x and the solution value at x, not sampled
                    // independently.
                    p.moveTo(i, dy(deriv ? rkm.getODE().evalDeriv(rx(i), y) : y));
                    inDomain = true;
                }
            } else {
                double y = rkm.getODE().evalSol(x0, y0, rx(i));
                if (Double.isNaN(y) || Double.isInfinite(y)
                        || rkm.getODE().isNearDiscont(x0, y0, rx(i), 1 / xres))
                    inDomain = false;
                else
                    p.lineTo(i, dy(deriv ? rkm.getODE().evalDeriv(rx(i), y) : y));
            }
        }
        g2.draw(p);
        // Restores the default stroke so the caller's stroke does not leak into later drawing.
        g2.setStroke(new BasicStroke());
    }
    
    // reaction upon the change of the model's state
    public abstract void stateChanged(ChangeEvent ce);
    
    /**
     * Moves the coordinate system to improve solution exploring.
     * The calculated resolution theoretically fits the solution
     * in 70% of each dimension of the drawing panel, which means
     * that the axes are 15% from the nearest side of the panel.
     * 
     * @param minX minimal x
     * @param maxX maximal x
     * @param minY minimal y
     * @param maxY maximal y
     */
    
    public void moveToIntervals(double minX, double maxX,
                                double minY, double maxY) {
        // Needs maxX > minX and maxY > minY, otherwise the resolution divides by zero or goes
        // negative. Example: width 400, x in [0, 2] gives xres 140 and tx 60, so minX lands 15% in
        // from the left. Height 400, y in [-1, 1] gives yres 140 and ty 200, so maxY lands 15%
        // from the top. Does not repaint.
        xres = 0.7 * getWidth() / (maxX - minX);
        yres = 0.7 * getHeight() / (maxY - minY);
        tx = (int) Math.floor(getWidth() * 0.15 - xres * minX);
        ty = (int) Math.floor(getHeight() * 0.15 + yres * maxY);
    }
    
    /**
     * Handles mouse interactions
     */
    
    private class DrawingMouseListener extends MouseAdapter implements
            MouseMotionListener, MouseWheelListener {
        /**
         * Snapshot taken at press; the drag offsets are measured from it, not accumulated per
         * event.
         */
        private int startTx;
        private int startTy;
        private double startXres;
        private double startYres;
        private int startX;
        private int startY;
        private boolean stretching;

        @Override
        public void mousePressed(MouseEvent e) {
            // used for dragging
            startTx = tx;
            startTy = ty;
            // used for stretching
            startXres = xres;
            startYres = yres;
            // used for both
            startX = e.getX();
            startY = e.getY();
            // Shift at press time fixes the mode for the whole drag.
            stretching = e.isShiftDown();
            // cursor appearance
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            setCursor(Cursor.getDefaultCursor());
        }
        
        @Override
        public void mouseDragged(MouseEvent e) {
            // Stretching scales each resolution by how much farther the cursor is from the origin
            // than at press. Releasing Shift mid-stretch freezes the view until the next press.
            if (e.isShiftDown() && stretching) {
                setResolution(
                        startXres * (e.getX() - tx) / (startX - tx),
                        startYres * (e.getY() - ty) / (startY - ty));
                // Clamped after setResolution, which has already repainted; the repaint below
                // shows the clamped values.
                if (xres < 1.0) xres = 1.0;
                else if (xres > 10000.0) xres = 10000.0;
                if (yres < 1.0) yres = 1.0;
                else if (yres > 10000.0) yres = 10000.0;
            } else if (!stretching) {
                setTranslation(startTx + (e.getX() - startX),
                        startTy + (e.getY() - startY));
            }
            repaint();
        }
        
        @Override
        public void mouseMoved(MouseEvent e) {
            // not used
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            // Real point under the cursor, captured before the zoom changes the mapping.
            double x = rx(e.getX());
            double y = ry(e.getY());
            // wheel up => increase resolution,
            // wheel down => decrease resolution
            setResolution(xres * (1 - e.getWheelRotation() * 0.05),
                    yres * (1 - e.getWheelRotation() * 0.05));
            // Clamping happens before the translation correction, so the correction uses the final
            // resolution.
            if (xres < 1.0) xres = 1.0;
            else if (xres > 10000.0) xres = 10000.0;
            if (yres < 1.0) yres = 1.0;
            else if (yres > 10000.0) yres = 10000.0;
            // keep the point under the cursor in place
            setTranslation(tx - (int) (dx(x) - e.getX()),
                    ty - (int) (dy(y) - e.getY()));
            repaint();
        }
    }
}
