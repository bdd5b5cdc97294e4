package dravezo.submit;

import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

import dravezo.net.URI;
import dravezo.net.URLConnectionConstantsEx;
import dravezo.net.URLStreamHandlerFactoryEx;
import dravezo.util.Gestalt;
import dravezo.util.TimedThread;

/**
 * Perform load balancing among the available grade servers.  A GET is sent
 * to each server, and each response is rated by its return code and, for a
 * successful response, by the load number the server reports.  The servers
 * are then ordered by load, by the kind of failure, and by response time,
 * with ties broken at random.
 */
public class LoadBalancer extends OneQueryManyConnections
{
  static boolean _DEBUG_LOAD_ = Gestalt.DEBUGclass(LoadBalancer.class);
  static final Random sRandomGenerator = new Random();

  /** Loads differing by no more than this are treated as equal. */
  static final int LOAD_MARGIN = 1;
  /** Response times differing by no more than this many milliseconds are treated as equal. */
  static final int TIME_MARGIN = 500;

  static final int LOAD_SUCCESS = 0;
  static final int LOAD_REFUSED = -1;
  static final int LOAD_NO_ROUTE = -2;
  static final int LOAD_BAD_NUM = -3;
  static final int LOAD_HTTP_2XX = -4;
  static final int LOAD_HTTP_1XX = -5;
  static final int LOAD_HTTP_3XX = -6;
  static final int LOAD_HTTP_5XX = -7;
  static final int LOAD_HTTP_4XX = -8;
  static final int LOAD_HTTP_OTHER = -9;
  static final int LOAD_NOT_STARTED = -10;
  static final int LOAD_HOST_UNKNOWN = -11;
  static final int LOAD_NOT_DONE = -12;
  static final int LOAD_ERR_UNKNOWN = -13;
  static final int LOAD_TIMEOUT = -14;

  /**
   * @return the load reported by the connection's server, or a negative
   * LOAD_* code telling why no load is known.  Final results are stored
   * as the connection's result.
   */
  int load(OneQueryManyConnections.ConnectionStatus connStat)
  {
    Integer loadInt = (Integer) connStat.getConnectionResult();
    if (null != loadInt)
      return loadInt.intValue();

    SupplicantHttpConnection conn = connStat._fConnection;
    if (_DEBUG_LOAD_)
      System.err.println(getClass().getName() + ":" + connStat._fHost + ":" + conn.connectionCode() + "\""
                         + conn.connectionContent() + "\"");

    int code = conn.connectionCode();
    int loadNum;
    // Success is tested first, so the 2xx branch below only takes codes that responseCodeIsSuccess
    // rejects.
    if (SupplicantHttpConnection.responseCodeIsSuccess(code)) {
      // The two queue lengths follow the first line of the response
      String statLine = conn.connectionContent();
      // Without a newline indexOf gives -1, so the whole content is tokenized.
      StringTokenizer st = new StringTokenizer(statLine.substring(statLine.indexOf("\n") + 1));
      // Stays LOAD_BAD_NUM when a count is missing, does not parse or is negative; "3 2" gives a
      // load of 5.
      loadNum = LOAD_BAD_NUM;
      try {
        int inNewQ = Integer.parseInt(st.nextToken());
        int inProcessQ = Integer.parseInt(st.nextToken());
        if (0 <= inNewQ && 0 <= inProcessQ)
          loadNum = inNewQ + inProcessQ;
      } catch (NumberFormatException eBadNum) {}
      catch (NoSuchElementException eNoNum) {}
    }
    else if ((200 <= code) & (code <= 299))
      loadNum = LOAD_HTTP_2XX;
    else if ((400 <= code) & (code <= 499))
      loadNum = LOAD_HTTP_4XX;
    else if ((500 <= code) & (code <= 599))
      loadNum = LOAD_HTTP_5XX;
    else if ((100 <= code) & (code <= 199))
      loadNum = LOAD_HTTP_1XX;
    else if ((300 <= code) & (code <= 399))
      loadNum = LOAD_HTTP_3XX;
    else if (0 <= code)
      loadNum = LOAD_HTTP_OTHER;
    else {
      // Negative codes describe the state of the connection itself
      switch (code) {
        case CONN_INTERRUPTED:
        case CONN_CANCELED:
        case CONN_IN_PROGRESS:
          loadNum = LOAD_NOT_DONE;
          break;
        case CONN_TIMED_OUT:
          loadNum = LOAD_TIMEOUT;
          break;
        case CONN_REFUSED:
          loadNum = LOAD_REFUSED;
          break;
        case CONN_NO_ROUTE_TO_HOST:
          loadNum = LOAD_NO_ROUTE;
          break;
        case CONN_HOST_UNKNOWN:
          loadNum = LOAD_HOST_UNKNOWN;
          break;
        case CONN_NOT_STARTED:
          loadNum = LOAD_NOT_STARTED;
          break;
        default:
          loadNum = LOAD_ERR_UNKNOWN;
          break;
      }
    }

    // Unfinished states are not cached, so a later call reads the connection again.
    switch (loadNum) {
      case LOAD_NOT_DONE:
      case LOAD_NOT_STARTED:
        // Not final yet, so not stored
        break;
      default:
        loadInt = new Integer(loadNum);
        connStat.setConnectionResult(loadInt);
        break;
    }
    return loadNum;
  }

  public LoadBalancer(SubmitDataModel dataModel)
  {
    super(dataModel, dataModel.permutedGradeServers(), GET_METHOD, MONITOR_PROGRAM, null, 10000, true);
  }

  @Override
  public boolean isDone()
  {
    boolean cancelRest = false;
    synchronized (_fConnectionStatus) {
      // With fewer than two servers there is nothing to choose, so no query is made.
      _fDone |= 2 > _fConnectionStatus.length;
      if (!_fDone) {
        int countEnded = 0;
        for (int i = 0; i < _fConnectionStatus.length && null == _fConnectionPreferred; i++) {
          SupplicantHttpConnection conn = null == _fConnectionStatus[i] ? null
            : _fConnectionStatus[i]._fConnection;
          if (null != conn && conn.isCompleted()) {
            countEnded++;
            int load = load(_fConnectionStatus[i]);
            if (conn.connectionCodeIsSuccess()) {
              // A lightly loaded server is taken at once
              if (LOAD_MARGIN >= load && 0 <= load)
                _fConnectionPreferred = _fConnectionStatus[i];
              else if (null == _fConnectionSuccess)
                _fConnectionSuccess = _fConnectionStatus[i];
            }
            else if (null == _fConnectionCompleted)
              _fConnectionCompleted = _fConnectionStatus[i];
            if (_DEBUG_LOAD_)
              System.err.println("LoadBalancer.isDone() " + i + ":" + conn.connectionCodeIsSuccess()
                                 + ", " + load + ", " + _fConnectionPreferred);
          }
        }
        // Done when a lightly loaded server is found or every connection has ended.
        _fDone = null != _fConnectionPreferred || _fConnectionStatus.length <= countEnded;
        cancelRest = _fDone;
      }
    }
    if (cancelRequested() || cancelRest)
      cancelRest();
    if (_fDone) {
      notifyCompletionListeners();
      synchronized (_fWaitObject) {
        _fWaitObject.notifyAll();
      }
    }
    return _fDone;
  }

  Boolean _fWaitObject = new Boolean(true);
  private OneQueryManyConnections.ConnectionStatus[] connOrdered;

  public void run()
  {
    // isDone is checked before each start, so no further queries begin once a server has been
    // chosen.
    for (int i = 0; i < _fConnectionStatus.length && !isDone(); i++) {
      Thread t = new TimedThread(_fTimeout, _fConnectionStatus[i]._fConnection, null);
      t.setDaemon(true);
      t.start();
    }
    synchronized (_fWaitObject) {
      try {
        // The timed wait re-checks _fDone even if notifyAll from isDone is missed.
        while (!_fDone)
          _fWaitObject.wait(10000L);
      } catch (InterruptedException e) {}
    }
  }

  /**
   * Compare two connections for ordering the server list.
   * @return negative if <first> should come before <second>, positive if after.
   */
  long connectionStatusCompare(OneQueryManyConnections.ConnectionStatus first,
                               OneQueryManyConnections.ConnectionStatus second)
  {
    int firstNum = load(first);
    int secondNum = load(second);
    long deltaNum = firstNum - secondNum;
    long deltaTime = first._fConnection.monitoredConnection().timeElapsed()
      - second._fConnection.monitoredConnection().timeElapsed();
    boolean timesSame = TIME_MARGIN >= Math.abs(deltaTime);
    // Randomly -1 or 1, to spread equal servers across clients.
    long randomResult = 0 == (1 & sRandomGenerator.nextInt()) ? -1L : 1L;

    // When either load is a negative code and the two differ, failures sort after real loads and
    // LOAD_NOT_STARTED sorts after everything.
    if (0L != deltaNum && (0 > firstNum || 0 > secondNum)) {
      if (0 > firstNum && LOAD_NOT_STARTED != secondNum) {
        if (0 > secondNum && LOAD_NOT_STARTED != firstNum) {
          // Both failed: a server that answered comes first when times are close
          switch (firstNum) {
            case LOAD_HTTP_4XX:
            case LOAD_HTTP_5XX:
            case LOAD_HTTP_3XX:
            case LOAD_HTTP_1XX:
            case LOAD_HTTP_2XX:
            case LOAD_BAD_NUM:
            case LOAD_NO_ROUTE:
            case LOAD_REFUSED:
              switch (secondNum) {
                case LOAD_HTTP_4XX:
                case LOAD_HTTP_5XX:
                case LOAD_HTTP_3XX:
                case LOAD_HTTP_1XX:
                case LOAD_HTTP_2XX:
                case LOAD_BAD_NUM:
                case LOAD_NO_ROUTE:
                case LOAD_REFUSED:
                  // both answered
                  return timesSame ? randomResult : deltaTime;
                default:
                  if (timesSame)
                    return -1L;
                  break;
              }
              break;
            default:
              break;
          }
          switch (secondNum) {
            case LOAD_HTTP_4XX:
            case LOAD_HTTP_5XX:
            case LOAD_HTTP_3XX:
            case LOAD_HTTP_1XX:
            case LOAD_HTTP_2XX:
            case LOAD_BAD_NUM:
            case LOAD_NO_ROUTE:
            case LOAD_REFUSED:
              if (timesSame)
                return 1L;
              break;
            default:
              break;
          }
          // Neither answered, or both did: close times break at random, otherwise the faster one
          // comes first.
          return timesSame ? randomResult : deltaTime;
        }
        // The first failed and the second reported a load or never started, so the first goes
        // after.
        return 1L;
      }
      // The first reported a load, or the second never started, so the first goes before.
      return -1L;
    }
    // Loads are compared only when they differ by more than LOAD_MARGIN: 3 against 6 orders by
    // load, but 3 against 4 falls to time, and to chance within 500 ms.
    return LOAD_MARGIN < Math.abs(deltaNum) ? deltaNum : timesSame ? randomResult : deltaTime;
  }

  /**
   * @return the servers' hosts, best first.
   */
  public URI[] getServerList()
  {
    connOrdered = new OneQueryManyConnections.ConnectionStatus[_fConnectionStatus.length];
    for (int i = 0; i < _fConnectionStatus.length; i++) {
      Integer connLoad = (Integer) _fConnectionStatus[i].getConnectionResult();
      if (_DEBUG_LOAD_)
        System.err.println("LoadBalancer.getServerList() init " + i + ":" + _fConnectionStatus[i]._fHost + ", "
                           + connLoad);
      // A load still unknown here, such as LOAD_NOT_DONE, is stored now, so load() returns the
      // same value to every comparison during the sort.
      if (null == connLoad)
        _fConnectionStatus[i].setConnectionResult(new Integer(load(_fConnectionStatus[i])));
      connOrdered[i] = _fConnectionStatus[i];
    }

    // Selection sort by connectionStatusCompare
    for (int i = 0; i < connOrdered.length; i++) {
      // A selection sort asks each pair once per pass, so it tolerates the random tie-breaks; a
      // library sort may reject such an inconsistent ordering.
      int min = i;
      for (int j = i + 1; j < connOrdered.length; j++) {
        if (0L < connectionStatusCompare(connOrdered[min], connOrdered[j]))
          min = j;
      }
      OneQueryManyConnections.ConnectionStatus temp = connOrdered[min];
      connOrdered[min] = connOrdered[i];
      connOrdered[i] = temp;
    }

    URI[] serversList = new URI[connOrdered.length];
    for (int i = 0; i < serversList.length; i++) {
      serversList[i] = connOrdered[i]._fHost;
      if (_DEBUG_LOAD_)
        System.err.println("LoadBalancer.getServerList() final " + i + ":" + serversList[i]);
    }
    return serversList;
  }

  /**
   * Runs one probe of the configured servers.
   */
  public static void main(String[] args)
  {
    // Run on its own, the probe registers the submit: protocol as OPSupplicant does.
    URLStreamHandlerFactoryEx.AddURLStreamHandler(URLConnectionConstantsEx.DRAVEZO_PROTOCOL_HANDLER_PKG, GRADER_PROTOCOL);
    URLStreamHandlerFactoryEx.AddContentHandler(URLConnectionConstantsEx.DRAVEZO_CONTENT_HANDLER_PKG, URLConnectionConstantsEx.CONTENT_TYPE_TEXT_PLAIN);
    LoadBalancer lb = new LoadBalancer(new SubmitDataModel());
    lb.run();
  }
}
