package unnamed;

/**
 * A barcode was found, but its content does not follow the format's rules.
 */
public class FormatException extends ReaderException {

  FormatException() {
  }
}
