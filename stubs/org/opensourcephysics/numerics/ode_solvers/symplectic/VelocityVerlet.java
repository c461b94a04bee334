package org.opensourcephysics.numerics.ode_solvers.symplectic;

import org.opensourcephysics.numerics.ode_solvers.EjsS_ODE;
import org.opensourcephysics.numerics.ode_solvers.SolverEngine;

/**
 * Part of the stand-in for the library's ODE solvers, which no registry serves: velocity Verlet
 * over the state's (position, velocity) pairs, at the fixed internal step. Unless the ODE says
 * that its accelerations do not depend on the velocities, the new ones are taken at a velocity
 * predicted by Euler's step.
 */
public class VelocityVerlet extends SolverEngine {
  public double step(EjsS_ODE ode, double[] start, double h, double[] state, double absTol, double relTol) {
    int n = start.length;
    double[] rate = new double[n], newRate = new double[n];
    ode.getRate(start, rate);
    boolean predict = !(ode instanceof VelocityVerletSavvy && ((VelocityVerletSavvy) ode).isAccelerationIndependentOfVelocity());
    for (int i = 0; i < n-1; i += 2) {
      state[i] = start[i] + h*rate[i] + h*h/2*rate[i+1];
      state[i+1] = predict ? start[i+1] + h*rate[i+1] : start[i+1];
    }
    state[n-1] = start[n-1] + h;
    ode.getRate(state, newRate);
    for (int i = 1; i < n-1; i += 2) state[i] = start[i] + h/2*(rate[i] + newRate[i]);
    return 0;
  }
}
