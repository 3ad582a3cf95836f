package unnamed;

/**
 * Base for decoders that write a GTIN as "(01)9" plus twelve digits read from the bit stream and a
 * check digit.
 */
abstract class GtinDecoder extends StreamDecoder {

  GtinDecoder(BitArray bits) {
    super(bits);
  }

  protected final void appendGtin(StringBuffer buf, int currentPos) {
    buf.append("(01)");
    // checkStart marks the '9', so the check digit covers that '9' plus the 12 digits read below:
    // 13 digits.
    int checkStart = buf.length();
    buf.append('9');
    appendDigitsWithCheck(buf, currentPos, checkStart);
  }

  // Appends four zero-padded 3-digit groups, then the check digit over the 13 digits from checkStart
  protected final void appendDigitsWithCheck(StringBuffer buf, int currentPos, int checkStart) {
    for (int group = 0; group < 4; ++group) {
      // Each 10-bit field becomes a three-digit group with leading zeros, e.g. 7 becomes 007.
      int value = bitReader.readBits(currentPos + group * 10, 10);
      if (value / 100 == 0) {
        buf.append('0');
      }
      if (value / 10 == 0) {
        buf.append('0');
      }
      buf.append(value);
    }

    int checkDigit = 0;
    for (int i = 0; i < 13; ++i) {
      int digit = buf.charAt(i + checkStart) - 48;
      // Offsets 0, 2, 4... from checkStart weigh 3; odd offsets weigh 1.
      checkDigit += (i & 0x1) == 0 ? digit * 3 : digit;
    }
    // Example: a sum of 47 gives 10 - 7 = 3; a sum divisible by 10 gives 10, mapped to 0.
    checkDigit = 10 - checkDigit % 10;
    if (checkDigit == 10)
      checkDigit = 0;
    buf.append(checkDigit);
  }
}
