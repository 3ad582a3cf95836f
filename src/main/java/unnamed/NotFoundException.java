package unnamed;

/**
 * No barcode was found in the image. One shared instance is thrown.
 */
public final class NotFoundException extends ReaderException {

  private static final NotFoundException INSTANCE = new NotFoundException();

  private NotFoundException() {
  }

  public static NotFoundException getInstance() {
    return INSTANCE;
  }
}
