package org.opensourcephysics.display;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Stand-in for the library's OSPRuntime, which no registry serves: the launcher mode and the
 * look and feel.
 */
public class OSPRuntime {
  private static boolean __launcherMode = false;

  public static boolean isLauncherMode() { return __launcherMode; }
  public static void setLauncherMode(boolean launcherMode) { __launcherMode = launcherMode; }

  /**
   * Sets the look and feel by a name that Swing has installed ("Metal", "Nimbus"...), "System",
   * or a class name, and whether it decorates new frames and dialogs. An unknown name keeps the
   * current one.
   */
  public static void setLookAndFeel(boolean decorateWindows, String name) {
    String className = "system".equalsIgnoreCase(name) ? UIManager.getSystemLookAndFeelClassName() : name;
    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
      if (info.getName().equalsIgnoreCase(name)) className = info.getClassName();
    }
    try { UIManager.setLookAndFeel(className); }
    catch (Exception exc) { System.err.println("Look and feel not found: "+name); return; }
    JFrame.setDefaultLookAndFeelDecorated(decorateWindows);
    JDialog.setDefaultLookAndFeelDecorated(decorateWindows);
  }
}
