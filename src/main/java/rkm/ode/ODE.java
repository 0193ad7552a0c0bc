package rkm.ode;

import java.awt.geom.Point2D;

/**
 * An ordinary differential equation y' = f(x, y) with its exact solution through a given start
 * point.
 */
public abstract class ODE {

    // The problem panel's combo items; the first one is the model's default.
    public static ODE[] getAvailableODEs() {
        return new ODE[] { new ExampleODE1(), new ExampleODE2() };
    }

    // f(x, y)
    public abstract double evalDeriv(double x, double y);

    // The exact solution through (x0, y0), evaluated at x
    public abstract double evalSol(double x0, double y0, double x);

    // Whether one step from x0 to x0 + h is allowed
    public abstract boolean isValidInterval(double x0, double y0, double h);

    // Whether x lies within eps of a discontinuity of the solution through (x0, y0)
    public abstract boolean isNearDiscont(double x0, double y0, double x, double eps);

    public abstract String getSolutionDescription();

    public abstract boolean requiresParameter();

    public abstract void setParameter(double p);

    public abstract Point2D getStartPointSuggestion();

    public abstract double getStepSizeSuggestion();

}
