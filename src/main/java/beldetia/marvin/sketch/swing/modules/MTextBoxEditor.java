package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.modules.FontFamilySizeComponents;
import beldetia.marvin.sketch.swing.MObjectEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.TextEditor;
import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Editable;
import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Symbol;
import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.SymbolsDialogProvider;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MFont;
import beldetia.struc.graphics.MTextAttributes;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.graphics.MTextDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Implementation of the <tt>TextEditor</tt> interface (to be used together with <tt>MTextBox</tt> objects).
 */
public class MTextBoxEditor extends MObjectEditor implements TextEditor, ActionListener {

  /**
   * Limit on the recent symbols saved in endEditing and on the dialog list before defaults are
   * added.
   */
  private static final int LRU_MAX_LENGTH = 24;

  private static final long serialVersionUID = 6171276549093071089L;

  private static final String ICON_BASE = "/beldetia/icons/marvin/";

  private static final ResourceBundle RESOURCES;

  private SketchPanel sketchPanel;
  private MTextBox textBox;

  private FontFamilySizeComponents fontFamilySizeComponents;

  private ButtonModel italicModel;
  private ButtonModel boldModel;

  private ButtonModel subscriptModel;
  private ButtonModel superscriptModel;

  private JToolBar toolBar;

  /**
   * Last docked side of the tool bar, kept across editing sessions.
   */
  private Object toolBarPlacement = BorderLayout.SOUTH;
  /**
   * Null until the symbols dialog is first built.
   */
  private List<Symbol> recentSymbols;

  static {
    ResourceBundle resources = null;

    try {
      resources = MolPanel.getResourceBundle(MTextBoxEditor.class.getName());
    } catch (MissingResourceException mre) {
      System.err.println("MTextBoxEditor.properties not found");
    }
    // RESOURCES stays null when the bundle is missing, and the class still loads.
    RESOURCES = resources;
  }

  /* ****************************************************************\
  |  initialise module                                               |
  \*****************************************************************/

  /**
   * Initializes the module with the specified sketch panel...
   *
   * @param sp Sketch panel.
   */
  @Override
  public void init(SketchPanel sp) {

    sketchPanel = sp;

    GridBagLayout layout = new GridBagLayout();

    toolBar = new JToolBar();
    toolBar.setOrientation(JToolBar.HORIZONTAL);
    toolBar.setLayout(layout);

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets.right = 5;

    JComponent[] comps;

    fontFamilySizeComponents = new FontFamilySizeComponents(null, null, null, 0.0);
    fontFamilySizeComponents.addActionListener(this);

    // c.gridx is both the loop index and the column, so the buttons below continue in the columns
    // after the font components.
    for (comps = fontFamilySizeComponents.getJComponents(), c.gridx = 0; c.gridx < comps.length; ++c.gridx) {
      layout.setConstraints(toolBar.add(comps[c.gridx]), c);
    }

    AbstractButton b;

    toolBar.add(b = createToggleButton("boldFont", "fontBoldMenuLabel", "font/bold16.png"));
    boldModel = b.getModel();
    layout.setConstraints(b, c);
    c.gridx++;

    toolBar.add(b = createToggleButton("italicFont", "fontItalicMenuLabel", "font/italic16.png"));
    italicModel = b.getModel();
    layout.setConstraints(b, c);
    c.gridx++;

    toolBar.add(b = createButton("chooseColor", "colorChooseMenuLabel", "color16.png"));
    layout.setConstraints(b, c);
    c.gridx++;

    toolBar.add(b = createToggleButton("subscript", "subscriptMenuLabel", "font/subscript16.png"));
    subscriptModel = b.getModel();
    layout.setConstraints(b, c);
    c.gridx++;

    toolBar.add(b = createToggleButton("superscript", "superscriptMenuLabel", "font/superscript16.png"));
    superscriptModel = b.getModel();
    layout.setConstraints(b, c);
    c.gridx++;

    toolBar.add(b = createButton("symbol", "symbolMenuLabel", "font/symbol16.png"));

    toolBar.add(Box.createHorizontalGlue());
    // The symbol button's column takes all extra width. Its WEST anchor keeps it at the left.
    c.weightx = 1.0;
    layout.setConstraints(b, c);
    c.gridx++;
  }

  /**
   * Creates a <tt>AbstractButton</tt> with the specified configuration.
   *
   * @param command Action command of the button.
   * @param tooltipKey Tooltip key of the button's text (see <code>RESOURCES</code>).
   * @param iconName Name of the embedded icon.
   *
   * @return A configured button.
   */
  private AbstractButton createButton(final String command, final String tooltipKey,
                                      final String iconName) {
    final JButton button = new JButton();

    // The resolved text, not the key, is passed on as the tooltip.
    configureButton(button, command, RESOURCES.getString(tooltipKey), iconName);

    return button;
  }

  private AbstractButton createToggleButton(final String command, final String tooltipKey,
                                            final String iconName) {
    final JToggleButton button = new JToggleButton();

    configureButton(button, command, RESOURCES.getString(tooltipKey), iconName);

    return button;
  }

  private void configureButton(final AbstractButton button, final String command,
                               final String tooltipText, final String iconName) {
    button.setActionCommand(command);
    button.addActionListener(this);
    button.setText("");
    button.setToolTipText(getToolTipText(tooltipText));
    button.setIcon(createIcon(iconName));
    button.setFocusable(false);
  }

  private String getToolTipText(final String value) {

    // Drops a three-character prefix enclosed in single quotes, so "'B'Bold" becomes "Bold".
    // Shorter values are returned unchanged.
    if (value.length() > 3 && value.charAt(2) == '\'' && value.charAt(0) == '\'') {
      return value.substring(3);
    }
    return value;
  }

  @Override
  public void addString(String str) {

    textBox.addString(str);
    sketchPanel.getCanvas().repaint();
  }

  /* ****************************************************************\
  |  support                                                         |
  \*****************************************************************/

  /**
   * Shows module's tool bar (beginning side-interaction with MTextBox).
   */
  @Override
  public void beginEditing() {

    // The tool bar reappears on the side where it was last docked.
    sketchPanel.mainPanel.add(toolBar, toolBarPlacement);
    requestCanvasFocus();
  }

  /**
   * Hide module's tool bar (ending side-interaction with MTextBox).
   */
  @Override
  public void endEditing() {

    // Read before the tool bar is removed, because BorderLayout has no constraint for a component
    // it no longer holds. It is also null while the tool bar floats, so the last docked side is
    // kept.
    Object currentConstraint = getToolBarConstraint();

    if (currentConstraint != null) {
      toolBarPlacement = currentConstraint;
    }

    sketchPanel.mainPanel.remove(toolBar);

    // Hide floating palette window.
    Component parent = toolBar.getParent();

    // A floating tool bar stays in its window after removal from mainPanel. The chain content
    // panel, layered pane, root pane leads to the dialog that is hidden. A docked tool bar has no
    // parent here, so nothing happens.
    if (parent instanceof JPanel) {
      parent = parent.getParent();

      if (parent instanceof JLayeredPane) {
        parent = parent.getParent();

        if (parent != null) {
          parent = parent.getParent();

          if (parent instanceof JDialog) {
            parent.setVisible(false);
          }
        }
      }
    }

    // Only the first LRU_MAX_LENGTH symbols are written back to the user settings. moveToFront
    // keeps the most recently inserted ones at the start.
    if (this.recentSymbols != null && this.recentSymbols.size() > 0) {
      Symbol[] savedSymbols = this.recentSymbols.toArray(new Symbol[this.recentSymbols.size()]);
      if (savedSymbols.length > LRU_MAX_LENGTH) {
        savedSymbols = Arrays.copyOf(savedSymbols, LRU_MAX_LENGTH);
      }

      if (savedSymbols.length > 0) {
        sketchPanel
            .getUserSettings()
            .setProperty("recentSymbols", Symbol.formatSymbols(savedSymbols));
      }
    }
  }

  private Object getToolBarConstraint() {
    return ((BorderLayout) sketchPanel.mainPanel.getLayout()).getConstraints(toolBar);
  }

  /**
   * Creates a new menu bar to the associated sketch panel.
   *
   * @return The newly created menu bar.
   */
  @Override
  public JMenuBar createMenuBar() {
    return new JMenuBar();
  }

  /**
   * Sets the associated <tt>MObject</tt> object.
   *
   * @param mobj New associated <tt>MObject</tt> (must be a <tt>MTextBox</tt>).
   */
  @Override
  public void setMObject(MObject mobj) {
    textBox = (MTextBox) mobj;
    update();
  }

  /**
   * Updates the module to reflect changes to current text attributes at the specified
   * position in the associated <tt>MTextBox</tt>.
   */
  @Override
  public void update() {

    if (textBox != null) {
      MTextAttributes ta = textBox.getCurrentTextAttributes(24);
      int set = (ta != null) ? ta.getSet() : 0;
      MFont f = textBox.getTextDocument().getAttrFont(ta);
      boldModel.setSelected(f.isBold());
      italicModel.setSelected(f.isItalic());
      // When attributes exist without these bits set, the family selector is cleared (null) and
      // the size shown as 0.0. With no attributes, the font actually in effect is shown.
      boolean familyUnset = ta != null && (set & 8) == 0;
      boolean sizeUnset = ta != null && (set & 0x10) == 0;
      fontFamilySizeComponents.setSelectedFontFamily((familyUnset) ? null : f.getFamily());
      fontFamilySizeComponents.setSelectedSize((sizeUnset) ? 0.0 : f.getSizeDouble());
      updateScriptButtons();
    }

  }

  /**
   * Updates status of script buttons.
   */
  private void updateScriptButtons() {
    superscriptModel.setSelected(isSuperscript());
    subscriptModel.setSelected(isSubscript());
    int currentSubLevel = textBox.getCurrentSubLevel();
    // At level 0 both buttons are enabled. Inside a script the opposite button is enabled only
    // when getCurrentScriptCount(-currentSubLevel) is 0.
    if (currentSubLevel == 0) {
      superscriptModel.setEnabled(true);
      subscriptModel.setEnabled(true);
    } else if (currentSubLevel > 0) {
      superscriptModel.setEnabled(true);
      subscriptModel.setEnabled(textBox.getCurrentScriptCount(-currentSubLevel) == 0);
    } else if (currentSubLevel < 0) {
      subscriptModel.setEnabled(true);
      superscriptModel.setEnabled(textBox.getCurrentScriptCount(-currentSubLevel) == 0);
    }
  }

  /**
   * Tests whether the text attributes at caret are currently boldface.
   *
   * @return <tt>true</tt> if attributes at caret are boldface; <tt>false</tt> otherwise.
   */
  @Override
  public boolean isBoldFont() {

    if (textBox == null) {
      return false;
    }

    MTextAttributes ta = textBox.getCurrentTextAttributes(24);
    MFont f = textBox.getTextDocument().getAttrFont(ta);

    return f.isBold();
  }

  /**
   * Tests whether the text attributes at caret are currently italic.
   *
   * @return <tt>true</tt> if attributes at caret are italic; <tt>false</tt> otherwise.
   */
  @Override
  public boolean isItalicFont() {

    if (textBox == null) {
      return false;
    }

    MTextAttributes ta = textBox.getCurrentTextAttributes(24);
    MFont f = textBox.getTextDocument().getAttrFont(ta);

    return f.isItalic();
  }

  /**
   * Toggles boldface at caret.
   *
   * @param flag <tt>true</tt> selects boldface, <tt>false</tt> removes boldface at caret.
   */
  @Override
  public void setBoldFont(boolean flag) {
    // Setting bold uses clear mask 0, so it only ORs Font.BOLD in. Clearing uses Font.PLAIN, which
    // is 0, so it only masks Font.BOLD out. The other style bits are kept.
    setFontStyle((flag) ? Font.BOLD : Font.PLAIN, (flag) ? 0 : Font.BOLD, 32);
  }

  /**
   * Toggles italic style at caret.
   *
   * @param flag <tt>true</tt> selects italic style, <tt>false</tt> removes italic style at caret.
   */
  @Override
  public void setItalicFont(boolean flag) {
    setFontStyle((flag) ? Font.ITALIC : Font.PLAIN, (flag) ? 0 : Font.ITALIC, 64);
  }

  /**
   * Tests whether the text attributes at caret are currently subscript.
   *
   * @return <tt>true</tt> if attributes at caret are subscript; <tt>false</tt> otherwise.
   */
  @Override
  public boolean isSubscript() {
    return textBox.getCurrentSubLevel() < 0;
  }

  /**
   * Toggles subscript mode at caret or selection.
   *
   * @param flag <tt>true</tt> selects subscript mode, <tt>false</tt> removes subscript mode at caret.
   */
  @Override
  public void setSubscript(boolean flag) {
    if (flag) {
      setScript(true);
    } else {
      resetScript();
    }
    requestCanvasFocus();
  }

  /**
   * Tests whether the text attributes at caret are currently superscript.
   *
   * @return <tt>true</tt> if attributes at caret are superscript; <tt>false</tt> otherwise.
   */
  @Override
  public boolean isSuperscript() {
    return textBox.getCurrentSubLevel() > 0;
  }

  /**
   * Toggles superscript mode at caret or selection.
   *
   * @param flag <tt>true</tt> selects superscript mode, <tt>false</tt> removes superscript mode at caret.
   */
  @Override
  public void setSuperscript(boolean flag) {
    if (flag) {
      setScript(false);
    } else {
      resetScript();
    }
    requestCanvasFocus();
  }

  /**
   * Returns font family name at caret.
   *
   * @return Font family name at caret.
   */
  @Override
  public String getFontFamily() {

    MTextDocument td = textBox.getTextDocument();
    MTextAttributes ta = textBox.getCurrentTextAttributes(0);
    // With no attributes or no base font at the caret, the document default font applies.
    MFont f = (ta != null) ? ta.getBaseFont() : null;

    if (f == null) {
      f = td.getDefaultFont();
    }

    return f.getFamily();
  }

  /**
   * Sets font family name at caret or selection.
   *
   * @param ff New font family name.
   */
  @Override
  public void setFontFamily(String ff) {

    MTextDocument td = textBox.getTextDocument();
    MTextAttributes ta = textBox.getCurrentTextAttributes(0);
    MFont f = (ta != null) ? ta.getBaseFont() : null;

    if (f == null) {
      f = td.getDefaultFont();
    }

    // Only the family changes. Style and size are kept from the font in effect.
    MFont newFont = td.reuseFont(ff, f.getStyle(), f.getSizeDouble());
    textBox.setCurrentFont(newFont, 8);
  }

  /**
   * Returns font size at caret.
   *
   * @return Font size (in points).
   */
  @Override
  public double getFontSize() {

    MTextDocument td = textBox.getTextDocument();
    MTextAttributes ta = textBox.getCurrentTextAttributes(0);
    MFont f = (ta != null) ? ta.getBaseFont() : null;

    if (f == null) {
      f = td.getDefaultFont();
    }

    return f.getSizeDouble();
  }

  /**
   * Sets font size at caret or selection.
   *
   * @param fs New font size.
   */
  @Override
  public void setFontSize(double fs) {

    MTextDocument td = textBox.getTextDocument();
    MTextAttributes ta = textBox.getCurrentTextAttributes(0);
    MFont f = (ta != null) ? ta.getBaseFont() : null;

    if (f == null) {
      f = td.getDefaultFont();
    }

    // Only the size changes. Family and style are kept from the font in effect.
    MFont newFont = td.reuseFont(f.getFamily(), f.getStyle(), fs);
    textBox.setCurrentFont(newFont, 16);
  }

  /**
   * Returns foreground color at caret.
   *
   * @return Foreground color at caret.
   */
  @Override
  public Color getForegroundColor() {
    // Without a text box, the canvas painter's foreground colour is reported.
    return (textBox != null) ? textBox.getCurrentForeground() :
        sketchPanel.getCanvas().getPainter().getColors().getForeground();
  }

  /**
   * Sets foreground color at caret or selection.
   *
   * @param c New foreground color (if <tt>null</tt>, current color is not changed).
   */
  @Override
  public void setForegroundColor(Color c) {
    if (textBox != null && c != null) {
      textBox.setCurrentForeground(c);
    }
  }

  /* ****************************************************************\
  |  action listener                                                 |
  \*****************************************************************/

  /**
   * Performs the specified action.
   *
   * @param e Action.
   */
  @Override
  public void actionPerformed(ActionEvent e) {

    // Every command needs a text box. The attributes read here are used only by the subsubscript
    // and subsuperscript branches.
    MTextAttributes ta = textBox.getCurrentTextAttributes(0);
    String cmd = e.getActionCommand();

    if (cmd.equals("subscript")) {
      setSubscript(subscriptModel.isSelected());
    } else if ("symbol".equals(cmd)) {
      Component source = (Component) e.getSource();

      // The dialog opens on the side opposite to the tool bar.
      Object location = getToolBarConstraint();
      int anchor;
      // Identity comparison works because getConstraints returns the constraint object that was
      // stored. A floating tool bar yields null and falls to SOUTH.
      if (location == BorderLayout.SOUTH) {
        anchor = SwingConstants.NORTH;
      } else if (location == BorderLayout.WEST) {
        anchor = SwingConstants.EAST;
      } else if (location == BorderLayout.EAST) {
        anchor = SwingConstants.WEST;
      } else {
        anchor = SwingConstants.SOUTH;
      }

      SymbolsDialogProvider dlg = (SymbolsDialogProvider) MarvinModule.load(
          "beldetia.marvin.sketch.swing.modules.symbolsdialog.impl.LRUDialog",
          sketchPanel);

      // The dialog is skipped when the module cannot be loaded.
      if (dlg != null) {
        // The dialog gets a read-only view, so it cannot alter the symbol list.
        final Collection<Symbol> symbols = Collections
            .unmodifiableCollection(getSymbolsForDialog());
        dlg.open(source, anchor, symbols, new EditableAdapter(this));
      }
    } else if (cmd.equals("superscript")) {
      setSuperscript(superscriptModel.isSelected());
    } else if (cmd.equals("endsubscript")) {
      subscriptModel.setSelected(false);
      superscriptModel.setSelected(false);
      resetScript();
    } else if (cmd.equals("subsubscript") || cmd.equals("subsuperscript")) {
      // The sign is dropped first, so the new level depends only on depth. From level -1 or 1,
      // subsubscript gives -2 and subsuperscript gives 2, and the scale 0.7 becomes 0.49.
      int subLevel = Math.abs(ta.getSubLevel());
      double scale = ta.getScale();
      double dy;
      if (cmd.equals("subsubscript")) {
        subLevel = -subLevel - 1;
        dy = -0.5;
      } else {
        subLevel++;
        dy = 1.0;
      }
      scale *= 0.7;
      ta = new MTextAttributes(641, subLevel, ta.getForeground(), ta.getBaseFont(), scale,
          ta.getDx(), dy);
      textBox.setCurrentTextAttributes(ta);
    } else if (cmd.equals("chooseColor")) {
      // The chooser starts from the current colour. A null result leaves the colour unchanged.
      setForegroundColor(sketchPanel.showColorChooserDialog(getForegroundColor()));
    } else if (cmd.equals("defaultFont")) {
      fontFamilySizeComponents.setSelectedSize(0.0);
      textBox.setCurrentFont(null, 4);
    } else if (cmd.equals("regularFont")) {
      boldModel.setSelected(false);
      italicModel.setSelected(false);
      // Clears both bold and italic in one call.
      setFontStyle(Font.PLAIN, Font.BOLD | Font.ITALIC, 96);
    } else if (cmd.equals("boldFont")) {
      setBoldFont(boldModel.isSelected());
    } else if (cmd.equals("italicFont")) {
      setItalicFont(italicModel.isSelected());
    } else if (cmd.equals("fontFamily")) {
      // Only changes fired by fontFamilySizeComponents itself are applied.
      if (e.getSource() == fontFamilySizeComponents) {
        setFontFamily(fontFamilySizeComponents.getSelectedFontFamily());
      }
    } else if (cmd.equals("fontSize")) {
      if (e.getSource() == fontFamilySizeComponents) {
        setFontSize(fontFamilySizeComponents.getSelectedSize());
      }
    } else if (cmd.equals("fontFamilySizePopupClosed")) {
      requestCanvasFocus();
    }

    sketchPanel.getCanvas().repaint();
    update();
  }

  /**
   * Toggles subscript mode at caret or selection.
   *
   * @param flag <tt>true</tt> selects subscript mode, <tt>false</tt> selects superscript mode.
   */
  private void setScript(boolean flag) {

    MTextDocument td = textBox.getTextDocument();
    MTextAttributes ta = textBox.getCurrentTextAttributes(0);
    MFont defaultFont = td.getDefaultFont();
    MTextAttributes normalAttributes;
    MFont f;
    int subLevel;
    double scale;
    double dy;

    // The base for the script is the previous normal text section when the caret is already in a
    // script. Scaling is then relative to that section, so nesting does not shrink text again. For
    // example, a section at scale 1.0 gives 0.7, and its level 0 becomes -1 or +1.
    if (ta == null || ta.getSubLevel() != 0) {
      int normalSectionIndex = textBox.getPreviousNormalTextSectionIndex();
      normalAttributes = (normalSectionIndex >= 0) ? td.getSection(normalSectionIndex).getAttributes() : null;
    } else {
      normalAttributes = null;
    }

    f = null;
    subLevel = 0;
    scale = 0.7;

    if (normalAttributes != null) {
      f = normalAttributes.getBaseFont();
      subLevel = normalAttributes.getSubLevel();
      scale *= normalAttributes.getScale();
    } else if (ta != null) {
      f = ta.getBaseFont();
      scale = ta.getScale();

      if (ta.getSubLevel() == 0) {
        scale *= 0.7;
      }
    }

    if (f == null) {
      f = defaultFont;
    }

    // Subscript levels are negative and superscript levels positive, matching isSubscript and
    // isSuperscript. The vertical offset dy is -0.4 for a subscript and 0.6 for a superscript.
    if (flag) {
      subLevel = -Math.abs(subLevel) - 1;
      dy = -0.4;
    } else {
      subLevel = Math.abs(subLevel) + 1;
      dy = 0.6;
    }

    if (ta != null) {
      ta = new MTextAttributes(641, subLevel, ta.getForeground(), f, scale, ta
          .getDx(), dy);
    } else {
      ta = new MTextAttributes(641, subLevel, null, f, scale, 0.0, dy);
    }

    textBox.setCurrentTextAttributes(ta);
  }

  /**
   * Removes subscript or superscript mode at caret.
   */
  private void resetScript() {

    MTextDocument td = textBox.getTextDocument();
    MTextAttributes ta = textBox.getCurrentTextAttributes(0);
    MTextAttributes normalAttributes;
    MFont f;
    int subLevel;
    Color c = null;
    double scale;

    int normalSectionIndex = textBox.getPreviousNormalTextSectionIndex();
    normalAttributes = (normalSectionIndex >= 0) ? td.getSection(normalSectionIndex).getAttributes() : null;
    f = null;
    subLevel = 0;
    scale = 1.0;

    // A previous normal section is copied as it is, including its colour and level. Without one,
    // the level steps one towards zero and the scale returns to 1.0. For example, level 2 becomes
    // level 1 at scale 1.0. The vertical offset is always reset to 0.0.
    if (normalAttributes != null) {
      f = normalAttributes.getBaseFont();
      c = normalAttributes.getForeground();
      subLevel = normalAttributes.getSubLevel();
      scale *= normalAttributes.getScale();
    } else if (ta != null) {
      f = ta.getBaseFont();
      subLevel = ta.getSubLevel();

      if (subLevel > 0) {
        subLevel--;
      } else if (subLevel < 0) {
        subLevel++;
      } else {
        subLevel = 0;
      }
      scale = 1.0;
      c = ta.getForeground();
    }

    if (ta != null) {
      ta = new MTextAttributes(641, subLevel, c, f, scale, ta.getDx(), 0.0);
    } else {
      ta = new MTextAttributes(641, subLevel, null, f, scale, 0.0, 0.0);
    }

    textBox.setCurrentTextAttributes(ta);
  }

  /**
   * Changes font style at caret or selection.
   *
   * @param setMask Style mask ORed with current style.
   * @param clearMask Style mask inverted ANDed with current style.
   * @param attrFlags Attribute flags used to remove redundant font attributes.
   */
  private void setFontStyle(int setMask, int clearMask, int attrFlags) {

    MTextDocument td = textBox.getTextDocument();
    MTextAttributes ta = textBox.getCurrentTextAttributes(0);
    MFont defaultFont = td.getDefaultFont();
    MFont f = (ta != null) ? ta.getBaseFont() : null;

    if (f == null) {
      f = defaultFont;
    }

    int style = (f.getStyle() & ~clearMask) | setMask;
    f = td.reuseFont(f.getFamily(), style, f.getSizeDouble());

    // A style equal to the document default is passed as null, the same value the defaultFont
    // command uses, rather than as an explicit font.
    if (f.equals(defaultFont)) {
      f = null;
    }

    textBox.setCurrentFont(f, attrFlags);
  }

  /* ****************************************************************\
  |  utilities                                                       |
  \*****************************************************************/

  /**
   * Creates an icon with the specified name.
   *
   * @return Icon that was constructed from the specified name.
   */
  private Icon createIcon(String name) {
    return new ImageIcon(getClass().getResource(ICON_BASE + name));
  }

  private void requestCanvasFocus() {
    // Deferred until the current event has been handled, so the click on a tool bar button does
    // not keep focus.
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        sketchPanel.requestFocus();
      }
    });
  }

  /* ****************************************************************\
  |  Symbols Dialog support                                          |
  \*****************************************************************/

  private Collection<Symbol> getSymbolsForDialog() {
    return this.buildSymbolList();
  }

  /**
   * Removing before adding keeps each symbol at most once. This is only reached through the
   * dialog, after buildSymbolList has created the list.
   */
  private void moveToFront(Symbol symbol) {
    this.recentSymbols.remove(symbol);
    this.recentSymbols.add(0, symbol);
  }

  private Collection<Symbol> getRecentSymbols() {
    if (this.recentSymbols == null) {
      // Loaded lazily, once per editor. The result is copied into an ArrayList because
      // Arrays.asList is fixed-size and emptyList is immutable, and moveToFront needs to remove
      // and add.
      this.recentSymbols = new ArrayList<>(this.getSymbols("recentSymbols", Symbol.Source.USER));
    }
    return this.recentSymbols;
  }

  private Collection<Symbol> getParameterSymbols() {
    return this.getSymbols("symbols", Symbol.Source.PARAMETER);
  }

  private Collection<Symbol> getSymbols(String propertyName, Symbol.Source source) {
    final String property = this.sketchPanel.getParameter(propertyName);

    if (property == null) {
      return Collections.emptyList();
    }
    return Arrays.asList(Symbol.parseSymbols(property, source));
  }

  /**
   * Builds the symbol list: recent symbols, then parameter symbols, then the defaults
   * while the list is shorter than the LRU limit.
   *
   * @return the list of symbols offered in the dialog.
   */
  private List<Symbol> buildSymbolList() {
    final List<Symbol> symbols = new ArrayList<>();

    symbols.addAll(this.getRecentSymbols());

    // Parameter symbols already among the recent ones are dropped so no symbol appears twice. The
    // LinkedHashSet keeps the parameter order and relies on Symbol equality.
    final Collection<Symbol> parameterSymbols = remainder(this.getParameterSymbols(), symbols);
    // Parameter symbols are inserted where they still end inside the first LRU_MAX_LENGTH entries,
    // ahead of the older recent symbols. With 20 recent and 6 parameter symbols the index is
    // min(20, 24 - 6) = 18, so the last 2 recent symbols move behind them. With 5 recent and 3
    // parameter symbols the index is min(5, 21) = 5, so they are appended. With more than 24
    // parameter symbols the index is 0.
    symbols.addAll(Math.min(symbols.size(), Math.max(0, LRU_MAX_LENGTH - parameterSymbols.size())), parameterSymbols);

    // Defaults are added only while the list is short, but then all remaining defaults are added.
    // The final list can therefore be longer than LRU_MAX_LENGTH.
    if (symbols.size() < LRU_MAX_LENGTH) {
      symbols.addAll(remainder(Symbol.getDefaults(), symbols));
    }
    return symbols;
  }

  private static <E> Collection<E> remainder(Collection<E> c, Collection<E> d) {
    final Collection<E> result = new LinkedHashSet<>(c);
    result.removeAll(d);
    return result;
  }

  private static class EditableAdapter implements Editable {

    private final MTextBoxEditor editor;

    public EditableAdapter(MTextBoxEditor editor) {
      this.editor = editor;
    }

    @Override
    public String getDefaultFontFamily() {
      return this.editor.getFontFamily();
    }

    @Override
    public void insert(Symbol symbol) {
      // The symbol is typed in its own font family, and the caret's family is restored in finally
      // even if insertion fails. It becomes the most recent symbol only after a successful insert.
      final String oldFontFamily = this.editor.getFontFamily();
      try {
        this.editor.setFontFamily(symbol.getFontFamily());
        this.editor.addString(Symbol.newString(symbol.getCharacter()));
      } finally {
        this.editor.setFontFamily(oldFontFamily);
      }
      this.editor.moveToFront(symbol);
    }
  }
}
