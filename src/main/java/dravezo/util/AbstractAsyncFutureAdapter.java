package dravezo.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Allows the user to register temporary callback objects to be notified when a given asynchronous
 * operation completes.  If an attempt is made to register a callback object <b>after</b> an operation
 * has already completed, the callback object will be notified immediately (from within the same thread
 * that they call the <code>addCompletionListener</code> method).
 */
public class AbstractAsyncFutureAdapter implements IAbstractAsyncFuture
{
    /**
     * Maps each listener to its user state, so re-adding a listener replaces its state. Hashtable
     * rejects null values, so userState must not be null.
     */
    protected Hashtable completionListeners = new Hashtable();
    /**
     * null means not set: no cancel requested, or not started. Otherwise the field holds the value
     * last set.
     */
    protected Boolean canceled = null;
    protected Boolean completed = null;

    /**
     * Calls the {@link ICompletionListener#futureCompleted} method after the operation has completed.
     * Can be called either before or after the future completes.
     *
     * @param listener The listener will be notified of completion via
     * the {@link ICompletionListener#futureCompleted} callback method.
     * @param userState Any user-state value, which will be passed as a parameter to <code>futureCompleted</code>;
     * should never be null.
     */
    public void addCompletionListener(ICompletionListener listener, Object userState)
    {
        // If the future is already complete, the listener is called right away on the caller's
        // thread.
        if(isCompleted())
        {
            listener.futureCompleted(this, userState);
        }
        else
        {
            completionListeners.put(listener, userState);
        }

        // This second check catches a completion that happened between the first check and the
        // put, so the new listener is still called.
        if(isCompleted())
        {
            notifyCompletionListeners();
        }
    }

    /**
     * Removes the listener if its stored state is the same object as <code>state</code>,
     * which must not be null.
     * @return null if the listener/state pair was removed, <code>state</code> if the listener
     * isn't found in the internal Hashtable, or the stored state if it doesn't match.
     */
    public Object removeCompletionListener(ICompletionListener listener, Object state)
    {
        if(null == state)
        {
            throw new NullPointerException("state cannot be null");
        }

        synchronized(completionListeners)
        {
            // State is matched by identity (==), not equals().
            Object storedState = completionListeners.get(listener);

            if(null == storedState)
            {
                storedState = state;
                //  listener not found
            }
            else
                if(storedState == state)
                {
                    //  listener found with a matching state value
                    completionListeners.remove(listener);
                    storedState = null;
                }

            return storedState;
        }
    }

    /**
     * setCompleted(true) calls back into this method and drains the table, so the outer call then
     * finds it empty. Each registration is therefore notified at most once.
     */
    public void notifyCompletionListeners()
    {
        if(!isCompleted())
        {
            setCompleted(true);
        }

        //  iterate over a copied iterator since this will allow the actual list
        //  to be modified during the callback and is much simpler than setting
        //  up a synchronization scheme.
        Hashtable notifyList = new Hashtable();

        synchronized(completionListeners)
        {
            Enumeration listenersList = completionListeners .keys();

            while(listenersList.hasMoreElements())
            {
                ICompletionListener listener = (ICompletionListener) listenersList.nextElement();

                notifyList.put(listener, completionListeners.get(listener));
            }

            completionListeners.clear();
            // Wakes threads blocked in waitForCompletion, which wait on this same table.
            completionListeners.notifyAll();
        }

        // Callbacks run outside the lock, on the copy, so a listener can add or remove listeners.
        Enumeration listenersList = notifyList .keys();

        while(listenersList.hasMoreElements())
        {
            ICompletionListener listener = (ICompletionListener) listenersList.nextElement();

            listener.futureCompleted(this, notifyList .get(listener));
        }
    }

    /**
     * Attempts to cancel the asynchronous operation.
     * It is only possible to cancel the operation before it completes.
     */
    public void requestCancel()
    {
        // Only records a request. cancelRequested() becomes true, while isCanceled() stays false
        // until setCanceled(true).
        setCanceled(false);
    }

    /**
     * Returns true if a cancel value has been set.
     */
    public boolean cancelRequested()
    {
        return(null != canceled);
    }

    /**
     * Returns true if the cancel value has been set to true.
     */
    public boolean isCanceled()
    {
        return cancelRequested() && (null != canceled) && canceled .booleanValue();
    }

    /**
     * Once completed, or once canceled is true, the cancel value is frozen.
     */
    protected void setCanceled(boolean cancelValue)
    {
        //  only set before it's completed and while not canceled
        if(!isCompleted() &&!isCanceled())
        {
            canceled = new Boolean(cancelValue);
        }
    }

    /**
     * Started means any completion value has been set. setCompleted(false) therefore marks the
     * operation started but not done.
     */
    public boolean isStarted()
    {
        return (null != completed);
    }

    public boolean isCompleted()
    {
        return(isStarted() && (null != completed) && completed .booleanValue());
    }

    public boolean isSuccess()
    {
        return isCompleted() && !isCanceled();
    }

    protected void setCompleted(boolean completionValue)
    {
        completed = new Boolean(completionValue);

        if(isCompleted())
        {
            notifyCompletionListeners();
        }
    }

    public void waitForCompletion() throws InterruptedException
    {
        // The loop re-checks because wait() can return without a completion. The check under the
        // lock avoids waiting after notifyAll has already happened.
        while(!isCompleted())
        {
            //  wait indefinitely, but don't do a busy loop
            synchronized(completionListeners)
            {
                if(!isCompleted())
                {
                    completionListeners.wait();
                }
            }
        }

        if(isCompleted())
        {
            notifyCompletionListeners();
        }
    }

    public void waitForCompletion(final long maxWaitTimeMilliseconds) throws AsyncTimeoutException, InterruptedException
    {
        long timeStarted = System.currentTimeMillis();

        while(!isCompleted())
        {
            //  don't do a busy loop, just wait
            synchronized(completionListeners)
            {
                if(!isCompleted())
                {
                    // Waits for the remaining time, at least 1 ms, because wait(0) would never
                    // time out. For example, max 500 with 480 elapsed waits 20; with 600 elapsed
                    // it waits 1.
                    completionListeners.wait(Math.max(1, maxWaitTimeMilliseconds - System.currentTimeMillis() + timeStarted));
                }
            }

            // The exception is thrown only if the deadline has passed and the operation is still
            // not complete.
            if((System.currentTimeMillis() - timeStarted > maxWaitTimeMilliseconds) && !isCompleted())
            {
                throw new AsyncTimeoutException();
            }
        }

        if(isCompleted())
        {
            notifyCompletionListeners();
        }
    }

}
