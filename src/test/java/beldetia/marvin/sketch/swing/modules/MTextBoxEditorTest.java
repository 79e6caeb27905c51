/*
 * Drives an MTextBoxEditor through a SketchPanel, wired the way SketchPanel.main wires them, and
 * checks three things: the text box's sections, the editor's getters and the tool bar's controls.
 * setUp gives each test a new panel, box and editor, with the settings file in a temporary folder.
 * Tests that need windows on screen call show, and tearDown disposes every window. Tool bar
 * controls are found by scanning mainPanel for its JToolBar, and symbol buttons by scanning
 * visible dialogs.
 */
package beldetia.marvin.sketch.swing.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.graphics.MFont;
import beldetia.struc.graphics.MTextAttributes;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.graphics.MTextDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicToolBarUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor's jobs, run through a sketch panel as the program joins them.
 */
public class MTextBoxEditorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File settings;
  private SketchPanel sp;
  private MTextBox tb;
  private MTextBoxEditor ed;
  private JFrame frame;

  @Before
  public void setUp() throws Exception {
    // The file is not created here, and SketchPanel reads it only when it exists, so a test starts
    // with no user settings unless it writes the file first.
    settings = new File(tmp.getRoot(), "settings.properties");
    start();
  }

  @After
  public void tearDown() {
    // Disposes symbol dialogs and floating tool bar palettes as well, so a later test's
    // symbolButtons scan finds none left over.
    for (Window w : Window.getWindows()) {
      w.dispose();
    }
  }

  /**
   * Follows main's order: the panel, the box, the editor, then beginEditing, which calls init,
   * setMObject and beginEditing on the editor; calling it again replaces all four fields.
   */
  private void start(String... args) {
    sp = new SketchPanel(args, settings);
    tb = new MTextBox();
    ed = new MTextBoxEditor();
    sp.beginEditing(tb, ed);
  }

  /**
   * Needed where a component must be showing: LRUDialog calls getLocationOnScreen on the source,
   * and typed keys are dispatched to the panel.
   */
  private void show() {
    frame = new JFrame();
    frame.add(sp);
    frame.pack();
    frame.setVisible(true);
  }

  /**
   * Returns null when no tool bar has been added, so button and field would then throw
   * NullPointerException.
   */
  private JToolBar toolBar() {
    for (Component c : sp.mainPanel.getComponents()) {
      if (c instanceof JToolBar) {
        return (JToolBar) c;
      }
    }
    return null;
  }

  private AbstractButton button(String command) {
    for (Component c : toolBar().getComponents()) {
      if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())) {
        return (AbstractButton) c;
      }
    }
    return null;
  }

  /**
   * Takes index 0 as the family box and index 1 as the size box.
   */
  private JComboBox<?> field(int i) {
    return (JComboBox<?>) toolBar().getComponent(i);
  }

  private void command(String cmd) {
    ed.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd));
  }

  /**
   * Throws IndexOutOfBoundsException while the document has no sections.
   */
  private MTextDocument.Section last() {
    MTextDocument td = tb.getTextDocument();
    return td.getSection(td.getSectionCount() - 1);
  }

  /**
   * Falls back to the document's default font when the last section names none, as
   * SketchCanvas.Painter does.
   */
  private MFont lastFont() {
    return tb.getTextDocument().getAttrFont(last().getAttributes());
  }

  private List<AbstractButton> symbolButtons() {
    List<AbstractButton> buttons = new ArrayList<>();
    for (Window w : Window.getWindows()) {
      // Only visible dialogs count, so a symbols dialog disposed after a choice drops out; every
      // child is cast to AbstractButton because LRUDialog adds only buttons.
      if (w instanceof JDialog && w.isVisible()) {
        for (Component c : ((JDialog) w).getContentPane().getComponents()) {
          buttons.add((AbstractButton) c);
        }
      }
    }
    return buttons;
  }

  private List<String> openSymbols() {
    button("symbol").doClick();
    List<String> texts = new ArrayList<>();
    symbolButtons().forEach(b -> texts.add(b.getText()));
    return texts;
  }

  private void chooseSymbol(String text) {
    // get throws NoSuchElementException when no button shows that text.
    symbolButtons().stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick();
  }

  @Test
  public void typedKeyReachesTextBox() {
    show();
    // 'H' is at least a space and is not DELETE, so the panel's key listener passes it to
    // addString and then calls update.
    sp.dispatchEvent(new KeyEvent(sp, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'H'));
    assertEquals("H", last().getText());
  }

  @Test
  public void toolBarFollowsCaret() {
    ed.addString("C");
    button("subscript").doClick();
    ed.addString("6");
    // After "C" and a subscript "6", pressing superscript moves the caret into a superscript,
    // which unselects and disables the subscript button.
    button("superscript").doClick();
    assertTrue(ed.isSuperscript());
    assertFalse(button("subscript").isSelected());
    assertFalse(button("subscript").isEnabled());
    command("endsubscript");
    assertTrue(button("subscript").isEnabled());
    assertTrue(button("superscript").isEnabled());

    button("boldFont").doClick();
    button("subscript").doClick();
    ed.setForegroundColor(Color.BLUE);
    ed.update();
    assertEquals("SansSerif", field(0).getSelectedItem());
    // Whole sizes are shown without decimals: setSelectedSize turns 12.0 into "12".
    assertEquals("12", field(1).getSelectedItem());
    assertTrue(button("boldFont").isSelected());
  }

  @Test
  public void boldItalicAndRegular() {
    ed.setBoldFont(true);
    ed.setItalicFont(true);
    ed.update();
    ed.addString("x");
    assertTrue(lastFont().isBold() && lastFont().isItalic());
    assertTrue(ed.isBoldFont() && ed.isItalicFont());
    assertTrue(button("boldFont").isSelected() && button("italicFont").isSelected());

    ed.setBoldFont(false);
    assertTrue(ed.isItalicFont());
    assertFalse(ed.isBoldFont());

    ed.setBoldFont(true);
    // regularFont clears both style buttons and leaves the caret with no font of its own, that is,
    // the document default.
    command("regularFont");
    assertFalse(button("boldFont").isSelected() || button("italicFont").isSelected());
    assertNull(tb.getCurrentTextAttributes(0).getBaseFont());
  }

  @Test
  public void fontFamilyAndSize() {
    ed.setFontFamily("Serif");
    ed.setFontSize(20);
    ed.update();
    ed.addString("x");
    assertEquals("Serif", lastFont().getFamily());
    assertEquals(20.0, lastFont().getSizeDouble(), 0.0);
    assertEquals("Serif", ed.getFontFamily());
    assertEquals(20.0, ed.getFontSize(), 0.0);
    assertEquals("Serif", field(0).getSelectedItem());
    assertEquals("20", field(1).getSelectedItem());

    // Selecting directly on the combo box, rather than through setSelectedFontFamily, leaves the
    // setting flag false, so the box fires "fontFamily" to the editor.
    field(0).setSelectedItem("Monospaced");
    assertEquals("Monospaced", ed.getFontFamily());
    assertEquals(20.0, ed.getFontSize(), 0.0);

    command("defaultFont");
    assertEquals(tb.getTextDocument().getDefaultFont(), tb.getTextDocument()
        .getAttrFont(tb.getCurrentTextAttributes(0)));
    assertEquals("12", field(1).getSelectedItem());
  }

  @Test
  public void foregroundColor() {
    ed.setForegroundColor(Color.RED);
    // The null call leaves red in place, as the assertions show.
    ed.setForegroundColor(null);
    ed.addString("x");
    assertEquals(Color.RED, last().getAttributes().getForeground());
    assertEquals(Color.RED, ed.getForegroundColor());

    // An editor given no object reports the painter's foreground, black.
    MTextBoxEditor empty = new MTextBoxEditor();
    empty.init(sp);
    assertEquals(Color.BLACK, empty.getForegroundColor());
  }

  @Test
  public void subscriptAndSuperscript() {
    ed.addString("H");
    ed.setSubscript(true);
    ed.addString("2");
    ed.setSubscript(false);
    ed.addString("O");
    MTextDocument td = tb.getTextDocument();
    // "H", "2" and "O" make three sections, because append joins text only to a section holding
    // the same attribute instance.
    assertEquals(3, td.getSectionCount());
    MTextAttributes two = td.getSection(1).getAttributes();
    assertEquals("2", td.getSection(1).getText());
    assertEquals(-1, two.getSubLevel());
    assertEquals(0.7, two.getScale(), 1e-9);
    // Painter subtracts size times dy from the baseline, so dy -0.4 lowers the text: at 12 pt and
    // zoom 2 the size is 24 px, drawn at 16.8 px and 9.6 px below the baseline.
    assertEquals(-0.4, two.getDy(), 1e-9);
    assertEquals(0, last().getAttributes().getSubLevel());
    assertEquals(1.0, last().getAttributes().getScale(), 1e-9);

    ed.setSuperscript(true);
    assertEquals(1, tb.getCurrentSubLevel());
    assertEquals(0.6, tb.getCurrentTextAttributes(0).getDy(), 1e-9);
    ed.addString("3");
    // A script entered from a script is scaled from the normal text before it.
    ed.setSubscript(true);
    assertEquals(-1, tb.getCurrentSubLevel());
    // The scale is 0.7 rather than 0.49, matching the comment above.
    assertEquals(0.7, tb.getCurrentTextAttributes(0).getScale(), 1e-9);

    command("endsubscript");
    assertEquals(0, tb.getCurrentSubLevel());
    ed.setSubscript(true);
    command("subsubscript");
    assertEquals(-2, tb.getCurrentSubLevel());
    // A subscript of a subscript is two levels down, with scale 0.7 × 0.7 = 0.49.
    assertEquals(0.49, tb.getCurrentTextAttributes(0).getScale(), 1e-9);
    command("subsuperscript");
    assertEquals(3, tb.getCurrentSubLevel());
    assertEquals(1.0, tb.getCurrentTextAttributes(0).getDy(), 1e-9);
  }

  @Test
  public void symbolIsInsertedInItsFamily() {
    show();
    ed.setFontFamily("Monospaced");
    assertTrue(openSymbols().contains("α"));
    chooseSymbol("α");
    assertEquals("α", last().getText());
    // The symbol is inserted in its own family, Serif, while the caret keeps Monospaced; reopening
    // the dialog lists it first.
    assertEquals("Serif", lastFont().getFamily());
    assertEquals("Monospaced", ed.getFontFamily());
    assertEquals("α", openSymbols().get(0));
  }

  @Test
  public void symbolListOrder() throws Exception {
    Files.writeString(settings.toPath(), "recentSymbols=221e/Serif,3b2/Serif\n");
    // The empty item between the commas is skipped by parseSymbols. Recent symbols come first (∞,
    // β), then parameter ones (→), then the defaults from α. β appears only once because
    // Symbol.equals ignores the source.
    start("symbols=2192/Serif,,3b2/Serif");
    show();
    List<String> symbols = openSymbols();
    assertEquals(List.of("∞", "β", "→", "α"), symbols.subList(0, 4));
    assertEquals(symbols.size(), new HashSet<>(symbols).size());
  }

  @Test
  public void endEditingKeepsSymbolsAndSide() throws Exception {
    show();
    openSymbols();
    chooseSymbol("β");
    sp.endEditing();
    // A new panel reads the stored file, and getParameter falls back to the user setting because
    // no program parameter has that name; "3b2/Serif" is formatSymbols's form of β in Serif.
    assertEquals("3b2/Serif", new SketchPanel(new String[0], settings).getParameter("recentSymbols"));

    ed.beginEditing();
    JToolBar bar = toolBar();
    // Moves the bar to the west side; it must be there again after ending and beginning the edit.
    sp.mainPanel.add(bar, BorderLayout.WEST);
    ed.endEditing();
    ed.beginEditing();
    assertEquals(BorderLayout.WEST, ((BorderLayout) sp.mainPanel.getLayout()).getConstraints(bar));

    // Run on the event thread: setFloating moves the bar into a palette window of its own, which
    // endEditing must then hide.
    SwingUtilities.invokeAndWait(() -> ((BasicToolBarUI) bar.getUI()).setFloating(true, null));
    Window palette = SwingUtilities.getWindowAncestor(bar);
    assertTrue(palette.isVisible() && palette != frame);
    ed.endEditing();
    assertFalse(palette.isVisible());
  }
}
