/*
 * Supplies the classical four-stage tableau: each stage's slope feeds the next through a, and b
 * weights the four slopes 1/6, 1/3, 1/3, 1/6.
 */
package rkm.butcher;

/**
 * The classical fourth-order Runge-Kutta method: four stages.
 */
public class RungeKutta4 extends ButcherMatrix {

    public RungeKutta4() {
        super("Runge-Kutta 4", new double[][] { { 0, 0, 0, 0 }, { 0.5, 0, 0, 0 },
                { 0, 0.5, 0, 0 }, { 0, 0, 1, 0 } },
                new double[] { 1.0 / 6, 1.0 / 3, 1.0 / 3, 1.0 / 6 },
                new double[] { 0, 0.5, 0.5, 1 });
    }

}
