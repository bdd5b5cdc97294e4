package dravezo.submit;

import dravezo.util.Gestalt;
import dravezo.util.OPPlatformInfo;

public class SubmitGestalt extends Gestalt {
	protected static Boolean canJConfig;
	protected static Boolean useJConfig;
	
	public SubmitGestalt(String [] args) throws Exception {
		this();
	}
	
	public SubmitGestalt() throws Exception {
	}
	
	public boolean canRun() throws Exception {
		return true;
	}
	
	public void setupFramelessMenuBar() {
	}
	
	public static boolean canJConfig() {
		// Always false, so useJConfigIcons is always false and PreferFileViewIcon reduces to the
		// macOS check.
		return false; 
	}
	
	public static boolean useJConfigIcons() {
		return canJConfig() && !FileSystemViewProvidesIcons();
	}
	
	public static boolean PreferFileViewIcon() {
		return !useJConfigIcons() && OPPlatformInfo.isOSMacOSX();
	}

	private static boolean useJConfig() {return false;}
	
	
	/**
	 * useJConfig() returns false without throwing, so defaultResult is reached only through an
	 * exception.
	 */
	public static boolean useJConfig(boolean defaultResult) {
		try {
			return useJConfig();
		} catch (Exception e) {
			return defaultResult;
		}
	}
	
	/**
	 * A raw width of 100 gives 50 on macOS, 60 on Windows and 100 elsewhere.
	 */
	public static int divideStatusTextWidth(int rawWidth) {
		return OPPlatformInfo.isOSMacOSX()
			   ? rawWidth/2
			   : OPPlatformInfo.isOSWindows()
			       ? (3*rawWidth)/5
			       : rawWidth;
	}
}
