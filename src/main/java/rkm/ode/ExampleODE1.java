/*
 * Gives the model the equation y' = -2xy together with its closed-form solution, a forward-only
 * step rule, and a start point and step size to begin with.
 */
package rkm.ode;

import java.awt.geom.Point2D;

/**
 * y' = -2xy, solved by y = y0 e^(x0^2 - x^2). It has no parameter and no discontinuity.
 */
public class ExampleODE1 extends ODE {

    public double evalDeriv(double x, double y) {
        return -2 * x * y;
    }

    public double evalSol(double x0, double y0, double x) {
        // Example: from (0.5, 1), at x = 1.5 this gives e^(0.25 - 2.25) = e^-2, about 0.135.
        return y0 * Math.exp(x0 * x0 - x * x);
    }

    /**
     * Any positive step is allowed because the solution has no pole; a zero or negative h is
     * refused.
     */
    public boolean isValidInterval(double x0, double y0, double h) {
        return h > 0;
    }

    public boolean isNearDiscont(double x0, double y0, double x, double eps) {
        return false;
    }

    public String getSolutionDescription() {
        return "y = y0 * exp(x0^2 - x^2)";
    }

    public boolean requiresParameter() {
        return false;
    }

    public void setParameter(double p) {
        // no parameter
    }

    public Point2D getStartPointSuggestion() {
        return new Point2D.Double(0.5, 1);
    }

    public double getStepSizeSuggestion() {
        return 1;
    }

    @Override
    public String toString() {
        return "y' = -2xy";
    }

}
