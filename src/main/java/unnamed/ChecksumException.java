package unnamed;

/**
 * A barcode was found, but its error correction could not repair the codewords. One shared
 * instance is thrown.
 */
public final class ChecksumException extends ReaderException {

  private static final ChecksumException INSTANCE = new ChecksumException();

  private ChecksumException() {
  }

  public static ChecksumException getInstance() {
    return INSTANCE;
  }
}
