package unnamed;

/**
 * A group of error correction blocks that share a data length: how many blocks, and how many data
 * codewords each holds.
 */
public final class ECBlock {

  private final int count;
  private final int dataCodewords;

  ECBlock(int count, int dataCodewords) {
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
