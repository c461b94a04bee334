package org.opensourcephysics.numerics.ode_solvers;

/**
 * Stand-in for the library's EjsS_ODE, which no registry serves: an ODE with its solver. The last
 * entry of the state is the independent variable.
 */
public interface EjsS_ODE {
  double[] getState();
  void getRate(double[] state, double[] rate);
  InterpolatorEventSolver getEventSolver();
  void setSolverClass(Class<?> solverClass);
  String setSolverClass(String solverClass);
  void initializeSolver();
}
