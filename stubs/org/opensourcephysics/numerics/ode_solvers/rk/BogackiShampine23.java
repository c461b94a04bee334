package org.opensourcephysics.numerics.ode_solvers.rk;

/**
 * Part of the stand-in for the library's ODE solvers, which no registry serves: the Bogacki-Shampine
 * 3(2) pair, stepping with the third-order formula.
 */
public class BogackiShampine23 extends ExplicitRungeKutta {
  public BogackiShampine23() {
    super(new double[][] {{}, {1/2.}, {0, 3/4.}, {2/9., 1/3., 4/9.}},
      new double[] {2/9., 1/3., 4/9., 0},
      new double[] {2/9.-7/24., 1/3.-1/4., 4/9.-1/3., -1/8.}, 2);
  }
}
