package dravezo.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeListener;

/** A set of preferences that shows a panel in the Preferences dialog and keeps its values. */
public interface PreferencesModel
{
  PreferencesPanel getPanel();

  void flushPreferences() throws BackingStoreException;

  void addPreferenceChangeListener(PreferenceChangeListener pcl);
}
