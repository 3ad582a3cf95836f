package unnamed;

import java.util.Hashtable;

/**
 * Guesses the encoding of a byte segment that no ECI designator names: UTF-8 when the bytes are
 * well-formed UTF-8 holding at least one multi-byte character (or start with its byte order
 * mark), otherwise ISO-8859-1, the QR code default.
 */
final class CharsetDetector {

  private CharsetDetector() {
  }

  /**
   * @param hints not used
   */
  static String detect(byte[] bytes, Hashtable hints) {
    if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
      return "UTF-8";
    }
    boolean multiByte = false;
    int i = 0;
    while (i < bytes.length) {
      int b = bytes[i] & 0xFF;
      int following;
      if (b < 0x80) {
        following = 0;
      } else if (b >= 0xC2 && b <= 0xDF) {
        following = 1;
      } else if (b >= 0xE0 && b <= 0xEF) {
        following = 2;
      } else if (b >= 0xF0 && b <= 0xF4) {
        following = 3;
      } else {
        return "ISO-8859-1";
      }
      if (i + following >= bytes.length && following > 0) {
        return "ISO-8859-1";
      }
      for (int k = 1; k <= following; k++) {
        if ((bytes[i + k] & 0xC0) != 0x80) {
          return "ISO-8859-1";
        }
      }
      multiByte |= following > 0;
      i += following + 1;
    }
    return multiByte ? "UTF-8" : "ISO-8859-1";
  }
}
