package dravezo.submit;

/**
 * Indicates that no more additions can be made.
 */
public class NoMoreAdditionsException extends Exception {
  /**
   * Fixed, since exceptions are serializable.
   */
  private static final long serialVersionUID = 1L;

}
