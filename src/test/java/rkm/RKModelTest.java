/*
 * Checks RKModel directly, without a display. One step of each preset on both example ODEs is
 * compared with figures worked by hand. Further checks cover ExampleODE2's refusals around its
 * pole, the order in which the model's state may move, and the change events that each accepted
 * move fires.
 */
package rkm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import rkm.butcher.ButcherMatrix;
import rkm.butcher.ForwardEuler;
import rkm.butcher.Heun;
import rkm.butcher.RungeKutta4;
import rkm.ode.ExampleODE1;
import rkm.ode.ExampleODE2;
import rkm.ode.ODE;

class RKModelTest {

    private static ExampleODE2 ode2(double p) {
        ExampleODE2 ode = new ExampleODE2();
        ode.setParameter(p);
        return ode;
    }

    @Test
    void oneStepOfEachOdeAndPresetMatchesHandFigures() {
        // y' = -2xy from (0.5, 1), h = 1, exact e^-2; y' = y^2 from (0, 1), h = 0.5, exact 2
        ButcherMatrix[] methods = { new ForwardEuler(), new Heun(), new RungeKutta4() };
        // Hand figures for y' = -2xy: Euler 1 - 1 = 0, Heun 1 + (-1 + 0) / 2 = 0.5, and RK4 with
        // slopes -1, -1, -1, 0 gives 1 - 5/6 = 1/6. For y' = y^2: Euler 1.5, and Heun with slopes
        // 1 and 2.25 gives 1 + 0.25 * 3.25 = 1.8125.
        double[][] expected = { { 0, 1.5 }, { 0.5, 1.8125 }, { 1.0 / 6, 1.988453826556603 } };
        for (int m = 0; m < methods.length; m++) {
            RKModel model = new RKModel(new ExampleODE1(), methods[m]);
            assertTrue(model.init(0.5, 1, 1));
            assertEquals(1.5, model.getEndPoint().getX(), 1e-12);
            assertEquals(expected[m][0], model.getEndPoint().getY(), 1e-12);
            // The error is the numerical end value minus the exact one.
            assertEquals(expected[m][0] - Math.exp(-2), model.getError(), 1e-12);
            model = new RKModel(ode2(1), methods[m]);
            assertTrue(model.init(0, 1, 0.5));
            assertEquals(expected[m][1], model.getEndPoint().getY(), 1e-12);
            assertEquals(expected[m][1] - 2, model.getError(), 1e-12);
        }
    }

    @Test
    void exampleOde2RefusesStepsAcrossThePoleOrNotForward() {
        ODE ode = ode2(2); // pole at x0 + 1 / (p y0) = 0.5 from (0, 1)
        RKModel model = new RKModel(ode, new ForwardEuler());
        // A step that ends exactly on the pole at 0.5 is refused as well.
        assertFalse(model.init(0, 1, 0.6));
        assertFalse(model.init(0, 1, 0.5));
        assertFalse(model.init(0, 1, 0));
        assertFalse(model.init(0, 1, -0.1));
        assertTrue(model.init(0, 1, 0.4));
        // From y0 = -1 the pole is at -0.5, behind the start, so even h = 5 is allowed.
        assertTrue(model.init(0, -1, 5)); // the pole lies behind the start
        // 0.505 lies within 0.01 of the pole at 0.5; 0.52 does not.
        assertTrue(ode.isNearDiscont(0, 1, 0.505, 0.01));
        assertFalse(ode.isNearDiscont(0, 1, 0.52, 0.01));
        assertFalse(new ExampleODE1().isValidInterval(0, 1, 0));
    }

    @Test
    void stateMovesOnlyInOrderAndCallsOutOfOrderChangeNothing() {
        RKModel model = new RKModel(new ExampleODE1(), new Heun());
        AtomicInteger events = new AtomicInteger();
        model.addChangeListener(e -> events.incrementAndGet());
        // In EMPTY, inner and outer stages do nothing and fire no event.
        model.nextInnerStage();
        model.outerStage();
        assertEquals(State.EMPTY, model.getState());
        assertEquals(0, events.get());

        assertTrue(model.init(0.5, 1, 1));
        // The outer stage is ignored until all inner stages are shown.
        model.outerStage();
        assertEquals(State.INITIALIZED, model.getState());
        model.nextInnerStage();
        model.outerStage(); // one of two stages shown
        assertEquals(State.INNER, model.getState());
        assertEquals(1, model.getInnerStagesDone());
        model.nextInnerStage();
        assertFalse(model.hasInnerStagesRemaining());
        // A third inner stage on a two-stage method is ignored; the three events come from init
        // and the two accepted inner stages.
        model.nextInnerStage();
        assertEquals(2, model.getInnerStagesDone());
        assertEquals(3, events.get());
        // The outer stage fires the fourth event, and the later inner and outer calls are ignored.
        model.outerStage();
        model.nextInnerStage();
        model.outerStage();
        assertEquals(State.OUTER, model.getState());
        assertEquals(4, events.get());

        // a rejected init leaves state and results as they were
        assertFalse(model.init(0, 1, -1));
        assertEquals(State.OUTER, model.getState());
        assertEquals(0.5, model.getStartPoint().getX());
        assertEquals(0.5, model.getEndPoint().getY(), 1e-12);
        assertEquals(4, events.get());

        // Changing the ODE or the method resets the model to EMPTY with no stages done; setODE,
        // init, nextInnerStage and setButcherMatrix each fire one event, taking the count from 4
        // to 8.
        model.setODE(new ExampleODE2());
        assertEquals(State.EMPTY, model.getState());
        assertEquals(0, model.getInnerStagesDone());
        assertTrue(model.init(0, 1, 0.5));
        model.nextInnerStage();
        model.setButcherMatrix(new RungeKutta4());
        assertEquals(State.EMPTY, model.getState());
        assertEquals(0, model.getInnerStagesDone());
        assertEquals(8, events.get());
    }
}
