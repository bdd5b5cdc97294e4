package dravezo.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

import dravezo.util.ExceptionInterpreter;
import dravezo.util.JavaUtilities;
import dravezo.util.Table;
import dravezo.util.UnexpectedTokenException;

public class HttpURLConnectionExtended
 extends HttpURLConnection
 implements URLConnectionConstantsEx {
 public static final boolean DEBUG = false;
 protected static final Table fDefaultRequestProps = new Table();
 public static final String MSG_ALREADY_CONNECTED = "Already connected.";
 public static final String MSG_NOT_CONNECTED = "Not connected.";
 //  socket for contacting server; connection to origin server or to a proxy
 protected Socket fSocket;
 protected Integer fSocketTimeout;
 //  origin server; headers like Host and Authorization are for server, even
 // if using a proxy
 protected final SocketConnection fOriginServer;
 protected SocketConnection fProxyServer;
 protected final URI fRequestURI; // URI for GET or POST request message
 /**
  * Each connection starts from a copy of the defaults, so later calls to setDefaultRequestProperty
  * do not reach connections already built.
  */
 protected Table fRequestProps =
  (Table) fDefaultRequestProps.clone();
 protected Vector fRequestHeaders;

 protected Table fResponseProps = new Table();
 protected Vector fResponseHeaders;
 protected boolean fGotContent;
 protected Object fContent;
 protected MessageStreamHandler fMessageHandler =
  new MessageStreamHandler();
 protected MessageHeaderFieldValue fResponseStatusLine;

 /**
  * The super constructor sets the inherited url field, which the next two lines read.
  */
 public HttpURLConnectionExtended(URL u) {
  super(URLStreamHandlerExtended.URLFileFix(u));
  fRequestURI = new URI(url.toExternalForm());
  fOriginServer = NewSocketConnection(url);
 }
 // opens a connection only if not already opened (isConnected() should be
 // true afterwards)
 // May throw UnknownHostException, SocketException
 public synchronized void connect() throws IOException {
  if (!connected) {
   Socket sock = getSocket();

   // A null timeout leaves the socket's own setting unchanged; the timeout is applied only here.
   if (null != fSocketTimeout) {
    sock.setSoTimeout(fSocketTimeout);
   } // (socket timeout is in milliseconds)
   OutputStream os = sock.getOutputStream();
   String requestMethod = super.getRequestMethod();
   if (super.getDoOutput()
    && METHOD_GET.equalsIgnoreCase(requestMethod)) {
    // GET with a message body is sent as a POST
    requestMethod = METHOD_POST;
    // The method is stored back so getRequestMethod() reports what was actually sent.
    super.setRequestMethod(requestMethod);
   }
   if (null == getRequestProperty(FIELD_HOST)) {
    // Index 0 puts Host first among the written headers. If the origin URI has no host part, an
    // empty Host value is sent.
    fRequestProps.insertKeyAndValueAt(FIELD_HOST, (0 < JavaUtilities.StringLength(fOriginServer
      .getURI().hostPart())) ? fOriginServer.toString() : "", 0);
   }
   if (!super.getUseCaches()) {
    // tells proxy that this is a "fresh" request; don't send me a
    // cached response
    setRequestProperty(FIELD_PRAGMA, CACHE_CONTROL_NO_CACHE);
    setRequestProperty(FIELD_CACHE_CONTROL, CACHE_CONTROL_NO_CACHE);
   }
   // A POST with no body still needs an explicit length so the server does not wait for one.
   if (!super.getDoOutput()
    && (null == getRequestProperty(FIELD_CONTENT_LENGTH))
    && METHOD_POST.equalsIgnoreCase(requestMethod)) {
    setRequestProperty(FIELD_CONTENT_LENGTH, "0");
   }

   URLStreamHandlerExtended.Write(os, RequestLine(requestMethod, getRequestURI()));
   connected = true;
   MessageStreamHandler.WriteHeaders(os, fRequestProps);
   // The empty line ends the header section.
   MessageStreamHandler.CRLF.write(os);
   os.flush();

   // Responses are read through the handler from now on; getInputStream() returns this stream.
   fMessageHandler.setInputStream(sock.getInputStream());
  }
 }
 public synchronized void disconnect() {
  if (null != fSocket) {
   try {
    fSocket.close();
   } catch (IOException eIO) {
   } finally {
    // The socket is dropped even if close fails, so the next getSocket() opens a new one.
    fSocket = null;
   }
  }
  connected = false;
 }
 public boolean usingProxy() {
  return null != fProxyServer;
 }
 public SocketConnection getProxyServer() {
  return fProxyServer;
 }
 public synchronized void setProxyServer(
  SocketConnection newProxyServer) {
    // Throws IllegalAccessError once connected, so the proxy can only be changed before connect().
    checkConnected(true, true);
  fProxyServer = newProxyServer;
 }
 public void setProxyServer(URL newProxyServer) {
  setProxyServer((null == newProxyServer) ? null : NewSocketConnection(
    newProxyServer));
 }
 public SocketConnection getOriginServer() {
  return fOriginServer;
 }
 public synchronized String getRequestURI() {
  // A proxy gets the absolute URL; an origin server gets only the path part, e.g. "/a/b?q".
  // Neither gets the fragment, which is the client's own.
  String uri = usingProxy() ? url.toExternalForm() : RequestURI(url);
  return (null == url.getRef()) ? uri : uri.substring(0, uri.length() - url.getRef().length() - 1);
 }
 public synchronized Socket getSocket() throws IOException {
  // Opened lazily, to the proxy if one is set. After this, changing the proxy does not move an
  // open socket.
  if (null == fSocket) {
   SocketConnection server =
    (usingProxy() ? fProxyServer : fOriginServer);
   fSocket = new Socket(server.getHost(), server.getPort()); // opens
     // connection to server (may throw IOException)
  }
  return fSocket;
 }
 public synchronized void setSocket(Socket newSock) {
  checkConnected(true, true);
  fSocket = newSock;
 }
 public synchronized Integer getSocketTimeout() {
  return fSocketTimeout;
 }
 public synchronized void setSocketTimeout(Integer newTimeout) {
  fSocketTimeout = newTimeout;
 }
 public synchronized void setSocketTimeout(int newTimeout) {
  setSocketTimeout(new Integer(newTimeout));
 }
 public synchronized boolean checkConnected(boolean checkYes,
  boolean throwError) {
  // The result is true when the state matches checkYes. For example, checkConnected(true, true)
  // throws only when connected.
  boolean result = checkYes == connected;
  if (throwError && result) {
   throw new IllegalAccessError(checkYes ? MSG_ALREADY_CONNECTED : MSG_NOT_CONNECTED);
  }
  return result;
 }
 public boolean isConnected() {
  return checkConnected(true, false);
 }
 public synchronized void setDoOutput(boolean newDoOutput) {
  doOutput = newDoOutput;
 }
 public synchronized void setDoInput(boolean newDoInput) {
  doInput = newDoInput;
 }
 public synchronized void setUseCaches(boolean newUseCaches) {
  useCaches = newUseCaches;
 }
 public synchronized OutputStream getOutputStream() throws IOException {
  // The request line and headers go out first, so a body written here follows them.
  connect();
  return getSocket().getOutputStream();
 }
 public synchronized InputStream getInputStream() throws IOException {
   InputStream inStream = fMessageHandler.getInputStream();
  // Before connect() has set the handler's stream, this falls back to the raw socket stream.
  return (null == inStream) ? getSocket().getInputStream() : inStream;
 }
 public static synchronized void setDefaultRequestProperty(String key,
  String value) {
  fDefaultRequestProps.put(key, value);
 }
 public synchronized void setRequestProperty(String key, String value) {
  fRequestProps.put(key, value);
 }
 public static synchronized String getDefaultRequestProperty(String key) {
  return (String) fDefaultRequestProps.get(key);
 }
 public synchronized String getRequestProperty(String key) {
  return (String) fRequestProps.get(key);
 }
 // hack - gets headers from socket's input stream; interprets the input
 // stream as a Http response; don't call if there isn't a response
 // (causes blocking). Reads until headerName is found, numToRead headers
 // have been read (if numToRead >= 0), or no more headers are available;
 // returns true if headerName was found or numToRead headers were read
 public synchronized boolean processResponseHeader(String headerName,
  int numToRead) {
  int numRead = 0;
  // A header already read, or numToRead == 0, returns true without reading more.
  boolean gotIt = ((null != headerName)
   && (0 <= fResponseProps.lastIndexOfKey(headerName)));
  gotIt |= ((0 <= numToRead) && (numToRead <= numRead));
  try {
   // The status line must be consumed before any header line can be read.
   getResponseCode(); // sets fResponseStatusLine
   fResponseHeaders = fMessageHandler.getHeadersList();
   boolean more = fMessageHandler.hasMoreHeaders();
   for (; !gotIt && more && ((0 > numToRead) || (numToRead > numRead));
    gotIt |= (null != headerName)
    && (0 <= fResponseProps.lastIndexOfKey(headerName)),
    gotIt |= (0 <= numToRead) && (numToRead <= numRead)) {
    int oldSize = fResponseHeaders.size();
    more = fMessageHandler
     .readHeaderField(" in processResponseHeader("
     + headerName + "," + numToRead + ")");

    more &= fMessageHandler.hasMoreHeaders();
    // if there are no more headers, more = false

    int newSize = fResponseHeaders.size();
    // Stops when a read adds no header, so a malformed stream cannot loop forever.
    more &= (oldSize < newSize); // if no good headers were read, more =
      // false

    while (oldSize < newSize) {
     ((MessageHeaderField) fResponseHeaders.elementAt(oldSize))
      .addToTable(fResponseProps, false);
     oldSize++;
     numRead++;
    }
   }

  } // end try reading a Http response
  catch (IOException eIO) {
   // On an I/O error, the result reflects only what was read before the error.
   ExceptionInterpreter.Report(eIO);
  }
  return gotIt;
 } // end processResponseHeader(headerName, numToRead)
 public synchronized boolean processResponseHeader(String headerName) {
  return processResponseHeader(headerName, -1);
 }
 public void processAllResponseHeaders() {
  processResponseHeader(null);
 }
 public synchronized Object getContent() throws IOException {
  if (fGotContent) {
   return fContent;
  }

  // All headers are read first, so the content read by super starts at the body.
  processAllResponseHeaders();
  fContent = super.getContent(); // may be InputStream

  fGotContent = true;

  // When the server sent no Content-Length, the buffered byte count stands in for it.
  if ((fContent instanceof ByteArrayInputStream)
   && (0 > getContentLength())) {
   ByteArrayInputStream ba = (ByteArrayInputStream) fContent;
   if (ba.markSupported()) {
    fResponseProps.put(FIELD_CONTENT_LENGTH, String.valueOf(ba
     .available()));
   }
  }
  return fContent;
 }
 public synchronized MessageHeaderFieldValue getStatusLine()
  throws IOException {
  if (null == fResponseStatusLine) {
   try {
    fResponseStatusLine =
     fMessageHandler.startLine();
   } catch (UnexpectedTokenException eUnexpected) {
    // A status line that cannot be parsed is replaced by "HTTP/1.0 499 Connection Error" without
    // its CRLF.
    String statusStr =
     StatusLine(HTTP_RESPCODE_CLIENT_CONNECT, HTTP_RESPMSG_CLIENT_CONNECT);
    int loc = statusStr.lastIndexOf(CRLF);
    fResponseStatusLine =
     new MessageHeaderFieldValue(
      (0 <= loc) ? statusStr.substring(0, loc) : statusStr);
   }
   // hack to make URLConnection.getHeaderField(0) work when it's a map
   // key
   // (while the rest of the field map keys have the header names)
   fResponseProps.addKeyAndValue("", fResponseStatusLine.getValue()
    .toString());
  }
  return fResponseStatusLine;
 }
 // May throw Exceptions
 public synchronized int getResponseCode() throws IOException {
  getStatusLine();
  // HttpURLConnection parses the code from getHeaderField(0), which getStatusLine has just filled.
  return super.getResponseCode();
 }
 // here name is the (exactly spelled) header field name (value may have
 // original capitalization:
 // e.g., getHeaderField(CONTENT_TYPE)=="Application/Pdf")
 public synchronized String getHeaderField(String name) {
  // Blocks reading the response until name is found or the headers end.
  processResponseHeader(name);
  return (String) fResponseProps.get(name);
 }
 public synchronized boolean getResponseHeaders(int count) {
  int sz = fResponseProps.size();
  // Reads only the entries still missing. For example, count 5 with 2 stored reads up to 3 more.
  // The count includes the status line entry.
  return (count <= sz) || processResponseHeader(null, (count - sz));
 }
 public synchronized String getHeaderField(int i) {
  // Index i is zero-based, so i + 1 entries must be present.
  getResponseHeaders(i + 1);
  return (String) fResponseProps.getLastValueOfKeyAt(i); // at(0) should be Status-Line
 }
 public synchronized String getHeaderFieldKey(int i) {
  getResponseHeaders(i + 1);
  return (String) fResponseProps.getKeyAt(i);
 }

 public static String RequestURI(URL u) {
  String s = u.toExternalForm();
  s = s.substring(s.lastIndexOf(u.getFile()));
  if (!s.startsWith(REQUEST_URI_SERVER_ROOT)) {
   s = REQUEST_URI_SERVER_ROOT + s;
  }
  return s;
 } // RequestURI(URL)
 /**
  * Joins with single spaces. The array needs at least one element.
  */
 public static String DelimitedStringFromArray(String[] str) {
  StringBuffer sb = new StringBuffer(str[0]);
  for (int s = 1; s < str.length; s++) {
   sb.append(SP + str[s]);
  }
  return sb.toString();
 }
 /**
  * For example, ("GET", "/a") gives "GET " + URI.Encode("/a") + " HTTP/1.0\r\n".
  */
 public static String RequestLine(String method, String uri) {
  return DelimitedStringFromArray(
   new String[] {
    method,
    URI.Encode(uri), REQUEST_HTTP_VERSION + CRLF
   });
 }
 /**
  * For example, (499, "Connection Error") gives "HTTP/1.0 499 Connection Error\r\n".
  */
 public static String StatusLine(int statusCode, String reasonPhrase) {
  return DelimitedStringFromArray(new String[] {
   "HTTP/1.0", String.valueOf(statusCode),
   reasonPhrase + CRLF
  });
 }
 public static SocketConnection NewSocketConnection(URL u) {
  // URL.getPort() is -1 when the URL names no port; 80 is passed as the fallback.
  return new SocketConnection(u.getHost(), u.getPort(), PORT_HTTP);
 }
}
