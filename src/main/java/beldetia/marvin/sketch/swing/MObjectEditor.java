package beldetia.marvin.sketch.swing;

import beldetia.struc.MObject;

import java.io.Serializable;

import javax.swing.JMenuBar;

/**
 * Base of the modules that edit one kind of sketch object beside the canvas.
 */
public abstract class MObjectEditor implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Initializes the module with the sketch panel that hosts it.
   *
   * @param sp Sketch panel.
   */
  public abstract void init(SketchPanel sp);

  /** @return A new menu bar for the sketch panel's window. */
  public abstract JMenuBar createMenuBar();

  /** @param mobj The object to edit. */
  public abstract void setMObject(MObject mobj);

  /** Updates the module to show the edited object's current state. */
  public abstract void update();
}
