package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Searches a black and white image for the three finder patterns of a QR code: squares whose
 * cross-section runs black, white, black, white, black in the ratio 1:1:3:1:1.
 */
final class DetectorCore {

  /**
   * Rows are skipped so that a code of the largest version (177 modules) filling three quarters of
   * the image still has a scan through the centre of each finder pattern.
   */
  private static final int MAX_MODULES = 177;

  private final BitMatrix image;
  private final ResultPointCallback resultPointCallback;
  private final Vector possibleCenters = new Vector();
  private final int[] crossCheckStates = new int[5];

  DetectorCore(BitMatrix image, ResultPointCallback resultPointCallback) {
    this.image = image;
    this.resultPointCallback = resultPointCallback;
  }

  /**
   * @param hints not used by the search
   */
  FinderInfo findFinderPattern(Hashtable hints) throws NotFoundException {
    int maxI = image.height;
    int maxJ = image.width;
    int iSkip = (3 * maxI) / (4 * MAX_MODULES);
    if (iSkip < 1) {
      iSkip = 1;
    }
    int[] stateCount = new int[5];
    for (int i = iSkip - 1; i < maxI; i += iSkip) {
      for (int k = 0; k < 5; k++) {
        stateCount[k] = 0;
      }
      // States 0, 2 and 4 count black runs, 1 and 3 white runs
      int currentState = 0;
      for (int j = 0; j < maxJ; j++) {
        if (image.get(j, i)) {
          if ((currentState & 1) == 1) {
            currentState++;
          }
          stateCount[currentState]++;
        } else if ((currentState & 1) == 1) {
          stateCount[currentState]++;
        } else if (currentState == 4) {
          // A black, white, black, white, black run has just ended at j
          if (foundPatternCross(stateCount)) {
            handlePossibleCenter(stateCount, i, j);
          }
          // The last black and white runs may start the next candidate
          stateCount[0] = stateCount[2];
          stateCount[1] = stateCount[3];
          stateCount[2] = stateCount[4];
          stateCount[3] = 1;
          stateCount[4] = 0;
          currentState = 3;
        } else if (stateCount[currentState] > 0) {
          // Leading white pixels before the first black run are skipped
          stateCount[++currentState]++;
        }
      }
      if (currentState == 4 && foundPatternCross(stateCount)) {
        handlePossibleCenter(stateCount, i, maxJ);
      }
    }
    return orderBestPatterns(selectBestPatterns());
  }

  /**
   * Each run must be within half a module of 1 (or 3) modules, the module being a seventh of the
   * total.
   */
  private static boolean foundPatternCross(int[] stateCount) {
    int total = 0;
    for (int k = 0; k < 5; k++) {
      if (stateCount[k] == 0) {
        return false;
      }
      total += stateCount[k];
    }
    if (total < 7) {
      return false;
    }
    float moduleSize = total / 7.0f;
    float maxVariance = moduleSize / 2.0f;
    return Math.abs(moduleSize - stateCount[0]) < maxVariance
        && Math.abs(moduleSize - stateCount[1]) < maxVariance
        && Math.abs(3.0f * moduleSize - stateCount[2]) < 3.0f * maxVariance
        && Math.abs(moduleSize - stateCount[3]) < maxVariance
        && Math.abs(moduleSize - stateCount[4]) < maxVariance;
  }

  /**
   * end is the index just past the last black run; the centre is the middle of the centre run.
   */
  private static float centerFromEnd(int[] stateCount, int end) {
    return end - stateCount[4] - stateCount[3] - stateCount[2] / 2.0f;
  }

  /**
   * Confirms a horizontal candidate with vertical and horizontal runs through its centre, then
   * counts it towards a stored centre close to it, or stores it.
   */
  private void handlePossibleCenter(int[] stateCount, int i, int j) {
    int total = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
    float centerJ = centerFromEnd(stateCount, j);
    float centerI = crossCheck((int) centerJ, i, stateCount[2], total, false);
    if (Float.isNaN(centerI)) {
      return;
    }
    centerJ = crossCheck((int) centerI, (int) centerJ, stateCount[2], total, true);
    if (Float.isNaN(centerJ)) {
      return;
    }
    float moduleSize = total / 7.0f;
    for (int index = 0; index < possibleCenters.size(); index++) {
      FinderPattern center = (FinderPattern) possibleCenters.elementAt(index);
      if (center.aboutEquals(moduleSize, centerI, centerJ)) {
        possibleCenters.setElementAt(center.combine(centerI, centerJ, moduleSize), index);
        return;
      }
    }
    FinderPattern point = new FinderPattern(centerJ, centerI, moduleSize, 1);
    possibleCenters.addElement(point);
    if (resultPointCallback != null) {
      resultPointCallback.foundPossibleResultPoint(point);
    }
  }

  /**
   * Walks from (fixed, start) both ways along a column (or, when horizontal, along row fixed) and
   * measures the five runs around the start.
   *
   * @return the centre along the walk, or NaN when the runs do not form a finder pattern whose
   *         size is within 40% of originalTotal
   */
  private float crossCheck(int fixed, int start, int maxCount, int originalTotal, boolean horizontal) {
    int max = horizontal ? image.width : image.height;
    int[] stateCount = crossCheckStates;
    for (int k = 0; k < 5; k++) {
      stateCount[k] = 0;
    }
    // Backwards: the centre run, then a white and a black run, each of those two at most maxCount
    // long. The centre run has no limit: off the centre of a turned pattern, the crossing run is
    // longer than the run the scan found.
    int p = start;
    for (int state = 2; state >= 0; state--) {
      boolean black = state != 1;
      while (p >= 0 && isBlack(fixed, p, horizontal) == black && (state == 2 || stateCount[state] <= maxCount)) {
        stateCount[state]++;
        p--;
      }
      if ((state != 2 && stateCount[state] > maxCount) || (p < 0 && state > 0)) {
        return Float.NaN;
      }
    }
    // Forwards: the rest of the centre run, then a white and a black run
    p = start + 1;
    for (int state = 2; state <= 4; state++) {
      boolean black = state != 3;
      while (p < max && isBlack(fixed, p, horizontal) == black && (state == 2 || stateCount[state] <= maxCount)) {
        stateCount[state]++;
        p++;
      }
      if ((state != 2 && stateCount[state] > maxCount) || (p == max && state < 4)) {
        return Float.NaN;
      }
    }
    int total = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
    if (5 * Math.abs(total - originalTotal) >= 2 * originalTotal || !foundPatternCross(stateCount)) {
      return Float.NaN;
    }
    return centerFromEnd(stateCount, p);
  }

  private boolean isBlack(int fixed, int p, boolean horizontal) {
    return horizontal ? image.get(p, fixed) : image.get(fixed, p);
  }

  /**
   * Keeps the three centres found by the most scans; ties go to the module size closest to the
   * average.
   */
  private FinderPattern[] selectBestPatterns() throws NotFoundException {
    int size = possibleCenters.size();
    if (size < 3) {
      throw NotFoundException.getInstance();
    }
    if (size > 3) {
      float totalModuleSize = 0.0f;
      for (int index = 0; index < size; index++) {
        totalModuleSize += ((FinderPattern) possibleCenters.elementAt(index)).getEstimatedModuleSize();
      }
      DecodeResult.sortWithComparator(possibleCenters, new ModuleSizeComparator(totalModuleSize / size));
    }
    return new FinderPattern[] {
        (FinderPattern) possibleCenters.elementAt(0),
        (FinderPattern) possibleCenters.elementAt(1),
        (FinderPattern) possibleCenters.elementAt(2) };
  }

  /**
   * The top-left centre is the one facing the longest side. Seen from it, with y pointing down,
   * the top-right centre is reached turning clockwise towards the bottom-left one.
   */
  private static FinderInfo orderBestPatterns(FinderPattern[] patterns) {
    float d01 = ResultPoint.distance(patterns[0], patterns[1]);
    float d12 = ResultPoint.distance(patterns[1], patterns[2]);
    float d02 = ResultPoint.distance(patterns[0], patterns[2]);
    FinderPattern a;
    FinderPattern b;
    FinderPattern c;
    if (d12 >= d01 && d12 >= d02) {
      b = patterns[0];
      a = patterns[1];
      c = patterns[2];
    } else if (d02 >= d01 && d02 >= d12) {
      b = patterns[1];
      a = patterns[0];
      c = patterns[2];
    } else {
      b = patterns[2];
      a = patterns[0];
      c = patterns[1];
    }
    float cross = (a.getX() - b.getX()) * (c.getY() - b.getY()) - (a.getY() - b.getY()) * (c.getX() - b.getX());
    if (cross < 0.0f) {
      FinderPattern temp = a;
      a = c;
      c = temp;
    }
    return new FinderInfo(b, a, c);
  }
}
