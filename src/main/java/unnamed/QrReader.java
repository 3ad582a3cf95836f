package unnamed;

import java.util.Hashtable;

public final class QrReader implements Reader {

  private static final ECBlock[] EMPTY_POINTS = new ECBlock[0];

  private final Detector2 detector = new Detector2();

  public final Result decode(final BinaryBitmap image, final Hashtable hints)
      throws FormatException2, NotFoundException, ChecksumException {

    DecodeResult decoderResult;
    ECBlock[] points;
    // Pure mode samples the black matrix directly, with no finder-pattern search.
    if (hints != null && hints.containsKey(DecodeHint.PURE_BARCODE)) {
      BitMatrix bits = image.getBlackMatrix();

      int height = bits.height;
      int width = bits.width;
      int minDimension = Math.min(height, width);
      int[] topleft;
      if ((topleft = bits.getTopLeftOnBit()) == null) {
        throw NotFoundException.getInstance();
      }
      int x = topleft[0];
      int y = topleft[1];
      while (x < minDimension && y < minDimension && bits.get(x, y)) {
        x++;
      }
      if (x == minDimension) {
        throw NotFoundException.getInstance();
      }

      // The module size is the length of the first black run rightwards from the top-left on-bit.
      int moduleSize = x - topleft[0];

      int rowEndX = width - 1;
      while (rowEndX >= 0 && !bits.get(rowEndX, y)) {
        rowEndX--;
      }
      if (rowEndX < 0) {
        throw NotFoundException.getInstance();
      }
      // rowEndX is now one past the last black pixel, and the span from x must be a whole number
      // of modules.
      rowEndX++;
      if (((rowEndX - x) % moduleSize) != 0) {
        throw NotFoundException.getInstance();
      }

      int dim = ((rowEndX - x) / moduleSize) + 2;

      // Step down one module and back half a module on both axes so sample points sit mid-module.
      y = y + moduleSize;
      x = x - (moduleSize >> 1);
      y = y - (moduleSize >> 1);
      // Rejects the image when the last sample point would fall outside it.
      if (x + ((dim - 1) * moduleSize) >= width || y + ((dim - 1) * moduleSize) >= height) {
        throw NotFoundException.getInstance();
      }

      BitMatrix sample = new BitMatrix(dim);
      for (int i = 0; i < dim; i++) {
        int iOffset = y + (i * moduleSize);
        for (int j = 0; j < dim; j++) {
          if (bits.get(x + (j * moduleSize), iOffset)) {
            sample.set(j, i);
          }
        }
      }

      decoderResult = detector.decode(sample);

      // Pure mode reports no corner points.
      points = EMPTY_POINTS;

    } else {
      DataBlockLayout detectorResult = new BinarizedSource(image.getBlackMatrix()).getDataBlockLayout();
      decoderResult = detector.decode(detectorResult.getBits());
      points = detectorResult.getPoints();
    }
    Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);

    if (decoderResult.getByteSegments() != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, decoderResult.getByteSegments());
    }
    if (decoderResult.getParams() != null) {
      result.putMetadata(ResultMetadataType.PARAMS, decoderResult.getParams().toString());
    }
    return result;
  }

  public final void reset() {
  }

}
