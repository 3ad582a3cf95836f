package unnamed;

import java.util.Hashtable;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Encodes text as a QR code image. The symbol itself is made by the zxing library's QRCodeWriter
 * (com.google.zxing:core 1.7), with the text in UTF-8 so that any script survives.
 */
public final class MatrixEncoder {

  /**
   * @return a matrix of exactly width x height pixels, set where the image is black; the symbol
   *         is centred in it with its quiet zone, and cut at the edges if it does not fit
   * @throws WriterException if the format is not QR_CODE or the text cannot be encoded
   */
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    if (format != BarcodeFormat.QR_CODE) {
      throw new WriterException("Can only encode QR_CODE, but got " + format);
    }
    Hashtable hints = new Hashtable(1);
    hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    com.google.zxing.common.BitMatrix symbol;
    try {
      symbol = new QRCodeWriter().encode(contents, com.google.zxing.BarcodeFormat.QR_CODE, width, height, hints);
    } catch (IllegalArgumentException e) {
      // Empty text or a negative size
      throw new WriterException(e.getMessage());
    }
    BitMatrix result = new BitMatrix(width, height);
    int left = (symbol.width - width) / 2;
    int top = (symbol.height - height) / 2;
    for (int y = 0; y < height; y++) {
      int sy = y + top;
      if (sy < 0 || sy >= symbol.height) {
        continue;
      }
      for (int x = 0; x < width; x++) {
        int sx = x + left;
        if (sx >= 0 && sx < symbol.width && symbol.get(sx, sy)) {
          result.set(x, y);
        }
      }
    }
    return result;
  }
}
