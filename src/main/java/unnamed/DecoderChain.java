package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 *This class is a wrapper over the multiple decoders for different barcode types.
 *
 */

public final class DecoderChain implements Reader {

	private Hashtable options;
	private Vector decoders;

	/* (non-Javadoc)
	 * @see unnamed.Reader#decode(unnamed.BinaryBitmap)
	 */
	public final Result decode(final BinaryBitmap image) throws NotFoundException {
		// Passing null drops hints left by an earlier call, so the default decoder set is rebuilt.
		configure(null);
		return tryDecoders(image);
	}

	/* (non-Javadoc)
	 * @see unnamed.Reader#decode(unnamed.BinaryBitmap, java.util.Hashtable)
	 */
	public final Result decode(final BinaryBitmap image, final Hashtable hints) throws NotFoundException {
		configure(hints);
		return tryDecoders(image);
	}

	/**
	 * The decoder list is rebuilt on every decode. Its order is the order in which readers are
	 * tried.
	 */
	private void configure(final Hashtable hints) {
		this.options = hints;

		// The mere presence of the key turns on try-harder, whatever its value.
		boolean tryHarder = hints != null && hints.containsKey(DecodeHint.TRY_HARDER);
		Vector possibleFormats = hints == null ? null :
				(Vector) hints.get(DecodeHint.POSSIBLE_FORMATS);
		decoders = new Vector();
		if (possibleFormats != null) {
			// One MultiFormatOneDReader covers all ten 1D formats, so it is added once however many
			// are requested.
			boolean addOneDReader = possibleFormats.contains(BarcodeFormat.ONE_D_1)
					|| possibleFormats.contains(BarcodeFormat.ONE_D_2)
					|| possibleFormats.contains(BarcodeFormat.ONE_D_3)
					|| possibleFormats.contains(BarcodeFormat.ONE_D_4)
					|| possibleFormats.contains(BarcodeFormat.ONE_D_5)
					|| possibleFormats.contains(BarcodeFormat.ONE_D_6)
					|| possibleFormats.contains(BarcodeFormat.ONE_D_7)
					|| possibleFormats.contains(BarcodeFormat.ONE_D_8)
					|| possibleFormats.contains(BarcodeFormat.ONE_D_9)
					|| possibleFormats.contains(BarcodeFormat.ONE_D_10);

			// Put 1D readers upfront in "normal" mode
			if (addOneDReader && !tryHarder) {
				decoders.addElement(new MultiFormatOneDReader(hints));
			}
			if (possibleFormats.contains(BarcodeFormat.MATRIX_CODE)) {
				decoders.addElement(new MatrixReader());
			}
			if (possibleFormats.contains(BarcodeFormat.QR_CODE)) {
				decoders.addElement(new QrReader());
			}
			if (possibleFormats.contains(BarcodeFormat.QR_CODE_ALT)) {
				decoders.addElement(new Pdf417Reader());
			}
			// Put 1D readers last in "try harder" mode
			if (addOneDReader && tryHarder) {
				decoders.addElement(new MultiFormatOneDReader(hints));
			}
		}
		// With no hints, or with formats of which none is listed above, the defaults apply.
		// QR_CODE_ALT is not among them.
		if (decoders.isEmpty()) {
			if (!tryHarder) { decoders.addElement(new MultiFormatOneDReader(hints)); }
			decoders.addElement(new MatrixReader());
			decoders.addElement(new QrReader());
			if (tryHarder) { decoders.addElement(new MultiFormatOneDReader(hints)); }
		}
	}

	/* (non-Javadoc)
	 * @see unnamed.Reader#reset()
	 */
	public final void reset() {
		// decoders is only set by configure, so reset needs a prior decode call.
		int size = this.decoders.size();
		for (int i = 0; i < size; i++) {
			Reader reader = (Reader) this.decoders.elementAt(i);
			reader.reset();
		}
	}

	/**
	 * Any ReaderException (not found, format, checksum) moves on to the next reader.
	 */
	private Result tryDecoders(final BinaryBitmap image) throws NotFoundException {
		int size = this.decoders.size();
		for (int i = 0; i < size; i++) {
			Reader reader = (Reader) this.decoders.elementAt(i);
			try {
				return reader.decode(image, options);
			} catch (ReaderException ex) {
				continue;
			}
		}

		// we got through every one with no result
		throw NotFoundException.getInstance();
	}

}
