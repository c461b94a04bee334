package org.opensourcephysics.numerics.ode_solvers.rk;

/**
 * Part of the stand-in for the library's ODE solvers, which no registry serves: Euler's method, at the
 * fixed internal step.
 */
public class Euler extends ExplicitRungeKutta {
  public Euler() { super(new double[][] {{}}, new double[] {1}, null, 0); }
}
