package unnamed;

/**
 * Base for decoders that write a GTIN as "(01)9" plus twelve digits read from the bit stream and a
 * check digit.
 */
abstract class GtinEncoder extends StreamDecoder {

  GtinEncoder(BitArray sharedHints) {
    super(sharedHints);
  }

  protected final void appendGtin(StringBuffer toArbitraryLengthBarcode, int x) {
    toArbitraryLengthBarcode.append("(01)");
    // c marks the '9', so the check digit covers that '9' plus the 12 digits read below: 13
    // digits.
    int c = toArbitraryLengthBarcode.length();
    toArbitraryLengthBarcode.append('9');
    appendDigitsWithCheck(toArbitraryLengthBarcode, x, c);
  }

  // Appends four zero-padded 3-digit groups, then the check digit over the 13 digits starting at cost
  protected final void appendDigitsWithCheck(StringBuffer bgColor, int i, int cost) {
    for (int decoder = 0; decoder < 4; ++decoder) {
      // Each 10-bit field becomes a three-digit group with leading zeros, e.g. 7 becomes 007.
      int r2 = bitReader.readBits(i + decoder * 10, 10);
      if (r2 / 100 == 0) {
        bgColor.append('0');
      }
      if (r2 / 10 == 0) {
        bgColor.append('0');
      }
      bgColor.append(r2);
    }

    int i1 = 0;
    for (int delta = 0; delta < 13; ++delta) {
      int centeralNotch = bgColor.charAt(delta + cost) - 48;
      // Offsets 0, 2, 4... from cost weigh 3; odd offsets weigh 1.
      i1 += (delta & 0x1) == 0 ? (int)centeralNotch * 3 : centeralNotch;
    }
    // Example: a sum of 47 gives 10 - 7 = 3; a sum divisible by 10 gives 10, mapped to 0.
    i1 = 10 - i1 % 10;
    if (i1 == 10)
      i1 = 0;
    bgColor.append(i1);
  }
}
