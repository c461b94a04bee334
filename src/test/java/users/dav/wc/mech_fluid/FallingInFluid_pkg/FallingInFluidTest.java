/*
 * Exercises the whole program through its Swing controls, under a display: each test builds a
 * fresh model, which opens its main window, then clicks buttons, types into fields or dispatches
 * mouse and window events on the event thread, and checks the model's fields and the view's
 * labels. edt waits until the event thread has handled each action, so the checks after it see a
 * settled state. playUntil plays, polls a condition on the event thread, then pauses, and close
 * pauses and disposes the window after each test. Some tests change process-wide state: the look
 * and feel, window decoration and the launcher property.
 */
package users.dav.wc.mech_fluid.FallingInFluid_pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.colos.ejs.library.utils.HtmlPageInfo;
import org.colos.ejs.library.utils.LocaleItem;
import org.opensourcephysics.display.OSPRuntime;
import org.opensourcephysics.numerics.ode_solvers.InterpolatorEventSolver;

/** The model as main builds it, used through the controls of its window (run under a display) */
public class FallingInFluidTest {
  FallingInFluid model;

  /**
   * Each test gets a new model whose main window is already showing.
   */
  @Before public void start() { model = new FallingInFluid(new String[0]); }

  @After public void close() throws Exception {
    edt(() -> {
      // Pausing first stops play before the window goes; mainFrame is null when a test built the
      // model for a caller's frame.
      model._pause();
      if (model._view.mainFrame != null) model._view.mainFrame.dispose();
    });
  }

  /**
   * invokeAndWait blocks the test thread until the action has run on the event thread, so the
   * assertions that follow see its result.
   */
  static void edt(Runnable action) throws Exception { SwingUtilities.invokeAndWait(action); }

  /**
   * A click with no hold time, which fires the button's listeners as a user's would.
   */
  static void click(AbstractButton button) throws Exception { edt(() -> button.doClick(0)); }

  /** Plays until the condition holds (at most 20 s), then pauses */
  void playUntil(BooleanSupplier condition) throws Exception {
    // At most 400 polls 50 ms apart, which makes the 20 s; the second click toggles the start/stop
    // button back, and the assertion comes only after it.
    click(model._view.startStopButton);
    boolean[] holds = {false};
    for (int i = 0; i < 400 && !holds[0]; i++) {
      Thread.sleep(50);
      // The condition is read on the event thread, where the model changes.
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
    // The starting position of the sphere is three quarters of the tube's length L.
    assertEquals(3*model.L/4, model.y, 0);
  }

  @Test public void playLandsADenseSphereOnTheBottomAndALightOneAtTheTop() throws Exception {
    playUntil(() -> model.onEnd);
    assertEquals("Play", model._view.startStopButton.getText());
    // Landed, the sphere rests with its centre one radius above the bottom, at y = r, and no
    // longer moves.
    assertEquals(model.r, model.y, 0);
    assertEquals(0, model.vy, 0);
    assertEquals("N", model.arrowLabel);
    click(model._view.stepButton);
    assertEquals(model.r, model.y, 0);
    // A fluid denser than the sphere lifts it off the bottom and up to the top
    edt(() -> {
      // The value is set directly and the field's action is called, skipping the view's parsing.
      model.rho = 5;
      model._method_for_densityField_action();
    });
    playUntil(() -> model.onEnd);
    // Against the top the centre stops one radius below L.
    assertEquals(model.L - model.r, model.y, 0);
    assertEquals(0, model.vy, 0);
  }

  @Test public void stepAdvancesTimeByDt() throws Exception {
    click(model._view.stepButton);
    // The tolerance allows for rounding in t.
    assertEquals(model.dt, model.t, 1e-12);
    assertTrue(model.y < 3*model.L/4);
  }

  @Test public void resetTimeAfterLandingLetsTheSphereFallAgain() throws Exception {
    playUntil(() -> model.onEnd);
    // Reset Time restores both t and the starting height and clears the landed state, so the next
    // step moves the sphere again.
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
    });
    click(model._view.stepButton);
    click(model._view.resetButton);
    assertEquals(0, model.t, 0);
    assertEquals(3*model.L/4, model.y, 0);
    // rhoFluid follows rho as 1000 per unit, here 1 gives 1000, as 20 gives 20000 below.
    assertEquals(1000, model.rhoFluid, 0);
    assertEquals(1, model.rho, 0);
  }

  static void type(JTextField field, String text) throws Exception {
    edt(() -> {
      field.setText(text);
      // postActionEvent fires the field's action listeners as pressing Enter would.
      field.postActionEvent();
    });
  }

  /** Presses the mouse on the sphere, drags it to the panel's point (x, y) and lets it go */
  void dragSphereTo(int x, int y) throws Exception {
    JComponent panel = model._view.fluidDrawingPanel;
    edt(() -> {
      // The press lands on the pixel of the sphere's centre, so the view's hit test picks the
      // sphere up.
      int fromX = model._view.px(model.x), fromY = model._view.py(model.y);
      panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, fromX, fromY, 1, false, MouseEvent.BUTTON1));
      panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
      panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    });
  }

  @Test public void numberFieldsClampTheirValueAndIgnoreOtherText() throws Exception {
    type(model._view.densityField, "50");
    // 50 is above the model's limit and comes back as 20; the field shows it as "20.0", which
    // String.valueOf writes for a double.
    assertEquals(20, model.rho, 0);
    assertEquals(20000, model.rhoFluid, 0);
    assertEquals("20.0", model._view.densityField.getText());
    type(model._view.densityField, "abc");
    assertEquals(20, model.rho, 0);
    assertEquals("20.0", model._view.densityField.getText());
    type(model._view.viscosityField, "-3");
    // A negative viscosity is turned into 0.
    assertEquals(0, model.viscosity, 0);
  }

  @Test public void menusSetTheTimeStepAndTheUnits() throws Exception {
    // setSelectedItem fires the combo box's listener, which runs the model's action on the event
    // thread.
    edt(() -> model._view.dtComboBox.setSelectedItem("1ms"));
    assertEquals(0.001, model.dt, 0);
    edt(() -> model._view.unitsComboBox.setSelectedItem("1cm"));
    assertEquals(0.01, model.spatialUnit, 0);
    assertEquals("1 cm/unit", model.xUnitStr);
    click(model._view.resetButton);
    // Reset puts the defaults back into the model, and render shows them in the menus.
    assertEquals("10ms", model._view.dtComboBox.getSelectedItem());
    assertEquals("0.1m", model._view.unitsComboBox.getSelectedItem());
  }

  @Test public void draggingKeepsTheSphereInTheTubeAndLiftsItOffTheBottom() throws Exception {
    playUntil(() -> model.onEnd);
    dragSphereTo(model._view.px(0), model._view.py(model.L/2));
    // The tolerance covers one pixel's rounding; at 200 pixels per unit a pixel is 0.005.
    assertEquals(model.L/2, model.y, 0.05);
    assertFalse(model.onEnd);
    // Dragging to the panel's lowest pixel, below the tube, leaves the sphere resting on the
    // bottom at y = r with vy = 0.
    dragSphereTo(model._view.px(0), model._view.fluidDrawingPanel.getHeight());
    assertEquals(model.r, model.y, 0);
    assertEquals(0, model.vy, 0);
    click(model._view.stepButton);
    // The next step detects the landing again.
    assertTrue(model.onEnd);
  }

  @Test public void aPeriodicTubeHasNoCapsAndWrapsTheSphere() throws Exception {
    // doClick toggles the check box, then fires its listener, which sets the model's flag.
    click(model._view.periodicCheckBox);
    assertTrue(model.periodic);
    assertFalse(model._method_for_bottomCap_visible());
    // Falling, the sphere can only come above 1.8 through the bottom
    playUntil(() -> model.y > 1.8);
    // Wrapping through the ends means it never lands.
    assertFalse(model.onEnd);
  }

  @Test public void theVelocityGraphTracesPlayAndReadoutsFollow() throws Exception {
    click(model._view.velocityGraphCheckBox);
    assertTrue(model._view.velocityFrame.isShowing());
    // Play runs at least 0.2 s and until the gravity label hides.
    playUntil(() -> model.t > 0.2 && !model._method_for_gravityText_visible());
    assertTrue(model._view.velocityData.size() > 10);
    assertEquals(String.format("t = %.3f s", model.t), model._view.timeLabel.getText());
    assertEquals(String.format("Re = %.4g", model.Re), model._view.reynoldsLabel.getText());
    click(model._view.resetTime);
    // Reset Time also empties the velocity trace.
    assertEquals(0, model._view.velocityData.size());
    JFrame velocityFrame = model._view.velocityFrame;
    // Closing the velocity window must clear the model's flag and, through render, untick the
    // check box.
    edt(() -> velocityFrame.dispatchEvent(new WindowEvent(velocityFrame, WindowEvent.WINDOW_CLOSING)));
    assertFalse(model.showVelocityGraph);
    assertFalse(model._view.velocityGraphCheckBox.isSelected());
  }

  static long showingFrames() {
    return java.util.Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).count();
  }

  @Test public void getModelPaneGivesTheMainPanelForTheCallersFrameAndOpensNoWindow() throws Exception {
    JFrame host = new JFrame("Host");
    long showing = showingFrames();
    // Given a host frame, the model opens no window of its own: the count of showing frames stays
    // the same.
    JComponent pane = FallingInFluid.getModelPane(new String[0], host);
    assertEquals(showing, showingFrames());
    // The pane holds the drawing panel and the controls.
    assertEquals(2, pane.getComponentCount());
    edt(() -> {
      host.add(pane);
      host.setSize(FallingInFluid._getEjsAppletDimension());
      host.setVisible(true);
    });
    assertTrue(pane.isShowing());
    edt(host::dispose);
  }

  @Test public void lookAndFeelOptionsSetSwingsLookAndDecoration() {
    FallingInFluid._common_initialization(new String[] {"-_lookAndFeel", "Nimbus", "-_decorateWindows"});
    assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
    assertTrue(JFrame.isDefaultLookAndFeelDecorated());
    FallingInFluid._common_initialization(new String[] {"-_lookAndFeel", "Metal", "-_doNotDecorateWindows"});
    // An unknown look and feel name leaves the previous one, Metal, in place.
    FallingInFluid._common_initialization(new String[] {"-_lookAndFeel", "NoSuchLook"});
    assertEquals("Metal", UIManager.getLookAndFeel().getName());
    assertFalse(JFrame.isDefaultLookAndFeelDecorated());
  }

  @Test public void closingTheWindowInLauncherModeEndsOnlyTheSimulation() throws Exception {
    // The property stays set for the rest of the JVM, and _common_initialization must read it for
    // launcher mode to hold.
    System.setProperty("org.osp.launcher", "true");
    FallingInFluid._common_initialization(new String[0]);
    assertTrue(OSPRuntime.isLauncherMode());
    JFrame frame = model._view.mainFrame;
    edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    // The window is disposed without the JVM exiting, since System.exit is skipped in launcher
    // mode.
    assertFalse(frame.isDisplayable());
    click(model._view.startStopButton);
    // After the close, Play no longer starts the simulation.
    assertFalse(model._isPlaying());
  }

  /** y after 0.3 s of fall through the default fluid, with the named solver */
  double fallWith(String solverName) throws Exception {
    // Reset first, so every solver starts from the same state.
    click(model._view.resetButton);
    if (solverName != null) {
      String className = model._setSolverClass("Falling Sphere ODEs", solverName);
      // The returned name must be a class that can be loaded.
      Class.forName(className);
    }
    // Thirty steps of the default 10 ms step make the 0.3 s.
    for (int i = 0; i < 30; i++) click(model._view.stepButton);
    return model.y;
  }

  @Test public void everySolverNamedAgreesWithTheDefaultWithinItsAccuracy() throws Exception {
    double y = fallWith(null);
    // Each tolerance matches the solver's accuracy; 0.0 requires exactly the same y as the
    // default.
    Object[][] solvers = {{"Euler", 1e-2}, {"Euler-Richardson", 1e-4}, {"Velocity Verlet", 1e-4}, {"Runge-Kutta", 1e-7},
      {"Bogacki-Shampine", 1e-7}, {"Cash-Karp", 0.0}, {"Fehlberg 7(8)", 1e-7}, {"Fehlberg 8", 1e-7},
      {"Dormand-Prince 8(5,3)", 1e-7}, {"Dopri5", 1e-7}, {"Radau5", 1e-7}};
    for (Object[] solver : solvers) assertEquals((String) solver[0], y, fallWith((String) solver[0]), (Double) solver[1]);
    Object solverBefore = model._getEventSolver("Falling Sphere ODEs");
    // An unknown solver name gives null and leaves the solver object in place.
    assertNull(model._setSolverClass("Falling Sphere ODEs", "no such solver"));
    assertSame(solverBefore, model._getEventSolver("Falling Sphere ODEs"));
  }

  @Test public void pagesTurnOffTheOdeTheEventsAndTheReynoldsNumber() throws Exception {
    assertNull(model._getODE("no such page"));
    assertNull(model._getEventSolver("no such page"));
    edt(() -> model._setPageEnabled("Falling Sphere ODEs", false));
    // With the ODE page off a step does not advance t.
    click(model._view.stepButton);
    assertEquals(0, model.t, 0);
    edt(() -> {
      model._setPageEnabled("Falling Sphere ODEs", true);
      model._setPageEnabled("onBottom", false);
      model._setPageEnabled("Reynolds number", false);
      model._setPageEnabled("no such page", true);
    });
    // With onBottom off nothing stops the sphere, so it falls past -L without landing.
    playUntil(() -> model.y < -model.L);
    assertFalse(model.onEnd);
    double re = model.Re;
    // With the Reynolds page off a new vy leaves Re unchanged after an update.
    model.vy = 1;
    model._updateModel();
    assertEquals(re, model.Re, 0);
  }

  /** Waits for the model's error dialog and answers it */
  static void answerErrorDialog(int option) throws Exception {
    // Polls for up to 10 s, 200 tries 50 ms apart, for any showing dialog.
    for (int i = 0; i < 200; i++) {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing()) {
          JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
          // Setting the option pane's value answers it as its button would; the pause lets the
          // model go on before the test checks.
          edt(() -> pane.setValue(option));
          Thread.sleep(200);
          return;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no error dialog");
  }

  @Test(timeout = 60000) public void aSolverErrorAsksWhetherToGoOn() throws Exception {
    edt(() -> {
      // Settings under which the ODE solver reports an error and the model asks what to do.
      model._view.unitsComboBox.setSelectedItem("0.1mm");
      model._view.dtComboBox.setSelectedItem("0.1s");
    });
    type(model._view.viscosityField, "10000");
    // Cancel pauses
    click(model._view.startStopButton);
    answerErrorDialog(JOptionPane.CANCEL_OPTION);
    assertFalse(model._isPlaying());
    // Yes goes on and stops later dialogs
    SwingUtilities.invokeLater(() -> model._view.stepButton.doClick(0));
    answerErrorDialog(JOptionPane.YES_OPTION);
    // Had Yes not stopped later dialogs, this waiting click would block; the solver's error code
    // is still TOO_MANY_INTERNAL_STEPS.
    click(model._view.stepButton);
    assertEquals(InterpolatorEventSolver.ERROR.TOO_MANY_INTERNAL_STEPS, model._getEventSolver("Falling Sphere ODEs").getErrorCode());
  }

  @Test public void descriptionPagesAndEveryResourceOpen() throws Exception {
    FallingInFluid._common_initialization(new String[0]);
    HtmlPageInfo page = model._getHtmlPageInfo("Fluid Forces", LocaleItem.getLocaleItem("_default_"));
    assertEquals("Fluid Forces", page.getTitle());
    // The page's link is a classpath resource whose text mentions Reynolds.
    assertTrue(new String(getClass().getResourceAsStream(page.getLink()).readAllBytes()).contains("Reynolds"));
    // A locale with no page of its own gets the default one
    assertSame(page, model._getHtmlPageInfo("Fluid Forces", LocaleItem.getLocaleItem("es")));
    assertNull(model._getHtmlPageInfo("no such page", LocaleItem.getLocaleItem("_default_")));
    // Every resource the model lists must be found on the classpath.
    for (String resource : FallingInFluid._getEjsResources()) assertTrue(resource, getClass().getResource(resource) != null);
  }
}
