package dravezo.util;

import java.awt.Font;
import java.nio.charset.StandardCharsets;

/**
 * What the program may rely on from the platform and the Java runtime it runs on. An
 * application's subclass may refuse to be built (its constructor may throw).
 */
public class Gestalt
{
  public Gestalt() throws Exception
  {
  }

  /**
   * The debug switch of a class: the system property "dravezo.submit.debug.SubmissionStatus"
   * for dravezo.submit.SubmissionStatus, i.e. the package, "debug", then the class's simple name.
   */
  public static boolean DEBUGclass(final Class c)
  {
    return Boolean.getBoolean(DebugProperty(c));
  }

  /** The switch of one aspect of a class: the class's property followed by "." and the suffix. */
  public static boolean DEBUGclass(final Class c, final String suffix)
  {
    return Boolean.getBoolean(DebugProperty(c) + "." + suffix);
  }

  private static String DebugProperty(final Class c)
  {
    return c.getPackage().getName() + ".debug." + c.getSimpleName();
  }

  public static Font FontDecode(final String name, final int style, final int size)
  {
    return new Font(name, style, size);
  }

  /**
   * The bytes of a String whose chars each stand for one byte (0-255), so a body built from file
   * bytes reaches the server unchanged.
   */
  public static byte[] StringGetBytesThrows(final String s)
  {
    return s.getBytes(StandardCharsets.ISO_8859_1);
  }

  /** Swing's FileSystemView gives file icons from Java 1.4 on. */
  public static boolean FileSystemViewProvidesIcons()
  {
    return !OPPlatformInfo.javaPredates("1.4");
  }

  /** The file chooser's Home and Desktop buttons show the system's folder icons. */
  public static boolean HomeAndDesktopButtonsHaveIcons()
  {
    return FileSystemViewProvidesIcons() && OPPlatformInfo.isOSMac();
  }

  /** Whether disposing a dialog must be avoided (Mac OS X with Java 1.5, which crashed on it). */
  public static boolean workaroundMacOSXJava15DisposeCrash()
  {
    return OPPlatformInfo.isOSMacOSX() && System.getProperty("java.version", "").startsWith("1.5");
  }
}
