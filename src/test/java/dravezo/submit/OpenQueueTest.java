package dravezo.submit;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 5: a file the platform asks to open before the window is ready joins the list after. */
public class OpenQueueTest {
  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void queuedFileJoinsOnceWindowIsReady() throws Exception {
    Ui.resetPreferences(null);
    System.setProperty("user.home", tmp.newFolder("home").getAbsolutePath());
    File world = tmp.newFile("World 2.3.wld");
    Files.write(world.toPath(), "w".getBytes());
    Submit[] app = new Submit[1];
    Ui.onEdt(() -> {
      app[0] = new Submit();
      app[0].handleOpenFiles(List.of(world));
      app[0].flushFileOpenQueue();
      assertNull(OPSupplicant.MainWindowPanel);
    });
    Ui.onEdt(() -> OPSupplicant.sApp.run(new String[0]));
    Ui.waitFor(() -> 1 == OPSupplicant.MainWindowPanel.getFRV().size(), "queued file not listed");
    assertEquals(world, ((FileRecord) OPSupplicant.MainWindowPanel.getFRV().elementAt(0)).getFile());
  }
}
