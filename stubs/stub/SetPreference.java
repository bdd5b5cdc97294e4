/*
 * Helper for trying Submit against the stand-ins (not part of Submit): stores one Java
 * preference, e.g. the server.list of node dravezo/submit, in the preferences folder given by
 * -Djava.util.prefs.userRoot.
 * Usage: java stub.SetPreference NODE KEY VALUE
 */
package stub;

import java.util.prefs.Preferences;

public class SetPreference
{
  public static void main(String[] args) throws Exception
  {
    Preferences node = Preferences.userRoot().node(args[0]);
    node.put(args[1], args[2]);
    node.flush();
  }
}
