package rkm.ode;

import java.awt.geom.Point2D;

/**
 * y' = p y^2, solved by y = y0 / (1 - p y0 (x - x0)), which has a pole at x0 + 1 / (p y0) when
 * p y0 is not zero.
 */
public class ExampleODE2 extends ODE {

    private double p = 1;

    public double evalDeriv(double x, double y) {
        return p * y * y;
    }

    public double evalSol(double x0, double y0, double x) {
        return y0 / (1 - p * y0 * (x - x0));
    }

    public boolean isValidInterval(double x0, double y0, double h) {
        double pole = x0 + 1 / (p * y0);
        return h > 0 && !(pole >= x0 && pole <= x0 + h);
    }

    public boolean isNearDiscont(double x0, double y0, double x, double eps) {
        return Math.abs(x - (x0 + 1 / (p * y0))) < eps;
    }

    public String getSolutionDescription() {
        return "y = y0 / (1 - p*y0*(x - x0))";
    }

    public boolean requiresParameter() {
        return true;
    }

    public void setParameter(double p) {
        this.p = p;
    }

    public Point2D getStartPointSuggestion() {
        return new Point2D.Double(0, 1);
    }

    public double getStepSizeSuggestion() {
        return 0.5;
    }

    @Override
    public String toString() {
        return "y' = p*y^2";
    }

}
