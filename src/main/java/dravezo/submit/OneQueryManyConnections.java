/*
 * Sends one query to several hosts in parallel and picks a single response as this future's
 * result. The constructor reads the proxy, cooked timeout and preferred server from the data
 * model, then builds one connection per host, each wrapped in a ConnectionStatus that is also its
 * completion listener. Each connection completion calls back into isDone. isDone rescans all
 * statuses under a lock on the status array and ranks the finished connections. Once a winner is
 * chosen, it cancels the rest and notifies this future's listeners. notifyProgress keeps one
 * furthest-so-far value that drives the data model's status message.
 */
package dravezo.submit;

import java.net.URL;

import dravezo.net.URI;
import dravezo.util.AbstractAsyncFutureAdapter;
import dravezo.util.Gestalt;
import dravezo.util.IAbstractAsyncFuture;
import dravezo.util.ICompletionListener;
import dravezo.util.MyRunnable;
import dravezo.util.Progressor;

/** This class manages many parallel connections for one request
 */
public abstract class OneQueryManyConnections
  extends AbstractAsyncFutureAdapter
  implements MyRunnable, OPSupplicantConstants, Progressor
{
  static boolean _DEBUGGING_     = Gestalt.DEBUGclass(OneQueryManyConnections.class);
  static boolean _DEBUG_STAT_    = Gestalt.DEBUGclass(OneQueryManyConnections.class, "getStatistics");
  // accumulate results from the set of supplicant or proxies
  protected Object            _fQueryResult;      // MUST BE SET by derived class
  protected String            _fHttpMethod;
  protected String            _fProgram;
  protected String            _fQuery;
  protected URL               _fProxy;
  protected int               _fTimeout;
  protected URI[]             _fHostToQuery;    // hosts to ask about query
  protected SubmitDataModel   _fDataModel;
  protected ConnectionStatus[]   _fConnectionStatus;
  protected boolean             _fHasFakeHeader;
  protected boolean             _fStripFakeHeader;
  protected ConnectionStatus    _fConnectionPreferred;  // the designated winner; non-null after isDone() true
  protected ConnectionStatus    _fConnectionSuccess;
  protected ConnectionStatus    _fConnectionReceived;
  protected ConnectionStatus    _fConnectionCompleted;
  protected boolean         _fDone;
  protected URI                  _fServerPrimary;   // preferred server
  protected URI                  _fServerSecondary;
  /**
   * Highest howFar passed to notifyProgress; it starts at zero, so only positive progress changes
   * it.
   */
  long            _fHowFar;
  public void setQueryResult(Object qResult) { _fQueryResult = qResult; }
  public Object getQueryResult() { return _fQueryResult; }
  
  /* Tracks the connection to a single host and its result; reports
   * completion of that connection back to the enclosing query.
   */
  protected class ConnectionStatus implements ICompletionListener
  {
    protected URI                       _fHost;
    protected SupplicantHttpConnection  _fConnection;
    protected Object                    _fConnectionResult;
    protected ConnectionStatus(URI host, SupplicantHttpConnection conn)
    { _fHost = host; _fConnection = conn; }
    public void futureCompleted(IAbstractAsyncFuture result, Object userState)
    { connectionStatusFutureCompleted(this, result, userState); }
    /**
     * A null other always loses, so the first candidate fills an empty slot; otherwise the two
     * underlying connections decide, and a status without a connection never takes precedence over
     * a non-null one.
     */
    public boolean hasResponsePrecedenceOver(ConnectionStatus other)
    {
      return null == other
        || (null != _fConnection
        && _fConnection.hasResponsePrecedenceOver(other._fConnection));
    }
    protected void setConnectionResult(Object cResult)
    { _fConnectionResult = cResult; }
    protected Object getConnectionResult()
    { return _fConnectionResult; }
    /**
     * Shows the enclosing query's timeout, proxy and program next to this status's own host.
     */
    public String toString()
    { return getClass().getName()
        + "; " + _fTimeout + "," + _fProxy + ":" + _fHost + ":" + _fProgram; }
  };
  
  public int timeout() { return _fTimeout; }
  public boolean usingProxy() { return null != _fProxy; }

  /**
   * Passes hasFakeHeader for both header flags, so a fake header is stripped exactly when one is
   * expected.
   */
  public OneQueryManyConnections(SubmitDataModel dataModel,
    URI[] hostsToQuery,
    String httpMethod,
    String prog, String q,
    int to, boolean hasFakeHeader)
  { this(dataModel, hostsToQuery, httpMethod, prog, q, to, hasFakeHeader, hasFakeHeader); }
  public OneQueryManyConnections(SubmitDataModel dataModel,
    URI[] hostsToQuery,
    String httpMethod,
    String prog, String q,
    int to, boolean hasFakeHeader, boolean stripFakeHeader)
  {
    _fDataModel = dataModel;
    _fHttpMethod = httpMethod;
    _fProgram = prog;
    _fQuery = q;
    // Proxy, timeout and preferred server are read from the data model once here; the timeout goes
    // through getCookedTimeout rather than being stored as given.
    _fProxy = dataModel.getProxyURL();
    _fTimeout = dataModel.getCookedTimeout(to);
    _fServerPrimary = dataModel.serverPreferred();
    _fHasFakeHeader = hasFakeHeader;
    _fStripFakeHeader = stripFakeHeader;
    // Must run after the assignments above, because each connection is built from the proxy,
    // program, query, timeout, HTTP method and both header flags.
    setHostsToQuery(hostsToQuery);
  }
  public void setHostsToQuery(URI[] hostsToQuery)
  {
    // A null array leaves the previous hosts and statuses untouched; a non-null one replaces both
    // with fresh connections, one per host in the same order.
    if (null != hostsToQuery)
    {
      _fHostToQuery = hostsToQuery;
      _fConnectionStatus = new ConnectionStatus[_fHostToQuery.length];
      if (_DEBUGGING_)
      {
        for (int h = 0; h < _fHostToQuery.length; h++)
          System.err.println(h + ": " + _fHostToQuery[h]);
      }
      for (int i = 0; i < _fHostToQuery.length; i++)
      {
        _fConnectionStatus[i]
          = new ConnectionStatus(_fHostToQuery[i],
            new SupplicantHttpConnection(this,
              _fProxy, GRADER_PROTOCOL, _fHostToQuery[i].getHost(), _fHostToQuery[i].getPortNumber(),
              _fProgram, _fQuery, _fTimeout, _fHttpMethod, _fHasFakeHeader, _fStripFakeHeader));
        // Each status registers as the listener and as its own user state, so a finished
        // connection reaches isDone through futureCompleted.
        _fConnectionStatus[i]._fConnection.addCompletionListener(_fConnectionStatus[i], _fConnectionStatus[i]);
      }
    }
  }
  
  public boolean isDone()
  {
    // cancelRest runs after the lock is released, so this flag carries the decision out of the
    // synchronized block.
    boolean cancelRest = false; // manage back out here to avoid deadlock
    // The lock is the status array itself, so setHostsToQuery must have received a non-null array
    // before this runs.
    synchronized (_fConnectionStatus)
    {
if (_DEBUGGING_) new Throwable("done?"+_fDone).printStackTrace(System.err);
      if (!_fDone)
      {
        int     countDone = 0;
        // Candidates are cleared and rebuilt on every scan until done, so they reflect only the
        // connections finished so far.
        _fConnectionReceived
          = _fConnectionSuccess = _fConnectionCompleted = null;
        // The scan stops at the first preferred connection, which leaves countDone short; a
        // preferred pick alone makes the query done.
        for (int i = 0;i < _fConnectionStatus.length && null == _fConnectionPreferred; i++)
        {
          SupplicantHttpConnection    conn = null == _fConnectionStatus[i] ? null : _fConnectionStatus[i]._fConnection;
          if (null != conn && conn.isCompleted())
          {
            ++countDone;
if (_DEBUGGING_) System.err.println(conn + ";done?"+countDone+" rcvd?"+conn.isSuccess()+" EXCEPTION="+conn.exception());
            if (conn.isSuccess())
            {
              // something came in on the connection, regardless of its sub-code
              if (_fConnectionStatus[i]._fHost.equals(_fServerPrimary)
                || (null == _fServerPrimary
                  && (_fConnectionStatus[i]._fHost.equals(_fServerSecondary)
                    || null == _fServerSecondary))) // fast path
              {
                if (conn.connectionCodeIsSuccess())
                  _fConnectionPreferred = _fConnectionStatus[i]; // BEST REASON
                else if (_fConnectionStatus[i].hasResponsePrecedenceOver(_fConnectionReceived))
                  _fConnectionReceived = _fConnectionStatus[i]; // do best
              }
              else if (conn.connectionCodeIsSuccess())
                _fConnectionSuccess = _fConnectionStatus[i]; // SUCCESS-CONNECTION
              else if (_fConnectionStatus[i].hasResponsePrecedenceOver(_fConnectionReceived))
                _fConnectionReceived = _fConnectionStatus[i]; // do best
            }
            else if (_fConnectionStatus[i].hasResponsePrecedenceOver(_fConnectionCompleted))
              _fConnectionCompleted = _fConnectionStatus[i]; // FAILURE-CONNECTION
          }
        }
        // Fallbacks apply only once every connection has finished: success from another host, then
        // the best received response, then the best failure. With three hosts, none preferred and
        // none successful, the best received response wins. With no hosts, 0 >= 0 holds but every
        // slot is null, so the query never becomes done.
        if (countDone >= _fConnectionStatus.length)
        {
          if (null == _fConnectionPreferred)
            _fConnectionPreferred = null != _fConnectionSuccess ? _fConnectionSuccess : _fConnectionReceived;
          if (null == _fConnectionPreferred)
            _fConnectionPreferred = _fConnectionCompleted;
        }
        _fDone = (null != _fConnectionPreferred);
        cancelRest = _fDone; // backout of synch
      }
    }
    // A requested cancel also stops unfinished connections even before any winner exists.
    if (cancelRequested() || cancelRest)
      cancelRest();
if (_DEBUGGING_) System.err.println("isDone?"+_fDone+"; use " + _fConnectionPreferred);
    // Listeners are notified on every call that finds the query done, not only the first.
    if (_fDone)
      notifyCompletionListeners();
    return _fDone;
  }
  /**
   * Each completion triggers a full rescan; the arguments are not used.
   */
  protected void connectionStatusFutureCompleted(ConnectionStatus conn, IAbstractAsyncFuture result, Object userState)
  { isDone(); }

  /** like isDone(), but just return the best connection so far,
   * regardless of completion.
   * @see #isDone
   * @see ConnectionStatus
   */
  public ConnectionStatus forceConnectionUse()
  {
    // Reads the slots from the latest scan in the same order as the fallback in isDone; before any
    // scan all are null, so the result is null.
    return null != _fConnectionPreferred ? _fConnectionPreferred:
      null != _fConnectionSuccess ? _fConnectionSuccess:
        null != _fConnectionReceived ? _fConnectionReceived:
          _fConnectionCompleted;
  }
  
  // IAbstractAsyncFuture: success depends on the chosen connection's code
  public boolean isSuccess()
  {
    ConnectionStatus    connStat = forceConnectionUse();
    // Needs both the base future's success and a chosen connection whose own code is success; a
    // connection picked as the received fallback makes this false.
    return super.isSuccess()
      && null != connStat && connStat._fConnection.connectionCodeIsSuccess();
  }

  public void requestCancel()
  {
    super.requestCancel();
    // The rescan lets a query that already has a winner become done, and stops unfinished
    // connections once the cancel is registered.
    isDone(); // may be Done anyway
  }
  protected void cancelRest()
  {
    if (null != _fHostToQuery)
      for (int i = 0; i < _fHostToQuery.length; i++)
        if (null != _fConnectionStatus[i]._fConnection
          && !_fConnectionStatus[i]._fConnection.isDone())
          _fConnectionStatus[i]._fConnection.requestCancel(); // cancel *this* attempt only
  }
  
  
  /* Progressor: keeps the furthest progress reported by any connection
   * and updates the status message when it advances.
   */
  public void notifyStart(Object src) {}
  public void notifyFinish(Object src) {}
  public void notifyProgress(Object src, long howFar, long tot)
  {
    // Reports of 100, then 60, then 150 set the value to 100, skip 60, then set 150, so
    // changeStatusMessage runs twice.
    if (howFar > _fHowFar)
    {
      _fHowFar = howFar;
      _fDataModel.changeStatusMessage(this, null);
    }
  }
  
  /* statistics of the chosen connection, or the empty string
   */
  public String getStatistics()
  {
    ConnectionStatus    connStat = forceConnectionUse();
    if (_DEBUG_STAT_)
    {
      (new Throwable("connStat=" + connStat)).printStackTrace(System.err);
      if (null != connStat)
        System.err.println(connStat._fConnection);
    }
    // Returns the empty string when no connection has been chosen yet or the chosen status has no
    // connection.
    return null != connStat && null != connStat._fConnection
      ? connStat._fConnection.getStatistics() : "";
  }
  
  /** the furthest progress reported so far
   */
  long messageStatus()
  {
    return _fHowFar;
  }
}
