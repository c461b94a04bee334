package org.colos.ejs.library;

/**
 * Stand-in for the library's LauncherApplet, which no registry serves: only its type is used.
 */
public class LauncherApplet {
}
