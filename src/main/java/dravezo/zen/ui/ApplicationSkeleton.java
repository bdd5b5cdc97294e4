/*
 * Runs the shared start-up and menu plumbing of a desktop application that is built as a subclass.
 * newInvocation constructs the subclass through its no-argument constructor on the event thread,
 * then calls start, which shows the splash screen and hands the arguments to the
 * ApplicationFrameManager. That manager, the action listener and the readiness check come only
 * from init, so init must have run during construction, before start. Menu items built here send
 * their commands to that action listener or to the frame manager, the updater or the preferences
 * dialog. Files the platform asks to open are queued, then passed to the action listener as
 * ApplicationEvents on the event thread.
 */
package dravezo.zen.ui;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Vector;
import java.util.prefs.BackingStoreException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import dravezo.awt.OPSplashScreen;
import dravezo.awt.WidgetFactory;
import dravezo.submit.OPSupplicantConstants;
import dravezo.updater.Updater;
import dravezo.util.FilePathOpenHandler;
import dravezo.util.PreferencesModel;
import dravezo.util.PreferencesPanel;
import dravezo.zen.FileHandlingInfo;
import net.roydesign.event.ApplicationEvent;

/**
 * The frame of a desktop application: its start (splash screen, then the application's own
 * run), its menu items, its preferences, and the files the platform asks it to open.
 */
public abstract class ApplicationSkeleton implements OPMenuConstants
{
  /** The type of ApplicationEvent that carries a file to open. */
  public static final int OPEN_FILE_EVENT = 5;

  /**
   * Set by every constructor call, so the instance constructed last is the current application.
   */
  private static ApplicationSkeleton sCurrentApplication;

  private final String _fLongName;
  private final String _fShortName;
  private final int[] _fVersion;
  private final URL _fSplashURL;
  private final Updater _fUpdater;
  private final PreferencesManager _fPreferencesManager = new PreferencesManager();
  private final FilePathOpenHandler _fFileOpenQueue = new FilePathOpenHandler();
  private ApplicationFrameManager _fFrameManager;
  private ActionListener _fActionListener;
  private FilePathOpenHandler.AppReady _fAppReady;
  private OPSplashScreen _fSplashScreen;

  /** The preferences models of the application, one per class that registers them. */
  public static class PreferencesManager
  {
    /**
     * Each entry is an {owner class, model} pair, kept in registration order, and the same owner
     * may be registered more than once.
     */
    private final Vector<Object[]> _fModels = new Vector<Object[]>();

    public synchronized void addPreferences(final Class owner, final PreferencesModel model)
    {
      _fModels.addElement(new Object[] { owner, model });
    }

    /**
     * Returns the first model registered for owner, or null when there is none. A null owner
     * throws NullPointerException at the equals call.
     */
    public synchronized PreferencesModel getPreferences(final Class owner)
    {
      for (Object[] entry : _fModels)
      {
        if (owner.equals(entry[0]))
        {
          return (PreferencesModel) entry[1];
        }
      }
      return null;
    }

    /**
     * Returns a snapshot array in registration order, so models registered later don't change a
     * dialog that is already being built.
     */
    synchronized PreferencesModel[] models()
    {
      PreferencesModel[] models = new PreferencesModel[_fModels.size()];
      for (int i = 0; i < models.length; i++)
      {
        models[i] = (PreferencesModel) _fModels.elementAt(i)[1];
      }
      return models;
    }
  }

  public ApplicationSkeleton(final String longName, final String shortName, final int flags, final int[] version,
    final String macCreator, final FileHandlingInfo fileHandlingInfo, final String minimumVersion, final boolean encoded,
    final URL splashURL, final Updater updater)
  {
    _fLongName = longName;
    _fShortName = shortName;
    _fVersion = version;
    _fSplashURL = splashURL;
    _fUpdater = updater;
    // The last instance constructed replaces any earlier one as the current application.
    sCurrentApplication = this;
  }

  /** The number in an SVN keyword such as "$Revision: 13740 $"; 0 when there is none. */
  public static int sExtractSvnRevisionNumber(final String keyword)
  {
    // Every non-digit is dropped, so "$Revision: 13740 $" becomes "13740" and then 13740. Digits
    // from separate runs are joined, and more digits than an int can hold make parseInt throw
    // NumberFormatException.
    String digits = keyword.replaceAll("[^0-9]", "");
    return (0 == digits.length()) ? 0 : Integer.parseInt(digits);
  }

  /**
   * The start: builds the application on the event thread, shows the splash screen, lets the
   * application run with the arguments, and passes on files the platform asks it to open.
   */
  public static ApplicationSkeleton newInvocation(final Class appClass, final String[] args)
  {
    // A one-element array lets the lambda hand the new instance out, because a lambda can't assign
    // a local variable.
    final ApplicationSkeleton[] app = new ApplicationSkeleton[1];
    try
    {
      // invokeAndWait blocks until construction and start have finished on the event thread. A
      // failure inside arrives wrapped and is rethrown below as IllegalStateException.
      SwingUtilities.invokeAndWait(() -> {
        try
        {
          // The class needs a no-argument constructor that reflection can reach. Otherwise the
          // ReflectiveOperationException is wrapped and thrown.
          app[0] = (ApplicationSkeleton) appClass.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
          throw new IllegalStateException(e);
        }
        app[0].start(args);
      });
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
    // The open-file handler is set only after start has returned, and only where the desktop
    // supports it. Each request's files go through handleOpenFiles.
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_FILE))
    {
      Desktop.getDesktop().setOpenFileHandler(e -> app[0].handleOpenFiles(e.getFiles()));
    }
    return app[0];
  }

  private void start(final String[] args)
  {
    // The splash is shown before the application's run, so it stays up while the windows are
    // built.
    _fSplashScreen = OPSplashScreen.reset(null, null, false, _fSplashURL, getVersionTextLocation(), getVersionNumber());
    _fSplashScreen.setVisible(true);
    // _fFrameManager comes only from init. If init hasn't run yet, this throws
    // NullPointerException.
    _fFrameManager.run(args);
    // The one-shot timer starts only after run returns, so the splash stays at least 3000 ms past
    // the end of run. Its action runs on the event thread.
    Timer hide = new Timer(3000, e -> _fSplashScreen.setVisible(false));
    hide.setRepeats(false);
    hide.start();
  }

  public static ApplicationSkeleton getCurrentApplication()
  {
    return sCurrentApplication;
  }

  public static URL getFrameIconURL()
  {
    return ApplicationSkeleton.class.getResource("images/frameIcon.png");
  }

  public static URL getDialogIconURL()
  {
    return ApplicationSkeleton.class.getResource("images/dialogIcon.png");
  }

  public PreferencesManager getPreferencesManager()
  {
    return _fPreferencesManager;
  }

  public void init(final ApplicationFrameManager frameManager, final ActionListener actionListener, final FilePathOpenHandler.AppReady appReady)
  {
    _fFrameManager = frameManager;
    _fActionListener = actionListener;
    _fAppReady = appReady;
  }

  public String getLongName()
  {
    return _fLongName;
  }

  /** The version as major.minor.revision, e.g. "3.0.1". */
  public String getVersionNumber()
  {
    // The version array needs at least three elements: {3, 0, 1} gives "3.0.1", and a shorter
    // array throws ArrayIndexOutOfBoundsException.
    return _fVersion[0] + "." + _fVersion[1] + "." + _fVersion[2];
  }

  /** Where the version text is drawn on the splash image. */
  public Point getVersionTextLocation()
  {
    // This is a fixed point, which a subclass can override for a different splash image.
    return new Point(10, 20);
  }

  /** The menu bar shown when no window is open. */
  public MenuBar newFramelessMenuBar()
  {
    return new MenuBar();
  }

  public OPSplashScreen getSplashScreen()
  {
    return _fSplashScreen;
  }

  /** Files the platform asks to open: held until the application is ready, then handed on. */
  public void handleOpenFiles(final java.util.List<File> files)
  {
    for (File f : files)
    {
      // Files are queued first, from whatever thread calls. The flush is then posted to the event
      // thread, so on this path the action listener is called there.
      _fFileOpenQueue.add(f);
    }
    SwingUtilities.invokeLater(this::flushFileOpenQueue);
  }

  /** Hands each held file to the action listener as an ApplicationEvent of type 5. */
  public void flushFileOpenQueue()
  {
    // takeIfReady is given the readiness check set by init, and FilePathOpenHandler decides which
    // held files come back.
    for (File f : _fFileOpenQueue.takeIfReady(_fAppReady))
    {
      // The listener receives each file inside an event of type OPEN_FILE_EVENT (5), with this
      // skeleton as the source.
      _fActionListener.actionPerformed(new ApplicationEvent(this, OPEN_FILE_EVENT, f));
    }
  }

/* MENUS */
  private static Menu menu(final MenuBar menuBar, final String label)
  {
    // The first menu whose label matches is reused, so items for one label gather in one menu.
    // Otherwise a new menu is made.
    for (int m = 0; m < menuBar.getMenuCount(); m++)
    {
      if (label.equals(menuBar.getMenu(m).getLabel()))
      {
        return menuBar.getMenu(m);
      }
    }
    Menu menu = new Menu(label);
    // The help label is set as the bar's help menu rather than added in order with the others.
    if (MENU_STRING_HELP.equals(label))
    {
      menuBar.setHelpMenu(menu);
    }
    else
    {
      menuBar.add(menu);
    }
    return menu;
  }

  private static MenuItem item(final MenuBar menuBar, final String menuLabel, final String label, final String command, final ActionListener al)
  {
    // A new item is made on every call, so adding the same item twice shows it twice.
    MenuItem mi = new MenuItem(label);
    mi.setActionCommand(command);
    mi.addActionListener(al);
    menu(menuBar, menuLabel).add(mi);
    return mi;
  }

  public MenuItem addOpenMenuItem(final MenuBar menuBar)
  {
    return item(menuBar, MENU_STRING_FILE, MENUITEM_STRING_FILE_OPEN, MENUITEM_ACTION_FILE_OPEN, _fActionListener);
  }

  public MenuItem addPreferencesMenuItem(final MenuBar menuBar)
  {
    // The preferences item goes in the File menu and opens the dialog directly, not through the
    // action listener.
    return item(menuBar, MENU_STRING_FILE, MENUITEM_STRING_APP_PREFS, MENUITEM_ACTION_APP_PREFS, e -> showPreferences());
  }

  public MenuItem addQuitMenuItem(final MenuBar menuBar)
  {
    return item(menuBar, MENU_STRING_FILE, MENUITEM_STRING_FILE_QUIT, MENUITEM_ACTION_FILE_QUIT, e -> {
      // The application exits only when the frame manager agrees. A false answer leaves everything
      // open.
      if (_fFrameManager.doQuit(this))
      {
        System.exit(0);
      }
    });
  }

  public MenuItem addHelpMenuItem(final MenuBar menuBar)
  {
    // The item's label is the Help menu's own label.
    return item(menuBar, MENU_STRING_HELP, MENU_STRING_HELP, MENUITEM_ACTION_WEBHELP, e -> handleHelpMenuItem());
  }

  public MenuItem addAboutMenuItem(final MenuBar menuBar)
  {
    return item(menuBar, MENU_STRING_HELP, MENUITEM_STRING_HELP_ABOUT + _fShortName, MENUITEM_ACTION_HELP_ABOUT, e -> _fFrameManager.handleAbout());
  }

  public MenuItem addUpdateMenuItem(final MenuBar menuBar)
  {
    // The update label also serves as the action command, and the updater is given the current
    // frame.
    return item(menuBar, MENU_STRING_HELP, MENU_STRING_UPDATE, MENU_STRING_UPDATE,
      e -> _fUpdater.checkForUpdates(_fFrameManager.getCurrentFrame(this)));
  }

  /** Opens the help site in the browser, or says where it is when no browser can be started. */
  public void handleHelpMenuItem()
  {
    try
    {
      Desktop.getDesktop().browse(new URI(OPSupplicantConstants.LPL_SITE));
    }
    catch (Exception e)
    {
      // Any failure, from an unsupported desktop to a bad URI or a browser that won't start, ends
      // in this information dialog instead of an exception.
      JOptionPane.showMessageDialog(_fFrameManager.getCurrentFrame(this), OPSupplicantConstants.MISSING_BROWSER_MSG,
        OPSupplicantConstants.MISSING_BROWSER_TITLE, JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * One modal dialog holding each registered model's panel: OK keeps the shown values, Cancel
   * shows the kept ones again, Defaults shows the defaults.
   */
  public void showPreferences()
  {
    final PreferencesModel[] models = _fPreferencesManager.models();
    final PreferencesPanel[] panels = new PreferencesPanel[models.length];
    // The dialog is modal and owned by the current frame. Its title is the menu label with any
    // "..." removed.
    final JDialog d = new JDialog(_fFrameManager.getCurrentFrame(this), MENUITEM_STRING_APP_PREFS.replace("...", ""), true);
    Container content = d.getContentPane();
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    for (int i = 0; i < models.length; i++)
    {
      panels[i] = models[i].getPanel();
      // Each panel must also be a Container, or this cast throws ClassCastException. Panels stack
      // top to bottom in registration order.
      content.add((Container) panels[i]);
    }
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    // The dialog is repacked after every panel shows its defaults, so it fits the new contents.
    // Nothing is kept until OK.
    buttons.add(WidgetFactory.getButton("Defaults", e -> { for (PreferencesPanel p : panels) p.restoreDefaults(); d.pack(); }));
    // Cancel only shows the kept values again and hides the dialog. Nothing is flushed.
    buttons.add(WidgetFactory.getButton("Cancel", e -> { for (PreferencesPanel p : panels) p.reset(); d.setVisible(false); }));
    JButton ok = WidgetFactory.getButton("OK", e -> {
      for (int i = 0; i < models.length; i++)
      {
        // Each panel keeps its values before its own model is flushed.
        panels[i].store();
        try
        {
          // A BackingStoreException from one model is dropped, and the loop goes on to the rest.
          models[i].flushPreferences();
        }
        catch (BackingStoreException eStore)
        {
        }
      }
      d.setVisible(false);
    });
    buttons.add(ok);
    content.add(buttons);
    // Pressing Enter in the dialog triggers OK.
    d.getRootPane().setDefaultButton(ok);
    d.pack();
    d.setLocationRelativeTo(d.getOwner());
    // Because the dialog is modal, this call blocks until a button hides it, and dispose then
    // frees it. Closing the window also hides it, without any store or reset.
    d.setVisible(true);
    d.dispose();
  }
}
