package unnamed;

import java.util.Hashtable;

/**
 * Reads a barcode from a black and white image.
 */
public interface Reader {

  /**
   * @param hints DecodeHint keys, or null
   */
  Result decode(BinaryBitmap image, Hashtable hints) throws NotFoundException, ChecksumException, FormatException;

  void reset();
}
