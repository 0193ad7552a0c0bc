package rkm.butcher;

/**
 * Heun's method: two stages, the slopes at both ends of the step averaged.
 */
public class Heun extends ButcherMatrix {

    public Heun() {
        super("Heun", new double[][] { { 0, 0 }, { 1, 0 } }, new double[] { 0.5, 0.5 },
                new double[] { 0, 1 });
    }

}
