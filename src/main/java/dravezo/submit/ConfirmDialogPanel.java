/*
 * Builds the confirmation panel shown before a submission. It stacks a header, a listing of the
 * chosen files grouped by folder, two radio buttons choosing whether the instructor also gets the
 * report, an optional email confirmation field and a button bar. The panel listens to its own
 * buttons and radio buttons. Radio changes set SubmitToInstructorToo; OK closes the enclosing
 * window only once a choice exists; Cancel resets the choice to null and closes it. After the
 * window closes, a caller reads SubmitToInstructorToo, getTextMessage and emailMatches to learn
 * the outcome.
 */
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.Document;

import dravezo.awt.DialogFactory;
import dravezo.awt.WidgetFactory;
import dravezo.util.OPPlatformInfo;

/**
 * Display a confirmation dialog before report is (maybe) sent to the instructor
 */
public class ConfirmDialogPanel
                   extends JPanel
                   implements ActionListener, ItemListener, OPSupplicantConstants
{
  private static final long serialVersionUID = 1L;
  public static final int CANCEL   = 0;
  public static final int JUST_ME  = 1;
  public static final int INST_TOO = 2;

  static final String ADD_MSG_BUTTON_COMMAND = "addMessage";
  static final String JUST_ME_NAME           = "justMe";
  static final String INSTRUCTOR_TOO_NAME    = "instToo";

  /**
   * Null until a radio button fires an item event, and reset to null by Cancel, so a caller can
   * tell an unchosen or cancelled dialog from a real choice.
   */
  public Boolean SubmitToInstructorToo = null;

  /**
   * Kept so the message button's label can be switched between add and edit after the message
   * dialog closes.
   */
  private JButton _fTextButton;
  private Frame _fParent;
  private Document _fFileListing = WidgetFactory.getNewDocument();
  /**
   * Holds the optional message across repeated message dialogs; a cancelled dialog restores its
   * earlier text.
   */
  private Document _fTextMessage = WidgetFactory.getNewDocument();
  private JTextField _confirmTextField;

  // constructors
  public ConfirmDialogPanel(FileRecordVector fileRecords, boolean confirmEmailAddress, Frame parent)
  {
    _fParent = parent;

    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets    = new Insets(5,5,5,5);
    // REMAINDER ends the row after each added component, so header, listing, destination panel,
    // email panel and buttons stack one per row.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;
    add(WidgetFactory.getLabel(CONFIRM_DIALOG_HEADER, Label.CENTER, TITLE_FONT), gbc);

    gbc.gridy = GridBagConstraints.RELATIVE;
    int numFiles = fileRecords.size();
    // Rows shown are clamped to the range 4 to 10: 2 files give 4 rows, 12 files give 10 rows.
    int displayRows = Math.min(Math.max(numFiles, 4), 10);
    // The first value is chosen only when files outnumber visible rows: 12 files against 10 rows
    // take it, 2 files against 4 rows take the second.
    int scrollbarPolicy =
        displayRows < numFiles
        ? 3
        : 0;
    WidgetFactory.setTextToDocument(_fFileListing, _getFileListing(fileRecords));
    Component fileListing =
        WidgetFactory.getTextArea(
            _fFileListing,
            displayRows,
            50,
            FIELD_FG_COLOR,
            FIELD_BG_COLOR,
            LIST_FONT,
            scrollbarPolicy,
            false,
            null);
    add(fileListing, gbc);

    gbc.gridheight = 1;
    // Horizontal fill from here on stretches the destination, email and button panels across the
    // panel's width.
    gbc.fill = GridBagConstraints.HORIZONTAL;

    add(_getChooseDestinationPanel(), gbc);

    // The email panel, and so _confirmTextField, exists only when confirmation is requested;
    // emailMatches relies on the field staying null otherwise.
    if (confirmEmailAddress)
      add(_confirmEmailPanel(), gbc);

    add(_getButtonBar(), gbc);
  }

  private JComponent _confirmEmailPanel() {
    JPanel result = new JPanel();
    result.setOpaque(false);
    result.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(LABEL_COLOR),
        "Confirm your email address",
        TitledBorder.CENTER,
        TitledBorder.TOP,
        getFont()));
    result.add(_confirmTextField = new JTextField(40));
    return result;
  }
  
  // Shows or hides the enclosing frame or dialog
  @Override
  public void setVisible(boolean visible) {
    Component c;
    // Walks up the parent chain to the nearest Frame or Dialog, so hiding the panel closes the
    // window that holds it.
    for (c = this; !(c instanceof Frame) && !(c instanceof Dialog); c = c.getParent()) { }
    c.setVisible(visible);
  }

  private Container _getButtonBar() {
    JPanel p = WidgetFactory.getPanel();
    p.setOpaque(false);
    p.setLayout(new GridLayout(1, 5, 50, 0));
    // On Mac the Cancel button comes first and OK last; elsewhere the order is reversed, with the
    // message button in the middle either way.
    if (OPPlatformInfo.isOSMac()) {
      p.add(WidgetFactory.getButton(CANCEL_STRING, this, true));
      p.add(_fTextButton =
          WidgetFactory.getButton(ADD_MSG_STRING, this, ADD_MSG_BUTTON_COMMAND));
      p.add(WidgetFactory.getButton(OK_STRING, this, true));
    }
    else {
      p.add(WidgetFactory.getButton(OK_STRING, this, true));
      p.add(_fTextButton =
          WidgetFactory.getButton(ADD_MSG_STRING, this, ADD_MSG_BUTTON_COMMAND));
      p.add(WidgetFactory.getButton(CANCEL_STRING, this, true));
    }
    _fTextButton.setOpaque(false);
    return p;
  }

  private Container _getChooseDestinationPanel() {
    Container p = WidgetFactory.getPanel();
    p.setLayout(new GridLayout(1,3));
    p.add(WidgetFactory.getLabel(SEND_TO_LABEL, Label.LEFT, LABEL_FONT));

    Object cbg = WidgetFactory.getCheckboxGroup();
    p.add(WidgetFactory.getRadioButton(cbg, this, false, true, JUST_ME_LABEL,       JUST_ME_NAME));
    p.add(WidgetFactory.getRadioButton(cbg, this, false, true, INSTRUCTOR_TOO_LABEL,INSTRUCTOR_TOO_NAME));
    return p;
  }

  public void actionPerformed(ActionEvent ae)
  {
    String actionCommand = ae.getActionCommand();
    if (null == actionCommand)
      return;
    if (actionCommand.equals(CANCEL_STRING))
    {
      // Clearing the choice makes a cancelled dialog look the same to the caller as one where
      // nothing was chosen.
      SubmitToInstructorToo = null;
      this.setVisible(false);
    }
    else if (actionCommand.equals(OK_STRING))
    {
      Component okButton = (Component)ae.getSource();
      // OK with no destination chosen shows an error and re-enables the button instead of closing,
      // so the dialog stays open until a radio button is picked.
      if (null == SubmitToInstructorToo) {
        DialogFactory.showMessageDialog(
            _fParent,
            MUST_CHECK_A_BOX,
            CHECK_A_BOX_EXPLANATION,
            MISSING_INFO,
            JOptionPane.ERROR_MESSAGE
        );
        okButton.setEnabled(true);
      }
      else
        this.setVisible(false);
    }
    else if (actionCommand.equals(ADD_MSG_BUTTON_COMMAND))
    {
      // Saved because the message dialog edits _fTextMessage directly; a cancel puts this text
      // back.
      String originalMessage = WidgetFactory.getTextFromDocument(_fTextMessage);
      TextMessageDialogPanel panel = new TextMessageDialogPanel(_fTextMessage);
      Container p = panel.getPanel();
      Dialog tmd = DialogFactory.newDialog(_fParent,
                                           TEXT_MSG_TITLE,
                                           p);
      tmd.pack();
      p.setLayout(null);
      tmd.setVisible(true);

      if (!panel.cancelled())
      {
        String s = (null == _fTextMessage) ? "" : WidgetFactory.getTextFromDocument(_fTextMessage);
        if (null == s)
          s = "";
        // A non-empty message relabels the button to edit; text cleared back to empty turns it
        // back to add.
        WidgetFactory.changeButtonLabel(_fTextButton,
            (!"".equals(s)) ? EDIT_MSG_STRING : ADD_MSG_STRING);
      }
      else
        WidgetFactory.setTextToDocument(_fTextMessage, originalMessage);

      // Disposed in both branches, so each press of the message button builds a fresh dialog.
      tmd.dispose();
    }
  }

  public void itemStateChanged(ItemEvent e)
  {
    String command = e.getSource().toString();
    // Only the instructor-too button becoming selected yields true; any other item event,
    // including its deselection or a just-me selection, yields false.
    SubmitToInstructorToo =
      new Boolean(INSTRUCTOR_TOO_NAME.equals(command) &&
		            e.getStateChange() == ItemEvent.SELECTED);
  }

  public String getTextMessage()
  {
    return WidgetFactory.getTextFromDocument(_fTextMessage);
  }

  public boolean emailMatches(String emailAddress) {
    // True when no confirmation field was built; otherwise the typed text must equal emailAddress
    // ignoring case.
    return
        null == _confirmTextField ||
        emailAddress.equalsIgnoreCase(_confirmTextField.getText());
  }
  
  // private methods
  private String _getFileListing(FileRecordVector fileRecords)
  {
    StringBuffer listing = new StringBuffer();
    // Maps each folder to a vector whose element 0 is the folder itself and whose later elements
    // are display names of files in it.
    Hashtable<String,Vector<String>> hash = new Hashtable<String,Vector<String>>();
    for (Enumeration<FileRecord> e = fileRecords.elements();
	       e.hasMoreElements();
         )
    {
      FileRecord fr = e.nextElement();
      String dir = fr.getNormalEnclosingFolder();
      String submit = fr.getDisplayName();
      Vector<String> o = hash.get(dir);
      if (null == o)
      {
        o = new Vector<String>();
        o.addElement(dir);
        hash.put(dir, o);
      }
      o.addElement(submit);
    }
    // Folders come out in the Hashtable's enumeration order, not the order of fileRecords. Files a
    // and b in X plus c in Y yield a block headed In folder "X" with indented lines for a and b, a
    // blank line, then Y's block.
    for (Enumeration<Vector<String>> enume = hash.elements();
         enume.hasMoreElements();
       )
    {
      Vector<String> o = enume.nextElement();
      listing.append(" In folder \"" + o.elementAt(0) + "\":\n");
      // Starts at 1 to skip the folder name stored at element 0.
      for (int i = 1; i < o.size(); i++)
      {
        listing.append("   ");
        listing.append(o.elementAt(i));
        listing.append("\n");
      }
      listing.append("\n");
    }
    return listing.toString();
  }
}
