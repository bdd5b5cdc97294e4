package dravezo.io;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import dravezo.util.ExceptionInterpreter;

public class InPipeOut implements Runnable {

public static final boolean DEBUG = false;

protected OutputStream	fOutStream;		// Where all info goes
protected InputStream	fInStream;		// Where info comes from
protected boolean	fCloseWhenDone;		// If true, runs close of in/out streams when done; else, just flushes out
protected Socket	fOutSocket;
protected Socket	fInSocket;
protected byte[]	fBuf;			// (Input) buffer
protected String	fName;
protected long		fMaxBytesToRead	= -1;		// Negative means no limit
protected long		fCountBytesRead;
protected long		fCountBytesWritten;

public static String GenerateName (Object in, Object out)	{	return in + " | " + out;			}

/**
 * This drops the package. For example, java.io.FileInputStream and java.net.Socket give
 * "FileInputStream | Socket". A class with no package keeps its whole name.
 */
public static String GenerateName (Class in, Class out)	{
	String inName = in.getName ();
	int inStart = inName.lastIndexOf (".");
	inStart = ((0 > inStart) ? 0 : (1 + inStart));
	String outName = out.getName ();
	int outStart = outName.lastIndexOf (".");
	outStart = ((0 > outStart) ? 0 : (1 + outStart));
	return inName.substring (inStart) + " | " + outName.substring (outStart);
}

public static final int DEFAULT_BUFFER_SIZE = 1024;

/**
 * A negative maxBytesToRead means no limit, and zero copies nothing.
 */
public InPipeOut (InputStream inStream, OutputStream outStream, long maxBytesToRead, boolean closeWhenDone)	{
	this (inStream, outStream, closeWhenDone);
	fMaxBytesToRead = maxBytesToRead;
}

public InPipeOut (InputStream inStream, OutputStream outStream, boolean closeWhenDone)	{
	fInStream = inStream;
	fOutStream = outStream;
	fBuf = new byte[DEFAULT_BUFFER_SIZE];
	fCloseWhenDone = closeWhenDone;
}

/**
 * Streams are not closed directly. When the copy ends, the input socket's input and the output
 * socket's output are shut down.
 */
public InPipeOut (InputStream inStream, OutputStream outStream, Socket inSocket, Socket outSocket)
throws IOException	{
	this (inStream, outStream, false);
	fInSocket = inSocket;
	fOutSocket = outSocket;
}

public         void    setName (String newName)	{	fName = newName;	}

public         String  getName ()	{
	// An explicit name wins, then the two sockets, then the two streams.
	return null != fName ? fName : ((null != fInSocket) && (null != fOutSocket)) ? GenerateName (fInSocket, fOutSocket) : GenerateName (fInStream, fOutStream);
}

public         String  toString ()	{
	return "InPipeOut[" + getName () + "]";
}

/**
 * This does the same copy with no byte cap. It closes the sockets themselves and reports the
 * totals when it finishes.
 */
private void runOLD ()	{
	int bytesAvail = 0; int bytesRead = 0;
  	long totRead = 0;
	long totWritten = 0;
	try {
		if (null != fInStream)	{
			final FileDescriptor outFD = ((fOutStream instanceof FileOutputStream) ? ((FileOutputStream) fOutStream).getFD () : null);
			while (0 <= bytesRead)	{
  				bytesAvail = fInStream.available ();
				bytesRead = 0;
  				if (0 < bytesAvail)	{
					bytesRead = fInStream.read (fBuf, 0, Math.min (bytesAvail, fBuf.length));	// Don't depend on real-time interface; should abstract out
  				}	else	{
					if (null != fOutStream)	{	// Flush the output if we are about to block.
						// If the stream associated with the out stream is invalid, and we try to read, we get a read exception.
						// This should only happen iff we explicitly close the associated stream from Java.
						// Regardless, let's go ahead and quit while we're ahead.
						if (null != outFD)	{	if (!outFD.valid ()) {	return;	}	}
						fOutStream.flush ();
					}
  					bytesRead = fInStream.read (fBuf);
  				}
				bytesAvail = 0;
				if (0 < bytesRead)	{
					totRead += bytesRead;
	  				if (null != fOutStream)	{	fOutStream.write (fBuf, 0, bytesRead);	}	// Should we always write?
					totWritten += bytesRead;
  				}
			}
		}
  	}	catch (SocketException eSocket)	{
		if (!ExceptionInterpreter.IsSocketException_SocketClosed (eSocket))	{
			// Failed for a reason other than the socket being closed.
			// Report it, but that's all we can do.
			ExceptionInterpreter.Report (eSocket);
		}
  	}	catch (IOException eIO)	{
 		ExceptionInterpreter.Report (eIO);
	}	finally	{
		try {
			if (null != fInSocket)	{	fInSocket.close ();	}
			if (((fCloseWhenDone) && (null != fInStream)) && (!NeverClose (fInStream)))	{	fInStream.close ();	}
			if (null != fOutSocket)	{	fOutStream.flush ();	fOutSocket.close ();	}
			if (null != fOutStream)	{
				if ((fCloseWhenDone) && (!NeverClose (fOutStream)))	{	fOutStream.close ();	}
				else					{	fOutStream.flush ();	}
			}
		}	catch (IOException eCloseIO)	{	ExceptionInterpreter.Report (eCloseIO);	}
		ExceptionInterpreter.Report ("InPipeOut[" + getName () + "]: total read==" + totRead + "; total written==" + totWritten);
	}
}

protected void runNew ()	{
	int bytesAvail = 0; int bytesRead = 0;
  	try {
		if (null != fInStream)	{
			final FileDescriptor outFD = ((fOutStream instanceof FileOutputStream) ? ((FileOutputStream) fOutStream).getFD () : null);
			
			// The loop ends on end of stream (read gives -1) or once the cap is reached. A
			// negative cap never ends it, and a cap of zero means nothing is read at all.
			while ((0 <= bytesRead) &&
			       ((0 > fMaxBytesToRead) || (fCountBytesRead < fMaxBytesToRead)))	{
  				bytesAvail = fInStream.available ();
				bytesRead = 0;
  				if (0 < bytesAvail)	{
					// The read is bounded by the bytes left under the cap, the bytes available and
					// the buffer size. For example, with a cap of 1500, 1200 read so far and 800
					// available, the read is for min(300, 800, 1024) = 300 bytes. The int cast is
					// lossless because the result never exceeds the buffer length.
					if (0 < fMaxBytesToRead)	{	bytesRead = fInStream.read (fBuf, 0, (int) Math.min (fMaxBytesToRead-fCountBytesRead,Math.min (bytesAvail,fBuf.length)));	}
					else				{	bytesRead = fInStream.read (fBuf, 0, Math.min (bytesAvail,fBuf.length));	}
  				}	else	{
					// Flushing before the blocking read lets the receiver see everything written
					// so far while this thread waits for input.
					if (null != fOutStream)	{	// Flush the output if we are about to block.
						// If the stream associated with the out stream is invalid, and we try to read, we get a read exception.
						// This should only happen iff we explicitly close the associated stream from Java.
						// Regardless, let's go ahead and quit while we're ahead.
						if (null != outFD)	{	if (!outFD.valid ()) {	break;	}	}
						fOutStream.flush ();
					}
					// This blocking read is capped the same way, so a limit is never overrun.
					if (0 < fMaxBytesToRead)	{	bytesRead = fInStream.read (fBuf, 0, (int) Math.min (fMaxBytesToRead-fCountBytesRead,fBuf.length));	}
					else				{	bytesRead = fInStream.read (fBuf);	}
  				}
				bytesAvail = 0;
				// A read of 0 or -1 writes nothing. The byte counts grow even when there is no
				// output stream.
				if (0 < bytesRead)	{
					fCountBytesRead += bytesRead;
	  				if (null != fOutStream)	{	fOutStream.write (fBuf, 0, bytesRead);	}	// Should we always write?
					fCountBytesWritten += bytesRead;
  				}
			}
		}
  	}	catch (SocketException eSocket)	{
ExceptionInterpreter.Report (this + "[" + bytesAvail + "/" + bytesRead + "]: " + eSocket.getMessage ());
ExceptionInterpreter.Report (eSocket);
		if ( (!ExceptionInterpreter.IsSocketException_SocketClosed             (eSocket)) &&
		     (!ExceptionInterpreter.IsSocketException_ConnectionResetByPeer    (eSocket))	)	{
 			ExceptionInterpreter.Report (eSocket);
		}
  	}	catch (IOException eIO)	{
 		ExceptionInterpreter.Report (eIO);
	}	finally	{
		try {
			// Only this direction is shut down, so the other direction of the same sockets goes on;
			// a socket is closed once both of its directions are done.
			if (null != fInSocket)	{	fInSocket.shutdownInput ();	if (fInSocket.isOutputShutdown ())	{	fInSocket.close ();	}	}
			// System.in, System.out and System.err are never closed, even when fCloseWhenDone is
			// set.
			if (((fCloseWhenDone) && (null != fInStream)) && (!NeverClose (fInStream)))	{	fInStream.close ();	}
			// Flushing before shutting down the socket's output moves buffered data to the socket
			// first.
			if (null != fOutSocket)	{	fOutStream.flush ();	fOutSocket.shutdownOutput ();	if (fOutSocket.isInputShutdown ())	{	fOutSocket.close ();	}	}
			if (null != fOutStream)	{
				if ((fCloseWhenDone) && (!NeverClose (fOutStream)))	{	fOutStream.close ();	}
				else					{	fOutStream.flush ();	}
			}
		}	catch (IOException eCloseIO)	{	ExceptionInterpreter.Report (eCloseIO);	}
	}
}

public void run ()	{
	runNew ();
}

public long countBytesRead ()		{	return fCountBytesRead;		}
public long countBytesWritten ()	{	return fCountBytesWritten;	}

public static boolean NeverClose (OutputStream os)	{	return (System.out.equals (os) || System.err.equals (os));	}
public static boolean NeverClose (InputStream is)	{	return System.in.equals (is);	}

}
