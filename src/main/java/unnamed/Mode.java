/*
 * Fixed instances are looked up from a mode indicator through the FOR_BITS table, and
 * characterCountBits picks the count width for a version by its band.
 */
package unnamed;

/**
 * The QR segment modes, by their 4-bit indicator, with the width of the character count that
 * follows the indicator for versions 1-9, 10-26 and 27-40.
 */
final class Mode {

  /**
   * Modes whose widths are all 0 make characterCountBits return 0 at every version.
   */
  static final Mode TERMINATOR = new Mode(new int[] { 0, 0, 0 }, 0x00);
  static final Mode NUMERIC = new Mode(new int[] { 10, 12, 14 }, 0x01);
  static final Mode ALPHANUMERIC = new Mode(new int[] { 9, 11, 13 }, 0x02);
  static final Mode STRUCTURED_APPEND = new Mode(new int[] { 0, 0, 0 }, 0x03);
  static final Mode BYTE = new Mode(new int[] { 8, 16, 16 }, 0x04);
  static final Mode FNC1_FIRST_POSITION = new Mode(new int[] { 0, 0, 0 }, 0x05);
  static final Mode ECI = new Mode(new int[] { 0, 0, 0 }, 0x07);
  static final Mode KANJI = new Mode(new int[] { 8, 10, 12 }, 0x08);
  static final Mode FNC1_SECOND_POSITION = new Mode(new int[] { 0, 0, 0 }, 0x09);

  /**
   * Indexed by indicator value; slot 6 is null because no mode has indicator 6, so forBits rejects
   * it.
   */
  private static final Mode[] FOR_BITS = {
      TERMINATOR, NUMERIC, ALPHANUMERIC, STRUCTURED_APPEND, BYTE, FNC1_FIRST_POSITION, null, ECI,
      KANJI, FNC1_SECOND_POSITION };

  private final int[] characterCountBitsForVersions;
  private final int bits;

  private Mode(int[] characterCountBitsForVersions, int bits) {
    this.characterCountBitsForVersions = characterCountBitsForVersions;
    this.bits = bits;
  }

  /**
   * @throws IllegalArgumentException if the bits name no mode
   */
  static Mode forBits(int bits) {
    if (bits < 0 || bits >= FOR_BITS.length || FOR_BITS[bits] == null) {
      throw new IllegalArgumentException();
    }
    return FOR_BITS[bits];
  }

  int characterCountBits(Version version) {
    int number = version.getVersionNumber();
    // Versions up to 9 use index 0, 10 to 26 index 1, and above 26 index 2; for example BYTE gives
    // 8 bits at version 9 and 16 at version 10.
    return characterCountBitsForVersions[number <= 9 ? 0 : number <= 26 ? 1 : 2];
  }

  public String toString() {
    return String.valueOf(bits);
  }
}
