/*
 * Holds a server's host and port, both as fields and in a URI, and opens a single cached socket to
 * it on demand. The address is resolved when first needed by connect or getInetAddress, and
 * disconnect closes and forgets the socket so a later connect opens a new one. NewSocket instead
 * builds an independent SocketExtended from a connection's host and port.
 */
package dravezo.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.UnknownHostException;

import dravezo.util.JavaUtilities;

public class SocketConnection implements URIConstants {
    public final static boolean DEBUG = false;

    public static Socket NewSocket(SocketConnection server, Integer soTimeout) 
	throws IOException
    {
	// Each call opens a new connection with setTcpNoDelay on; a null soTimeout leaves the socket's
	// read timeout unchanged.
	Socket sock = new SocketExtended(server.getHost(), server.getPort());
	if (null != soTimeout)
	    sock.setSoTimeout(soTimeout.intValue());
	sock.setTcpNoDelay(true);
	return sock;
    }
    
    public static Socket NewSocket(SocketConnection server) 
	throws IOException
    {
	return NewSocket(server, null);
    }
    
    protected InetAddress _fInetAddress;
    protected int _fPort;
    protected URI _fURI = new URI();
    protected Socket _fSocket;
 
    public SocketConnection(InetAddress inetAddr, int port) {
	_fInetAddress = inetAddr;
	// getHostName may do a reverse lookup; if the name has no characters, the textual address
	// becomes the URI host.
	String hostName = _fInetAddress.getHostName();
	_fURI.setHost((0 < JavaUtilities.StringLength(hostName))
		      ? hostName : _fInetAddress.getHostAddress());
	_fPort = port;
	_fURI.setPort(_fPort);
    }
    
    /**
       @param port if less than 0, it is replaced with defaultPort
    */
    public SocketConnection(String host, int port, int defaultPort)
    {
	_fURI.setHost(host);
	_fPort = (0 <= port) ? port : defaultPort;
	_fURI.setPort(_fPort);
    }
    
    public SocketConnection(String host, int port) {
	this(host, port, PORT_UNSPECIFIED);
    }

    public SocketConnection(String hostAndPort)
	throws MalformedURLException, UnknownHostException
    {
	_fURI.parse(hostAndPort);
	// _fInetAddress stays null here, so the host is resolved later by getInetAddress.
	_fURI.getValidHost();
	_fPort = _fURI.getValidPort();
    }
    
    public URI getURI() { return _fURI; }

    public Socket connect()
	throws IOException, UnknownHostException
    {
	// The socket is created once and then reused, and it connects to the resolved address rather
	// than the host name.
	if (null == _fSocket) { _fSocket = new SocketExtended(getInetAddress(), _fPort); }
	return _fSocket;
    }

    public Socket getSocket()
	throws IOException, UnknownHostException
    {
	return connect();
    }

    public void disconnect() {
	if (null != _fSocket) {
	    try { _fSocket.close(); } catch (IOException eIO) {}
	    _fSocket = null;
	}
    }

    public InetAddress getInetAddress()
	throws UnknownHostException
    {
	if (null == _fInetAddress) {
	    _fInetAddress = InetAddress.getByName(_fURI.getHost());
	}
	return _fInetAddress;
    }

    @Override
    public String toString() {
	return getHost() + DELIM_BETWEEN_HOST_PORT + getPort();
    }
	
    public String getHost(boolean getShortForm) {
	String host = (null != _fInetAddress)
	    ? _fInetAddress.getHostName() : _fURI.getHost();
	if (getShortForm) {
	    int domain;
	    // The short form keeps only the part before the first DELIM_BETWEEN_DOMAIN; a resolved
	    // address's host name takes precedence over the URI host.
	    if (0 <= (domain = host.indexOf(DELIM_BETWEEN_DOMAIN)))
		return host.substring(0, domain);
	}
	return host;
    }

    public String getHost() {
	return getHost(false);
    }
    
    public int getPort() {
	return _fPort;
    }
}
