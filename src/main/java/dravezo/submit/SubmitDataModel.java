/*
 * Holds the data of a submission client's main window and settings, keeps it in the Java
 * Preferences node for its package, and runs the submit and status queries to a list of grader
 * servers. At construction it loads the saved user fields and the server list. When the Submit
 * button fires, the field values are validated into a query string and handed with the chosen
 * files to a SubmitThread, which may load-balance first. ConnectionProgressor runs each query on a
 * timed daemon thread, turns the pressed button into a cancel button, and shows the result dialog.
 * QueryState lets only one query or dialog run at a time by saving, disabling and restoring the
 * button bar, and it keeps per-connection statistics that the next submission sends and then
 * clears. setButtonBar must be called before any button action reaches this model.
 */
package dravezo.submit;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.JOptionPane;

import dravezo.awt.DialogFactory;
import dravezo.awt.WidgetFactory;
import dravezo.net.URI;
import dravezo.util.AbstractAsyncFutureAdapter;
import dravezo.util.DefaultPreferencesModel;
import dravezo.util.Gestalt;
import dravezo.util.IAbstractAsyncFuture;
import dravezo.util.ICompletionListener;
import dravezo.util.JavaUtilities;
import dravezo.util.MyRunnable;
import dravezo.util.OPPlatformInfo;
import dravezo.util.PreferencesModel;
import dravezo.util.PreferencesPanel;
import dravezo.util.Progressor;
import dravezo.util.TimedThread;

/**
 * Listens both to the form's text fields, to mark them dirty, and to the Submit and Status
 * buttons, whose action commands switch between a start title and a cancel title.
 */
public class SubmitDataModel extends DefaultPreferencesModel
    implements TextListener,
	       ActionListener,
	       PersonalityConstants,
               OPSupplicantConstants,
	       PreferencesModel
{
    /**
     * Debug switches read once per class; when they are false, stack traces and diagnostic prints
     * are suppressed.
     */
    private static final boolean _DEBUGGING_ = Gestalt.DEBUGclass(SubmitDataModel.class);
    private static final boolean _DEBUG_DIALOG_ = Gestalt.DEBUGclass(SubmitDataModel.class,"dialog");
    /**
     * Shared generator used only to pick a random preferred server.
     */
    static final Random sRandomGenerator = new Random();

    /**
     * Parameter names for the submit query; the *_STATUS_ARG names carry the same values in the
     * status query built by _statusQuery.
     */
    static final String BOOK_ID_ARG = "bookID";
    static final String BOOK_ID_STATUS_ARG = "bookid";
    static final String STUD_NAME_ARG = "studentName";
    static final String STUD_NAME_STATUS_ARG = "realname";

    static final String STUD_MAIL_ARG = "studentEmail";
    static final String STUD_MAIL_STATUS_ARG = "emailaddr";

    static final String INST_NAME_ARG = "instructorName";
    static final String INST_MAIL_ARG = "instructorEmail";
    
    /**
     * Preference key for a stored book id; if present, the id is loaded into the form and marked
     * magic, and then it is written back on save.
     */
    static final String KEY_BOOK_NUMBER = "rebmuN.kooB";

    static final String KEY_STUD_MAIL = "student.email";
    static final String KEY_STUD_NAME = "student.name";

    static final String KEY_INST_MAIL = "instructor.email";
    static final String KEY_INST_NAME = "instructor.name";

    static final String KEY_PERSONALITY = "gg.personality";
    static final String KEY_TIMEOUT = "timeout.factor";
    static final String KEY_USE_LOADBALANCING = "loadbalancing.use";
    static final String KEY_USE_PROXY = "proxy.use";
    static final String KEY_PROXY_SERVER = "proxy.server";
    static final String KEY_PROXY_PORT = "proxy.port";
    static final String KEY_PROXY_URL = "proxy.url";

    static final String KEY_PREFERRED_SERVER = "server.preferred";

    /**
     * server.list holds the grader URIs joined by '|'; success and timestamp record the last
     * server that answered.
     */
    static final String KEY_GRADE_SERVERS = "server.list";
    static final String KEY_SERVER_SUCCESS = "server.success";
    static final String KEY_SERVER_TIMESTAMP = "server.timestamp";
    /**
     * Key for a separate host list that takes precedence over server.list and, once loaded, sets
     * _fHostMagic so updates cannot replace the hosts.
     */
    static final String KEY_SERVER_LIST_MAGIC = "cigaM.stsoH";
    static final String KEY_INITIAL_DIRECTORY = "directory.initial";
    static final String PROP_TRUE = "true";
    static final String PROP_FALSE = "false";

    /**
     * Display names for the patience levels; a timeout factor is an index into Timeouts, so 0 is
     * the shortest and 4 the longest.
     */
    static final String TIMEOUT_VERY_IMPATIENT = "Very Impatient";
    static final String TIMEOUT_IMPATIENT      = "Impatient";
    static final String TIMEOUT_NORMAL         = "Normal";
    static final String TIMEOUT_PATIENT        = "Patient";
    static final String TIMEOUT_VERY_PATIENT   = "Very Patient";

    public static final String Timeouts[] = {
	TIMEOUT_VERY_IMPATIENT,
	TIMEOUT_IMPATIENT,
	TIMEOUT_NORMAL,
	TIMEOUT_PATIENT,
	TIMEOUT_VERY_PATIENT
    };

    /**
     * Index of TIMEOUT_NORMAL in Timeouts.
     */
    public static final int TIMEOUT_DEFAULT = 2;



    /**
     * Text documents behind the five form fields, each created under the field-name constant that
     * changeTextFieldValue compares against.
     */
    private Object _fBookid     = WidgetFactory.getNewDocument(BOOKID_FIELD_NAME);
    private Object _fStudname   = WidgetFactory.getNewDocument(STUDNAME_FIELD_NAME);
    private Object _fStudmail   = WidgetFactory.getNewDocument(STUDMAIL_FIELD_NAME);
    private Object _fInstname   = WidgetFactory.getNewDocument(INSTNAME_FIELD_NAME);
    private Object _fInstmail   = WidgetFactory.getNewDocument(INSTMAIL_FIELD_NAME);

    /**
     * Proxy settings; _fProxyURL stays null when no valid URL was stored.
     */
    private boolean _fUseProxy = false;
    private String _fProxyServer = "";
    private String _fProxyPort = "";
    private URL _fProxyURL = null;
       
    /**
     * Built-in server list, used until a list is stored and as the fallback when a stored list
     * yields no valid URI.
     */
    static final URI[] GRADER_HOSTS = {
	GenerateURI( "grader-one.example", GRADER_PORT),
        GenerateURI( "grader-two.example", GRADER_PORT),
    };

    /**
     * Current server list; _fPreferredServerIndex indexes it and is replaced at random whenever it
     * falls out of range.
     */
    private URI[] _fGradeServers = GRADER_HOSTS;
    private int _fPreferredServerIndex;

    private boolean _fUseLoadBalancing = true;

    private int _fPersonality = PERSONALITY_DEFAULT_INDEX;
    private int _fTimeoutFactor = TIMEOUT_DEFAULT;

    /**
     * Set when the hosts came from the magic key; updateHosts and updateGraderHosts then leave the
     * list unchanged.
     */
    private boolean _fHostMagic;

    /**
     * Returns the last server that answered, but only if it is still in the current list, its
     * timestamp is not in the future, and it answered within 4 hours (4*60*60*1000 = 14,400,000
     * ms); for example, a success stored 5 hours ago yields null. A missing timestamp reads as 0,
     * which is always too old.
     */
    public URI serverSuccess() {
	String stringURI = userPreferences.get( KEY_SERVER_SUCCESS, null);
	if ( null == stringURI)
	    return null;

	URI candidate = new URI( stringURI);
	Long lastSuccessfulTime = new Long( userPreferences.getLong( KEY_SERVER_TIMESTAMP, 0));
	if ( 
	     0 > indexOfServer( candidate) // not still a valid server
	     || lastSuccessfulTime.longValue() > System.currentTimeMillis() // time has gone backwards
	     || (lastSuccessfulTime.longValue() + 4*60*60*1000) < System.currentTimeMillis() // 4 hours ago
	     ) {
	    candidate = null;
	}
	return candidate;
    }

    /**
     * The URI is always stored, but the timestamp only if it is positive and not in the future, so
     * a bad timestamp leaves the older one in place for serverSuccess to judge.
     */
    public void setServerSuccess( URI yay, long timestamp) {
	userPreferences.put( KEY_SERVER_SUCCESS, yay.toString());
	if ( 0 < timestamp && timestamp <= System.currentTimeMillis())
	    userPreferences.putLong( KEY_SERVER_TIMESTAMP, timestamp);
    }

    public void setServerSuccess( URI yay) {
	setServerSuccess( yay, System.currentTimeMillis());
    }

    /**
     * A preferred server exists only when load balancing is off and the stored index is within the
     * list; otherwise callers get null.
     */
    public URI serverPreferred() {
	if ( !getUseLoadBalancing()) {
	    int p = getPreferredHostIndex();
	    if ( 0 <= p && p < _fGradeServers.length)
		return _fGradeServers[ p];
	}
	return null;
    }

    public SubmitDataModel()
    {
	this( true);
    }

    /**
     * User properties load first because they set _fPreferredServerIndex, which
     * _loadHostProperties range-checks. If no host list is stored yet, the current list is saved.
     * Any exception is swallowed (printed only when debugging), so the fields keep their initial
     * values.
     */
    public SubmitDataModel( boolean doLoads)
    {
	try {
	    if ( doLoads) {
		_loadUserProperties();
		if ( !_loadHostProperties())
		    _saveHostProperties();
	    }
	}
	catch ( Exception e) {
	    if ( _DEBUGGING_)
		e.printStackTrace( System.err);
	}
    }

    /**
     * Sizes the saved-state array to the bar; QueryState treats a null first slot as idle, so this
     * must precede any start call and the bar must hold at least one button.
     */
    public void setButtonBar( Component buttonBar[]) {
        _fButtonBar = buttonBar;
        _fSavedButtonBarState = new ButtonState[ _fButtonBar.length];
    }


    /**
     * Each getter reads the live text of its document, so it sees the user's latest edit.
     */
    public String getBookId() {
	return WidgetFactory.getTextFromDocument( _fBookid);
    }

    public Object getBookIdDocument() {
	return _fBookid;
    }

    public String getStudname()
    {
	return WidgetFactory.getTextFromDocument( _fStudname);
    }

    public Object getStudnameDocument()
    {
	return _fStudname;
    }

    public String getStudmail()
    {
	return WidgetFactory.getTextFromDocument( _fStudmail);
    }

    public Object getStudmailDocument()
    {
	return _fStudmail;
    }

    public String getInstname() {
	return WidgetFactory.getTextFromDocument(_fInstname);
    }

    public Object getInstnameDocument() {
	return _fInstname;
    }

    public String getInstmail() {
	return WidgetFactory.getTextFromDocument(_fInstmail);
    }

    public Object getInstmailDocument() {
	return _fInstmail;
    }

    public int getPersonality() { return _fPersonality; }

    public boolean getUseLoadBalancing() { return _fUseLoadBalancing; }

    public int getPreferredHostIndex() { return _fPreferredServerIndex; }

    public URI[] getServerURIs() { return _fGradeServers; }

    public boolean getUseProxy() { return _fUseProxy; }

    public String getProxyHost() { return _fProxyServer; }

    public String getProxyPort() { return _fProxyPort; }

    /**
     * The proxy URL is hidden while proxy use is switched off, even if one is stored.
     */
    public URL getProxyURL() { return _fUseProxy ? _fProxyURL : null; }

    public int getTimeoutFactor() { return _fTimeoutFactor; }

    /**
     * One adjustment step of 45,000 ms, added once per unit of _fAppTimeoutAdjust.
     */
    static final int BASE_TIMEOUT = 3 * 15 * 1000;

    /**
     * Scales the raw timeout by 2^(factor-1) and adds 45,000 ms per adjustment step, never
     * returning less than 1. For raw 10,000 ms: Normal (2) gives 20,000; Very Impatient (0) gives
     * 5,000; Very Patient (4) with one step gives 45,000 + 80,000 = 125,000.
     */
    public int getCookedTimeout( int rawTimeout) {
	return Math.max( 1, _fAppTimeoutAdjust*BASE_TIMEOUT + (int)(rawTimeout * Math.pow( 2.0, _fTimeoutFactor-(TIMEOUT_DEFAULT-1))));
    }


    /**
     * Only at the highest patience level do failures build up: each failed op adds one 45,000 ms
     * step, and a success or a null op resets it to 1. At any lower level a success or null resets
     * it to 0, and failures change nothing.
     */
    void _adjustTimeout( IAbstractAsyncFuture op) {
	boolean veryPatient = ((Timeouts.length-1) <= _fTimeoutFactor);

	if ( null == op || op.isSuccess())
	    _fAppTimeoutAdjust = (veryPatient ? 1 : 0);
	else if ( veryPatient && null != op && !op.isSuccess())
	    _fAppTimeoutAdjust++;
    }

    /**
     * Changing the factor resets the accumulated adjustment and persists the new index at once.
     */
    public void updateTimeoutFactor( int i) {
	if ( i != _fTimeoutFactor) {
	    _fTimeoutFactor = i;
	    _adjustTimeout( null);
	    userPreferences.putInt( KEY_TIMEOUT, i);
	}
    }


    /**
     * Fields are compared one by one and preferences are written only if something changed; a null
     * URL counts as a change only when one was set before.
     */
    public void updateProxy( String server, String port, URL url) {
	boolean dirty = false;

	if ( !_fProxyServer.equals( server)) {
	    _fProxyServer = server;
	    dirty = true;
	}
	if ( !_fProxyPort.equals( port)) {
	    _fProxyPort = port;
	    dirty = true;
	}
	if ( null == url) {
	    dirty |= null != _fProxyURL;
	    _fProxyURL = url;
	} else if ( !url.equals( _fProxyURL)) {
	    _fProxyURL = url;
	    dirty = true;
	}
	if ( dirty) {
	    userPreferences.put( KEY_PROXY_PORT, _fProxyPort);
	    userPreferences.put( KEY_PROXY_SERVER, _fProxyServer);
	    if ( null != _fProxyURL)
		userPreferences.put( KEY_PROXY_URL, _fProxyURL.toString());
	}
    }

    /**
     * Writes to preferences only on a real change.
     */
    public void updateUseProxy( boolean usep) {
	if ( usep == _fUseProxy)
	    return;
	_fUseProxy = usep;
	userPreferences.putBoolean( KEY_USE_PROXY, _fUseProxy);
    }


    public void updateUseLoadBalancing( boolean usep) {
	if ( usep == _fUseLoadBalancing)
	    return;
	_fUseLoadBalancing = usep;
	userPreferences.putBoolean( KEY_USE_LOADBALANCING, _fUseLoadBalancing);
    }

    /**
     * Callers pass savePrefs false when a host save follows anyway, as updateHosts does after
     * _checkPreferredServer.
     */
    public void updatePreferredServer( int preferredServer, boolean savePrefs) {
	if ( preferredServer == _fPreferredServerIndex)
	    return;
	_fPreferredServerIndex = preferredServer;
	if ( savePrefs) {
	    _saveHostProperties();
            if ( _DEBUGGING_)
		System.err.println("Host properties Saved");
	}
    }

    public void updatePersonality(int personality) {
	if ( personality != _fPersonality) {
	    _fPersonality = personality;
	    userPreferences.putInt( KEY_PERSONALITY, _fPersonality);
	}
    }

    /**
     * The component's toString() is used as the field name and matched against the field-name
     * constants; a null text becomes empty.
     */
    public void textValueChanged(TextEvent te) {
        TextComponent textField = (TextComponent)te.getSource();
	String fieldName = textField.toString();
        String textVal = textField.getText();
        if ( null == textVal)
            textVal = "";

	changeTextFieldValue( fieldName, textVal);
    }


    
    /**
     * A book id edit sets its own flag, kept apart from the other four fields, because
     * settingsDirty counts it only when the book id is magic.
     */
    public void changeTextFieldValue( String fieldName, String textVal) {
	if ( BOOKID_FIELD_NAME.equals( fieldName))
	    _fBookIdDirty = true;
	else if ( STUDNAME_FIELD_NAME.equals( fieldName)
		  || STUDMAIL_FIELD_NAME.equals( fieldName)
		  || INSTNAME_FIELD_NAME.equals( fieldName)
		  || INSTMAIL_FIELD_NAME.equals( fieldName))
	    _fFrontPageDirty = true;
    }

    /**
     * With a null argument only the current list is re-saved. Magic hosts are frozen unless
     * debugging is on.
     */
    public void updateHosts( URI[] uris) {
	if ( null != uris) {
	    // if not debugging, magic hosts never change
	    if ( !_DEBUGGING_ && usingMagicHosts())
		return;
	    _fGradeServers = uris;
	}

	_saveHostProperties();
    }

    public void updateGraderHosts( String graderHosts) {

	if ( null != graderHosts) {
	    graderHosts = graderHosts.trim();
	    if ( 0 < graderHosts.length()) {
		if ( usingMagicHosts())
		    return;
		StringTokenizer st = new StringTokenizer( graderHosts, " ");
		int c = st.countTokens();
		if ( 0 == c)
		    return;
		
                URI[] newURIs = new URI[c];
                c = 0;

		// build from server string, one host per token
		while( st.hasMoreTokens()) {
		    String s = "submit://" + st.nextToken();
		    URI uri = new URI( s);
		    newURIs[ c++] = uri;
		}

		if ( !_sameHosts( _fGradeServers, newURIs)) {
		    _checkPreferredServer( newURIs);
		    updateHosts( newURIs);
		}
	    }
	}
    }

    /**
     * Compares the lists ignoring order: two null lists match, one null does not, lengths must
     * agree, and each entry of set1 must equal some entry of set2.
     */
    private boolean _sameHosts( URI[] set1, URI[] set2) {
	if ( null == set1 && null == set2)
	    return true;
	if ( null == set1 || null == set2)
	    return false;
	if ( set1.length != set2.length)
	    return false;

	for ( int i = 0; i < set1.length; i++) {
	    boolean found = false;
	    for ( int j = 0; !found && j < set2.length; j++)
		if ( set1[ i].equals( set2[ j]))
		    found = true;
	    if ( !found)
		return false;
	}
	return true;
    }

    /**
     * Splits on '|' with no error handling; an empty string yields an empty array.
     */
    public URI[] StringToURIs( String graderHosts) {
	StringTokenizer st = new StringTokenizer( graderHosts, "|");
	URI[] result = new URI[ st.countTokens()];
	for ( int i = 0; i < result.length; i++)
	    result[ i] = new URI( st.nextToken());
	return result;
    }

    private boolean usingMagicHosts() {
	return _fHostMagic;
    }



    /**
     * Must run while _fGradeServers still holds the old list, because it looks up the old
     * preferred server there. If that server is in the new list, its new index is kept; otherwise
     * a random one is chosen.
     */
    private void _checkPreferredServer( URI[] newServers) {
	for ( int i = 0; i < newServers.length; i++) {
	    if ( newServers[ i].equals( _fGradeServers[ _fPreferredServerIndex])) {
		if ( _DEBUGGING_)
		    System.err.println( "Preferred server still available");
                // found the same server
		updatePreferredServer( i, false);
                return;
	    }
	}
        // preferred server not found in new list, so choose a random new one
        if ( _DEBUGGING_)
	    System.err.println( "Choosing NEW preferred server");
        updatePreferredServer( _choosePreferredServer( newServers), false);
    }

    /**
     * The remainder has magnitude below the length, so abs gives 0..length-1; for example nextInt
     * -7 with 3 servers gives -1, then 1. The array must not be empty, or % throws
     * ArithmeticException.
     */
    private int _choosePreferredServer( URI[] servers) {
        int result = Math.abs( sRandomGenerator.nextInt() % servers.length);
        if ( _DEBUGGING_)
	    System.err.println( "RANDOMLY CHOSE preferred server: " + result);
        return result;
    }


    /**
     * The magic list wins over server.list. With neither key present this returns false before the
     * book id and directory are read, and the constructor then saves the default list. An
     * out-of-range preferred index is replaced at random and saved.
     */
    private boolean _loadHostProperties()
	throws IOException
    {
        String gradeServerString = userPreferences.get( KEY_SERVER_LIST_MAGIC, null);
	if ( null != gradeServerString) {
	    _fGradeServers = _serversFromString( gradeServerString);
	    _fHostMagic = true;
	} else {
	    gradeServerString = userPreferences.get( KEY_GRADE_SERVERS, null);
	    if ( null == gradeServerString)
		return false;
	    _fGradeServers = _serversFromString( gradeServerString);
	    _fHostMagic = false;
	}

	String bookid = userPreferences.get( KEY_BOOK_NUMBER, null);
	if ( null != bookid) {
	    WidgetFactory.setTextToDocument( _fBookid, bookid);
	    _bookIDMagic = true;
	} 

	loadInitialDirectory();
        
       	if ( _fGradeServers.length <= _fPreferredServerIndex || 0 > _fPreferredServerIndex) {
            updatePreferredServer( _choosePreferredServer( _fGradeServers), true);
        }

	return true;
    }


    /**
     * Missing keys fall back to defaults. The proxy URL default "" throws MalformedURLException,
     * which leaves _fProxyURL null, and the proxy port defaults to "0".
     */
    private boolean _loadUserProperties()
	throws IOException
    {
	WidgetFactory.setTextToDocument( _fStudmail,  userPreferences.get( KEY_STUD_MAIL, ""));
	WidgetFactory.setTextToDocument( _fStudname,  userPreferences.get( KEY_STUD_NAME, ""));
	WidgetFactory.setTextToDocument( _fInstmail, userPreferences.get( KEY_INST_MAIL, ""));
        WidgetFactory.setTextToDocument( _fInstname, userPreferences.get( KEY_INST_NAME, ""));

	_fPersonality = userPreferences.getInt( KEY_PERSONALITY, PERSONALITY_DEFAULT_INDEX);

	_fTimeoutFactor = userPreferences.getInt( KEY_TIMEOUT, TIMEOUT_DEFAULT);

        _fUseLoadBalancing = userPreferences.getBoolean( KEY_USE_LOADBALANCING, true);

        _fUseProxy = userPreferences.getBoolean( KEY_USE_PROXY, false);

	_fProxyServer = userPreferences.get( KEY_PROXY_SERVER, "");
	_fProxyPort = userPreferences.get(KEY_PROXY_PORT, "0");

	try {
	    _fProxyURL = new URL( userPreferences.get(KEY_PROXY_URL, ""));
	} catch ( MalformedURLException mue) {
	    if ( _DEBUGGING_)
		System.err.println( mue.getMessage());
	}
     
	_fPreferredServerIndex = userPreferences.getInt( KEY_PREFERRED_SERVER, 0);

	return true;
    }


    /**
     * Tokens that fail to parse are skipped. If none survives, the built-in list is returned and a
     * preferred server is redrawn and saved; that draw uses _fGradeServers as it stands, since the
     * caller assigns the returned array afterwards.
     */
    private URI[] _serversFromString( String s) {
	Vector result = new Vector();
	StringTokenizer st = new StringTokenizer( s, "|");
	// build from properties
	while( st.hasMoreTokens())  {
	    try {
		result.addElement( new URI( st.nextToken()));
	    } catch ( Exception mue) {
		if ( _DEBUGGING_)
		    System.err.println( mue.getMessage());
	    }
	}
	// if empty, set properties and fill with default URIs
	URI[] uriA;
	if (  0 == result.size()) {
	    uriA = GRADER_HOSTS;
            updatePreferredServer( _choosePreferredServer( _fGradeServers), true);
	} else {
	    uriA = new URI[ result.size()];
	    for ( int i = 0; i < result.size(); i++)
		uriA[ i] = (URI)result.elementAt( i);
	}
	return uriA;
    }


    private String _fInitialDirectory = OPPlatformInfo.SystemPropertyUserHome();

    /** The folder the file chooser opens in: the one kept from the last run, or home. */
    public String initialDirectory() {
	return _fInitialDirectory;
    }

    /**
     * Re-reads the directory kept by _saveHostProperties, falling back to the user's home.
     */
    public void loadInitialDirectory() {
	_fInitialDirectory = userPreferences.get( KEY_INITIAL_DIRECTORY, OPPlatformInfo.SystemPropertyUserHome());
    }

    /**
     * Edits to the four name and email fields always count. Book id edits count only when the id
     * is magic, because only then does _saveUserProperties write it back.
     */
    public boolean settingsDirty() {
	return _fFrontPageDirty || (_bookIDMagic && _fBookIdDirty);
    }

    public boolean magicInUse() {
	return _bookIDMagic || _fHostMagic;
    }

    /**
     * User fields are written and flushed before the host list and chooser directory.
     */
    public void saveSettings() {
	_saveUserProperties();
	_saveHostProperties();
    }


    /**
     * Personality and timeout are stored as strings with put; Preferences.getInt parses them back
     * when loaded. If the flush fails, it returns false and the front-page flag stays set, so
     * settingsDirty still reports unsaved edits.
     */
    private boolean _saveUserProperties() {
	userPreferences.put( KEY_STUD_MAIL, getStudmail());
	userPreferences.put( KEY_STUD_NAME, getStudname());

	userPreferences.put( KEY_INST_NAME, getInstname());
        userPreferences.put( KEY_INST_MAIL, getInstmail());

	userPreferences.put( KEY_PERSONALITY, String.valueOf( _fPersonality));
	userPreferences.put( KEY_TIMEOUT, String.valueOf( _fTimeoutFactor));
	userPreferences.putBoolean( KEY_USE_LOADBALANCING, _fUseLoadBalancing);
	userPreferences.putBoolean( KEY_USE_PROXY, _fUseProxy);
	userPreferences.put( KEY_PROXY_SERVER, _fProxyServer);
	userPreferences.put( KEY_PROXY_PORT, _fProxyPort);
	if ( null != _fProxyURL)
	    userPreferences.put( KEY_PROXY_URL, _fProxyURL.toString());

        // this is having to rubber-stamp the magic book number
	if ( _bookIDMagic && null != getBookId())
	    userPreferences.put( KEY_BOOK_NUMBER, getBookId());

	try {
	    userPreferences.flush();
	}
	catch (BackingStoreException ex) {
	    return false;
	}
	
	_fFrontPageDirty = false;
	return true;
    }


    /**
     * Joins the URIs with '|' and drops the trailing separator, so [a, b] becomes "a|b|" and then
     * "a|b"; the list must hold at least one URI, since setLength(-1) throws. This always writes
     * server.list, never the magic key.
     */
    private boolean _saveHostProperties() {
	StringBuffer sb = new StringBuffer();
	for ( int i = 0; i < _fGradeServers.length; i++) {
	    sb.append( _fGradeServers[ i].toString());
	    sb.append( "|");
	}
	sb.setLength( sb.length() - 1);
	userPreferences.put( KEY_GRADE_SERVERS, sb.toString());

        userPreferences.putInt( KEY_PREFERRED_SERVER, _fPreferredServerIndex);
	// The chooser's folder is kept with the hosts, so quitting remembers it for the next run.
	String chooserDirectory = (null == OPSupplicant.MainWindowPanel) ? null : OPSupplicant.MainWindowPanel.currentDirectory();
	if ( null != chooserDirectory)
	    userPreferences.put( KEY_INITIAL_DIRECTORY, chooserDirectory);

	try {
	    userPreferences.flush();
	} catch (BackingStoreException ex) {
	    return false;
	}
	return true;
    }



    /**
     * An explicit msg is shown as is. With a null msg and a live, uncancelled connection, the text
     * comes from the connection type plus its stage: for example a LoadBalancer in STAT_SENDING
     * gives MSG_STAT_LOAD_BALANCING + "sending...". Any other stage, or a known type whose
     * progressor is missing or abandoned, shows nothing.
     */
    void changeStatusMessage( OneQueryManyConnections oqmc, String msg) {
        if ( null == msg && null != oqmc && !oqmc.cancelRequested()) {
            long howFar = oqmc.messageStatus();
            if ( oqmc instanceof GGStatusConnection) {
                if ( null != _fStatusConnection && !_fStatusConnection._fIsAbandonned)
                    msg = MSG_STAT_STATUS_START;
            }
            else if ( oqmc instanceof OPSupplicantConnection) {
                if ( null != _fSubmissionConnection && !_fSubmissionConnection._fIsAbandonned)
                    msg = MSG_STAT_SUBMIT_START;
            }
            else if ( oqmc instanceof LoadBalancer) {
                if ( null != _fSubmissionConnection && !_fSubmissionConnection._fIsAbandonned)
                    msg = MSG_STAT_LOAD_BALANCING;
            }
            else msg = "";

            if ( null != msg) {
                // message status of the connection: sending, or waiting for the response
                switch ( (int)howFar) {
                case MonitoredConnection.STAT_SENDING:
                    msg += "sending...";
                    break;
                case MonitoredConnection.STAT_RECEIVING:
                    msg += "waiting for response...";
                    break;
                default:
                    msg = null;
                }
            }
        }


        if ( null != msg) 
            OPSupplicant.ChangeStatusMessage( this, msg);
    }
     

    /**
     * One button carries both titles, since ConnectionProgressor relabels it. A second start is
     * refused while busy. A cancel disables the button, and only the first caller of
     * finishing(true) restores the window, so a cancel that comes after completion does nothing
     * more.
     */
    public void actionPerformed(ActionEvent ae) {
	if ( SUBMIT_BUTTON_TITLE.equals( ae.getActionCommand())) {
	    _fSubmitButton = (Component)ae.getSource();
	    if ( _fQueryState.start())
		doSubmit();
	} else if ( SUBMIT_BUTTON_CANCEL.equals( ae.getActionCommand())) {
	    _fSubmitButton.setEnabled( false);
            if ( _fQueryState.finishing( _fSubmissionConnection))
                _fQueryState.finish( MSG_STAT_SUBMIT_CANCEL);
	} else if ( STATUS_BUTTON_TITLE.equals( ae.getActionCommand())) {
	    _fStatusButton = (Component)ae.getSource();
	    if ( _fQueryState.start()) {
		changeStatusMessage( null, MSG_STAT_STATUS_START);
		GGStatusConnection conn = new GGStatusConnection( _statusQuery(),
								  this);
		_fStatusConnection = new ConnectionProgressor( conn, _fStatusButton,
							       STATUS_BUTTON_CANCEL);
		_fStatusConnection.startTimedThread();
	    }
	} else if ( STATUS_BUTTON_CANCEL.equals( ae.getActionCommand())) {
            _fStatusButton.setEnabled( false);
            if ( _fQueryState.finishing( _fStatusConnection))
                _fQueryState.finish( MSG_STAT_STATUS_CANCEL);
        }

    }



    /**
     * Adds the delta to the caller's priority and clamps it to the legal range: from 5, +1 gives
     * 6; from 10, +1 stays 10; a delta of 0 takes the MIN branch and keeps the caller's priority.
     */
    static void startThreadAsDaemonWithPriorityDelta( int prio, Thread t) {
        t.setPriority( 0 < prio
                       ? Math.min( Thread.currentThread().getPriority() + prio, Thread.MAX_PRIORITY)
                       : Math.max( Thread.currentThread().getPriority() + prio, Thread.MIN_PRIORITY));
        t.setDaemon( true);
        t.start();
    }



    /**
     * Builds bookid=...&emailaddr=...&realname=...&html=no from the trimmed field values.
     */
    private String _statusQuery() {
	StringBuffer buff = new StringBuffer();

	buff.append( BOOK_ID_STATUS_ARG);
	buff.append( "=");
	buff.append( getBookId().trim());

	buff.append( "&");
	buff.append( STUD_MAIL_STATUS_ARG);
	buff.append( "=");
	buff.append( getStudmail().trim());

	buff.append( "&");
	buff.append( STUD_NAME_STATUS_ARG);
	buff.append("=");
	buff.append( getStudname().trim());

	buff.append( "&html=no");

	return buff.toString();
    }
    

    /**
     * Listeners are told of the submission first. Validation failures throw
     * IllegalArgumentException, whose message goes to an error dialog and the status line. A null
     * confirmation cancels; TRUE adds the instructor arguments, which must then be present. The
     * optional text message is UTF-8 URL-encoded, then client info and the files are added. When
     * at least one file is queued, the query runs on a timed thread and the window stays busy
     * until it finishes; otherwise the window is freed at the end.
     */
    public void doSubmit() {

	StringBuffer queryBuf = new StringBuffer();
	Frame w = OPSupplicant.sApp.MainWindow;
	MainWindowPanel p = OPSupplicant.MainWindowPanel;

	doProcessAction( new InProcessEvent( this, true));
        
	try {

            changeStatusMessage( null, CHECKING_INFO_STATUS);

	    StringBuffer instBuf = new StringBuffer();
	    boolean instructorInfoPresent = _constructQuery( queryBuf, instBuf);
            
	    FileRecordVector frv =  p.getFRV();

	    // An empty file list is rejected here, before the confirmation dialog.
	    if (0 == frv.size())
		throw new IllegalArgumentException(NO_FILES_MESSAGE);

	    _fTextMessage = "";

	    Boolean b = _userConfirmsSubmission( frv, w);

	    if ( null == b) {
                _fQueryState.finish( MSG_STAT_SUBMIT_CANCEL);
		return;
	    }

	    if ( b.booleanValue()) {
		if ( !instructorInfoPresent)
		    throw new IllegalArgumentException(NO_INSTRUCTOR_DATA);
		queryBuf.append( instBuf.toString());
	    }

	    if ( null != _fTextMessage && !"".equals( _fTextMessage)) {
		queryBuf.append( "&textMessage=");
		queryBuf.append( URLEncoder.encode( _fTextMessage.trim(), "UTF-8"));
	    }

	    queryBuf.append( "&personality=" + _fPersonality);
	    queryBuf.append( _gestaltInfo() + "\n");

	    // The files are appended as parts separated by a boundary built from the book id; the
	    // returned count decides whether anything is sent.
	    int filesToSend = OPSupplicantConnection._buildQuery( queryBuf, frv, _generateBoundary());
            
	    // file(s) to send
	    if ( 0 < filesToSend) {
                
		SubmitThread st = new SubmitThread( this, queryBuf.toString(), filesToSend);
                
		_fSubmissionConnection = new ConnectionProgressor( st,
								   _fSubmitButton,
								   SUBMIT_BUTTON_CANCEL);
		_fSubmissionConnection.startTimedThread();
		return;
	    }
	} catch ( Exception e) {
	    DialogFactory.showMessageDialog(w, e.getMessage(), MISSING_INFO, JOptionPane.ERROR_MESSAGE);
            changeStatusMessage( null, e.getMessage());
        }

	_fQueryState.finish( null);
    }


                                                                                

    /**
     * The permutation comes back as Object[], so it is copied into a URI array of the same length.
     */
    public URI[] permutedGradeServers() {

	Object[] objArray = JavaUtilities.ObjectArrayPermute( _fGradeServers);
	URI[] serverArray = new URI[ objArray.length];
	for( int i = 0; i < objArray.length; i++)
	    serverArray[ i] = (URI)objArray[ i];

	return serverArray;
    }

    /**
     * Order of servers for a status query: rotated to start at a server that answered in the last
     * 4 hours, otherwise random when load balancing, otherwise rotated to start at the preferred
     * one.
     */
    public URI[] serversForStatus() {
	URI lastSuccess = serverSuccess();
	return ( null != lastSuccess
		 ? _rotateGradeServers( lastSuccess)
		 : (getUseLoadBalancing()
		    ? permutedGradeServers()
		    : _rotateGradeServers( _fPreferredServerIndex)));
    }

    private URI[] _rotateGradeServers( URI first) {
	return _rotateGradeServers( indexOfServer( first));
    }

    /**
     * Rotates the list so it begins at firstserver: with three servers and firstserver 1 the
     * result is [s1, s2, s0]. An out-of-range index, such as -1 from indexOfServer, gives a random
     * order instead.
     */
    private URI[] _rotateGradeServers( int firstserver) {
	if ( 0 > firstserver || firstserver >= _fGradeServers.length)
	    return permutedGradeServers();
	URI[] result = new URI[ _fGradeServers.length];
	for ( int i = 0; i < result.length; i++)
	    result[ i] = _fGradeServers[ (i + firstserver)%result.length];
	return result;
    }

    /**
     * Returns -1 when the server is not in the current list.
     */
    private int indexOfServer( URI server) {
	for ( int i = 0; i < _fGradeServers.length; i++) {
	    if ( _fGradeServers[ i].equals( server))
		return i;
	}
	return -1;
    }


/************************************************************************
 * Have way to register and remove actionListener
 ***********************************************************************/
    Vector _fActionListeners = new Vector();
    /**
     * Listeners are kept in a Vector in registration order; removing one that is absent does
     * nothing.
     */
    public void addActionListener( ActionListener l) {
	_fActionListeners.addElement( l);
    }

    public void removeActionListener( ActionListener l) {
	_fActionListeners.removeElement( l);
    }

    /**
     * Calls each listener in turn on the calling thread before returning.
     */
    public void doProcessAction( ActionEvent ae) {
	Enumeration enume = _fActionListeners.elements();
	while( enume.hasMoreElements())
	    ((ActionListener)enume.nextElement()).actionPerformed( ae);
    }



    /**
     * Appends client details as query parameters: path separator, local host name and address (or
     * "Unknown host"), OS, language, user name, Java vendor and version, load-balancing flag, and
     * build number. Each statistics buffer is read and emptied under its own lock, so each set of
     * statistics is sent once.
     */
    private String _gestaltInfo() {
	StringBuffer info = new StringBuffer();

	info.append( "&");
	info.append("pathSeparator=");
	info.append(System.getProperty("path.separator"));
	info.append("&host=");
	try {
	    InetAddress address = InetAddress.getLocalHost();
	    info.append(address.getHostName());
	    info.append(" (");
	    info.append(address.getHostAddress());
	    info.append(")");
	} catch (UnknownHostException e) {
	    info.append("Unknown host");
	}
	info.append("&os=");
	info.append(System.getProperty("os.name", "Unknown"));
	info.append(" ");
	info.append(System.getProperty("os.version", "Unknown"));
	info.append(" (");
	info.append(System.getProperty("os.arch", "Unknown"));
	info.append(")");
	info.append("&language=");
	info.append(System.getProperty("user.language", "Unknown"));
	info.append("/");
	info.append(System.getProperty("user.region", "Unknown"));
	info.append("&userName=");
	info.append(System.getProperty("user.name", "Unknown"));
	info.append("&java=");
	info.append(System.getProperty("java.vendor", "Unknown"));
	info.append(" version ");
	info.append(System.getProperty("java.version", "Unknown"));
	info.append(" (");
	info.append(System.getProperty("java.class.version", "Unknown"));
	info.append(")");

        info.append( "&LB=" + getUseLoadBalancing());


        synchronized ( _fConnStatsForLoad) {
            info.append( "&LBstat=" + _fConnStatsForLoad.toString());
            _fConnStatsForLoad.setLength( 0);
        }

        synchronized ( _fConnStatsForStatus) {
            info.append( "&STstat=" + _fConnStatsForStatus.toString());
            _fConnStatsForStatus.setLength( 0);
        }

        synchronized ( _fConnStatsForSubmit) {
            info.append( "&SUstat=" + _fConnStatsForSubmit.toString());
            _fConnStatsForSubmit.setLength( 0);
        }

	info.append("&submitVersion=");
	info.append(VERSION_NUMBER);
	info.append(OPSupplicant.BUILD_NUMBER);
	return info.toString();
    }


    /**
     * The email re-entry check is required only while no server success has ever been stored. The
     * dialog is shown again until the emails match or the user cancels. The result is null on
     * cancel, and otherwise tells whether the instructor should get the submission too; the
     * panel's text message is kept either way.
     */
    private Boolean _userConfirmsSubmission(   FileRecordVector v,  
                                               Frame w) {
	boolean confirmEmail = (null == userPreferences.get( KEY_SERVER_SUCCESS, null));

	ConfirmDialogPanel panel = new ConfirmDialogPanel( v, confirmEmail, w);
	Dialog cd = DialogFactory.newDialog( w, CONFIRM_DIALOG_TITLE, panel, true);
	
	boolean confirmed = !confirmEmail;
        Boolean result = null;
	do {
	    cd.setVisible( true);
	    cd.setVisible( false);
	    
	    result = panel.SubmitToInstructorToo;
	    
	    if ( null != result && confirmEmail) {
		if ( panel.emailMatches( getStudmail().trim()))
		    confirmed = true;
		else {
		    DialogFactory.showMessageDialog( w,
					      "The email addresses don't match",
					      "The email address that you entered on the<br>main window does not match the one you gave here.<br><br>Please check your information.", 
					      "Email mismatch",
					      JOptionPane.ERROR_MESSAGE);
		}
	    }
	}
	while( !confirmed && result != null);
	
	_fTextMessage = panel.getTextMessage();
	
	w.invalidate();
        // The dialog is disposed unless the platform workaround asks to skip it.
        if ( !Gestalt.workaroundMacOSXJava15DisposeCrash())
            cd.dispose();

	return result;
    }


    /**
     * Student fields go straight into queryBuf, but instructor fields go into instBuf so doSubmit
     * can add them only if the user chooses. The boolean reports whether both instructor fields
     * were filled.
     */
    private boolean _constructQuery( StringBuffer queryBuf,
				     StringBuffer instBuf)
    {
        _verifyBookID( getBookId().trim(), queryBuf);
        _verifyName( getStudname().trim(), false, STUD_NAME_ARG, queryBuf);
        verifyEmailAddress( getStudmail().trim(), false, STUD_MAIL_ARG, queryBuf);

        return _verifyInstNameAndEmail( getInstname().trim(), getInstmail().trim(), instBuf);
    }


    /**
     * Both fields empty means no instructor data and returns false; both filled are validated and
     * appended; exactly one filled throws.
     */
    private boolean _verifyInstNameAndEmail( String instname, String instmail, StringBuffer instBuf) {
	if (instname.equals("") && instmail.equals(""))
	    return false;

	if ( !instname.equals("") && !instmail.equals("")) {// both fields must be filled
	    _verifyName( instname, true, INST_NAME_ARG, instBuf);
	    verifyEmailAddress( instmail, true, INST_MAIL_ARG, instBuf);
	    return true;
	}
	
	throw new IllegalArgumentException(BOTH_OPTTEXTS_NEEDED);
    }



    /**
     * An empty id throws; a valid one starts the query, so it is the only argument without a
     * leading '&'.
     */
    private void _verifyBookID( String bookID, StringBuffer queryBuf) {
	if (null == bookID || "".equals(bookID))
	    throw new IllegalArgumentException(EMPTY_ID_TEXT);
        queryBuf.append(BOOK_ID_ARG + "=");
        queryBuf.append(bookID);
    }

    /**
     * Only a mandatory name is checked for emptiness; an optional empty name is still appended as
     * key=.
     */
    private void _verifyName( String name, boolean optional, String key, StringBuffer buf) {

        if ( !optional && "".equals( name))
            throw new IllegalArgumentException( INVALID_MANDNAME_TEXT);
	buf.append( "&" + key + "=");
	buf.append( name);
    }


    /**
     * An empty optional address is left out of the query. A non-empty one must pass both
     * _StringEmailIsValid and the InternetAddress parser before it is appended. Failures throw the
     * optional or mandatory message to match the field.
     */
    private void verifyEmailAddress( String EmailAddress, boolean optional, String key, StringBuffer buf) {
        
	if ( null == EmailAddress || "".equals(EmailAddress)) {
	    if ( !optional)
		throw new IllegalArgumentException(EMPTY_MANDEMAIL_TEXT);
	    return;
	} else if ( !_StringEmailIsValid( EmailAddress)) {
            throw new IllegalArgumentException( optional ? INVALID_OPTEMAIL_TEXT : INVALID_MANDEMAIL_TEXT);
        } else {
            try {
                new InternetAddress( EmailAddress);
            } catch (AddressException e) {
                throw new IllegalArgumentException( optional ? INVALID_OPTEMAIL_TEXT : INVALID_MANDEMAIL_TEXT);
            }
            buf.append( "&" + key + "=");
            buf.append( EmailAddress);
        }
    }

    private boolean _StringEmailIsValid( String s) {

        int len = s.length();
        
        for ( int c = 0; c < len; c++) {
            char chr = s.charAt( c);
            
            switch ( chr) {
            case '\\':
            case '<':
            case '>':
            case ',':
            case ':':
            case ';':
            case '[':
            case ']':
            case '"':
            case '(':
            case ')':
                return false;
                
            case '!':
            case '#':
            case '$':
            case '&':
            case '\'':
            case '*':
            case '/':
            case '?':
            case '^':
            case '`':
            case '{':
            case '|':
            case '}':
            case '~':
                return false;

            default:
                if ( Character.isISOControl( chr))
                    return false;

                if ( Character.isWhitespace( chr))
                    return false;
            }
        }

        // must be at least one character before the '@', and one after
        int found = s.indexOf( "@");
        if ( 0 >= found)
            return false;

        if ( len-1 <= found)
            return false;
        
        // no extra '@'s
        String domain = s.substring( found+1);
        if ( 0 <= domain.indexOf( "@"))
            return false;

        // must be at least two domains
        found = domain.lastIndexOf( ".");
        if ( 0 >= found)
            return false;

        // The characters after the last dot are domain.length()-1-found; they must number at least
        // 2.
        if ( 1 >= domain.length()-1-found) 
            return false;

        int next;
        // Walks the dots from right to left; adjacent dots make found-next equal 1, and a dot at
        // index 0 leaves found at 0 so the final check fails.
        while ( 0 < found) {
            next =  domain.substring( 0, found).lastIndexOf( ".");
            if ( 0 > next)
                break;
            if ( found- next < 2)
                return false;
            found = next;
        }

        return 0 < found;
    }



    /**
     * The part boundary wraps the book id, repeated twice, in runs of '!'.
     */
    private String _generateBoundary() {
        
        String s = getBookId();
        return "!!!!!!!!!!!!!!!!!!" + s + "!!!!" + s + "!!!!!!!!!!!!!!!!!!";
    }





/***********************************************************************
 * class ConnectionProgressor
 * runs a connection on a timed thread, turns its button into a cancel
 * button once under way, and shows the result dialog when it completes
 ***********************************************************************/
    class ConnectionProgressor
	implements Progressor, ICompletionListener
    {
        /**
         * The button is relabelled to the cancel title once progress allows it. _fIsFinished
         * ensures only one of completion and cancel handles the end, and _fIsAbandonned stops a
         * cancelled query from showing its dialog.
         */
        Component _fButton;
        String _fNewButtonLabel;
	int _fTimeout;
	IAbstractAsyncFuture _fAsyncOp;
	MyRunnable _fConnector;
        boolean _fIsAbandonned;
	boolean _fIsFinished;
        boolean _fButtonEnabled;
        
        /**
         * The timed thread gets twice the connection's own timeout.
         */
        ConnectionProgressor( int to, IAbstractAsyncFuture asyncOp, MyRunnable conn, Component button, String newLabel)
        {
	    _fTimeout = 2 * to;
	    _fAsyncOp = asyncOp;
	    _fConnector = conn;

            _fButton = button;
            _fNewButtonLabel = newLabel;

	    _fAsyncOp.addCompletionListener( this, _fConnector);
        }

        ConnectionProgressor( SubmitThread st, Component button, String newLabel) {
            this( st.timeout(), st, st, button, newLabel);
        }

        ConnectionProgressor( GGStatusConnection statConn, Component button, String newLabel) {
            this( statConn.timeout(), statConn, statConn, button, newLabel);
        }


	public void notifyStart( Object src) {}
        /**
         * The cancel button is enabled once, when 8*expectedSize >= 3*index, or once a TimedThread
         * has run more than 60 s. With expected 100 and index 200, 800 >= 600 holds. The
         * arithmetic is in long to avoid overflow, and the label change runs on its own daemon
         * thread.
         */
        public void notifyProgress( Object src, long expectedSize, long index) {
            if ( !_fButtonEnabled  && (8L*expectedSize >= 3L*index
				       || (src instanceof TimedThread
					   && 60000L < ((TimedThread)src).timeElapsed()))) {
                _fButtonEnabled = true;
                startThreadAsDaemonWithPriorityDelta( 1, new Thread(  new Runnable() {
                        public void run() {
			    WidgetFactory.changeButtonLabel( _fButton, _fNewButtonLabel);
                            _fButton.setEnabled( true);
                        }
                    }));
            }
        }

        /**
         * If the timed thread ends while the operation is still running and nothing has cancelled
         * it, calling progress with 1,1 passes the 8 >= 3 test and enables the cancel button.
         */
        public void notifyFinish( Object src) {
	    if ( !_fIsAbandonned && !_fAsyncOp.isCompleted() && !_fAsyncOp.cancelRequested())
		notifyProgress( src, 1, 1);
        }

        /**
         * The timed thread runs at the caller's priority as a daemon, so it does not keep the
         * program alive.
         */
        void startTimedThread() {
            startThreadAsDaemonWithPriorityDelta( 0, new TimedThread( _fTimeout, _fConnector, this));
        }


	/**
	 * Synchronized so that completion (abandonning false) and a cancel click (true) cannot both
	 * finish; the first caller wins. The abandon flag is recorded only when
	 * removeCompletionListener returns null, and an abandoning call requests cancellation.
	 */
	synchronized boolean finishing(boolean abandonning) {
	    boolean finisher = !_fIsFinished;
	    if ( finisher) {
		_fIsFinished = true;
		
		if ( null == _fAsyncOp.removeCompletionListener( this, _fConnector)) {
		    _fIsAbandonned = abandonning;
                }
		if ( abandonning)
		    _fAsyncOp.requestCancel();
	    }
	    return finisher;
	}

	/**
	 * The completion path shows the result dialog only if no cancel got there first.
	 */
	public void futureCompleted( IAbstractAsyncFuture asyncOp, Object userState) {
	    if ( finishing( false))
		doDialog();
	}


        /**
         * Prefers the connection's own result dialog, giving "Got " for a successful status reply
         * or the problem message on failure. With no dialog, it builds a timeout message that
         * lists a preferences check only when a proxy is in use. The timeout adjustment is
         * updated, and QueryState shows the dialog with the message plus the dialog's title.
         */
        void doDialog() 
        {
	    if ( _fIsAbandonned)
		return;

            String msg = "";
	    
            // The button is disabled on a separate thread, and its cancel label stays until
            // QueryState restores the bar.
            startThreadAsDaemonWithPriorityDelta( 1, new Thread(  new Runnable() {
                    public void run() {
                        // just disable button without taking off the label
                        _fButton.setEnabled( false);
                    }
                }));


            Dialog d = null;
            if ( _fAsyncOp instanceof GGStatusConnection) {
                GGStatusConnection statConn = (GGStatusConnection)_fAsyncOp;

                d  = statConn.dialog();
                if ( null != d)
                    msg = (statConn.isSuccess() ? "Got " : MSG_STAT_STATUS_PROB);
            }
            else if ( _fAsyncOp instanceof SubmitThread) {
                SubmitThread st = (SubmitThread)_fAsyncOp;
                if ( null != st._subConn) {
                    d = st._subConn.dialog();
                    if ( null != d && !st._subConn.isSuccess())
                        msg = MSG_STAT_SUBMIT_PROB;
                }
            }

            if ( null == d) {
                if ( _fAsyncOp instanceof GGStatusConnection) {
                    d = DialogFactory.newMessageDialog( OPSupplicant.sApp.MainWindow,

                                                        ((GGStatusConnection)_fAsyncOp).usingProxy() ?

                                                        LINE_APP_TIMEOUT +
                                                        "<UL>" +
                                                        "<LI>" + LINE_TRY_INC_PATIENCE + "</LI>" +
                                                        "<LI>" + LINE_CHECK_PREFS + "</LI>" +
                                                        "<LI>" + LINE_CHECK_NET + "</LI>" +
                                                        "</UL>" +
                                                        "If this problem persists, read the FAQ at http://help.example"

                                                        :

                                                        LINE_APP_TIMEOUT +
                                                        "<UL>" +
                                                        "<LI>" + LINE_TRY_INC_PATIENCE + "</LI>" +
                                                        "<LI>" + LINE_CHECK_NET + "</LI>" +
                                                        "</UL>" +
                                                        "If this problem persists, read the FAQ at http://help.example",



					      LINE_TIMEOUT_PREFS,
					      JOptionPane.ERROR_MESSAGE);
                    msg = MSG_STAT_STATUS_PROB;
                }
                else if ( _fAsyncOp instanceof SubmitThread) {
                    d = DialogFactory.newMessageDialog( OPSupplicant.sApp.MainWindow,

                                                        ((SubmitThread)_fAsyncOp)._subConn.usingProxy() ?
                                                        LINE_APP_TIMEOUT +
                                                        "<UL>" +
                                                        "<LI>" + LINE_TRY_INC_PATIENCE + "</LI>" +
                                                        "<LI>" + LINE_CHECK_EMAIL + "</LI>" +
                                                        "<LI>" + LINE_CHECK_PREFS + "</LI>" +
                                                        "<LI>" + LINE_CHECK_NET + "</LI>" +
                                                        "</UL>" +
                                                        "If this problem persists, read the FAQ at http://help.example"

                                                        :

                                                        LINE_APP_TIMEOUT +
                                                        "<UL>" +
                                                        "<LI>" + LINE_TRY_INC_PATIENCE + "</LI>" +
                                                        "<LI>" + LINE_CHECK_EMAIL + "</LI>" +
                                                        "<LI>" + LINE_CHECK_NET + "</LI>" +
                                                        "</UL>" +
                                                        "If this problem persists, read the FAQ at http://help.example",

					      LINE_TIMEOUT_PREFS,
					      JOptionPane.ERROR_MESSAGE);
                    msg = MSG_STAT_SUBMIT_PROB;
                }
                else {
                    d = DialogFactory.newMessageDialog( OPSupplicant.sApp.MainWindow,


                                                        getUseProxy()

                                                        ?

                                                        LINE_APP_TIMEOUT +
                                                        "<UL>" +
                                                        "<LI>" + LINE_TRY_INC_PATIENCE + "</LI>" +
                                                        "<LI>" + LINE_CHECK_PREFS + "</LI>" +
                                                        "<LI>" + LINE_CHECK_NET + "</LI>" +
                                                        "</UL>" +
                                                        "If this problem persists, read the FAQ at http://help.example"

                                                        :

                                                        LINE_APP_TIMEOUT +
                                                        "<UL>" +
                                                        "<LI>" + LINE_TRY_INC_PATIENCE + "</LI>" +
                                                        "<LI>" + LINE_CHECK_NET + "</LI>" +
                                                        "</UL>" +
                                                        "If this problem persists, read the FAQ at http://help.example",


					      LINE_TIMEOUT_PREFS,
					      JOptionPane.ERROR_MESSAGE);
                    msg = MSG_STAT_STATUS_PROB;
                }
            }

	    // Recorded after every finished query, so repeated failures at the highest patience
	    // lengthen the next cooked timeout.
	    _adjustTimeout( _fAsyncOp);

            if ( null != d)
                msg += d.getTitle();

	    _fQueryState.dialog( d, msg);
        }
    }

    


    


/***********************************************************************
 * class SubmitThread
 * optionally load balances, then connects to Grade Grinder and sends
 * the submission
 ***********************************************************************/
    class SubmitThread
	extends AbstractAsyncFutureAdapter
	implements MyRunnable
    {
	/**
	 * Wraps an optional load balancer and the submission connection, so cancel and status calls
	 * apply to both.
	 */
	int _fNumFiles;
	String _query;
        SubmitDataModel _dm;
        LoadBalancer _lb;
	OPSupplicantConnection _subConn;

	/**
	 * The submission's timeout plus the balancer's, if one exists.
	 */
	int timeout() {
	    return OPSupplicantConnection.timeout( _dm, _query, _fNumFiles) + (null != _lb ? _lb.timeout() : 0);
	}

        /**
         * A balancer is created only if load balancing is on at this moment. The submission
         * connection starts with no hosts, which run supplies.
         */
        SubmitThread( SubmitDataModel dm, String query, int filesToSend)
        {
	    _dm = dm;
            if ( getUseLoadBalancing())
                _lb = new LoadBalancer( _dm);
	    _query = query;
	    _fNumFiles = filesToSend;
	    _subConn = new OPSupplicantConnection( _dm, null, _query, _fNumFiles);
        }

	
	/**
	 * Reports cancellation if this future, the balancer or the connection reports it.
	 */
	public boolean cancelRequested() {
	    return super.cancelRequested()
		|| (null != _lb && _lb.cancelRequested())
		|| (null != _subConn && _subConn.cancelRequested());
	}

	public void requestCancel() {
	    if ( null != _lb)
		_lb.requestCancel();
	    if ( null != _subConn)
		_subConn.requestCancel();
	    super.requestCancel();
	}

	public boolean isCanceled() {
	    return super.isCanceled()
		|| (null != _lb && _lb.isCanceled())
		|| (null != _subConn && _subConn.isCanceled());
	}
	
	public boolean isDone() {
	    return isCompleted() || isCanceled();
	}

	/**
	 * Success needs this future and the submission connection to both succeed.
	 */
	public boolean isSuccess() {
	    return super.isSuccess()
		&& null != _subConn && _subConn.isSuccess();
	}


        /**
         * Runs on the timed thread. Without a balancer the servers are rotated from the preferred
         * one. With one, its TimedThread is run inline, not started, so balancing ends before
         * sending, and a cancelled balancer yields no server list. Completion listeners are
         * notified on every path, so ConnectionProgressor always hears the end.
         */
        public void run()
        {
	    setCompleted( false);
            URI graders[];

            if ( null == _lb)
                graders = _rotateGradeServers( _fPreferredServerIndex);
            else {
                changeStatusMessage( null, MSG_STAT_LOAD_BALANCING);
		Thread t = new TimedThread( _lb.timeout(), _lb, null);
		t.setDaemon( true);
		t.run();
		graders = (_lb.cancelRequested() ? null : _lb.getServerList());
            }

            if ( !isCanceled() && null != graders) {
                changeStatusMessage( null, MSG_STAT_SUBMIT_START);
		_subConn.setHostsToQuery( graders);
		_subConn.run();
	    }

	    notifyCompletionListeners();
        }
    }







/***********************************************************************
 * buttons bar
 *
 ***********************************************************************/
    private Component[]            _fButtonBar;
    /**
     * One saved state per button; a non-null first slot marks the window as busy.
     */
    private ButtonState[]          _fSavedButtonBarState;

    /**
     * Snapshot of one button's label and enabled state, so restore can undo both the cancel
     * relabelling and the disabling.
     */
    class ButtonState {
        Component button;
        boolean isEnabled;
        String label;

        void setButton( Component b) {
            button = b;
            isEnabled = b.isEnabled();
            label = WidgetFactory.getButtonLabel( b);
        }

        void restore() {
            WidgetFactory.changeButtonLabel( button, label);
            button.setEnabled( isEnabled);
        }
    }




/***********************************************************************
 * main window state
 * can be either "free", or have one of submission, status query and dialog
 * going on
 ***********************************************************************/
    private boolean _fFrontPageDirty = false;
    /**
     * _bookIDMagic is set when the book id came from preferences. _fTextMessage holds the note
     * from the confirmation panel.
     */
    private boolean _fBookIdDirty = false;
    private boolean _bookIDMagic = false;
    private String _fTextMessage = "";

    private Component _fStatusButton;
    private Component _fSubmitButton;

    private ConnectionProgressor _fStatusConnection;
    private ConnectionProgressor _fSubmissionConnection;

    /**
     * Filled by QueryState.finish and emptied by _gestaltInfo, each buffer under its own monitor.
     */
    private StringBuffer _fConnStatsForStatus = new StringBuffer();
    private StringBuffer _fConnStatsForSubmit = new StringBuffer();
    private StringBuffer _fConnStatsForLoad   = new StringBuffer();

    /**
     * Count of 45,000 ms steps added by getCookedTimeout; only _adjustTimeout changes it.
     */
    private int _fAppTimeoutAdjust;


    QueryState _fQueryState = new QueryState();
    /**
     * Coordinates the one query or dialog allowed at a time. start claims the button bar, dialog
     * shows one result, and finish frees the bar and gathers statistics.
     */
    class QueryState {
        Dialog _fDialog;

        /**
         * The check and claim of the first slot happen under the lock; snapshotting and disabling
         * the buttons happens outside it. A false return means another query is running.
         */
        boolean start() {
            synchronized (this) {
                if ( null != _fSavedButtonBarState[ 0])
                    return false;

                for ( int b = 0; b < _fButtonBar.length; b++) 
                    _fSavedButtonBarState[ b] = new ButtonState();
            }

            for ( int b = 0; b < _fButtonBar.length; b++) {
                _fSavedButtonBarState[ b].setButton( _fButtonBar[ b]);
                _fButtonBar[ b].setEnabled( false);
            }
            
            return true;
        }
        
        /**
         * With no running progressor there is nothing to cancel, so this returns false and the
         * window is not restored.
         */
        boolean finishing( ConnectionProgressor p) {
            return null != p && p.finishing( true);
        }

        /**
         * Only one dialog may be pending; a later call returns false and its dialog is never
         * shown. The dialog opens on a new thread, and activation, deactivation or closing each
         * call finish, which acts only the first time, so the buttons come back once the dialog
         * first appears.
         */
        boolean dialog( final Dialog d, final String statusMsg) {

            synchronized( this) {
                if ( null != _fDialog)
                    return false;
                _fDialog = d;
            }

	    if ( _DEBUG_DIALOG_)
		(new Throwable( "doing DIALOG LATER...")).printStackTrace( System.err);
	    Thread t = new Thread(  new Runnable() {
		    public void run() {
			if ( _DEBUG_DIALOG_)
			    (new Throwable( "DIALOG LATER PRE- show")).printStackTrace( System.err);
			d.addWindowListener( new WindowAdapter() {
				boolean isDisposed;

				public void windowClosed( WindowEvent we) {
				    if ( _DEBUG_DIALOG_)
					(new Throwable( "heard dialog WINDOW CLOSED")).printStackTrace( System.err);
				    isDisposed = true;
				    finish( statusMsg);
				}

				// Closing disposes the dialog once; the windowClosed event that follows finishes
				// the query.
				public void windowClosing( WindowEvent we) {
				    if ( _DEBUG_DIALOG_)
					(new Throwable( "heard dialog WINDOW CLOSING")).printStackTrace( System.err);
				    if ( !isDisposed)
					d.dispose();
				}

				public void windowActivated( WindowEvent we) {
				    if ( _DEBUG_DIALOG_)
					(new Throwable( "heard dialog WINDOW ACTIVATED")).printStackTrace( System.err);
				    finish( statusMsg);
				}

				public void windowDeactivated( WindowEvent we) {
				    if ( _DEBUG_DIALOG_)
					(new Throwable( "heard dialog WINDOW DEACTIVATED; isShowing? " + d.isShowing())).printStackTrace( System.err);
				    finish( statusMsg);
				}
			    });

			d.setVisible( true);
		    }
		});
	    t.start();
            return true;
        }

        /**
         * Returns false when idle, so repeated window events are harmless. Under the lock it frees
         * the first slot, clears the dialog and drops both progressors. Before that it appends
         * each connection's statistics, but only while the buffer is shorter than three times the
         * new entry, so 10-character stats are added only while the buffer holds under 30
         * characters. The status message and the button restores happen outside the lock.
         */
        boolean finish( String statusMsg) {

            ButtonState firstButtonState;
	    
            synchronized ( this) {
                if ( null == _fSavedButtonBarState[ 0])
                    return false;

                firstButtonState =_fSavedButtonBarState[ 0];
                _fSavedButtonBarState[ 0] = null;
	    
                _fDialog = null;

		// collect statistics
                if ( null != _fSubmissionConnection
                     && _fSubmissionConnection._fConnector instanceof SubmitThread)
		{
		    SubmitThread st = (SubmitThread)_fSubmissionConnection._fConnector;
		    if ( null != st._lb) {
			String loadStats = st._lb.getStatistics();
			if ( null != loadStats && 0 < loadStats.length()) {
			    synchronized ( _fConnStatsForLoad) {
				if ( 3*loadStats.length() > _fConnStatsForLoad.length())
				    _fConnStatsForLoad.append( loadStats + ";");
			    }
			}
		    }
		    if ( null != st._subConn) {
			String subStats = st._subConn.getStatistics();
			if ( null != subStats && 0 < subStats.length()) {
			    synchronized ( _fConnStatsForSubmit) {
				if ( 3*subStats.length() > _fConnStatsForSubmit.length())
				    _fConnStatsForSubmit.append( subStats + ";");
			    }
			}
		    }
		}
		if ( null != _fStatusConnection
                     && _fStatusConnection._fConnector instanceof GGStatusConnection) {
		    String statusStats = ((GGStatusConnection) _fStatusConnection._fConnector).getStatistics();
		    if ( null != statusStats && 0 < statusStats.length()) {
			synchronized ( _fConnStatsForStatus) {
			    if ( 3*statusStats.length() > _fConnStatsForStatus.length())
				_fConnStatsForStatus.append( statusStats + ";");
			}
		    }
		}


                _fSubmissionConnection = null;
                _fStatusConnection = null;
            }
            
            if ( null != statusMsg)
                changeStatusMessage( null, statusMsg);

            firstButtonState.restore();
            for ( int b = 1; b < _fButtonBar.length; b++) {
                if ( null != _fSavedButtonBarState[ b]) {
                    _fSavedButtonBarState[ b].restore();
                    _fSavedButtonBarState[ b] = null;
                }
            }

            return true;
        }
    }




    public static URI GenerateURI( String serverName, int serverPort) {
	if ( 0 >= serverPort)
	    serverPort = GRADER_PORT;
	return new URI(  "submit://" + serverName + ":" + serverPort);
    }


	public void addPreferenceChangeListener(PreferenceChangeListener pcl) {
	}



	/**
	 * Builds a fresh settings panel bound to this model on each call.
	 */
	public PreferencesPanel getPanel() {
		return (PreferencesPanel) new SettingsDialogPanel(this, false).getPanel();
	}


	public void flushPreferences() throws BackingStoreException {
		userPreferences.flush();
	}

	/**
	 * Instance initializers run before the constructor body, so this node is ready when the
	 * constructor loads preferences, even though it is declared last.
	 */
	private Preferences userPreferences = Preferences.userNodeForPackage(SubmitDataModel.class);

	
}
