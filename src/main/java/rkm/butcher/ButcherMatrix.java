package rkm.butcher;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The Butcher tableau of an explicit Runge-Kutta method. Stage indices run from 1 to order().
 */
public class ButcherMatrix {

    private String name;
    private double[][] a;
    private double[] b;
    private double[] c;

    // The arrays are 0-based and copied, so later changes to them do not reach this matrix.
    protected ButcherMatrix(String name, double[][] a, double[] b, double[] c) {
        this.name = name;
        this.a = new double[a.length][];
        for (int i = 0; i < a.length; i++)
            this.a[i] = a[i].clone();
        this.b = b.clone();
        this.c = c.clone();
    }

    // The method combo's items; the first one is the model's default.
    public static ButcherMatrix[] getAvailableMethods() {
        return new ButcherMatrix[] { new ForwardEuler(), new Heun(), new RungeKutta4() };
    }

    public static ButcherMatrix getCustomButcherMatrix(double[][] a, double[] b, double[] c) {
        return new ButcherMatrix(ResourceBundle.getBundle("properties/rkm",
                Locale.getDefault()).getString("butcherCustom"), a, b, c);
    }

    // number of stages
    public int order() {
        return b.length;
    }

    public double a(int i, int j) {
        return a[i - 1][j - 1];
    }

    public double b(int i) {
        return b[i - 1];
    }

    public double c(int i) {
        return c[i - 1];
    }

    @Override
    public String toString() {
        return name;
    }

}
