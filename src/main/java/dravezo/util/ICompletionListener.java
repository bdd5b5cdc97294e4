package dravezo.util;

/**
 * Called once per registration: on the registering thread if the future is already complete,
 * otherwise on the thread that completes it. The call is made outside the listener table's lock.
 */
public interface ICompletionListener
{
    /**
     * Implement this method to call back into the source of an asynchronous action when the
     * asynchronous action completes.
     * @param source The source of the completion event and the task/future whose
     * execution completed.
     * @param userInfo Any user specified <code>Object</code> that was passed in when the
     * listener was connected to it's notification source
     */
    public abstract void futureCompleted(IAbstractAsyncFuture source, Object userInfo);
}
