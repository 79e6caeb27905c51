/*
 * Checks the text model's rules with JUnit: typed strings share a section until an attribute
 * changes, the box counts script sections after the last normal one, asked attributes return their
 * mask ORed into the stored set, and the document reuses fonts.
 */
package beldetia.struc.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

/**
 * The text model's rules that the editor rests on.
 */
public class MTextBoxTest {

  /**
   * Builds attributes that differ only in sub-level.
   */
  private static MTextAttributes script(int subLevel) {
    return new MTextAttributes(641, subLevel, null, null, 0.7, 0.0, 0.0);
  }

  @Test
  public void sectionsJoinOnlyUnchangedAttributes() {
    MTextBox tb = new MTextBox();
    tb.addString("H");
    tb.addString("e");
    tb.setCurrentForeground(Color.RED);
    tb.addString("x");
    MTextDocument td = tb.getTextDocument();
    // The colour change starts a second section, so "H" and "e" share the first.
    assertEquals(2, td.getSectionCount());
    assertEquals("He", td.getSection(0).getText());
    assertNull(td.getSection(0).getAttributes());
  }

  @Test
  public void scriptRunStartsAfterPreviousNormalSection() {
    MTextBox tb = new MTextBox();
    // An empty box has no normal section.
    assertEquals(-1, tb.getPreviousNormalTextSectionIndex());
    tb.setCurrentTextAttributes(script(-1));
    tb.addString("1");
    tb.setCurrentTextAttributes(script(0));
    tb.addString("C");
    tb.setCurrentTextAttributes(script(-1));
    tb.addString("6");
    tb.setCurrentTextAttributes(script(1));
    tb.addString("+");
    // Sections are "1"(-1), "C"(0), "6"(-1), "+"(1): the last level-0 section is index 1, followed
    // by one section each at levels -1 and 1.
    assertEquals(1, tb.getPreviousNormalTextSectionIndex());
    assertEquals(1, tb.getCurrentScriptCount(-1));
    assertEquals(1, tb.getCurrentScriptCount(1));
    assertEquals(0, tb.getCurrentScriptCount(2));
  }

  @Test
  public void caretHasOneValueOfEachAskedAttribute() {
    MTextBox tb = new MTextBox();
    // With nothing set, the result is null.
    assertNull(tb.getCurrentTextAttributes(24));
    tb.setCurrentTextAttributes(script(-1));
    assertEquals(641 | 24, tb.getCurrentTextAttributes(24).getSet());
    tb.setCurrentFont(null, 32);
    // Setting a font keeps the sub-level.
    assertEquals(-1, tb.getCurrentSubLevel());
  }

  @Test
  public void fontsAreReused() {
    MTextDocument td = new MTextDocument();
    MFont f = td.reuseFont("Serif", Font.BOLD, 20);
    assertSame(f, td.reuseFont("Serif", Font.BOLD, 20));
    // A null family falls back to the default font's family.
    assertEquals(td.getDefaultFont().getFamily(), td.reuseFont(null, Font.PLAIN, 12).getFamily());
    // Script attributes without a font map to the default font.
    assertSame(td.getDefaultFont(), td.getAttrFont(script(1)));
  }
}
