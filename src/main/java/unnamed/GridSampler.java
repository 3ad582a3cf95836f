package unnamed;

/**
 * Reads a square grid of modules from an image: each module's centre is mapped into the image by a
 * perspective transform and the pixel there is taken.
 */
final class GridSampler {

  private static final GridSampler INSTANCE = new GridSampler();

  private GridSampler() {
  }

  static GridSampler getInstance() {
    return INSTANCE;
  }

  /**
   * @param transform maps module coordinates (module centres at .5) onto image pixels
   * @throws NotFoundException if a module centre falls outside the image by more than a pixel
   */
  BitMatrix sampleGrid(BitMatrix image, int dimension, PerspectiveTransform transform) throws NotFoundException {
    BitMatrix bits = new BitMatrix(dimension);
    float[] points = new float[dimension << 1];
    for (int y = 0; y < dimension; y++) {
      for (int x = 0; x < points.length; x += 2) {
        points[x] = (float) (x >> 1) + 0.5f;
        points[x + 1] = (float) y + 0.5f;
      }
      transform.transformPoints(points);
      for (int x = 0; x < points.length; x += 2) {
        int px = clamp((int) points[x], image.width);
        int py = clamp((int) points[x + 1], image.height);
        if (image.get(px, py)) {
          bits.set(x >> 1, y);
        }
      }
    }
    return bits;
  }

  /**
   * A point just off the edge, as rounding can leave it, is moved onto the edge.
   */
  private static int clamp(int value, int size) throws NotFoundException {
    if (value < -1 || value > size) {
      throw NotFoundException.getInstance();
    }
    if (value < 0) {
      return 0;
    }
    return value == size ? size - 1 : value;
  }
}
