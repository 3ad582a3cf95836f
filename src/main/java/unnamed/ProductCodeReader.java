package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs several product-code readers on one row and returns the first result.
 */
public final class ProductCodeReader extends OneDReader {
  private final Vector readers;

  public ProductCodeReader(java.util.Hashtable hints) {
    Vector possibleFormats = hints == null ? null : (Vector) hints.get(DecodeHint.POSSIBLE_FORMATS);
    readers = new Vector();
    if (possibleFormats != null) {
      // The EAN-13 reader also reads UPC-A codes, so a UPC-A reader is added only when EAN-13 is
      // not requested.
      if (possibleFormats.contains(BarcodeFormat.EAN_13)) {
        readers.addElement(new EAN13Reader());
      } else if (possibleFormats.contains(BarcodeFormat.UPC_A)) {
          readers.addElement(new UPCAReader());
      }
      if (possibleFormats.contains(BarcodeFormat.EAN_8)) {
        readers.addElement(new EAN8Reader());
      }
      if (possibleFormats.contains(BarcodeFormat.UPC_E)) {
        readers.addElement(new UPCEReader());
      }
    }
    // With no hints, or none of these formats listed, EAN-13, EAN-8 and UPC-E are used. UPC-A is
    // then reported through the EAN-13 conversion below.
    if (readers.isEmpty()) {
      readers.addElement(new EAN13Reader());
      readers.addElement(new EAN8Reader());
      readers.addElement(new UPCEReader());
    }
  }

  public final Result decodeRow(int rowNumber, BitArray row, Hashtable hints)
      throws NotFoundException {
    // The guard is located once and shared, so the readers do not repeat the search.
    int[] start = UPCEANReader.findStartGuardPattern(row);
    
    int size = readers.size();
    // Readers are tried in insertion order. A ReaderException from one moves on to the next.
    for (int i = 0; i < size; i++) {
      UPCEANReader reader = (UPCEANReader) readers.elementAt(i);
      try {
        Result result = reader.decodeRow(rowNumber, row, start, hints);
        // Special case: a 12-digit code encoded in UPC-A is identical to a "0"
        // followed by those 12 digits encoded as EAN-13. Each will recognize such a code,
        // UPC-A as a 12-digit string and EAN-13 as a 13-digit string starting with "0".
        // Individually these are correct and their readers will both read such a code
        // and correctly call it EAN-13, or UPC-A, respectively.
        //
        // In this case, if we've been looking for both types, we'd like to call it
        // a UPC-A code. But for efficiency we only run the EAN-13 decoder to also read
        // UPC-A. So we special case it here, and convert an EAN-13 result to a UPC-A
        // result if appropriate.
        //
        // But, don't return UPC-A if UPC-A was not a requested format!
        boolean ean13AsUpc = false;
        if (BarcodeFormat.EAN_13.equals(result.
                                                      getBarcodeFormat())) {
          String s = result.getText();
          if (s.charAt(0) == '0') {
            Vector possibleFormats = hints == null ? null : (Vector) hints.get(DecodeHint.POSSIBLE_FORMATS);
            if (possibleFormats == null || possibleFormats.contains(BarcodeFormat.UPC_A)) {
              ean13AsUpc = true;
            }
          }
        }
        if (ean13AsUpc) {
          // Dropping the leading "0" leaves the 12 UPC-A digits. Raw bytes are not carried over.
          Result resultUPCA = new Result(result.getText().substring(1),
                                         null,
                                         result.getResultPoints(),
                                         BarcodeFormat.UPC_A);
          return resultUPCA;
        }
        return result;
      }
      catch (ReaderException re) {
        // continue
      }
    }

    // Reached only when every reader failed.
    throw NotFoundException.getInstance();
  }

  public final void reset() {
    int size = readers.size();
    Reader reader;
    for (int i = 0; i < size; i++) {
      reader = (Reader) readers.elementAt(i);
      reader.reset();
    }
  }

}
