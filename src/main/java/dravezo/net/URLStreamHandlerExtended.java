package dravezo.net;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Vector;

import dravezo.util.byteArray;

/**
 * Class Description: 
 *   Base class for URLStreamHandler implementations supporting a set of
 *   protocol-based URL Connections
 *
 * Data Invariant:
 *  '_fProtocolHandlerClassTable' entries each specify valid URLConnection classes to
 *  handle the specified protocols
 */

public class URLStreamHandlerExtended
 extends URLStreamHandler
 implements URLStreamHandlerInterfacEx,
            URLConnectionConstantsEx {

  public final static boolean DEBUG = false;

/** Parameter specs for reflected URLConnection constructors */
  public static final Class[] URLCONNECTION_CONSTRUCTOR_PARAMS = new Class[] { URL.class };

/** Translates a protocol name String into a URLConnection class name.
 *
 *  - This table creates for this runtime session the dynamic assignment of the URLConnection
 *  class for the respective protocol
 *
 * index: 0           1
 *        protocol    URLConnection class
 *         ...         ...
 */
  protected Vector _fProtocolHandlerClassTable = new Vector();

  /**
   * Each table entry is a String[2] laid out by these indexes. Entries are only appended, never
   * removed, and a later entry overrides an earlier one for the same protocol.
   */
  static public final int TABLE_INDEX_PROTOCOL = 0;
  static public final int TABLE_INDEX_URLCONNECTION_CLASS = 1;


/* === FUNCTIONALITY ======================== */

/** Accepts:
 *     'className' naming a URLConnection class
 *     Returns: its constructor taking a URL, or null if the class cannot be found,
 *        is not a URLConnection, or has no accessible such constructor
 */
  public static Constructor URLConnectionConstructorFromName(String className) {

    Constructor connectionConstructor = null;
    Class tryClass;

    try {
      // Loads and initializes the class through this class's loader. An unknown name yields null.
      tryClass = Class.forName(className);
      // A class that exists but is not a URLConnection yields null.
      if (URLConnection.class.isAssignableFrom(tryClass)) {
        try {
          connectionConstructor = tryClass.getConstructor(URLCONNECTION_CONSTRUCTOR_PARAMS);
        } catch (NoSuchMethodException eNoSuchConstructor) {
        } catch (SecurityException eSecurity) {
        }// ignore accessibility
      }
    } catch (ClassNotFoundException eClassNotFound) {
    }

    return connectionConstructor;
  }

/** Returns the constructor of the most recently mapped URLConnection class for the given protocol */
 public synchronized Constructor protocolURLConnectionConstructor(String protocol) {
    Constructor connectionConstructor = null;
    String[] tableEntry;

    if (null != protocol) {
      // The search runs from the newest entry back, so the latest mapping wins. Protocol names
      // match ignoring case.
      for (int p = _fProtocolHandlerClassTable.size() - 1;
           null == connectionConstructor &&
           0 <= p;
           p--) {
        if (_fProtocolHandlerClassTable.elementAt(p) instanceof String[]) {
          tableEntry = (String[]) _fProtocolHandlerClassTable.elementAt(p);
          if (protocol.equalsIgnoreCase(tableEntry[TABLE_INDEX_PROTOCOL])) {
            // If this entry's class does not load, the loop goes on to older entries for the same
            // protocol.
            connectionConstructor = URLConnectionConstructorFromName(tableEntry[TABLE_INDEX_URLCONNECTION_CLASS]);
          }
        }
      }
    }

    return connectionConstructor;
  }

/** Creates the relationship between a protocol name (ex: "http") to a new class name which is both readable
 *  (i.e., specifies a class that exists and can be mapped into the current class loader), and changes or
 *  adds the current mapping.
 *  Returns: the readable URLConnection constructor associated with 'protocol' if successful,  or
 *           null
 */
  public synchronized Constructor setProtocolURLConnection(String protocol, String connectionClassString) {

    Constructor newConnectionConstructor = 
      ((null != protocol) ?
         URLConnectionConstructorFromName(connectionClassString) :
         null);

    // A null protocol or unusable class name leaves the table unchanged and returns null.
    if (null != newConnectionConstructor) {
      // check if same mapping exists
      Constructor connectionConstructor = protocolURLConnectionConstructor(protocol);
      // Constructor.equals compares declaring class and parameter types, so mapping the current
      // class again adds no entry. Any other class is appended and takes over.
      if (null == connectionConstructor || !connectionConstructor.equals(newConnectionConstructor)) {
        // only add if non-existing
        _fProtocolHandlerClassTable.addElement(new String[] {protocol, connectionClassString});
      }
    }
    return newConnectionConstructor;
  }


/** This base class implements URL stream handling based on an instance of a URLConnection
 *  single protocol handler.
 *
 *  Accepts: 'u' requires the URL containing the wanted protocol. The protocol is looked up in
 *       the table.
 *  Returns: URLConnection instance based on the given protocol, using the table, above
 */
  @Override
  protected URLConnection openConnection(URL u) throws IOException {

    String protocol = u.getProtocol();
    Constructor handlerConstructor = protocolURLConnectionConstructor(protocol);

    if (null == handlerConstructor)
      throw new ProtocolException("No " + getClass().getName() + " for protocol " + protocol);

    try {
      // Any failure, including an exception thrown inside the constructor, becomes a
      // ProtocolException carrying only the message, so the original exception type is lost.
      return (URLConnection)handlerConstructor.newInstance(u);
    } catch (Exception e) {
      throw new ProtocolException(e.getMessage());
    }
  }


  /**
   * True for exactly three digits, such as "200". Character.isDigit also accepts non-ASCII digits.
   */
  public static boolean IsStatusCode(String str) {
    return (null != str) &&
           3 == str.length() &&
           Character.isDigit(str.charAt(0)) &&
           Character.isDigit(str.charAt(1)) &&
           Character.isDigit(str.charAt(2));
  }

  public static void Write(OutputStream stream, String str)
   throws IOException {
    Write(stream, str, false);
  }

  public static void Write(OutputStream stream, String str, boolean alwaysAppendCRLF)
   throws IOException {
    // CRLF is added unless the string already ends with it, or always when asked. "GET / HTTP/1.0"
    // goes out as "GET / HTTP/1.0\r\n". Bytes use the platform default charset.
    if (alwaysAppendCRLF || !str.endsWith(CRLF))
      stream.write((str + CRLF).getBytes());
    else
      stream.write(str.getBytes());
    
  }

  public static void Write(OutputStream stream, byteArray ba)
   throws IOException {
    // Writes only the first length() bytes, since the backing buffer may be longer.
    stream.write(ba.getBuffer(), 0, ba.length());
  }

  public static boolean TokenEqualsField(String token, String field) {
    // The token must include the colon: "host:" matches field "Host", but "host" does not.
    return (field + DELIM).equalsIgnoreCase(token);
  }


  public static URL URLFileFix(URL u) {
	      if(null != u) {
        String f = u.getFile();
	if(!f.startsWith(DELIM_HIERARCHICAL)) {
	   f = DELIM_HIERARCHICAL + f;
	   try {
	     u = new URL(u, f);
	   } catch (MalformedURLException eBadURL) {
	   }
	}
      }

      return u;

  }


  public static String HeaderFieldString(String fieldName, String fieldValue) {
    // Field "Host" with value "h" gives "Host: h\r\n".
    return fieldName + DELIM + SP + fieldValue + CRLF;
  }

  public static void WriteHeaderField(OutputStream stream, String fieldName, String fieldValue)
   throws IOException
{
  // The string already ends in CRLF, so passing false adds none.
  Write(stream, HeaderFieldString(fieldName, fieldValue), false);
  }

  public static void OutputHeaderFields(OutputStream os, URLConnection connection)
   throws IOException {

      String key;
      // Stops at the first index with neither key nor value. An entry without a key, such as an
      // HTTP status line at index 0, is not a header field and is skipped.
      for (int f = 0;
           (null != (key = connection.getHeaderFieldKey(f))) || (null != connection.getHeaderField(f));
           f++) {
        if (null == key) continue;
        String value = connection.getHeaderField(f);

        WriteHeaderField(os, key, value);
      }

    }

public static int Port(URL u) {
   int port = u.getPort();
   // URL.getPort() is -1 when the URL names no port. Only http then gets its default, and other
   // protocols stay -1.
   if(0 > port)
   {
      String proto = u.getProtocol();
      try  {
          if(PROTOCOL_HTTP.equalsIgnoreCase(proto))
	     port = PORT_HTTP;
      } catch(NumberFormatException eBadFormat){
      }
   }
   return port;
}


}
