/*
 * Drives the Submit application end to end through the Ui helpers. One instance is launched for
 * the whole class in start, with a preset student name and command-line files. Every test then
 * works on that same running window through OPSupplicant.sApp. start must answer the refusal for
 * a.exe before it waits for the window. The tests cover the window's labels and menus, adding
 * files through the chooser, and About, Help and update checks against a local update site.
 */
package dravezo.submit;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.MenuBar;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import dravezo.awt.WidgetFactory;
import dravezo.zen.ui.ApplicationSkeleton;

/** Jobs 1, 2, 3, 11, 12 and 13: the start, command-line files, the menus, About, Help, updates. */
public class StartTest {
  /**
   * The rule's folder lives for the whole class, so the files made in start stay in place while
   * every test runs.
   */
  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Set once in start and read by the tests: proof and world are kinds Submit lists, and exe is
   * one it refuses.
   */
  static File proof, world, exe;

  @BeforeClass
  public static void start() throws Exception {
    // Clearing the package's preferences first leaves only the student name put next, which the
    // name-field check in the first test relies on.
    Ui.resetPreferences(null);
    Preferences.userNodeForPackage(SubmitDataModel.class).put("student.name", "Ann Student");
    proof = tmp.newFile("Proof 1.1.prf");
    world = tmp.newFile("World 2.3.wld");
    exe = tmp.newFile("a.exe");
    // Each file gets one byte, x, so none is empty.
    for (File f : new File[] { proof, world, exe }) Files.write(f.toPath(), "x".getBytes());
    // launch returns at once while Submit starts on its own thread; user.home points at the fresh
    // home folder, and -f is passed ahead of the exe path as given.
    Ui.launch(tmp.newFolder("home"), proof.getPath(), "-f", exe.getPath());
    // 2: the file of the wrong kind is refused before the window shows
    Dialog refused = Ui.dialog("Not a Submissible File");
    assertTrue(Ui.text(refused).contains("a.exe"));
    // awaitWindow follows the answer, since the refusal comes before the window shows.
    Ui.answer(refused, "OK");
    Ui.awaitWindow();
    // 1: the start splash stays in front of the window, and a click there dismisses it
    java.awt.Window splash = ApplicationSkeleton.getCurrentApplication().getSplashScreen();
    java.awt.Point p = splash.getLocationOnScreen();
    java.awt.Robot robot = new java.awt.Robot();
    // Aims at the splash's centre: a splash at (100, 200) sized 400 by 300 is clicked at (300,
    // 350).
    robot.mouseMove(p.x + splash.getWidth() / 2, p.y + splash.getHeight() / 2);
    robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
    // Gives the splash up to ten polls of 100 ms, one second in all, to hide after the click.
    for (int i = 0; splash.isShowing() && i < 10; i++) Thread.sleep(100);
    assertFalse("the start splash did not take the click", splash.isShowing());
  }

  /**
   * Names of the files the main window lists now, read from the FileRecord collection behind it;
   * waitFor calls it again on each poll, so it sees files added later.
   */
  static List<String> listed() {
    List<String> names = new ArrayList<>();
    for (FileRecord fr : java.util.Collections.list(OPSupplicant.MainWindowPanel.getFRV().elements())) names.add((fr).getFile().getName());
    return names;
  }

  @Test
  public void startShowsWindowFieldsMenusAndTakesCommandLineFiles() throws Exception {
    assertNotNull(ApplicationSkeleton.getCurrentApplication().getSplashScreen());
    String shown = Ui.text(OPSupplicant.sApp.MainWindow);
    for (String s : new String[] { "Submit Files to be Graded", "Registration ID", "Your Name", "Your Email Address",
      "Instructor's Name", "Instructor's Email Address", "Choose Files To Submit", "GG Status", "Submit Files", "Welcome to Submit" })
      assertTrue(s, shown.contains(s) || shown.contains("Change Files To Submit"));
    // The name put into preferences in start shows in the name field, read through its document.
    assertEquals("Ann Student", WidgetFactory.getTextFromDocument(OPSupplicant.sApp.dataModel.getStudnameDocument()));
    MenuBar bar = OPSupplicant.sApp.MainWindow.getMenuBar();
    StringBuilder items = new StringBuilder();
    // Joins the labels of every item of every menu, each followed by a bar, so the expected string
    // fixes both the items and their order.
    for (int m = 0; m < bar.getMenuCount(); m++)
      for (int i = 0; i < bar.getMenu(m).getItemCount(); i++) items.append(bar.getMenu(m).getItem(i).getLabel()).append('|');
    assertEquals("Choose File to Submit...|Preferences...|Quit|Help|About Submit|Check for Updates...|", items.toString());
    // The listing is polled for up to 30 s rather than checked once, because the command-line file
    // may be added after the window shows.
    Ui.waitFor(() -> listed().contains("Proof 1.1.prf"), "command-line file not listed: " + listed());
    assertFalse(listed().contains("a.exe"));
  }

  /**
   * Opens the chooser through the menu and approves the file on the event thread; it returns
   * without waiting for Submit to act on the choice.
   */
  static void chooseFile(File f) throws Exception {
    Ui.menu("Choose File to Submit...");
    Dialog d = Ui.dialog("Select File");
    JFileChooser chooser = Ui.find(d, JFileChooser.class, null);
    Ui.onEdt(() -> {
      chooser.setSelectedFile(f);
      chooser.approveSelection();
    });
  }

  @Test
  public void chooseFileMenuTakesRightKindsOnly() throws Exception {
    chooseFile(world);
    Ui.waitFor(() -> listed().contains("World 2.3.wld"), "world not listed");
    // The exe is refused through the chooser just as it was on the command line.
    chooseFile(exe);
    Dialog refused = Ui.dialog("Not a Submissible File");
    Ui.answer(refused, "OK");
    assertFalse(listed().contains("a.exe"));
  }

  @Test
  public void aboutHelpAndUpdates() throws Exception {
    Ui.menu("About Submit");
    // About shows a splash held in OPSupplicant._fSplashScreen; the test only polls for it and
    // does not close it.
    Ui.waitFor(() -> null != OPSupplicant._fSplashScreen && OPSupplicant._fSplashScreen.isShowing(), "no About splash");

    // Help is clicked with the mouse, and the test expects the no-browser dialog, which names the
    // site.
    Ui.click(OPSupplicant.sApp.MainWindow, "Help");
    Dialog help = Ui.dialog(OPSupplicantConstants.MISSING_BROWSER_TITLE);
    assertTrue(Ui.text(help).contains(OPSupplicantConstants.LPL_SITE));
    Ui.answer(help, "OK");

    // Each pair gives the version the local site serves and the text expected: 3.0.2 reads as
    // newer, and 3.0.1 as the latest.
    for (String[] c : new String[][] { { "3.0.2", "A newer version of Submit, 3.0.2, is available" }, { "3.0.1", "Submit 3.0.1 is the latest version." } }) {
      HttpServer site = stub.UpdateSite.start(0, c[0]);
      // Points the updater's preference at this round's server, using the port it actually bound,
      // before the menu item is chosen.
      Preferences.userRoot().node("dravezo/updater").put("update.url", "http://127.0.0.1:" + site.getAddress().getPort() + "/updates/version.txt");
      Ui.menu("Check for Updates...");
      Dialog d = Ui.dialog("Submit Updates");
      assertTrue(Ui.text(d), Ui.text(d).contains(c[1]));
      Ui.answer(d, "OK");
      // Stopping with no delay frees the port before the next round starts a new site.
      site.stop(0);
    }
  }
}
