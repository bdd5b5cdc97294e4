package dravezo.util;

/**
A Thread that runs a MyRunnable in a separate daemon thread and waits for it
to finish or to time out, reporting progress to an optional Progressor.
@see MyRunnable
*/
public class TimedThread extends Thread
{
static final boolean _DEBUGGING_ = false;
/** The thread running the runnable, and the runnable itself. */
  private Thread _fThread;
  private MyRunnable _fRunnable;
/** Status of the thread. */
  private boolean _fTimedOut;
  private Long _fTimeStarted, _fTimeElapsed;
/** Running time specifications for this operation. */
  private long _fTimeout, _fPoll;
  private Progressor _fProgressor;

  public Thread thread()
  {
    return this._fThread;
  }

/**
@return maximum time (in milliseconds) to allow the operation;
<br> 0 or negative without a progressor implies the thread will be run till completion
*/
  public long timeout()
  {
    return this._fTimeout;
  }
/** @return true if a timeout occurred before the thread completed */
  public boolean timedOut()
  {
    return ((null != this._fTimeStarted) && this._fTimedOut) && (!this._fRunnable.isDone());
  }
/** @return (estimated) milliseconds elapsed by this thread (if elapsed)
as determined using System.currentTimeMillis();
<br> 0 if thread has not started running */
  public long timeElapsed()
  {
    return ((null != this._fTimeElapsed) ? this._fTimeElapsed.longValue() : ((null != this._fTimeStarted) ? (System.currentTimeMillis() - this._fTimeStarted.longValue()) : 0));
  }

/**
Creates a new TimedThread that runs the given MyRunnable in the background and monitors it.
@param nMillis maximum time in milliseconds to allow this operation;
without a progressor, a value of 0 or less implies that the Thread should be completed without regard to time elapsed.
@param r MyRunnable to be run in the background
@param progressor object notified of start, progress and finish; may be null.
@see MyRunnable
*/
  public TimedThread(int nMillis, final MyRunnable r, final Progressor progressor)
  {
    this._fRunnable = r;
    this._fThread = new Thread(this._fRunnable);        // started in run()
    // As a daemon, a worker still running after a timeout does not keep the JVM from exiting.
    this._fThread.setDaemon(true);
    this._fTimeout = nMillis;
    this._fProgressor = progressor;
    // The poll interval is a tenth of the timeout, at least 1 ms. A timeout of 5000 polls every
    // 500 ms; a timeout of 0 or less polls every 1 ms.
    this._fPoll = Math.max((this._fTimeout / 10), 1);       // 1 millisecond at least!
  }
/* Make this TimedThread block till the job is completed or times out. */
  @Override
  public void run()
  {
    Exception thrownException;
    thrownException = null;
    this._fThread.start();
    // Until this is set, timedOut() is false and timeElapsed() returns 0.
    this._fTimeStarted = new Long(System.currentTimeMillis());
    if (null != this._fProgressor)
    {
      this._fProgressor.notifyStart(this);
    }
    while ((this._fThread.isAlive() && (!(this._fRunnable.isDone()))) && (!(this._fTimedOut)) && (null == thrownException))
    {
      try
      /* Lock (join) until thread dies or times out. */
      {
        // The wait is the remaining time or the poll interval, whichever is less. With timeout
        // 1000, elapsed 950 and poll 100, the join waits 50 ms.
        if ((null != this._fProgressor) || (0 < this._fTimeout))
        /* Timed version of join() polls every this._fPoll milliseconds */
        {
          /* Never pass 0 or a negative value, so join doesn't wait forever */
          this._fThread.join(Math.max(1, Math.min(this._fTimeout - this.timeElapsed(), this._fPoll)));
        }
        else
        /* Untimed join() waits till the task has finished running */
        {
          this._fThread.join();
        }
      }
      catch (final Exception e)
      {
        // An exception, such as InterruptedException from join, ends the loop and is not rethrown;
        // an interrupt is kept on this thread, so the caller can still tell.
        thrownException = e;
        if (e instanceof InterruptedException) Thread.currentThread().interrupt();
      }
      finally
      /* Track state regularly, updating any progressor. */
      {
        this._fTimeElapsed = new Long(System.currentTimeMillis() - this._fTimeStarted.longValue());

        if ((this._fThread.isAlive()) && (!(this._fRunnable.isDone())))
        {
          // The timed-out flag is set only while the worker still runs. With a progressor and a
          // timeout of 0 or less, any elapsed time above it counts as timed out.
          this._fTimedOut = (this._fTimeElapsed.longValue() > this._fTimeout);
        }
        if (null != this._fProgressor)
        /* Report progress, capped at the timeout. */
        {
          this._fProgressor.notifyProgress(this, Math.min(this._fTimeElapsed.longValue(), this._fTimeout), this._fTimeout);
        }
      }
    }
    if (null != this._fProgressor)
    {
      this._fProgressor.notifyFinish(this);
    }
  }
}
