package beldetia.marvin.util;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Loads the program's optional modules by class name.
 */
public final class MarvinModule {

  private MarvinModule() {
  }

  /**
   * Creates a module through its no-argument constructor, with the sketch panel's class loader.
   *
   * @param className Class name of the module.
   * @param sp Sketch panel that uses the module.
   * @return The module, or <tt>null</tt> when it cannot be loaded.
   */
  public static Object load(String className, SketchPanel sp) {
    try {
      return Class.forName(className, true, sp.getClass().getClassLoader())
          .getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | LinkageError e) {
      System.err.println("Module " + className + " not loaded: " + e);
      return null;
    }
  }
}
