package beldetia.marvin.sketch.swing.modules.symbolsdialog.spi;

/**
 * The text that the symbols dialog inserts into.
 */
public interface Editable {

  /** @return Family in which symbols without their own are shown. */
  String getDefaultFontFamily();

  /** @param symbol Symbol inserted at the caret. */
  void insert(Symbol symbol);
}
