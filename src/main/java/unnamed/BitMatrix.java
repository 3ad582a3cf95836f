package unnamed;

/**
 * A two-dimensional matrix of bits, addressed as get(x, y), with x the column and y the row. Each
 * row is packed into 32-bit ints.
 */
public final class BitMatrix {

  public final int width;
  public final int height;
  /**
   * The side of a square matrix; 0 when width and height differ.
   */
  public final int dimension;
  private final int rowSize;
  private final int[] bits;

  public BitMatrix(int dimension) {
    this(dimension, dimension);
  }

  public BitMatrix(int width, int height) {
    if (width < 1 || height < 1) {
      throw new IllegalArgumentException();
    }
    this.width = width;
    this.height = height;
    this.dimension = width == height ? width : 0;
    this.rowSize = (width + 31) >> 5;
    this.bits = new int[rowSize * height];
  }

  public boolean get(int x, int y) {
    return ((bits[y * rowSize + (x >> 5)] >>> (x & 0x1f)) & 1) != 0;
  }

  public void set(int x, int y) {
    bits[y * rowSize + (x >> 5)] |= 1 << (x & 0x1f);
  }

  public void flip(int x, int y) {
    bits[y * rowSize + (x >> 5)] ^= 1 << (x & 0x1f);
  }

  /**
   * Sets every bit of the rectangle whose top-left corner is (left, top).
   */
  public void setRegion(int left, int top, int regionWidth, int regionHeight) {
    if (left < 0 || top < 0 || regionWidth < 1 || regionHeight < 1
        || left + regionWidth > width || top + regionHeight > height) {
      throw new IllegalArgumentException();
    }
    for (int y = top; y < top + regionHeight; y++) {
      for (int x = left; x < left + regionWidth; x++) {
        set(x, y);
      }
    }
  }

  /**
   * @return {x, y} of the first set bit, scanning rows from the top and each row from the left, or
   *         null if no bit is set
   */
  public int[] getTopLeftOnBit() {
    int i = 0;
    while (i < bits.length && bits[i] == 0) {
      i++;
    }
    if (i == bits.length) {
      return null;
    }
    int bit = 0;
    while (((bits[i] >>> bit) & 1) == 0) {
      bit++;
    }
    return new int[] { ((i % rowSize) << 5) + bit, i / rowSize };
  }
}
