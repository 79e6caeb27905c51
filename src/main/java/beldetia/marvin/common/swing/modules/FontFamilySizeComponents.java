package beldetia.marvin.common.swing.modules;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The font family and size fields of a tool bar. A person's choice fires <tt>fontFamily</tt> or
 * <tt>fontSize</tt>, and a closing popup <tt>fontFamilySizePopupClosed</tt>, with this object as
 * source; setting a field from code fires nothing.
 */
public class FontFamilySizeComponents {

  private static final String[] SIZES = {
      "8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "36", "48", "72"};

  private final JComboBox<String> familyBox;
  private final JComboBox<String> sizeBox;
  private final List<ActionListener> listeners = new ArrayList<>();

  /**
   * True while a field is set from code.
   */
  private boolean setting;

  /**
   * Creates the fields.
   *
   * @param families Families offered, or <tt>null</tt> for the installed ones.
   * @param sizes Sizes offered, or <tt>null</tt> for the usual ones; others can be typed.
   * @param family Family selected first, or <tt>null</tt> for none.
   * @param size Size selected first, or 0 for none.
   */
  public FontFamilySizeComponents(String[] families, String[] sizes, String family, double size) {
    familyBox = new JComboBox<>((families != null) ? families
        : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    sizeBox = new JComboBox<>((sizes != null) ? sizes : SIZES);
    sizeBox.setEditable(true);
    sizeBox.setPrototypeDisplayValue("000");
    setSelectedFontFamily(family);
    setSelectedSize(size);

    familyBox.addActionListener(e -> fire("fontFamily"));
    sizeBox.addActionListener(e -> fire("fontSize"));
    PopupMenuListener popupListener = new PopupMenuListener() {

      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        fire("fontFamilySizePopupClosed");
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    };
    familyBox.addPopupMenuListener(popupListener);
    sizeBox.addPopupMenuListener(popupListener);
  }

  /** @param l Listener of the fields' commands. */
  public void addActionListener(ActionListener l) {
    listeners.add(l);
  }

  /** @return The family and the size field. */
  public JComponent[] getJComponents() {
    return new JComponent[] {familyBox, sizeBox};
  }

  /** @return Selected family, or <tt>null</tt>. */
  public String getSelectedFontFamily() {
    return (String) familyBox.getSelectedItem();
  }

  /** @param family Family to show, or <tt>null</tt> for none. */
  public void setSelectedFontFamily(String family) {
    setting = true;
    familyBox.setSelectedItem(family);
    setting = false;
  }

  /** @return Selected size in points. */
  public double getSelectedSize() {
    return Double.parseDouble(((String) sizeBox.getSelectedItem()).trim());
  }

  /** @param size Size to show, or 0 for none. */
  public void setSelectedSize(double size) {
    setting = true;
    sizeBox.setSelectedItem((size <= 0) ? null
        : (size == Math.rint(size)) ? String.valueOf((long) size) : String.valueOf(size));
    setting = false;
  }

  private void fire(String command) {
    if (!setting) {
      ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
      for (ActionListener l : listeners) {
        l.actionPerformed(e);
      }
    }
  }
}
