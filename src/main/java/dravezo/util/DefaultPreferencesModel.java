package dravezo.util;

/** Base of the program's preferences models. */
public abstract class DefaultPreferencesModel implements PreferencesModel
{
}
