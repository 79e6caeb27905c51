package beldetia.marvin.sketch.swing.modules.symbolsdialog.spi;

import java.awt.Component;
import java.util.Collection;

/**
 * A dialog that offers symbols to insert.
 */
public interface SymbolsDialogProvider {

  /**
   * Opens the dialog beside a component.
   *
   * @param source Component the dialog is placed beside.
   * @param anchor Side of the component: a <tt>SwingConstants</tt> NORTH, SOUTH, EAST or WEST.
   * @param symbols Symbols offered, in order.
   * @param editable Where the chosen symbol is inserted.
   */
  void open(Component source, int anchor, Collection<Symbol> symbols, Editable editable);
}
