package unnamed;

/**
 * A character set named by an ECI (Extended Channel Interpretation) designator in a QR code, with
 * its Java encoding name.
 */
final class EciCharset {

  /**
   * Encoding names indexed by ECI value; null where the value names no character set here.
   */
  private static final String[] NAMES = {
      "Cp437", "ISO-8859-1", "Cp437", "ISO-8859-1", "ISO-8859-2", "ISO-8859-3", "ISO-8859-4",
      "ISO-8859-5", "ISO-8859-6", "ISO-8859-7", "ISO-8859-8", "ISO-8859-9", "ISO-8859-10",
      "ISO-8859-11", null, "ISO-8859-13", "ISO-8859-14", "ISO-8859-15", "ISO-8859-16", null,
      "Shift_JIS", "windows-1250", "windows-1251", "windows-1252", "windows-1256", "UTF-16BE",
      "UTF-8", "US-ASCII", "Big5", "GB2312", "EUC-KR" };

  private final String name;

  private EciCharset(String name) {
    this.name = name;
  }

  /**
   * @return the character set of the ECI value, or null if it is not known
   */
  static EciCharset forValue(int value) {
    if (value < 0 || value >= NAMES.length || NAMES[value] == null) {
      return null;
    }
    return new EciCharset(NAMES[value]);
  }

  String getName() {
    return name;
  }
}
