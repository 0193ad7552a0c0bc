package rkm.butcher;

/**
 * Forward Euler: one stage, c1 = 0, b1 = 1.
 */
public class ForwardEuler extends ButcherMatrix {

    public ForwardEuler() {
        super("Forward Euler", new double[][] { { 0 } }, new double[] { 1 }, new double[] { 0 });
    }

}
