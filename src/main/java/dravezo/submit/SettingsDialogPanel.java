/*
 * Builds and drives an AWT form for submission preferences: personality, timeout, load balancing
 * or a preferred server, and an HTTP proxy. _setFromModel copies a SubmitDataModel into private
 * working fields, init builds widgets from those fields, listener callbacks update the fields as
 * the user edits, and _setToModel writes them back and flushes the preferences. The widgets live
 * in an inner DefaultPreferencesPanel whose store, reset and restoreDefaults call back into this
 * object, so the same form works inside a preferences window or in its own dialog with a button
 * bar. Callbacks identify a widget by its source's toString, matched against the name constants.
 * Revert and Defaults rebuild the whole form rather than updating single widgets.
 */
package dravezo.submit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;

import dravezo.awt.DialogFactory;
import dravezo.awt.WidgetFactory;
import dravezo.net.URI;
import dravezo.util.DefaultPreferencesPanel;
import dravezo.util.OPPlatformInfo;

public class SettingsDialogPanel
    extends DefaultPreferencesPanel
    implements TextListener, KeyListener, ActionListener, ItemListener,
			      OPSupplicantConstants
{
    private static final long serialVersionUID = 1L;
    static final boolean _DEBUGGING_ = false;
    /**
     * These names are matched in itemStateChanged and changeTextFieldValue.
     */
    static final String TIMEOUT_CHOICE_NAME = "Timeout";
    static final String PERSONALITY_CHOICE_NAME = "Personality";
    static final String LOAD_BALANCING_CB_NAME = "ULB";
    static final String PREFERRED_SERVER_CB_NAME = "UPS";
    static final String USE_PROXY_CB_NAME = "UseProxy";
    static final String PROXY_TEXT_FIELD_NAME = "ProxyField";
    static final String PROXY_PORT_TEXT_FIELD_NAME = "PortField";
    static final Color DISABLED_COLOR = Color.gray;

    /**
     * One radio per server URI from the model, in model order; replaced on each _uriRadiosPanel
     * call and enabled or disabled together when load balancing changes.
     */
    private Component[] _fUriRadios;

    // Proxy Text Fields and Labels
    private Component _fProxyField;
    private Component _fPortField;
    private Component _fProxyLabel;
    private Component _fPortLabel;
    /**
     * Read on construction and on Revert, written on OK or store; Defaults reads a freshly built
     * model instead and never replaces this one.
     */
    private SubmitDataModel _fDataModel;

    public static final int CANCEL = 0;
    /**
     * Stays CANCEL (0) until OK succeeds, when it becomes 1; Cancel resets it to 0.
     */
    public int result = CANCEL;

    /**
     * Working copies of the settings, changed by listeners and pushed to the model only by
     * _setToModel. Personality and timeout are indexes into SubmitDataModel.Personalities and
     * Timeouts.
     */
    private int _fSelectedPersonality;
    private int _fTimeoutFactor;
    private boolean _fUseLoadBalancing;
    private URI _fPreferredServer;
    private boolean _fUseProxy;
    /**
     * Text documents for the proxy host and port, handed to every newly built text field and
     * written by _setFromModel and changeTextFieldValue.
     */
    private Object _fProxyServerString = WidgetFactory.getNewDocument();
    private Object _fProxyPortString = WidgetFactory.getNewDocument();
    private Container _fContainer;

    /**
     * Assigned nowhere in this class, so they stay null as passed to WidgetFactory, and the null
     * check in _getProxyPanel skips the field colors.
     */
    private Color _fFGColor;
    private Color _fBGColor;
    
    /**
     * When false, init leaves out the Defaults, Revert, OK and Cancel bar.
     */
    private boolean displayButtons;

    
    public SettingsDialogPanel(SubmitDataModel model) { this(model, true); }
    
    public SettingsDialogPanel(SubmitDataModel model,
    					  	   boolean displayButtons) {
	_fDataModel = model;
	// Fields must be loaded before init runs, because init builds each widget from them.
	_setFromModel( model );
	
	this.displayButtons = displayButtons;

	// store commits without closing anything and ignores _setToModel's result, so a malformed
	// proxy just leaves the model unchanged. reset reloads from the model and restoreDefaults
	// loads from a newly constructed model; both rebuild the form. apply does nothing.
	_fContainer = new DefaultPreferencesPanel() {
	    public void apply() { }
	    public boolean hasApply() { return false; }
	    public void store() { SettingsDialogPanel.this._setToModel(SettingsDialogPanel.this._fDataModel); }
	    public void reset() { SettingsDialogPanel.this._setFromModel(SettingsDialogPanel.this._fDataModel); SettingsDialogPanel.this._updateUI(); }
	    public void restoreDefaults() { 
		SettingsDialogPanel.this._setFromModel(new SubmitDataModel(/* getDefaults=*/ false));
		SettingsDialogPanel.this._updateUI();
	    }
	};
	
	_fContainer.setLayout( new GridBagLayout() );
	// Runs after displayButtons is set, since init reads that flag.
	init( _fContainer );
    }
    
    public Container getPanel() { return _fContainer; }

    /**
     * Row 1 holds the personality and timeout choices side by side; the server, proxy and optional
     * button panels then each take a full row below. _updateUI calls this again after removeAll,
     * so it must only read the working fields, never reset them.
     */
    public void init( Container container )
    {
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.insets = new Insets( 5, 5, 5, 5 );

	gbc.gridx = 0;
	gbc.gridy = 0;

	gbc.gridy++;
	container.add( getChoicePanel( this,
				       PERSONALITY_LABEL, PERSONALITY_CHOICE_NAME,
				       SubmitDataModel.Personalities,
				       _fSelectedPersonality ),
		       gbc );

	gbc.gridx++;
	container.add( getChoicePanel( this,
				       TIMEOUT_LABEL, TIMEOUT_CHOICE_NAME,
				       SubmitDataModel.Timeouts,
				       _fTimeoutFactor ),
		       gbc );
	gbc.gridx = 0;
	// RELATIVE together with REMAINDER puts each following panel on its own row under the previous
	// one.
	gbc.gridy = GridBagConstraints.RELATIVE;
	gbc.gridwidth = GridBagConstraints.REMAINDER;

	container.add( _getServerPanel(), gbc );
	container.add( _getProxyPanel(), gbc );
	if (displayButtons)
		container.add( _getButtonBar(), gbc );
    }

    /**
     * Two radios in one group choose between load balancing and a preferred server, and the
     * preferred-server radio starts selected exactly when load balancing is off. The URI list sits
     * below, in column 1 under the second radio.
     */
    private Container _getServerPanel()
    {
	// The shown choice, which Defaults or Revert may have changed, enables the server radios.
	boolean useLoadBalancing = _fUseLoadBalancing;
	Container p = WidgetFactory.getPanel(_fBGColor, _fFGColor);
	Object serverChoiceGroup = WidgetFactory.getCheckboxGroup();
    
	p.setLayout( new GridBagLayout() );
	GridBagConstraints gbc = new GridBagConstraints();

	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;

	p.add( WidgetFactory.getRadioButton( serverChoiceGroup,
				     this, _fFGColor, _fBGColor,
				     _fUseLoadBalancing, true,
				     LOAD_BALANCING_CB_LABEL,
				     LOAD_BALANCING_CB_NAME ),
	       gbc );
 
	gbc.gridx++;
	p.add( WidgetFactory.getRadioButton( serverChoiceGroup,
				     this, _fFGColor, _fBGColor,
				     !_fUseLoadBalancing, true,
				     PREFERRED_SERVER_CB_LABEL,
				     PREFERRED_SERVER_CB_NAME ),
		   gbc );

	gbc.gridy++;
	gbc.gridx = 1;
	gbc.anchor = GridBagConstraints.EAST;
	p.add( _uriRadiosPanel(useLoadBalancing), gbc );

	return p;
    }

    /**
     * Labels each radio with the host plus ":port", leaving the port off when it equals
     * GRADER_PORT_STRING; a port of 8443 that differs from it gives "host:8443". Each radio's name
     * is the full URI string, which itemStateChanged parses back into _fPreferredServer. The radio
     * equal to _fPreferredServer starts selected, and all start disabled while load balancing is
     * on.
     */
    private Container _uriRadiosPanel( boolean useLoadBalancing )
    {
	URI[] uris = _fDataModel.getServerURIs();
	_fUriRadios = new Component[uris.length];
	Object URIGroup = WidgetFactory.getCheckboxGroup();
	Container p = WidgetFactory.getPanel(_fBGColor, _fFGColor);
	p.setLayout( new GridBagLayout() );
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridy = GridBagConstraints.RELATIVE;
	gbc.gridx = 0;
	for(int i=0; i < uris.length; i++) {
	    String port =
		(GRADER_PORT_STRING.equals(uris[i].getPort()))
		? ""
		: (":" + uris[i].getPort());
	    String label = uris[i].getHost() + port;
	    _fUriRadios[i] =
		WidgetFactory.getRadioButton(
		    URIGroup,
		    this, _fFGColor, _fBGColor,
		    uris[i].equals( _fPreferredServer ), !useLoadBalancing,
		    label, uris[i].toString() );
	    p.add( _fUriRadios[i], gbc );
	}
	return p;
    }

    /**
     * Row 0 holds the use-proxy checkbox; row 1 holds the host label, host field, port label and
     * port field from left to right. Both fields share one ProxyFieldDocumentListener. The sample
     * strings only set widths in columns: 27 for the host and 4 for the port.
     */
    private Container _getProxyPanel()
    {
	Container p = WidgetFactory.getPanel(_fBGColor, _fFGColor);
	p.setLayout( new GridBagLayout() );
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.insets = new Insets( 5, 0, 5, 0 );
	p.add(
	    WidgetFactory.getCheckbox(
		null, this,
		_fFGColor, _fBGColor,
		_fUseProxy, true, USE_PROXY_CB_LABEL, USE_PROXY_CB_NAME ),
	    gbc );
    
	gbc.gridy++;
	gbc.gridx = GridBagConstraints.RELATIVE;
	gbc.insets = new Insets( 5, 5, 5, 5 );
	gbc.gridwidth = 1;	// noResize
	_fProxyLabel =
	    WidgetFactory.getLabel("Proxy Server",
	    					   Label.LEFT, LABEL_FONT,
	    					   _fBGColor, _fFGColor);
	
	p.add( _fProxyLabel, gbc );
	gbc.gridwidth = 3;	// noResize
	Object listener = new ProxyFieldDocumentListener( this );
	_fProxyField =
	    WidgetFactory.getTextField( _fProxyServerString,
					"submission-server.x.example".length(),
					listener,
					PROXY_TEXT_FIELD_NAME );
	if (null != _fFGColor)
	{
		 _fProxyField.setForeground(FIELD_FG_COLOR);
		 _fProxyField.setBackground(FIELD_BG_COLOR);
	}
	p.add( _fProxyField, gbc );
	_fPortLabel = WidgetFactory.getLabel("Port",
					Label.LEFT, LABEL_FONT,
					_fBGColor, _fFGColor);
	p.add( _fPortLabel, gbc );
	gbc.gridwidth = 3;	// noResize
	_fPortField =
	    WidgetFactory.getTextField( _fProxyPortString,
					"9999".length(),
					listener,
					PROXY_PORT_TEXT_FIELD_NAME );
	if (null != _fFGColor)
	{
		 _fPortField.setForeground(FIELD_FG_COLOR);
		 _fPortField.setBackground(FIELD_BG_COLOR);
	}
	p.add( _fPortField, gbc );
	// Must run after all four proxy components exist, because _updateUseProxy enables or disables
	// each of them.
	_updateUseProxy(_fUseProxy);

	return p;
    }

    /**
     * All four buttons report to actionPerformed, which dispatches on the label text, so
     * reordering them changes only the layout.
     */
    private Component _getButtonBar()
    {
	String[] labels = new String[] {
	    DEFAULTS_STRING, REVERT_STRING, OK_STRING, CANCEL_STRING
	};
	ActionListener[] als = new ActionListener[] {
	    this, this, this, this
	};
	boolean[] enabled = new boolean[] {
	    true, true, true, true
	};

	String[] macLabels = new String[] {
	    DEFAULTS_STRING, REVERT_STRING, CANCEL_STRING, OK_STRING
	};

	// On the Mac, OK and Cancel swap so that OK is the last button. actionPerformed matches on
	// these labels.
	if( OPPlatformInfo.isOSMac() )
	    labels = macLabels;

	return WidgetFactory.getButtonBar( labels, als, enabled, _fBGColor, _fFGColor );
    }

    /**
     * Choice events map the selected string back to its array index, and a string found in neither
     * array leaves the index as it was. For the two server-mode radios, selecting the
     * load-balancing radio or deselecting the preferred-server radio turns load balancing on; a
     * DESELECTED event from the preferred-server radio, for example, yields true. Any source that
     * matches no name constant is taken to be a URI radio.
     */
    public void itemStateChanged( ItemEvent e )
    {
	if( PERSONALITY_CHOICE_NAME.equals( e.getSource().toString() ) ) {
	    String s = (String)e.getItem();
	    for(int i=0; i < SubmitDataModel.Personalities.length; i++)
		if( SubmitDataModel.Personalities[i].equals( s ) ) {
		    _fSelectedPersonality = i;
		    return;
		}
	    return;
	}
	if( TIMEOUT_CHOICE_NAME.equals( e.getSource().toString() ) ) {
	    String s = (String)e.getItem();
	    for(int i=0; i < SubmitDataModel.Timeouts.length; i++)
		if( SubmitDataModel.Timeouts[i].equals( s ) ) {
		    _fTimeoutFactor = i;
		    return;
		}
	    return;
	}
	if( PREFERRED_SERVER_CB_NAME.equals( e.getSource().toString() ) ||
	    LOAD_BALANCING_CB_NAME.equals( e.getSource().toString() ) ) {
	    if( LOAD_BALANCING_CB_NAME.equals( e.getSource().toString() ) )
		_fUseLoadBalancing = e.getStateChange() == ItemEvent.SELECTED;
	    else
		_fUseLoadBalancing = e.getStateChange() != ItemEvent.SELECTED;
	    // The server radios are only selectable without load balancing
	    for(int i=0; i < _fUriRadios.length; i++)
		_fUriRadios[i].setEnabled( !_fUseLoadBalancing );
	    return;
	}
	if( USE_PROXY_CB_NAME.equals( e.getSource().toString() ) ) {
	    _updateUseProxy( e.getStateChange() == ItemEvent.SELECTED );
	} else {
	    // URI radios are named with their URI string in _uriRadiosPanel, so the name parses back
	    // into the chosen server.
	    _fPreferredServer = new URI( e.getSource().toString() );
	}
    }
    
    /**
     * Cancel and OK climb from _fContainer to the nearest Frame or Dialog and hide it. OK first
     * writes the model and leaves the window open if that fails, setting result to 1 only on
     * success. Defaults and Revert reload the working fields and rebuild the form without writing
     * the model.
     */
    public void actionPerformed( ActionEvent ae )
    {    
	String actionCommand = ae.getActionCommand();
	if(null != actionCommand) {
	    if( actionCommand.equals( CANCEL_STRING ) ) {
		result = CANCEL;
		Container c;
		// Empty body: the loop only climbs parents until it reaches a window.
		for(c = _fContainer; !((c instanceof Frame) || (c instanceof Dialog));
		    c = c.getParent())
		    { }
		c.setVisible( false );
	    } else if( actionCommand.equals( OK_STRING ) ) {
		if( !_setToModel( _fDataModel ) )
		    return;
		result = 1;
		Container c;
		for( c = _fContainer; !((c instanceof Frame) || (c instanceof Dialog));
		     c = c.getParent() ) 
		    { }
		c.setVisible( false );
	    }
	    else if(actionCommand.equals(DEFAULTS_STRING) ||
	            actionCommand.equals(REVERT_STRING))
	    {
	        _setFromModel(actionCommand.equals(DEFAULTS_STRING)
	        			? new SubmitDataModel(/* getDefaults=*/ false)
	        		    : _fDataModel );
	        _updateUI();
	    }
	}
    }

    public void keyReleased(KeyEvent e) { }
    public void keyPressed(KeyEvent e)  { }
    /**
     * Routes the accept key through the OK path by building an action event carrying the OK label.
     */
    public void keyTyped(KeyEvent e)
    {
	switch(e.getKeyCode())
	{
	case KeyEvent.VK_ACCEPT:
	    actionPerformed(new ActionEvent(this, 0, OK_STRING));
	    break;
	}
    }

    /**
     * Copies every setting into the working fields and proxy documents without touching widgets;
     * callers rebuild the UI afterwards when it already exists. The preferred server is looked up
     * by the model's preferred host index, so that index must lie within getServerURIs().
     */
    private void _setFromModel( SubmitDataModel model )
    {
	_fSelectedPersonality = model.getPersonality();
	_fTimeoutFactor = model.getTimeoutFactor();
	_fUseLoadBalancing = model.getUseLoadBalancing();
	_fPreferredServer = 
	    model.getServerURIs()[model.getPreferredHostIndex()];
	
	WidgetFactory.setTextToDocument(_fProxyServerString, model.getProxyHost());
	WidgetFactory.setTextToDocument(_fProxyPortString, model.getProxyPort());
	_fUseProxy = model.getUseProxy();
    }

    /**
     * Rebuilds the panel contents from the current settings.
     */
    private void _updateUI()
    {
    	_fContainer.removeAll();
	    init(_fContainer);
	    // validate lays out the components that init just added.
	    _fContainer.validate();
    }
    
    /**
     * Forwards the field's name and text, treating null text as the empty string.
     */
    public void textValueChanged( TextEvent e )
    {
	TextComponent component = (TextComponent)e.getSource();
	String fieldName = component.toString();
	String text = component.getText();
	if( null == text )
	    text = "";
	changeTextFieldValue( fieldName, text );	
    }
    
    /**
     * Writes the text into the matching proxy document only when it differs from what is already
     * stored; names other than the two field names are ignored.
     */
    public void changeTextFieldValue( String fieldName, String text )
    {
	if( PROXY_TEXT_FIELD_NAME.equals(fieldName) ) {
	    if( text.equals(WidgetFactory.getTextFromDocument(_fProxyServerString))) {
			return;
	    }
	    WidgetFactory.setTextToDocument(_fProxyServerString, text);
	} else if( PROXY_PORT_TEXT_FIELD_NAME.equals( fieldName ) ) {
	    if( text.equals(WidgetFactory.getTextFromDocument(_fProxyPortString))) {
			return;
	    }
	    WidgetFactory.setTextToDocument(_fProxyPortString, text);
	}
    }

    /**
     * Returns false, leaving the dialog open, when the proxy URL is malformed or the preferences
     * fail to flush; either gets its message. The proxy check runs before any update, so a bad
     * proxy leaves the model as it was. A flush failure happens after the in-memory model has
     * already changed.
     */
    private boolean _setToModel( SubmitDataModel model )
    {
	URL proxyURL = null;
	String server = WidgetFactory.getTextFromDocument( _fProxyServerString );
	String port = WidgetFactory.getTextFromDocument( _fProxyPortString );

	if( (null == server) || "".equals( server ) )
	    server = "localhost" ;
	if( null == port )
	    port = "" ;
	try {
	    // The URL is built, and so checked, only while the proxy is on; otherwise proxyURL stays
	    // null.
	    if( _fUseProxy )
		proxyURL = new URL( "http://" + server + ":" + port );
	} catch ( MalformedURLException e ) {
	    DialogFactory.showMessageDialog(
		OPSupplicant.sApp.MainWindow,
		"Please check your proxy settings",
		"The settings that you entered for the proxy<br>server are not correct.  Please check the information.",
		"Malformed proxy server settings", 
		JOptionPane.ERROR_MESSAGE);
	    return false;
	}
	// If _fPreferredServer equals no model URI, the preferred server is left unchanged.
	URI[] uris = model.getServerURIs();
	for(int i=0; i<uris.length; i++) {
	    if( uris[i].equals( _fPreferredServer ) ) {
		model.updatePreferredServer( i, true ); // isUserChoice = true
		break;
	    }
	}
	model.updateUseProxy( _fUseProxy );
	model.updateProxy( server, port, proxyURL );	
	model.updateUseLoadBalancing( _fUseLoadBalancing );
	model.updatePersonality( _fSelectedPersonality );
	model.updateTimeoutFactor( _fTimeoutFactor );
	try {
	    model.flushPreferences();
	    return true;
	} catch ( BackingStoreException e ) {
	    DialogFactory.showMessageDialog(
		OPSupplicant.sApp.MainWindow,
		"Your settings could not be saved",
		e.getMessage(),
		"Settings not saved",
		JOptionPane.ERROR_MESSAGE);
	    return false;
	}
    }

    /**
     * Records the checkbox state and enables or disables the two fields and their labels to match
     * it.
     */
    private void _updateUseProxy( boolean useProxy )
    {
	_fUseProxy = useProxy;
	_fProxyField.setEnabled( useProxy );
	_fPortField.setEnabled( useProxy );
	_fProxyLabel.setEnabled( useProxy );
	_fPortLabel.setEnabled( useProxy );
    }

    /**
     * Places a label beside a choice. The choice gets the given name so that itemStateChanged can
     * tell personality from timeout, and selected is its starting index.
     */
    private Container getChoicePanel( SettingsDialogPanel listener,
				      String label, String name,
				      String[] choices, int selected)
    {
	Container c = WidgetFactory.getPanel(_fBGColor, _fFGColor);
	c.setLayout( new GridBagLayout() );
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets = new Insets( 5, 5, 5, 5 );
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;

	c.add( WidgetFactory.getLabel(label, Label.CENTER, LABEL_FONT, 
										_fBGColor, _fFGColor), gbc );
	gbc.gridx = GridBagConstraints.RELATIVE;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	c.add(WidgetFactory.getChoice(name, Color.black, _fBGColor, listener, choices, selected));

	return c;
    }
    
}
