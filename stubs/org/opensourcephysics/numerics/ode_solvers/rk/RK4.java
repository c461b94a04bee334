package org.opensourcephysics.numerics.ode_solvers.rk;

/**
 * Part of the stand-in for the library's ODE solvers, which no registry serves: the classical
 * fourth-order Runge-Kutta method, at the fixed internal step.
 */
public class RK4 extends ExplicitRungeKutta {
  public RK4() { super(new double[][] {{}, {1/2.}, {0, 1/2.}, {0, 0, 1}}, new double[] {1/6., 1/3., 1/3., 1/6.}, null, 0); }
}
