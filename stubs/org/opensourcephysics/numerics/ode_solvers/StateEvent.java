package org.opensourcephysics.numerics.ode_solvers;

/**
 * Stand-in for the library's StateEvent, which no registry serves: an event that happens where
 * evaluate() goes from above zero to zero or below. The stand-in knows one type of event and finds
 * every crossing by bisection, whatever the first two methods say.
 */
public interface StateEvent {
  int getTypeOfEvent();
  int getRootFindingMethod();
  int getMaxIterations();
  double getTolerance();
  double evaluate(double[] state);

  /** Acts on the ODE's state; true stops the step at the event */
  boolean action();
}
