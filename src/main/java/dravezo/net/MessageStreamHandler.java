/*
 * Parses a byte stream shaped like a text message header and writes such headers back out. The
 * stream holds an optional run of blank lines, a start line, then 'name: value' fields ending at a
 * blank line. Reading goes through one lazily built byteStreamTokenizer plus a one-token lookahead
 * slot, so each read method can peek at a token and push it back with unreadToken.
 * readHeaderFields calls readStartLine before parsing fields, and readStartLine consumes the start
 * line once and caches the outcome. An UnexpectedTokenException raised while parsing is stored in
 * fAborted, and later calls to unreadToken or the readX methods other than readToken fail until
 * setInputStream supplies a new stream. The static Write methods emit fields either in normalized
 * 'name: value' form or verbatim, with their saved surrounding whitespace and delimiters.
 */
package dravezo.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Vector;

import dravezo.io.byteStreamTokenizer;
import dravezo.util.ExceptionInterpreter;
import dravezo.util.Table;
import dravezo.util.UnexpectedTokenException;
import dravezo.util.byteArray;
import dravezo.util.byteExtended;

public class MessageStreamHandler
{
    public static final boolean DEBUG = false;

    public final static byteArray CRLF;
    public final static byteArray CR;
    public final static byteArray LF;
    public final static byteArray SP;
    public final static byteArray HT;
    public final static byteArray DELIM;

    static {
	// One byteExtended is reconfigured for each group, and setAllAttributes(false) clears it
	// before that group's flags are set. SP and HT are whitespace tokens, DELIM is a separator,
	// and CRLF, CR and LF are end-of-line markers.
	byteExtended delimProps = new byteExtended();

	delimProps.setAllAttributes(false);
	delimProps.setWhitespace(true);
	delimProps.setToken(true);
	SP = new byteArray((byte)' ', delimProps);
	HT = new byteArray((byte)'\t', delimProps);

	delimProps.setAllAttributes(false);
	delimProps.setSeparator(true);
	DELIM = new byteArray((byte)':', delimProps);
	
	delimProps.setAllAttributes(false);
	delimProps.setEol(true);
	// The two-byte CRLF is built from a byte array and gets the eol properties afterwards through
	// setProperties.
	CRLF = new byteArray(new byte[] { (byte)'\r', (byte)'\n' });
	CRLF.setProperties(delimProps);
	CR = new byteArray((byte)'\r', delimProps);
	LF = new byteArray((byte)'\n', delimProps);
    }
    
    protected InputStream fInputStream;
    protected byteStreamTokenizer fTokenizer;
    /**
     * Its properties are applied by readToken to the token buffer when no token could be read, so
     * callers inspecting properties after end of stream see these.
     */
    protected byteArray fEosTreatment;

    protected byteArray fToken = new byteArray();
    /**
     * One-slot pushback buffer filled by unreadToken; readToken serves it before the tokenizer,
     * and getInputStream hands its bytes back to the stream.
     */
    protected byteArray fTokenLookAhead = new byteArray();
    protected byteArray fCombinedToken = new byteArray();
    protected MessageHeaderFieldValue fHeaderFieldName = new MessageHeaderFieldValue();
    protected MessageHeaderFieldValue fHeaderFieldValue = new MessageHeaderFieldValue();
    protected MessageHeaderFieldValue fStartLine = new MessageHeaderFieldValue();
    protected boolean fSkipInitialBlankLines = true;
    protected boolean fTreatStartLineAsHeader;
    /**
     * Null until readStartLine has run; afterwards it caches that method's result so the start
     * line is consumed only once per handler.
     */
    protected Boolean fMoreAfterStartLine;
    protected Vector fHeadersList = new Vector();

    /**
     * The end-of-line token of the blank line that closed the header block; non-null makes
     * readHeaderFields stop and hasMoreHeaders return false.
     */
    protected byteArray fEndOfHeadersToken;
    /**
     * First UnexpectedTokenException recorded by saveAndThrowException; while set, checkAbortThrow
     * rejects further parsing.
     */
    protected Exception fAborted;

    public MessageStreamHandler()
    {
	fEosTreatment = new byteArray();
	fEosTreatment.setProperties(new byteExtended(false));
    }

    public MessageStreamHandler(InputStream inStream)
    {
	this();
	setInputStream(inStream);
    }
    
    public synchronized Vector getHeadersList() { return fHeadersList; }
    
    public synchronized void setInputStream(InputStream inStream) {
	fInputStream = inStream;
	// Clearing fAborted lets parsing resume; fTokenizer is not rebuilt here, so once created it
	// keeps the stream it was built on.
	fAborted = null;
    }
    
    public synchronized InputStream getInputStream()
	throws IOException
    {
	InputStream inStream = (null != fTokenizer)
	    ? fTokenizer.getInputStream() : fInputStream;
	int len = fTokenLookAhead.length();
	// A pending lookahead token was already taken from the stream, so its bytes are unread into a
	// PushbackInputStream sized to their length. The slot is then cleared so readToken cannot
	// return those bytes a second time.
	if (0 < len) {
	    PushbackInputStream pushback = new PushbackInputStream(inStream,
								   len);
	    pushback.unread(fTokenLookAhead.getBuffer(), 0, len);
	    inStream = pushback;
	    fTokenLookAhead.reset();
	}
	return inStream;
    }
    
    public synchronized byteStreamTokenizer getTokenizer()
	throws IOException
    {
	if (null == fTokenizer) {
	    // Built on getInputStream so that a token pushed back before the tokenizer existed is read
	    // again through it.
	    fTokenizer = new byteStreamTokenizer(getInputStream());
	    fTokenizer.addDelimiter(SP);
	    fTokenizer.addDelimiter(HT);
	    fTokenizer.addDelimiter(DELIM);
	    fTokenizer.addDelimiter(CRLF);
	    fTokenizer.addDelimiter(CR);
	    fTokenizer.addDelimiter(LF);
	}
	return fTokenizer;
    }
    
    public synchronized boolean readToken(byteArray retToken)
	throws IOException
    {
	boolean gotOne = false;
	// A null retToken means the shared fToken buffer is filled, so its contents are overwritten by
	// the next such call.
	byteArray token = (null == retToken) ? fToken : retToken;
	if (0 < fTokenLookAhead.length()) {
	    token.set(fTokenLookAhead, true);
	    fTokenLookAhead.reset();
	    gotOne = true;
	} else {
	    gotOne = getTokenizer().readToken(token);
	}
	if (!gotOne) token.setProperties(fEosTreatment.getProperties());
	return gotOne;
    }

    public synchronized void unreadToken(byteArray token)
	throws UnexpectedTokenException
    {
	// Only one token can be held: a second pushback, a null token or an empty one raises an
	// exception that also aborts the handler.
	checkAbortThrow("in unreadToken, ");
	UnexpectedTokenException eUnexpected = null;
	if (0 < fTokenLookAhead.length()) {
	    eUnexpected = new UnexpectedTokenException
		("cannot pushback more than one lookahead token");
	} else if (null == token) {
	    eUnexpected = new UnexpectedTokenException
		("cannot pushback a null token");
	} else if (0 >= token.length()) {
	    eUnexpected = new UnexpectedTokenException
		("trying to pushback an empty token?!");
	} else {
	    fTokenLookAhead.set(token, true);
	    // The caller's token is reset once its bytes are in the slot.
	    token.reset();
	}
	saveAndThrowException(eUnexpected);
    }

    public synchronized boolean hasMoreHeaders() {
	// True until a blank line ends the header block or a parse error aborts the handler.
	return (null == fEndOfHeadersToken) && (null == fAborted);
    }
    
    protected void checkAbortThrow(String msg) 
	throws UnexpectedTokenException
    {
	if (null != fAborted) {
	    throw new UnexpectedTokenException(msg+"previously aborted due to: "
					       +fAborted.getMessage());
	}
    }

    protected void saveAndThrowException(UnexpectedTokenException eUnexpected)
	throws UnexpectedTokenException
    {
	if (null != eUnexpected) {
	    // The exception is stored before throwing so later calls see it through checkAbortThrow; a
	    // null argument does nothing.
	    fAborted = eUnexpected;
	    throw eUnexpected;
	}
    } 
    
    public synchronized boolean readHeaderFields(Vector headers,
						 MessageHeaderFieldValue
						 retHeaderFieldName,
						 MessageHeaderFieldValue
						 retHeaderFieldValue,
						 byteArray retToken,
						 String msg,
						 int numToRead)
	throws IOException, UnexpectedTokenException
    {
	checkAbortThrow("in readHeaderFields, ");
	byteArray token = byteArray.PrepareForUse(retToken, fToken);
	byteExtended tokenProps;
	// headerField is non-null only while a continuation line is adding a value to a field already
	// stored in headers.
	int state = 0;
	MessageHeaderField headerField = null;
	MessageHeaderFieldValue headerName = MessageHeaderFieldValue
	    .PrepareForUse(retHeaderFieldName, fHeaderFieldName);
	MessageHeaderFieldValue headerValue = MessageHeaderFieldValue
	    .PrepareForUse(retHeaderFieldValue, fHeaderFieldValue);

	// readStartLine caches its result, so the start line is consumed only on the first call and
	// fields are always parsed after it.
	boolean eos = !readStartLine();
	int numRead = 0;
	// A negative numToRead reads until the blank line or end of stream; otherwise the loop stops
	// after numToRead completed fields.
	while (!eos && (null == fEndOfHeadersToken)
	       && ((0 > numToRead) || (numToRead > numRead))) {
	    eos = !readToken(token);
	    tokenProps = token.getProperties();
	    // An end-of-line in states 0 to 2 means no value was started, so it is taken as the blank
	    // line closing the header block; this includes a bare name with no delimiter.
	    if ((null != tokenProps) && tokenProps.isEol()) {
		switch (state) {
		case 0:
		case 1:
		case 2:
		    fEndOfHeadersToken = new byteArray(token);
		    break;
		case 3:
		case 4:
		    {
			MessageHeaderField prevHeaderField;
			// The EOL is kept in the value's afterword so verbatim output reproduces the line
			// ending.
			headerValue.getAfterword().add(token);
			// A new field is stored in headers; on a continuation line the value is added as one
			// more value of the field being continued.
			if (null == headerField) {
			    prevHeaderField = new
				MessageHeaderField(headerName, headerValue);
			    headers.addElement(prevHeaderField);
			} else {
			    headerField.add(headerValue);
			    prevHeaderField = headerField;
			}
			numRead++;
			headerField = null;
			token.reset();
			headerName.reset();
			headerValue.reset();
			state = 0;
			// The next token is peeked before the loop re-checks the count, so a continuation line
			// is still joined even when numToRead fields have been read.
			if (!eos) {
			    eos = !readToken(token);
			    tokenProps = token.getProperties();
			    if (!eos) {
				if ((null != tokenProps)
				    && tokenProps.isWhitespace()) {
				    // leading whitespace continues the previous header's value
				    state = 3;
				    headerField = prevHeaderField;
				    // The same field is counted again at the continuation's EOL, hence the
				    // decrement; the whitespace token falls through to the switch below and goes
				    // into the new value's foreword.
				    numRead--;
				} else {
				    // Any other token, including the EOL of a blank line, is pushed back and
				    // handled by the next iteration in state 0.
				    unreadToken(token);
				    continue;
				}
			    }
			}
		    }
		}
	    }
	    if ((null != fEndOfHeadersToken) || eos) break;
	    /* The possible states are:
	       0: at the start of a header
	       1: found something other than a header field name
	       2: building header name
	       3: after the delimiter, before the header value
	       4: building header value
	    */
	    switch (state) {
	    case 0:
	    case 1:
		// Only a token with no delimiter properties can be a name, and a name is a single token,
		// since state 2 requires the very next token to be the separator.
		if (null == tokenProps) {
		    headerName.getValue().add(token);
		    state = 2;
		} else {
		    headerName.getForeword().add(token);
		    state = 1;
		    saveAndThrowException(new UnexpectedTokenException("expected header field name"
						       +msg+"; found "
						       +ExceptionInterpreter
						       .toHiddenString(token)));
		}
		break;
	    case 2:
		// The separator, or the offending token, is stored in the name's afterword before the
		// check; whitespace before the colon is an error.
		headerName.getAfterword().add(token);
		if ((null != tokenProps) && tokenProps.isSeparator()) {
		    state = 3; // done with header name
		} else {
		    saveAndThrowException(new UnexpectedTokenException("expected delimiter between header field name and value"+msg+"; found "
						       +ExceptionInterpreter
						       .toHiddenString
						       (token)));
		}
		break;
	    case 3:
		// Whitespace between the separator and the value goes into the foreword; any other token,
		// a second ':' included, starts the value.
		if ((null != tokenProps) && tokenProps.isWhitespace()) {
		    headerValue.getForeword().add(token);
		} else {
		    headerValue.getValue().add(token);
		    state = 4; // have a non-whitespace token
		}
		break;
	    case 4:
		// Whitespace is held in the afterword until another value token arrives and is then moved
		// into the value, so inner spacing is kept and only trailing spacing stays. For 'Name: a b
		// \r\n' the name is 'Name' with afterword ':', and the value has foreword ' ', value 'a b'
		// and afterword ' \r\n'.
		if ((null != tokenProps) && tokenProps.isWhitespace()) {
		    headerValue.getAfterword().add(token);
		} else {
		    headerValue.getValue().add(headerValue.getAfterword());
		    headerValue.getAfterword().setLength(0);
		    headerValue.getValue().add(token);
		}
		break;
	    default:
		saveAndThrowException(new UnexpectedTokenException("illegal state"+msg+"?!: "
						   +state));
	    }
	}
	// Ending mid-field, as at end of stream before the EOL, leaves a non-zero state. A shortfall
	// is tolerated only if it is exactly one field and the block or stream has ended: numToRead 1
	// with numRead 0 at a blank line passes, but numToRead 3 with numRead 1 fails.
	UnexpectedTokenException eUnexpected = null;
	if (0 != state) {
	    eUnexpected = new UnexpectedTokenException("did not end in correct state"+msg+": "+state);
	} else if ((0 <= numToRead) && (numToRead > numRead) 
		   && ((!eos && hasMoreHeaders()) || (numToRead != (numRead+1))))
	{
	    eUnexpected = new UnexpectedTokenException
		("Expecting "+numToRead+" headers"+msg+"; found "+numRead);
	}
	saveAndThrowException(eUnexpected);
	// Returns false once end of stream was reached.
	return !eos;
    }
    
    public synchronized boolean readHeaderField(String msg)
	throws IOException, UnexpectedTokenException
    {
	// Reads exactly one field, with its continuation lines, into fHeadersList.
	return readHeaderFields(fHeadersList, null, null, null, msg, 1);
    }

    public synchronized boolean readWhitespace(byteArray retCombined,
					       byteArray retToken,
					       String msg,
					       int numToRead)
	throws IOException, UnexpectedTokenException
    {
	checkAbortThrow("in readWhitespace, ");
	byteArray combined = byteArray.PrepareForUse
	    (retCombined, fCombinedToken);
	byteArray token = byteArray.PrepareForUse(retToken, fToken);
    	int numRead = 0;
	boolean eos = false;
	// A negative numToRead reads every consecutive whitespace token and zero reads none. The first
	// non-whitespace token is pushed back for the next read, while end of stream just ends the
	// loop.
	while (!eos && ((0 > numToRead) || (numToRead > numRead)))
	    {
		eos = !readToken(token);
		byteExtended tokenProps = token.getProperties();
		if ((null != tokenProps) && tokenProps.isWhitespace()) {
		    numRead++;
		    combined.add(token);
		} else if (!eos) {
		    unreadToken(token);
		    break;
		}
	    }
	UnexpectedTokenException eUnexpected = null;
	// When numToRead is not negative, reading fewer whitespace tokens than asked aborts the
	// handler; the message shows the combined bytes plus the last token.
	if ((0 <= numToRead) && (numToRead > numRead))
	    eUnexpected = new UnexpectedTokenException
		("Expecting "+numToRead+" whitespace"+msg+"; found "
		 +numRead+": "+
		 ExceptionInterpreter.toHiddenString(combined.toString()
						     +token.toString()));
	saveAndThrowException(eUnexpected);
	return !eos;
    }

    public boolean readWhitespace(byteArray combined,
				  byteArray token,
				  String msg)
	throws IOException, UnexpectedTokenException
    {
	// -1 sets no minimum, so this form never fails on the count.
	return readWhitespace(combined, token, msg, -1);
    }
    
    public synchronized boolean readNewlines(byteArray retCombined,
					     byteArray retToken,
					     String msg,
					     int numToRead)
	throws IOException, UnexpectedTokenException
    {
	checkAbortThrow("in readNewlines, ");
	byteArray combined = byteArray
	    .PrepareForUse(retCombined, fCombinedToken);
	byteArray token = byteArray.PrepareForUse(retToken, fToken);
	int numRead = 0;
	boolean eos = false;
	// Unlike readWhitespace, a zero numToRead here also reads every consecutive end-of-line token,
	// and neither zero nor a negative count can fail the check below.
	while (!eos && ((0 >= numToRead) || (numToRead > numRead)))
	    {
		eos = !readToken(token);
		byteExtended tokenProps = token.getProperties();
		if ((null != tokenProps) && tokenProps.isEol()) {
		    numRead++;
		    combined.add(token);
		} else if (!eos) {
		    unreadToken(token);
		    break;
		}
	    }
	UnexpectedTokenException eUnexpected = null;
	if ((0 <= numToRead) && (numToRead > numRead))
	    eUnexpected = new UnexpectedTokenException
		("Expected "+numToRead+" newlines"+msg+"; found "
		 +numRead+": "+
		 ExceptionInterpreter.toHiddenString(combined.toString()
						     +token.toString()));
	saveAndThrowException(eUnexpected);
	return !eos;
    }

    public boolean readNewline(byteArray combined,
			       byteArray token,
			       String msg)
	throws IOException, UnexpectedTokenException
    {
	// Requires exactly one end-of-line token next.
	return readNewlines(combined, token, msg, 1);
    }

    public synchronized boolean readLine(byteArray retCombined,
					 byteArray retToken,
					 String msg,
					 int minLength)
	throws IOException, UnexpectedTokenException
    {
	checkAbortThrow("in readLine, ");
	byteArray combined = byteArray
	    .PrepareForUse(retCombined, fCombinedToken);
	byteArray token = byteArray.PrepareForUse(retToken, fToken);
	boolean foundEOL = false;
	boolean eos = false;
	// Every token up to the first end-of-line, whitespace and ':' included, is appended to
	// combined; the EOL itself stays in token and is not appended.
	while (!eos && !foundEOL) {
	    eos = !readToken(token);
	    byteExtended tokenProps = token.getProperties();
	    foundEOL = (null != tokenProps) && tokenProps.isEol();
	    if (!foundEOL) combined.add(token);
	}
	UnexpectedTokenException eUnexpected = null;
	// End of stream before an EOL is an error; a negative minLength skips the length check.
	if (!foundEOL)
	    eUnexpected = new UnexpectedTokenException("Expecting but did not find EOL"+msg+"; found only: "+ExceptionInterpreter.toHiddenString(combined));
	else if ((0 <= minLength) && (minLength > combined.length()))
	    eUnexpected = new UnexpectedTokenException
		("Expecting at least "+minLength+" bytes then EOL"+msg
		 +"; found: "+ExceptionInterpreter.toHiddenString(combined));
	saveAndThrowException(eUnexpected);
	return !eos;
    }

    public synchronized boolean readStartLine()
	throws IOException, UnexpectedTokenException
    {
	checkAbortThrow("in readStartLine, ");
	// Runs only on the first call; later calls return the cached result.
	if (null == fMoreAfterStartLine) {
	    boolean possiblyMore = true;
	    if (fSkipInitialBlankLines) {
		// Leading blank lines are collected into the start line's foreword.
		possiblyMore = readNewlines(fStartLine.getForeword(),
					    null, " in first line", -1);
	    }
	    // The start line must hold at least one byte, and its terminating EOL is read into the
	    // buffer passed as the afterword.
	    possiblyMore = readLine(fStartLine.getValue(),
				    fStartLine.getAfterword(),
				    " in first line", 1);
	    // Set before the header reparse below, so the readStartLine call made inside
	    // readHeaderFields returns at once instead of recursing.
	    fMoreAfterStartLine = new Boolean(possiblyMore);
	    
	    if (fTreatStartLineAsHeader) {
		// The start line's bytes plus CRLF are pushed onto the tokenizer and parsed as exactly one
		// field into fHeadersList, so a start line 'A: b' is parsed as 'A: b\r\n'. The finally
		// block pops that stream so reading returns to the real one even if parsing throws.
		int len = byteArray.Length(fStartLine.getValue());
		byte[] ba = new byte[len+CRLF.length()];
		if (0 < len)
		    fStartLine.getValue().getBytes(ba, 0);
		CRLF.getBytes(ba, len);
		ByteArrayInputStream byteStream = new
		    ByteArrayInputStream(ba);
		byteStreamTokenizer tokenizer = getTokenizer();
		try {
		    tokenizer.pushInputStream(byteStream);
		    readHeaderFields(fHeadersList, null, null, null,
				     " in first line", 1);
		} finally {
		    tokenizer.popInputStream();
		}
	    }
	}
	return fMoreAfterStartLine.booleanValue();
    }
    
    public synchronized MessageHeaderFieldValue startLine()
	throws IOException, UnexpectedTokenException
    {
	readStartLine();
	return fStartLine;
    }

    public static void WriteHeaders(OutputStream os, Table tab)
	throws IOException
    {
	// Keys are visited by index until getKeyAt returns null. Each key is written once followed by
	// ': ', then each value followed by CRLF, so a second value appears on its own line without
	// the key.
	synchronized (tab) {
	    Object key;
	    int e = 0;
	    while (null != (key = tab.getKeyAt(e))) {
		if (key instanceof MessageHeaderFieldValue) {
		    WriteHeaderFieldValue(os, (MessageHeaderFieldValue)key, false);
		} else {
		    // getBytes encodes with the platform default charset.
		    os.write(key.toString().getBytes());
		}
		DELIM.write(os);
		SP.write(os);
		Vector list = tab.getAllValuesAt(e);
		int sz = list.size();
		for (int v = 0; v < sz; v++) {
		    Object value = list.elementAt(v);
		    if (value instanceof MessageHeaderFieldValue) {
			WriteHeaderFieldValue(os, (MessageHeaderFieldValue)value, false);
		    } else {
			os.write(value.toString().getBytes());
		    }
		    CRLF.write(os);
		}
		e++;
	    }
	}
    }

    public static void ListTable(OutputStream os, Table tab)
    {
	// Any IOException is caught and dropped, so output may stop partway without notice.
	try {
	    WriteHeaders(os, tab);
	} catch (IOException eIO) {}
    }
    
    public static void WriteHeaderFieldValue(OutputStream os, MessageHeaderFieldValue value, boolean verbatim)
	throws IOException
    {
	// verbatim adds the saved foreword and afterword around the value; otherwise only the value
	// bytes are written.
	synchronized (value) {
	    byteArray ba;
	    if (verbatim && (null != (ba = value.getForeword())))
		ba.write(os);
	    value.getValue().write(os);
	    if (verbatim && (null != (ba = value.getAfterword())))
		ba.write(os);
	}
    }

    public static void WriteHeaderField(OutputStream os, MessageHeaderField header, byteArray endOfField)
	throws IOException
    {
	synchronized (header) {
	    // A null endOfField selects normalized output; a non-null one selects verbatim output,
	    // where the name's afterword supplies the ':' and each value's afterword its line ending.
	    WriteHeaderFieldValue(os, header.getName(), (null != endOfField));
	    if (null == endOfField) {
		DELIM.write(os);
		SP.write(os);
	    }
	    Vector list = header.getValues();
	    int sz = list.size();
	    int found = 0;
	    for (int v = 0; v < sz; v++) {
		Object o = list.elementAt(v);
		if (o instanceof MessageHeaderFieldValue) {
		    MessageHeaderFieldValue value = (MessageHeaderFieldValue)o;
		    // In normalized form the first value follows 'name: ', and each later value goes on
		    // its own line after a single SP, the continuation form that readHeaderFields joins
		    // back to this field.
		    if ((null == endOfField) && (0 < found))
			SP.write(os);
		    WriteHeaderFieldValue(os, value, (null != endOfField));
		    if (null == endOfField) CRLF.write(os);
		    found++;
		}
	    }
	    // A field with no values still ends its line: CRLF in normalized form, endOfField in
	    // verbatim form.
	    if (0 >= found) {
		if (null == endOfField) {
		    CRLF.write(os);
		} else {
		    endOfField.write(os);
		}
	    }
	}
    }
    
    public static void WriteHeaderField(OutputStream os, MessageHeaderField header)
	throws IOException
    {
	WriteHeaderField(os, header, null);
    }
    
    public static void WriteHeaders(OutputStream os, Vector headersList,
				    byteArray endOfHeaders)
	throws IOException
    {
	// Only MessageHeaderField elements are written, and endOfHeaders is passed as each field's
	// endOfField, so a non-null one makes the output verbatim; it is not appended after the last
	// field.
	synchronized (headersList) {
	    int sz = headersList.size();
	    for (int h = 0; h < sz; h++) {
		Object o = headersList.elementAt(h);
		if (o instanceof MessageHeaderField)
		    WriteHeaderField(os, (MessageHeaderField)o, endOfHeaders);
	    }
	}
    }

    public static void WriteHeaders(OutputStream os, Vector headersList)
	throws IOException
    {
	WriteHeaders(os, headersList, null);
    }
}
