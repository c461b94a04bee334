package org.opensourcephysics.numerics.ode_solvers.rk;

import org.opensourcephysics.numerics.ode_solvers.EjsS_ODE;
import org.opensourcephysics.numerics.ode_solvers.SolverEngine;

/**
 * Part of the stand-in for the library's ODE solvers, which no registry serves: an explicit
 * Runge-Kutta method given by its Butcher tableau. Row i of a weighs the stages before stage i
 * (its sum is c_i, as the independent variable is in the state); b gives the step and e, the
 * weights of b less those of the embedded formula, the error estimate of the given order.
 */
public class ExplicitRungeKutta extends SolverEngine {
  private final double[][] a;
  private final double[] b, e;
  private final int errorOrder;

  protected ExplicitRungeKutta(double[][] a, double[] b, double[] e, int errorOrder) {
    this.a = a;
    this.b = b;
    this.e = e;
    this.errorOrder = errorOrder;
  }

  public int getErrorOrder() { return errorOrder; }

  public double step(EjsS_ODE ode, double[] start, double h, double[] state, double absTol, double relTol) {
    double[][] k = new double[b.length][start.length];
    for (int i = 0; i < b.length; i++) {
      for (int m = 0; m < start.length; m++) state[m] = start[m] + h*weigh(a[i], k, m);
      ode.getRate(state, k[i]);
    }
    double error = 0;
    for (int m = 0; m < start.length; m++) {
      state[m] = start[m] + h*weigh(b, k, m);
      if (e != null) error = Math.max(error, Math.abs(h*weigh(e, k, m))/(absTol + relTol*Math.abs(state[m])));
    }
    return error;
  }

  private static double weigh(double[] weights, double[][] k, int m) {
    double sum = 0;
    for (int j = 0; j < weights.length; j++) sum += weights[j]*k[j][m];
    return sum;
  }
}
