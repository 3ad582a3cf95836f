package unnamed;

/**
 * <p>Holds a pair of ECBlocks together with an index.</p>
 *
 */
final class IndexedPair {
  private final ECBlock first;
  private final ECBlock second;
  private final int index;

  IndexedPair(ECBlock first, ECBlock second, int index) {
    this.first = first;
    this.second = second;
    this.index = index;
  }

  public final ECBlock getFirst() {
    return first;
  }

  public final ECBlock getSecond() {
    return second;
  }

  public final int getIndex() {
    return index;
  }

  /**
   * Formats as first/second/index, using each block's own toString.
   */
  public final String toString() {
    return first + "/" + second + '/' + index;
  }

}
