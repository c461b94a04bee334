package org.colos.ejs.library;

/**
 * Stand-in for the library's View, which no registry serves: the elements of a model's windows.
 */
public interface View {
  /** The element of that name, as a Swing component */
  java.awt.Component getComponent(String elementName);

  /** Empties the traces */
  void clearData();

  /** Refreshes every element from the model; the Simulation calls it after each step or reset */
  void update();
}
