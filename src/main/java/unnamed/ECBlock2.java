package unnamed;

/**
 * A group of error correction blocks that share a data length: how many blocks, and how many data
 * codewords each holds.
 */
public final class ECBlock2 {

  private final int count;
  private final int dataCodewords;

  ECBlock2(int count, int dataCodewords) {
    this.count = count;
    this.dataCodewords = dataCodewords;
  }

  public int getCount() {
    return count;
  }

  public int getDataCodewords() {
    return dataCodewords;
  }
}
