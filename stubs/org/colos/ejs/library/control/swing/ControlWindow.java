package org.colos.ejs.library.control.swing;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import org.colos.ejs.library.control.EjsControl;

/**
 * Stand-in for the library's ControlWindow, which no registry serves: shows the windows of a
 * view on the default screen, and holds them back while they are kept hidden.
 */
public class ControlWindow {
  private static boolean __keepHidden = false;
  private static final List<Window> __waiting = new ArrayList<Window>();

  public static void setKeepHidden(boolean keepHidden) {
    __keepHidden = keepHidden;
    if (keepHidden) return;
    List<Window> windows = new ArrayList<Window>(__waiting);
    __waiting.clear();
    for (Window window : windows) show(window);
  }

  public static void show(Window window) {
    if (__keepHidden) { __waiting.add(window); return; }
    GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    int screen = EjsControl.getDefaultScreen();
    if (screen >= 0 && screen < screens.length) {
      Rectangle bounds = screens[screen].getDefaultConfiguration().getBounds();
      window.setLocation(bounds.x + window.getX(), bounds.y + window.getY());
    }
    window.setVisible(true);
  }
}
