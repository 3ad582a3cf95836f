/*
 * Decodes a two-dimensional symbol from a binary bitmap, either by reading the whole bitmap as the
 * symbol or by first locating it with FinderDetector and decoding the matrix it returns.
 */
package unnamed;

import java.util.Hashtable;

public final class Pdf417Reader implements Reader {
	private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
	private final MatrixDecoder decoder = new MatrixDecoder();

	public final Result decode(BinaryBitmap image, Hashtable hints)
			throws FormatException2, NotFoundException {
		ResultPoint[] points;
		DecodeResult decoderResult;
		// With PURE_BARCODE the bitmap itself is taken as the symbol, so no corner points are
		// reported.
		if ((hints != null) && (hints.containsKey(DecodeHint.PURE_BARCODE))) {
			decoderResult = MatrixDecoder.decode(MatrixReader
					.readMatrix(image.getBlackMatrix()));
			points = NO_POINTS;
		} else {
			DetectorResult detectorResult;

			decoderResult = MatrixDecoder.decode((detectorResult = new FinderDetector(
					image).detect()).getMatrix());
			points = detectorResult.getPoints();
		}

		return new Result(
				decoderResult.getText(),
				decoderResult.getRawBytes(),
				points,
				BarcodeFormat.QR_CODE);
	}

	/**
	 * decode keeps no state between calls, so there is nothing to clear.
	 */
	public final void reset() {
	}
}
