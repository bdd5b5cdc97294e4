package dravezo.submit;

/**
 * Monitors/controls a Connector object.  <connectorStatus> and <cancelStatus>
 * rep. the status of Connector's execution.
 * <ul>
 * <li> An instance of a MonitoredConnection should be run only once.
 * <li> (0 == <connectorStatus>) ==> MonitoredConnection has not been run.
 * <li> (1 <= <connectorStatus>) ==> MonitoredConnection has been run.
 * </ul>
 */

public class MonitoredConnection implements Runnable
{
	final public static int STAT_NOT_STARTED = 0;
	final public static int STAT_CONNECTING = 1;
	final public static int STAT_SENDING = 2;
	final public static int STAT_RECEIVING = 3;
	final public static int STAT_RECEIVED = 4;
	final public static int STAT_DISCONNECTED = 5;
	
	final public static int CANCEL_NOT_REQUESTED = 0;
	final public static int CANCEL_REQUESTED = 1;
	final public static int CANCEL_COMPLETED = 2;

  // fields set at MonitoredConnection construction
	private Connector connector;

  // fields set while Connector under control of MonitoredConnection
  private volatile int connectorStatus = STAT_NOT_STARTED;
  private volatile int cancelStatus = CANCEL_NOT_REQUESTED;
  private Exception thrownException;

  /**
   * Unlike connectorStatus, this keeps the last step reached after a failed run.
   */
  private volatile int messageStatus = connectorStatus;
  private Long timeStarted;
  private Long timeElapsed;
	
  /**
   * Associate a Connector with this MonitoredConnection.
   */
  public MonitoredConnection(Connector c)
  {
    connector = c;
  }

  /**
   * @return  integer representing the connection's status.
   */
  public int connectorStatus()
  {
    return connectorStatus;
  }

  /**
   * Set connector's status and the message status to the same value.
   * @param	newStatus	new status code.
   */
  private void setStatus(int newStatus)
  {
    connectorStatus = newStatus;
    messageStatus = connectorStatus;
  }
  
  /**
   * Indicate if  connector has received notification to start.
   *
   * @return  "Has connector started?"
   */
  public boolean isStarted()
  {
    return STAT_NOT_STARTED < connectorStatus();
  }
    
  /**
   *  Indicate if connector has finished.
   *
   * @return  "Has connector finished?"
   */
  public boolean isFinished() {
    return STAT_DISCONNECTED <= connectorStatus();
  }
	    
  /**
   * Indicate whether connection is finished due to cancellation
   *  (vs. successful completion).
   * 
   * @return true <==> (cancellation completed) ||
   *                   (<requestCancel> called before the connection started)
   */
  public boolean isCanceled()
  {
    return (CANCEL_COMPLETED <= cancelStatus) ||
      (cancelRequested() && !isStarted());
  }

  /**
   * Inform monitor to stop trying to connect.
   */
  public void requestCancel() 
  {
    // A requested or completed cancel is never reset.
    if (!cancelRequested()) 
      cancelStatus = CANCEL_REQUESTED;
  }

  /**
   * @return
   * <pre>
   * (CANCEL_REQUESTED <= cancelStatus)
   * </pre>
   */
  public boolean cancelRequested()
  {
    return (CANCEL_REQUESTED <= cancelStatus);
  }

  /**
   * @return  thrownException
   */
  public Exception exception() 
  {
    return thrownException;
  }

  /**
   * @return  MonitoredConnection's message status
   */
  public int messageStatus() { return messageStatus; }

  /**
   * @return  (STAT_RECEIVED <= messageStatus())
   */
  public boolean messageReceived() { return (STAT_RECEIVED <= messageStatus()); }

  /**
   * @return
   * Number of milliseconds the connection took once it has finished,
   * the milliseconds since it started while it is running, and 0 before
   * it has started.
   */
  public long timeElapsed()
  {
    return (null != timeElapsed)
      ? timeElapsed.longValue()
      : null != timeStarted
        ? System.currentTimeMillis() - timeStarted.longValue()
        : 0;
  }
	
  /**
   * Administer connector.
   */
  public void run()
  {
    // Set first, so timeElapsed can report time while the run is going.
    timeStarted = new Long(System.currentTimeMillis());

    try {
      // Cancellation is checked before each step, so a cancel between steps skips the rest.
      if (!cancelRequested())
        setStatus(STAT_CONNECTING);
      if (!cancelRequested())
        {
          connector.connect();
          // Status advances only after a step returns, so an exception leaves it at the step that
          // failed.
          setStatus(STAT_SENDING);
        }
      if (!cancelRequested())
        {
          connector.send();
          setStatus(STAT_RECEIVING);
        }
      if (!cancelRequested())
        {
          connector.receive();
          setStatus(STAT_RECEIVED);
        }
    }
    catch (Exception e) {
      thrownException = e;
    }
    finally {
      // Always disconnects, whether the run succeeded, failed or was canceled.
      connector.disconnect();
      connectorStatus = STAT_DISCONNECTED;
      timeElapsed = new Long(System.currentTimeMillis() -
                             timeStarted.longValue());
      // After receipt, messageStatus moves to STAT_DISCONNECTED so messageReceived stays true, and
      // a late cancel is not marked completed.
      if (STAT_RECEIVED <= messageStatus)
        {
          // we might be attempting to cancel after receiving the message
          messageStatus = STAT_DISCONNECTED;
        }		
      else if (cancelRequested())
        {
          // A cancel counts as completed when the run ended before receipt, whether an exception
          // ended it or the remaining steps were skipped.
          cancelStatus = CANCEL_COMPLETED;
        }
    }
  }
}
