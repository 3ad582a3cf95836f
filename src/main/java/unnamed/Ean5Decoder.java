/*
 * Reads a five-digit add-on barcode from one row of black/white modules. decodeRow finds the start
 * guard through OneDReader, then decodes five digits and records the parity of each one. It checks
 * the checksum that the parity pattern implies and wraps the digits in a Result. The result buffer
 * and counters are fields reused by every call, so each call clears what the previous one left. A
 * length or checksum mismatch throws NotFoundException.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Decodes 5-digit UPC/EAN add-on barcodes.
 */
final class Ean5Decoder {

  private static final int[] START_PATTERN = {1, 1, 2};
  /**
   * Indexed by checksum digit: the parity bits collected over the five digits must equal one
   * entry, and that entry's index becomes the expected check digit.
   */
  private static final int[] PARITY_PATTERNS = {
      0x18, 0x14, 0x12, 0x11, 0x0C,
      0x06, 0x03, 0x0A, 0x09, 0x05
  };

  private final StringBuffer result;
  private final int[] counters;
  
  Ean5Decoder() {
    counters = new int[4];
    result = new StringBuffer();
  }
  
  /**
   * @param rowNumber row number, used for the result points
   * @param row row of black/white values to search
   * @param rowOffset position to start search
   * @return {@link Result} encapsulating the result of decoding a barcode in the row
   * @throws NotFoundException if no potential barcode is found
   */
  final Result decodeRow(int rowNumber, BitArray row, int rowOffset) 
      throws NotFoundException {
    
    // start[1] is where the guard ends, so digit decoding begins there; start[0] is used later for
    // the left result point.
    int[] start = OneDReader.findGuardPattern(row, rowOffset, false, START_PATTERN);
    
    StringBuffer result = this.result;
    result.setLength(0);
    
    // Decode the five digits after the guard pattern
    int[] counters = this.counters;
    counters[0] = 0;
    counters[1] = 0;
    counters[2] = 0;
    counters[3] = 0;
    
    int checkParity = 0;
    int size = row.size;
    int x = start[1];
    // Stops early if x runs past the row; then fewer than five digits are appended, and the length
    // check below rejects the row.
    for (int digit = 0; digit < 5 && x < size; digit++) {
      int bestMatch = OneDReader.decodeDigit(row, counters, x, OneDReader.digitPatterns);
      // decodeDigit returns values of 10 or more for the other parity, so % 10 gives the digit and
      // the test below records which parity was seen.
      result.append((char) ('0' + bestMatch % 10));
      // Advances x past the four runs that decodeDigit measured for this digit.
      for (int i = 0; i < counters.length; i++) {
        x += counters[i];
      }
      if (bestMatch >= 10) {
        // Computed as 1 << (4 - digit): the first digit sets bit 4 and the last sets bit 0, giving
        // a five-bit pattern comparable with PARITY_PATTERNS.
        checkParity |= 1 << 4 - digit;
      }
      // Not the last digit: skip the separator before the next one
      if (digit != 4) {
        // skip white
        while (x < size && !row.getBit(x)) {
          x++;
        }
        // skip black
        while (x < size && row.getBit(x)) {
          x++;
        }
      }
    }

    if (result.length() != 5) {
      throw NotFoundException.getInstance();
    }

    for (int checkDigit = 0; checkDigit < 10; checkDigit++) {
      if (checkParity == PARITY_PATTERNS[checkDigit]) {

        // The parity pattern encodes the expected checksum digit
        String resultString;
        int length = (resultString = result.toString()).length();
        int sum = 0;
        // Indices 3 and 1 end up weighted by 9, and indices 4, 2 and 0 by 3. For "52495": (9+2)*3
        // = 33, plus 5+4+5 gives 47, and times 3 gives 141. The checksum is therefore 1, and the
        // parity bits must equal PARITY_PATTERNS[1].
        for (int i = length - 2; i >= 0; i -= 2) {
          sum += resultString.charAt(i) - '0';
        }
        sum *= 3;
        for (int i = length - 1; i >= 0; i -= 2) {
          sum += resultString.charAt(i) - '0';
        }
        sum *= 3;
        if (sum % 10 != checkDigit) {
          throw NotFoundException.getInstance();
        }
        
        // Right result point: x is where the runs of the last digit end.
        int endXStart = x;

        String stringResult;
        String rawResult;
        Hashtable extensionResult;
        int value;
        ResultMetadataType type;
		switch (value = (rawResult = stringResult = result.toString()).length()) {
          case 2:
            type = ResultMetadataType.ISSUE_NUMBER;
            Object text;
            text=Integer.valueOf(stringResult);
            if (text == null) {
              extensionResult = null;
            } else {
              extensionResult = new Hashtable(1);
              extensionResult.put(type, text);
            }
            break;
          case 5:
            type = ResultMetadataType.SUGGESTED_PRICE;
            String tmpstr=null;
            text = null;
            // The first character selects the currency prefix, while "99991" and "99990" get fixed
            // text instead of a price.
            switch(stringResult.charAt(0)){
            case '0':
            	tmpstr="\u00A3";
            	break;
            case '5':
            	tmpstr="$";
            	break;
            case '9':
            	// special codes that are not a price
            	if ("99991".equals(stringResult)) {
            		text="0.00";
            	} else if ("99990".equals(stringResult)) {
            		text="Used";
            	} else {
            		tmpstr="";
            	}
            	break;
            default:
            	tmpstr="";
            }
            if (text == null) {
              // The last four digits are hundredths: "52495" gives 2495, formatted as "$24.95";
              // "51205" gives 1205, where zero padding of the 5 yields "$12.05".
              value = Integer.parseInt(stringResult.substring(1));
              text = new StringBuffer().append(tmpstr).append(value / 100).append('.').
              		append(value % 100 < 10 ? "0" : "").append(value % 100).toString();
            }
            if (text == null) {
              extensionResult = null;
            } else {
              extensionResult = new Hashtable(1);
              extensionResult.put(type, text);
            }
            break;
          default:
            extensionResult = null;
        }
        
        // The first point is the middle of the start guard.
        Result extensionText = new Result(
            rawResult,
            null,
            new ResultPoint[]{
                new ResultPoint((start[0] + start[1]) / 2.0f, rowNumber),
                new ResultPoint(endXStart, rowNumber)
            },
            BarcodeFormat.UPC_EAN_EXTENSION);
        if (extensionResult != null) {
        	extensionText.putMetadata(extensionResult);
        }

        return extensionText;
      }
    }
    throw NotFoundException.getInstance();
    
  }

}
