package dravezo.net;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 15: the submit: protocol over sockets to a server on 127.0.0.1, direct and by proxy. */
public class SubmitProtocolTest {
  @BeforeClass
  public static void registerHandlers() {
    URLStreamHandlerFactoryEx.AddURLStreamHandler("dravezo.net.www.protocol", "submit");
    URLStreamHandlerFactoryEx.AddContentHandler("dravezo.net.www.content", "text/plain");
  }

  /** Serves one canned reply on a loopback port and keeps the request it received. */
  static class OneShotServer extends Thread {
    final ServerSocket server;
    final byte[] reply;
    final int requestBodyLength;
    volatile String request;

    OneShotServer(byte[] reply, int requestBodyLength) throws Exception {
      this.server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
      this.reply = reply;
      this.requestBodyLength = requestBodyLength;
      start();
    }

    int port() { return server.getLocalPort(); }

    public void run() {
      try (Socket s = server.accept()) {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        int b;
        while (!got.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && 0 <= (b = in.read())) got.write(b);
        for (int i = 0; i < requestBodyLength; i++) got.write(in.read());
        request = got.toString(StandardCharsets.ISO_8859_1);
        OutputStream out = s.getOutputStream();
        out.write(reply);
        out.flush();
      } catch (Exception e) {
        request = "failed: " + e;
      } finally {
        try { server.close(); } catch (Exception e) {}
      }
    }
  }

  static byte[] highBytes() {
    byte[] body = new byte[128];
    for (int i = 0; i < 128; i++) body[i] = (byte) (128 + i);
    return body;
  }

  static byte[] response(String head, byte[] body) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes(head.getBytes(StandardCharsets.ISO_8859_1));
    out.writeBytes(body);
    return out.toByteArray();
  }

  static byte[] readAll(Object content) throws Exception {
    return ((InputStream) content).readAllBytes();
  }

  @Test
  public void getReadsStatusHeadersAndBinaryBody() throws Exception {
    byte[] body = highBytes();
    OneShotServer server = new OneShotServer(response("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: "
      + body.length + "\r\nX-Active-Hosts: a:1\r\n\r\n", body), 0);
    URL u = new URL("submit://127.0.0.1:" + server.port() + "/cgi/x.tcl?a=1");
    HttpURLConnectionExtended c = (HttpURLConnectionExtended) u.openConnection();
    c.setRequestMethod("GET");
    c.connect();
    assertEquals(200, c.getResponseCode());
    assertEquals("OK", c.getResponseMessage());
    assertEquals("a:1", c.getHeaderField("X-Active-Hosts"));
    assertEquals("Content-Type", c.getHeaderFieldKey(1));
    assertEquals("text/plain", c.getHeaderField(1));
    assertArrayEquals(body, readAll(c.getContent()));
    server.join(5000);
    assertTrue(server.request, server.request.startsWith("GET /cgi/x.tcl?a=1 HTTP/1.0\r\nHost: 127.0.0.1:" + server.port() + "\r\n"));
  }

  @Test
  public void postSendsBodyAndProxyGetsAbsoluteUrl() throws Exception {
    byte[] sent = highBytes();
    OneShotServer proxy = new OneShotServer(response("HTTP/1.0 201 Made\r\nContent-Type: text/plain\r\nContent-Length: 2\r\n\r\n",
      "ok".getBytes()), sent.length);
    URL u = new URL("submit://grader.invalid:8080/cgi/post.tcl");
    HttpURLConnectionExtended c = (HttpURLConnectionExtended) u.openConnection();
    c.setProxyServer(new SocketConnection("127.0.0.1", proxy.port()));
    c.setRequestMethod("POST");
    c.setRequestProperty("Content-Length", String.valueOf(sent.length));
    c.setDoOutput(true);
    c.connect();
    c.getOutputStream().write(sent);
    c.getOutputStream().flush();
    assertEquals(201, c.getResponseCode());
    assertEquals("ok", new String(readAll(c.getContent())));
    proxy.join(5000);
    assertTrue(proxy.request, proxy.request.startsWith("POST submit://grader.invalid:8080/cgi/post.tcl HTTP/1.0\r\n"));
    assertTrue(proxy.request.contains("Host: grader.invalid:8080\r\n"));
    assertTrue(proxy.request.endsWith(new String(sent, StandardCharsets.ISO_8859_1)));
  }

  @Test(timeout = 10000)
  public void bodyWrittenBeforeConnectFollowsTheRequestLine() throws Exception {
    OneShotServer server = new OneShotServer(response("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n", new byte[0]), 4);
    HttpURLConnectionExtended c = (HttpURLConnectionExtended) new URL("submit://127.0.0.1:" + server.port() + "/cgi/p.tcl").openConnection();
    c.setRequestMethod("POST");
    c.setRequestProperty("Content-Length", "4");
    c.setDoOutput(true);
    c.getOutputStream().write("body".getBytes());
    assertEquals(200, c.getResponseCode());
    server.join(5000);
    assertTrue(server.request, server.request.startsWith("POST /cgi/p.tcl HTTP/1.0\r\n") && server.request.endsWith("\r\n\r\nbody"));
  }

  @Test
  public void uriKeepsItsPathAndCredentialsAndHashesAsItCompares() {
    URI u = new URI("submit://Ann:Secret@grader.example:8080/cgi/x.tcl?a=1");
    assertEquals("Ann:Secret", u.getUserInfo());
    assertEquals("/cgi/x.tcl?a=1", u.getFile());
    assertEquals("submit://Ann:Secret@grader.example:8080/cgi/x.tcl?a=1", u.toString());
    URI upper = new URI("submit://grader.example:80");
    upper.setHost("GRADER.example");
    assertEquals(new URI("submit://grader.example:80"), upper);
    assertEquals(new URI("submit://grader.example:80").hashCode(), upper.hashCode());
  }

  @Test
  public void malformedHeaderEndsParsingAndCopiedHeadersSkipTheStatusLine() throws Exception {
    MessageStreamHandler bad = new MessageStreamHandler(new ByteArrayInputStream("HTTP/1.0 200 OK\r\nX-A 1\r\nX-B: 2\r\n\r\n".getBytes()));
    try {
      bad.readHeaderField("");
      fail("a header without its colon was read");
    } catch (dravezo.util.UnexpectedTokenException expected) {
    }
    assertFalse(bad.hasMoreHeaders());

    OneShotServer server = new OneShotServer(response("HTTP/1.0 200 OK\r\nX-A: 1\r\nContent-Length: 0\r\n\r\n", new byte[0]), 0);
    java.net.HttpURLConnection http = (java.net.HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/").openConnection();
    assertEquals(200, http.getResponseCode());
    ByteArrayOutputStream copied = new ByteArrayOutputStream();
    URLStreamHandlerExtended.OutputHeaderFields(copied, http);
    assertEquals("X-A: 1\r\nContent-Length: 0\r\n", copied.toString());
  }

  @Test
  public void foldedAndRepeatedHeadersAndNoContentLength() throws Exception {
    MessageStreamHandler handler = new MessageStreamHandler(new ByteArrayInputStream(
      ("HTTP/1.0 200 OK\r\nX-Long: first\r\n  second part\r\nX-Rep: 1\r\nX-Rep: 2\r\n\r\nbody").getBytes()));
    assertEquals("HTTP/1.0 200 OK", handler.startLine().getValue().toString());
    while (handler.hasMoreHeaders()) handler.readHeaderField("");
    java.util.Vector headers = handler.getHeadersList();
    assertEquals(3, headers.size());
    MessageHeaderField folded = (MessageHeaderField) headers.elementAt(0);
    assertEquals("X-Long", folded.getName().toString(false));
    assertEquals(2, folded.getValues().size());
    assertEquals("second part", ((MessageHeaderFieldValue) folded.getValueAt(1)).toString(false));
    dravezo.util.Table table = new dravezo.util.Table();
    for (Object h : headers) ((MessageHeaderField) h).addToTable(table, false);
    assertEquals("2", table.get("x-rep"));
    assertEquals("body", new String(handler.getInputStream().readAllBytes()));

    OneShotServer server = new OneShotServer(response("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n", "no length".getBytes()), 0);
    HttpURLConnectionExtended c = (HttpURLConnectionExtended) new URL("submit://127.0.0.1:" + server.port() + "/").openConnection();
    c.connect();
    assertEquals("no length", new String(readAll(c.getContent())));
    assertEquals(9, c.getContentLength());
  }
}
