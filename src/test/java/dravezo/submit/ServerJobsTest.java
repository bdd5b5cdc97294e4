package dravezo.submit;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dravezo.awt.WidgetFactory;
import stub.GradeServer;
import stub.Proxy;

/** Jobs 6, 7, 9 and 14 against two grade-server stand-ins and the proxy stand-in. */
public class ServerJobsTest {
  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
  static GradeServer gg1, gg2;
  static Proxy proxy;
  static File proof, world;
  static int dead;

  @BeforeClass
  public static void startServersAndSubmit() throws Exception {
    gg1 = new GradeServer(0, tmp.newFolder("gg1"), null, 0);
    gg2 = new GradeServer(0, tmp.newFolder("gg2"), null, 0);
    String hosts = "127.0.0.1:" + gg1.port() + " 127.0.0.1:" + gg2.port();
    gg1.stop();
    gg2.stop();
    gg1 = new GradeServer(gg1.port(), new File(tmp.getRoot(), "gg1"), hosts, 0);
    gg2 = new GradeServer(gg2.port(), new File(tmp.getRoot(), "gg2"), hosts, 0);
    proxy = new Proxy(0);
    try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
      dead = s.getLocalPort();
    }
    // A third, dead server is dropped once a grade server names the active ones.
    Ui.resetPreferences("submit://127.0.0.1:" + gg1.port() + "|submit://127.0.0.1:" + dead + "|submit://127.0.0.1:" + gg2.port());
    proof = tmp.newFile("Proof 1.1.prf");
    byte[] all = new byte[256];
    for (int i = 0; i < all.length; i++) all[i] = (byte) i;
    Files.write(proof.toPath(), all);
    world = tmp.newFile("World 2.3.wld");
    Files.write(world.toPath(), "world".getBytes());
    Ui.start(tmp.newFolder("home"), proof.getPath(), world.getPath());
  }

  @AfterClass
  public static void stopServers() {
    gg1.stop();
    gg2.stop();
    proxy.stop();
  }

  static SubmitDataModel model() {
    return OPSupplicant.sApp.dataModel;
  }

  static Frame window() {
    return OPSupplicant.sApp.MainWindow;
  }

  static void fields(String id, String name, String mail, String instName, String instMail) {
    Ui.onEdt(() -> {
      WidgetFactory.setTextToDocument(model().getBookIdDocument(), id);
      WidgetFactory.setTextToDocument(model().getStudnameDocument(), name);
      WidgetFactory.setTextToDocument(model().getStudmailDocument(), mail);
      WidgetFactory.setTextToDocument(model().getInstnameDocument(), instName);
      WidgetFactory.setTextToDocument(model().getInstmailDocument(), instMail);
    });
  }

  static String status(String dialogTitle) throws Exception {
    Ui.click(window(), "GG Status");
    Dialog d = Ui.dialog(dialogTitle);
    String text = Ui.text(d);
    Ui.answer(d, "OK");
    return text;
  }

  @Test
  public void fieldChecksStatusSubmissionAndProxy() throws Exception {
    // 7: each faulty form is refused before anything is sent
    String[][] faulty = {
      { "", "Ann", "ann@uni.example", "", "", "The Registration ID is empty." },
      { "L11-1", "Ann", "ann@uni", "", "", "Your Email address is invalid." },
      { "L11-1", "Ann", "ann@uni.example", "Prof", "", "Instructor's name and email must both be either specified or empty." } };
    for (String[] f : faulty) {
      fields(f[0], f[1], f[2], f[3], f[4]);
      Ui.click(window(), "Submit Files");
      Dialog d = Ui.dialog("Missing Information");
      assertTrue(Ui.text(d), Ui.text(d).contains(f[5]));
      Ui.answer(d, "OK");
    }

    // 14: the probe ranks every configured server, one that answered first
    LoadBalancer lb = new LoadBalancer(model());
    lb.run();
    dravezo.net.URI[] ranked = lb.getServerList();
    assertEquals(3, ranked.length);
    assertNotEquals(dead, ranked[0].getPortNumber());
    // a lightly loaded server is taken at once, without waiting for one that never answers
    try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
      lb = new LoadBalancer(model());
      lb.setHostsToQuery(new dravezo.net.URI[] { new dravezo.net.URI("submit://127.0.0.1:" + silent.getLocalPort()),
        new dravezo.net.URI("submit://127.0.0.1:" + gg1.port()) });
      long began = System.currentTimeMillis();
      lb.run();
      assertTrue(System.currentTimeMillis() - began < 5000);
      assertEquals(gg1.port(), lb.getServerList()[0].getPortNumber());
    }
    // a server whose reply holds no queue counts is rated, not a failure of the probe
    com.sun.net.httpserver.HttpServer countless = com.sun.net.httpserver.HttpServer.create(
      new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
    countless.createContext("/", ex -> {
      ex.getResponseHeaders().set("Content-Type", "text/plain");
      ex.sendResponseHeaders(200, 3);
      ex.getResponseBody().write("OK\n".getBytes());
      ex.close();
    });
    countless.start();
    try {
      dravezo.net.URI same = new dravezo.net.URI("submit://127.0.0.1:" + countless.getAddress().getPort());
      LoadBalancer rating = new LoadBalancer(model());
      rating.setHostsToQuery(new dravezo.net.URI[] { same, same });
      Thread probe = new Thread(rating::run);
      probe.setDaemon(true);
      probe.start();
      probe.join(8000);
      assertFalse("the probe did not end", probe.isAlive());
      assertEquals(2, rating.getServerList().length);
    } finally {
      countless.stop(0);
    }

    // 6: nothing held yet
    fields("L11-1", "Ann Student", "ann@uni.example", "Prof Teach", "prof@college.example");
    assertTrue(status("Grade Grinder Status").contains("No submissions are held for L11-1."));

    // 7: Instructor Too, a text message, the email typed again
    Ui.click(window(), "Submit Files");
    Dialog confirm = Ui.dialog("Confirm Submission");
    assertTrue(Ui.text(confirm).contains("World 2.3.wld"));
    Ui.onEdt(() -> {
      Ui.find(confirm, JRadioButton.class, "Instructor Too").doClick();
      Ui.find(confirm, JTextField.class, null).setText("ann@uni.example");
    });
    Ui.click(confirm, "Add Text Message");
    Dialog message = Ui.dialog("Text Message to be included in Report");
    Ui.onEdt(() -> Ui.find(message, javax.swing.JTextArea.class, null).setText("Late, sorry"));
    Ui.answer(message, "OK");
    Ui.waitFor(() -> null != Ui.find(confirm, javax.swing.AbstractButton.class, "Edit Text Message"), "message kept");
    Ui.answer(confirm, "OK");
    Dialog accepted = Ui.dialog("Submission Accepted");
    String report = Ui.text(accepted);
    assertTrue(report, report.contains("Proof 1.1.prf (256 bytes)") && report.contains("prof@college.example") && report.contains("Late, sorry"));
    // Save Message where no file can be made says it was not saved
    Ui.click(accepted, "Save Message");
    Thread.sleep(2000);
    Ui.type(new java.awt.Point(100, 30), "/proc/saved.txt\n"); // the platform's save dialog shows at the top left
    Ui.answer(Ui.dialog("Not Saved"), "OK");
    java.util.regex.Matcher id = java.util.regex.Pattern.compile("Submission (S(\\d+)-\\d+) received").matcher(report);
    assertTrue(report, id.find());
    File held = new File(new File(tmp.getRoot(), Integer.parseInt(id.group(2)) == gg1.port() ? "gg1" : "gg2"), id.group(1));
    assertArrayEquals(Files.readAllBytes(proof.toPath()), Files.readAllBytes(new File(held, "Proof 1.1.prf").toPath()));
    String servers = Preferences.userNodeForPackage(SubmitDataModel.class).get("server.list", "");
    assertEquals("submit://127.0.0.1:" + gg1.port() + "|submit://127.0.0.1:" + gg2.port(), servers);

    // 6: now listed
    assertTrue(status("Grade Grinder Status").contains(held.getName()));

    // 9: the same through the proxy
    int before = proxy.forwarded.get();
    Ui.onEdt(() -> {
      model().updateUseProxy(true);
      try {
        model().updateProxy("127.0.0.1", String.valueOf(proxy.port()), new URL("http://127.0.0.1:" + proxy.port()));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    assertTrue(status("Grade Grinder Status").contains(held.getName()));
    assertTrue(proxy.forwarded.get() > before);
    Ui.onEdt(() -> model().updateUseProxy(false));

    // 7: what the stand-in refuses, and fewer files received than sent
    dravezo.net.URI[] first = { model().getServerURIs()[0] };
    FileRecordVector one = new FileRecordVector();
    one.insertElement(new FileRecord(world));
    StringBuffer noEmail = new StringBuffer("bookID=L11-1&studentName=Ann\n");
    OPSupplicantConnection._buildQuery(noEmail, one, "!!L11-1!!");
    OPSupplicantConnection refused = new OPSupplicantConnection(model(), first, noEmail.toString(), 1);
    refused.run();
    assertTrue(refused.dialog().getTitle(), refused.dialog().getTitle().startsWith("Submission Rejected 424"));
    StringBuffer complete = new StringBuffer("bookID=L11-1&studentName=Ann&studentEmail=ann@uni.example\n");
    OPSupplicantConnection._buildQuery(complete, one, "!!L11-1!!");
    OPSupplicantConnection lost = new OPSupplicantConnection(model(), first, complete.toString(), 2);
    lost.run();
    assertEquals("Lost 1 file (out of 2) in transmission?!", lost.dialog().getTitle());

    // 6: every server stopped
    gg1.stop();
    gg2.stop();
    String problem = status("Connection Problem");
    assertTrue(problem, problem.contains("127.0.0.1"));
  }
}
