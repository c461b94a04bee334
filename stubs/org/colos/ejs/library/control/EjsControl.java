package org.colos.ejs.library.control;

/**
 * Stand-in for the library's EjsControl, which no registry serves: keeps the screen that the
 * windows open on.
 */
public class EjsControl {
  private static int __defaultScreen = -1;

  public static void setDefaultScreen(int screen) { __defaultScreen = screen; }
  public static int getDefaultScreen() { return __defaultScreen; }
}
