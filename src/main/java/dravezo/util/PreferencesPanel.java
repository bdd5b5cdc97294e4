package dravezo.util;

/** The Preferences dialog's view of one model's panel. */
public interface PreferencesPanel
{
  /** Puts the shown values into effect without closing. */
  void apply();

  /** Whether the panel wants an Apply button. */
  boolean hasApply();

  /** Keeps the shown values (OK). */
  void store();

  /** Shows the kept values again (Cancel). */
  void reset();

  /** Shows the default values (Defaults). */
  void restoreDefaults();
}
