package dravezo.util;

import javax.swing.JPanel;

/**
 * A preferences panel that is a Swing container. Its buttons do nothing until a subclass says
 * what each one does.
 */
public class DefaultPreferencesPanel extends JPanel implements PreferencesPanel
{
  public void apply() { }
  public boolean hasApply() { return false; }
  public void store() { }
  public void reset() { }
  public void restoreDefaults() { }
}
