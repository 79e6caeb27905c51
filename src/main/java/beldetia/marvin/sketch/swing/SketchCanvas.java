package beldetia.marvin.sketch.swing;

import beldetia.struc.graphics.MFont;
import beldetia.struc.graphics.MTextAttributes;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.graphics.MTextDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * The canvas of a sketch panel, which draws the text box being edited.
 */
public class SketchCanvas extends JComponent {

  private static final long serialVersionUID = 1L;

  private final Painter painter = new Painter();

  /**
   * The text box drawn, or <tt>null</tt>.
   */
  MTextBox textBox;

  SketchCanvas() {
    setPreferredSize(new Dimension(640, 240));
  }

  /** @return The painter that draws the sketch. */
  public Painter getPainter() {
    return painter;
  }

  @Override
  protected void paintComponent(Graphics g) {
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (textBox != null) {
      painter.paint((Graphics2D) g, textBox);
    }
  }

  /**
   * Draws sketch objects.
   */
  public static class Painter {

    /** Screen pixels per point. */
    private static final double ZOOM = 2.0;
    private static final float MARGIN = 20;

    private final Colors colors = new Colors();

    /** @return The colours it draws with. */
    public Colors getColors() {
      return colors;
    }

    /**
     * Draws the text box's sections one after the other on a line, then the caret after them.
     */
    void paint(Graphics2D g, MTextBox tb) {
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      MTextDocument td = tb.getTextDocument();
      float x = MARGIN;
      float baseline = MARGIN + (float) (td.getDefaultFont().getSizeDouble() * ZOOM * 2);
      for (int i = 0; i < td.getSectionCount(); i++) {
        MTextDocument.Section s = td.getSection(i);
        MTextAttributes ta = s.getAttributes();
        MFont f = td.getAttrFont(ta);
        double size = f.getSizeDouble() * ZOOM;
        g.setColor((ta != null && ta.getForeground() != null) ? ta.getForeground()
            : colors.getForeground());
        g.setFont(new Font(f.getFamily(), f.getStyle(), 1)
            .deriveFont((float) (size * ((ta != null) ? ta.getScale() : 1.0))));
        g.drawString(s.getText(), x, baseline - (float) (size * ((ta != null) ? ta.getDy() : 0.0)));
        x += g.getFontMetrics().stringWidth(s.getText());
      }
      g.setColor(colors.getForeground());
      g.drawLine((int) x + 1, (int) baseline + 4,
          (int) x + 1, (int) (baseline - td.getDefaultFont().getSizeDouble() * ZOOM));
    }
  }

  /**
   * The colours of a painter.
   */
  public static class Colors {

    /** @return Colour of what has none of its own. */
    public Color getForeground() {
      return Color.BLACK;
    }
  }
}
