package dravezo.util;

/**
An exception that is intended to be thrown when (parsing) an invalid token has been encountered
that precludes continuing with a (recursive descent) procedure.
*/
public class UnexpectedTokenException extends IllegalArgumentException
{
  /**
   * As an IllegalArgumentException, it is unchecked and needs no throws clause.
   */
  public UnexpectedTokenException()
  {
    super();
  }
  public UnexpectedTokenException(final String message)
  {
    super(message);
  }
}
