package users.dav.wc.mech_fluid.FallingInFluid_pkg;

import java.awt.Frame;

import org.colos.ejs.library.Simulation;

public class FallingInFluidSimulation extends Simulation {

  public FallingInFluidSimulation (FallingInFluid _model, String startPage, Frame frame, java.net.URL url, boolean invisible) {
    super(_model);
    // The view's labels ask the model whether it plays, so the model knows its simulation first
    _model._simulation = this;
    _model._view = new FallingInFluidView(_model, frame);
    reset();
  }

}
