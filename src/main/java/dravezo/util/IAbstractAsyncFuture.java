package dravezo.util;

/**
 * Allows the user to register temporary callback objects to be notified when a given asynchronous
 * operation completes.
 */
public interface IAbstractAsyncFuture
{
    /**
     * Calls the {@link ICompletionListener#futureCompleted} method after the operation has completed.
     * @param listener The listener will be notified of completion via
     * the {@link ICompletionListener#futureCompleted} callback method.
     * @param userState Any user-state value, which will be passed as a parameter to <code>futureCompleted</code>
     */
    public void addCompletionListener(ICompletionListener listener, Object userState);
    
    /**
     * Removes the listener registered with the given state.
     */
    public Object removeCompletionListener(ICompletionListener listener, Object state);
    
    /**
     * Attempts to cancel the asynchronous operation.
     */
    public void requestCancel();
    
    /**
     * Returns true if a cancel has been requested.
     */
    public boolean cancelRequested();
    
    /**
     * Returns true if the operation was canceled.
     */
    public boolean isCanceled();
    
    /**
     * Returns true if the main operation has started.
     */
    public boolean isStarted();
    
    /**
     * Returns true if the main operation has completed
     */
    public boolean isCompleted();
    
    /**
     * Returns true only if the main operation completed successfully, as opposed to
     * getting canceled.
     */
    public boolean isSuccess();
    
    /**
     * Waits until the operation completes.
     * @throws InterruptedException 
     */
    public void waitForCompletion() throws InterruptedException;
    
    /**
     * Will throw out if the operation does not complete within the given amount of time,
     * in milliseconds.
     */
    public void waitForCompletion(final long maxWaitTimeMilliseconds) throws AsyncTimeoutException, InterruptedException;
    
}
