package dravezo.submit;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.BackingStoreException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.roydesign.event.ApplicationEvent;

import dravezo.awt.DialogFactory;
import dravezo.awt.OPSplashScreen;
import dravezo.awt.WidgetFactory;
import dravezo.net.URLConnectionConstantsEx;
import dravezo.net.URLStreamHandlerFactoryEx;
import dravezo.util.FilePathOpenHandler;
import dravezo.util.OPPlatformInfo;
import dravezo.zen.ui.ApplicationFrameManager;
import dravezo.zen.ui.ApplicationSkeleton;
import dravezo.zen.ui.OPMenuConstants;

/**
 * The chief utility of this class is to set up the main <code>Frame</code> and
 * pass events on to the relevant subobjects.
 */
public class OPSupplicant implements
  OPMenuConstants, ActionListener, OPSupplicantConstants, ApplicationFrameManager, URLConnectionConstantsEx, FilePathOpenHandler.AppReady {

    public static final String VERSION_NUMBER = OPSupplicantConstants.VERSION_NUMBER;
    public static final String BUILD_NUMBER = "";

    public static final String OPEN_PREFS_COMMAND = "openPrefs";

    private static final boolean _DEBUGGING_ = false;

    /** OPSupplicant window */
    public Frame MainWindow;
    public static MainWindowPanel MainWindowPanel;
    static OPSplashScreen _fSplashScreen;

    public static OPSupplicant sApp = null;

    final ApplicationSkeleton _pAppSkel;

    boolean _fSubmissionMade = false;
    /** The directory into which initial snapshots of the user
     *  properties (those persistent between invocations) are saved,
     *  as well as log files for the user.                           */
    String _fUserSettingsFileDir;
    /** The directory into which information about the hosts for
     *  the session is saved.                                        */
    String _fHostSettingsFileDir;


   /**
    * The Data Model for the app.
    */
    public SubmitDataModel  dataModel  = new SubmitDataModel();


   /**
    * The gestalt for the app.
    */
  public SubmitGestalt Gestalt;


  static {

    /**
     *	Handle non-http protocols for URLs.
     */
    SubmitGestalt.class.getClass();

    // Registers the "submit" URL protocol and the text/plain content handler once, at class load,
    // so they are in place before any URL using them is built.
    URLStreamHandlerFactoryEx.AddURLStreamHandler(DRAVEZO_PROTOCOL_HANDLER_PKG,GRADER_PROTOCOL);
    URLStreamHandlerFactoryEx.AddContentHandler(DRAVEZO_CONTENT_HANDLER_PKG, CONTENT_TYPE_TEXT_PLAIN);

   }

  public OPSupplicant(ApplicationSkeleton appSkel) {
    _pAppSkel = appSkel;
    try {
      // If the gestalt cannot be built, panic shows the message and ends the process, so the
      // constructor never returns a half-built instance.
      Gestalt = new SubmitGestalt();
    } catch (Exception e) {
      panic(e.getMessage());
    }
    }

 public void setSubmitted(boolean p) {
    _fSubmissionMade = p;
    MainWindowPanel.setUnsubmittedFiles(!p);
    }

  /**
   * Clears sApp, then shows a modal dialog with the message and an OK button. Because the dialog
   * is modal, setVisible blocks until it is closed, and only then does the process exit with
   * status 1.
   */
  public static void panic(String s) {
    sApp = null;
    Dialog dg = new Dialog(new Frame(), PANIC, true);
    dg.setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx      =  0;
    gbc.gridy      =  0;
    gbc.insets     =  new Insets(10, 10, 10, 10);
    gbc.fill       =  GridBagConstraints.HORIZONTAL;
    dg.add(WidgetFactory.getLabel(s, Label.CENTER, null),gbc);

    gbc.gridy++;
    gbc.fill=GridBagConstraints.NONE;
    dg.add(WidgetFactory.getButton(OK_STRING, new PanicActionListener(dg)), gbc);
    dg.pack();
    dg.setLocation(200,200);
    dg.setVisible(true);
    // Force the program to exit
    System.exit(1);
    }

  /**
   * The panel must exist before the window that holds it. isAppReady reports true once the panel
   * is set, so the file-open queue is flushed last, when its files can reach the panel.
   */
  protected synchronized void init() {

    MainWindowPanel = new MainWindowPanel(Gestalt, dataModel);
    MainWindow =
      DialogFactory.newWindow(_pAppSkel.getLongName(),MainWindowPanel.getPanel(), false);
    MainWindow.addWindowListener(MainWindowPanel);
    // Closing a JFrame does nothing by itself here, so the close request is handled only by the
    // panel's window listener.
    if(MainWindow instanceof JFrame)
      ((JFrame) MainWindow).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    Image windowFrameImage = MainWindowPanel.getWindowIconImage();
    if (null != windowFrameImage)
      MainWindow.setIconImage(windowFrameImage);

    MainWindow.setMenuBar(newMenuBar());
    _pAppSkel.flushFileOpenQueue();
    }

    public boolean isAppReady () { return MainWindowPanel != null; }

  public void run(String[] args){

    init();
    _fSplashScreen = _pAppSkel.getSplashScreen();
    // Null and empty arguments are ignored. "-theme" consumes the argument after it. "-f" takes
    // every remaining argument as a file, even ones that look like flags: "a -f -x b" opens a, -x
    // and b.
    for (int i = 0; i < args.length; i++) {
      if (null == args[i] || 0 >= args[i].length())
        continue;
      if ("/debug".equals(args[i]) || "-debug".equals(args[i]))
        System.getProperties().list(System.out);
      else if ("-theme".equals(args[i]) || "/theme".equals(args[i]))
        i++;  // skip the theme argument
      else if ("-f".equals(args[i]) || "/f".equals(args[i]))
          for (i++;i<args.length;i++) {
            handleOpenFile(new File(args[i]));
          }
      else
            handleOpenFile(new File(args[i]));
    }
    // The splash screen becomes dismissable by click only after the command-line files have been
    // handled.
    if(null != _fSplashScreen)
      _fSplashScreen.setDismissOnClick(true);
    MainWindow.setVisible(true);
    OPPlatformInfo.DEBUG_JavaInfo(MainWindow.getTitle());
    if (null != _fSplashScreen)
      _fSplashScreen.ifIsShowingToFront();
   }

  MenuBar newMenuBar() {
    MenuBar menuBar = new MenuBar();
    MenuItem mi;

    mi = _pAppSkel.addOpenMenuItem(menuBar);
    mi.setLabel(OPEN_MENU_ITEM);
    _pAppSkel.addPreferencesMenuItem(menuBar);
    _pAppSkel.addQuitMenuItem(menuBar);
    _pAppSkel.addHelpMenuItem(menuBar);
    _pAppSkel.addAboutMenuItem(menuBar);
    _pAppSkel.addUpdateMenuItem(menuBar);
    return menuBar;
    }

  public void actionPerformed(ActionEvent event) {
    if (event instanceof ApplicationEvent) {
        switch (((ApplicationEvent) event).getType()) {
        // An OPEN_FILE_EVENT carries a file to open. It returns early so the event is not also
        // treated as a menu command.
        case ApplicationSkeleton.OPEN_FILE_EVENT:
            handleOpenFile(((ApplicationEvent) event).getFile());
            return;
        }
        }
    String command = event.getActionCommand();

    if (MENUITEM_ACTION_FILE_OPEN.equals(command))
      _doOpenCommand();
    }

   /**
    * Asks the user for a file and adds it to the submit list if it is of a submissible kind.
    */
  private void _doOpenCommand() {

    File f = new File(_fUserSettingsFileDir, "");
    f = DialogFactory.getFileToOpen(MainWindow, "Select File", f);
    if (null != f) {
      FileRecord fr = new FileRecord(f);
      int kind = fr.getCreatorAndKind();

      if (kind==1||
          kind==2||
          kind==3||
          kind==4||
          kind==8||
          kind==6)
        handleOpenFile(f);
      else
        DialogFactory.showMessageDialog(MainWindow,
                                        WRONG_KIND_FILE1 +
										FileRecord.normalizeFilename(f.getName()) +
										WRONG_KIND_FILE2,
                                      WRONG_KIND_FILE_TITLE,
                                      JOptionPane.INFORMATION_MESSAGE);
      }
    }

     /**
      * Quitting is allowed when no panel exists yet, or when checking for unsubmitted files
      * throws, so a failure cannot block exit.
      */
     public boolean doQuit(ApplicationSkeleton pAppSkel)
     {
		try {
            return (null == MainWindowPanel
                    ||doQuitCommand(MainWindowPanel.unsubmittedFiles()));
        } catch (Exception ex) {
            return true;
        }
     }

      public Frame getCurrentFrame(ApplicationSkeleton pAppSkel)
      {
          return MainWindow;
      }


      public synchronized Frame getNewFrame(ApplicationSkeleton pAppSkel,
										 boolean initiallyVisible)
      { 	boolean firstTime = null == MainWindow;
	  		if(firstTime)
			  init();
          OPSplashScreen splashScreen = _pAppSkel.getSplashScreen();
          MainWindow.setVisible(initiallyVisible);
  		  // The splash screen is raised only when this call created the window and shows it.
  		  if (firstTime && initiallyVisible && null != splashScreen)
    		  splashScreen.ifIsShowingToFront();
 		  return MainWindow;
   	  }


   	  public void openFileChooser(ApplicationSkeleton pAppSkel)
	  { _doOpenCommand();
  		}

      public void spawnNewFrame(ApplicationSkeleton pAppSkel,
											boolean initiallyVisible)
     {/* This application doesn't spawn new frames. */
     }


    /**
     * Called when the user quits the applet.  Checks that files are submitted
     * and settings are saved before exiting.
     */
    public boolean doQuitCommand(boolean force)
    {

	String curDir = MainWindowPanel.currentDirectory();
	// Hosts are updated only when the user has moved away from the initial directory.
	if (null != curDir && !curDir.equals(initialDirectory()))
	    dataModel.updateHosts(null);
	// Asks only while nothing has been submitted and the list still holds files. Answering No
	// keeps the program running.
	if (!_fSubmissionMade && 0 < MainWindowPanel.getFRV().size()) {
	    if (JOptionPane.NO_OPTION==
		    DialogFactory.showConfirmDialog(MainWindow,
						    NO_SUBMISSION_MSG,
						    NO_SUBMISSION_TITLE,
						    JOptionPane.YES_NO_OPTION,
						    JOptionPane.WARNING_MESSAGE))
		return false;
	}
	// test for dirty settings and confirm that they be saved
	if (dataModel.settingsDirty()) {
	    int result =
		DialogFactory.showConfirmDialog(MainWindow,SETTINGS_CHANGED_MSG,
						SETTINGS_CHANGED_EXPLANATION,
						SETTINGS_CHANGED_TITLE,
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE);
	    // Cancel aborts the quit. A preference-store failure while saving also aborts it, so
	    // settings are not lost silently. Any other answer, such as No, quits without saving.
	    switch(result) {
	    case JOptionPane.YES_OPTION:
		try {
		    dataModel.saveSettings();
		    dataModel.flushPreferences();
		} catch (BackingStoreException e) {
		    return false;
		} break;
	    case JOptionPane.CANCEL_OPTION: return false;
	    }
	}
	// Exits the process, so the return below is never reached.
	System.exit(0);
	return true;
    }

    /**
     *  Called when the user selects the About option in the Help menu.
     *  It pops up an appropriate dialog.
     */
    public void handleAbout(){
      // Reuses or replaces the current splash screen so that About shows a single instance.
      _fSplashScreen = OPSplashScreen.reset(_fSplashScreen, MainWindow, true, SUBMIT_SPLASH, _pAppSkel.getVersionTextLocation(),_pAppSkel.getVersionNumber());
      _fSplashScreen.setVisible(true);
      if(OPPlatformInfo.JavaPredates1_2()) _fSplashScreen.toFront();
      }

    /**
     *  Adds the file to the submit list if it is a directory or of a
     *  submissible kind; otherwise tells the user it is not.
     */
    public void handleOpenFile(File f){

        FileRecord fr = new FileRecord(f);
        int kind = fr.getCreatorAndKind();
        // Directories are always accepted. Other files are accepted only by kind.
        if(fr.isDirectory()||kind==1||kind==2||kind==3||kind==4||kind==6)
          addToSubmitList(fr);
        else DialogFactory.showMessageDialog(MainWindow, WRONG_KIND_FILE1 + FileRecord.normalizeFilename(f.getName()) + WRONG_KIND_FILE2,WRONG_KIND_FILE_TITLE,JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Add to the list of files in the lower window a record of a file that should be sent to the server.
     * @param  fr  The file record to add
     */
    public void addToSubmitList(FileRecord fr) {
        MainWindowPanel.addToSubmitList(fr);
    }

    public static void ChangeStatusMessage(Object source,String string)
    { MainWindowPanel.actionPerformed(new StatusChangedEvent(source,string));   }


	/** Returns the initial directory for the file dialog.
	 * All the static/global info is in SubmitDataModel.
	 **/
   public static String initialDirectory() {
	// Needs sApp to be set. panic sets it back to null.
	return sApp.dataModel.initialDirectory();
       }


}
