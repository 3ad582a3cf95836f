/*
 * Immutable holder of two ResultPoints and an int index.
 */
package unnamed;

/**
 * <p>Holds a pair of ResultPoints together with an index.</p>
 *
 */
final class IndexedPair {
  private final ResultPoint first;
  private final ResultPoint second;
  private final int index;

  IndexedPair(ResultPoint first, ResultPoint second, int index) {
    this.first = first;
    this.second = second;
    this.index = index;
  }

  public final ResultPoint getFirst() {
    return first;
  }

  public final ResultPoint getSecond() {
    return second;
  }

  public final int getIndex() {
    return index;
  }

  public final String toString() {
    // Joins the points' own toString output with slashes and ends with the index, for example
    // a/b/3.
    return first + "/" + second + '/' + index;
  }

}
