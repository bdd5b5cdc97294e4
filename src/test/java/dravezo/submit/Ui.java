package dravezo.submit;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import dravezo.zen.ui.ApplicationSkeleton;

/** Test helper: starts Submit as its main does, and finds and answers its windows. */
class Ui {
  static void onEdt(Runnable r) {
    try {
      SwingUtilities.invokeAndWait(r);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Clears Submit's preferences and points it at the given server list (null: built in). */
  static void resetPreferences(String serverList) throws Exception {
    Preferences p = Preferences.userNodeForPackage(SubmitDataModel.class);
    p.clear();
    if (null != serverList) p.put("server.list", serverList);
    p.flush();
  }

  /** Starts Submit through ApplicationSkeleton.newInvocation on another thread. */
  static void launch(File home, String... args) {
    System.setProperty("user.home", home.getAbsolutePath());
    new Thread(() -> ApplicationSkeleton.newInvocation(Submit.class, args)).start();
  }

  /** Starts Submit and waits for its main window. */
  static void start(File home, String... args) throws Exception {
    launch(home, args);
    awaitWindow();
  }

  static void awaitWindow() throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (null == OPSupplicant.sApp || null == OPSupplicant.sApp.MainWindow || !OPSupplicant.sApp.MainWindow.isShowing()) {
      if (System.currentTimeMillis() > end) fail("main window did not show");
      Thread.sleep(50);
    }
  }

  /** Waits for a showing dialog whose title contains the text. */
  static Dialog dialog(String title) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (System.currentTimeMillis() < end) {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().contains(title)) {
          // answered once it has settled where it shows
          java.awt.Rectangle last = null;
          for (int stable = 0, tries = 0; stable < 3 && tries < 50; tries++, Thread.sleep(100)) {
            java.awt.Rectangle now = w.isShowing() ? new java.awt.Rectangle(w.getLocationOnScreen(), w.getSize()) : null;
            stable = (null != now && now.equals(last)) ? stable + 1 : 0;
            last = now;
          }
          return (Dialog) w;
        }
      Thread.sleep(50);
    }
    StringBuilder shown = new StringBuilder();
    for (Window w : Window.getWindows())
      if (w instanceof Dialog && w.isShowing()) shown.append(" [" + ((Dialog) w).getTitle() + ": " + text((Dialog) w) + "]");
    for (Window w : Window.getWindows())
      if (w instanceof java.awt.Frame && w.isShowing()) shown.append(" {" + text((java.awt.Frame) w) + "}");
    screenshot();
    throw new AssertionError("no dialog titled " + title + "; showing:" + shown);
  }

  /** The texts shown in a container: labels, text components, buttons and option messages. */
  static String text(Container c) {
    StringBuilder sb = new StringBuilder();
    for (Component k : c.getComponents()) {
      if (k instanceof JLabel) sb.append(((JLabel) k).getText()).append('\n');
      if (k instanceof JTextComponent) sb.append(((JTextComponent) k).getText()).append('\n');
      if (k instanceof AbstractButton) sb.append(((AbstractButton) k).getText()).append('\n');
      if (k instanceof JOptionPane) sb.append(((JOptionPane) k).getMessage()).append('\n');
      if (k instanceof Container) sb.append(text((Container) k));
    }
    return sb.toString();
  }

  static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k) && (null == text || text.equals(k instanceof AbstractButton ? ((AbstractButton) k).getText() : k.toString())))
        return type.cast(k);
      if (k instanceof Container) {
        T found = find((Container) k, type, text);
        if (null != found) return found;
      }
    }
    return null;
  }

  /** Clicks the button with the given label with the mouse, as a user does; again if the click was lost. */
  static void click(Container c, String label) throws Exception {
    AbstractButton b = find(c, AbstractButton.class, label);
    if (null == b) throw new AssertionError("no button " + label + " in " + text(c));
    waitFor(b::isShowing, label + " not showing");
    java.util.concurrent.atomic.AtomicBoolean pressed = new java.util.concurrent.atomic.AtomicBoolean();
    java.awt.event.ActionListener heard = e -> pressed.set(true);
    onEdt(() -> b.addActionListener(heard));
    java.awt.Robot robot = new java.awt.Robot();
    java.awt.Point p = b.getLocationOnScreen();
    java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    robot.mouseMove(screen.width - 1, screen.height - 1);
    Thread.sleep(150);
    robot.mouseMove(p.x + b.getWidth() / 2, p.y + b.getHeight() / 2);
    Thread.sleep(150);
    robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
    for (int i = 0; !pressed.get() && i < 20; i++) Thread.sleep(100);
    if (!pressed.get()) {
      // Without a window manager a window may not take the pointer where Java placed it: bring
      // the window to the front, as a user would, and press the button from the keyboard side.
      Window w = SwingUtilities.getWindowAncestor(b);
      onEdt(() -> {
        w.toFront();
        b.requestFocusInWindow();
      });
      for (int i = 0; !w.isActive() && i < 20; i++) Thread.sleep(100);
      SwingUtilities.invokeLater(b::doClick);
      for (int i = 0; !pressed.get() && i < 20; i++) Thread.sleep(100);
    }
    SwingUtilities.invokeLater(() -> b.removeActionListener(heard));
    if (!pressed.get()) {
      screenshot();
      throw new AssertionError(label + " did not take the click");
    }
  }

  /** Clicks a button that closes its dialog and waits until it has closed. */
  static void answer(Dialog d, String label) throws Exception {
    click(d, label);
    waitFor(() -> !d.isShowing(), label + " did not close " + d.getTitle());
  }

  /** Chooses a menu item of the main window's menu bar, as the platform does when it is picked. */
  static void menu(String label) {
    java.awt.MenuBar bar = OPSupplicant.sApp.MainWindow.getMenuBar();
    for (int m = 0; m < bar.getMenuCount(); m++)
      for (int i = 0; i < bar.getMenu(m).getItemCount(); i++) {
        java.awt.MenuItem mi = bar.getMenu(m).getItem(i);
        if (mi.getLabel().equals(label)) {
          SwingUtilities.invokeLater(() -> mi.dispatchEvent(new java.awt.event.ActionEvent(mi, java.awt.event.ActionEvent.ACTION_PERFORMED, mi.getActionCommand())));
          return;
        }
      }
    throw new AssertionError("no menu item " + label);
  }

  /** Points at a window, which then takes the keyboard, and types over what its field has selected. */
  static void type(java.awt.Point at, String text) throws Exception {
    java.awt.Robot robot = new java.awt.Robot();
    robot.setAutoDelay(20);
    robot.mouseMove(at.x, at.y);
    Thread.sleep(300);
    robot.keyPress(java.awt.event.KeyEvent.VK_CONTROL);
    robot.keyPress(java.awt.event.KeyEvent.VK_A);
    robot.keyRelease(java.awt.event.KeyEvent.VK_A);
    robot.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);
    for (char c : text.toCharArray()) {
      int key = '\n' == c ? java.awt.event.KeyEvent.VK_ENTER : java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c);
      robot.keyPress(key);
      robot.keyRelease(key);
    }
  }

  /** What the screen shows when a wait fails, in target/failed-wait.png. */
  static void screenshot() throws Exception {
    javax.imageio.ImageIO.write(new java.awt.Robot().createScreenCapture(new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize())),
      "png", new File("target/failed-wait.png"));
  }

  static void waitFor(java.util.function.BooleanSupplier condition, String what) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        screenshot();
        fail(what);
      }
      Thread.sleep(50);
    }
  }
}
