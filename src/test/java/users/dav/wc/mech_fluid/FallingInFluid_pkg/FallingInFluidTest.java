package users.dav.wc.mech_fluid.FallingInFluid_pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The model as main builds it, used through the controls of its window (run under a display) */
public class FallingInFluidTest {
  FallingInFluid model;

  @Before public void start() { model = new FallingInFluid(new String[0]); }

  @After public void close() throws Exception {
    edt(() -> {
      model._pause();
      if (model._view.mainFrame != null) model._view.mainFrame.dispose();
    });
  }

  static void edt(Runnable action) throws Exception { SwingUtilities.invokeAndWait(action); }

  static void click(AbstractButton button) throws Exception { edt(button::doClick); }

  /** Plays until the condition holds (at most 20 s), then pauses */
  void playUntil(BooleanSupplier condition) throws Exception {
    click(model._view.startStopButton);
    boolean[] holds = {false};
    for (int i = 0; i < 400 && !holds[0]; i++) {
      Thread.sleep(50);
      edt(() -> holds[0] = condition.getAsBoolean());
    }
    click(model._view.startStopButton);
    assertTrue("the condition came while playing", holds[0]);
  }

  @Test public void startShowsTheMainWindowWithTheSphereAtThreeQuarters() {
    assertTrue(model._view.mainFrame.isShowing());
    assertEquals("Falling In Fluid", model._view.mainFrame.getTitle());
    assertEquals(FallingInFluid._getEjsAppletDimension(), model._view.mainFrame.getSize());
    assertEquals(model._view.mainPanel, model._getView().getComponent("mainFrame"));
    assertEquals(3*model.L/4, model.y, 0);
  }

  @Test public void playLandsADenseSphereOnTheBottomAndALightOneAtTheTop() throws Exception {
    playUntil(() -> model.onEnd);
    assertEquals("Play", model._view.startStopButton.getText());
    assertEquals(model.r, model.y, 0);
    assertEquals(0, model.vy, 0);
    assertEquals("N", model.arrowLabel);
    click(model._view.stepButton);
    assertEquals(model.r, model.y, 0);
    // A fluid denser than the sphere lifts it off the bottom and up to the top
    edt(() -> {
      model.rho = 5;
      model._method_for_densityField_action();
    });
    playUntil(() -> model.onEnd);
    assertEquals(model.L - model.r, model.y, 0);
    assertEquals(0, model.vy, 0);
  }

  @Test public void stepAdvancesTimeByDt() throws Exception {
    click(model._view.stepButton);
    assertEquals(model.dt, model.t, 1e-12);
    assertTrue(model.y < 3*model.L/4);
  }

  @Test public void resetTimeAfterLandingLetsTheSphereFallAgain() throws Exception {
    playUntil(() -> model.onEnd);
    click(model._view.resetTime);
    assertEquals(0, model.t, 0);
    assertEquals(3*model.L/4, model.y, 0);
    click(model._view.stepButton);
    assertTrue(model.y < 3*model.L/4);
  }

  @Test public void resetRestoresTheStartingValues() throws Exception {
    edt(() -> {
      model.rho = 5;
      model._method_for_densityField_action();
      model.periodic = true;
    });
    click(model._view.stepButton);
    click(model._view.resetButton);
    assertEquals(0, model.t, 0);
    assertEquals(3*model.L/4, model.y, 0);
    assertEquals(1000, model.rhoFluid, 0);
    assertEquals(1, model.rho, 0);
  }
}
