package dravezo.submit;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dravezo.awt.WidgetFactory;

/** Jobs 8 and 10: Preferences kept across runs, Quit's questions and what it keeps. */
public class PreferencesQuitTest {
  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
  static volatile boolean exited;

  @BeforeClass
  public static void start() throws Exception {
    Ui.resetPreferences(null);
    File home = tmp.newFolder("home");
    new File(home, "Desktop").mkdir();
    File proof = new File(home, "Proof 1.1.prf");
    Files.write(proof.toPath(), "p".getBytes());
    Ui.start(home, proof.getPath());
    System.setSecurityManager(new SecurityManager() {
      @Override public void checkPermission(Permission perm) { }
      @Override public void checkExit(int status) {
        exited = true;
        throw new SecurityException("exit blocked by the test");
      }
    });
  }

  @org.junit.AfterClass
  public static void allowExit() {
    System.setSecurityManager(null);
  }

  static Dialog preferences() throws Exception {
    Ui.menu("Preferences...");
    return Ui.dialog("Preferences");
  }

  @Test
  public void preferencesAreKeptAndCheckedThenQuitAsksAndKeeps() throws Exception {
    // 8: OK keeps a new timeout, also for the next run; the updater's setting sits beside
    Dialog prefs = preferences();
    assertTrue(Ui.text(prefs).contains("Update Site"));
    Ui.onEdt(() -> Ui.find(prefs, JComboBox.class, "Timeout").setSelectedItem("Patient"));
    Ui.answer(prefs, "OK");
    assertEquals(3, new SubmitDataModel().getTimeoutFactor());

    // Defaults then Cancel changes nothing
    Dialog again = preferences();
    Ui.click(again, "Defaults");
    Ui.waitFor(() -> "Normal".equals(Ui.find(again, JComboBox.class, "Timeout").getSelectedItem()), "defaults not shown");
    Ui.answer(again, "Cancel");
    assertEquals(3, OPSupplicant.sApp.dataModel.getTimeoutFactor());

    // a malformed proxy gets its message
    Dialog proxy = preferences();
    Ui.onEdt(() -> {
      Ui.find(proxy, JCheckBox.class, "Use Proxy Server").setSelected(true);
      Ui.find(proxy, JTextField.class, "ProxyField").setText("proxy.example");
      Ui.find(proxy, JTextField.class, "PortField").setText("port");
    });
    Ui.click(proxy, "OK");
    Dialog malformed = Ui.dialog("Malformed proxy server settings");
    Ui.answer(malformed, "OK");
    assertFalse(OPSupplicant.sApp.dataModel.getUseProxy());

    // 10: unsubmitted files: No keeps Submit running
    Ui.menu("Quit");
    Dialog really = Ui.dialog("No files submitted");
    Ui.answer(really, "No");
    assertFalse(exited);

    // the chooser moves to the Desktop; a changed field is saved on Yes
    Ui.click(OPSupplicant.sApp.MainWindow, "Change Files To Submit");
    Dialog chooser = Ui.dialog("Select Files for Submission");
    Ui.click(chooser, "Desktop");
    Ui.answer(chooser, "Done");
    Ui.onEdt(() -> WidgetFactory.setTextToDocument(OPSupplicant.sApp.dataModel.getStudnameDocument(), "Bea Student"));
    Ui.menu("Quit");
    Ui.answer(Ui.dialog("No files submitted"), "Yes");
    Ui.answer(Ui.dialog("Settings Changed"), "Yes");
    Ui.waitFor(() -> exited, "Submit did not quit");
    SubmitDataModel next = new SubmitDataModel();
    assertEquals("Bea Student", WidgetFactory.getTextFromDocument(next.getStudnameDocument()));
    assertEquals(OPSupplicantConstants.LPL_DESKTOP_STRING, next.initialDirectory());
  }
}
