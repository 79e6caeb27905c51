package beldetia.marvin.sketch.swing;

import java.awt.Color;

/**
 * Edits the text of a sketch object: typing and the attributes of what is typed next.
 */
public interface TextEditor {

  /** @param str Text typed at the caret. */
  void addString(String str);

  /** Shows the editor's controls. */
  void beginEditing();

  /** Hides the editor's controls. */
  void endEditing();

  /** @return Whether the caret's font is bold. */
  boolean isBoldFont();

  /** @param flag Whether the text typed next is bold. */
  void setBoldFont(boolean flag);

  /** @return Whether the caret's font is italic. */
  boolean isItalicFont();

  /** @param flag Whether the text typed next is italic. */
  void setItalicFont(boolean flag);

  /** @return Whether the caret is in a subscript. */
  boolean isSubscript();

  /** @param flag Whether the text typed next is a subscript. */
  void setSubscript(boolean flag);

  /** @return Whether the caret is in a superscript. */
  boolean isSuperscript();

  /** @param flag Whether the text typed next is a superscript. */
  void setSuperscript(boolean flag);

  /** @return Font family at the caret. */
  String getFontFamily();

  /** @param ff Font family of the text typed next. */
  void setFontFamily(String ff);

  /** @return Font size at the caret. */
  double getFontSize();

  /** @param fs Font size of the text typed next. */
  void setFontSize(double fs);

  /** @return Colour at the caret. */
  Color getForegroundColor();

  /** @param c Colour of the text typed next. */
  void setForegroundColor(Color c);
}
