/*
 * A Socket that remembers it was closed and reports each close call after the first through
 * ExceptionInterpreter, while still passing every call on to Socket.close.
 */
package dravezo.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import dravezo.util.ExceptionInterpreter;

public class SocketExtended extends Socket {
    public final static boolean DEBUG = false;

    protected boolean _fIsClosed;

    public SocketExtended(String host, int port) 
	throws UnknownHostException, IOException
    {
	super(host, port);
    }
  
    public SocketExtended(InetAddress host, int port) 
	throws UnknownHostException, IOException 
    {
	super(host, port);
    }

    @Override
    public void close() 
	throws IOException
    {
	// _fIsClosed is set only after super.close returns, so a close that throws is not recorded.
	if (_fIsClosed)
	    ExceptionInterpreter.Report(new Throwable("SocketExtended[" + this + "].close() called again after closed."));
	super.close();
	_fIsClosed = true;
    }
}
