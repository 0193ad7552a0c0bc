package rkm;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

/**
 * Graph drawing panel for the Animation view.
 * 
 * @see RKDrawing
 */
public class RKAnimationPanel extends RKDrawing {

	/**
	 * Reference to the corresponding {@link RKDerivPanel}
	 * to signal the completion of a stage.
	 */
	private RKDerivPanel rkdp;

	/**
	 * Minimum value for the Y axis.
	 */
	private double minY;
	/**
	 * Maximum value for the Y axis.
	 */
	private double maxY;

	/**
	 * {@link Timer} used to time the intermediate animation steps.
	 */
	private Timer t;
	/**
	 * Reference {@link Point2D} object which holds the location
	 * of the point being animated.
	 */
	private Point2D anim;

	/**
	 * INITIALIZATION.
	 * 
	 * @param model a reference to the {@link RKModel}
	 * @param rkdp a reference to the corresponding {@link RKDerivPanel}
	 */
	public RKAnimationPanel(RKModel model, RKDerivPanel rkdp) {
		// The animation panel keeps this reference so that it can call stopWaiting once each Inner
		// stage animation finishes.
		super(model);
		this.rkdp = rkdp;
	}

	/**
	 * Draws the components of the panel on the provided {@link Graphics2D} object.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		
		// Title, axes and main plot are drawn in every state except EMPTY, so the other branches
		// below draw on top of them.
		if(getModel().getState() != State.EMPTY) {
			drawTitle(getModel().getODE().getSolutionDescription(), g2);
			drawIntervals(getModel().getStartPoint().getX(), getModel().getEndPoint().getX(), minY, maxY, g2);
			plotFunction(getModel().getStartPoint().getX(), getModel().getStartPoint().getY(), false, g2, getPlotColor(), new BasicStroke(1.5f));
		}
		
		if(getModel().getState() == State.INNER) {
			// Samples are numbered from 1. Earlier samples are drawn outlined, and the current one
			// is handled separately below.
			for(int i = 1; i < getModel().getInnerStagesDone(); i++)
				drawSample(i, false, g2);
			
			// t is created whenever the state becomes INNER or OUTER, so it exists in these
			// branches. While it runs, only the moving dot is shown.
			if(t.isRunning()) {
				g2.setPaint(getInnerStagesColor());
				g2.fill(new Ellipse2D.Float(dx(anim.getX())-3, dy(anim.getY())-3, 6, 6));
			}
			else
				drawSample(getModel().getInnerStagesDone(), true, g2);
		}
		else if(getModel().getState() == State.OUTER) {
			// In the Outer stage every inner sample, including the last one, is drawn outlined.
			for(int i = 1; i <= getModel().getInnerStagesDone(); i++)
				drawSample(i, false, g2);
			
			// The segment grows from the start point to the animated point until the timer stops,
			// and then the final solution is drawn instead.
			if(t.isRunning()) {
				g2.setPaint(getOuterStageColor());
				g2.draw(new Line2D.Float(dx(getModel().getStartPoint().getX()), dy(getModel().getStartPoint().getY()),
											dx(anim.getX()), dy(anim.getY())));
				g2.fill(new Ellipse2D.Float(dx(getModel().getStartPoint().getX())-3, dy(getModel().getStartPoint().getY())-3, 6, 6));
				g2.fill(new Ellipse2D.Float(dx(anim.getX())-3, dy(anim.getY())-3, 6, 6));
			}
			else
				drawSolution(g2);
		}
	}

	/**
	 * Draws everything that should be visible for each sample in either the Inner or Outer stage.
	 * 
	 * @param sample specifies the sample to be drawn
	 * @param full whether the secondary plot and a filled point are drawn, or only the tangent and an outlined point
	 */
	private void drawSample(int sample, boolean full, Graphics2D g2) {
		Point2D[] sp = getModel().getSamplePoints();
		double[] s = getModel().getSamples();
		int i = sample - 1;

		if(full)
			plotFunction(sp[i].getX(), sp[i].getY(), false, g2, getSecondaryPlotColor(), new BasicStroke());
	
		//Draws tick mark on X axis.
		tick(sp[i].getX(), sp[i].getY(), g2);
		
		g2.setPaint(getInnerStagesColor());
		// Dividing by the slope-weighted norm keeps the tangent's drawn length the same for any
		// slope s[i]. For example, with s[i] = 0 the half-width is
		// .05*getWidth()/getResolutionX().
		double dx = .05*getWidth()/Math.sqrt(getResolutionX()*getResolutionX() + s[i]*s[i]*getResolutionY()*getResolutionY());
		float xs = dx(sp[i].getX()-dx);
		float ys = dy(sp[i].getY()-s[i]*dx);
		float xf = dx(sp[i].getX()+dx);
		float yf = dy(sp[i].getY()+s[i]*dx);
		g2.draw(new Line2D.Float(xs, ys, xf, yf));
		
		if(full)
			g2.fill(new Ellipse2D.Float(dx(sp[i].getX())-3, dy(sp[i].getY())-3, 6, 6));
		else
			g2.draw(new Ellipse2D.Float(dx(sp[i].getX())-3, dy(sp[i].getY())-3, 6, 6));
	}
	
	/**
	 * Draws the step from start point to end point, with y-axis ticks for both.
	 */
	private void drawSolution(Graphics2D g2) {
		tickY(getModel().getStartPoint().getY(), g2, getCoordinateColor());
		tickY(getModel().getEndPoint().getY(), g2, getOuterStageColor());
		
		g2.setPaint(getOuterStageColor());
		g2.draw(new Line2D.Float(dx(getModel().getStartPoint().getX()), dy(getModel().getStartPoint().getY()),
									dx(getModel().getEndPoint().getX()), dy(getModel().getEndPoint().getY())));
		
		g2.fill(new Ellipse2D.Float(dx(getModel().getStartPoint().getX())-3, dy(getModel().getStartPoint().getY())-3, 6, 6));
		g2.fill(new Ellipse2D.Float(dx(getModel().getEndPoint().getX())-3, dy(getModel().getEndPoint().getY())-3, 6, 6));
		
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{1,2}, 0));
		// The dotted vertical line runs from the value of evalSol at the end x up to the computed
		// end point, making the gap between them visible.
		g2.draw(new Line2D.Float(dx(getModel().getEndPoint().getX()), dy(getModel().getODE().evalSol(getModel().getStartPoint().getX(), getModel().getStartPoint().getY(), getModel().getEndPoint().getX())), dx(getModel().getEndPoint().getX()), dy(getModel().getEndPoint().getY())));
		// The stroke is reset so the dotted pattern does not apply to the circle or to later
		// drawing.
		g2.setStroke(new BasicStroke());
		g2.draw(new Ellipse2D.Float(dx(getModel().getEndPoint().getX())-3, dy(getModel().getODE().evalSol(getModel().getStartPoint().getX(), getModel().getStartPoint().getY(), getModel().getEndPoint().getX()))-3, 6, 6));
	}
	
	/**
	 * Triggers drawing events.
	 * <p>
	 * If necessary, recalculates the intervals for the X and Y axes.
	 * Also prepares and runs the animation if the state is changed to
	 * <code>INNER</code> or <code>OUTER</code>.
	 * Finally calls repaint.
	 * 
	 * @param e object describing the event fired
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// The previous timer is stopped so two animations never move anim at once.
		if(t != null)
			t.stop();
		if(getModel().getState() == State.INITIALIZED) {
			minY = getModel().getStartPoint().getY();
			maxY = getModel().getStartPoint().getY();
			Point2D[] samplePoints = getModel().getSamplePoints();
			for(Point2D p : samplePoints)
				if(p.getY() < minY)
					minY = p.getY();
				else if(p.getY() > maxY)
					maxY = p.getY();
			// The end point is included so the final step stays within the y interval.
			if(getModel().getEndPoint().getY() < minY)
				minY = getModel().getEndPoint().getY();
			else if(getModel().getEndPoint().getY() > maxY)
				maxY = getModel().getEndPoint().getY();
			// A flat data set would give a zero-height interval, so one unit of height is padded
			// around the single value.
			if(minY == maxY) {
				maxY = minY+.5;
				minY = minY-.5;
			}
			
			moveToIntervals(getModel().getStartPoint().getX(), getModel().getEndPoint().getX(), minY, maxY);
		}
		else if(getModel().getState() == State.INNER) {
			//Prepare Inner Stage animation
			anim = getModel().getStartPoint();
			t = new Timer(20, new ActionListener() {
				// The destination is fixed when the timer is created. It is the sample of the
				// stage just reached (innerStagesDone is 1-based).
				private Point2D dest = getModel().getSamplePoints()[getModel().getInnerStagesDone()-1];
				private double d = Math.sqrt((dx(dest.getX())-dx(getModel().getStartPoint().getX()))*(dx(dest.getX())-dx(getModel().getStartPoint().getX()))
						+ (dy(dest.getY())-dy(getModel().getStartPoint().getY()))*(dy(dest.getY())-dy(getModel().getStartPoint().getY())));
				// The frame count scales with the on-screen distance: half the panel width takes
				// 50 frames, or 1 s at 20 ms per frame. For example, width 600 and d 300 gives 50
				// frames.
				private int nframes = (int)(d*50/(getWidth()/2));
				private int frame = 1;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// When nframes is 0, control goes straight to the stop branch, so the division
					// below is never reached.
					if(frame <= nframes) {
						// Each frame adds 1/nframes of the total offset, so after nframes frames
						// anim reaches dest.
						anim.setLocation(anim.getX()+(dest.getX()-getModel().getStartPoint().getX())/nframes, anim.getY()+(dest.getY()-getModel().getStartPoint().getY())/nframes);
						frame++;
						repaint();
					}
					else {
						t.stop();
						// The derivative panel reveals the current sample only after this
						// animation ends.
						rkdp.stopWaiting();
						repaint();
					}
				}
			});
			t.start();
		}
		else if(getModel().getState() == State.OUTER) {
			//Prepare Outer Stage animation
			anim = getModel().getStartPoint();
			t = new Timer(20, new ActionListener() {
				private double d = Math.sqrt((dx(getModel().getEndPoint().getX())-dx(getModel().getStartPoint().getX()))*(dx(getModel().getEndPoint().getX())-dx(getModel().getStartPoint().getX()))
						+ (dy(getModel().getEndPoint().getY())-dy(getModel().getStartPoint().getY()))*(dy(getModel().getEndPoint().getY())-dy(getModel().getStartPoint().getY())));
				private int nframes = (int)(d*50/(getWidth()/2));
				private int frame = 1;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					if(frame <= nframes) {
						anim.setLocation(anim.getX()+(getModel().getEndPoint().getX()-getModel().getStartPoint().getX())/nframes, anim.getY()+(getModel().getEndPoint().getY()-getModel().getStartPoint().getY())/nframes);
						frame++;
						repaint();
					}
					else {
						// The Outer stage needs no signal, because the derivative panel draws it
						// without waiting.
						t.stop();
						repaint();
					}
				}
			});
			t.start();
		}
		repaint();
	}
	
}
