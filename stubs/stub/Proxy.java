/*
 * Stand-in for an HTTP proxy (not part of Submit): takes requests whose request line holds an
 * absolute URL (submit://host:port/path), forwards them to that host and port over HTTP/1.0,
 * and relays the reply. A host it cannot reach gets a 502 that says why.
 * Usage: java stub.Proxy PORT
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Proxy
{
  final HttpServer server;
  /** How many requests it has forwarded. */
  public final AtomicInteger forwarded = new AtomicInteger();

  public Proxy(int port) throws IOException
  {
    server = GradeServer.loopback(port);
    server.createContext("/", this::forward);
    server.start();
  }

  public int port()
  {
    return server.getAddress().getPort();
  }

  public void stop()
  {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException
  {
    new Proxy(Integer.parseInt(args[0]));
  }

  void forward(HttpExchange ex) throws IOException
  {
    URI target = ex.getRequestURI();
    byte[] body;
    try (InputStream in = ex.getRequestBody())
    {
      body = in.readAllBytes();
    }
    if (null == target.getHost())
    {
      GradeServer.reply(ex, 400, "400 The request line holds no absolute URL\n");
      return;
    }
    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    try (Socket s = new Socket(target.getHost(), target.getPort()))
    {
      StringBuilder head = new StringBuilder(ex.getRequestMethod() + " " + target.getRawPath()
        + ((null == target.getRawQuery()) ? "" : "?" + target.getRawQuery()) + " HTTP/1.0\r\n");
      // Every request header is passed on as it came, hop-by-hop ones included, whereas HTTP
      // requires a proxy to drop Connection and the headers it names.
      for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
      {
        for (String v : h.getValue())
        {
          head.append(h.getKey() + ": " + v + "\r\n");
        }
      }
      OutputStream out = s.getOutputStream();
      out.write((head + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
      out.write(body);
      out.flush();
      s.getInputStream().transferTo(reply);
      forwarded.incrementAndGet();
    }
    catch (IOException e)
    {
      GradeServer.reply(ex, 502, "502 Bad Gateway\nConnection to " + target.getHost() + ":" + target.getPort() + " refused: " + e.getMessage() + "\n");
      return;
    }
    String text = reply.toString(StandardCharsets.ISO_8859_1);
    int headEnd = text.indexOf("\r\n\r\n");
    String[] lines = text.substring(0, headEnd).split("\r\n");
    for (int i = 1; i < lines.length; i++)
    {
      int colon = lines[i].indexOf(':');
      String key = lines[i].substring(0, colon);
      if (!"content-length".equalsIgnoreCase(key) && !"date".equalsIgnoreCase(key) && !"transfer-encoding".equalsIgnoreCase(key))
      {
        // Headers are relayed without a Via header, which HTTP requires a proxy to add; the body
        // is buffered whole and re-sent with its own length.
        ex.getResponseHeaders().add(key, lines[i].substring(colon + 1).trim());
      }
    }
    byte[] bytes = text.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
    ex.sendResponseHeaders(Integer.parseInt(lines[0].split(" ")[1]), bytes.length);
    try (OutputStream out = ex.getResponseBody())
    {
      out.write(bytes);
    }
  }
}
