package unnamed;

/**
 * A QR code version (1 to 40): its size, alignment pattern positions and error correction blocks
 * per level, as the QR code specification (ISO/IEC 18004) lists them.
 */
public final class Version {

  /**
   * Per version, for the levels L, M, Q and H in turn: EC codewords per block, then the count and
   * data codewords of the first block group, then those of the second group (0, 0 if none).
   */
  private static final int[][] EC_BLOCKS = {
    {7, 1, 19, 0, 0,  10, 1, 16, 0, 0,  13, 1, 13, 0, 0,  17, 1, 9, 0, 0},
    {10, 1, 34, 0, 0,  16, 1, 28, 0, 0,  22, 1, 22, 0, 0,  28, 1, 16, 0, 0},
    {15, 1, 55, 0, 0,  26, 1, 44, 0, 0,  18, 2, 17, 0, 0,  22, 2, 13, 0, 0},
    {20, 1, 80, 0, 0,  18, 2, 32, 0, 0,  26, 2, 24, 0, 0,  16, 4, 9, 0, 0},
    {26, 1, 108, 0, 0,  24, 2, 43, 0, 0,  18, 2, 15, 2, 16,  22, 2, 11, 2, 12},
    {18, 2, 68, 0, 0,  16, 4, 27, 0, 0,  24, 4, 19, 0, 0,  28, 4, 15, 0, 0},
    {20, 2, 78, 0, 0,  18, 4, 31, 0, 0,  18, 2, 14, 4, 15,  26, 4, 13, 1, 14},
    {24, 2, 97, 0, 0,  22, 2, 38, 2, 39,  22, 4, 18, 2, 19,  26, 4, 14, 2, 15},
    {30, 2, 116, 0, 0,  22, 3, 36, 2, 37,  20, 4, 16, 4, 17,  24, 4, 12, 4, 13},
    {18, 2, 68, 2, 69,  26, 4, 43, 1, 44,  24, 6, 19, 2, 20,  28, 6, 15, 2, 16},
    {20, 4, 81, 0, 0,  30, 1, 50, 4, 51,  28, 4, 22, 4, 23,  24, 3, 12, 8, 13},
    {24, 2, 92, 2, 93,  22, 6, 36, 2, 37,  26, 4, 20, 6, 21,  28, 7, 14, 4, 15},
    {26, 4, 107, 0, 0,  22, 8, 37, 1, 38,  24, 8, 20, 4, 21,  22, 12, 11, 4, 12},
    {30, 3, 115, 1, 116,  24, 4, 40, 5, 41,  20, 11, 16, 5, 17,  24, 11, 12, 5, 13},
    {22, 5, 87, 1, 88,  24, 5, 41, 5, 42,  30, 5, 24, 7, 25,  24, 11, 12, 7, 13},
    {24, 5, 98, 1, 99,  28, 7, 45, 3, 46,  24, 15, 19, 2, 20,  30, 3, 15, 13, 16},
    {28, 1, 107, 5, 108,  28, 10, 46, 1, 47,  28, 1, 22, 15, 23,  28, 2, 14, 17, 15},
    {30, 5, 120, 1, 121,  26, 9, 43, 4, 44,  28, 17, 22, 1, 23,  28, 2, 14, 19, 15},
    {28, 3, 113, 4, 114,  26, 3, 44, 11, 45,  26, 17, 21, 4, 22,  26, 9, 13, 16, 14},
    {28, 3, 107, 5, 108,  26, 3, 41, 13, 42,  30, 15, 24, 5, 25,  28, 15, 15, 10, 16},
    {28, 4, 116, 4, 117,  26, 17, 42, 0, 0,  28, 17, 22, 6, 23,  30, 19, 16, 6, 17},
    {28, 2, 111, 7, 112,  28, 17, 46, 0, 0,  30, 7, 24, 16, 25,  24, 34, 13, 0, 0},
    {30, 4, 121, 5, 122,  28, 4, 47, 14, 48,  30, 11, 24, 14, 25,  30, 16, 15, 14, 16},
    {30, 6, 117, 4, 118,  28, 6, 45, 14, 46,  30, 11, 24, 16, 25,  30, 30, 16, 2, 17},
    {26, 8, 106, 4, 107,  28, 8, 47, 13, 48,  30, 7, 24, 22, 25,  30, 22, 15, 13, 16},
    {28, 10, 114, 2, 115,  28, 19, 46, 4, 47,  28, 28, 22, 6, 23,  30, 33, 16, 4, 17},
    {30, 8, 122, 4, 123,  28, 22, 45, 3, 46,  30, 8, 23, 26, 24,  30, 12, 15, 28, 16},
    {30, 3, 117, 10, 118,  28, 3, 45, 23, 46,  30, 4, 24, 31, 25,  30, 11, 15, 31, 16},
    {30, 7, 116, 7, 117,  28, 21, 45, 7, 46,  30, 1, 23, 37, 24,  30, 19, 15, 26, 16},
    {30, 5, 115, 10, 116,  28, 19, 47, 10, 48,  30, 15, 24, 25, 25,  30, 23, 15, 25, 16},
    {30, 13, 115, 3, 116,  28, 2, 46, 29, 47,  30, 42, 24, 1, 25,  30, 23, 15, 28, 16},
    {30, 17, 115, 0, 0,  28, 10, 46, 23, 47,  30, 10, 24, 35, 25,  30, 19, 15, 35, 16},
    {30, 17, 115, 1, 116,  28, 14, 46, 21, 47,  30, 29, 24, 19, 25,  30, 11, 15, 46, 16},
    {30, 13, 115, 6, 116,  28, 14, 46, 23, 47,  30, 44, 24, 7, 25,  30, 59, 16, 1, 17},
    {30, 12, 121, 7, 122,  28, 12, 47, 26, 48,  30, 39, 24, 14, 25,  30, 22, 15, 41, 16},
    {30, 6, 121, 14, 122,  28, 6, 47, 34, 48,  30, 46, 24, 10, 25,  30, 2, 15, 64, 16},
    {30, 17, 122, 4, 123,  28, 29, 46, 14, 47,  30, 49, 24, 10, 25,  30, 24, 15, 46, 16},
    {30, 4, 122, 18, 123,  28, 13, 46, 32, 47,  30, 48, 24, 14, 25,  30, 42, 15, 32, 16},
    {30, 20, 117, 4, 118,  28, 40, 47, 7, 48,  30, 43, 24, 22, 25,  30, 10, 15, 67, 16},
    {30, 19, 118, 6, 119,  28, 18, 47, 31, 48,  30, 34, 24, 34, 25,  30, 20, 15, 61, 16},
  };

  /**
   * The BCH(18,6) generator of the version information, x^12+x^11+x^10+x^9+x^8+x^5+x^2+1.
   */
  private static final int VERSION_INFO_POLY = 0x1F25;

  private static final Version[] VERSIONS = new Version[40];

  static {
    for (int i = 0; i < VERSIONS.length; i++) {
      VERSIONS[i] = new Version(i + 1);
    }
  }

  private final int versionNumber;
  private final int[] alignmentPatternCenters;
  private final ECBlocks[] ecBlocks;
  private final int totalCodewords;

  private Version(int versionNumber) {
    this.versionNumber = versionNumber;
    this.alignmentPatternCenters = computeAlignmentPatternCenters(versionNumber);
    int[] row = EC_BLOCKS[versionNumber - 1];
    ecBlocks = new ECBlocks[4];
    for (int level = 0; level < 4; level++) {
      int k = level * 5;
      ECBlock[] blocks = row[k + 3] == 0
          ? new ECBlock[] { new ECBlock(row[k + 1], row[k + 2]) }
          : new ECBlock[] { new ECBlock(row[k + 1], row[k + 2]), new ECBlock(row[k + 3], row[k + 4]) };
      ecBlocks[level] = new ECBlocks(row[k], blocks);
    }
    int total = 0;
    ECBlock[] blocks = ecBlocks[0].getBlockArray();
    for (int i = 0; i < blocks.length; i++) {
      total += blocks[i].getCount() * (blocks[i].getDataCodewords() + ecBlocks[0].getECCodewordsPerBlock());
    }
    this.totalCodewords = total;
  }

  /**
   * Alignment patterns sit at 6 and at the last row/column (dimension - 7), with the ones between
   * spaced evenly back from the last by an even step; version 32 is the one exception to the step
   * rule.
   */
  private static int[] computeAlignmentPatternCenters(int version) {
    if (version == 1) {
      return new int[0];
    }
    int count = version / 7 + 2;
    int last = 4 * version + 10;
    int step = version == 32 ? 26 : ((4 * version + 2 * count + 1) / (2 * count - 2)) * 2;
    int[] centers = new int[count];
    centers[0] = 6;
    for (int i = count - 1; i > 0; i--) {
      centers[i] = last - (count - 1 - i) * step;
    }
    return centers;
  }

  public int getVersionNumber() {
    return versionNumber;
  }

  public int[] getAlignmentPatternCenters() {
    return alignmentPatternCenters;
  }

  public int getTotalCodewords() {
    return totalCodewords;
  }

  public int getDimension() {
    return 17 + 4 * versionNumber;
  }

  public ECBlocks getECBlocks(ErrorCorrectionLevel ecLevel) {
    return ecBlocks[ecLevel.getOrdinal()];
  }

  /**
   * @throws IllegalArgumentException if the number is not 1 to 40
   */
  public static Version getVersionForNumber(int versionNumber) {
    if (versionNumber < 1 || versionNumber > 40) {
      throw new IllegalArgumentException();
    }
    return VERSIONS[versionNumber - 1];
  }

  /**
   * @throws FormatException2 if no version has that many modules a side
   */
  public static Version getVersionForDimension(int dimension) throws FormatException2 {
    if ((dimension & 3) != 1) {
      throw FormatException2.getInstance();
    }
    try {
      return getVersionForNumber((dimension - 17) >> 2);
    } catch (IllegalArgumentException iae) {
      throw FormatException2.getInstance();
    }
  }

  /**
   * The 18 version information bits of versions 7 and up: the 6-bit version number followed by
   * its 12 BCH check bits.
   */
  static int versionInformationBits(int versionNumber) {
    int value = versionNumber << 12;
    for (int bit = 17; bit >= 12; bit--) {
      if ((value & (1 << bit)) != 0) {
        value ^= VERSION_INFO_POLY << (bit - 12);
      }
    }
    return (versionNumber << 12) | value;
  }

  /**
   * @return the version whose information bits differ from versionBits in at most 3 bits (the
   *         fewest), or null
   */
  static Version decodeVersionInformation(int versionBits) {
    int bestDifference = 4;
    int bestVersion = 0;
    for (int version = 7; version <= 40; version++) {
      int difference = FormatInformation.numBitsDiffering(versionBits, versionInformationBits(version));
      if (difference < bestDifference) {
        bestDifference = difference;
        bestVersion = version;
      }
    }
    return bestVersion == 0 ? null : getVersionForNumber(bestVersion);
  }

  /**
   * @return the modules that hold no data: finder patterns with their separators and format
   *         information, timing patterns, alignment patterns and version information
   */
  BitMatrix buildFunctionPattern() {
    int dimension = getDimension();
    BitMatrix bitMatrix = new BitMatrix(dimension);
    bitMatrix.setRegion(0, 0, 9, 9);
    bitMatrix.setRegion(dimension - 8, 0, 8, 9);
    bitMatrix.setRegion(0, dimension - 8, 9, 8);
    int max = alignmentPatternCenters.length;
    for (int x = 0; x < max; x++) {
      for (int y = 0; y < max; y++) {
        // The three corners that hold finder patterns have no alignment pattern
        if ((x == 0 && (y == 0 || y == max - 1)) || (x == max - 1 && y == 0)) {
          continue;
        }
        bitMatrix.setRegion(alignmentPatternCenters[x] - 2, alignmentPatternCenters[y] - 2, 5, 5);
      }
    }
    bitMatrix.setRegion(6, 9, 1, dimension - 17);
    bitMatrix.setRegion(9, 6, dimension - 17, 1);
    if (versionNumber > 6) {
      bitMatrix.setRegion(dimension - 11, 0, 3, 6);
      bitMatrix.setRegion(0, dimension - 11, 6, 3);
    }
    return bitMatrix;
  }

  public String toString() {
    return String.valueOf(versionNumber);
  }

  /**
   * The error correction blocks of one version at one level: the EC codewords each block carries,
   * and the groups of blocks by data length.
   */
  public static final class ECBlocks {

    private final int ecCodewordsPerBlock;
    private final ECBlock[] blocks;

    ECBlocks(int ecCodewordsPerBlock, ECBlock[] blocks) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.blocks = blocks;
    }

    public int getECCodewordsPerBlock() {
      return ecCodewordsPerBlock;
    }

    public ECBlock[] getBlockArray() {
      return blocks;
    }
  }
}
