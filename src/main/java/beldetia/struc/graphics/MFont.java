package beldetia.struc.graphics;

import java.awt.Font;
import java.util.Objects;

/**
 * A font of a text document: family, style (the <tt>java.awt.Font</tt> style bits) and size in
 * points.
 */
public class MFont {

  private final String family;
  private final int style;
  private final double size;

  /**
   * Creates a font.
   *
   * @param family Family name.
   * @param style Style bits of <tt>java.awt.Font</tt>.
   * @param size Size in points.
   */
  public MFont(String family, int style, double size) {
    this.family = family;
    this.style = style;
    this.size = size;
  }

  /** @return Family name. */
  public String getFamily() {
    return family;
  }

  /** @return Style bits of <tt>java.awt.Font</tt>. */
  public int getStyle() {
    return style;
  }

  /** @return Size in points. */
  public double getSizeDouble() {
    return size;
  }

  /** @return <tt>true</tt> if the style is bold. */
  public boolean isBold() {
    return (style & Font.BOLD) != 0;
  }

  /** @return <tt>true</tt> if the style is italic. */
  public boolean isItalic() {
    return (style & Font.ITALIC) != 0;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof MFont)) {
      return false;
    }
    MFont f = (MFont) o;
    return Objects.equals(family, f.family) && style == f.style && size == f.size;
  }

  @Override
  public int hashCode() {
    return Objects.hash(family, style, size);
  }
}
