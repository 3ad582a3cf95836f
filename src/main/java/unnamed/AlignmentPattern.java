package unnamed;

/**
 * An alignment pattern centre found by AlignmentPatternFinder, with its estimated module size.
 */
final class AlignmentPattern extends ResultPoint {

  private final float estimatedModuleSize;

  AlignmentPattern(float x, float y, float estimatedModuleSize) {
    super(x, y);
    this.estimatedModuleSize = estimatedModuleSize;
  }

  /**
   * True when (j, i) lies within one module of this centre and the module sizes differ by at
   * most one pixel or by no more than this one's size.
   */
  boolean aboutEquals(float moduleSize, float i, float j) {
    if (Math.abs(i - getY()) > moduleSize || Math.abs(j - getX()) > moduleSize) {
      return false;
    }
    float diff = Math.abs(moduleSize - estimatedModuleSize);
    return diff <= 1.0f || diff <= estimatedModuleSize;
  }
}
