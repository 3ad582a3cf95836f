package unnamed;

/**
 * Turns the luminance of a source into black and white bits.
 */
public abstract class Binarizer {

  private final LuminanceSource source;

  protected Binarizer(LuminanceSource source) {
    if (source == null) {
      throw new IllegalArgumentException();
    }
    this.source = source;
  }

  public LuminanceSource getLuminanceSource() {
    return source;
  }

  /**
   * @param y row to binarize
   * @param row array to reuse, or null
   * @return the black pixels of row y as set bits
   */
  public abstract BitArray getBlackRow(int y, BitArray row) throws NotFoundException;

  public abstract BitMatrix getBlackMatrix() throws NotFoundException;
}
