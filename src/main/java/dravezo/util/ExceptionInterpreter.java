package dravezo.util;

import java.io.IOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Static helpers that classify network and I/O exceptions by type and by canonicalized message
 * text, plus a shared stream for reports.
 */
public class ExceptionInterpreter
{
    public final static boolean DEBUG = false;
    
    /**
     * These constants are canonicalized the same way as exception messages, so prefix and
     * substring tests compare like with like.
     */
    public static final String
        PROTOCOL_UNKNOWN = CanonicalizeMessage("unknown protocol"),
        HOST_MISSING = CanonicalizeMessage("missing host"),
        PORT_MISSING = CanonicalizeMessage("missing port"),
        PORT_INVALID = CanonicalizeMessage("invalid port"),
        PORT_OUT_OF_RANGE = CanonicalizeMessage("port value out of range"),
        CONNECTION_RESET_BY_PEER = CanonicalizeMessage("connection reset by peer"),
        CONNECTION_REFUSED = CanonicalizeMessage("connection refused"),
        RECEIVE_INTERRUPTED = CanonicalizeMessage("receive interrupted"),
        READ_TIMED_OUT = CanonicalizeMessage("read timed out"),
        CONNECT_INTERRUPTED = CanonicalizeMessage("connect interrupted"),
        CONNECTION_TIMED_OUT = CanonicalizeMessage("timed out")
        ;
    
    public ExceptionInterpreter()
    {
    	super();
    }

    /**
     * Sets the stream shared by all instances and by the static Report methods. A null stream
     * silences reporting.
     */
    public void setPrintStream(PrintStream s)
    {
        // Locks the class, as the static Report methods do, so a report never sees the stream
        // change between its null check and its print.
        synchronized (ExceptionInterpreter.class) { printStream = s; }
    }

    public PrintStream getPrintStream()
    {
        return printStream;
    }

    public static synchronized String Report(String text)
    {
        // Nothing is printed when no stream is set, but the text is still returned so calls can be
        // used inline.
        if(null != printStream)
        {
            printStream.println(text);
            printStream.flush();
        }

        return text;
    }

    public static String Report(Object obj)
    {
        // obj must not be null.
        return Report(obj.toString());
    }

    public static synchronized String Report(Throwable t)
    {
        if(null != printStream)
        {
            t.printStackTrace(printStream);
            printStream.flush();
        }

        // Always returns null, unlike Report(String).
        return null;
    }

    public static void DumpStack()
    {
        // Prints the caller's current stack trace.
        Report(new Throwable());
    }

	/**
	 * Returns the trimmed lowercased version of the specified message.  Does not
	 * modify a null message.
	 */
	public static String CanonicalizeMessage(final String m)
	{
		// For example, "  Connection Refused " becomes "connection refused".
		return (null == m)
			? m
			: m.trim().toLowerCase()
			;
	}
	
	/**
	 * Returns true if the specified exception is a java.net.MalformedURLException and the
	 * exception's message (lowercased and trimmed) begins with the value of PROTOCOL_UNKNOWN
	 */
	public static boolean IsMalformedURLException_UnknownProtocol(Exception e)
	{
		return IsExceptionMessageStartsWith(e, MalformedURLException.class, PROTOCOL_UNKNOWN);
	}
	
	/**
	 * Returns true if the specified exception is a java.net.MalformedURLException and the
	 * exception's message (lowercased and trimmed) begins with the value of HOST_MISSING
	 */
	public static boolean IsMalformedURLException_MissingHost(Exception e)
	{
		return IsExceptionMessageStartsWith(e, MalformedURLException.class, HOST_MISSING);
	}

	
	/**
	 * Returns true iff 'e' is an instance of 'c' and
	 * e .getMessage().toLowerCase().trim().startsWith(m)
	 */
	public static boolean IsExceptionMessageStartsWith(Exception e, Class c, String m)
	{
		String msg = CanonicalizedMessageInstanceOf(e, c);
		
		// Returns false for a non-instance or a null message.
		return (null != msg) && msg .startsWith(m);
	}

	/**
	 * Returns true iff 'e' is an instance of 'c' and
	 * e .getMessage().toLowerCase().trim().indexOf(m)>=0
	 */
	public static boolean IsExceptionMessageContains(Exception e, Class c, String m)
	{
		String msg = CanonicalizedMessageInstanceOf(e, c);
		
		return (null != msg) && (0 <= msg .indexOf(m));
	}

    public static boolean IsSocketException_SocketClosed(Exception e)
    {
        String msg = CanonicalizedMessageInstanceOf(e, SocketException.class);
        
        // Accepts messages such as "socket closed" or "socket is closed".
        return (null != msg)
        	&&	msg .startsWith("socket")
        	&&	msg .endsWith("closed")
        	;
    }
	
	public static boolean IsUnknownHostException(Exception e)
	{
		return e instanceof UnknownHostException;
	}

	public static boolean IsNoRouteToHostException(Exception e)
	{
		return e instanceof NoRouteToHostException;
	}

	public static boolean IsSocketException_ConnectionResetByPeer(Exception e)
	{
		return IsExceptionMessageStartsWith(e, SocketException.class, CONNECTION_RESET_BY_PEER);
	}

	public static boolean IsConnectException_ConnectionRefused(Exception e)
	{
		return IsExceptionMessageStartsWith(e, ConnectException.class, CONNECTION_REFUSED);
	}
    
	public static boolean IsConnectException_ConnectionTimedOut(Exception e)
	{
		// This uses contains rather than a prefix, because "timed out" can appear inside a longer
		// message such as "connection timed out".
		return IsExceptionMessageContains(e, ConnectException.class, CONNECTION_TIMED_OUT);
	}

	public static boolean ExceptionClassNameContains(Exception e, String s)
	{
		// s must not be null. The full package-qualified class name is searched, so "timeout"
		// matches java.net.SocketTimeoutException.
		return (null != e)
			&&	(0 <= e
				.getClass()
				.getName()
				.toLowerCase()
				.indexOf(s
					.toLowerCase()
					)
				)
			;
	}

	/**
	 * If the name of 'e's class contains 'timeout' (ignoring case), or 'e' is a
	 * java.io.IOException with a message that contains 'timed out' (ignoring case)
	 * return true.  Otherwise return false.
	 */
	public static boolean IsIOException_TimedOut(Exception e)
	{
		return ExceptionClassNameContains(e, "timeout")
			|| IsExceptionMessageContains(e, IOException.class, CONNECTION_TIMED_OUT)
			;
	}

	/**
	 * If 'e's class is instance of java.io.IOException and the message contained in 'e'
	 * starts with the value of RECEIVE_INTERRUPTED, then return true.
	 */
	public static boolean IsIOException_ReceiveInterrupted(Exception e)
	{
		return IsExceptionMessageStartsWith(e, IOException.class, RECEIVE_INTERRUPTED);
	}
	
	/**
	 * If 'e's class is instance of java.io.IOException and the message contained in 'e'
	 * starts with the value of READ_TIMED_OUT, then return true.
	 */
	public static boolean IsIOException_ReadTimedOut(Exception e)
	{
		return IsExceptionMessageStartsWith(e, IOException.class, READ_TIMED_OUT);
	}

	/**
	 * If 'e's class is instance of java.io.IOException and the message contained in 'e'
	 * starts with the value of CONNECT_INTERRUPTED, then return true.
	 */
	public static boolean IsIOException_ConnectInterrupted(Exception e)
	{
		return IsExceptionMessageStartsWith(e, IOException.class, CONNECT_INTERRUPTED);
	}

	/**
	 * Returns 'e .getMessage()' if 'e' is instance of 'c', and that value is canonicalized
	 * (see {@link #CanonicalizeMessage}).  Returns null otherwise.
	 */
	public static String CanonicalizedMessageInstanceOf(Exception e, Class c)
	{
		// c must not be null. A null e is not an instance, so the result is null.
		return CanonicalizeMessage(c.isInstance(e) ? e .getMessage() : null);
	}

	/**
	 * Returns the escaped form of the specified Object's String representation
	 * (see {@link #toHiddenString(String)}), or null if the object is null.
	 */
	public static String toHiddenString(final Object o)
	{
		return (null != o)
			?	toHiddenString(o.toString())
			:	null
			;
	}

	/**
	 * Returns the specified String with tab, linefeed and carriage return written
	 * as \t, \n and \r, backslash and '|' preceded by a backslash, and a leading
	 * space written as \_.  If the last character is a space, '|' is appended.
	 * Returns null only if the specified String is null.
	 */
	public static String toHiddenString(String t)
	{
		if(null == t)
		{
			// A null input is returned as null.
			return t;
		}

		StringBuffer sb = new StringBuffer(t.length());
		char 		 ch = (char) 0;

		for(int i = 0; i < t.length(); i++)
		{
			ch = t.charAt(i);

			switch(ch)
			{
				case '\n':
					sb.append("\\n");
					break;

				case '\r':
					sb.append("\\r");
					break;

				case '\t':
					sb.append("\\t");
					break;

				// Backslash and '|' are escaped so that "\t", "\_" and the trailing '|' marker
				// cannot be confused with literal text.
				case '\\':

					sb.append("\\" + ch);
					break;

				case '|':

					sb.append("\\" + ch);
					break;

				case ' ':

					// Only a space at index 0 is escaped, which keeps leading whitespace visible.
					if(0 < i)
					{
						sb.append(ch);
					}
					else
					{
						sb.append("\\_");
					}
					break;

				default:

					sb.append(ch);
					break;
			}
		}
		
		// ch still holds the last character. For example, "a b " becomes "a b |" and " x" becomes
		// "\_x". An empty string leaves ch at 0 and returns "".
		if(' ' == ch)
		{
			sb.append('|');
		}

		return sb.toString();
	}
	
	public static int ArrayLength(Object[] array)
	{
		return (null == array)
			? 0
			: array.length;
	}
	/**
	 * Defaults to System.err.
	 */
	protected static PrintStream printStream = System.err;
    
}
