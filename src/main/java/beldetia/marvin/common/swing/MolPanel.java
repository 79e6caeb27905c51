package beldetia.marvin.common.swing;

import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Base of the program's panels.
 */
public class MolPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Loads the resource bundle of a module.
   *
   * @param name Base name, the module's class name.
   * @return The bundle.
   * @throws java.util.MissingResourceException if there is none.
   */
  public static ResourceBundle getResourceBundle(String name) {
    return ResourceBundle.getBundle(name);
  }
}
