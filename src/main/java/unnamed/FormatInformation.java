package unnamed;

/**
 * The 15 format information bits of a QR code: the error correction level (2 bits) and the data
 * mask (3 bits), followed by 10 BCH check bits, the whole XORed with 0x5412.
 */
final class FormatInformation {

  private static final int FORMAT_INFO_MASK_QR = 0x5412;

  /**
   * The BCH(15,5) generator, x^10+x^8+x^5+x^4+x^2+x+1.
   */
  private static final int FORMAT_INFO_POLY = 0x537;

  private final ErrorCorrectionLevel errorCorrectionLevel;
  private final byte dataMask;

  private FormatInformation(int formatInfo) {
    errorCorrectionLevel = ErrorCorrectionLevel.forBits((formatInfo >> 3) & 0x03);
    dataMask = (byte) (formatInfo & 0x07);
  }

  static int numBitsDiffering(int a, int b) {
    int value = a ^ b;
    int count = 0;
    while (value != 0) {
      value &= value - 1;
      count++;
    }
    return count;
  }

  /**
   * The masked 15 bits that carry the 5 data bits.
   */
  static int formatInformationBits(int data) {
    int value = data << 10;
    for (int bit = 14; bit >= 10; bit--) {
      if ((value & (1 << bit)) != 0) {
        value ^= FORMAT_INFO_POLY << (bit - 10);
      }
    }
    return ((data << 10) | value) ^ FORMAT_INFO_MASK_QR;
  }

  /**
   * @param maskedFormatInfo1 the bits read around the top-left finder pattern
   * @param maskedFormatInfo2 the copy read beside the other two finder patterns
   * @return the format whose bits differ from either copy in at most 3 bits (the fewest), or null
   */
  static FormatInformation decodeFormatInformation(int maskedFormatInfo1, int maskedFormatInfo2) {
    int bestDifference = 4;
    int bestFormatInfo = -1;
    for (int data = 0; data < 32; data++) {
      int bits = formatInformationBits(data);
      int difference = Math.min(numBitsDiffering(maskedFormatInfo1, bits), numBitsDiffering(maskedFormatInfo2, bits));
      if (difference < bestDifference) {
        bestDifference = difference;
        bestFormatInfo = data;
      }
    }
    return bestFormatInfo < 0 ? null : new FormatInformation(bestFormatInfo);
  }

  ErrorCorrectionLevel getErrorCorrectionLevel() {
    return errorCorrectionLevel;
  }

  byte getDataMask() {
    return dataMask;
  }
}
