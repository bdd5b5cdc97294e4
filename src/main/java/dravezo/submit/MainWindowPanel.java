/*
 * Builds the submit program's main window content: a grid-bag panel holding an animation panel, a
 * title with a help button, five labeled text fields bound to the data model's documents, a
 * scrolling list of files to submit, a row of three buttons and a status label. The panel handles
 * the add-files button itself and forwards every other action it receives to its registered
 * listeners, one of which wraps the status label. The file vector `_fFRV` is shared by the list
 * model, the file chooser and the button listeners, so a file added in one place shows up in all
 * of them. As window listener, it starts the animation when the window opens, and stops it and
 * asks the application to quit when the window closes.
 */
package dravezo.submit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import dravezo.awt.WidgetFactory;
import dravezo.util.OPPlatformInfo;
import dravezo.zen.ui.ApplicationSkeleton;

public class MainWindowPanel implements ActionListener, WindowListener, OPSupplicantConstants
{
  /**
   * Listeners which this MainWindowPanel notifies of the actions it
   * does not handle itself.
   */
  Vector<ActionListener> _fActionListeners = new Vector<ActionListener>();
 
  /**
   * Add an action listener to this main window panel.
   *
   */
  public void addActionListener(ActionListener al)
  {
    // Vector methods are synchronized; a listener added twice is kept twice and will be notified
    // twice.
    _fActionListeners.addElement(al);
  }

  /**
   * Remove an action listener from this main window panel.
   *
   */
  public void removeActionListener(ActionListener al)
  {
    // Only the first matching entry is removed.
    _fActionListeners.removeElement(al);
  }


  FileRecordVector _fFRV = new FileRecordVector();
  /**
   * Always holds the SubmitFileListModel created in the constructor; callers cast it back to that
   * type.
   */
  Object _fListModel;
  /**
   * Stays null until the add-files button is first used.
   */
  SubmitFileChooser _fFileChooser;

  /**
   * Passed to the quit command when the window closes.
   */
  boolean fUnsubmittedFiles = false;
  
  Color _fBGColor = OPSupplicant.BG_COLOR;  

  private AnimationPanel _fAnimationPanel;
  
  private JPanel _fContainer;

  public MainWindowPanel(SubmitGestalt gestalt, SubmitDataModel dataModel)
  {
    // Chosen before any widget is built, because every panel and label below takes `_fBGColor`.
    if (dataModel.magicInUse())
      _fBGColor = OPSupplicant.BG_COLOR_MAGIC;

    _fContainer = WidgetFactory.getPanel(_fBGColor, LABEL_COLOR);                 
    _fContainer.setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    // The animation spans two rows at column 0; a weightx of 0 keeps it from taking extra width.
    gbc.gridheight = 2;
    gbc.gridwidth = 1;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(0, 0, 0, 0);
     
    _fContainer.add(_fAnimationPanel = AnimationPanel.getAnimationPanel(), gbc);

    {            
      gbc.insets = new Insets(10, 10, 5, 10);
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridheight = 1;
      gbc.weightx = 0.5;
      gbc.gridwidth = 3;
      gbc.anchor = GridBagConstraints.CENTER;

      Component title = WidgetFactory.getLabel(MAIN_WINDOW_TITLE, Label.CENTER,
                                               TITLE_FONT, _fBGColor, LABEL_COLOR);
        
      _fContainer.add(title, gbc);
        
      // The help button reuses the title's constraints apart from column and anchor, so it stays
      // in row 0.
      gbc.gridx = 3;
      gbc.anchor = GridBagConstraints.EAST;
      // On macOS the button has no text and the "help" button type gives it the platform's help
      // style; the tooltip still carries the title.
      JButton helpButton = OPPlatformInfo.isOSMac() ? new JButton() : new JButton(HELP_BUTTON_TITLE);
      helpButton.putClientProperty("JButton.buttonType", "help");
      helpButton.setToolTipText(HELP_BUTTON_TITLE);
      helpButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e)  {
            ApplicationSkeleton.getCurrentApplication().handleHelpMenuItem();
          }
        });
      _fContainer.add(helpButton, gbc);
    }	

    {            
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 3;
      // The field panel starts at row 1 and spans ten rows.
      gbc.gridheight = 10;
      gbc.insets = new Insets(10, 0, 10, 10);
      _fContainer.add(_getLabeledFieldPanel(dataModel), gbc);
    }

    {            
      // RELATIVE places the list just after the field panel, and REMAINDER makes it the last cell
      // of its row.
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 0.5;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.insets = new Insets(10, 10, 5, 10);
      // The list model wraps the same `_fFRV`, so files added through `addToSubmitList` appear in
      // this list.
      _fListModel = new SubmitFileListModel(_fFRV);      
      SubmitFileList sfl = new SubmitFileList((SubmitFileListModel)_fListModel);
      sfl.setBackground(PANEL_BG_COLOR);
      gbc.fill = GridBagConstraints.BOTH;
      _fContainer.add(new JScrollPane(sfl,
                                      JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                      JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS),
                      gbc);
    }

    {
      gbc.gridx = 0;
      gbc.gridheight = 1;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      _fContainer.add(_makeButtonRow(this, dataModel), gbc);
    }

    {
      Component status = WidgetFactory.getLabel("Welcome to Submit", Label.LEFT,
                                                STATUS_FONT, _fBGColor, LABEL_COLOR);
      // Registered as an ordinary listener, so the label receives every action that
      // `actionPerformed` forwards.
      addActionListener(new StatusChangeActionListener(status));
      // Reuses the button row's constraints, so the label also spans the full width.
      _fContainer.add(status, gbc);
    }

    // An extra empty panel is added only on Java 1.2 or later under Windows or Linux.
    if (!OPPlatformInfo.javaPredates("1.2") && (OPPlatformInfo.isOSWindows() || OPPlatformInfo.isOSLinux()))
      {
        gbc.gridy = GridBagConstraints.RELATIVE;
        _fContainer.add( WidgetFactory.getPanel(_fBGColor, LABEL_COLOR), gbc);
      }
  }

  public Container getPanel() { return _fContainer; }

  public Image getWindowIconImage() {
    return _fAnimationPanel.getWindowIconImage();
  }

  private Container _getLabeledFieldPanel(SubmitDataModel dataModel)
  {
    Container p = WidgetFactory.getPanel(_fBGColor, LABEL_COLOR);             
    // One row per field, with 10 pixels between rows.
    p.setLayout(new GridLayout(5, 1, 0, 10));
        
    // A single listener serves all five fields.
    Object listener = new SwingFieldDocumentListener(dataModel);
        
    Component bookIDField = WidgetFactory.getTextField(dataModel.getBookIdDocument(), 
                                                       FIELD_CHARS, 
                                                       listener, BOOKID_FIELD_NAME,
                                                       FIELD_FG_COLOR, FIELD_BG_COLOR, true);
        
    Component studNameField = WidgetFactory.getTextField(dataModel.getStudnameDocument(), 
                                                         FIELD_CHARS,
                                                         listener, STUDNAME_FIELD_NAME,
                                                         FIELD_FG_COLOR, FIELD_BG_COLOR, true);
        
    Component studMailField = WidgetFactory.getTextField(dataModel.getStudmailDocument(), 
                                                         FIELD_CHARS,
                                                         listener, STUDMAIL_FIELD_NAME,
                                                         FIELD_FG_COLOR, FIELD_BG_COLOR, true);
        
    Component instNameField = WidgetFactory.getTextField(dataModel.getInstnameDocument(), 
                                                         FIELD_CHARS,
                                                         listener, INSTNAME_FIELD_NAME,
                                                         FIELD_FG_COLOR, FIELD_BG_COLOR, true);
        
    Component instMailField = WidgetFactory.getTextField(dataModel.getInstmailDocument(), 
                                                         FIELD_CHARS,
                                                         listener, INSTMAIL_FIELD_NAME,
                                                         FIELD_FG_COLOR, FIELD_BG_COLOR, true);
        
    p.add(newTFGrid(_newFieldLabel(ID_LABEL),
                    bookIDField,
                    _newEgLabel(ID_EG)));
        
    p.add(newTFGrid(_newFieldLabel(STUD_NAME_LABEL),
                    studNameField,
                    _newEgLabel(STUD_NAME_EG)));
        
    p.add(newTFGrid(_newFieldLabel(STUD_MAIL_LABEL),
                    studMailField,
                    _newEgLabel("student@university.example")));
        
    p.add(newTFGrid(_newFieldLabel(INST_NAME_LABEL),
                    instNameField,
                    _newEgLabel(INST_NAME_EG)));

    p.add(newTFGrid(_newFieldLabel(INST_MAIL_LABEL),
                    instMailField,
                    _newEgLabel("teacher@college.example")));

    return p;
  }

  public Container newTFGrid(Component l, Component c, Component eg) {
    Container p = WidgetFactory.getPanel(_fBGColor, LABEL_COLOR);
    // Two by two: label and field on top, then an empty panel under the label so that the example
    // sits under the field.
    p.setLayout(new GridLayout(2, 2, 10, 0));
    p.add(l);
    p.add(c);

    p.add(WidgetFactory.getPanel(_fBGColor, LABEL_COLOR));
    p.add(eg);

    return p;
  }


  public void stopAnimation() { _fAnimationPanel.stopAnimation(); }
  public void startAnimation() { _fAnimationPanel.startAnimation(); }
    
    
  public void actionPerformed(ActionEvent e) {
        
    // Both titles are accepted because the button's label switches from the initial title to the
    // later one (see the listener at 617).
    if (ADD_FILE_BUTTON_TITLE.equals(e.getActionCommand()) || 
        INITIAL_ADD_FILE_BUTTON_TITLE.equals(e.getActionCommand())) {
      ((Component)e.getSource()).setEnabled(false);
      // The button is disabled while this call runs and enabled again when it returns.
      doAddFilesButton();
      ((Component)e.getSource()).setEnabled(true);
    }
    else // notify action listeners of action.
      {
        // Forwarded in the order the listeners were added.
        for ( int i = 0; i < _fActionListeners.size(); i++)
          {
            _fActionListeners.elementAt(i).actionPerformed(e);
          }
      }
  }

  public void doAddFilesButton() {
        
    if (_fFileChooser == null) {
      // The top-level ancestor must be a Frame, or the cast fails; the chooser is kept and reused
      // on later clicks.
      _fFileChooser =
        new SubmitFileChooser((Frame)_fContainer.getTopLevelAncestor(),
                              this,
                              (SubmitFileListModel)_fListModel);
    }

    _fFileChooser.setVisible(true);
  }

    
  public String currentDirectory() {
    // Null until the chooser has been created.
    if (null != _fFileChooser)
      return _fFileChooser.currentDirectory();
    else
      return null;
  }

  public FileRecordVector getFRV() { return _fFRV; }

  public void addToSubmitList(FileRecord fr) {
    _fFRV.addElementWithSubmissionCheck(fr, false, _fContainer);

    // Make sure the new file gets displayed in the panel
    _fContainer.repaint();

    // The chooser is told about the file only while it is showing.
    if ((null != _fFileChooser) && _fFileChooser.isVisible())
      _fFileChooser.addToSubmitList(fr);
  }

    
  private Container _makeButtonRow(ActionListener w, SubmitDataModel dataModel)
  {
		Container p = WidgetFactory.getPanel(_fBGColor, LABEL_COLOR);
		Component buttonBar[] = new Component[3];
    // Five cells: the three buttons separated by two empty panels.
    p.setLayout(new GridLayout(1, 5));
		Component c;

    // This panel is the button's listener, so its clicks reach `actionPerformed`.
    p.add(c = WidgetFactory.getButton(INITIAL_ADD_FILE_BUTTON_TITLE, w, 
                                      true, null));
    buttonBar[0] = c;

    // Lets the file vector switch the button's label from the initial title to the later one.
    _fFRV.addActionListener(new ButtonLabelChangeAL(c, INITIAL_ADD_FILE_BUTTON_TITLE, 
                                                          ADD_FILE_BUTTON_TITLE));
    {
      dataModel.addActionListener(new ComponentEnableChangeAL(c, false, true));
    }

    p.add(WidgetFactory.getPanel(_fBGColor, LABEL_COLOR));

    // The "GG Status" action is handled by SubmitDataModel.
    p.add(c = WidgetFactory.getButton(STATUS_BUTTON_TITLE, dataModel, 
                                      null, true, null));
    buttonBar[1] = c;

    {
      dataModel.addActionListener(new ComponentEnableChangeAL(c, false, true));
    }

    p.add(WidgetFactory.getPanel(_fBGColor, LABEL_COLOR));

    p.add(c = WidgetFactory.getButton(SUBMIT_BUTTON_TITLE, dataModel, 
                                      null, false, null));
    buttonBar[2] = c;
    // The submit button's enabled state is driven both by the file vector and, below, by the data
    // model.
    _fFRV.addActionListener(new ComponentEnableChangeAL(c, false, true));

    {
      dataModel.addActionListener(new ComponentEnableChangeAL(c, false, true));
    }

    // The three buttons are handed over in the order add, status, submit.
    dataModel.setButtonBar(buttonBar);
		return p;
  }

  public boolean unsubmittedFiles() { return fUnsubmittedFiles; }
  public void setUnsubmittedFiles(boolean value) { fUnsubmittedFiles = value; }
  /**
   * ORs the value in, so once set the flag stays true until `setUnsubmittedFiles(false)`.
   */
  public void updateUnsubmittedFiles(boolean value) { fUnsubmittedFiles |= value; }
    
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}

  public void windowClosing(WindowEvent e) {
    stopAnimation();

    // The quit command is told whether files remain unsubmitted.
    OPSupplicant.sApp.doQuitCommand(unsubmittedFiles());
  }

	public void windowOpened(WindowEvent e) {
    startAnimation();
  }
    
  private java.awt.Component _newFieldLabel(String label)
  {    
    return WidgetFactory.getLabel(label, Label.RIGHT,
                                  LABEL_FONT, _fBGColor, LABEL_COLOR);
  }

  private java.awt.Component _newEgLabel(String label)
  {    
    return WidgetFactory.getLabel(EG_STRING + label, Label.LEFT,
                                  EG_FONT, _fBGColor, LABEL_COLOR);
  }
  
} /* end MainWindowPanel */
