package dravezo.submit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import dravezo.awt.FocussedComponent;
import dravezo.awt.WidgetFactory;

/**
 * This is a dialog panel that allows a user to change the name of a file
 * when the user submits it.  The user is allowed to skip single files or
 * skip all files at once.
 */

public class CorrectNameDialogPanel
    extends JPanel
    implements ActionListener, TextListener, WindowListener, KeyListener,
               OPSupplicantConstants
{
  private static final long serialVersionUID = 1L;
  private static final boolean _DEBUGGING_ = false;

  // TextField name.
  public static final String NEW_NAME_FIELD = "NewName";

  // Label name for the skipping the file.
  public static final String SKIP_THIS = "Skip File";

  // Codes for the returning from the dialog panel.
  public static final int DONE_ACTION    = 0;
  public static final int SKIP_ACTION    = 1;
  public static final int CHANGED_ACTION = 2;

  // The file being renamed, the other files in the list, the new name
  // entered by the user and the result of the dialog.
  private FileRecord _fFileRecord;
  private FileRecordVector _fFileList;
  private String _fNewName;
  /**
   * Starts at 0, which equals DONE_ACTION, so getResult reports DONE until a button sets a
   * different result.
   */
  private int    _fResult;

  // The component containing the default message.
  private JComponent _fMessageLabel;

  // The text field containing the new name.
  private Component _fTextField;

  // The CorrectNameDialogPanel requires a message that explains what is wrong,
  // the FileRecord that is attempting to be added and the FileRecordVector
  // containing the other files to be added.
  public CorrectNameDialogPanel(String message,
                                FileRecord fileRecord,
                                FileRecordVector fileList,
                                boolean multipleAdditions)
  {
    _fFileRecord = fileRecord;
    _fFileList = fileList;

    setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new java.awt.Insets(5, 15, 5, 15);

    add(_fMessageLabel = WidgetFactory.getLabel(message, Label.CENTER, LABEL_FONT), gbc);

    String initialText = "";

    // Suggested name prefix for the kind of file
    switch (fileRecord.getCreatorAndKind())
    {
      // The suggested prefix depends on the record's kind. Any other kind gives an empty field.
      case 1: initialText = "Sentences "; break;
      case 2: initialText = "World "; break;
      case 3: initialText = "Proof "; break;
      case 4: initialText = "Table "; break;
      default: initialText = "";
    }

    add(_instLabel(initialText), gbc);

    // Seeded with the prefix, so pressing OK without typing tests the prefix itself.
    _fNewName = initialText;

    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.CENTER;

    Object
    listener     = new CorrectNameFieldDocL(this);
    Object
    renameDoc    = WidgetFactory.getNewDocument();
    _fTextField  = WidgetFactory.getTextField(renameDoc,
        20,
        listener,
        NEW_NAME_FIELD,
        FIELD_FG_COLOR,
        FIELD_BG_COLOR,
        true);
    WidgetFactory.setDocumentText(renameDoc, initialText);
    _fTextField.setFont(TEXT_FIELD_FONT);
    _fTextField.addKeyListener(this);

    FocussedComponent focussedTf = new FocussedComponent(FOCUS_COLOR, LABEL_COLOR, 1, _fTextField);

    add(focussedTf, gbc);

    gbc.fill = GridBagConstraints.HORIZONTAL;

    add(_getButtonBar(multipleAdditions), gbc);
  }

  private Component _instLabel(String initialText)
  {
    Container p = WidgetFactory.getPanel();
    // With no prefix, the example falls back to the proof prefix.
    String egText = "".equals(initialText) ? "Proof " : initialText;
    p.add(WidgetFactory.getLabel("Please give a new solution file name for this file, E.g., \"" + egText + " 3.6\".",
                    Label.LEFT, LABEL_FONT));
    return p;
  }

  // Shows or hides the enclosing frame or dialog
  @Override
  public void setVisible(boolean visible)
  {
    Component c;
    // Requires an enclosing Frame or Dialog; the walk up the parents stops only at one.
    for (c = this; !(c instanceof Frame) && !(c instanceof Dialog); c = c.getParent())
    { }
    c.setVisible(visible);
  }

  private Container _getButtonBar(boolean multipleAdditions)
  {
    Container p = WidgetFactory.getPanel();
    // Empty panels act as spacers. That gives five cells when "Skip Remaining Files" is present,
    // otherwise three: skip, spacer, OK.
    p.setLayout(new GridLayout(1, multipleAdditions ? 5 : 3));
    if (multipleAdditions)
    {
      p.add(WidgetFactory.getButton(SKIP_REST_BUTTON_LABEL, this, true));
      p.add(WidgetFactory.getPanel());
    }
    p.add(WidgetFactory.getButton(SKIP_THIS, this, true));
    p.add(WidgetFactory.getPanel());
    p.add(WidgetFactory.getButton(OK_STRING, this, true));
    return p;
  }

  // TextField listener methods.
  /**
   * Handles textValueChanged events from TextFields
   *
   * @param te  a TextEvent
   */
  public void textValueChanged(TextEvent te)
  {
    TextComponent tc = (TextComponent)te.getSource();
    updateName(tc.toString(), tc.getText());
  }

  /**
   * Records the new name from the supplied text.
   *
   * @param fieldName the text field name.
   * @param text the text in the text field
   */
  public void updateName(String fieldName, String text)
  {
    // The field name is ignored. Both the TextEvent path and the document listener path end here
    // with the whole current text.
    _fNewName = text;
  }

  /**
   * User has hit either ok or skip file so return the correct number.
   *
   * @param e the ActionEvent
   */
  public void actionPerformed(ActionEvent e)
  {
    if (SKIP_REST_BUTTON_LABEL.equals(e.getActionCommand()))
    {
      _fResult = DONE_ACTION;
    }
    else if (OK_STRING.equals(e.getActionCommand()))
    {
      // The name is rejected unless it is submissible and not already in the list. The message
      // says which check failed. The early return keeps the dialog open and leaves the record's
      // submit name unchanged.
      if (!_fFileRecord.isSubmissibleName(_fNewName) || _fFileList.inList(_fNewName, true) )
      {
        String newMessage = _fFileRecord.isSubmissibleName(_fNewName) ?
                        FILE_IN_LIST1 + _fNewName + "\" " +
                        DUP_FILE_MSG2
                      : "\"" + _fNewName + "\" " +
                        NOT_SOLN_FILE_MSG;
        WidgetFactory.setLabelText(_fMessageLabel, newMessage);
        return;
      }
      _fFileRecord.setSubmitName(_fNewName);
      _fResult = CHANGED_ACTION;
    }
    else if (SKIP_THIS.equals(e.getActionCommand()))
    {
      _fResult = SKIP_ACTION;
    }
    // Any other command also hides the dialog, with the result left as it was.
    setVisible(false);
  }

  /**
   * Return the correct result of the actions.
   *
   * @return  the new result returned from the CorrectNameDialogPanel
   */
  public int getResult()
  {
    return _fResult;
  }

  //--------------------------------------------------------------------------
  // EVENT LISTENER METHODS
  //--------------------------------------------------------------------------

  @Override
  public void addNotify()
  {
    super.addNotify();
    Component c;
    // The panel must have a Window ancestor by the time it becomes displayable. The listener is
    // attached to that window so windowOpened can move focus.
    for (c = getParent(); !(c instanceof Window); c = c.getParent())
        ;
    if (c instanceof Window)
    {
      ((Window)c).addWindowListener(this);
    }

  }

  public void windowActivated(WindowEvent e) {}
  public void windowClosed(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}

  // WindowListener methods
  /**
   * Handle window closing events.
   *
   * @param e  a WindowEvent
   */
  public void windowClosing(WindowEvent e)
  {
  }

  /**
   * Handle window opening events
   *
   * @param e  a WindowEvent
   */
  public void windowOpened(WindowEvent e)
  {
    // Puts the caret in the name field as soon as the window appears.
    _fTextField.requestFocus();
  }

  // KeyListener methods
  /**
   * Handle KeyTyped events
   *
   * @param e  a KeyEvent
   */
  public void keyTyped(KeyEvent e)
  {}

  /**
   * Handle KeyReleased events
   *
   * @param e  a KeyEvent
   */
  public void keyReleased(KeyEvent e)
  {
  }

  /**
   * Handle KeyPressed events
   *
   * @param e  a KeyEvent
   */
  public void keyPressed(KeyEvent e)
  {
    // Enter acts as OK and Escape acts as Skip File. The event is consumed so it is not handled
    // again.
    if (!e.isConsumed())
    {
      switch (e.getKeyCode())
      {
        case KeyEvent.VK_ENTER:
          e.consume();
          // actionPerformed reads only the command string, so reusing the key event's id and
          // source does no harm.
          actionPerformed(new ActionEvent(e.getSource(),
              e.getID(), OK_STRING));
          break;
        case KeyEvent.VK_ESCAPE:
          e.consume();
          actionPerformed(new ActionEvent(e.getSource(),
              e.getID(), SKIP_THIS));
          break;
      }
    }
  }
}
