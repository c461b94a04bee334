package org.colos.ejs.library;

import java.util.Map;

import javax.swing.Timer;

/**
 * Stand-in for the library's Simulation, which no registry serves: plays a Model on a Swing
 * timer and refreshes its View.
 */
public abstract class Simulation {
  private static final Map<String,String> __ejsStrings = Map.of(
    "ODEError.Continue", "The ODE solver reported an error.\nYes: go on and ignore further errors. No: go on. Cancel: pause.",
    "Error", "Error");
  private static String __pathToLibrary;

  private final Model __model;
  private final Timer __timer;
  private boolean __ended = false;

  protected Simulation(Model model) {
    __model = model;
    __timer = new Timer(20, e -> {
      for (int i = 0; i < __model._getPreferredStepsPerDisplay(); i++) __model._stepModel();
      update();
    });
  }

  private void update() {
    __model._updateModel();
    __model._getView().update();
  }

  public void play() { if (!__ended) __timer.start(); }
  public void pause() { __timer.stop(); }
  public boolean isPlaying() { return __timer.isRunning(); }

  public void step() {
    __model._stepModel();
    update();
  }

  public void reset() {
    pause();
    __model._resetModel();
    __model._initializeModel();
    __model._getView().clearData();
    update();
  }

  /** The options this model takes are read by its _common_initialization: none is left for here */
  public void processArguments(String[] args) { }

  /** The element name of the main window */
  public String getMainWindow() { return "mainFrame"; }

  /** Stops the simulation for good */
  public void setEnded() {
    pause();
    __ended = true;
  }

  public static void setPathToLibrary(String path) { __pathToLibrary = path; }

  public static String getEjsString(String key) { return __ejsStrings.getOrDefault(key, key); }
}
