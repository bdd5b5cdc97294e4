/*
 * Runs one HTTP GET or POST request to a host, with a proxy URL passed along, and turns the
 * outcome into a status code, a text report and a rank. run() resets the per-run state and hands
 * the work to a MonitoredConnection built around this object. connect() creates the GGConnection
 * that send(), receive() and disconnect() then use, so connect() must come first. receive() stores
 * the HTTP status, message and body, and for proxy 5xx pages may replace the stored code with one
 * found in the page text. connectionCode(), connectionContent() and dialogParts() read that shared
 * state afterwards, and hasResponsePrecedenceOver() compares two attempts by
 * connectionPrecedence().
 */
package dravezo.submit;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import dravezo.net.URLConnectionConstantsEx;
import dravezo.util.AbstractAsyncFutureAdapter;
import dravezo.util.ExceptionInterpreter;
import dravezo.util.Gestalt;
import dravezo.util.MyRunnable;
import dravezo.util.Progressor;

public class SupplicantHttpConnection 
extends AbstractAsyncFutureAdapter
implements MyRunnable, 
           Connector,
           OPSupplicantConstants,
           URLConnectionConstantsEx
{
    /**
     * True only when Gestalt.DEBUGclass returns true for this class; it gates every stderr trace
     * and the detailed toString() form.
     */
    private static final boolean _DEBUGGING_
        = Gestalt.DEBUGclass(SupplicantHttpConnection.class);

    /**
     * Distinct powers of two passed as attribs to setConnectionStatusMessage(), where they only
     * appear as a number in debug traces.
     */
    public static final int STAT_MOD_USER_VERBOSE = 2;
    public static final int STAT_MOD_USER = 1;
    public static final int STAT_MOD_DEBUG = 4;

    private URL    _fProxy;
    private String _fProtocol;
    private String _fHost;
    private int    _fPort;
    /**
     * For GET the constructor appends '?' and the query here, so the URL built in connect()
     * carries the query.
     */
    private String _fProgram;
    /**
     * Never null after construction; empty when no query was given, and sent as the body for POST.
     */
    private String _fQuery;
    private String _fHttpMethod;
    /**
     * connect() gives GGConnection nine tenths of this value.
     */
    private int    _fTimeout;
    /**
     * When true, connectionContent() puts the status line before its success-without-body
     * messages, so parseContent() still finds a code first.
     */
    private boolean _fHasFakeHeader;

    /**
     * Placeholder until run() sets CONN_IN_PROGRESS and receive() stores the real HTTP status; the
     * server never supplies a negative value.
     */
    private int    _fResponseCode = CONN_ERROR_UNEXPECTED;
    private String _fResponseMessage;
    private String _fResponseContent;
    /**
     * Starts equal to the HTTP status in receive() and may be replaced by a code parsed from a
     * proxy error page; null until receive() gets a status, and reset by run().
     */
    private Integer _fConnectionCode;
    /**
     * Cache for connectionContent(); run() clears it so each run builds its report once.
     */
    private String _fConnectionContent;
    private MonitoredConnection _fMonitoredConnection;
    /**
     * Created by connect(); stays null if connect() never ran or failed before the assignment.
     */
    private GGConnection _fGGConnection;
    
    private Progressor _fProg;

    /**
     * Normalizes method and query: a null or empty method means GET, GET folds the query into the
     * path, POST keeps it for the body, and any other method throws IllegalArgumentException.
     * Example: program "/s", query "a=1", method "get" gives program "/s?a=1" and method
     * METHOD_GET.
     */
    public
    SupplicantHttpConnection(Progressor prog,
                             URL proxy, 
                             String protocol, String host, int port, 
                             String program, String query,
                             int timeout, String httpMethod,
                             boolean hasFakeHeader, boolean stripFakeHeader)
    {
        _fProg = prog;
	_fProxy = proxy;
	_fProtocol = protocol;
	_fHost = host;
	_fPort = port;
	_fProgram = program;
	_fQuery = (null != query) ? query : "";
	_fHttpMethod = (null != httpMethod) ? httpMethod : "";
	// Matching ignores case; GET is then stored as the constant itself, while POST keeps the
	// caller's spelling, which send() still matches with equalsIgnoreCase.
	if (METHOD_GET.equalsIgnoreCase(_fHttpMethod) 
            || "".equals(_fHttpMethod))
        {
	    _fHttpMethod = METHOD_GET;
	    // An empty query adds no '?', so program "/s" stays "/s".
	    if ( 0 < _fQuery.length() )
	    {
		_fProgram += "?" + _fQuery;
	    }
	}
        else if (METHOD_POST.equalsIgnoreCase(_fHttpMethod)) {
	    // the query is sent as the request body
	}
        else
        {
            throw new IllegalArgumentException("bad http method: " 
                                               + httpMethod);
        }
	_fTimeout = timeout;
        _fHasFakeHeader = hasFakeHeader;
        // Created once here and shared by every later run() of this object.
        _fMonitoredConnection = new MonitoredConnection(this);
    }

    /**
     * Ranks this attempt from 0 to 100; higher means a more useful result. HTTP answers outrank
     * transport failures: exact success 100, other 2xx 90, 4xx and 5xx 80, or 85 when a proxy
     * answered and is not blamed, 1xx and 3xx 70, any other non-negative code 50.
     */
    int connectionPrecedence()
    {
        // An attempt not started, or canceled, ranks by its own state, as connectionCode() gives it.
        final int code = (isStarted() && !isCanceled()) ? exceptionCode(exception(), _fResponseCode) : connectionCode();
        // With no exception the raw HTTP status decides, and a run still in progress keeps
        // CONN_IN_PROGRESS and ranks 3. Example: a proxy 502 whose page says host not found ranks
        // 85, because the replacement code stored by receive() clears the blame on the proxy.
        if (responseCodeIsSuccess(code)) { return 100; } // success!
        else if (200 <= code & code <= 299) { return 90; } // success??
        else if (400 <= code & code <= 499) 
        {
            return (_fGGConnection.usingProxy()
                    && !isProxyProblem())
                ?  85 // more than when connecting directly
                :  80;
        }
        else if (500 <= code & code <= 599)
        {
            return (_fGGConnection.usingProxy()
                    && !isProxyProblem())
                ?  85 // more than when connecting directly
                :  80;
        }
        else if (100 <= code & code <= 199) { return 70; }
        else if (300 <= code & code <= 399) { return 70; }
        else if (0 <= code) { return 50; }
        // Only negative codes reach the switch, since every non-negative one returned above:
        // refused 30, unknown host or no route 20, other codes such as a timeout 10, unexpected
        // exception, cancellation or in progress 3, not started 0.
        switch (code)
        {
        case CONN_EXCEPTION_UNEXPECTED:
        case CONN_CANCELED:
        case CONN_IN_PROGRESS:
            return  3;
        case CONN_REFUSED:
            return 30;
        case CONN_NO_ROUTE_TO_HOST:
        case CONN_HOST_UNKNOWN:
            return 20;
        case CONN_NOT_STARTED:
            return  0;
        default:
            return 10;
        }
    }

    /**
     * True when other is null or ranks strictly lower; equal ranks give false, so a tie never
     * displaces other.
     */
    public boolean hasResponsePrecedenceOver(SupplicantHttpConnection other)
    {
        return ((null == other)
                || ( 0 < (this.connectionPrecedence() 
                          - other.connectionPrecedence())
                     ));
    }

    /**
     * Only the single SUCCESS constant counts; other 2xx codes do not.
     */
    public static boolean responseCodeIsSuccess(int responseCode)
    {
        return (SUCCESS == responseCode);
    }

    public
    boolean connectionCodeIsSuccess()
    {
        return responseCodeIsSuccess(connectionCode());
    }

    public
    Exception exception()
    {
        return _fMonitoredConnection.exception();
    }

    /**
     * Builds the text report for this attempt and caches it in _fConnectionContent. A successful
     * response yields its body; otherwise the report is a status line ("code message\n") followed
     * by where the failure happened and the host involved. A hint chosen from the failure code and
     * from whether the proxy is blamed is appended, then the FAQ sentence; a null hint adds
     * neither.
     */
    public 
    String connectionContent()
    {
        if ( null != _fConnectionContent )
        {
            return _fConnectionContent;
        }
        else
        {
            final Exception ex = exception();
            final boolean isProxyProb = isProxyProblem();
            final String nextBestHost = (isProxyProb) 
                ? _fProxy.getHost() : _fHost;
            final String detailedStatus
                = connectionCode() + " "
                + ((null == _fResponseMessage)
                   ? STRING_NULL_REP
                   : _fResponseMessage)
                + '\n';
            // An exception, if any, is mapped to a code; otherwise connectionCode() is used, which
            // may hold a proxy-page code or the raw HTTP status.
            final int useCode = exceptionCode(ex,connectionCode());
            setConnectionStatusMessage("connectionContent:"
                                       + useCode 
                                       + "," 
                                       + detailedStatus,
                                       STAT_MOD_DEBUG);
            String suggestion = null;
            // A negative code selects a hint by cause and by proxy blame; an interrupt gets an
            // empty hint, so only the FAQ sentence follows.
            if (0 > useCode)
            {
                switch (useCode)
                {
                case CONN_INTERRUPTED:
                    suggestion = "";
                    break;
                case CONN_TIMED_OUT:
                case CONN_NO_ROUTE_TO_HOST:
                    suggestion
                        =  (isProxyProb)
                        ?  EXPLAIN_CONN_ERR_UNKNOWN_LIST
                        :  EXPLAIN_CONN_TIMED_OUT_GG;
                    break;
                case CONN_REFUSED:
                    suggestion 
                        =  (isProxyProb)
                        ?  EXPLAIN_CONN_REFUSED_PROXY
                        :  EXPLAIN_CONN_REFUSED_GG;
                    break;
                case CONN_HOST_UNKNOWN:
                    suggestion 
                        =  (isProxyProb)
                        ?  EXPLAIN_CONN_HOST_UNKNOWN_PROXY
                        :  EXPLAIN_CONN_HOST_UNKNOWN_GG;
                    break;
                default:
                    suggestion 
                        =  (isProxyProb)
                        ?  EXPLAIN_CONN_UNEXPECTED_PROXY
                        :  EXPLAIN_CONN_UNEXPECTED_GG;
                    break;
                }
            }
            else if (responseCodeIsSuccess(_fResponseCode))
            {
                suggestion = null;
            }
            else
            {
                suggestion = "";
            }
            String output;
            // Success is judged by the HTTP status alone, not by useCode, so this branch is taken
            // even if an exception was recorded.
            if (responseCodeIsSuccess(_fResponseCode))
            {
                if (null == _fResponseContent)
                {
                    output = 
                        (_fHasFakeHeader ? detailedStatus : "")
                        +"[" + _fHost + " responded " 
                        + _fResponseCode + " with null content?!]";
                        
                }
                else if (0 >= _fResponseContent.trim().length())
                {
                        // Whitespace-only content counts as empty; unlike the null case it gets
                        // the FAQ sentence appended.
                        output = ( ((_fHasFakeHeader)
                                    ? detailedStatus 
                                    : "") 
                                   +"[" + _fHost + " responded " 
                                   + _fResponseCode + " with empty content?!]");
                        suggestion = "";
                }
                else
                {
                    output = _fResponseContent;
                }
            }
            else if (MonitoredConnection.STAT_RECEIVING > _fMonitoredConnection.messageStatus())
            {
                output = 
                    ( detailedStatus
                      + LINE_WHILE_SENDING
                      + nextBestHost );
            }
            else
            {
                output = 
                    ( detailedStatus
                      + LINE_WHILE_RECEIVING
                      + nextBestHost );
            }
            // The assignment caches the result; later calls return it until run() clears the
            // cache.
            return 
                (_fConnectionContent =
                 (( output 
                    + ((null == suggestion)
                       ? ""
                       : (suggestion 
                          + "If this problem persists, " +
                          "read the FAQ at http://faq.example"))
                    ))
                        );
        }
    }

    /**
     * With a proxy, a failure is blamed on the proxy unless receive() replaced the HTTP code with
     * a negative one parsed from the proxy's error page. That replacement means the proxy reached
     * out and the far host failed. If no code was received at all, the proxy is blamed. Without a
     * connection object, as when connect() failed before making one, no proxy was reached.
     */
    boolean isProxyProblem()
    {
        return (    (null != _fGGConnection)
                 && _fGGConnection.usingProxy()
                 && (   ( null == _fConnectionCode ) 
                     || ( _fConnectionCode.intValue() == _fResponseCode )
                     ));
    }

    /**
     * Maps an exception to a CONN_ code by testing its kind in a fixed order, first match winning;
     * null returns exceptionNullCode, and anything unrecognized gives CONN_EXCEPTION_UNEXPECTED.
     * Example: a read timeout yields CONN_TIMED_OUT, and a MalformedURLException yields
     * CONN_BAD_URL before any other test.
     */
    static 
    int exceptionCode(Exception e, int exceptionNullCode)
    {
        if (null == e)                return exceptionNullCode;
        if (e instanceof MalformedURLException)
        {
            return CONN_BAD_URL;
        }
        else if (e instanceof InterruptedException
                   || ExceptionInterpreter.IsIOException_ReceiveInterrupted(e)
                   || ExceptionInterpreter.IsIOException_ConnectInterrupted(e))
        {
            /* interrupt */
            return CONN_INTERRUPTED;
        }
        else if (ExceptionInterpreter.IsConnectException_ConnectionRefused(e))
        {
            /* connection refused */
            return CONN_REFUSED;
        }
        else if (ExceptionInterpreter.IsNoRouteToHostException(e))
        {
            /* no route to host */
            return CONN_NO_ROUTE_TO_HOST;
        }
        else if (ExceptionInterpreter.IsUnknownHostException(e))
        {
            /* unknown host */
            return CONN_HOST_UNKNOWN;
        }
        else if (    ExceptionInterpreter.IsConnectException_ConnectionTimedOut(e)
                     || ExceptionInterpreter.IsIOException_ReadTimedOut(e))
        {
            /* connection timed out */
            return CONN_TIMED_OUT;
        }
        /* general connection failure */
        return CONN_EXCEPTION_UNEXPECTED;
    }

    /**
     * Derives the code from lifecycle state first: not started, then canceled, then still running.
     * Only a completed run uses the code stored by receive(); without one, the exception is
     * mapped, falling back to _fResponseCode, which run() set to CONN_IN_PROGRESS. The cancel test
     * must precede the completion test because isCompleted() is also true once canceled.
     */
    int connectionCode()
    {
        if ( !isStarted() )
        {
            return CONN_NOT_STARTED;
        }
        else if ( isCanceled() )
        {
            return CONN_CANCELED;
        }
        else if ( !isCompleted() )
        {
            return CONN_IN_PROGRESS;
        }
        else if ( null != _fConnectionCode )
        {
            return _fConnectionCode.intValue();
        }
        else
        {
            return exceptionCode(exception(),_fResponseCode);
        }
    }

    /**
     * Splits the report from connectionContent() into a title line, a comment and an HTML body for
     * a dialog. The first word is parsed as a code; a non-number leaves code 0 and the title
     * "Unknown Error". Example: "503 Service Unavailable\nrest" gives {"Server Error 503", ":
     * Service Unavailable", "<html>rest</html>"}.
     */
    public 
    String[] dialogParts()
    {
        setConnectionStatusMessage("dialogParts:connectionContent="
                                   +connectionContent(), STAT_MOD_DEBUG);
        final String[] parts = parseContent(connectionContent());
        int code = 0;
        if ( null == parts[0] )  parts[0] = STRING_NULL_REP;
        try
        {
            code = Integer.parseInt(parts[0]);
        }
        catch (NumberFormatException eBadNum)
        {
        }
        // On success the title slot is nulled, the first line is rebuilt into parts[1], and
        // parts[2] is returned without the HTML wrapper.
        if ( responseCodeIsSuccess(code) )
        {
            parts[1] = parts[0] 
                + ((null == parts[1]) ? "" : (' '+parts[1])); // comment section
            parts[0] = null; // code
            return parts;
        }
        setConnectionStatusMessage("dialogParts:" + code 
                                   + "," + parts[0] 
                                   +"," + parts[1] 
                                   +"," + parts[2], STAT_MOD_DEBUG);
        final String title;
        if ( 500 <= code && code <= 599 ) 
        {
            title = "Server Error";
        }
        else if ( 400 <= code && code <= 499 )
        {
            title = "Request Error";
        }
        else if ( 0 <= code ) 
        {
            title = "Unknown Error";
        }
        else
        {
            // For negative codes the title names a connection problem, blaming the proxy or not,
            // and the code and message are dropped, so parts[0] becomes the title plus a space and
            // parts[1] becomes empty.
            title
                = isProxyProblem()
                ? LINE_PROB_CONN_PROXY
                : LINE_PROB_CONN_GG;
            parts[0] = "";
            parts[1] = null;
        }
        parts[0] = (title
                    + ' '
                    + parts[0]);
        parts[1] = ( (null == parts[1])
                     ? ""
                     : (": " + parts[1]) );
        // Newlines become <br> so the body keeps its line breaks inside the HTML wrapper; a
        // missing body gives "<html></html>".
        parts[2] = "<html>"
            + ((null == parts[2]) ? "" : parts[2].replaceAll("\n","<br>"))
            +"</html>";
        return parts;
    }

    public 
    MonitoredConnection monitoredConnection()
    {
        return _fMonitoredConnection;
    }

    public void requestCancel()
    {
        // Cancels the monitored connection before marking this adapter canceled.
        _fMonitoredConnection.requestCancel();
        super.requestCancel();
    }

    public boolean isCanceled()
    {
        // Canceled if either this adapter or the monitored connection was canceled.
        return ( super.isCanceled()
                 || _fMonitoredConnection.isCanceled() );
    }

    public boolean isCompleted()
    {
        // Finished when the adapter says so, when canceled, or when the monitored connection has
        // finished; isDone() gives the same answer.
        return ( super.isCompleted()
                 || isCanceled()
                 || _fMonitoredConnection.isFinished()
                 );
    }

    public boolean isSuccess()
    {
        // Success also needs the monitored connection to report a received message.
        return (super.isSuccess()
                && _fMonitoredConnection.messageReceived());
    }

    public boolean isDone()
    {
        return isCompleted();
    }

    /**
     * Runs one attempt synchronously: resets per-run state, lets the MonitoredConnection do the
     * work, then notifies completion listeners and the progressor.
     */
    public void run()
    {
        // Until receive() stores a real status, a completed run without an exception reports
        // CONN_IN_PROGRESS.
        _fResponseCode = CONN_IN_PROGRESS;
        setConnectionStatusMessage("starting...",STAT_MOD_USER_VERBOSE);
        // Allows the same object to be run again after an earlier completion, without the code and
        // content kept from that run.
        setCompleted(false); // In case we are rerun
        _fConnectionCode = null;
        _fConnectionContent = null;
        // The progressor, when present, gets notifyStart before the work and notifyProgress then
        // notifyFinish after it.
        if (null != _fProg) { _fProg.notifyStart(this); }
        _fMonitoredConnection.run();
        //// exception may or may not be thrown; either way,
        //// _fMonitoredConnection's status will have changed.
        notifyCompletionListeners();
        final Exception e = exception();
        // This message string is built even when debugging is off, so this call computes
        // connectionContent() and caches it for the finished run.
        setConnectionStatusMessage(connectionCode()
                                   + " after " + _fMonitoredConnection.timeElapsed()
                                   + "ms:" 
                                   + _fResponseMessage 
                                   + "[" + connectionContent() + "]"
                                   + ((null == e)
                                      ? ""
                                      : (e.getClass().getName()
                                         + " \"" + e.getMessage() + "\"")),
                                   STAT_MOD_DEBUG);
        setConnectionStatusMessage("finished.",STAT_MOD_USER);
        if (null != _fProg)
        {
            _fProg.notifyProgress(this,
                                  _fMonitoredConnection.messageStatus(),
                                  5L);
            _fProg.notifyFinish(this);
        }
    }

        /**
         * When debugging, gives timeout, fake-header flag, proxy, host, and port with path cut
         * after any '?', plus the method when it is not GET; otherwise the superclass form.
         * Example: timeout 5000, no proxy, host h, port 80, path "/s?a=1" gives
         * "5000,fake?false,null:h:80/s?".
         */
        public
	String toString()
	{
            if (_DEBUGGING_)
            {
                String c = getClass().getName();
                c = c.substring(1+c.lastIndexOf('.'));
                String q = _fPort+_fProgram;
                int idxQ = q.indexOf("?");
	        if (0 <= idxQ)
                {
                    q = q.substring(0,1+idxQ);
                }
                return   (  _fTimeout 
                            + ",fake?" + _fHasFakeHeader
                            + "," + _fProxy
                            + ":" + _fHost
                            +":"+ q 
                            + (          (METHOD_GET.equalsIgnoreCase(_fHttpMethod))
                                         ? "" 
                                         : (  ";" + _fHttpMethod))
                            );
            }
            return super.toString(); 
	}
        
        /**
         * Prints to stderr with a timestamp, the attribs number and toString() only when debugging
         * is on; otherwise it does nothing.
         */
        public
        void setConnectionStatusMessage(String msg, int attribs)
        {
            if (_DEBUGGING_) {
                System.err.println(System.currentTimeMillis()
                                   +"["+attribs+"] "
                                   +this.toString()
                                   +", "+msg);
            }
        }
        

        public
	void setConnectionStatusMessagePrefix(String newPrefix)
	{
	}

	/**
	 * Creates the GGConnection for protocol, host, port and path, passing the proxy along and nine
	 * tenths of the timeout by integer division, so 10000 becomes 9000 and 15 becomes 13. A bad
	 * URL throws MalformedURLException, which exceptionCode() reports as CONN_BAD_URL.
	 */
	public 
        void connect() throws Exception
	{
            if (null != _fProg)
            {
                _fProg.notifyProgress(this,
                                      _fMonitoredConnection.messageStatus(),
                                      5L);
            }
	    setConnectionStatusMessage("opening...",STAT_MOD_USER);
	    _fGGConnection = new GGConnection(new URL(_fProtocol,
						      _fHost, 
						      _fPort, 
						      _fProgram), 
					      _fProxy,
                                              ( (9 * _fTimeout) / 10 ));
	    setConnectionStatusMessage("opened.",STAT_MOD_USER_VERBOSE);
	}
	
	public 
        void send() throws Exception
	{
            if (null != _fProg)
            {
                _fProg.notifyProgress(this,
                                      _fMonitoredConnection.messageStatus(),
                                      5L);
            }
	    setConnectionStatusMessage("sending...",STAT_MOD_USER);
	    // GET sends no body because the constructor already put the query in the path; POST sends
	    // the query as the body. The constructor allows no other method.
	    if ( METHOD_GET.equalsIgnoreCase(_fHttpMethod) ) 
	    {
		_fGGConnection.httpGet();
	    }
	    else if ( METHOD_POST.equalsIgnoreCase(_fHttpMethod) )
	    {
		_fGGConnection.httpPost(_fQuery);
	    }
	    setConnectionStatusMessage("sent.",STAT_MOD_USER_VERBOSE);
            if (null != _fProg)
            {
                _fProg.notifyProgress(this,
                                      2L,
                                      4L);
            }
	}

	/**
	 * Reads status, message and body from the GGConnection and stores them for connectionCode()
	 * and connectionContent(). The body is read only up to a known length: first
	 * getContentLength(), else the parsed FIELD_CONTENT_LENGTH header; with neither, no body is
	 * read and the content stays null.
	 */
	public 
        void receive() throws Exception
	{
            if (null != _fProg)
            {
                _fProg.notifyProgress(this,
                                      _fMonitoredConnection.messageStatus(),
                                      5L);
            }
	    setConnectionStatusMessage("receiving...",STAT_MOD_USER);
	    InputStreamReader reader = null;
	    String content = null;
            int contentLen = -1;
            int hiddenLen = -1;
            String hiddenContent = null;
            try
            {
                _fResponseCode = _fGGConnection.getResponseCode();
                setConnectionStatusMessage("got...responseCode="
                                           +_fResponseCode,
                                           STAT_MOD_DEBUG);
                _fResponseMessage = _fGGConnection.getResponseMessage();
                setConnectionStatusMessage("got...responseMessage="
                                           +_fResponseMessage,
                                           STAT_MOD_DEBUG);
                // _fConnectionCode starts equal to the status; isProxyProblem() relies on that
                // equality until a proxy-page code replaces it below.
                _fConnectionCode = new Integer(_fResponseCode);
                contentLen = _fGGConnection.getContentLength();
                setConnectionStatusMessage("got...contentLength="
                                           +contentLen,
                                           STAT_MOD_DEBUG);
                try
                {
                    reader = new InputStreamReader((InputStream)_fGGConnection.getContent());
                    setConnectionStatusMessage("got...content InputStream",
                                               STAT_MOD_DEBUG);
                    try 
                    {
                        // A missing or non-numeric header makes parseInt throw
                        // NumberFormatException, leaving hiddenLen at -1.
                        hiddenLen = Integer.parseInt(_fGGConnection.getHeaderField(FIELD_CONTENT_LENGTH));
                    }
                    catch (NumberFormatException eBadNum) { /* no-op */ }
                    // The lengths count bytes but readUpTo() counts chars and stops at end of
                    // stream, so a body with multi-byte characters is still read whole.
                    if ( 0 <= contentLen ) 
                    {
                        content = readUpTo(reader, contentLen);
                    }
                    else if ( 0 <= hiddenLen )
                    {
                        hiddenContent = readUpTo(reader, hiddenLen);
                    }
                }
                catch (IOException ex)
                {
                    setConnectionStatusMessage("SupplicantHttpConnection.receive() caught IOException [INNER]: "+ex,STAT_MOD_DEBUG);
                    if (_DEBUGGING_) { ex.printStackTrace(System.err); }
                    throw ex;
                }
                finally
                {
                    // Close errors are ignored so they do not replace an exception already in
                    // flight.
                    try
                    {
                        if ( null != reader )
                        {
                            reader.close();
                        }
                    }
                    catch (IOException eIO) { /* ignored */ }
                }
            }
            catch (Exception ex)
            {
                // The failure is logged and rethrown, possibly after _fResponseCode and
                // _fConnectionCode were already set.
                setConnectionStatusMessage("SupplicantHttpConnection.receive() caught Exception [OUTER]: "+ex,STAT_MOD_DEBUG);
                if (_DEBUGGING_) { ex.printStackTrace(System.err); }
                throw ex;
            }
            String showDebugContent = (_fResponseCode+":"+_fResponseMessage
                                       +"["+contentLen+";"+content+"]");
            if (0 < hiddenLen) { showDebugContent
                                     += ("[["+hiddenLen+";"+hiddenContent
                                         +"]"+simpleHtmlToPlainLC(hiddenContent)+"]");
            }
            setConnectionStatusMessage(showDebugContent,
                                       STAT_MOD_DEBUG);
            // The body read by the declared length wins; the header-based read is the fallback.
            _fResponseContent = ((null != content) ? content : hiddenContent);
            // Through a proxy, a 5xx page with a body is stripped of tags, lowercased, and
            // searched for known phrases in order; the first match replaces _fConnectionCode.
            // Example: "<h1>Host Not Found</h1>" becomes " host not found ", stores
            // CONN_HOST_UNKNOWN, and makes isProxyProblem() false.
            if (   _fGGConnection.usingProxy()
                    && ( 500 <= _fResponseCode )
                    && ( _fResponseCode <= 599 )
                    && ( null != _fResponseContent ))
            {
                // proxy server may have found some sort of problem
                final String s = simpleHtmlToPlainLC(_fResponseContent);
                if ( 0 <= s.indexOf("host not found") )
                {
                    _fConnectionCode = new Integer(CONN_HOST_UNKNOWN);
                }
                else if ( 0 <= s.indexOf("no route to host") )
                {
                    _fConnectionCode = new Integer(CONN_NO_ROUTE_TO_HOST);
                }
                else if ( 0 <= s.indexOf("refused") )
                {
                    _fConnectionCode = new Integer(CONN_REFUSED);
                }
                else if ( 0 <= s.indexOf("interrupt") )
                {
                    _fConnectionCode = new Integer(CONN_INTERRUPTED);
                }
                else if ( 0 <= s.indexOf("tion timed out") )
                {
                    // The text "tion timed out" matches "connection timed out" as well as any
                    // other word ending in "tion" before "timed out".
                    _fConnectionCode = new Integer(CONN_TIMED_OUT);
                }
            }
            setConnectionStatusMessage("_fConnectionCode="+_fConnectionCode,
                                       STAT_MOD_DEBUG);
	    setConnectionStatusMessage("received.",STAT_MOD_USER_VERBOSE);
            if (null != _fProg)
            {
                _fProg.notifyProgress(this,
                                      _fMonitoredConnection.messageStatus(),
                                      5L);
            }
	}

        synchronized
	public
        void disconnect()
	{
	    setConnectionStatusMessage("closing...",STAT_MOD_USER);
	    // The null check covers a connect() that never created a GGConnection.
	    if (null != _fGGConnection) 
	    {
		_fGGConnection.disconnect();
	    }
	    setConnectionStatusMessage("closed.",STAT_MOD_USER_VERBOSE);
	}
        
	public 
        GGConnection connection()
	{
	    return _fGGConnection;
	}

	public 
	String getStatistics() 
	{
	    StringBuffer sb = new StringBuffer();
            if(_DEBUGGING_) new Throwable("isStarted?"+isStarted()
                                          +","+this._fHost
                                          +","+connectionCode()
                                          +","+_fMonitoredConnection.timeElapsed()).printStackTrace(System.err);
	    // An attempt not started gives ""; otherwise host, proxy, query length, connectionCode()
	    // and elapsed time joined by commas, e.g. "h,null,3,200,412".
	    if ( isStarted() )
	    {
		sb.append(_fHost);
		sb.append(",");
                sb.append(_fProxy);
                sb.append(",");
		sb.append(_fQuery.length());
		sb.append(",");
		sb.append(connectionCode());
		sb.append(",");
		sb.append(_fMonitoredConnection.timeElapsed());
	    }
	    return sb.toString();
	}

	/**
	 * Splits raw text into {first word of the first line, rest of that line, everything after the
	 * first newline}; a null raw gives null, and the first whitespace character ends the word.
	 * Example: "404 Not Found\nbody" gives {"404","Not Found","body"}; "OK" gives {"OK", null,
	 * null}.
	 */
	public static
        String[] parseContent(String raw)
	{
	    String[] parts 
                = ((null == raw)
                   ? null
                   : (new String[3]));
	    if ( null != parts )
	    {
		final int idxNewline = raw.indexOf("\n");
		final String statLine;
                if ( 0 > idxNewline )
                {
                    statLine = raw;
                }
                else
                {
		    statLine = raw.substring(0,idxNewline);
		    parts[2] = raw.substring(1+idxNewline);
		}
		final int sLen = statLine.length();
		int idxSp;
		for (idxSp = 0; idxSp < sLen; idxSp++)
		{
		    if (Character.isWhitespace(statLine.charAt(idxSp)))
		    {
			parts[0] = statLine.substring(0,idxSp);
			parts[1] = statLine.substring(1+idxSp);
                        break;
		    }
		}
                // did not find any white space, 
		if (idxSp >= sLen) { parts[0] = statLine; }
	    }
	    return parts;
	}

	/**
	 * Reads at most limit chars in chunks of up to 8192, stopping early at end of stream; limit
	 * must not be negative. Example: limit 20000 with enough data reads 8192, 8192 and 3616 chars,
	 * or less per call when read() returns less; limit 0 returns "" without reading.
	 */
	private static
        String readUpTo(InputStreamReader reader, int limit) throws IOException
	{
	    final int chunk = Math.min(limit, 8192);
	    final StringBuffer sb = new StringBuffer(chunk);
	    final char[] buf = new char[chunk];
	    int remaining = limit;
	    while (0 < remaining)
	    {
		final int n = reader.read(buf, 0, Math.min(chunk, remaining));
		if (0 > n) { break; }
		sb.append(buf, 0, n);
		remaining -= n;
	    }
	    return sb.toString();
	}

	/**
	 * Drops everything from '<' through '>', lowercases the rest and collapses each whitespace run
	 * to one space; the result starts and ends with a space, so phrase searches see a boundary at
	 * both ends. Null returns null and "" returns " ". Example: "a <b> c" gives " a c ", since the
	 * space after the tag follows an appended space.
	 */
	static 
        String simpleHtmlToPlainLC(String html)
	{
            if ( null == html ) { return html; }
	    final int htmlLen = html.length();
	    final StringBuffer plain = new StringBuffer(htmlLen/2);
            //// start with one space, ...
            boolean inTag = false;
            char c = ' ';
            plain.append(c);
            //// ... so prevChar is junk, ...
            char prevChar = c;
	    for (   int h = 0; h < htmlLen; h++ )
	    {
                c = html.charAt(h);
		if (inTag)
		{
                    inTag = ( '>' != c ); // closar bracket
		}
		else
                {
                    inTag = ( '<' == c ); // opar bracket
                    if ( !inTag )
                    {
                        if (Character.isWhitespace(c))
                        {
                            //// ... this saves loop from doing
                            //// prevChar==0 on initial whites-pace.
                            if (Character.isWhitespace(prevChar))
                            {
                                c = 0; // but skip redundant white
                            }
                            else
                            {
                                c = ' '; // linebreak->space
                            }
                        }
                        // Zero marks a skipped character, so a NUL in the text is dropped as well.
                        if ( 0x00 != c )
                        {
                            plain.append(Character.toLowerCase(c));
                            prevChar = c;
                        }
                    }
		}
	    }
            // Adds the closing space unless the last kept character already was whitespace.
            if ( !Character.isWhitespace(prevChar) ) { plain.append(' '); }
	    return plain.toString();
	}
}
