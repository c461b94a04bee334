package org.opensourcephysics.numerics.ode_solvers.symplectic;

/**
 * Stand-in for the library's VelocityVerletSavvy, which no registry serves: an ODE of (position,
 * velocity) pairs that tells whether its accelerations depend on the velocities.
 */
public interface VelocityVerletSavvy {
  boolean isAccelerationIndependentOfVelocity();
}
