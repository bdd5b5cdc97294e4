package dravezo.util;

import java.io.IOException;

/**
 * Generic exception, which can be thrown when an exception occurs during asynchronous processing.
 *
 */
public class AsyncException extends IOException
{
    /**
     * If this is not null, then you can set it to some application-specific or protocol-specific
     * integer value for future processing or reporting.
     */
    protected Integer errorCode;
    
    /**
     * If this is not null and it contains true, then this error represents an internal operation
     * error occurred while processing.  This can be used by the application to decide whether or
     * not to report the full stack trace to the user.
     */
    protected Boolean isInternalError;
    
    /**
     * Any internal exception that triggered this exception
     */
    protected Exception causalException;

    /**
     * errorCode, isInternalError and causalException all stay null here.
     */
    public AsyncException()
    {
    }
    
    /**
     * Creates an exception with the given message and no causal exception.
     */
    public AsyncException(String msg)
    {
    	this(msg, null);
    }

    /**
     * Creates an exception with the given message, which also contains
     * a reference to the causal exception 'e'
     */
    public AsyncException(String msg, Exception e)
    {
    	super(msg);
    	
    	// The cause is kept only in causalException. super(msg) leaves getCause() returning null.
    	this.causalException = e;
    }

    /**
     * Returns this object's error code, or null if this error doesn't have an error code.
     */
    public Integer getErrorCode()
    {
    	// A null return means no code was set. No setter exists here, so only subclasses can set
    	// the field.
    	return errorCode;
    }
    
    /**
     * Test to see if this error is an internal error or not.  If true, it can be handy to
     * display a stack trace to the user.
     */
    public Boolean isInternalError()
    {
    	// A null return means unspecified, which is distinct from false.
    	return isInternalError;
    }
    
    /**
     * 'Causal exception' is the Exception that caused calling code to throw the current
     * exception, or null if there is none.
     */
    public Exception getCausalException()
    {
    	return causalException;
    }
}
