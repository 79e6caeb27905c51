package beldetia.struc.graphics;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The text of a text box as sections, each a run of text with one set of attributes.
 */
public class MTextDocument {

  private final MFont defaultFont = new MFont("SansSerif", Font.PLAIN, 12);
  private final Map<MFont, MFont> fonts = new HashMap<>();
  private final List<Section> sections = new ArrayList<>();

  /** @return The font of text whose attributes name none. */
  public MFont getDefaultFont() {
    return defaultFont;
  }

  /**
   * Returns the document's one instance of a font.
   *
   * @param family Family name, or <tt>null</tt> for the default font's family.
   * @param style Style bits.
   * @param size Size in points.
   * @return The font.
   */
  public MFont reuseFont(String family, int style, double size) {
    MFont f = new MFont((family != null) ? family : defaultFont.getFamily(), style, size);
    return fonts.computeIfAbsent(f, k -> k);
  }

  /**
   * Returns the font in effect for the specified attributes.
   *
   * @param ta Attributes, or <tt>null</tt>.
   * @return The attributes' font, or the default font where they name none.
   */
  public MFont getAttrFont(MTextAttributes ta) {
    return (ta != null && ta.getBaseFont() != null) ? ta.getBaseFont() : defaultFont;
  }

  /** @return Number of sections. */
  public int getSectionCount() {
    return sections.size();
  }

  /**
   * @param i Index of the section.
   * @return The section.
   */
  public Section getSection(int i) {
    return sections.get(i);
  }

  /**
   * Appends text, joining it to the last section when that has the same attributes.
   */
  void append(String text, MTextAttributes ta) {
    int last = sections.size() - 1;
    if (last >= 0 && sections.get(last).attributes == ta) {
      sections.get(last).text += text;
    } else {
      sections.add(new Section(text, ta));
    }
  }

  /**
   * A run of text with one set of attributes.
   */
  public static class Section {

    private String text;
    private final MTextAttributes attributes;

    Section(String text, MTextAttributes attributes) {
      this.text = text;
      this.attributes = attributes;
    }

    /** @return The text. */
    public String getText() {
      return text;
    }

    /** @return The attributes, or <tt>null</tt> for the defaults. */
    public MTextAttributes getAttributes() {
      return attributes;
    }

    /** @return Script level; 0 for normal text. */
    public int getSubLevel() {
      return (attributes != null) ? attributes.getSubLevel() : 0;
    }
  }
}
