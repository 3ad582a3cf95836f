package unnamed;

/**
 * A row of bits packed into 32-bit ints; bit i lives in bits[i / 32] at position i % 32.
 */
public final class BitArray {

  public final int size;
  public final int[] bits;

  public BitArray(int size) {
    this.size = size;
    this.bits = new int[(size + 31) >> 5];
  }

  public void setBit(int i) {
    bits[i >> 5] |= 1 << (i & 0x1f);
  }
}
