package dravezo.submit;

/**
 * Simple interface for abstracting communications to the server
 */

public interface Connector 
{
  public void connect() throws Exception;
  public void send() throws Exception;
  public void receive() throws Exception;
  /**
   * Only disconnect declares no checked exception, so it can be called during cleanup without a
   * try block.
   */
  public void disconnect();
}
