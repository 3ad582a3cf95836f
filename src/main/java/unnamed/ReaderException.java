package unnamed;

/**
 * Base of the reasons a barcode could not be read from an image.
 */
public abstract class ReaderException extends Exception {

  ReaderException() {
  }
}
