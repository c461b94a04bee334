package org.opensourcephysics.numerics.ode_solvers.rk;

/**
 * Part of the stand-in for the library's ODE solvers, which no registry serves: the Euler-Richardson
 * (midpoint) method, at the fixed internal step.
 */
public class EulerRichardson extends ExplicitRungeKutta {
  public EulerRichardson() { super(new double[][] {{}, {1/2.}}, new double[] {0, 1}, null, 0); }
}
