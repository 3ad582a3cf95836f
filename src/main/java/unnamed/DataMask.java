package unnamed;

/**
 * One of the eight QR data masks. A mask flips the modules of the data region at which its
 * condition on row i and column j holds; unmasking flips them back.
 */
final class DataMask {

  private static final DataMask[] DATA_MASKS = {
      new DataMask(0), new DataMask(1), new DataMask(2), new DataMask(3),
      new DataMask(4), new DataMask(5), new DataMask(6), new DataMask(7) };

  private final int reference;

  private DataMask(int reference) {
    this.reference = reference;
  }

  /**
   * @param reference the 3-bit mask number of the format information
   */
  static DataMask forReference(int reference) {
    if (reference < 0 || reference > 7) {
      throw new IllegalArgumentException();
    }
    return DATA_MASKS[reference];
  }

  /**
   * Flips the masked modules of the whole matrix. Function patterns are flipped too, but are not
   * read as data.
   */
  void unmaskBitMatrix(BitMatrix bits, int dimension) {
    for (int i = 0; i < dimension; i++) {
      for (int j = 0; j < dimension; j++) {
        if (isMasked(i, j)) {
          bits.flip(j, i);
        }
      }
    }
  }

  private boolean isMasked(int i, int j) {
    switch (reference) {
      case 0:
        return ((i + j) & 1) == 0;
      case 1:
        return (i & 1) == 0;
      case 2:
        return j % 3 == 0;
      case 3:
        return (i + j) % 3 == 0;
      case 4:
        return (((i >> 1) + (j / 3)) & 1) == 0;
      case 5:
        return (i * j) % 2 + (i * j) % 3 == 0;
      case 6:
        return (((i * j) % 2 + (i * j) % 3) & 1) == 0;
      default:
        return (((i + j) % 2 + (i * j) % 3) & 1) == 0;
    }
  }
}
