package unnamed;

/**
 * Thresholds each 8x8 block against a local average. Images under 40 pixels in either dimension
 * use the global histogram instead.
 */
public final class HybridBinarizer extends HistogramBinarizer {

  private BitMatrix matrix;

  public HybridBinarizer(LuminanceSource source) {
    super(source);
    matrix = null;
  }

  @Override
  public final BitMatrix getBlackMatrix() throws NotFoundException {

    // Computed once, then returned as is on later calls.
    if (matrix == null) {
      LuminanceSource source = getLuminanceSource();
      int width = source.getWidth();
      int height = source.getHeight();
      // 40 pixels gives at least 5 blocks each way, which the 5x5 window needs.
      if (width >= 40 && height >= 40) {
        byte[] luminances = source.getMatrix();
        // Block counts round up: width 45 gives 5 full blocks plus one partial, 6 in all.
        int subWidth = width >> 3;
        if ((width & 0x07) != 0) {
          subWidth++;
        }
        int subHeight = height >> 3;
        if ((height & 0x07) != 0) {
          subHeight++;
        }
        int[][] blackPoints = calculateBlackPoints(luminances, subWidth, subHeight, width, height);

        matrix = new BitMatrix(width, height);
        calculateThresholdForBlock(luminances, subWidth, subHeight, width, height, blackPoints, matrix);
      } else {
        // If the image is too small, fall back to the global histogram approach.
        matrix = super.getBlackMatrix();
      }
    }
    return matrix;
  }

  /**
   * Computes a black point for each 8x8 block of pixels.
   *
   * @param luminances source image's pixel luminances
   * @param subWidth    number of blocks per row
   * @param subHeight   number of blocks per column
   * @param width       original image width
   * @param height      original image height
   * @return the black point of every block
   */
  private static int[][] calculateBlackPoints(byte[] luminances, int subWidth, int subHeight, int width, int height) {
    int[][] blackPoints = new int[subHeight][subWidth];
    // for each 8x8 block
    for (int y = 0; y < subHeight; y++) {
      int yoffset = y << 3;
      if (yoffset + 8 >= height) {// the last block is moved up to end at the image border
        yoffset = height - 8;
      }
      for (int x = 0; x < subWidth; x++) {
        int xoffset = x << 3;
        if (xoffset + 8 >= width) {
          xoffset = width - 8;
        }
        int sum = 0;// sum of the pixel luminances in this 8x8 block
        int min = 0xFF;
        int max = 0;// min and max pixel luminance in this 8x8 block
        for (int yy = 0; yy < 8; yy++) {
          int offset = ((yoffset + yy) * width) + xoffset;
          for (int xx = 0; xx < 8; xx++) {
            int pixel = luminances[offset + xx] & 0xFF;
            sum += pixel;
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
          }
        }

        int average = sum >> 6;//sum / 64
        if (max - min > 24) {
          // Enough contrast: use the average of the block.
          blackPoints[y][x] = average;
        } else if (max == 0) {// an all-black block gets 1 so its pixels still count as black
          blackPoints[y][x] = 1;
        } else {
          // Little contrast: the block is probably one color, use half its minimum.
          blackPoints[y][x] = min >> 1;
        }
      }
    }
    return blackPoints;
  }

  /**
   * Thresholds each 8x8 block against the average black point of the 5x5 blocks
   * around it, with the window clamped to the image edges.
   */
  private static void calculateThresholdForBlock(byte[] luminances, int subWidth, int subHeight, int width,
                                                 int height, int[][] blackPoints, BitMatrix matrix) {
    for (int y = 0; y < subHeight; y++) {
      int yoffset = y << 3;// y * 8
      if (yoffset + 8 >= height) {
        yoffset = height - 8;
      }
      
      // center row of the 5x5 window, kept two blocks away from the edges
      int yy = y > 1 ? y : 2;
      // With exactly 5 blocks, yy is always 2, so every block shares one window.
      if (yy >= subHeight - 2) {
        yy = subHeight - 3;
      }
      for (int x = 0; x < subWidth; x++) {
        int xoffset = x << 3;// x * 8
        if (xoffset + 8 >= width) {
          xoffset = width - 8;
        }
        
        // center column of the 5x5 window, kept two blocks away from the edges
        int xx = x > 1 ? x : 2;
        if (xx >= subWidth - 2) {
          xx = subWidth - 3;
        }
        
        int sum = 0;
        for (int top = yy - 2; top <= yy + 2; top++) {
          sum += blackPoints[top][xx - 2];
          sum += blackPoints[top][xx - 1];
          sum += blackPoints[top][xx];
          sum += blackPoints[top][xx + 1];
          sum += blackPoints[top][xx + 2];
        }
        
        // Example: black points summing to 2500 give a threshold of 100.
        int average = sum / 25;// 25 blocks in the 5x5 window
        thresholdBlock(luminances, xoffset, yoffset, average, width, matrix);
      }
    }
  }

  /**
   * Marks every pixel of the 8x8 block that is darker than the threshold as black.
   */
  private static void thresholdBlock(byte[] luminances, int xoffset, int yoffset, int threshold, int stride,
                                     BitMatrix matrix) {
    // offset moves one full image row per step, because stride is the image width.
    for (int y = 0, offset = (yoffset * stride) + xoffset; y < 8; y++, offset += stride) {
      for (int x = 0; x < 8; x++) {
        int pixel = luminances[offset + x] & 0xFF;
        // Only pixels strictly below the threshold are set; a pixel equal to it stays unset.
        if (pixel < threshold) {
          matrix.set(xoffset + x, yoffset + y);
        }
      }
    }
  }

}
