package org.opensourcephysics.numerics.ode_solvers.rk;

/**
 * Part of the stand-in for the library's ODE solvers, which no registry serves: the eighth-order formula
 * of the Runge-Kutta-Fehlberg 7(8) pair, at the fixed internal step.
 */
public class Fehlberg8 extends ExplicitRungeKutta {
  public Fehlberg8() {
    super(Fehlberg78.A, new double[] {0, 0, 0, 0, 0, 34/105., 9/35., 9/35., 9/280., 9/280., 0, 41/840., 41/840.}, null, 0);
  }
}
