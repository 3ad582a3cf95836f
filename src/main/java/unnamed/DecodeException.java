package unnamed;

/**
 * A DecodeException Indicates that an error occurred during a decode operation
 */
public final class DecodeException extends Exception {

  /**
   * The no-argument form carries no message.
   */
  public DecodeException() {
    // do nothing
  }

  public DecodeException(String message) {
    super(message);
  }

}
