package org.opensourcephysics.numerics.ode_solvers;

/**
 * Stand-in for the library's SolverEngine, which no registry serves: one step of an ODE method,
 * driven by InterpolatorEventSolver. The last entry of a state is the independent variable.
 */
public abstract class SolverEngine {
  /**
   * Puts into state the step of size h from start, with the rates of the ode. Returns the local
   * error estimate over the tolerances (above 1 asks for a smaller step), or 0 for a method
   * without one.
   */
  public abstract double step(EjsS_ODE ode, double[] start, double h, double[] state, double absTol, double relTol);

  /** The order of the error estimate; 0 for a method that keeps the fixed internal step */
  public int getErrorOrder() { return 0; }
}
