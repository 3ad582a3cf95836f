package unnamed;

/**
 * Locates a barcode symbol in a binary image by searching rows for its start
 * and stop patterns, first in normal orientation, then upside down.
 */
public final class FinderDetector {
  /**
   * Run widths in modules, black first. This pattern and STOP_PATTERN each span 17 modules.
   */
  private final static int[] START_PATTERN = {
    8, 1, 1, 1, 1, 1, 1, 3
  };
  
  /**
   * The start pattern as seen after a 180-degree turn. Its first run is white.
   */
  private final static int[] STOP_PATTERN = {
    3, 1, 1, 1, 1, 1, 1, 8
  };
  
  /**
   * Spans 18 modules and starts black. STOP_PATTERN_MIRROR is its reverse, used when the image is
   * upside down.
   */
  private final static int[] START_PATTERN_MIRROR = {
    7, 1, 1, 3, 1, 1, 1, 2, 1
  };
  
  private final static int[] STOP_PATTERN_MIRROR = {
    1, 2, 1, 1, 1, 3, 1, 1, 7
  };
  
  private final BinaryBitmap image;
  
  public FinderDetector(BinaryBitmap image) 
  {
    this.image = image;
  }
  
  /**
   * <p>Detects a barcode symbol in the image and samples its grid.</p>
   *
   @return {@link DetectorResult} with the sampled bits and the corner points of the symbol
   @throws NotFoundException if no symbol can be found
   */
  public final DetectorResult detect() throws NotFoundException {
    BitMatrix image = this.image.getBlackMatrix();
    
    // Index pairs: 0/4 are the outer and inner end of the left pattern on the top row, and 1/5 the
    // same on the bottom row. 2/6 are the outer and inner end of the right pattern on the top row,
    // and 3/7 on the bottom row.
    ResultPoint[] patternPoints = detect(image);
    if (patternPoints == null)
      throw NotFoundException.getInstance();
    
    // Each pair of left-pattern widths spans 2 x 17 modules and each right pair 2 x 18. Example:
    // 34 px on the left and 36 px on the right give 68/34 + 72/36 = 4, halved to 2 px per module.
    float moduleSize = (ResultPoint.distance(patternPoints[0], patternPoints[4]) +
                        ResultPoint.distance(patternPoints[1], patternPoints[5]))/34 +
                       (ResultPoint.distance(patternPoints[6], patternPoints[2]) +
                        ResultPoint.distance(patternPoints[7], patternPoints[3]))/36;
    moduleSize /= 2;
    
    // Modules smaller than one pixel are rejected.
    if (moduleSize < 1) throw NotFoundException.getInstance();
    
    // The width between the inner points in modules, averaged over the top and bottom rows and
    // rounded to a multiple of 17. Example: 87 becomes (87 + 8) / 17 * 17 = 85.
    int dimension = (int) (
                    ResultPoint.distance(patternPoints[4], patternPoints[6])
                    / moduleSize + 0.5f);
    dimension += (int) (ResultPoint.distance(patternPoints[5], patternPoints[7])
                 / moduleSize + 0.5f);
    dimension >>= 1;
    dimension = ((dimension + 8) / 17) * 17; // round to 17
    if (dimension <= 0) throw NotFoundException.getInstance();

    GridSampler sampler = GridSampler.getInstance();
    // Target corners (0,0), (dim,0), (dim,dim) and (0,dim) pair with points 4, 6, 7 and 5, the
    // inner corners of the symbol body.
    BitMatrix bits = sampler.sampleGrid(image, 
                dimension, 0, 0,
                dimension, 0, dimension,
                dimension, 0, dimension,
                patternPoints[4].getX(), patternPoints[4].getY(), 
                patternPoints[6].getX(), patternPoints[6].getY(),
                patternPoints[7].getX(), patternPoints[7].getY(), 
                patternPoints[5].getX(), patternPoints[5].getY());
    return new DetectorResult(bits, new ResultPoint[] { patternPoints[4],
                                                      patternPoints[5],
                                                      patternPoints[6],
                                                      patternPoints[7] });
   
  }
  
  // Corrects the y of an inner point when the two rows found for it are
  // skewed by more than two pixels against each other.
  private static void adjustPoints(ResultPoint[] points, boolean upsideDown) {
    float dist, length, deltaX, correction;

    // y grows downwards, so dist > 0 means point 4 lies below point 6. Upside down the sign flips.
    // Skews of two pixels or less are left as found.
    dist = points[4].getY() - points[6].getY();
    if (upsideDown) dist = -dist;

    if (dist > 2) {
      length = points[4].getX() - points[0].getX();
      deltaX = points[6].getX() - points[0].getX();
      correction = length * (points[6].getY() - points[0].getY()) / deltaX;
      points[4] = new ResultPoint(points[4].getX(), points[4].getY() + correction);
    }
    else if (-dist > 2) {
      length = points[2].getX() - points[6].getX();
      deltaX = points[2].getX() - points[4].getX();
      correction = length * (points[2].getY() - points[4].getY()) / deltaX;
      points[6] = new ResultPoint(points[6].getX(), points[6].getY() - correction);
    }
    
    // Same check for the bottom-row inner points 5 and 7.
    dist = points[7].getY() - points[5].getY();
    if (upsideDown) dist = -dist;

    if (dist > 2) {
      length = points[5].getX() - points[1].getX();
      deltaX = points[7].getX() - points[1].getX();
      correction = length * (points[7].getY() - points[1].getY()) / deltaX;
      points[5] = new ResultPoint(points[5].getX(), points[5].getY() + correction);
    }
    else if (-dist > 2) {
      length = points[3].getX() - points[7].getX();
      deltaX = points[3].getX() - points[5].getX();
      correction = length * (points[3].getY() - points[5].getY()) / deltaX;
      points[7] = new ResultPoint(points[7].getX(), points[7].getY() - correction);
    }
  }
  /**
   * <p>Searches the rows of the image for the start and stop patterns.</p>
   *
   @param image image to search
   @return the eight end points of the patterns found, or null if not all were found
   */
  private static ResultPoint[] detect(BitMatrix image) {
    int height = image.height;
    int width = image.width;
    ResultPoint[] result = new ResultPoint[8];

    boolean found = false;
    int y;
    int[] range;
    // Searches for the first row from the top that holds the start pattern.
    for (y = 0; y < height; y++)
    {
      range = checkPattern(image, 0, y, width, false, START_PATTERN);
      if (range!=null)
      {
        result[0] = new ResultPoint(range[0], y);
        result[4] = new ResultPoint(range[1], y);
        found=true;
        break;
      }
      
    }
    
    if (found) 
    {
      found = false;
      // Searches for the last row from the bottom that holds the start pattern.
      for (y = height - 1; y > 0; y--)
      {
        range = checkPattern(image, 0, y, width, false, START_PATTERN);
        if (range != null)
        {
          result[1] = new ResultPoint(range[0], y);
          result[5] = new ResultPoint(range[1], y);
          found = true;
          break;
        }
      }
    }
    if (found) 
    {
      found = false; 
      for (y = 0; y < height; y++) 
      {
        // The first column of the right pattern is its inner end, so range[0] goes to point 6.
        range = checkPattern(image, 0, y, width, false, START_PATTERN_MIRROR);
        if (range!=null)
        {
          result[2] = new ResultPoint(range[1], y);
          result[6] = new ResultPoint(range[0], y);
          found = true;
          break;
        }
      }
    }
    if (found) 
    {
      found = false;      
      for (y = height - 1; y > 0; y--)
      {
        range = checkPattern(image, 0, y, width, false, START_PATTERN_MIRROR);
        if (range != null)
        {
          result[3] = new ResultPoint(range[1], y);
          result[7] = new ResultPoint(range[0], y);
          found = true;
          break;
        }
      }
    }

    
    if (found) 
      adjustPoints(result, false);
    else 
    {
      // Not found in normal orientation, try upside down
      int halfWidth = width >> 1;
      
      // Points from the normal search are discarded.
      result = new ResultPoint[8];
  
      // Upside down, the start pattern appears reversed in the right half. The bottom-most row
      // holds the top of the symbol, and range[1] is the outer end.
      for (y = height - 1; y > 0; y--) 
      {
        range = checkPattern(image, halfWidth, y, halfWidth, true, STOP_PATTERN);
        if (range!=null)
        {
          result[0] = new ResultPoint(range[1], y); 
          result[4] = new ResultPoint(range[0], y);
          found = true;
          break;
        }
      }
  
      if (found) 
      {
        found = false;
        for (y = 0; y < height; y++)
        {
          range = checkPattern(image, halfWidth, y, halfWidth, true, STOP_PATTERN);
          if (range!=null)
          {
            result[1] = new ResultPoint(range[1], y); 
            result[5] = new ResultPoint(range[0], y);
            found = true;
            break;
          }          
        }
      }
  
      if (found) 
      {
        found = false;
        for (y = height - 1; y > 0; y--)
        {
          // The mirror pattern is searched in the left half, read reversed and starting black.
          range = checkPattern(image, 0, y, halfWidth, false, STOP_PATTERN_MIRROR);
          if(range!=null)
          {
            result[2] = new ResultPoint(range[0], y);
            result[6] = new ResultPoint(range[1], y);
            found = true;
            break;
          }          
        }
      }
      
      if (found) 
      {
        found = false;
        for (y = 0; y < height; y++) 
        {
          range = checkPattern(image, 0, y, halfWidth, false, STOP_PATTERN_MIRROR);
          if(range!=null)
          {
            result[3] = new ResultPoint(range[0], y);
            result[7] = new ResultPoint(range[1], y);
            found = true;
            break;
          }          
        }
      }
      // Null when any of the four rows is missing.
      if (!found)
        result = null;
      else
        adjustPoints(result, true);
    }
    
    return result;
  }

  /**
   * Scans a part of one row for runs of alternating colour whose widths
   * match the given pattern proportions.

   @param image image to search
   @param originX first column to scan
   @param y row to scan
   @param width number of columns to scan
   @param whiteFirst whether the first run counted is white
   @param pattern relative widths of the runs
   @return start and end column of the match, or null if there is none

   */
  private static int[] checkPattern(BitMatrix image, int originX, int y,
                                               int width,
                                               boolean whiteFirst,
                                               int[] pattern) {
    int lenPattern = pattern.length;
    int[] counters = new int[lenPattern];
    int i;
    boolean isWhite = whiteFirst;
    int counterPosition = 0;
    int patternStart = originX;
    for (i = originX; i < originX + width; i++)
    {
      boolean pixel = image.get(i, y);
      // pixel is true for black, so the XOR is true while the pixel keeps the colour of the
      // current run.
      if (pixel ^ isWhite)
      {
        counters[counterPosition]++;
      }
      else // colour changes
      {
        if (counterPosition == lenPattern - 1)
        {
          // Score how closely the counted runs match the pattern;
          // values are fixed point with 8 fraction bits
          int totalCounters = 0;
          int totalPattern = 0;
          for (int j = 0; j < lenPattern; j++)
          {
            totalCounters += counters[j];
            totalPattern += pattern[j];
          }
          
          int patternVariance;
          // Runs narrower than one pixel per module cannot match.
          if (totalCounters < totalPattern)
          {
            patternVariance = Integer.MAX_VALUE;
          }
          else
          {
            // Calculate allowed variance of a single run
            int unitBarWidth = (totalCounters << 8) / totalPattern;
            // The allowed deviation per run is 204/256, about 0.8 module. Example: 34 px over 17
            // modules gives unitBarWidth 512 and a limit of 408, which is 1.6 px.
            int maxIndividualVariance = unitBarWidth * 204 >> 8;
            int totalVariance = 0;
            boolean tooFar = false;
            // Calculate divergence
            for (int j = 0; j < lenPattern; j++)
            {
              int counter = counters[j] << 8;
              int scaledPattern = pattern[j] * unitBarWidth;
              int variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
              if (variance > maxIndividualVariance)
              {
                tooFar = true;
                break;
              }
              totalVariance += variance;
            }
  
            // Calculate average variance
            patternVariance = tooFar ? Integer.MAX_VALUE : totalVariance / totalCounters;
          }
  
          // The average deviation per pixel must stay under 107/256, about 0.42. The end column is
          // the first pixel past the last run.
          if (patternVariance < 107)
            return new int[] { patternStart, i };
          // Drop the first two runs and go on
          patternStart += counters[0] + counters[1];
          // Dropping a black-white pair keeps the run colours aligned with the pattern, and
          // patternStart moves past the dropped runs.
          for (int j = 2; j < lenPattern; j++) 
              counters[j - 2] = counters[j];
          counters[lenPattern - 2] = 0;
          counters[lenPattern - 1] = 0;
          counterPosition--;
        } // if (counterPosition == lenPattern - 1)
        else
          counterPosition++;
        // A new run starts with the pixel that changed colour.
        counters[counterPosition] = 1;
        isWhite = !isWhite;
      }
    }
    
    // A match is scored only when a colour change follows its last run, so a match ending at the
    // scan limit is not returned.
    return null;
  }
  
}
