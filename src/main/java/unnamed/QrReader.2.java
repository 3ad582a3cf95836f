package unnamed;

import java.util.Hashtable;

/**
 * Decodes a QR code either straight from a pure image or through the finder-pattern detector.
 */
public final class QrReader implements QrDecoder {

    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    private final MatrixDecoder decoder = new MatrixDecoder();

   
    public final void reset() {
      // do nothing
    }

   
    public final Result decode(BitInput image, Hashtable hints)
        throws FormatException, NotFoundException, DecodeException {
      DecodeResult decoderResult;
      ResultPoint[] points;
      // With PURE_BARCODE the image must hold only an upright code, and no finder points are
      // reported.
      if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
        BitMatrix bits = extractPureBits(image.getBlackMatrix());
        decoderResult = decoder.decode(bits, hints);
        points = NO_POINTS;
      } else {
        DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect(hints);
        decoderResult = decoder.decode(detectorResult.getBits(), hints);
        points = detectorResult.getPoints();
      }
      Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
      if (decoderResult.getByteSegments() != null) {
        result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, decoderResult.getByteSegments());
      }
      if (decoderResult.getParams() != null) {
        result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getParams().toString());
      }
      return result;
    }

    /**
     * Module size is the length of the black diagonal run from the top-left black pixel through
     * the corner finder pattern. Example: left 10, module 4, 21 modules gives right 94, x 14 and
     * (94 - 14) / 4 + 1 = 21.
     */
    public static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {
        int x, y, right, moduleSize;
        BitMatrix copy1 = image;
        int height = image.height;
        BitMatrix copy2 = image;
        int width = image.width;

        int minDimension = Math.min(height, width);

        int[] leftTopBlack = image.getTopLeftOnBit();
        if (leftTopBlack == null) {
          throw NotFoundException.getNotFoundInstance();
        }

        for (x = leftTopBlack[0], y = leftTopBlack[1]; 
        		x < minDimension && y < minDimension && image.get(x, y);
        		x++, y++);
        if (x == minDimension || y == minDimension) {
          throw NotFoundException.getNotFoundInstance();
        }

        if ((moduleSize = x - leftTopBlack[0]) == 0) 
        	throw NotFoundException.getNotFoundInstance();

        // Scans row y leftwards for the last black pixel; right++ makes it an exclusive edge.
        for (right = width - 1; 
        		right > x && !image.get(right, y); 
        		right--);
        if (right <= x) 
        	throw NotFoundException.getNotFoundInstance();
        right++;

        int n = (right - x) / moduleSize + 1;
        // The span must be a whole number of modules or the image is rejected.
        if ((right - x) % moduleSize != 0) throw NotFoundException.getNotFoundInstance();

        // Stepping back half a module puts each sample at a module centre; size 1 samples the
        // pixel itself.
        int halfModuleSize = moduleSize == 1 ? 1 : moduleSize >> 1;
        x -= halfModuleSize;
        y -= halfModuleSize;
        if (x + (n - 1) * moduleSize >= width || y + (n - 1) * moduleSize >= height) throw NotFoundException.getNotFoundInstance();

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
