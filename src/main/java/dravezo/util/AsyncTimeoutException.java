/*
 * Signals a timed-out asynchronous operation, with a fixed message and optional cause.
 */
package dravezo.util;

public class AsyncTimeoutException extends AsyncException
{
    public AsyncTimeoutException()
    {
    	this(null);
    }

    public AsyncTimeoutException(Exception e)
    {
    	super("operation timed out", e);
    }
}
