/*
 * Locates a QR code in a binary image and samples it into a module grid. detect asks DetectorCore
 * for the three finder patterns. From them it estimates the module size and the code's dimension,
 * searches for an alignment pattern near the expected bottom-right, and builds a perspective
 * transform from module coordinates to image pixels. GridSampler then reads one bit per module.
 * The callback taken from hints in detect is held in a field and used by the alignment search, so
 * the helpers depend on detect having run first.
 */
package unnamed;

import java.util.Hashtable;

public final class QrDetector {

  private final BitMatrix image;
  /**
   * Set at the start of each detect call from the hints and passed on to the alignment finder. It
   * may be null.
   */
  private ResultPointCallback resultPointCallback;
  
  public QrDetector(final BitMatrix image) {
    this.image = image;
  }

  public DetectorResult detect(final Hashtable hints) throws FormatException2, NotFoundException {
    resultPointCallback = hints == null ? null : 
      (ResultPointCallback) hints.get(DecodeHint.RESULT_POINT_CALLBACK);

    DetectorCore core = new DetectorCore(image, resultPointCallback);
    FinderInfo info = core.findFinderPattern(hints);

    return processFinderPattern(info);
  }

  private DetectorResult processFinderPattern(final FinderInfo info)
      throws FormatException2, NotFoundException {

    FinderPattern topLeft = info.getTopLeft();
    FinderPattern topRight = info.getTopRight();
    FinderPattern bottomLeft = info.getBottomLeft();

    float moduleSize = calculateModuleSize(topLeft, topRight, bottomLeft);
  
    // An estimated module under one pixel cannot yield a usable grid, so the search gives up.
    if (moduleSize < 1.0f) {
      throw NotFoundException.getInstance();
    }
    int dimension = computeDimension(topLeft, topRight, bottomLeft, moduleSize);

    Version provisionalVersion = Version.getVersionForDimension(dimension);
    // Finder centres sit 3.5 modules in from each edge, so they lie dimension - 7 modules apart,
    // for example 18 for dimension 25.
    int modulesBetweenFPCenters = provisionalVersion.getDimension() - 7; 
    ResultPoint alignmentPattern = null;
    if (provisionalVersion.getAlignmentPatternCenters().length > 0) {
      // Completes the parallelogram: the bottom-right corner is taken as topRight - topLeft +
      // bottomLeft.
      float bottomRightX = topRight.getX() - topLeft.getX() + bottomLeft.getX();
      float bottomRightY = topRight.getY() - topLeft.getY() + bottomLeft.getY();

      // Pulls the estimate back 3 modules from that corner towards the top-left. With dimension 25
      // the factor is 1 - 3/18, about 0.83.
      float correctionToTopLeft = 1.0f - 3.0f / modulesBetweenFPCenters;
      int estAlignmentX = (int) (topLeft.getX() + correctionToTopLeft * (bottomRightX - topLeft.getX()));
      int estAlignmentY = (int) (topLeft.getY() + correctionToTopLeft * (bottomRightY - topLeft.getY()));

      // Tries search windows of 4, 8 and 16 modules around the estimate. If all three fail,
      // alignmentPattern stays null and the parallelogram corner is used instead.
      for (int i = 4; i <= 16; i <<= 1) {
        try {
          alignmentPattern = findAlignmentInRegion(moduleSize,
                                                   estAlignmentX,
                                                   estAlignmentY,
                                                   i);
          break;
        } catch (NotFoundException re) {
          // retry with a wider search region
        }
      }
    }

    // Module-space coordinate of the finder centres on the far right and bottom edges.
    float dimMinusThreeAndHalf = dimension - 3.5f;

    float alignX = 0f;
    float alignY = 0f;

    float bottomRightX = 0f;
    float bottomRightY = 0f;
    // The alignment pattern lies 3 modules further in than the corner finder position would. With
    // dimension 25, its module target is 18.5, against 21.5 for the fallback corner.
    if (alignmentPattern != null) {
      alignX = alignmentPattern.getX();
      alignY = alignmentPattern.getY();
      bottomRightX = bottomRightY = dimMinusThreeAndHalf - 3.0f;
    } else {
     alignX = (topRight.getX() - topLeft.getX()) + bottomLeft.getX();
     alignY = (topRight.getY() - topLeft.getY()) + bottomLeft.getY();
     
      bottomRightX = bottomRightY = dimMinusThreeAndHalf;
    }

    // The first four points are module-space corners and the last four are their image positions,
    // so the transform maps each module centre to a pixel.
    PerspectiveTransform transform =
        PerspectiveTransform.quadrilateralToQuadrilateral(
            3.5f,
            3.5f,
            dimMinusThreeAndHalf,
            3.5f,
            bottomRightX,
            bottomRightY,
            3.5f,
            dimMinusThreeAndHalf,
            topLeft.getX(),
            topLeft.getY(),
            topRight.getX(),
            topRight.getY(),
            alignX,
            alignY,
            bottomLeft.getX(),
            bottomLeft.getY());
    BitMatrix bits = GridSampler.getInstance().sampleGrid(image, dimension, transform);
    ResultPoint[] points = null;
    // Points are ordered bottom-left, top-left, top-right, followed by the alignment pattern only
    // when one was found.
    if (alignmentPattern == null) {
      points = new ResultPoint[] { bottomLeft, topLeft, topRight };

    } else {
      points =  new ResultPoint[] { bottomLeft, topLeft, topRight, alignmentPattern };
    }
    return new DetectorResult(bits, points);
  }

  /**
   * Averages the two finder-centre distances in modules, then adds 7 for the 3.5-module margin on
   * each side. Trace: distances of 180 px and 182 px at module size 10 round to 18 and 18, giving
   * 18 + 7 = 25, which is kept. A raw 24 or 26 is adjusted to 25, and 27 is rejected.
   */
  private static int computeDimension(final ResultPoint topLeft, final ResultPoint topRight, final ResultPoint bottomLeft,
      final float moduleSize) throws NotFoundException {
    int tltrCentersDimension = (int) (ResultPoint.distance(topLeft, topRight) / moduleSize + 0.5f);
    int tlblCentersDimension = (int) (ResultPoint.distance(topLeft, bottomLeft) / moduleSize + 0.5f);
    int dimension = ((tltrCentersDimension + tlblCentersDimension) >> 1) + 7;
    // a valid dimension is congruent to 1 modulo 4
    switch (dimension & 3) {
      case 0:
        dimension++;
        break;
      case 2:
        dimension--;
        break;
      case 3:
        throw NotFoundException.getInstance();
      default:
        break;
    }
    return dimension;
  }

  /**
   * Searches a square window of allowanceFactor modules on each side of the estimate, clipped to
   * the image. Example: module size 10 with factor 4 gives ±40 px. The window is rejected when
   * clipping leaves it under 3 modules wide or high.
   */
  private ResultPoint findAlignmentInRegion(final float overallEstModuleSize, final int estAlignmentX,
      final int estAlignmentY, final float allowanceFactor) throws NotFoundException {
    int allowance = (int) (allowanceFactor * overallEstModuleSize);
    int alignmentAreaLeftX = Math.max(0, estAlignmentX - allowance);
    int alignmentAreaRightX = Math.min(image.width - 1, estAlignmentX + allowance);
    if (alignmentAreaRightX - alignmentAreaLeftX < overallEstModuleSize * 3.0f) {
      throw NotFoundException.getInstance();
    }

    int alignmentAreaTopY = Math.max(0, estAlignmentY - allowance);
    int alignmentAreaBottomY = Math.min(image.height - 1, estAlignmentY + allowance);
    if (alignmentAreaBottomY - alignmentAreaTopY < overallEstModuleSize * 3.0f) {
      throw NotFoundException.getInstance();
    }

    AlignmentPatternFinder alignmentFinder = new AlignmentPatternFinder(
        image,
        alignmentAreaLeftX,
        alignmentAreaTopY,
        alignmentAreaRightX - alignmentAreaLeftX,
        alignmentAreaBottomY - alignmentAreaTopY,
        overallEstModuleSize,
        resultPointCallback);
    return alignmentFinder.find();
  }

  private float calculateModuleSize(final ResultPoint topLeft, final ResultPoint topRight, final ResultPoint bottomLeft) {
    // Averages the estimates along the top edge and the left edge.
    return (estimateModuleSize(topLeft, topRight) + estimateModuleSize(topLeft, bottomLeft)) / 2.0f;
  }

  /**
   * Each run spans a finder pattern from its centre outwards in both directions, which covers 7
   * modules (1.5 + 1 + 1 on each side). Hence one run is divided by 7, and the average of both
   * ends by 14.
   */
  private float estimateModuleSize(final ResultPoint center1, final ResultPoint center2) {
    float sizeEstimate = sizeOfBlackWhiteBlackRun(
                      (int) center1.getX(), (int) center1.getY(),
                      (int) center2.getX(), (int) center2.getY()
                      );

    float sizeEstimate2 = sizeOfBlackWhiteBlackRun(
                            (int) center2.getX(), (int) center2.getY(),
                            (int) center1.getX(), (int) center1.getY()
                            );
    if ( Float.isNaN(sizeEstimate) ) {
      return sizeEstimate2 / 7.0f;
    }
    if ( Float.isNaN(sizeEstimate2 ) ) {
      return sizeEstimate / 7.0f;
    }

    
    return (sizeEstimate + sizeEstimate2) / (2.0f * 7.0f);
  }

  // measures the run forwards and then mirrored backwards from the starting point, clipped to the image
  private float sizeOfBlackWhiteBlackRun(final int fromX, final int fromY, final int toX, final int toY) {
    float size1 = blackWhiteBlackRunLength(fromX, fromY, toX, toY);

    float factor1 = 1.0f;
    // The mirrored endpoint lies as far behind the start as the target lies ahead. When it would
    // leave the image, the other axis is scaled by the same factor to keep the direction. Example:
    // fromX 10 and toX 50 give newToX -30, so factor1 is 10/40 = 0.25 and newToX becomes 0.
    int newToX = fromX - (toX - fromX);
    if (newToX < 0) {
      factor1 = (float) fromX / (float) (fromX - newToX);
      newToX = 0;
    } else if (newToX > image.width) {
      factor1 = (float) (image.width - fromX) / (float) (newToX - fromX);
      newToX = image.width;
    }
    int newToY = (int) (fromY - (toY - fromY) * factor1);

    float factor2 = 1.0f;
    if (newToY < 0) {
      factor2 = (float) fromY / (float) (fromY - newToY);
      newToY = 0;
    } else if (newToY > image.height) {
      factor2 = (float) (image.height - fromY) / (float) (newToY - fromY);
      newToY = image.height;
    }
    newToX = (int) (fromX + (newToX - fromX) * factor2);

    return size1 + blackWhiteBlackRunLength(fromX, fromY, newToX, newToY);
  }

  /**
   * Walks the pixel line from the start with Bresenham stepping and counts colour changes: black
   * to white, white to black, then black to white again. It returns the distance to that third
   * change. If the line ends first, it returns the whole segment length.
   */
  private float blackWhiteBlackRunLength(int fromX, int fromY, int toX, int toY) {
    
    // Swapping the axes on steep lines makes x the axis that advances every step; realX and realY
    // swap back for pixel lookups.
    boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
    if (steep) {
      int temp = fromX;
      fromX = fromY;
      fromY = temp;
      temp = toX;
      toX = toY;
      toY = temp;
    }
  
    int dx = Math.abs(toX - fromX);
    int dy = Math.abs(toY - fromY);
    // Starting the error at -dx/2 centres the rounding, so y steps when the true line crosses
    // halfway between rows.
    int error = -dx >> 1;
    int yStep = fromY < toY ? 1 : -1;
    int xStep = fromX < toX ? 1 : -1;
  
    int state = 0;
    for (int x = fromX, y = fromY; x != toX; x += xStep) {
      int realX = steep ? y : x;
      int realY = steep ? x : y;

      if (state == 1) {
        if (image.get(realX, realY)) {
          state++;
        }
      } else {
        if (!image.get(realX, realY)) {
          state++;
        }
      }

      if (state == 3) {
    	  int diffX = x - fromX;
    	  int diffY = y - fromY;
    	   if (xStep < 0) {
          diffX++;
        }
        return (float)Math.sqrt(diffX * diffX + diffY * diffY);
      }
      error += dy;
      if (error > 0) {
        // Once y has reached its target row, the walk stops instead of stepping past the endpoint.
        if (y == toY) {
          break;
        }
        y += yStep;
        error -= dx;
      }
    }
    int moreX = toX - fromX;
    int moreY = toY - fromY;

    return (float)Math.sqrt(moreX * moreX + moreY * moreY);
  }

}
