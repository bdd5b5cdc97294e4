/*
 * Fetches the first line of the configured update file and checks that it is a dotted number. It
 * compares that with this program's version and turns the result, or any failure, into a message,
 * which checkForUpdates shows in a dialog. The address is read from preferences on every check.
 */
package dravezo.updater;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

import dravezo.util.OPPlatformInfo;

/**
 * Check for Updates: reads the latest version from the update site (the first line of the file
 * UpdaterPreferencesModel names) and says whether this version is current.
 */
public class Updater
{
  private final String _fShortName;
  private final String _fLongName;
  private final String _fVersion;

  public Updater(final String shortName, final String longName, final String version)
  {
    _fShortName = shortName;
    _fLongName = longName;
    _fVersion = version;
  }

  /** What the check found, as shown to the user. */
  public String checkMessage()
  {
    String site = new UpdaterPreferencesModel().getUpdateURL();
    try
    {
      URLConnection c = new URL(site).openConnection();
      // Ten-second connect and read limits keep an unresponsive site from blocking the check
      // indefinitely.
      c.setConnectTimeout(10000);
      c.setReadTimeout(10000);
      String latest;
      try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)))
      {
        latest = in.readLine();
      }
      // Only digits separated by dots pass, e.g. "3.0.1" but not "v3.0" or "3.0-beta", which keeps
      // compareVersions' parseInt from failing on the site's value.
      if ((null == latest) || !latest.trim().matches("[0-9]+(\\.[0-9]+)*"))
      {
        return "The update site " + site + " did not name a version.";
      }
      latest = latest.trim();
      // A negative result means the running version is older; an equal or newer running version
      // counts as the latest.
      return (0 > OPPlatformInfo.compareVersions(_fVersion, latest))
        ? "A newer version of " + _fLongName + ", " + latest + ", is available. You have " + _fVersion + "."
        : _fLongName + " " + _fVersion + " is the latest version.";
    }
    catch (Exception e)
    {
      // A malformed address, a network error or a running version that is not numeric all end up
      // here as text.
      return "Could not check for updates at " + site + ": " + e;
    }
  }

  public void checkForUpdates(final Component parent)
  {
    JOptionPane.showMessageDialog(parent, checkMessage(), _fShortName + " Updates", JOptionPane.INFORMATION_MESSAGE);
  }
}
