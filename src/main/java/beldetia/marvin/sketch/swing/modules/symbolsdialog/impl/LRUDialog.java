package beldetia.marvin.sketch.swing.modules.symbolsdialog.impl;

import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Editable;
import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Symbol;
import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.SymbolsDialogProvider;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Symbols dialog that shows its symbols, the most recently used first, as a grid of buttons.
 */
public class LRUDialog implements SymbolsDialogProvider {

  private static final int COLUMNS = 8;

  /**
   * Opens the dialog; choosing a symbol inserts it and closes the dialog.
   */
  @Override
  public void open(Component source, int anchor, Collection<Symbol> symbols, Editable editable) {
    final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(source), "Symbols");
    dialog.setLayout(new GridLayout(0, COLUMNS));
    // The focus stays in the sketch, so typing goes on while the dialog is open and after it.
    dialog.setFocusableWindowState(false);

    for (final Symbol symbol : symbols) {
      JButton button = new JButton(Symbol.newString(symbol.getCharacter()));
      String family = (symbol.getFontFamily() != null) ? symbol.getFontFamily()
          : editable.getDefaultFontFamily();
      button.setFont(new Font(family, Font.PLAIN, 16));
      button.setFocusable(false);
      button.addActionListener(e -> {
        dialog.dispose();
        editable.insert(symbol);
      });
      dialog.add(button);
    }
    dialog.pack();

    // Beside the source on the anchor's side, aligned with its left or top edge.
    Point p = source.getLocationOnScreen();
    if (anchor == SwingConstants.NORTH) {
      p.y -= dialog.getHeight();
    } else if (anchor == SwingConstants.SOUTH) {
      p.y += source.getHeight();
    } else if (anchor == SwingConstants.EAST) {
      p.x += source.getWidth();
    } else {
      p.x -= dialog.getWidth();
    }
    dialog.setLocation(p);
    dialog.setVisible(true);
  }
}
