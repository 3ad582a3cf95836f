package unnamed;

final class BitMatrixParser {

  private final BitMatrix bitMatrix;
  private Version parsedVersion;
  private FormatInformation parsedFormatInfo;

  /**
   * Valid sizes are 21, 25, 29 and so on: at least 21 and one more than a multiple of four.
   */
  BitMatrixParser(BitMatrix image) throws FormatException2 {
    int dimension = image.dimension;
    if (dimension < 21 || (dimension & 0x03) != 1) {
      throw FormatException2.getInstance();
    }
    this.bitMatrix = image;
  }

  final FormatInformation readFormatInformation() throws FormatException2 {

    // Cached after the first successful decode.
    if (parsedFormatInfo != null) {
      return parsedFormatInfo;
    }

    // Read top-left format info bits
    int formatInfoBits1 = 0;
    // Copy one: row 8 at 0..5, 7, 8, then up column 8 at 7, 5..0, giving 15 bits with the first
    // read most significant.
    for (int i = 0; i < 6; i++) {
      formatInfoBits1 = addBit(i, 8, formatInfoBits1);
    }
    // .. and skip a bit in the timing pattern ...
    formatInfoBits1 = addBit(7, 8, formatInfoBits1);
    formatInfoBits1 = addBit(8, 8, formatInfoBits1);
    formatInfoBits1 = addBit(8, 7, formatInfoBits1);
    // .. and skip a bit in the timing pattern ...
    for (int j = 5; j >= 0; j--) {
      formatInfoBits1 = addBit(8, j, formatInfoBits1);
    }

    // Read the top-right/bottom-left pattern too
    int dimension = bitMatrix.dimension;
    int formatInfoBits2 = 0;
    // Copy two, also first bit most significant: 7 bits up column 8 from its bottom end, then 8
    // bits along row 8 to its far edge: 15 bits.
    int jMin = dimension - 7;
    for (int j = dimension - 1; j >= jMin; j--) {
      formatInfoBits2 = addBit(8, j, formatInfoBits2);
    }
    for (int i = dimension - 8; i < dimension; i++) {
      formatInfoBits2 = addBit(i, 8, formatInfoBits2);
    }

    // A null result is turned into a format error.
    parsedFormatInfo = FormatInformation.decodeFormatInformation(formatInfoBits1, formatInfoBits2);
    if (parsedFormatInfo != null) {
      return parsedFormatInfo;
    }
    throw FormatException2.getInstance();
  }

  final Version readVersion() throws FormatException2 {

    if (parsedVersion != null) {
      return parsedVersion;
    }

    int dimension = bitMatrix.dimension;

    // Example: dimension 45 gives (45 - 17) / 4 = 7. Versions up to 6 come from the size alone and
    // are not cached.
    int provisionalVersion = (dimension - 17) >> 2;
    if (provisionalVersion <= 6) {
      return Version.getVersionForNumber(provisionalVersion);
    }

    // Read top-right version info: 3 wide by 6 tall
    int versionBits = 0;
    // The block covers the three positions dimension-11 to dimension-9 over 6 lines: 18 bits.
    final int ijMin = dimension - 11;
    for (int j = 5; j >= 0; j--) {
      for (int i = dimension - 9; i >= ijMin; i--) {
        versionBits = addBit(i, j, versionBits);
      }
    }

    parsedVersion = Version.decodeVersionInformation(versionBits);
    // A decoded version counts only if its size matches the actual matrix.
    if (parsedVersion != null && parsedVersion.getDimension() == dimension) {
      return parsedVersion;
    }

    // Hmm, failed. Try bottom left: 6 wide by 3 tall
    versionBits = 0;
    for (int i = 5; i >= 0; i--) {
      for (int j = dimension - 9; j >= ijMin; j--) {
        versionBits = addBit(i, j, versionBits);
      }
    }

    parsedVersion = Version.decodeVersionInformation(versionBits);
    if (parsedVersion != null && parsedVersion.getDimension() == dimension) {
      return parsedVersion;
    }

    throw FormatException2.getInstance();
  }

  /**
   * Shifts the bit at (i, j) into the low end of bits.
   */
  private int addBit(int i, int j, int bits) {
    return bitMatrix.get(i, j)?bits << 1 | 1:bits << 1;
  }

  /**
   * <p>Reads the data bits of the {@link BitMatrix} in the correct order to
   * reconstruct the codeword bytes contained within the QR Code.</p>
   *
   * @return bytes encoded within the QR Code
   * @throws FormatException2 if the exact number of bytes expected is not read
   */
  final byte[] readCodewords() throws FormatException2 {

    FormatInformation formatInfo = readFormatInformation();
    Version version = readVersion();

    // Remove the data mask of the format used in this QR Code from the matrix
    DataMask dataMask = DataMask.forReference(formatInfo.getDataMask());
    int dimension = bitMatrix.dimension;
    // The data bits below are read from bitMatrix itself after this call.
    dataMask.unmaskBitMatrix(bitMatrix, dimension);

    BitMatrix functionPattern = version.buildFunctionPattern();

    boolean readingUp = true;
    byte[] result = new byte[version.getTotalCodewords()];
    int resultOffset = 0;
    int currentByte = 0;
    int bitsRead = 0;
    // Read columns in pairs, from right to left
    for (int j = dimension - 1; j > 0; j -= 2) {
      // After this step the pairs are (5,4), (3,2) and (1,0).
      if (j == 6) {
        // Skip the column holding the vertical timing pattern
        j--;
      }
      // Read alternatingly from bottom to top then top to bottom
      for (int count = 0; count < dimension; count++) {
        // The first pair runs bottom-up; each later pair reverses direction.
        int i = readingUp?dimension - 1 - count:count;
        for (int col = 0; col < 2; col++) {
          // Ignore bits covered by the function pattern
          if (!functionPattern.get(j - col, i)) {
            // Read a bit
            bitsRead++;
            currentByte <<= 1;
            if (this.bitMatrix.get(j - col, i)) {
              currentByte |= 1;
            }
            // If we've made a whole byte, save it off
            if (bitsRead == 8) {
              result[resultOffset++] = (byte)currentByte;
              bitsRead = 0;
              currentByte = 0;
            }
          }
        }
      }
      readingUp ^= true; // switch directions
    }
    // Bits left over that do not fill a byte are dropped; only the count of full bytes is checked.
    if (resultOffset != version.getTotalCodewords()) {
      throw FormatException2.getInstance();
    }
    return result;
  }
}
