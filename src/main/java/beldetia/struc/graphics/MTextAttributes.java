package beldetia.struc.graphics;

import java.awt.Color;

/**
 * Immutable attributes of a run of text. The set bits say which attributes were given or are one
 * value over the text asked about: 1 colour, 4 the whole font, 8 family, 16 size, 32 bold, 64
 * italic; script attributes carry 641.
 */
public class MTextAttributes {

  private final int set;
  private final int subLevel;
  private final Color foreground;
  private final MFont baseFont;
  private final double scale;
  private final double dx;
  private final double dy;

  /**
   * Creates attributes.
   *
   * @param set Set bits.
   * @param subLevel Script level: 0 normal text, negative subscript, positive superscript.
   * @param fg Colour, or <tt>null</tt> for the painter's foreground.
   * @param baseFont Font, or <tt>null</tt> for the document default.
   * @param scale Scale of the font size.
   * @param dx Horizontal offset in font sizes.
   * @param dy Vertical offset in font sizes, upwards.
   */
  public MTextAttributes(int set, int subLevel, Color fg, MFont baseFont, double scale, double dx,
                         double dy) {
    this.set = set;
    this.subLevel = subLevel;
    this.foreground = fg;
    this.baseFont = baseFont;
    this.scale = scale;
    this.dx = dx;
    this.dy = dy;
  }

  /** @return Set bits. */
  public int getSet() {
    return set;
  }

  /** @return Script level. */
  public int getSubLevel() {
    return subLevel;
  }

  /** @return Colour, or <tt>null</tt>. */
  public Color getForeground() {
    return foreground;
  }

  /** @return Font, or <tt>null</tt>. */
  public MFont getBaseFont() {
    return baseFont;
  }

  /** @return Scale of the font size. */
  public double getScale() {
    return scale;
  }

  /** @return Horizontal offset. */
  public double getDx() {
    return dx;
  }

  /** @return Vertical offset. */
  public double getDy() {
    return dy;
  }
}
