package org.opensourcephysics.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the library's ResourceLoader, which no registry serves: keeps the search paths
 * of a model's resources.
 */
public class ResourceLoader {
  private static final List<String> __searchPaths = new ArrayList<String>();

  public static void addSearchPath(String path) {
    if (path != null && !__searchPaths.contains(path)) __searchPaths.add(path);
  }
}
