package org.opensourcephysics.numerics.ode_solvers.rk;

import org.opensourcephysics.numerics.ode_solvers.EjsS_ODE;
import org.opensourcephysics.numerics.ode_solvers.SolverEngine;

/**
 * Part of the stand-in for the library's ODE solvers, which no registry serves: the three-stage
 * Radau IIA method of order 5, at the fixed internal step. Its implicit stage equations are solved
 * by fixed-point iteration, until the stages change by less than the tolerances.
 */
public class Radau5 extends SolverEngine {
  private static final double S6 = Math.sqrt(6);
  private static final double[][] A = {
    {(88-7*S6)/360, (296-169*S6)/1800, (-2+3*S6)/225},
    {(296+169*S6)/1800, (88+7*S6)/360, (-2-3*S6)/225},
    {(16-S6)/36, (16+S6)/36, 1/9.}};
  private static final int MAX_ITERATIONS = 100;

  public double step(EjsS_ODE ode, double[] start, double h, double[] state, double absTol, double relTol) {
    int n = start.length;
    double[][] k = new double[3][n];
    double[] rate = new double[n];
    for (double[] stage : k) ode.getRate(start, stage);
    double change = Double.MAX_VALUE;
    for (int iteration = 0; iteration < MAX_ITERATIONS && change > 1; iteration++) {
      change = 0;
      for (int i = 0; i < 3; i++) {
        stage(i, start, h, k, state);
        ode.getRate(state, rate);
        for (int m = 0; m < n; m++) {
          change = Math.max(change, Math.abs(h*(rate[m] - k[i][m]))/(absTol + relTol*Math.abs(state[m])));
          k[i][m] = rate[m];
        }
      }
    }
    // The last stage is at the end of the step
    stage(2, start, h, k, state);
    return 0;
  }

  private static void stage(int i, double[] start, double h, double[][] k, double[] state) {
    for (int m = 0; m < start.length; m++) state[m] = start[m] + h*(A[i][0]*k[0][m] + A[i][1]*k[1][m] + A[i][2]*k[2][m]);
  }
}
