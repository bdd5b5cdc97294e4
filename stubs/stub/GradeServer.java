/*
 * Stand-in for a grade server (not part of Submit): answers the three requests Submit makes,
 * on a loopback port, keeping what it receives in its own folder.
 *   POST /cgi/nph-supplicant.tcl  stores the files of a submission and reports on them
 *   GET  /cgi/gg-status.tcl       lists the submissions held for a registration ID
 *   GET  /cgi/nph-ggmon.tcl       a status line, then the two queue counts
 * Usage: java stub.GradeServer PORT FOLDER ["HOST:PORT HOST:PORT..." [DELAY_MS]]
 * With DELAY_MS it is slow: the report of an accepted submission trickles in over that time.
 */
package stub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GradeServer
{
  static final int INCOMPLETE_INFO = 424, NO_FILES = 432, MULTIPLE_FILES_SAME_NAME = 422, BAD_FORM_DATA = 423;
  /** Submissions count as in process (being graded) for this long after they arrive. */
  static final long GRADING_MILLIS = 60000;

  final HttpServer server;
  final File folder;
  final String activeHosts;
  final long delayMillis;
  final AtomicInteger receiving = new AtomicInteger();
  final List<Long> arrivals = new ArrayList<Long>();

  public GradeServer(int port, File folder, String activeHosts, long delayMillis) throws IOException
  {
    this.folder = folder;
    this.activeHosts = activeHosts;
    this.delayMillis = delayMillis;
    folder.mkdirs();
    server = loopback(port);
    server.createContext("/cgi/nph-supplicant.tcl", this::supplicant);
    server.createContext("/cgi/gg-status.tcl", this::status);
    server.createContext("/cgi/nph-ggmon.tcl", this::monitor);
    server.start();
  }

  /** An HTTP server on a loopback port (0: any free one), not yet started. */
  static HttpServer loopback(int port) throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
    server.setExecutor(Executors.newCachedThreadPool());
    return server;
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
    new GradeServer(Integer.parseInt(args[0]), new File(args[1]), (2 < args.length) ? args[2] : null,
      (3 < args.length) ? Long.parseLong(args[3]) : 0);
  }

  static void reply(HttpExchange ex, int code, String body) throws IOException
  {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/plain");
    ex.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = ex.getResponseBody())
    {
      out.write(bytes);
    }
  }

  /** Splits "a=1&b=2" into its fields; textMessage alone is URL-encoded by Submit. */
  static Map<String, String> fields(String query)
  {
    Map<String, String> map = new LinkedHashMap<String, String>();
    for (String pair : (null == query) ? new String[0] : query.split("&"))
    {
      int eq = pair.indexOf('=');
      if (0 < eq)
      {
        String key = pair.substring(0, eq), value = pair.substring(eq + 1);
        map.put(key, "textMessage".equals(key) ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
      }
    }
    return map;
  }

  static boolean missing(Map<String, String> f, String key)
  {
    return (null == f.get(key)) || f.get(key).trim().isEmpty();
  }

  /**
   * The body: a divider line, the query line, then for each file the divider, a line with its
   * name and its bytes, and at the end a newline and the divider twice, each on its own line.
   */
  void supplicant(HttpExchange ex) throws IOException
  {
    receiving.incrementAndGet();
    try
    {
      String body;
      try (InputStream in = ex.getRequestBody())
      {
        body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
      }
      int eol = body.indexOf('\n'), qEnd = body.indexOf('\n', eol + 1);
      if ((0 >= eol) || (0 > qEnd))
      {
        reply(ex, BAD_FORM_DATA, BAD_FORM_DATA + " Bad form data\n");
        return;
      }
      String divider = body.substring(0, eol);
      Map<String, String> f = fields(body.substring(eol + 1, qEnd));
      String end = "\n" + divider + "\n" + divider + "\n";
      int endAt = body.lastIndexOf(end);
      Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
      boolean sameName = false;
      int pos = qEnd + 1;
      while ((0 <= endAt) && (pos < endAt) && body.startsWith(divider + "\n", pos))
      {
        int nameEnd = body.indexOf('\n', pos + divider.length() + 1);
        String name = body.substring(pos + divider.length() + 1, nameEnd);
        int next = body.indexOf(divider, nameEnd + 1);
        int stop = (next == (endAt + 1)) ? endAt : next;
        sameName |= (null != files.put(name, body.substring(nameEnd + 1, stop).getBytes(StandardCharsets.ISO_8859_1)));
        pos = stop;
      }
      if (missing(f, "bookID") || missing(f, "studentName") || missing(f, "studentEmail"))
      {
        reply(ex, INCOMPLETE_INFO, INCOMPLETE_INFO + " Incomplete information\nThe registration ID, your name and your email address are all needed.\n");
      }
      else if (files.isEmpty())
      {
        reply(ex, NO_FILES, NO_FILES + " No files\nThe submission held no files.\n");
      }
      else if (sameName)
      {
        reply(ex, MULTIPLE_FILES_SAME_NAME, MULTIPLE_FILES_SAME_NAME + " Multiple files with the same name\n");
      }
      else
      {
        ex.getResponseHeaders().set("X-Active-Hosts", (null == activeHosts) ? "" : activeHosts);
        String report = "200 OK\n" + files.size() + " " + store(f, files);
        if (0 < delayMillis)
        {
          trickle(ex, report);
        }
        else
        {
          reply(ex, 200, report);
        }
      }
    }
    catch (InterruptedException e)
    {
      reply(ex, 503, "503 Interrupted\n");
    }
    finally
    {
      receiving.decrementAndGet();
    }
  }

  /** A slow server: the reply comes a byte a second until DELAY_MS has passed, then the rest. */
  void trickle(HttpExchange ex, String body) throws IOException, InterruptedException
  {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    long end = System.currentTimeMillis() + delayMillis;
    ex.getResponseHeaders().set("Content-Type", "text/plain");
    ex.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = ex.getResponseBody())
    {
      for (byte b : bytes)
      {
        out.write(b);
        out.flush();
        if (System.currentTimeMillis() < end)
        {
          Thread.sleep(1000);
        }
      }
    }
  }

  /** Keeps the files under a new submission id and returns that id, a newline and the report. */
  synchronized String store(Map<String, String> f, Map<String, byte[]> files) throws IOException
  {
    String[] held = folder.list((dir, name) -> name.startsWith("S"));
    String id = "S" + port() + "-" + (1 + ((null == held) ? 0 : held.length));
    File dir = new File(folder, id);
    dir.mkdirs();
    StringBuilder report = new StringBuilder(id + "\nSubmission " + id + " received " + new Date() + " for "
      + f.get("studentName") + " (" + f.get("bookID") + ").\nFiles:\n");
    for (Map.Entry<String, byte[]> file : files.entrySet())
    {
      Files.write(new File(dir, file.getKey()).toPath(), file.getValue());
      report.append("  " + file.getKey() + " (" + file.getValue().length + " bytes)\n");
    }
    report.append("The grade report goes to " + f.get("studentEmail"));
    if (!missing(f, "instructorEmail"))
    {
      report.append(" and to the instructor, " + f.get("instructorName") + " <" + f.get("instructorEmail") + ">");
    }
    report.append(".\n");
    if (!missing(f, "textMessage"))
    {
      report.append("Text message: " + f.get("textMessage") + "\n");
    }
    Files.write(new File(dir, "report.txt").toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
    Files.write(new File(dir, "bookID").toPath(), f.get("bookID").getBytes(StandardCharsets.UTF_8));
    arrivals.add(System.currentTimeMillis());
    return report.toString();
  }

  synchronized void status(HttpExchange ex) throws IOException
  {
    String bookid = fields(ex.getRequestURI().getRawQuery()).get("bookid");
    StringBuilder held = new StringBuilder();
    File[] dirs = folder.listFiles((dir, name) -> name.startsWith("S"));
    for (File dir : (null == dirs) ? new File[0] : dirs)
    {
      if (new String(Files.readAllBytes(new File(dir, "bookID").toPath()), StandardCharsets.UTF_8).equals(bookid))
      {
        held.append(dir.getName() + "  " + new Date(dir.lastModified()) + "  files:");
        for (String name : dir.list())
        {
          if (!"bookID".equals(name) && !"report.txt".equals(name))
          {
            held.append(" " + name);
          }
        }
        held.append("\n");
      }
    }
    reply(ex, 200, (0 == held.length()) ? "No submissions are held for " + bookid + ".\n"
      : "Submissions held for " + bookid + ":\n" + held);
  }

  synchronized void monitor(HttpExchange ex) throws IOException
  {
    long now = System.currentTimeMillis();
    arrivals.removeIf(t -> GRADING_MILLIS < (now - t));
    reply(ex, 200, "200 OK\n" + receiving.get() + " " + arrivals.size() + "\n");
  }
}
