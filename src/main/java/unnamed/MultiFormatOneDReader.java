/*
 * Combines several decoders behind one row-decoding call. The constructor picks decoders from the
 * POSSIBLE_FORMATS hint, decodeRow tries them in the order they were added and returns the first
 * result, and reset passes through to each of them.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MultiFormatOneDReader extends OneDimensionalReader {
    private final Vector readers;

    public MultiFormatOneDReader(Hashtable hints) {
        Vector possibleFormats = hints == null ? null : (Vector) hints.get(DecodeHint.POSSIBLE_FORMATS);
        // Only the presence of TRY_HARDER counts, not its value, and the flag reaches only the
        // AztecDecoder built in the hint branch.
        boolean useCode39CheckDigit = hints != null && hints.get(DecodeHint.TRY_HARDER) != null;
        this.readers = new Vector();
        if (possibleFormats != null) {
            // Any one of these four formats adds a single MultiFormatReader built with the same
            // hints.
            if (possibleFormats.contains(BarcodeFormat.QR_MULTI) || possibleFormats.contains(BarcodeFormat.DATA_MATRIX_MULTI) || possibleFormats.contains(BarcodeFormat.EAN_13) || possibleFormats.contains(BarcodeFormat.MAXICODE)) {
                this.readers.addElement(new MultiFormatReader(hints));
            }
            if (possibleFormats.contains(BarcodeFormat.AZTEC)) {
                this.readers.addElement(new AztecDecoder(useCode39CheckDigit));
            }
            if (possibleFormats.contains(BarcodeFormat.DATA_MATRIX)) {
                this.readers.addElement(new DataMatrixDecoder());
            }
            if (possibleFormats.contains(BarcodeFormat.PDF_417)) {
                this.readers.addElement(new PdfDecoder());
            }
            if (possibleFormats.contains(BarcodeFormat.ITF)) {
                this.readers.addElement(new OneDDecoder());
            }
            if (possibleFormats.contains(BarcodeFormat.UPC_A)) {
                this.readers.addElement(new UpcDecoder());
            }
            if (possibleFormats.contains(BarcodeFormat.CODABAR)) {
                this.readers.addElement(new CodabarDecoder());
            }
            if (possibleFormats.contains(BarcodeFormat.EAN_8)) {
                this.readers.addElement(new EanDecoder());
            }
        }
        // Reached with no hints, no POSSIBLE_FORMATS entry, or formats that match none of the
        // checks above; this fallback list has no UpcDecoder and builds AztecDecoder without the
        // flag.
        if (this.readers.isEmpty()) {
            this.readers.addElement(new MultiFormatReader(hints));
            this.readers.addElement(new AztecDecoder());
            this.readers.addElement(new DataMatrixDecoder());
            this.readers.addElement(new PdfDecoder());
            this.readers.addElement(new OneDDecoder());
            this.readers.addElement(new CodabarDecoder());
            this.readers.addElement(new EanDecoder());
        }
    }

    /**
     * Any ReaderException (not found, format, checksum) moves on to the next reader.
     */
    public final Result decodeRow(int rowNumber, BitArray row, Hashtable hints) throws NotFoundException {
        Result result;
        int size = this.readers.size();
        // Order matters: when both AZTEC and EAN_8 are requested, the AztecDecoder sees the row
        // first.
        for (int x = 0; x < size; x++) {
            OneDimensionalReader reader = (OneDimensionalReader) this.readers.elementAt(x);
            try {
                result = reader.decodeRow(rowNumber, row, hints);
                return result;
            } catch (ReaderException e) {
            }
        }
        // Reached only when every reader threw a ReaderException; any other exception propagates
        // at once.
        throw NotFoundException.getInstance();
    }

    public final void reset() {
        int size = this.readers.size();
        for (int x = 0; x < size; x++) {
            // Elements are cast to Reader here but to OneDimensionalReader in decodeRow, so each
            // element has to be both.
            Reader reader = (Reader) this.readers.elementAt(x);
            reader.reset();
        }
    }
}
