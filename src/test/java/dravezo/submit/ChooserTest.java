package dravezo.submit;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 4: the chooser dialog's folder, filters, Add All, badly named and empty files, Done, Cancel. */
public class ChooserTest {
  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    Ui.resetPreferences(null);
    File home = tmp.newFolder("home");
    Files.write(new File(home, "Proof 1.1.prf").toPath(), "p".getBytes());
    Files.write(new File(home, "notes.prf").toPath(), "n".getBytes());
    Files.write(new File(home, "empty.wld").toPath(), new byte[0]);
    Files.write(new File(home, "readme.txt").toPath(), "r".getBytes());
    Files.write(new File(home, "Proof 3.2.prf").toPath(), "p".getBytes());
    Files.write(new File(home, "Proof 3.2.prf.prf").toPath(), "p".getBytes());
    Ui.start(home);
  }

  static List<String> listed() {
    List<String> names = new ArrayList<>();
    for (FileRecord fr : java.util.Collections.list(OPSupplicant.MainWindowPanel.getFRV().elements())) names.add((fr).getDisplayName());
    return names;
  }

  /** Selects the named files in the chooser's folder list and presses Add. */
  static void add(Dialog chooser, List<String> names) throws Exception {
    JList<?> folder = Ui.find(chooser, JList.class, SubmitFileChooser.DIR_LIST_NAME);
    Ui.onEdt(() -> {
      List<Integer> picked = new ArrayList<>();
      for (int i = 0; i < folder.getModel().getSize(); i++)
        if (names.contains(((FileRecord) folder.getModel().getElementAt(i)).getFile().getName()))
          picked.add(i);
      folder.setSelectedIndices(picked.stream().mapToInt(Integer::intValue).toArray());
    });
    Ui.click(chooser, "Add >>>");
  }

  @Test
  public void addAllRenameRefuseDoneAndCancel() throws Exception {
    Ui.click(OPSupplicant.sApp.MainWindow, "Choose Files To Submit");
    Dialog chooser = Ui.dialog("Select Files for Submission");
    String shown = Ui.text(chooser);
    assertTrue(shown, shown.contains("Home") && shown.contains("Desktop") && shown.contains("Refresh"));

    add(chooser, List.of("Proof 1.1.prf", "notes.prf", "empty.wld"));
    Dialog empty = Ui.dialog("Error");
    assertTrue(Ui.text(empty), Ui.text(empty).contains("is empty (zero bytes long)."));
    Ui.answer(empty, "OK");
    Dialog rename = Ui.dialog("Badly named file");
    Ui.onEdt(() -> Ui.find(rename, JTextField.class, null).setText("Proof 2.1"));
    Ui.answer(rename, "OK");
    Ui.answer(chooser, "Done");
    Ui.waitFor(() -> 2 == listed().size(), "not added: " + listed());
    assertTrue(listed().toString(), listed().contains("Proof 1.1.prf") && listed().contains("Proof 2.1 (was notes.prf)"));
    assertTrue(Ui.text(OPSupplicant.sApp.MainWindow).contains("Change Files To Submit"));

    // Cancel keeps the list as it was
    Ui.click(OPSupplicant.sApp.MainWindow, "Change Files To Submit");
    Dialog again = Ui.dialog("Select Files for Submission");
    Ui.click(again, "Remove All");
    Ui.answer(again, "Cancel");
    assertEquals(2, listed().size());

    // a file whose name, with its extension taken off, is already listed is refused
    Ui.click(OPSupplicant.sApp.MainWindow, "Change Files To Submit");
    Dialog third = Ui.dialog("Select Files for Submission");
    add(third, List.of("Proof 3.2.prf", "Proof 3.2.prf.prf"));
    Dialog duplicate = Ui.dialog("Duplicate File");
    assertTrue(Ui.text(duplicate), Ui.text(duplicate).contains("is already in the submission list"));
    Ui.answer(duplicate, "OK");
    Ui.answer(third, "Done");
    Ui.waitFor(() -> 3 == listed().size(), "not 3 listed: " + listed());
  }
}
