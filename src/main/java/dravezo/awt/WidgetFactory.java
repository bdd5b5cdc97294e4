/*
 * Builds Swing widgets with optional colors, fonts, listeners and names. display turns plain
 * message text into HTML when it carries markup, and DialogFactory's dialogs rely on it too.
 * Documents are shared between widgets and callers: a NamedDocument made without a name takes the
 * name of the first text field built on it. Text is read and replaced through getTextFromDocument
 * and setTextToDocument. Radio buttons, check boxes, combo boxes and text fields made here return
 * the given name from toString.
 */
package dravezo.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Makes the Swing widgets the program's panels are built from. Documents and components made
 * with a name report that name from toString(), which is how listeners tell their sources apart.
 * Colors are given foreground first, except for labels and panels (background first).
 */
public class WidgetFactory
{
  /** A plain text document that reports its name, once it has one, from toString(). */
  static class NamedDocument extends PlainDocument
  {
    /**
     * Package-visible so getTextField can fill it in later; null means the document is still
     * unnamed.
     */
    String _fName;

    NamedDocument(final String name)
    {
      _fName = name;
    }

    @Override
    public String toString()
    {
      return (null == _fName) ? super.toString() : _fName;
    }
  }

/* DOCUMENTS */
  public static Document getNewDocument()
  {
    return getNewDocument(null);
  }

  public static Document getNewDocument(final String name)
  {
    return new NamedDocument(name);
  }

  /** The text of a document; a String stands for itself and null for "". */
  public static String getTextFromDocument(final Object doc)
  {
    // Anything that is not a Document is read through toString, so a text field or combo box made
    // here yields its name, not its text.
    if (doc instanceof Document)
    {
      Document d = (Document) doc;
      try
      {
        // Reading the whole length from offset 0 stays within the document's current content; the
        // catch turns any failure into an empty string instead of an exception.
        return d.getText(0, d.getLength());
      }
      catch (BadLocationException e)
      {
        return "";
      }
    }
    return (null == doc) ? "" : doc.toString();
  }

  /** Replaces the whole text of a document (null text empties it). */
  public static void setTextToDocument(final Object doc, final String text)
  {
    // Objects that are not Documents are silently ignored here, unlike getTextFromDocument, which
    // reads them.
    if (doc instanceof Document)
    {
      Document d = (Document) doc;
      try
      {
        // Removing and then inserting fires two document events, so a DocumentListener sees the
        // document empty in between.
        d.remove(0, d.getLength());
        d.insertString(0, (null == text) ? "" : text, null);
      }
      catch (BadLocationException e)
      {
      }
    }
  }

  public static void setDocumentText(final Object doc, final String text)
  {
    setTextToDocument(doc, text);
  }

/* PANELS AND LABELS */
  public static JPanel getPanel()
  {
    return new JPanel();
  }

  public static JPanel getPanel(final Color bg, final Color fg)
  {
    JPanel p = getPanel();
    // colors takes the foreground first, so the background and foreground swap places here.
    colors(p, fg, bg);
    return p;
  }

  /**
   * A null color leaves the component's current look-and-feel color in place.
   */
  private static void colors(final Component c, final Color fg, final Color bg)
  {
    if (null != fg)
    {
      c.setForeground(fg);
    }
    if (null != bg)
    {
      c.setBackground(bg);
    }
  }

  /** Text with markup (a line break or a list) is shown as HTML. */
  static String display(final String text)
  {
    // A plain newline also counts as markup and is replaced by a line-break tag, so "a\nb" comes
    // back wrapped as HTML while "a b" comes back unchanged; null stays null.
    boolean markup = (null != text) && (text.contains("<br>") || text.contains("<UL>") || text.contains("\n"));
    return markup ? "<html>" + text.replace("\n", "<br>") + "</html>" : text;
  }

  /** @param align java.awt.Label's LEFT, CENTER or RIGHT */
  public static JLabel getLabel(final String text, final int align)
  {
    // Any value other than Label.CENTER or Label.RIGHT, Label.LEFT included, maps to left
    // alignment.
    int swingAlign = (Label.CENTER == align) ? SwingConstants.CENTER
      : ((Label.RIGHT == align) ? SwingConstants.RIGHT : SwingConstants.LEFT);
    return new JLabel(display(text), swingAlign);
  }

  public static JLabel getLabel(final String text, final int align, final Font font)
  {
    JLabel l = getLabel(text, align);
    if (null != font)
    {
      l.setFont(font);
    }
    return l;
  }

  public static JLabel getLabel(final String text, final int align, final Font font, final Color bg, final Color fg)
  {
    JLabel l = getLabel(text, align, font);
    colors(l, fg, bg);
    return l;
  }

  /**
   * The new text goes through display again, so multi-line text set later still renders as HTML.
   */
  public static void setLabelText(final JComponent label, final String text)
  {
    ((JLabel) label).setText(display(text));
  }

  public static void changeLabelText(final Component label, final String text)
  {
    setLabelText((JComponent) label, text);
  }

  public static JLabel getImagePanel(final Image image)
  {
    return new JLabel(new ImageIcon(image));
  }

/* BUTTONS */
  public static JButton getButton(final String label)
  {
    return getButton(label, null, null, true, null);
  }

  public static JButton getButton(final String label, final ActionListener al)
  {
    return getButton(label, al, null, true, null);
  }

  public static JButton getButton(final String label, final ActionListener al, final boolean enabled)
  {
    return getButton(label, al, null, enabled, null);
  }

  public static JButton getButton(final String label, final ActionListener al, final String command)
  {
    return getButton(label, al, command, true, null);
  }

  public static JButton getButton(final String label, final ActionListener al, final boolean enabled, final Font font)
  {
    return getButton(label, al, null, enabled, font);
  }

  /**
   * A button without an explicit command answers with its current label, so a relabelled button
   * reports its new label; one with a command keeps that command.
   */
  public static JButton getButton(final String label, final ActionListener al, final String command, final boolean enabled, final Font font)
  {
    // Each shorter overload lands here with null for an omitted listener, command or font, and
    // with true for enabled unless a value is given.
    JButton b = new JButton(label);
    if (null != command)
    {
      b.setActionCommand(command);
    }
    if (null != al)
    {
      b.addActionListener(al);
    }
    if (null != font)
    {
      b.setFont(font);
    }
    b.setEnabled(enabled);
    return b;
  }

  public static String getButtonLabel(final Component button)
  {
    return ((AbstractButton) button).getText();
  }

  public static void changeButtonLabel(final Component button, final String label)
  {
    ((AbstractButton) button).setText(label);
  }

  /**
   * The three arrays are read in step by index, so als and enabled must be at least as long as
   * labels. A null listener entry leaves that button without one. FlowLayout.RIGHT packs the
   * buttons against the right edge in array order.
   */
  public static JPanel getButtonBar(final String[] labels, final ActionListener[] als, final boolean[] enabled, final Color bg, final Color fg)
  {
    JPanel p = getPanel(bg, fg);
    p.setLayout(new FlowLayout(FlowLayout.RIGHT));
    for (int i = 0; i < labels.length; i++)
    {
      p.add(getButton(labels[i], als[i], enabled[i]));
    }
    return p;
  }

/* CHOICES */
  public static ButtonGroup getCheckboxGroup()
  {
    return new ButtonGroup();
  }

  /**
   * Shared setup for radio buttons and check boxes. The selection is set before the listener is
   * attached, so the initial state fires no ItemEvent to it.
   */
  private static <B extends AbstractButton> B choice(final B b, final Object group, final ItemListener il, final Color fg, final Color bg, final boolean selected, final boolean enabled)
  {
    b.setSelected(selected);
    b.setEnabled(enabled);
    // The button paints its background only when a background color is given; without one the
    // parent shows through.
    b.setOpaque(null != bg);
    colors(b, fg, bg);
    // Only a ButtonGroup makes the choices exclusive; any other group object, null included,
    // leaves the button ungrouped.
    if (group instanceof ButtonGroup)
    {
      ((ButtonGroup) group).add(b);
    }
    if (null != il)
    {
      b.addItemListener(il);
    }
    return b;
  }

  public static JRadioButton getRadioButton(final Object group, final ItemListener il, final boolean selected, final boolean enabled, final String label, final String name)
  {
    return getRadioButton(group, il, null, null, selected, enabled, label, name);
  }

  public static JRadioButton getRadioButton(final Object group, final ItemListener il, final Color fg, final Color bg, final boolean selected, final boolean enabled, final String label, final String name)
  {
    // The label is what the user sees; the name is only what toString returns.
    return choice(new JRadioButton(label) { @Override public String toString() { return name; } }, group, il, fg, bg, selected, enabled);
  }

  public static JCheckBox getCheckbox(final Object group, final ItemListener il, final Color fg, final Color bg, final boolean selected, final boolean enabled, final String label, final String name)
  {
    return choice(new JCheckBox(label) { @Override public String toString() { return name; } }, group, il, fg, bg, selected, enabled);
  }

  /** A drop-down menu; the listener hears each newly chosen String as the event's item. */
  public static JComboBox<String> getChoice(final String name, final Color fg, final Color bg, final ItemListener il, final String[] choices, final int selected)
  {
    JComboBox<String> c = new JComboBox<String>(choices) { @Override public String toString() { return name; } };
    colors(c, fg, bg);
    // Selecting before the listener is added keeps the initial index from reaching il. An index
    // below -1 or past the last choice makes JComboBox throw IllegalArgumentException.
    c.setSelectedIndex(selected);
    if (null != il)
    {
      c.addItemListener(e -> {
        // JComboBox fires a DESELECTED event for the old item and a SELECTED event for the new
        // one; only the second is passed on, so il hears each change once.
        if (ItemEvent.SELECTED == e.getStateChange())
        {
          il.itemStateChanged(e);
        }
      });
    }
    return c;
  }

/* TEXT */
  /** A text field on doc; a listener that is a DocumentListener hears its edits. */
  public static JTextField getTextField(final Object doc, final int columns, final Object listener, final String name)
  {
    return getTextField(doc, columns, listener, name, null, null, true);
  }

  public static JTextField getTextField(final Object doc, final int columns, final Object listener, final String name, final Color fg, final Color bg, final boolean editable)
  {
    // A document keeps the first name it gets, so a second field built on the same document does
    // not rename it.
    if ((doc instanceof NamedDocument) && (null == ((NamedDocument) doc)._fName))
    {
      ((NamedDocument) doc)._fName = name;
    }
    // The cast requires doc to be a Document here, unlike the text helpers above, which accept any
    // object.
    JTextField tf = new JTextField((Document) doc, null, columns) { @Override public String toString() { return name; } };
    colors(tf, fg, bg);
    tf.setEditable(editable);
    // A listener that is not a DocumentListener is ignored, so callers can pass any object.
    if (listener instanceof DocumentListener)
    {
      ((Document) doc).addDocumentListener((DocumentListener) listener);
    }
    return tf;
  }

  public static Component getTextArea(final Object doc, final int rows, final int columns, final Color fg, final Color bg, final Font font, final int scrollbars, final boolean editable, final Object listener)
  {
    return getTextArea(doc, rows, columns, fg, bg, font, scrollbars, editable, true, listener);
  }

  /** A text area on doc in a scroll pane that shows scroll bars as the text needs them. */
  public static Component getTextArea(final Object doc, final int rows, final int columns, final Color fg, final Color bg, final Font font, final int scrollbars, final boolean editable, final boolean wrap, final Object listener)
  {
    // Follows the same Document rules as getTextField, but leaves the document's name as it is.
    JTextArea ta = new JTextArea((Document) doc, null, rows, columns);
    colors(ta, fg, bg);
    if (null != font)
    {
      ta.setFont(font);
    }
    ta.setEditable(editable);
    ta.setLineWrap(wrap);
    ta.setWrapStyleWord(wrap);
    if (listener instanceof DocumentListener)
    {
      ((Document) doc).addDocumentListener((DocumentListener) listener);
    }
    // The scroll pane is returned rather than the text area, so callers reach the text only
    // through doc.
    return new JScrollPane(ta);
  }
}
