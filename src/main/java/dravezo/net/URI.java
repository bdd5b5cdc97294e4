package dravezo.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.BitSet;
import java.util.Hashtable;

import dravezo.util.ExceptionInterpreter;
import dravezo.util.JavaUtilities;
import dravezo.util.byteExtended;

/**
 * Class Description: Similar to java.net.URL, but DOES NOT contain
 * connection functionality, and is therefore less heavyweight.
 */
public class URI
 implements URIConstants {

/* === DATA ================================= */

/** specified components */
  protected String _fSpecifiedHostport;

  protected String _fScheme;
  protected String _fUserInfo;
  protected String _fHost;
  protected String _fPort;
  protected String _fFile;

  protected String _fSpecifiedURI; // as supplied by the constructor

/** _fProtocolPortTable: Table used to translate between protocol name and
 *  default protocol port numbers */
  protected static final Hashtable _fProtocolPortTable = new Hashtable();

/* === FUNCTIONALITY ======================== */

/** map a protocol to a default port */
  public static Object[] MapProtocolPort(String protocol, int port) {
    Integer newPort = new Integer(port);
    protocol = CanonicalizeString(protocol);
    // One table holds both directions, protocol name to port and port to protocol name. String and
    // Integer keys never collide. The previous values come back as {oldProtocol, oldPort}, and
    // either may be null.
    Integer oldPort = (Integer) _fProtocolPortTable.put(protocol, newPort);
    String oldProtocol = (String)_fProtocolPortTable.put(newPort, protocol);
    return new Object[] {oldProtocol, oldPort};
  }

/** default protocol to port mapping */
  static {
    // This block must stay below the table's declaration, since static initializers run in textual
    // order. Only http to 80 is registered here.
    MapProtocolPort(PROTOCOL_HTTP, PORT_HTTP);
  }

/** Note, returns null if no protocol is found for the given port. */
  public static String GetProtocolFromPort(int port) {
    return (String)_fProtocolPortTable.get(new Integer(port));
  }

  public static Integer GetPortFromProtocol(String protocol) {
    // The name is not canonicalized here, so "HTTP" or " http" finds nothing unless the caller
    // lowercases and trims it first.
    return (Integer)_fProtocolPortTable.get(protocol);
  }

  public static String CanonicalizeString(String str) {
    // Null passes through unchanged.
    return (null == str) ? str : str.trim().toLowerCase();
  }

  public static boolean StartsWithFileDelimiter(String str) {
    return (null != str) &&
       (str.startsWith(DELIM_TO_STREAM) ||
        str.startsWith(DELIM_FROM_STREAM) ||
        str.startsWith(DELIM_PIPE));
  }

  public static int ValidatePort(Integer port)
   throws IllegalArgumentException {

    if (null == port) {
      throw new IllegalArgumentException(ExceptionInterpreter.PORT_INVALID + ": " + port );
    }

    int portNum = port.intValue();
    // Accepts 0 through 65535 inclusive.
    if ((PORT_MIN <= portNum && PORT_MAX >= portNum)) {
      return portNum;
    }

    throw new IllegalArgumentException(ExceptionInterpreter.PORT_OUT_OF_RANGE + ": " + port);
  }

/** perform escape encoding */
  private static BitSet dontNeedEncoding;
  static {
    dontNeedEncoding = new BitSet(256);

    // Non-control characters other than space, CR and LF are left unencoded
    int i = dontNeedEncoding.size();
    // size() is 256 here, since 256 bits fill whole words, so every value from 0 to 255 is tested.
    while(--i >= 0) {
      if(!byteExtended.IsControl((byte)i) && ' ' != i && '\r' != i && '\n' != i)
	dontNeedEncoding.set(i);
    }
  }

  /**
   * Percent-encodes every char not in the set, taking its bytes from the platform default charset.
   * A char above 255 is never in the set. A space becomes "%20". A null string throws
   * NullPointerException.
   */
  static public String Encode(String s) {
    int maxBytesPerChar = 10;
    ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
    ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);
    OutputStreamWriter writer = new OutputStreamWriter(buf);

    for (int i = 0, sLen = s.length(); i < sLen; i++) {
      int c = s.charAt(i);
      if (dontNeedEncoding.get(c)) {
        out.write(c);
      } else {
        // convert to external encoding
        try {
          writer.write(c);
          writer.flush();
        } catch(IOException e) {
          // A char that cannot be written is dropped, and the buffer is cleared so its partial
          // bytes do not prefix the next char.
          buf.reset();
          continue;
        }
        byte[] ba = buf.toByteArray();
        for (int j = 0; j < ba.length; j++) {
          out.write('%');
          // The mask keeps only the high nibble even when the shift sign-extends a negative byte,
          // so byte 0xC3 gives "C" then "3".
          out.write(Character.toUpperCase(Character.forDigit(ba[j] >> 4 & 0xF, 16)));
          out.write(Character.toUpperCase(Character.forDigit(ba[j] & 0xF, 16)));
        }
        buf.reset();
      }
    }

    return out.toString();
  }

/** Data Pre-condition: _fScheme, _fHost, and _fPort are null */
  public synchronized URI parse(String u, boolean checkSchemeFirst) {

    // Kept exactly as given, before the scheme, user info and port are cut off.
    _fSpecifiedURI = u;

    String str;
    int pos;
    int lth; // length

    //
    // extract scheme -- if needed
    //
    if (checkSchemeFirst) {
      // Only mailto and news are taken after a bare ":", compared case-sensitively. "mailto:a@b"
      // gives scheme "mailto" and leaves "a@b".
      pos = u.indexOf(DELIM_AFTER_SCHEME);
      if (0 <= pos) {
        str = u.substring(0, pos);
        if (PROTOCOL_MAILTO.equals(str) ||
            PROTOCOL_NEWS.equals(str)) {
          _fScheme = str;
          u = u.substring(pos+DELIM_AFTER_SCHEME.length());
        }
      }
    }

    if (null == _fScheme) {

      // Set up as if a URL -- see if this is suitable
      pos = u.indexOf(DELIM_BETWEEN_SCHEME_AUTHORITY);
      if (0 > pos) {
        pos = u.indexOf(DELIM_BETWEEN_SCHEME_LOCAL);
        lth = DELIM_BETWEEN_SCHEME_LOCAL.length();
      } else {
        lth = DELIM_BETWEEN_SCHEME_AUTHORITY.length();
      }

      if (0 <= pos) {
        _fScheme = CanonicalizeString(u.substring(0, pos));
        u = u.substring(pos + lth);
      }
    }

    // extract user info -- if needed
    pos = u.indexOf(DELIM_BETWEEN_USERINFO_HOST);
    lth = u.indexOf(DELIM_HIERARCHICAL);

    // The '@' identifies the user info only if it comes before any
    // hierarchical delimiter.
    if (0 <= pos && (0 > lth || lth > pos)) {
      _fUserInfo = u.substring(0, pos);
      u = u.substring(pos + DELIM_BETWEEN_USERINFO_HOST.length());
      lth = u.indexOf(DELIM_HIERARCHICAL);
    }

    // everything after and including the first hierarchical delimiter is the file:
    if (0 <= lth) { _fFile = u.substring(lth); u = u.substring(0, lth); }

    //
    // extract port
    //
    // objective here is to extract _fPort from 'u' and move the suffix
    // into _fFile
    //
    pos = u.indexOf(DELIM_BETWEEN_HOST_PORT);
    if (0 <= pos) {
      _fHost = CanonicalizeString(u.substring(0, pos));
      _fPort = CanonicalizeString(u.substring( pos + DELIM_BETWEEN_HOST_PORT.length() ));
    } else {
      _fHost = CanonicalizeString(u);
    }

    // split the port string _fPort as defined above
    // stop if a non digit or letter is encountered
    str = _fPort;
    if (null != str) {
      int strLth = str.length();
      int i;
      // Letters are kept because the port may be a scheme name that getValidPort looks up.
      // "h:8080?q" gives port "8080" and file "?q"; a path found above stays after it.
      for (i = 0; i < strLth; i++){
        if (!Character.isLetterOrDigit(str.charAt(i)))
          break;
      }
      if (i < strLth) {
        _fPort = str.substring(0, i);
        _fFile = str.substring(i) + filePart();
      }
    }

    // If no more information was provided other than leading file delimiters,
    // set the _fHost to the file:
    if (StartsWithFileDelimiter(_fHost) && 
        0 == JavaUtilities.StringLength(_fFile) &&
        0 == JavaUtilities.StringLength(_fPort) &&
        0 == JavaUtilities.StringLength(_fScheme) &&
        0 == JavaUtilities.StringLength(_fUserInfo)) {
      // The host is already lowercased at this point, so ">Out.txt" becomes file ">out.txt" with
      // no host.
      _fFile = _fHost;
      _fHost = null;
    }

    return this;
  }

  public URI parse(String u) {
    return parse(u, false);
  }

  public URI() {
    super();
  }

  public URI(String u, boolean checkSchemeFirst) {
    this();
    parse(u, checkSchemeFirst);
  }

  public URI(String u) {
    this(u, false);
  }

  public synchronized String getHost() {
    // An empty or missing host reports as "localhost", while hostPart and toString still use the
    // stored value.
    return (0 >= JavaUtilities.StringLength(_fHost)) ? CanonicalizeString(HOST_LOCALHOST) : _fHost;
  }

  public synchronized void setHost(String newHost) {
    _fHost = newHost;
  }

  public String getScheme() {
    return _fScheme;
  }

  public String getProtocol() { return getScheme(); }

  public synchronized void setScheme(String newScheme) {
    _fScheme = newScheme;
  }

  public String getUserInfo() {
    return _fUserInfo;
  }

  public synchronized void setUserInfo(String newUserInfo) {
    _fUserInfo = newUserInfo;
  }

  public synchronized String getPort() {
    // For a URI, the 'port' is either the specified port
    // or the scheme itself
    return (0 >= JavaUtilities.StringLength(_fPort)) ? getScheme() : _fPort;
  }

  public synchronized void setPort(String newPort) {
    _fPort = newPort;
  }

  public synchronized void setPort(int newPort) {
    _fPort = String.valueOf(newPort);
  }

  public synchronized String getFile() {
    // An empty file reports as "/", while filePart and toString still use the stored value.
    return (0 >= JavaUtilities.StringLength(_fFile)) ? FILE_IF_EMPTY : _fFile;
  }

  public synchronized void setFile(String newFile) {
    _fFile = newFile;
  }

  public synchronized String schemePart() {
    return (null == _fScheme) ? "" : _fScheme + DELIM_AFTER_SCHEME;
  }

  public String protocolPart() { return schemePart(); }

  public synchronized String userInfoPart() {
    return (null == _fUserInfo) ? "" : _fUserInfo + DELIM_BETWEEN_USERINFO_HOST;
  }

  public synchronized String hostPart() {
    return (null == _fHost) ? "" : _fHost;
  }

  public synchronized String portPart() {
    return (null == _fPort) ? "" : DELIM_BETWEEN_HOST_PORT + _fPort;
  }

  public synchronized String filePart() {
    return (null == _fFile) ? "" : _fFile;
  }

/** Returns the host part followed by the port part */
  public synchronized String hostAndPort() {
    return hostPart() + portPart();
  }

  @Override
  public synchronized String toString() {
    return schemePart() + DELIM_HIERARCHICAL + DELIM_HIERARCHICAL +
           userInfoPart() +
           hostPart() +
           portPart() +
           filePart();
  }

  @Override
  public boolean equals(Object o) {
    // Compares the whole printed forms ignoring case. Not synchronized: each toString() locks only
    // its own URI, so two URIs compared both ways at once cannot wait on each other.
    return (o instanceof URI) && (toString().equalsIgnoreCase(((URI)o).toString()));
  }

  @Override
  public int hashCode() {
    // Case is ignored here too, so URIs that are equal have equal hash codes.
    return toString().toLowerCase().hashCode();
  }

  public synchronized String getValidHost()
   throws MalformedURLException,
          UnknownHostException {

    if (0 >= JavaUtilities.StringLength(_fHost)) {
      throw new MalformedURLException(ExceptionInterpreter.HOST_MISSING + ": " + this);
    }

    try {
       // Only checks that the name resolves. The lookup may block, and its address is discarded.
       InetAddress.getByName(_fHost);
    } catch (UnknownHostException eUnknownHost) {
      throw new UnknownHostException(eUnknownHost.getMessage() + ": " + this);
    }

    return _fHost;
  }

  public synchronized int getValidPort()
   throws MalformedURLException,
          IllegalArgumentException {

    String portStr = (0 < JavaUtilities.StringLength(_fPort)) ? _fPort : _fScheme;

    if (0 >= JavaUtilities.StringLength(portStr)) {
      throw new MalformedURLException(ExceptionInterpreter.PORT_MISSING + ": " + this);
    }

    Integer portInteger = null;
    try {
      // A numeric string is tried first. Other text, such as "http", is looked up by name.
      portInteger = new Integer(Integer.parseInt(portStr));
    } catch (NumberFormatException eNumForm) {
      portInteger = GetPortFromProtocol(portStr);
    }

    if (null == portInteger)
      throw new IllegalArgumentException(ExceptionInterpreter.PORT_INVALID + ": " + this);

    // Out-of-range numbers such as "70000" throw IllegalArgumentException here.
    return ValidatePort(portInteger);
  }

  /**
   * Folds every failure (missing, unknown or out of range) into PORT_UNSPECIFIED, -1.
   */
  public synchronized int getPortNumber() {
    int port = PORT_UNSPECIFIED;
    try {
      port = getValidPort();
    } catch (MalformedURLException eBadURL) {
      return PORT_UNSPECIFIED;
    } catch (IllegalArgumentException eBadArg) {
      return PORT_UNSPECIFIED;
    }
    return port;
  }

}
