package rkm;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.event.ChangeEvent;

/**
 * Graph drawing panel for the Derivative Estimates view.
 * 
 * @see RKDrawing
 */
public class RKDerivPanel extends RKDrawing {

	/**
	 * Minimum value for the Y axis.
	 */
	private double minY;
	/**
	 * Maximum value for the Y axis.
	 */
	private double maxY;

	/**
	 * Whether the panel is waiting for an animation to be completed
	 * before drawing the current sample.
	 */
	private boolean waiting;
	
	/**
	 * INITIALIZATION.
	 * 
	 * @param model a reference to the {@link RKModel}
	 */
	public RKDerivPanel(RKModel model) {
		super(model);
	}

	/**
	 * Draws the components of the panel on the provided {@link Graphics2D} object.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		
		if(getModel().getState() != State.EMPTY) {
			drawTitle(getModel().getODE().toString(), g2);
			drawIntervals(getModel().getStartPoint().getX(), getModel().getEndPoint().getX(), minY, maxY, g2);
			plotFunction(getModel().getStartPoint().getX(), getModel().getStartPoint().getY(), true, g2, getPlotColor(), new BasicStroke(1.5f));
		}
		
		if(getModel().getState() == State.INNER) {
			for(int i = 1; i < getModel().getInnerStagesDone(); i++)
				drawSample(i, false, g2);
			
			// The current sample stays hidden until the animation panel calls stopWaiting.
			if(!waiting)
				drawSample(getModel().getInnerStagesDone(), true, g2);
		}
		else if(getModel().getState() == State.OUTER) {
			for(int i = 1; i <= getModel().getInnerStagesDone(); i++)
				drawSample(i, false, g2);
			
			// The weighted sample value is marked on the y axis and drawn as a line across the
			// full width.
			tickY(getModel().getWeightedSamples(), g2, getOuterStageColor());
			g2.setPaint(getOuterStageColor());
			g2.draw(new Line2D.Float(0, dy(getModel().getWeightedSamples()), getWidth()-1, dy(getModel().getWeightedSamples())));
		}
	}
	
	/**
	 * Draws everything that should be visible for each of the Inner and Outer stages.
	 * 
	 * @param sample specifies the sample to be drawn
	 * @param full indicates whether the secondary plot is drawn as well
	 */
	private void drawSample(int sample, boolean full, Graphics2D g2) {
		Point2D[] sp = getModel().getSamplePoints();
		double[] s = getModel().getSamples();
		int i = sample - 1;
		
		if(full) //Draw secondary plot
			plotFunction(sp[i].getX(), sp[i].getY(), true, g2, getSecondaryPlotColor(), new BasicStroke());
	
		//Draws tick mark on X axis
		tick(sp[i].getX(), s[i], g2);
		
		//Draws dot at the sample's derivative value
		g2.setPaint(getInnerStagesColor());
		g2.fill(new Ellipse2D.Float(dx(sp[i].getX())-3, dy(s[i])-3, 6, 6));
	}
	
	/**
	 * Triggers drawing events.
	 * <p>
	 * If necessary, recalculates the intervals for the X and Y axes.
	 * If relevant, also prepares a wait for the animation in 
	 * {@link RKAnimationPanel} to complete.
	 * Finally, calls repaint.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if(getModel().getState() == State.INITIALIZED) {
			double[] samples = getModel().getSamples();
			// The y interval covers derivative samples only, and needs at least one sample.
			minY = samples[0];
			maxY = samples[0];
			for(int i = 1; i < samples.length; i++)
				if(samples[i] < minY)
					minY = samples[i];
				else if(samples[i] > maxY)
					maxY = samples[i];
			// An equal minimum and maximum would give a zero-height interval, so the range is
			// widened by 0.5 each way.
			if(minY == maxY) {
				maxY = minY+.5;
				minY = minY-.5;
			}
			
			moveToIntervals(getModel().getStartPoint().getX(), getModel().getEndPoint().getX(), minY, maxY);
		}
		else if(getModel().getState() == State.INNER) {
			// This is set on every entry into INNER and is cleared only by stopWaiting.
			waiting = true;
		}
		repaint();
	}
	
	/**
	 * Signals the panel that its animation companion has completed
	 * the explanation of the sample pertaining to the current stage,
	 * and repaints.
	 */
	public void stopWaiting() {
		// The animation panel calls this when its Inner stage timer finishes.
		waiting = false;
		repaint();
	}
	
}
