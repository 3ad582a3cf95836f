package unnamed;

/**
 * The black and white image that a reader decodes, made by a binarizer.
 */
public final class BinaryBitmap {

  private final Binarizer binarizer;
  private BitMatrix matrix;

  public BinaryBitmap(Binarizer binarizer) {
    if (binarizer == null) {
      throw new IllegalArgumentException();
    }
    this.binarizer = binarizer;
  }

  /**
   * The matrix is made on the first call and shared by later ones.
   */
  public BitMatrix getBlackMatrix() throws NotFoundException {
    if (matrix == null) {
      matrix = binarizer.getBlackMatrix();
    }
    return matrix;
  }
}
