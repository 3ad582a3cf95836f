package unnamed;

/**
 * A finder pattern centre found by DetectorCore, with its estimated module size and the number of
 * scans that found it.
 */
final class FinderPattern extends ResultPoint {

  private final float estimatedModuleSize;
  private final int count;

  FinderPattern(float x, float y, float estimatedModuleSize, int count) {
    super(x, y);
    this.estimatedModuleSize = estimatedModuleSize;
    this.count = count;
  }

  float getEstimatedModuleSize() {
    return estimatedModuleSize;
  }

  int getCount() {
    return count;
  }

  /**
   * True when (j, i) lies within one module of this centre and the module sizes differ by at
   * most half of this one's, or by at most one pixel.
   */
  boolean aboutEquals(float moduleSize, float i, float j) {
    if (Math.abs(i - getY()) > moduleSize || Math.abs(j - getX()) > moduleSize) {
      return false;
    }
    float diff = Math.abs(moduleSize - estimatedModuleSize);
    return diff <= 1.0f || diff <= estimatedModuleSize / 2.0f;
  }

  /**
   * Averages a new sighting into this centre, weighting each earlier sighting equally.
   */
  FinderPattern combine(float i, float j, float moduleSize) {
    int n = count + 1;
    return new FinderPattern((count * getX() + j) / n, (count * getY() + i) / n,
        (count * estimatedModuleSize + moduleSize) / n, n);
  }
}
