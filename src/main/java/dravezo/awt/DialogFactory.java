package dravezo.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Makes the program's windows and dialogs. Message texts may carry <code>&lt;br&gt;</code> and
 * <code>&lt;UL&gt;</code> markup; they are shown as HTML. The show... methods block until the
 * user answers and return JOptionPane's codes (for options, the index of the chosen one).
 */
public class DialogFactory
{
  /** A frame holding panel, packed and placed in the middle of the screen. */
  public static Frame newWindow(final String title, final Container panel, final boolean visible)
  {
    JFrame f = new JFrame(title);
    f.setContentPane(panel);
    f.pack();
    f.setLocationRelativeTo(null);
    f.setVisible(visible);
    return f;
  }

  /** A modal dialog holding panel, packed and not yet shown. */
  public static Dialog newDialog(final Frame parent, final String title, final Container panel)
  {
    return newDialog(parent, title, panel, true);
  }

  public static Dialog newDialog(final Frame parent, final String title, final Container panel, final boolean modal)
  {
    JDialog d = new JDialog(parent, title, modal);
    d.setContentPane(panel);
    d.pack();
    d.setLocationRelativeTo(parent);
    return d;
  }

  /** A modal dialog whose default button (answering Return) is the given one. */
  public static Dialog newDialog(final Frame parent, final String title, final Container panel, final Component defaultButton)
  {
    JDialog d = (JDialog) newDialog(parent, title, panel, true);
    if (defaultButton instanceof JButton)
    {
      d.getRootPane().setDefaultButton((JButton) defaultButton);
    }
    return d;
  }

  /** A modal message dialog with an OK button, not yet shown. */
  public static Dialog newMessageDialog(final Frame parent, final String message, final String title, final int messageType)
  {
    JDialog d = new JOptionPane(WidgetFactory.display(message), messageType).createDialog(parent, title);
    d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    return d;
  }

  private static String headed(final String headline, final String message)
  {
    return "<b>" + headline + "</b><br><br>" + message;
  }

  public static void showMessageDialog(final Component parent, final String message, final String title, final int messageType)
  {
    JOptionPane.showMessageDialog(parent, WidgetFactory.display(message), title, messageType);
  }

  /** A message with a bold headline above it. */
  public static void showMessageDialog(final Component parent, final String headline, final String message, final String title, final int messageType)
  {
    showMessageDialog(parent, headed(headline, message), title, messageType);
  }

  public static int showConfirmDialog(final Component parent, final String message, final String title, final int optionType, final int messageType)
  {
    return JOptionPane.showConfirmDialog(parent, WidgetFactory.display(message), title, optionType, messageType);
  }

  public static int showConfirmDialog(final Component parent, final String headline, final String message, final String title, final int optionType, final int messageType)
  {
    return showConfirmDialog(parent, headed(headline, message), title, optionType, messageType);
  }

  public static int showOptionDialog(final Component parent, final String message, final String title, final int optionType, final int messageType, final String[] options)
  {
    return JOptionPane.showOptionDialog(parent, WidgetFactory.display(message), title, optionType, messageType, null, options, null);
  }

  public static int showOptionDialog(final Component parent, final String headline, final String message, final String title, final int optionType, final int messageType, final String[] options)
  {
    return showOptionDialog(parent, headed(headline, message), title, optionType, messageType, options);
  }

  /** Asks for one file, starting in the folder of initial; null when cancelled. */
  public static File getFileToOpen(final Frame parent, final String title, final File initial)
  {
    JFileChooser chooser = new JFileChooser(initial);
    chooser.setDialogTitle(title);
    return (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(parent)) ? chooser.getSelectedFile() : null;
  }
}
