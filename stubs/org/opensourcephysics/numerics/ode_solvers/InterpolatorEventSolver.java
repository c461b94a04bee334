package org.opensourcephysics.numerics.ode_solvers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the library's InterpolatorEventSolver, which no registry serves. It advances the
 * ODE's own state array through its SolverEngine, in internal steps that the tolerances size
 * (a method without an error estimate keeps the internal step size), and stops at the state
 * events. It has one mode: no interpolation (the state at an event is stepped to from the start
 * of its internal step), the given first step, and errors as codes.
 */
public class InterpolatorEventSolver {
  public enum ERROR { NO_ERROR, TOO_MANY_INTERNAL_STEPS, EVENT_NOT_FOUND }

  private final SolverEngine engine;
  private final EjsS_ODE ode;
  private final List<StateEvent> events = new ArrayList<StateEvent>();
  private double stepSize, internalStepSize, currentStep, absTol, relTol;
  private int maxInternalSteps = 10000;
  private ERROR errorCode = ERROR.NO_ERROR;
  private String errorMessage = "";

  public InterpolatorEventSolver(SolverEngine engine, EjsS_ODE ode) {
    this.engine = engine;
    this.ode = ode;
  }

  public void initialize(double step) {
    stepSize = internalStepSize = step;
    reinitialize();
  }

  public void setBestInterpolation(boolean best) { }
  public void setEstimateFirstStep(boolean estimate) { }
  public void setEnableExceptions(boolean enable) { }
  public void setMaximumInternalSteps(int steps) { maxInternalSteps = steps; }
  public void removeAllEvents() { events.clear(); }
  public void addEvent(StateEvent event) { events.add(event); }

  public void setTolerances(double absTol, double relTol) {
    this.absTol = absTol;
    this.relTol = relTol;
  }

  public void setStepSize(double step) { stepSize = step; }
  public void setInternalStepSize(double step) { internalStepSize = step; }
  public void userReinitialize() { reinitialize(); }

  /** Goes on from what the ODE's state holds now, with the internal step size */
  public void reinitialize() {
    currentStep = internalStepSize;
    errorCode = ERROR.NO_ERROR;
  }

  public double step() { return advance(stepSize); }
  public double maxStep() { return advance(getInternalStepSize()); }

  public double getIndependentVariableValue() {
    double[] state = ode.getState();
    return state[state.length-1];
  }

  public double getInternalStepSize() { return engine.getErrorOrder() > 0 ? currentStep : internalStepSize; }
  public ERROR getErrorCode() { return errorCode; }
  public String getErrorMessage() { return errorMessage; }

  /** Advances the state by span, or to an event whose action stops it; returns how far it went */
  private double advance(double span) {
    errorCode = ERROR.NO_ERROR;
    double[] state = ode.getState(), start = new double[state.length];
    double done = 0;
    for (int count = 0; span - done > 1e-12*span; count++) {
      if (count == maxInternalSteps) {
        errorCode = ERROR.TOO_MANY_INTERNAL_STEPS;
        errorMessage = "The step needs more than "+maxInternalSteps+" internal steps";
        return done;
      }
      double h = Math.min(getInternalStepSize(), span - done);
      System.arraycopy(state, 0, start, 0, state.length);
      double error = engine.step(ode, start, h, state, absTol, relTol);
      int order = engine.getErrorOrder();
      if (order > 0) {
        double factor = Math.min(5, Math.max(0.2, 0.9*Math.pow(error, -1.0/(order+1))));
        if (error > 1) {
          System.arraycopy(start, 0, state, 0, state.length);
          currentStep = h*factor;
          continue;
        }
        if (h == currentStep) currentStep = h*factor;
      }
      StateEvent hit = null;
      double at = h;
      for (StateEvent event : events) {
        if (event.evaluate(start) > 0 && event.evaluate(state) <= 0) {
          double crossing = findCrossing(event, start, h, state);
          if (hit == null || crossing < at) { hit = event; at = crossing; }
        }
      }
      if (hit == null) { done += h; continue; }
      engine.step(ode, start, at, state, absTol, relTol);
      done += at;
      if (hit.action()) return done;
    }
    return done;
  }

  /** Bisects the internal step from start for where the event comes within its tolerance of zero */
  private double findCrossing(StateEvent event, double[] start, double h, double[] end) {
    double[] state = new double[start.length];
    double before = 0, after = h, value = event.evaluate(end);
    for (int i = 0; value < -event.getTolerance(); i++) {
      if (i == event.getMaxIterations()) {
        errorCode = ERROR.EVENT_NOT_FOUND;
        errorMessage = "The event "+event+" was not found within its tolerance";
        break;
      }
      double middle = (before + after)/2;
      engine.step(ode, start, middle, state, absTol, relTol);
      double middleValue = event.evaluate(state);
      if (middleValue <= 0) { after = middle; value = middleValue; }
      else before = middle;
    }
    return after;
  }
}
