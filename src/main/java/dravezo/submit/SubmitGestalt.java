package dravezo.submit;

import java.io.File;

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
	
	/** File extensions in the order of their kinds: 1 Sentence, 2 World, 3 Proof, 4 Table, ... */
	static final String[] KIND_EXTENSIONS = { ".sen", ".wld", ".prf", ".tt", ".txt", ".hpf", ".rtf" };

	/**
	 * The kind of a file, from its extension: 1-4 are Sentence, World, Proof and Table files, 6
	 * another kind of solution file, 5 and 7 text files that are not submitted; null for a
	 * folder or an unknown kind.
	 */
	public static Integer getCreatorInfo(File f) {
		if (null == f || f.isDirectory())
			return null;
		String name = f.getName().toLowerCase();
		for (int k = 0; k < KIND_EXTENSIONS.length; k++)
			if (name.endsWith(KIND_EXTENSIONS[k]))
				return Integer.valueOf(k + 1);
		return null;
	}

	/**
	 * Marks a saved message as text. Only the classic Mac file system keeps file types; everywhere
	 * else the ".txt" extension (OPPlatformInfo.useFileExtensions) says it.
	 */
	public static void setTextTypeAndCreator(File f) {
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
