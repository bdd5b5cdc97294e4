/*
 * Launches the submission application: main hands this class to newInvocation, and the constructor
 * configures the application skeleton from the constants here. It then registers preference models
 * for the submission settings and the updater, creates the shared OPSupplicant instance, gives it
 * the registered submission model, and calls init with it.
 */
package dravezo.submit;

import java.awt.MenuBar;
import java.awt.Point;

import dravezo.updater.Updater;
import dravezo.updater.UpdaterPreferencesModel;
import dravezo.zen.FileHandlingInfo;
import dravezo.zen.ui.ApplicationSkeleton;

public class Submit extends ApplicationSkeleton {

    public static final String APP_NAME_SHORT = "Submit";
	public static final String APP_NAME = "Submit";
	public static final String APP_COMPANY ="The Dravezo(tm) Project";
	public static final String APP_LEGAL_COPYRIGHT = "1999-2011 by Alex Sample, Sam Example and the Board of Trustees of Example University";
	public static final String APP_MAC_CREATOR = "OPSt";
	public static final String APP_MAC_FILETYPE = "";
	public static final String APP_FILE_EXTENSION = null;
	public static final String APP_FILE_TYPE = null  ;
	public static final int APP_VERS_MAJOR = 3;
	public static final int APP_VERS_MINOR = 0;
	public static final int APP_VERS_REV = 1;
	/**
	 * Parsed from the revision keyword string and used as the fourth version component.
	 */
	public static final int APP_VERS_SVN =
		sExtractSvnRevisionNumber( "$Revision: 13740 $" );
	public static final int APP_VERS_BUILD_RELEASE = 0;
	
	public static final boolean APP_ENCODER_FLAG = false;
		
	public Submit() {
		super( APP_NAME, APP_NAME_SHORT,
		       0, 
		       new int[] { APP_VERS_MAJOR, APP_VERS_MINOR, APP_VERS_REV, APP_VERS_SVN },
		       APP_MAC_CREATOR,
		       new FileHandlingInfo(APP_FILE_EXTENSION, APP_MAC_FILETYPE,
				        APP_FILE_TYPE, new String[] { APP_FILE_TYPE }),
		       "0.0.0",
				false, OPSupplicantConstants.SUBMIT_SPLASH, new Updater(APP_NAME_SHORT, APP_NAME, "3.0.1") );

			// Preferences are registered before OPSupplicant is created, and its dataModel is
			// fetched back from the manager under the same key rather than built separately.
			getPreferencesManager().addPreferences( Submit.class, new SubmitDataModel() );
			getPreferencesManager().addPreferences( Updater.class, new UpdaterPreferencesModel() );

			OPSupplicant.sApp = new OPSupplicant( this );
			OPSupplicant.sApp.dataModel = ((SubmitDataModel)getPreferencesManager().getPreferences(Submit.class));
			// Runs last, once sApp and its dataModel are set, because sApp is passed in three
			// roles.
			init( OPSupplicant.sApp, OPSupplicant.sApp, OPSupplicant.sApp );
	}

	public MenuBar newFramelessMenuBar() {
		return OPSupplicant.sApp.newMenuBar();
	}

	public Point getVersionTextLocation() {
		return new Point( 620, 83);
	}

	public static void main( String[] args ) {
		newInvocation( Submit.class, args );
	}
}
