package dravezo.submit;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the jobs rest on: file names and kinds, the filters, the data model, the request body. */
public class RulesTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  File file(String name, String content) throws Exception {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
    return f;
  }

  @Test
  public void submissibleNamesAndOrdering() {
    FileRecord fr = new FileRecord(new File("x"));
    assertTrue(fr.isSubmissibleName("Proof 1.1.prf"));
    assertTrue(fr.isSubmissibleName("world  2.13.4.wld"));
    assertTrue(fr.isSubmissibleName("Homework Solution.prf"));
    assertFalse(fr.isSubmissibleName("Proof 1.prf"));
    assertFalse(fr.isSubmissibleName("Proofs 1.1.prf"));
    assertFalse(fr.isSubmissibleName("notes.prf"));
    assertFalse(fr.isSubmissibleName("Proof 1."));
    assertTrue(FileRecord.compareNames("proof 1.9", "proof 1.10") < 0);
    assertTrue(FileRecord.compareNames("proof 2", "proof a") < 0);
    assertEquals("Proof 1.1", FileRecord.trim("Proof 1.1.prf "));
  }

  @Test
  public void kindsByExtensionAndFilters() throws Exception {
    String[] names = { "a.sen", "a.wld", "a.prf", "a.tt", "a.txt", "a.hpf", "a.rtf", "a.exe" };
    Integer[] kinds = { 1, 2, 3, 4, 5, 6, 7, null };
    for (int i = 0; i < names.length; i++) assertEquals(names[i], kinds[i], SubmitGestalt.getCreatorInfo(file(names[i], "x")));
    assertNull(SubmitGestalt.getCreatorInfo(tmp.getRoot()));
    assertTrue(new FileRecord(file("b.hpf", "x")).isRightKind());
    assertFalse(new FileRecord(file("b.txt", "x")).isRightKind());

    DefaultListModel<FileRecord> added = new DefaultListModel<>();
    File solution = file("Proof 1.1.prf", "x"), notes = file("notes.prf", "x"), text = file("c.txt", "x");
    RightKindFileFilter rightKind = new RightKindFileFilter(added);
    SolutionFileFilter solutions = new SolutionFileFilter(added);
    assertTrue(rightKind.accept(solution) && rightKind.accept(notes) && !rightKind.accept(text));
    assertTrue(solutions.accept(solution) && !solutions.accept(notes) && solutions.accept(tmp.getRoot()));
    added.addElement(new FileRecord(solution));
    assertFalse(rightKind.accept(solution));
    assertEquals("LPL Files", rightKind.toString());
    assertEquals("Solution Files", solutions.toString());
  }

  @Test
  public void dirtyFieldsAndPreferredServerIndex() throws Exception {
    Preferences p = Preferences.userNodeForPackage(SubmitDataModel.class);
    p.clear();
    p.put("server.list", "submit://a.example:80|submit://b.example:81");
    p.putInt("server.preferred", 7);
    SubmitDataModel model = new SubmitDataModel();
    assertEquals(2, model.getServerURIs().length);
    assertTrue(model.getPreferredHostIndex() < 2);
    assertEquals(model.getPreferredHostIndex(), p.getInt("server.preferred", -1));
    assertFalse(model.settingsDirty());
    model.changeTextFieldValue("BOOK ID FIELD", "L1");
    assertFalse(model.settingsDirty());
    model.changeTextFieldValue("STUDENT NAME FIELD", "Ann");
    assertTrue(model.settingsDirty());
  }

  @Test
  public void listsFindRemoveAndReportTheRowsTheyChange() throws Exception {
    FileRecordVector frv = new FileRecordVector();
    frv.insertElement(new FileRecord(file("Proof 1.1.prf", "x")));
    frv.insertElement(new FileRecord(file("Proof 1.2.prf", "x")));
    frv.removeElementByNormalName("Proof 9.9");
    assertEquals(2, frv.size());

    SubmitFileListModel model = new SubmitFileListModel();
    javax.swing.JList<Object> list = new javax.swing.JList<>(model);
    FileRecord first = new FileRecord(file("Proof 2.1.prf", "x"));
    model.addElement(first);
    list.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    list.setSelectedIndex(0);
    model.addElementWithSubmissionCheck(new FileRecord(file("Proof 2.2.prf", "x")), false, list);
    assertSame(first, list.getSelectedValue());
    model.addElementsWithSubmissionCheck(frv, false, list);
    assertSame(first, list.getSelectedValue());
    assertEquals(4, model.getSize());

    // the chooser's folder model stays at a root asked for its parent
    File root = File.listRoots()[0];
    DirListModel folder = new DirListModel(root);
    folder.addFileFilter(new AllFileFilter(model));
    folder.setFilter(0);
    folder.changeToParentDirectory(new DirMenu(root));
    assertEquals(root.getAbsolutePath(), folder.currentDirectory());
  }

  @Test
  public void cancelledAndFailedConnectionsSayWhy() throws Exception {
    MonitoredConnection cancelled = new MonitoredConnection(new Connector() {
      public void connect() {}
      public void send() {}
      public void receive() {}
      public void disconnect() {}
    });
    cancelled.requestCancel();
    cancelled.run();
    assertTrue(cancelled.isCanceled());

    SupplicantHttpConnection malformed = new SupplicantHttpConnection(null, null, "nosuch", "grader.example", 80,
      "/cgi/x.tcl", null, 1000, "GET", false, false);
    malformed.run();
    assertEquals(-101, malformed.connectionCode());
    assertTrue(malformed.connectionContent(), malformed.connectionContent().contains("grader.example"));
  }

  @Test
  public void requestBodyKeepsEveryByte() throws Exception {
    byte[] all = new byte[256];
    for (int i = 0; i < all.length; i++) all[i] = (byte) i;
    File f = new File(tmp.getRoot(), "Proof 1.1.prf");
    Files.write(f.toPath(), all);
    FileRecordVector frv = new FileRecordVector();
    frv.insertElement(new FileRecord(f));
    StringBuffer sb = new StringBuffer("bookID=L1&studentName=Ann\n");
    assertEquals(1, OPSupplicantConnection._buildQuery(sb, frv, "!!L1!!"));
    String expected = "!!L1!!\nbookID=L1&studentName=Ann\n!!L1!!\nProof 1.1.prf\n"
      + new String(all, StandardCharsets.ISO_8859_1) + "\n!!L1!!\n!!L1!!\n";
    assertEquals(expected, sb.toString());
    assertArrayEquals(expected.getBytes(StandardCharsets.ISO_8859_1), dravezo.util.Gestalt.StringGetBytesThrows(sb.toString()));
  }

  @Test
  public void typedFieldsReportTheirNamesAndDebugSwitches() throws Exception {
    Preferences.userNodeForPackage(SubmitDataModel.class).clear();
    SubmitDataModel model = new SubmitDataModel();
    javax.swing.JTextField name = dravezo.awt.WidgetFactory.getTextField(model.getStudnameDocument(), 25,
      new SwingFieldDocumentListener(model), "STUDENT NAME FIELD", null, null, true);
    assertFalse(model.settingsDirty());
    name.setText("Ann");
    assertTrue(model.settingsDirty());
    assertEquals("STUDENT NAME FIELD", name.getDocument().toString());
    Object proxyDoc = dravezo.awt.WidgetFactory.getNewDocument();
    dravezo.awt.WidgetFactory.getTextField(proxyDoc, 4, null, "PortField");
    assertEquals("PortField", proxyDoc.toString());

    System.setProperty("dravezo.submit.debug.SubmissionStatus", "true");
    System.setProperty("dravezo.submit.debug.SubmitDataModel.dialog", "true");
    assertTrue(dravezo.util.Gestalt.DEBUGclass(SubmissionStatus.class));
    assertTrue(dravezo.util.Gestalt.DEBUGclass(SubmitDataModel.class, "dialog"));
    assertFalse(dravezo.util.Gestalt.DEBUGclass(SubmitDataModel.class));
  }
}
