package beldetia.marvin.sketch.swing.modules.symbolsdialog.spi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * A symbol offered in the symbols dialog: a character and the font family it is typed in. Its text
 * form is a list of items separated by commas, each the character's code point in hexadecimal,
 * optionally followed by a slash and the family, such as <tt>3b1/Serif,2192</tt>.
 */
public final class Symbol {

  /**
   * Where a symbol comes from.
   */
  public enum Source {
    /** The user's recent symbols. */
    USER,
    /** The program's <tt>symbols</tt> parameter. */
    PARAMETER,
    /** The built-in set. */
    DEFAULT
  }

  /**
   * Greek letters and signs a chemist writes.
   */
  private static final String DEFAULTS =
      "αβγδΔεηθκλμνπρσΣτφχψωΩ→⇌↑↓°±·×‡≈∞";

  private final int character;
  private final String fontFamily;
  private final Source source;

  /**
   * Creates a symbol.
   *
   * @param character Code point.
   * @param fontFamily Font family, or <tt>null</tt> for the default one.
   * @param source Where the symbol comes from.
   */
  public Symbol(int character, String fontFamily, Source source) {
    this.character = character;
    this.fontFamily = fontFamily;
    this.source = source;
  }

  /** @return Code point. */
  public int getCharacter() {
    return character;
  }

  /** @return Font family, or <tt>null</tt>. */
  public String getFontFamily() {
    return fontFamily;
  }

  /**
   * @param character Code point.
   * @return The text of the character.
   */
  public static String newString(int character) {
    return new String(Character.toChars(character));
  }

  /**
   * Reads symbols from their text form; empty items are skipped.
   *
   * @param text Text form.
   * @param source Where the symbols come from.
   * @return The symbols.
   */
  public static Symbol[] parseSymbols(String text, Source source) {
    List<Symbol> symbols = new ArrayList<>();
    for (String item : text.split(",")) {
      int slash = item.indexOf('/');
      String code = (slash < 0) ? item.trim() : item.substring(0, slash).trim();
      if (!code.isEmpty()) {
        String family = (slash < 0) ? null : item.substring(slash + 1).trim();
        symbols.add(new Symbol(Integer.parseInt(code, 16), family, source));
      }
    }
    return symbols.toArray(new Symbol[0]);
  }

  /**
   * Writes symbols in their text form.
   *
   * @param symbols Symbols.
   * @return Text form.
   */
  public static String formatSymbols(Symbol[] symbols) {
    StringBuilder sb = new StringBuilder();
    for (Symbol s : symbols) {
      sb.append((sb.length() > 0) ? "," : "").append(Integer.toHexString(s.character));
      if (s.fontFamily != null) {
        sb.append('/').append(s.fontFamily);
      }
    }
    return sb.toString();
  }

  /** @return The built-in symbols. */
  public static Collection<Symbol> getDefaults() {
    List<Symbol> symbols = new ArrayList<>();
    DEFAULTS.codePoints().forEach(c -> symbols.add(new Symbol(c, "Serif", Source.DEFAULT)));
    return symbols;
  }

  /**
   * Symbols are equal when they have the same character and family, wherever they come from.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof Symbol && character == ((Symbol) o).character
        && Objects.equals(fontFamily, ((Symbol) o).fontFamily);
  }

  @Override
  public int hashCode() {
    return Objects.hash(character, fontFamily);
  }
}
