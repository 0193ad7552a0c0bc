package rkm;

import java.awt.geom.Point2D;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import rkm.butcher.ButcherMatrix;
import rkm.butcher.ForwardEuler;
import rkm.ode.ExampleODE1;
import rkm.ode.ODE;

/**
 * Holds the ODE, the Butcher matrix and the result of one step. The state moves from EMPTY to
 * INITIALIZED to INNER to OUTER, and a new ODE or matrix sends it back to EMPTY.
 */
public class RKModel {

    private ODE ode;
    private ButcherMatrix bm;

    private State state;
    private int stagesDone;
    private Point2D start;
    private Point2D end;
    private double step;
    private double error;
    private Point2D[] samplePoints;
    private double[] samples;
    private double weightedSamples;

    private EventListenerList ll;

    // Starts in empty state
    public RKModel(ODE ode, ButcherMatrix bm) {
        // Null falls back to a default, so ode and bm are never null.
        this.ode = ode == null ? new ExampleODE1() : ode;
        this.bm = bm == null ? new ForwardEuler() : bm;
        empty();
        ll = new EventListenerList();
    }

    private void empty() {
        state = State.EMPTY;
        stagesDone = 0;
    }

    // ODE property
    public ODE getODE() {
        return ode;
    }

    public void setODE(ODE ode) {
        this.ode = ode == null ? new ExampleODE1() : ode;
        // The old step results stay in the fields, but EMPTY with stagesDone 0 hides them from the
        // views.
        empty();
        fireStateChanged(new ChangeEvent(this));
    }

    // Butcher matrix property
    public ButcherMatrix getButcherMatrix() {
        return bm;
    }

    public void setButcherMatrix(ButcherMatrix bm) {
        this.bm = bm == null ? new ForwardEuler() : bm;
        empty();
        fireStateChanged(new ChangeEvent(this));
    }

    // Initializes the model with the given start point (x0, y0) and step
    // size h
    public boolean init(double x0, double y0, double h) {
        // An invalid interval leaves the state and earlier results untouched and fires no event.
        boolean valid = ode.isValidInterval(x0, y0, h);
        if (valid) {
            start = new Point2D.Double(x0, y0);
            step = h;
            state = State.INITIALIZED;
            stagesDone = 0;
            // The whole step is computed here. nextInnerStage and outerStage only reveal it.
            step(x0, y0, h);
            fireStateChanged(new ChangeEvent(this));
        }
        return valid;
    }

    // Evaluates one step of the algorithm, updating the
    // samplePoints, samples, weightedSamples, end and error fields
    // accordingly
    private void step(double x0, double y0, double h) {
        // Stage indices for bm.a, b and c run from 1 to order(), while the arrays are 0-based.
        samples = new double[bm.order()];
        samplePoints = new Point2D[bm.order()];
        weightedSamples = 0;
        // Inner stages
        for (int i = 1; i <= bm.order(); i++) {
            double wa = 0;
            // Only earlier stages (j < i) are used, so samples[j - 1] is already set. For example,
            // with a21 = 0.5 and k1 = 1, stage 2 gets wa = 0.5.
            for (int j = 1; j < i; j++)
                wa += bm.a(i, j) * samples[j - 1];
            // For example, with x0 = 0, y0 = 1, h = 0.1, c2 = 0.5 and wa = 0.5, the point is
            // (0.05, 1.05).
            samplePoints[i - 1] = new Point2D.Double(x0 + bm.c(i) * h,
                y0 + h * wa);
            samples[i - 1] = ode.evalDeriv(samplePoints[i - 1].getX(),
                samplePoints[i - 1].getY());
            weightedSamples += bm.b(i) * samples[i - 1];
        }
        // Outer stage
        end = new Point2D.Double(x0 + h, y0 + h * weightedSamples);
        // Positive when the computed y lies above the exact solution at x0 + h.
        error = end.getY() - ode.evalSol(x0, y0, x0 + h);
    }

    // Whether another inner stage can be shown
    public boolean hasInnerStagesRemaining() {
        // INITIALIZED always has a stage to show. INNER has one while stagesDone < order().
        return state == State.INITIALIZED || (state == State.INNER &&
            stagesDone < bm.order());
    }

    // Inner stage of the algorithm
    // Note that the method does not actually do anything, since that
    // part has already been evaluated in @see #step(double, double,
    // double).  It just increases the stagesDone counter and fires a
    // state change event.
    public void nextInnerStage() {
        // In EMPTY or OUTER the call is ignored and no event fires.
        if (state == State.INITIALIZED) {
            stagesDone = 1;
            state = State.INNER;
            fireStateChanged(new ChangeEvent(this));
        } else if (state == State.INNER && stagesDone < bm.order()) {
            stagesDone++;
            fireStateChanged(new ChangeEvent(this));
        }
    }

    // Outer stage of the algorithm
    // Again, the method does not do anything, the outer stage has
    // already been evaluated, this method just changes the state,
    // which fires events to make the gui read data from
    // the model.
    public void outerStage() {
        // Allowed only after every inner stage has been revealed.
        if (state == State.INNER && stagesDone == bm.order()) {
            state = State.OUTER;
            fireStateChanged(new ChangeEvent(this));
        }
    }

    // Data

    public State getState() {
        return state;
    }

    public int getInnerStagesDone() {
        return stagesDone;
    }

    public Point2D getStartPoint() {
        // The data getters need at least one successful init, because the fields are null before
        // that.
        return (Point2D) start.clone();
    }

    public Point2D getEndPoint() {
        return (Point2D) end.clone();
    }

    public double getStepSize() {
        return step;
    }

    public double getError() {
        return error;
    }

    public Point2D[] getSamplePoints() {
        Point2D[] clone = new Point2D[samplePoints.length];
        for (int i = 0; i < samplePoints.length; i++)
            clone[i] = (Point2D) samplePoints[i].clone();
        return clone;
    }

    public double[] getSamples() {
        return samples.clone();
    }

    public double getWeightedSamples() {
        return weightedSamples;
    }

    // Events

    public void addChangeListener(ChangeListener l) {
        ll.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        ll.remove(ChangeListener.class, l);
    }

    public void fireStateChanged(ChangeEvent e) {
        // A snapshot array is taken, so listeners may add or remove listeners during dispatch.
        ChangeListener[] listeners =
            ll.getListeners(ChangeListener.class);
        for (ChangeListener l : listeners)
            l.stateChanged(e);
    }

}
