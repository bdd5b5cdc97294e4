package dravezo.io;

import java.io.InputStream;
import java.io.PushbackInputStream;

public class InputStreamTokenizerState implements Cloneable {

protected InputStream			fActualInputStream;
protected PushbackInputStream		fPushbackStream;
protected int				fPushbackBufferSizeCurrent;
protected boolean			fInited;
protected boolean			fEndOfStream;

protected long				fMaxBytesToRead = -1;

public InputStreamTokenizerState ()	{}

public InputStreamTokenizerState (InputStream inStream)	{
	this ();
	setInputStream (inStream);
}

public InputStreamTokenizerState (InputStream inStream, long bytesToRead)	{
	this ();
	setInputStream (inStream, bytesToRead);
}

public boolean getInited ()		{	return fInited;	}
public void    setInited (boolean b)	{	fInited = b;	}

/**
 * The buffer is replaced only when the request is at least the current size. A smaller request
 * keeps the larger buffer.
 */
public synchronized void init (int pushbackBufferSizeMax)	{
	fInited = (null != fPushbackStream) || (null != fActualInputStream);
	if (fInited)	{
		if ((null == fPushbackStream) || (fPushbackBufferSizeCurrent <= pushbackBufferSizeMax))	{
			// Should be OK, because intent is that this tokenizer will probably see several attempts
			// to inscribe tokenizers of successively larger lookAhead()... some lookAhead()-types
			// will be subclasses of another lookAhead()-type, and so this lets them all share.
			fPushbackBufferSizeCurrent = pushbackBufferSizeMax+1;	// Never let size be zero
			// Wrapping the existing pushback stream keeps bytes already pushed back readable
			// through the new, larger one.
			fPushbackStream = new PushbackInputStream ((null != fPushbackStream) ? fPushbackStream : fActualInputStream, fPushbackBufferSizeCurrent);
		}
	}
}

public synchronized void setInputStream (InputStream inStream, long bytesToRead)	{
	// A stream that is equal to the current one keeps its pushback state. Any other stream resets
	// it.
	if ((null != fActualInputStream) && (!fActualInputStream.equals (inStream)))	{
		// Cannot safely clone if reading is initiated at a later time, unless is on the same stream
		fActualInputStream = null;
	}
	if (null == fActualInputStream)	{
		fActualInputStream = inStream;
		fPushbackStream = null;
		fPushbackBufferSizeCurrent = 0;
		fInited = false;
	}
	// The byte limit is updated even when the stream is kept.
	fMaxBytesToRead = bytesToRead;
}

public synchronized void setInputStream (InputStream inStream)	{
	setInputStream (inStream, fMaxBytesToRead);
}

public synchronized Object clone ()	{
	try {
		final InputStreamTokenizerState cloneTokenizerState = (InputStreamTokenizerState) super.clone ();
		cloneTokenizerState.fActualInputStream = null;	// Cleared so setInputStream below repopulates the stream state.
		// The clone gets a fresh pushback stream over the same source, so bytes pushed back in
		// this object are not seen by it.
		cloneTokenizerState.setInputStream (fActualInputStream);
		if (fInited)	{
			// init stores its argument plus one, so subtracting one asks for the same size again.
			// For example, a size of 9 gives init(8), which gives 9.
			cloneTokenizerState.init (fPushbackBufferSizeCurrent-1);
		}
		return cloneTokenizerState;
	}	catch (CloneNotSupportedException eCNS)	{
		throw new InternalError ();	// Shouldn't ever happen
	}
}

}
