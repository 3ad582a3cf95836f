package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes QR data codewords one segment at a time. Static helpers only; the private constructor
 * keeps it from being instantiated.
 */
final class BitStreamDecoder {
	  /**
	   * Characters of the alphanumeric mode, indexed by their encoded value.
	   */
	  private static final char[] alphanumericTable =
	  {
	    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
	    'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
	    'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
	    'U', 'V', 'W', 'X', 'Y', 'Z', ' ', '$', '%', '*',
	    '+', '-', '.', '/', ':'
	  };

	  private BitStreamDecoder() {
	  }

	  /**
	   * <p>Decodes the data codewords of a QR Code into text.</p>
	   */
	  static DecodeResult decode(byte[] bytes,
	                                   Version version,
	                                   ErrorCorrectionLevel ecLevel, Hashtable hints)
	      throws FormatException2 {

	    BitSource bits = new BitSource(bytes);
	    StringBuffer result = new StringBuffer(50);
	    Mode mode;
	    EciCharset currentCharacterSetECI = null;
	    boolean fc1InEffect = false;
	    Vector byteSegments = new Vector(1);

	    // Each pass reads a 4-bit mode indicator and one segment. The loop ends on TERMINATOR or
	    // when fewer than 4 bits remain.
	    do {
	      // While still another segment to read...
	      if (bits.available() < 4) {
	        // OK, assume we're done. Really, a TERMINATOR mode should have been recorded here
	        mode = Mode.TERMINATOR;
	      } else {
	        try {
	          // Mode bits that map to no known mode are reported as a format error.
	          mode = Mode.forBits(bits.readBits(4)); // mode is encoded by 4 bits
	        } catch (IllegalArgumentException iae) {
	          throw FormatException2.getInstance();
	        }
	      }
	      if (!mode.equals(Mode.TERMINATOR)) {
	        if (mode.equals(Mode.FNC1_FIRST_POSITION) || mode.equals(Mode.FNC1_SECOND_POSITION)) {
	          // FNC1 only changes how alphanumeric segments are parsed
	          fc1InEffect = true;
	        } else if (mode.equals(Mode.STRUCTURED_APPEND)) {
	          // not supported: skip 8 bits (symbol sequence #) and 8 bits (parity data), then continue
	          bits.readBits(16);
	        } else if (mode.equals(Mode.ECI)) {
	          // Count doesn't apply to ECI
	          int value = bits.readBits(8);
	          // The leading bits give the ECI designator length: 0xxxxxxx is one byte (7-bit
	          // value), 10xxxxxx is two bytes (14 bits), 110xxxxx is three bytes (21 bits).
	          if ((value & 0x80) == 0) {
	            // just one byte
	            value = value & 0x7F;
	          } else if ((value & 0xC0) == 0x80) {
	            // two bytes
	            int value2 = bits.readBits(8);
	            // Example: bytes 0x81 0x23 give (0x01 << 8) | 0x23 = 0x123.
	            value = (value & 0x3F) << 8 | value2;
	          } else if ((value & 0xE0) == 0xC0) {
	            // three bytes
	            int value2 = bits.readBits(16);
	            value = (value & 0x1F) << 16 | value2;
	          } else {
	            throw new IllegalArgumentException("Bad ECI bits starting with byte " + value);
	          }
	          // An unknown ECI value is a format error. A known one stays in effect for every
	          // later byte segment.
	          currentCharacterSetECI = EciCharset.forValue(value);
	          if (currentCharacterSetECI == null) {
	            throw FormatException2.getInstance();
	          }
	        } else {
	          // "Normal" QR code modes:
	          // How many characters will follow, encoded in this mode?
	        int count = bits.readBits(mode.characterCountBits(version));
	        // These modes are preceded by a character count whose width depends on the version.
	        if (mode.equals(Mode.NUMERIC)) {
	          appendNumericSegment(bits, result, count);
	        } else if (mode.equals(Mode.ALPHANUMERIC)) {
	          appendAlphanumericSegment(bits, result, count, fc1InEffect);
	        } else if (mode.equals(Mode.BYTE)) {
	          appendByteSegment(bits, result, count, currentCharacterSetECI, byteSegments, hints);
	        } else if (mode.equals(Mode.KANJI)) {
	          appendKanjiSegment(bits, result, count);
	        } else {
	          throw FormatException2.getInstance();
	        }
	        }
	      }
	    } while (!mode.equals(Mode.TERMINATOR));

	    // byteSegments is passed as null when no byte segment was read.
	    return new DecodeResult(bytes,
	    		result.toString(),
	        byteSegments.isEmpty() ? null : byteSegments,
	        ecLevel);
	  }

	  private static void appendKanjiSegment(BitSource bits, StringBuffer result, int count)
	    throws FormatException2 {
	    // Each character will require 2 bytes. Read the characters as 2-byte pairs
	    // and decode as Shift_JIS afterwards
	    byte[] buffer = new byte[2 * count];
	    int offset = 0;
	    while (count > 0) {
	      // Each 13 bits encodes a 2-byte character
	      int twoBytes = bits.readBits(13);
	      // The 13-bit value is high * 0xC0 + low. Example: 193 gives 0x0101, which falls below
	      // 0x1F00 and so becomes 0x0101 + 0x8140 = 0x8241.
	      int assembledTwoBytes = ((twoBytes / 0x0C0) << 8) | (twoBytes % 0x0C0);
	      if (assembledTwoBytes < 0x01F00) {
	        // In the 0x8140 to 0x9FFC range
	        assembledTwoBytes += 0x08140;
	      } else {
	        // In the 0xE040 to 0xEBBF range
	        assembledTwoBytes += 0x0C140;
	      }
	      buffer[offset] = (byte) (assembledTwoBytes >> 8);
	      buffer[offset + 1] = (byte) assembledTwoBytes;
	      offset += 2;
	      count--;
	    }
	    // Shift_JIS may not be supported in some environments:
	    try {
	      // The pairs are decoded as "SJIS"; a runtime without that charset yields a format error.
	      result.append(new String(buffer, "SJIS"));
	    } catch (UnsupportedEncodingException e) {
	      throw FormatException2.getInstance();
	    }
	  }

	  private static void appendByteSegment(BitSource bits,
			  StringBuffer result,
	                                        int count,
	                                        EciCharset currentCharacterSetECI,
	                                        Vector byteSegments, Hashtable hints)
	      throws FormatException2 {
	    byte[] readBytes = new byte[count];
	    // The segment needs count * 8 bits, checked before reading so a short stream fails early.
	    // Example: 3 bytes need 24 bits.
	    if (count << 3 > bits.available()) {
	      throw FormatException2.getInstance();
	    }
	    for (int i = 0; i < count; i++) {
	      readBytes[i] = (byte) bits.readBits(8);
	    }
	    String encoding;
	    if (currentCharacterSetECI == null) {
	      // Without an ECI designator, guess the encoding from the bytes
	      encoding = CharsetDetector.detect(readBytes, hints);
	    } else {
	      encoding = currentCharacterSetECI.getName();
	    }
	    try {
	      result.append(new String(readBytes, encoding));
	    } catch (UnsupportedEncodingException e) {
	      throw FormatException2.getInstance();
	    }
	    // The raw bytes are kept as well as the text, in the order the segments appear.
	    byteSegments.addElement(readBytes);
	  }

	  /**
	   * Valid values are 0 to 44. An 11-bit pair can reach 2047, so 2047 / 45 = 45 is rejected
	   * here, as are 6-bit singles above 44.
	   */
	  private static char getAlphanumericChar(int value) throws FormatException2 {
	    if (value >= alphanumericTable.length) {
	      throw FormatException2.getInstance();
	    }
	    return alphanumericTable[value];
	  }

	  private static void appendAlphanumericSegment(BitSource bits,
			  StringBuffer result,
	                                                int count,
	                                                boolean fc1InEffect)
	      throws FormatException2 {
	    // Read two characters at a time
	    int start = result.length();
	    // A pair is encoded as first * 45 + second. Example: "AC" is 10 * 45 + 12 = 462.
	    while (count > 1) {
	      int nextTwoCharsBits = bits.readBits(11);
	      result.append(getAlphanumericChar(nextTwoCharsBits / 45));
	      result.append(getAlphanumericChar(nextTwoCharsBits % 45));
	      count -= 2;
	    }
	    if (count == 1) {
	      // special case: one character left
	      result.append(getAlphanumericChar(bits.readBits(6)));
	    }
	    // Only characters from start onward belong to this segment, so earlier text is never
	    // rewritten.
	    if (fc1InEffect) {
	      // We need to massage the result a bit if in an FNC1 mode:
	      for (int i = start; i < result.length(); i++) {
	        // After "%%" is collapsed, i moves past the kept '%', so "%%%" becomes "%" followed by
	        // 0x1D.
	        if (result.charAt(i) == '%') {
	          if (i < result.length() - 1 && result.charAt(i + 1) == '%') {
	            // %% is rendered as %
	            result.deleteCharAt(i + 1);
	          } else {
	            // In alpha mode, % should be converted to FNC1 separator 0x1D
	            result.setCharAt(i, (char) 0x1D);
	          }
	        }
	      }
	    }
	  }

	  private static void appendNumericSegment(BitSource bits,
			  StringBuffer result,
	                                           int count)
	      throws FormatException2 {
	    // Read three digits at a time
	    while (count >= 3) {
	      // Each 10 bits encodes three digits
	      int threeDigitsBits = bits.readBits(10);
	      // Ten bits can hold up to 1023, but only 000 to 999 are valid. The first ten table
	      // entries are '0' to '9', so digits are looked up through the same table. Example: 456
	      // gives 4, 5, 6.
	      if (threeDigitsBits >= 1000) {
	        throw FormatException2.getInstance();
	      }
	      result.append(getAlphanumericChar(threeDigitsBits / 100));
	      result.append(getAlphanumericChar((threeDigitsBits / 10) % 10));
	      result.append(getAlphanumericChar(threeDigitsBits % 10));
	      count -= 3;
	    }
	    if (count == 2) {
	      // Two digits left over to read, encoded in 7 bits
	      int twoDigitsBits = bits.readBits(7);
	      // Seven bits can hold up to 127; only 00 to 99 are valid.
	      if (twoDigitsBits >= 100) {
	        throw FormatException2.getInstance();
	      }
	      result.append(getAlphanumericChar(twoDigitsBits / 10));
	      result.append(getAlphanumericChar(twoDigitsBits % 10));
	    } else if (count == 1) {
	      // One digit left over to read
	      int digitBits = bits.readBits(4);
	      // Four bits can hold up to 15; only 0 to 9 are valid.
	      if (digitBits >= 10) {
	        throw FormatException2.getInstance();
	      }
	      result.append(getAlphanumericChar(digitBits));
	    }
	  }

	}
