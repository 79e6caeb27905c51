package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.swing.modules.MTextBoxEditor;
import beldetia.struc.graphics.MTextBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The sketch panel: the canvas, with the tool bar of the text box being edited beside it. Keys typed
 * in the panel go to the text editor.
 */
public class SketchPanel extends MolPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Name of the user settings file in the user's home directory.
   */
  private static final String SETTINGS_FILE = ".beldetia-sketch.properties";

  /**
   * Holds the canvas in its centre and the editors' tool bars on its sides.
   */
  public final JPanel mainPanel = new JPanel(new BorderLayout());

  private final SketchCanvas canvas = new SketchCanvas();
  private final Properties parameters = new Properties();
  private final Properties userSettings = new Properties();
  private final File settingsFile;
  private MTextBoxEditor editor;

  /**
   * Creates a panel.
   *
   * @param args Program parameters as <tt>name=value</tt>.
   * @param settingsFile User settings file, read when it exists.
   */
  public SketchPanel(String[] args, File settingsFile) {
    setLayout(new BorderLayout());
    this.settingsFile = settingsFile;
    for (String arg : args) {
      int eq = arg.indexOf('=');
      if (eq > 0) {
        parameters.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
      }
    }
    if (settingsFile.exists()) {
      try (Reader r = new FileReader(settingsFile, StandardCharsets.UTF_8)) {
        userSettings.load(r);
      } catch (IOException e) {
        System.err.println("User settings not read: " + e);
      }
    }
    mainPanel.add(canvas, BorderLayout.CENTER);
    add(mainPanel);
    setFocusable(true);
    addKeyListener(new KeyAdapter() {

      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (editor != null && c >= ' ' && c != KeyEvent.VK_DELETE) {
          editor.addString(String.valueOf(c));
          editor.update();
        }
      }
    });
    canvas.addMouseListener(new MouseAdapter() {

      @Override
      public void mousePressed(MouseEvent e) {
        requestFocus();
      }
    });
  }

  /**
   * Starts editing a text box with an editor, whose tool bar joins the main panel.
   *
   * @param tb Text box.
   * @param ed Its editor.
   */
  public void beginEditing(MTextBox tb, MTextBoxEditor ed) {
    editor = ed;
    canvas.textBox = tb;
    ed.init(this);
    ed.setMObject(tb);
    ed.beginEditing();
  }

  /**
   * Ends the edit and writes the user settings.
   */
  public void endEditing() {
    editor.endEditing();
    try (Writer w = new FileWriter(settingsFile, StandardCharsets.UTF_8)) {
      userSettings.store(w, null);
    } catch (IOException e) {
      System.err.println("User settings not written: " + e);
    }
  }

  /** @return The canvas. */
  public SketchCanvas getCanvas() {
    return canvas;
  }

  /** @return Settings that last across runs. */
  public Properties getUserSettings() {
    return userSettings;
  }

  /**
   * @param name Parameter name.
   * @return The program parameter, else the user setting of that name, else <tt>null</tt>.
   */
  public String getParameter(String name) {
    return parameters.getProperty(name, userSettings.getProperty(name));
  }

  /**
   * Asks the user for a colour.
   *
   * @param c Colour the chooser starts from, or <tt>null</tt> for the painter's foreground.
   * @return The chosen colour, or <tt>null</tt> when cancelled.
   */
  public Color showColorChooserDialog(Color c) {
    return JColorChooser.showDialog(this, "Text Colour",
        (c != null) ? c : canvas.getPainter().getColors().getForeground());
  }

  /**
   * Opens a window in which a new text box is edited.
   *
   * @param args Program parameters as <tt>name=value</tt>.
   */
  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> {
      SketchPanel sp = new SketchPanel(args,
          new File(System.getProperty("user.home"), SETTINGS_FILE));
      MTextBoxEditor ed = new MTextBoxEditor();
      sp.beginEditing(new MTextBox(), ed);
      JFrame frame = new JFrame("Sketch");
      frame.setJMenuBar(ed.createMenuBar());
      frame.add(sp);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.addWindowListener(new WindowAdapter() {

        @Override
        public void windowClosing(WindowEvent e) {
          sp.endEditing();
        }
      });
      frame.pack();
      frame.setVisible(true);
    });
  }
}
