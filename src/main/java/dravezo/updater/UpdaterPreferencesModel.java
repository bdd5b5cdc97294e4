/*
 * Stores the update file's address in this package's user preferences node and supplies a panel
 * with one text field for editing it. The field is filled from the stored value when the panel is
 * built. store writes the field back trimmed, and reset re-reads the stored value. restoreDefaults
 * changes only the field, until store runs.
 */
package dravezo.updater;

import java.awt.FlowLayout;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JTextField;

import dravezo.util.DefaultPreferencesModel;
import dravezo.util.DefaultPreferencesPanel;
import dravezo.util.PreferencesPanel;

/** The updater's settings: the address of the file that names the latest version. */
public class UpdaterPreferencesModel extends DefaultPreferencesModel
{
  static final String KEY_UPDATE_URL = "update.url";
  static final String DEFAULT_UPDATE_URL = "http://courseware.example/updates/version.txt";

  /**
   * Each instance opens the same package node, so the fresh model that Updater creates sees what
   * the panel stored.
   */
  private final Preferences _fPreferences = Preferences.userNodeForPackage(UpdaterPreferencesModel.class);

  public String getUpdateURL()
  {
    return _fPreferences.get(KEY_UPDATE_URL, DEFAULT_UPDATE_URL);
  }

  public PreferencesPanel getPanel()
  {
    final JTextField field = new JTextField(getUpdateURL(), 30);
    DefaultPreferencesPanel panel = new DefaultPreferencesPanel()
    {
      // Apply saves immediately, even though hasApply reports that there is no Apply button.
      public void apply() { store(); }
      public boolean hasApply() { return false; }
      // An empty field stores an empty address; later reads return it instead of falling back to
      // the default.
      public void store() { _fPreferences.put(KEY_UPDATE_URL, field.getText().trim()); }
      public void reset() { field.setText(getUpdateURL()); }
      public void restoreDefaults() { field.setText(DEFAULT_UPDATE_URL); }
    };
    panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    panel.add(new JLabel("Update Site"));
    panel.add(field);
    return panel;
  }

  public void flushPreferences() throws BackingStoreException
  {
    _fPreferences.flush();
  }

  /** Listeners are not registered: the updater reads its setting each time it checks. */
  public void addPreferenceChangeListener(final PreferenceChangeListener pcl)
  {
  }
}
