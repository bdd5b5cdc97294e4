package dravezo.util;

import javax.swing.JPanel;

/** A preferences panel that is a Swing container; subclasses say what each button does. */
public abstract class DefaultPreferencesPanel extends JPanel implements PreferencesPanel
{
}
