/*
 * Holds the shared settings of the submission client: grader host, port and CGI paths, timeout
 * values, form field names, server result codes, connection status codes and their messages, GUI
 * layout numbers, colours and fonts, and the user-facing text. All values are interface fields, so
 * they are implicitly public, static and final, and a class that implements the interface can use
 * them without qualification. Most are compile-time constants. VERSION_NUMBER, SUBMIT_SPLASH,
 * GRADER_PORT_STRING, the headers built from VERSION_NUMBER, and the fonts are computed when the
 * interface is initialized, so reading one of them runs the Submit, OPPlatformInfo, class-resource
 * and Gestalt calls. The explanation texts are assembled from the LINE_* sentences with HTML list
 * and line-break tags.
 */
package dravezo.submit;

import java.net.URL;

import dravezo.util.Gestalt;
import dravezo.util.OPPlatformInfo;

/**
 * Declares only constants and no methods, so implementing it adds names and never obligations.
 */
public interface OPSupplicantConstants {

    /**
     * Built from Submit's major and minor version through Integer.toString, so this is not a
     * compile-time constant and is read at run time. The value is "3.0", and USER_FILE_HEADER and
     * HOST_FILE_HEADER embed it.
     */
    static final String VERSION_NUMBER =
	Integer.toString(Submit.APP_VERS_MAJOR) + "." +
	Integer.toString(Submit.APP_VERS_MINOR);

    static final String SUBMIT_CREATOR_STRING = "OPSt";
                                                              
    /**
     * Class.getResource resolves this relative path against OPSupplicant's package and returns
     * null when the image is absent, so SUBMIT_SPLASH can be null. Mac systems get the first image
     * and every other platform gets the win image.
     */
    static final URL SUBMIT_SPLASH = 
    OPSupplicant.class.getResource(OPPlatformInfo.isOSMac() ? "images/Submit.splash.png" : "images/Submit.win.splash.png");

    static final boolean DEFAULT_USE_JCONFIG = false;
    
    /**
     * These bound the submit timeout from below and above, and the upper bound is ten times the
     * lower.
     */
    static final int SUBMIT_MIN_TIMEOUT = 30000;
    static final int SUBMIT_MAX_TIMEOUT = 300000;
                                                              
    static final int STATUS_TIMEOUT = 5000;                                                              
                                                              
    /**
     * Ten files at this factor come to 10 × 500 = 5000, which equals STATUS_TIMEOUT.
     */
    static final int PER_FILE_TIMEOUT_FACTOR = 500;                                                              

    /**
     * Shares its name with the "Very Patient" Timeout setting that LINE_TRY_INC_PATIENCE tells
     * users to choose.
     */
    static final int VERY_PATIENT_DELTA = 45000;

    /**
     * Upper-case field names with spaces, separate from the *_LABEL strings the user sees. Five
     * are defined.
     */
    static final String BOOKID_FIELD_NAME = "BOOK ID FIELD";
    static final String STUDNAME_FIELD_NAME = "STUDENT NAME FIELD";
    static final String STUDMAIL_FIELD_NAME = "STUDENT EMAIL FIELD";
    static final String INSTNAME_FIELD_NAME = "INSTRUCTOR NAME FIELD";
    static final  String INSTMAIL_FIELD_NAME = "INSTRUCTOR MAIL FIELD";

  /**
   * Same text as DESKTOP_BUTTON_LABEL, but a separate constant, so changing one leaves the other
   * as it is.
   */
  static final String LPL_DESKTOP_STRING = "Desktop";
                                                              
  static final String GRADER_PROTOCOL = "submit";
  /**
   * Standard HTTP method names. GET_METHOD is kept apart from the default REQUEST_METHOD.
   */
  static final String REQUEST_METHOD = "POST" ;
  static final String GET_METHOD = "GET" ;

  static final String GG_STANFORD = "grader1.example";
  static final String GG_INDIANA = "grader2.example";
  
  static final int GRADER_PORT = 80;
  /**
   * Built by Integer.toString at initialization, so it always reads as the digits of GRADER_PORT,
   * "80" here, and is not a compile-time constant.
   */
  static final String GRADER_PORT_STRING = Integer.toString(GRADER_PORT);
  /**
   * Each path begins with "/" and names a CGI script on the grader host.
   */
  static final String GRADER_PROGRAM = "/cgi/nph-supplicant.tcl";
  static final String STATUS_PROGRAM = "/cgi/gg-status.tcl";
  static final String MONITOR_PROGRAM = "/cgi/nph-ggmon.tcl";
                                                              
  /**
   * An RGB triple of 20, 9, 138, a dark blue.
   */
  static final java.awt.Color BG_COLOR = new java.awt.Color(20, 9, 138);
  static final java.awt.Color BG_COLOR_MAGIC = java.awt.Color.red;   // hope never to see it

  static final int MAX_SUBMISSIBLE_SIZE = 1048576; // 1MB in bytes
  /**
   * Five is also the count of *_FIELD_NAME constants and of SUBMISSIBLE_FILE_NAMES entries. If the
   * code must keep it equal to either, change them together.
   */
  static final int NUM_STRINGS = 5;
  static final String KEY_BOOK_ID = "DIKoob";

  /**
   * Float components are scaled by 255 and rounded, so 0.9 gives 230 in each channel.
   * FIELD_BG_COLOR, BUTTON_BG_COLOR and PANEL_BG_COLOR refer to this same object, so changing it
   * recolours all three.
   */
  static final java.awt.Color COMPONENT_BG_COLOR = new java.awt.Color(.9f, .9f, .9f);
    
  static final int LABEL_LEFT = 0;	// column position of label
  static final int LABEL_WIDTH = 3;	// number of columns for label

  /**
   * FIELD_LEFT is a literal 3 that equals LABEL_LEFT + LABEL_WIDTH, which puts the field directly
   * right of the label. If the label columns change, this must be updated by hand.
   */
  static final int FIELD_LEFT = 3;	// column position of field
  static final int FIELD_WIDTH = 4;	// number of columns for field
  static final int FIELD_CHARS = 25;	// width of fields

  static final java.awt.Color FIELD_FG_COLOR = java.awt.Color.black;	// field text
  static final java.awt.Color FIELD_BG_COLOR = COMPONENT_BG_COLOR;  // field bg

  /**
   * Derived as 3 + 4 = 7, the first column after the label (0–2) and the field (3–6). It follows
   * LABEL_WIDTH and FIELD_WIDTH automatically, but not FIELD_LEFT.
   */
  static final int LIST_LEFT = LABEL_WIDTH + FIELD_WIDTH; // column position of lists
  static final int LIST_HEIGHT = 6;		// height
  static final int LIST_WIDTH = 4;		// number of columns width
  static final int LIST_LINES = 12;		// number of lines in file selector

  static final int MAIN_WIND_LIST_COLS = 200;
  static final int AF_WIND_LIST_COLS = 250;
  /**
   * Same 230, 230, 230 gray as COMPONENT_BG_COLOR, but a separate object, so it does not follow
   * changes to that colour.
   */
  static final java.awt.Color LIST_COLOR = new java.awt.Color(.9f, .9f, .9f); // gray

  static final java.awt.Color BUTTON_BG_COLOR = COMPONENT_BG_COLOR;
  static final java.awt.Color BUTTON_TEXT_COLOR = java.awt.Color.black;
  /**
   * Scaled and rounded, the floats give RGB 255, 222, 222.
   */
  static final java.awt.Color LABEL_COLOR = new java.awt.Color(1f, .87f, .87f); // pink
  static final java.awt.Color FOCUS_COLOR = java.awt.Color.cyan;
  static final java.awt.Color PANEL_BG_COLOR = COMPONENT_BG_COLOR;

  /**
   * Each font comes from a call to Gestalt.FontDecode made at interface initialization. All are
   * plain SansSerif at 12 points except TITLE_FONT at 20.
   */
  static final java.awt.Font LABEL_FONT = Gestalt.FontDecode("SansSerif", java.awt.Font.PLAIN,
                                                             12);
  static final java.awt.Font EG_FONT = Gestalt.FontDecode("SansSerif", java.awt.Font.PLAIN, 12);
  static final java.awt.Font LIST_FONT = Gestalt.FontDecode("SansSerif", java.awt.Font.PLAIN, 12);
  static final java.awt.Font TITLE_FONT = Gestalt.FontDecode("SansSerif", java.awt.Font.PLAIN, 20);
  static final java.awt.Font TEXT_FIELD_FONT =
      Gestalt.FontDecode("SansSerif", java.awt.Font.PLAIN, 12);
  static final java.awt.Font STATUS_FONT =
      Gestalt.FontDecode("SansSerif", java.awt.Font.PLAIN, 12);

  /**
   * Connection states are all negative, so none can equal the positive server result codes below.
   * They are grouped by tens: -100s for start and URL, -110s for progress and cancel, -120s for
   * host, route and refusal, -130s for timeout and interruption, -190s for unexpected cases.
   */
  static final int CONN_NOT_STARTED   = -100;
  static final int CONN_BAD_URL       = -101;
  static final int CONN_IN_PROGRESS   = -110;
  static final int CONN_CANCELED      = -111;
  static final int CONN_HOST_UNKNOWN  = -120;
  static final int CONN_NO_ROUTE_TO_HOST = -121;
  static final int CONN_REFUSED       = -122;
  static final int CONN_TIMED_OUT     = -130;
  static final int CONN_INTERRUPTED   = -131;
  static final int CONN_ERROR_UNEXPECTED     = -190;
  static final int CONN_EXCEPTION_UNEXPECTED = -191;
  /**
   * Each message pairs by name suffix with a CONN_* code above, for example MSG_REFUSED with
   * CONN_REFUSED (-122).
   */
  static final String MSG_NOT_STARTED       = "Not started";
  static final String MSG_IN_PROGRESS       = "In progress";
  static final String MSG_CANCELED          = "Canceled";
  static final String MSG_HOST_UNKNOWN      = "Host unknown";
  static final String MSG_NO_ROUTE_TO_HOST  = "No route to host";
  static final String MSG_REFUSED           = "Connection refused";
  static final String MSG_TIMED_OUT         = "Connection timed out";
  static final String MSG_INTERRUPTED       = "Connection interrupted";
  static final String MSG_EXCEPTION_UNEXPECTED = "Unexpected exception";

  // representation of empty strings //
  static final String STRING_NULL_REP = "''";

  /**
   * 200 and 204 are the standard HTTP OK and No Content status codes.
   */
  static final int SUCCESS = 200;
  static final int NO_RESPONSE = 204;
  /**
   * Server-side result codes numbered without gaps from 420 to 434, inside the 4xx range that HTTP
   * uses for client errors. Each name describes a problem with the request or the registration
   * data.
   */
  static final int ILL_FORMED_QUERY = 420;
  static final int NO_BOUNDARY = 421;
  static final int MULTIPLE_FILES_SAME_NAME =
    422;
  static final int BAD_FORM_DATA = 423;
  static final int INCOMPLETE_INFO = 424;
  static final int INCOMPLETE_OPT_INFO = 425;
  static final int UNREGISTERED_INSTRUCTOR = 426;
  static final int UNSUPPORTED_METHOD = 427;
  static final int BOOK_ID_NOT_REGD_TO_STUDENT = 428;
  static final int BOOK_ID_NOT_REGD_TO_STUDENT_SOFT = 429;
  static final int PRECOND_ERROR = 430;
  static final int NOT_LEGAL_ID = 431;
  static final int NO_FILES = 432;
  static final int UPGRADE_SUBMIT = 433;
  static final int BOGUS_EMAIL_ADDR = 434;
                                                              
  /**
   * The numbering runs without gaps from 520 to 532, inside HTTP's 5xx server-error range. These
   * cover failures in the grader's own storage, databases, locking and logging.
   */
  static final int DATE_ERROR = 520;
  static final int SUBMISSION_EXISTS = 521;
  static final int MKDIR_ERROR = 522;
  static final int WRITE_SUBMITTED_FILE_ERROR =
      523;
  static final int WRITE_INFO_FILE_ERROR = 524;
  static final int INSTRUCTOR_DB_ERROR = 525;
  static final int STUDENT_DB_NOT_READABLE = 526;
  static final int STUDENT_DB_NOT_WRITABLE = 527;
  static final int PRECOND_DB_ERROR = 528;
  static final int LOCK_ERROR = 529;
  static final int UNLOCK_ERROR = 530;
  static final int UNSPECIFIED_SERVER_ERROR =
      531;
  static final int CANT_OPEN_LOGFILE = 532;


  // NAMES OF HTTP RESPONSE HEADERS //                                                            
  static final String HOST_HEADER  = "X-Active-Hosts";
  
  // LABELS AND THE LIKE FOR MAIN GUI //
  static final String ID_LABEL = "Registration ID";
  /**
   * Each *_LABEL has a matching *_EG sample value, and EG_STRING "E.g., " together with EG_FONT
   * serve for showing such samples.
   */
  static final String ID_EG = "L11-1234567";
  
  static final String STUD_NAME_LABEL = "Your Name";
  static final String STUD_NAME_EG = "Alfred Tarski";
  
  static final String STUD_MAIL_LABEL = "Your Email Address";
  static final String STUD_MAIL_EG = "student@school.example";
  
  static final String INST_NAME_LABEL = "Instructor's Name";
  static final String INST_NAME_EG = "Frederic Brenton Fitch";
  
  static final String INST_MAIL_LABEL = "Instructor's Email Address";
  static final String INST_MAIL_EG = "instructor@school.example";

  static final String ADD_FILE_WINDOW_TITLE = "Select Files for Submission";
  static final String ADD_FILE_BUTTON_TITLE = "Change Files To Submit";
  static final String INITIAL_ADD_FILE_BUTTON_TITLE = "Choose Files To Submit";
  static final String SUBMIT_BUTTON_TITLE = "Submit Files";
  static final String SUBMIT_BUTTON_CANCEL = "Cancel Submission";
  static final String STATUS_BUTTON_TITLE = "GG Status";
  static final String STATUS_BUTTON_CANCEL = "Cancel GG Status";
  static final String QUIT_BUTTON_TITLE = "Quit";
  static final String HELP_BUTTON_TITLE = "Help";

  static final String MAIN_WINDOW_TITLE = "Submit Files to be Graded";

  static final String PERSONALITY_LABEL = "Personality";
  static final String TIMEOUT_LABEL = "Timeout";

  static final String PREFERRED_SERVER_CB_LABEL = "Use Preferred Grade Server";
  static final String LOAD_BALANCING_CB_LABEL = "Use Load Balancing";
  static final String USE_PROXY_CB_LABEL = "Use Proxy Server";

  static final String SEND_TO_LABEL = "Send Grade Report To:";
  static final String JUST_ME_LABEL = "Just Me";
  static final String INSTRUCTOR_TOO_LABEL = "Instructor Too";

  static final String CONFIRM_DIALOG_TITLE = "Confirm Submission";
  static final String ADD_TEXT_MESSAGE_BUTTON = "Add Text Message";
  static final String PROCEED_BUTTON = "Proceed";

  static final String MUST_CHECK_A_BOX = "You must make a selection.";
  static final String MISSING_INFO = "Missing Information";

  // status messages //
  static final String CHECKING_INFO_STATUS = "Checking information...";
  /**
   * The "<br>" tag here and in SETTINGS_CHANGED_EXPLANATION is an HTML line break, so these
   * strings need a component that renders HTML.
   */
  static final String CHECK_A_BOX_EXPLANATION = "You must indicate whether you want to send a<br>copy of the report to your instructor, or just to yourself.";
  static final String MSG_STAT_LOAD_BALANCING = "Load balancing...";
  static final String MSG_STAT_SUBMIT_START = "Submitting files...";  
  static final String MSG_STAT_SUBMIT_CANCEL = "Submission canceled.";
  /**
   * The *_PROB strings end in ", " so that a message can follow. For example, "While submitting
   * files, " + MSG_TIMED_OUT reads "While submitting files, Connection timed out".
   */
  static final String MSG_STAT_SUBMIT_PROB = "While submitting files, ";
  static final String MSG_STAT_STATUS_START = "Getting GG status...";
  static final String MSG_STAT_STATUS_CANCEL = "GG status canceled.";
  static final String MSG_STAT_STATUS_PROB   = "While getting GG status, ";

  static final String INIT_STATUS_TEXT =
        "Enter required information into text fields.";
  static final String SUBMIT_STATUS_TEXT = "Select files to submit.";
  static final String INVALID_ID_TEXT = "The Registration ID is invalid.";
  static final String EMPTY_ID_TEXT = "The Registration ID is empty.";
  static final String INVALID_MANDEMAIL_TEXT =
      "Your Email address is invalid.";
  static final String EMPTY_MANDEMAIL_TEXT = "Your Email address is empty.";
  static final String INVALID_MANDNAME_TEXT = "Your name field is empty.";
  static final String EMPTY_OPTEMAIL_TEXT =
      "Instructor's Email address is empty.";
  static final String INVALID_OPTEMAIL_TEXT =
      "Instructor's Email address is invalid.";
  static final String INVALID_OPTNAME_TEXT =
      "Instructor's name field is empty.";
  /**
   * BOTH_OPTTEXTS_NEEDED allows name and email to be empty together, while NO_INSTRUCTOR_DATA
   * requires both to be present.
   */
  static final String BOTH_OPTTEXTS_NEEDED =
      "Instructor's name and email must both be either specified or empty.";
  static final String NO_INSTRUCTOR_DATA =
      "Instructor's name and email must both be specified.";
  static final String NO_FILES_MESSAGE = "You haven't chosen files to submit.";

  static final String WONT_RUN_ON_CLASSIC =
    "This version of Submit will not run on Mac OS Classic.  Please use Submit 1.x";

  static final String WONT_RUN_WITHOUT_SWING =
    "This version of Submit requires at least Java 1.2.  Please use Submit 1.x or upgrade your installed Java.";

  static final String SETTINGS_DIALOG_TITLE = "Preferences";
  static final String SETTINGS_CHANGED_TITLE = "Settings Changed";
  static final String SETTINGS_CHANGED_MSG = "Save settings?";
  static final String SETTINGS_CHANGED_EXPLANATION =
        "The information on the main page of Submit has<br>changed."
        + "  This information will be lost if you do not save it.";
  static final String NO_SUBMISSION_MSG = "You have not submitted files.  Really Quit?";
  static final String NO_SUBMISSION_TITLE = "No files submitted";

  static final String SAVE_FILE_WARNING =
        "Your book ID is your password for grading.  Save files only to your personal disks.";

  static final String FILES_SENT_TEXT = "Files sent.  Waiting for response.";
  static final String SENDING_FILES_TEXT = "Sending files...";
  static final String PREP_SUBM_TEXT = "Preparing submission...";
  static final String OPENING_TEXT = "Opening connection...";

  static final String CONFIRM_DIALOG_HEADER = "Really submit these files?";

  /**
   * A file name goes before WRONG_TYPE_FILE and between FILE_IN_LIST1 and FILE_IN_LIST2. For
   * example, FILE_IN_LIST1 + "a" + FILE_IN_LIST2 gives A file called "a" is already in the
   * submission list.
   */
  static final String WRONG_TYPE_FILE = " is not an appropriate file.";
  static final String FILE_IN_LIST1 = "A file called \"";
  static final String FILE_IN_LIST2 = "\" is already in the submission list.";

  static final String WRONG_TYPE_FILE_TITLE = "Wrong Type File";
  static final String IN_LIST_TITLE = "Duplicate File";
  static final String NOT_SOLN_FILE_MSG = "is not the name of a solution file.";
  /**
   * Unlike FILE_IN_LIST1/2, these pieces carry no quotes and no end spaces, and neither does
   * NOT_SOLN_FILE_MSG, so the code that joins them must insert the separators.
   */
  static final String DUP_FILE_MSG1 = "A file called";
  static final String DUP_FILE_MSG2 = "is already in the submission list";

  /**
   * Every prefix below is exactly two characters: one escaped character plus a space, "* ", and
   * two spaces. Any new prefix must keep PREFIX_LENGTH characters if names are to be recovered by
   * dropping that many.
   */
  static final int PREFIX_LENGTH = 2;
  static final String FOLDER_PREFIX = "\u0192 ";
  static final String NOT_SUBMISSIBLE_PREFIX = "* ";
  static final String SUBMISSIBLE_PREFIX     = "  ";

  static final String YES_STRING = "Yes";
  static final String NO_STRING = "No";

  static final String ADD_FILES_IN_FOLDER_MSG = "Add all files in folder";
  static final String ADD_FILES_IN_FOLDER_TITLE = "Add All Files";

  /**
   * The field is final, but the array's elements can still be written, and all five entries are
   * shared by every class that reads them.
   */
  static final String[] SUBMISSIBLE_FILE_NAMES =
         {"proof", "world", "sentences", "table", "solution"};

  static final String ALL_FILES_CB_LABEL = "All Files";
  static final String SUBMISSIBLE_FILES_CB_LABEL = "Solution Files";
  static final String RIGHTKIND_FILES_CB_LABEL = "LPL Files";
  static final String TABLE_FILES_CB_LABEL = "Table Files";
  static final String PROOF_FILES_CB_LABEL = "Proof Files";
  static final String WORLD_FILES_CB_LABEL = "World Files";
  static final String SENTENCE_FILES_CB_LABEL = "Sentence Files";

  static final boolean SHOW_ALL_INITIALLY = true;

  static final String PARENT_BUTTON_LABEL = "Parent";
  static final String DESKTOP_BUTTON_LABEL = "Desktop";
  static final String ADD_BUTTON_LABEL = "Add >>>";
  static final String ADD_ALL_BUTTON_LABEL = "Add All";
  static final String REMOVE_BUTTON_LABEL = "<<< Remove";
  static final String REMOVE_ALL_BUTTON_LABEL = "Remove All";
  static final String REFRESH_BUTTON_LABEL = "Refresh";
  static final String OPEN_BUTTON_LABEL = "Open";
  static final String DONE_BUTTON_LABEL = "Done";
  static final String SKIP_REST_BUTTON_LABEL = "Skip Remaining Files";
  static final String REVERT_STRING = "Revert";
  static final String DEFAULTS_STRING = "Defaults";
  static final String LOAD_STRING = "Load from File";

  /**
   * The command strings differ from the displayed labels, for example ADD_BUTTON_LABEL "Add >>>"
   * against ADD_BUTTON_COMMAND "add".
   */
  static final String DESKTOP_BUTTON_COMMAND = "desktop";
  static final String HOME_BUTTON_COMMAND = "home";
  static final String ADD_BUTTON_COMMAND = "add";
  static final String ADD_ALL_BUTTON_COMMAND = "addAll";
  static final String REMOVE_BUTTON_COMMAND = "remove";
  static final String REMOVE_ALL_BUTTON_COMMAND = "removeAll";
  static final String REFRESH_BUTTON_COMMAND = "refresh";
  static final String OPEN_BUTTON_COMMAND = "open";
  static final String DIR_BUTTON_COMMAND = "dir";
  static final String DONE_BUTTON_COMMAND = "done";
  static final String CANCEL_BUTTON_COMMAND = "cancel";

  /**
   * Same text as ADD_TEXT_MESSAGE_BUTTON, kept as a separate constant.
   */
  static final String ADD_MSG_STRING = "Add Text Message";
  static final String EDIT_MSG_STRING = "Edit Text Message";

  static final String TEXT_MSG_TITLE = "Text Message to be included in Report";

  static final String ERROR_SETTINGS_TITLE = "Error loading settings";
  static final String ERROR_SETTINGS_MSG = "The settings file was not read.";

  static final String WRONG_KIND_FILE1 = "The file \"";
  static final String WRONG_KIND_FILE2 = "\" is not of the right kind.";
  static final String WRONG_KIND_FILE_TITLE = "Not a Submissible File";

  static final String OPEN_MENU_ITEM = "Choose File to Submit...";

  static final String OPEN_PREFS_MENU_ITEM = "Load Preference File...";

  static final String LPL_SITE = "http://courseware.example";
  /**
   * A compile-time constant that contains a newline ("\n") rather than HTML, followed by LPL_SITE.
   */
  static final String MISSING_BROWSER_MSG = "Couldn't find web browser to display help.\nVisit "+LPL_SITE;
  static final String MISSING_BROWSER_TITLE = "No Help";

  static final String PANIC = "Panic";
  static final String MISSING_CLASS_MSG = "Missing Class: ";
  static final String OOM_MSG ="Insufficient memory.  Try quitting some other applications.";
  static final String UNKNOWN_ERROR_MSG="An unknown error occurred (possibly insufficient memory).  Try quitting some other applications.";

  static final String INIT_FILE_NAME = "Submit User Data";
  /**
   * With major version M and minor version N, this reads "Submit User Data (Submit M.N)", so the
   * header text changes whenever either number changes.
   */
  static final String USER_FILE_HEADER =
    "Submit User Data (Submit " + VERSION_NUMBER + ")";

  static final String HOST_FILE_NAME = "Submit Host Data";
  static final String HOST_FILE_HEADER =
    "Submit Host Data (Submit " + VERSION_NUMBER + ")";

  static final String OPEN_DIALOG_TITLE = "Open Data File";
  static final String SAVE_DIALOG_TITLE = "Save Data File";

  static final String CANCEL_STRING = "Cancel";
  static final String OK_STRING = "OK";
  static final String SAVE_STRING = "Save";
  static final String DONT_SAVE_STRING = "Don't Save";

  static final String EG_STRING = "E.g., ";
  static final String WAS_STRING = "was ";
  static final String ERROR_STRING = "Error";   // error title

  // file selector //

  static final String DELETED_OR_MOVED_MSG = "has been deleted or moved.";
  /**
   * These messages begin without a subject, so the file name is placed before them.
   */
  static final String TOO_BIG_MSG = "is too big too submit.";
  static final String EMPTY_FILE_MSG = "is empty (zero bytes long).";
  static final String INLIST_MSG = "is already in the list.";
  static final String ILL_NAMED_FILE = "Badly named file";

  // connection problems
  static final String LINE_PROB_CONN_GG = "Grade Grinder Connection Problem";
  static final String LINE_PROB_CONN_PROXY = "Proxy Server Connection Problem";
  static final String LINE_TIMEOUT_PREFS = "Application Timeout";
  /**
   * These lines end in "to " and "from ", so the name of the server goes directly after them.
   */
  static final String LINE_WHILE_SENDING = "Encountered a problem while sending data to ";
  static final String LINE_WHILE_RECEIVING =
      "Encountered a problem while waiting for a response from ";
  static final String LINE_APP_TIMEOUT =
      "An application timer expired before receiving any network response.";
  static final String LINE_TRY_INC_PATIENCE =
      "Try increasing the Timeout setting to Very Patient in Preferences.";
  static final String LINE_CHECK_NET =
      "Check your network connection/configuration.";
  /**
   * This is the only LINE_* sentence with an embedded "\n", even though it is placed inside HTML
   * list items.
   */
  static final String LINE_CHECK_EMAIL =
      "It is possible that the submission was successful, so\n" +
      "you might check your email for a Grade Report.";

  static final String LINE_CHECK_PREFS =
      "Check your connection settings in Preferences.";
  static final String LINE_VISIT_LPL =
      "If this problem persists, read the FAQ at " + LPL_SITE;

  /**
   * The submit variants add LINE_CHECK_EMAIL because a timeout after sending does not prove the
   * submission failed. The proxy variants add LINE_CHECK_PREFS.
   */
  static final String EXPLAIN_APP_TIMEOUT_SUBMIT_GG =
        LINE_APP_TIMEOUT +
        "<UL><LI>" +
        LINE_TRY_INC_PATIENCE +
        "</LI><LI>" +
        LINE_CHECK_EMAIL +
        "</LI><LI>" +
        LINE_CHECK_NET +
        "</LI></UL>" +
        LINE_VISIT_LPL;

  /**
   * The items appear in this order: patience, email, preferences, network, followed by
   * LINE_VISIT_LPL.
   */
  static final String EXPLAIN_APP_TIMEOUT_SUBMIT_PROXY =
        LINE_APP_TIMEOUT +
        "<UL><LI>" +
        LINE_TRY_INC_PATIENCE +
        "</LI><LI>" +
        LINE_CHECK_EMAIL +
        "</LI><LI>" +
        LINE_CHECK_PREFS +
        "</LI><LI>" +
        LINE_CHECK_NET +
        "</LI></UL>" +
        LINE_VISIT_LPL;

  /**
   * Status variants omit LINE_CHECK_EMAIL because no submission is involved.
   */
  static final String EXPLAIN_APP_TIMEOUT_STATUS_GG =
        LINE_APP_TIMEOUT +
        "<UL><LI>" +
        LINE_TRY_INC_PATIENCE +
        "</LI><LI>" +
        LINE_CHECK_NET +
        "</LI></UL>" +
        LINE_VISIT_LPL;

  static final String EXPLAIN_APP_TIMEOUT_STATUS_PROXY =
        LINE_APP_TIMEOUT +
        "<UL><LI>" +
        LINE_TRY_INC_PATIENCE +
        "</LI><LI>" +
        LINE_CHECK_PREFS +
        "</LI><LI>" +
        LINE_CHECK_NET +
        "</LI></UL>" +
        LINE_VISIT_LPL;

  /**
   * The *_ITEMS strings hold bare "<LI>" items with no enclosing "<UL>", so they must be wrapped
   * in a list, as the *_LIST and later constants do.
   */
  static final String EXPLAIN_CONN_ERR_UNKNOWN_ITEMS =
        "<LI>" +
        LINE_CHECK_PREFS +
        "</LI><LI>" +
        LINE_CHECK_NET +
        "</LI>";

  /**
   * Same items as EXPLAIN_APP_TIMEOUT_STATUS_GG, but without its leading LINE_APP_TIMEOUT and
   * trailing LINE_VISIT_LPL.
   */
  static final String EXPLAIN_CONN_TIMED_OUT_GG =
        "<UL><LI>" +
        LINE_TRY_INC_PATIENCE +
        "</LI><LI>" +
        LINE_CHECK_NET +
        "</LI></UL>";

  static final String EXPLAIN_CONN_TIMED_OUT_PROXY_ITEMS =
        "<LI>" +
        LINE_TRY_INC_PATIENCE +
        "</LI><LI>" +
        LINE_CHECK_PREFS +
        "</LI><LI>" +
        LINE_CHECK_NET +
        "</LI>";

  static final String EXPLAIN_CONN_REFUSED_GG       = "";
  /**
   * A one-item list pointing users at the Preferences connection settings.
   */
  static final String EXPLAIN_CONN_REFUSED_PROXY =
        "<UL><LI>" + LINE_CHECK_PREFS + "</LI></UL>";

  /**
   * The grader variant advises only a network check, while the proxy variant below also adds
   * LINE_CHECK_PREFS.
   */
  static final String EXPLAIN_CONN_HOST_UNKNOWN_GG =
        "<UL><LI>" + LINE_CHECK_NET + "</LI></UL>";

  /**
   * This list, the one after it and the last two have identical text. Separate names let each
   * error case be reworded on its own.
   */
  static final String EXPLAIN_CONN_ERR_UNKNOWN_LIST =
        "<UL>" +
        EXPLAIN_CONN_ERR_UNKNOWN_ITEMS +
        "</UL>";

  static final String EXPLAIN_CONN_HOST_UNKNOWN_PROXY =
        "<UL>" +
        EXPLAIN_CONN_ERR_UNKNOWN_ITEMS +
        "</UL>";

  /**
   * Wraps EXPLAIN_CONN_TIMED_OUT_PROXY_ITEMS, so unlike the unknown-host proxy text it starts with
   * the patience advice.
   */
  static final String EXPLAIN_CONN_TIMED_OUT_PROXY =
        "<UL>" +
        EXPLAIN_CONN_TIMED_OUT_PROXY_ITEMS +
        "</UL>";

  static final String EXPLAIN_CONN_UNEXPECTED_GG =
        "<UL>" +
        EXPLAIN_CONN_ERR_UNKNOWN_ITEMS +
        "</UL>";

  static final String EXPLAIN_CONN_UNEXPECTED_PROXY =
        "<UL>" +
        EXPLAIN_CONN_ERR_UNKNOWN_ITEMS +
        "</UL>";

}
