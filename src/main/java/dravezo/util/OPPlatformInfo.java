package dravezo.util;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Normalizer;
import java.util.Vector;

/**
 * Answers about the platform the program runs on: the operating system (from os.name), the
 * Java version, and the file system as the file chooser shows it. The "Desktop" representation
 * is the user's Desktop folder where it exists (the home folder otherwise), shown as "Desktop".
 */
public class OPPlatformInfo
{
  public static final boolean _DEBUG_FILESYSTEM = Gestalt.DEBUGclass(OPPlatformInfo.class, "filesystem");

  private static final String DESKTOP_REP_STRING = "Desktop";
  private static File[] _sVolumes;

  private static String OSName()
  {
    return System.getProperty("os.name", "");
  }

  public static boolean isOSMac()
  {
    return OSName().startsWith("Mac");
  }

  public static boolean isOSMacOSX()
  {
    return isOSMac() && (OSName().endsWith("X") || OSName().contains("OS X") || OSName().contains("macOS"));
  }

  public static boolean isOSWindows()
  {
    return OSName().startsWith("Windows");
  }

  public static boolean isOSLinux()
  {
    return OSName().startsWith("Linux");
  }

  /** -1, 0 or 1 as version a is older than, the same as or newer than b ("3.0.1" style). */
  public static int compareVersions(final String a, final String b)
  {
    String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
    for (int i = 0; i < Math.max(pa.length, pb.length); i++)
    {
      int x = (i < pa.length) ? Integer.parseInt(pa[i]) : 0;
      int y = (i < pb.length) ? Integer.parseInt(pb[i]) : 0;
      if (x != y)
      {
        return (x < y) ? -1 : 1;
      }
    }
    return 0;
  }

  /** Whether the running Java's specification version is older than the given one, e.g. "1.2". */
  public static boolean javaPredates(final String version)
  {
    return 0 > compareVersions(System.getProperty("java.specification.version", "0"), version);
  }

  public static boolean JavaPredates1_2()
  {
    return javaPredates("1.2");
  }

  public static String SystemPropertyUserHome()
  {
    return System.getProperty("user.home");
  }

  /** Files are told apart by extension everywhere but on the classic Mac OS. */
  public static boolean useFileExtensions()
  {
    return !isOSMac() || isOSMacOSX();
  }

  /** A window may be minimized to an icon, so it needs an icon image (not on Mac OS X). */
  public static boolean windowMayBeMinimized()
  {
    return !isOSMacOSX();
  }

  /** The composed (NFC) form, so names typed and names read from disk compare equal. */
  public static String normalizeString(final String s)
  {
    return Normalizer.normalize(s, Normalizer.Form.NFC);
  }

  public static String getPrettyPathname(final String path)
  {
    return path;
  }

  /** The name shown for a file: "Desktop" for the Desktop, the path for a root, else its name. */
  public static String FileGetName(final File f)
  {
    if (DesktopRepFileIs(f))
    {
      return DESKTOP_REP_STRING;
    }
    String name = f.getName();
    return (0 == name.length()) ? f.getPath() : name;
  }

  public static boolean FileHasIcon(final File f)
  {
    return (null != f) && Gestalt.FileSystemViewProvidesIcons();
  }

  public static boolean FileIsVolume(final File f)
  {
    return (null != f) && (null == f.getAbsoluteFile().getParentFile());
  }

  /**
   * Passes each entry of dir to the filter and collects those it accepts into result (a new
   * Vector when null). Hidden entries are passed only when includeHidden is set.
   */
  public static Vector<File> FileListFiles(final File dir, Vector<File> result, final boolean includeHidden, final FilenameFilter filter)
  {
    if (null == result)
    {
      result = new Vector<File>();
    }
    String[] names = dir.list();
    if (null != names)
    {
      for (String name : names)
      {
        if ((includeHidden || !new File(dir, name).isHidden()) && ((null == filter) || filter.accept(dir, name)))
        {
          result.addElement(new File(dir, name));
        }
      }
    }
    return result;
  }

  public static synchronized File[] FileSystemViewGetVolumes(final boolean refresh)
  {
    if (refresh || (null == _sVolumes))
    {
      _sVolumes = File.listRoots();
    }
    return _sVolumes;
  }

  public static synchronized void FileSystemViewSetVolumes(final Vector<File> volumes)
  {
    _sVolumes = volumes.toArray(new File[0]);
  }

  /** The user's Desktop folder, or the home folder where there is none. */
  public static File DesktopGetFile()
  {
    File desktop = new File(SystemPropertyUserHome(), "Desktop");
    return desktop.isDirectory() ? desktop : new File(SystemPropertyUserHome());
  }

  public static File DesktopGetRepFile()
  {
    return DesktopGetFile();
  }

  public static String DesktopGetRepString()
  {
    return DESKTOP_REP_STRING;
  }

  public static boolean DesktopRepFileIs(final File f)
  {
    return (null != f) && DesktopGetRepFile().getAbsoluteFile().equals(f.getAbsoluteFile());
  }

  public static boolean DesktopRepStringIs(final String s)
  {
    return DESKTOP_REP_STRING.equals(s);
  }

  public static String[] DesktopGetFolderPaths(final boolean refresh)
  {
    return new String[] { DesktopGetFile().getAbsolutePath() };
  }

  public static boolean DesktopFolderPathIs(final String path)
  {
    for (String p : DesktopGetFolderPaths(false))
    {
      if (p.equals(path))
      {
        return true;
      }
    }
    return false;
  }

  public static String DEBUG_FileToString(final File f)
  {
    return (null == f) ? "null" : (f.getAbsolutePath() + (f.isDirectory() ? " (folder)" : "") + (f.exists() ? "" : " (missing)"));
  }

  /** With the file-system debug switch on, prints which Java runs the given window. */
  public static void DEBUG_JavaInfo(final String title)
  {
    if (_DEBUG_FILESYSTEM)
    {
      System.err.println(title + ": Java " + System.getProperty("java.version") + " on " + OSName());
    }
  }
}
