package beldetia.struc.graphics;

import beldetia.struc.MObject;

import java.awt.Color;

/**
 * A box of formatted text. Text is typed at the caret, at the end of the text, in the current
 * attributes.
 */
public class MTextBox extends MObject {

  private final MTextDocument document = new MTextDocument();

  /**
   * Attributes of the text typed next, <tt>null</tt> for the document defaults.
   */
  private MTextAttributes current;

  /** @return The document. */
  public MTextDocument getTextDocument() {
    return document;
  }

  /**
   * Types text at the caret in the current attributes.
   *
   * @param str Text.
   */
  public void addString(String str) {
    document.append(str, current);
  }

  /**
   * Returns the attributes at the caret. A caret has one value of every attribute, so the asked
   * bits are set.
   *
   * @param flags Set bits asked about.
   * @return The attributes, or <tt>null</tt> for the document defaults.
   */
  public MTextAttributes getCurrentTextAttributes(int flags) {
    return (current != null) ? change(flags, current.getForeground(), current.getBaseFont()) : null;
  }

  /**
   * @param ta Attributes of the text typed next.
   */
  public void setCurrentTextAttributes(MTextAttributes ta) {
    current = ta;
  }

  /**
   * Sets the font of the text typed next.
   *
   * @param f Font, or <tt>null</tt> for the document default.
   * @param flags Set bits that say which aspect of the font changes.
   */
  public void setCurrentFont(MFont f, int flags) {
    current = change(flags, getCurrentForeground(), f);
  }

  /** @return Colour at the caret, or <tt>null</tt> for the painter's foreground. */
  public Color getCurrentForeground() {
    return (current != null) ? current.getForeground() : null;
  }

  /** @param c Colour of the text typed next. */
  public void setCurrentForeground(Color c) {
    current = change(1, c, (current != null) ? current.getBaseFont() : null);
  }

  /** @return Script level at the caret. */
  public int getCurrentSubLevel() {
    return (current != null) ? current.getSubLevel() : 0;
  }

  /**
   * Counts the characters at a script level in the current script run, the text after the previous
   * normal section.
   *
   * @param subLevel Script level.
   * @return Number of characters.
   */
  public int getCurrentScriptCount(int subLevel) {
    int count = 0;
    for (int i = getPreviousNormalTextSectionIndex() + 1; i < document.getSectionCount(); i++) {
      MTextDocument.Section s = document.getSection(i);
      count += (s.getSubLevel() == subLevel) ? s.getText().length() : 0;
    }
    return count;
  }

  /** @return Index of the last normal (level 0) section before the caret, or -1. */
  public int getPreviousNormalTextSectionIndex() {
    int i = document.getSectionCount() - 1;
    while (i >= 0 && document.getSection(i).getSubLevel() != 0) {
      i--;
    }
    return i;
  }

  private MTextAttributes change(int flags, Color fg, MFont font) {
    MTextAttributes c = current;
    return (c == null) ? new MTextAttributes(flags, 0, fg, font, 1.0, 0.0, 0.0)
        : new MTextAttributes(c.getSet() | flags, c.getSubLevel(), fg, font, c.getScale(), c.getDx(),
                              c.getDy());
  }
}
