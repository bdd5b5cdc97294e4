package dravezo.net;

/**
 * Class Description: 
 * This interface combines all constants used for URLConnections.
 */
public interface URLConnectionConstantsEx
 extends URIConstants {

/* === CONSTANTS ============================ */

  /** MimeType modification */
  public static final String SYSPROP_URL_CONTENT_HANDLER =
    "java.content.handler.pkgs";

  /**
   * Package prefix for the content handler property above. CONTENT_HANDLER_MAJOR_MINOR_SEPARATOR
   * splits a MIME type such as "text/html" into its major and minor parts.
   */
  public static final String DRAVEZO_CONTENT_HANDLER_PKG =
    "dravezo.net.www.content";

// Notice: the MIME Separator char cannot be a space
  public static final String CONTENT_HANDLER_MAJOR_MINOR_SEPARATOR= "/";

   /* The current subset of system properties used as hooks by the
    * ___URLConnection classes to handle URL streams.
    *
    * - See java.net.URLStreamHandler et al.
    *
    * For protocol handlers, the doc says:
    *   '-The protocolHandler property is a list of package names (separated by a
    *      vertical bar |) that will be searched when a protocol handler is sought.'
    */

  public static final String SYSPROP_URL_PROTOCOL_HANDLER    = "java.protocol.handler.pkgs";

/* convention used in protocol handler class' package naming scheme */

  public static final String DRAVEZO_PROTOCOL_HANDLER_PKG  =
    "dravezo.net.www.protocol";

/* general convention used in naming extension package handler classes */
  public static final String PROTOCOL_HANDLER_CLASSNAME = "Handler";

/* handler definition deliminator */
  public static final String HANDLER_SEPARATOR = "|";

/* class path package/classname separator */
  public static final String PACKAGE_SEPARATOR = ".";

/** parameter signatures */
  static final Class[] URLSTREAMHANDLER_CONSTRUCTOR_PARAMS = new Class[] { };
  /**
   * Both arrays are empty, describing no-argument constructors.
   */
  static final Class[] CONTENTHANDLER_CONSTRUCTOR_PARAMS = new Class[] { };

/* traditional net escape sequences */
  public static final String CR    = "\r";
  public static final String LF    = "\n";
  public static final String CRLF  = CR + LF;
  /**
   * Header and request lines end with CR LF, as HTTP requires.
   */
  public static final String EOL   = CRLF;
  public static final String SP    = " ";
  public static final String HT    = "\t";
  /**
   * Separates a header name from its value. TokenEqualsField expects the token to carry it, as in
   * "Host:".
   */
  public static final String DELIM = ":";
  public static final String COMMA = ",";

  public static final String URL_QUERY = "?";

  public static final String HTTP_VERSION_START = "HTTP/";

  /**
   * -1 marks that no status line has been read. Its message counterpart is null.
   */
  public static final int HTTP_RESPCODE_NONE = -1;
 public static final String HTTP_RESPMSG_NONE = null;

 /**
  * 499 lies in the 4xx client-error range, so a check for client errors also matches this
  * connection error.
  */
 public static final int HTTP_RESPCODE_CLIENT_CONNECT = 499;
 public static final String HTTP_RESPMSG_CLIENT_CONNECT = "Connection Error"; 

  public static final String REQUEST_HTTP_VERSION= HTTP_VERSION_START + "1.0";
  public static final String REQUEST_URI_SERVER_ROOT= DELIM_HIERARCHICAL;

  public static final String METHOD_GET        = "GET";
  public static final String METHOD_POST        = "POST";
  public static final String METHOD_HEAD        = "HEAD";

  /**
   * In java.net.URLConnection, header index 0 is the status line, whose key is null.
   */
  public static final int FIELD_INDEX_STATUS           = 0;
  /**
   * Multiple values of one header field are separated by commas.
   */
  public static final String FIELD_VALUES_SEPARATOR    = COMMA;
  public static final String FIELD_USER_AGENT          = "User-Agent";
  public static final String FIELD_HOST                = "Host";
  public static final String FIELD_ACCEPT              = "Accept";
  public static final String FIELD_CONNECTION          = "Connection";
  public static final String CONNECTION_CLOSE = "close";
  public static final String FIELD_CONTENT_TYPE        = "Content-Type";
  public static final String FIELD_CONTENT_LENGTH      = "Content-Length";
  public static final String FIELD_CONTENT_ENCODING    = "Content-Encoding";
  public static final String FIELD_EXPIRES = "Expires";
  public static final String FIELD_DATE = "Date";
  public static final String FIELD_LAST_MODIFIED = "Last-Modified";
  public static final String FIELD_PRAGMA = "Pragma";
  public static final String FIELD_CACHE_CONTROL = "Cache-Control";
  public static final String CACHE_CONTROL_NO_CACHE = "no-cache";
  public static final String CACHE_CONTROL_NO_TRANSFORM = "no-transform";
  public static final String FIELD_TRANSFER_ENCODING = "Transfer-Encoding";
  public static final String TRANSFER_CODING_IDENTITY = "identity";
  // the semicolon separates the encoding of the transfer file
  public static final String FIELD_TRANSFER_CODING_SEPARATOR = ";";

  public static final String CONTENT_TYPE_TEXT_HTML    = "text/html";
  public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
  public static final String CONTENT_TYPE_APP_FORM_URL_ENCODED = "application/x-www-form-urlencoded";

}
