/*
 * Opens a connection for URLs whose protocol is "submit" in any letter case by wrapping the URL in
 * an HttpURLConnectionExtended; any other protocol gets null.
 */
package dravezo.net.www.protocol.submit;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import dravezo.net.HttpURLConnectionExtended;

/**
 * This is the custom-URLStreamHandler for our submit protocol.
 */
public class Handler extends URLStreamHandler
{
   protected URLConnection openConnection(URL u) throws IOException
   {
      URLConnection uc = null;
      if ("submit".equalsIgnoreCase(u.getProtocol()))
         uc = new HttpURLConnectionExtended(u);

      return uc;
   }
}
