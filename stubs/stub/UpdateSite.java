/*
 * Stand-in for the update site (not part of Submit): serves the file naming the latest
 * version at /updates/version.txt.
 * Usage: java stub.UpdateSite PORT LATEST_VERSION
 */
package stub;

import java.io.IOException;

import com.sun.net.httpserver.HttpServer;

public class UpdateSite
{
  public static HttpServer start(int port, String latest) throws IOException
  {
    HttpServer server = GradeServer.loopback(port);
    server.createContext("/updates/version.txt", ex -> GradeServer.reply(ex, 200, latest + "\n"));
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException
  {
    start(Integer.parseInt(args[0]), args[1]);
  }
}
