/*
 * Decodes a QR code from a binary bitmap. When the PURE_BARCODE hint is present, the bits are read
 * straight off an upright, unskewed code. Otherwise QrDetector locates and samples the code first.
 * Either path hands a module grid to QrDecoder, and the result gains byte segments and
 * error-correction level as metadata when the decoder supplies them.
 */
package unnamed;

import java.util.Hashtable;

public final class QrReader implements Reader {

  private static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

  private final QrDecoder decoder = new QrDecoder();

  public final Result decode(final BinaryBitmap image)
      throws FormatException2, NotFoundException, ChecksumException {
    return decode(image, null);
  }

  public final Result decode(final BinaryBitmap image, final Hashtable hints)
      throws FormatException2, NotFoundException, ChecksumException {

    DecodeResult decoderResult;
    ResultPoint[] points;
    // Only the key's presence matters here; its value is never read.
    if (hints != null && hints.containsKey(DecodeHint.PURE_BARCODE)) {
      BitMatrix sample = extractPureBits(image.getBlackMatrix());
      decoderResult = decoder.decode(sample);

      // Pure mode locates no finder patterns, so the result carries no points.
      points = EMPTY_POINTS;

    } else {
      DetectorResult detectorResult = new QrDetector(image.getBlackMatrix()).detect(hints);
      decoderResult = decoder.decode(detectorResult.getMatrix());
      points = detectorResult.getPoints();
    }
    Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);

    if (decoderResult.getByteSegments() != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, decoderResult.getByteSegments());
    }
    if (decoderResult.getECLevel() != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel().toString());
    }
    return result;
  }

  public final void reset() {
  }

    /**
     * Expects an upright code with a quiet border. The diagonal from the first black pixel runs
     * through the outer ring of the top-left finder pattern, so its length is one module. Scanning
     * that row from the right finds the code's right edge. Trace: a 21-module code at (10, 10)
     * with 4-pixel modules gives x = 14 and right = 94, so n = (94 - 14)/4 + 1 = 21.
     */
    public static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {
        int x, y, right, moduleSize;
        int height = image.height;
        int width = image.width;

        int minDimension = Math.min(height, width);

        int[] leftTopBlack = image.getTopLeftOnBit();
        if (leftTopBlack == null) {
          throw NotFoundException.getInstance();
        }

        for (x = leftTopBlack[0], y = leftTopBlack[1]; 
        		x < minDimension && y < minDimension && image.get(x, y);
        		x++, y++);
        if (x == minDimension || y == minDimension) {
          throw NotFoundException.getInstance();
        }

        if ((moduleSize = x - leftTopBlack[0]) == 0) 
        	throw NotFoundException.getInstance();

        for (right = width - 1; 
        		right > x && !image.get(right, y); 
        		right--);
        if (right <= x) 
        	throw NotFoundException.getInstance();
        right++;

        int n = (right - x) / moduleSize + 1;
        if ((right - x) % moduleSize != 0) throw NotFoundException.getInstance();

        // Moves back half a module so samples fall on module centres; in the trace above, x 14
        // becomes 12, inside the first module (pixels 10 to 13).
        int halfModuleSize = moduleSize == 1 ? 1 : moduleSize >> 1;
        x -= halfModuleSize;
        y -= halfModuleSize;
        // Rejects the image if the last sample row or column would fall outside it.
        if (x + (n - 1) * moduleSize >= width || y + (n - 1) * moduleSize >= height) throw NotFoundException.getInstance();

        BitMatrix bits = new BitMatrix(n);
        for (int i = 0; i < n; i++) {
          int iOffset = y + i * moduleSize;
          for (int j = 0; j < n; j++) {
            if (image.get(x + j * moduleSize, iOffset)) {
              bits.set(j, i);
            }
          }
        }
        return bits;
      }
}
