/*
 * Decodes the eight digits of an EAN-8 row: four digits after the start guard, a guard pattern in
 * the middle, then four more.
 */
package unnamed;

public final class Ean8Reader extends OneDReader {
	private final int[] digitCounts = new int[4];

	protected final int decodeDigits(BitArray row, int[] guardCenter,
			StringBuffer result) throws NotFoundException {
		int[] counts = this.digitCounts;
		counts[0] = 0;
		counts[1] = 0;
		counts[2] = 0;
		counts[3] = 0;
		int end = row.size;
		int rowOffset = guardCenter[1];

		// Each decoded digit advances the offset by the summed widths decodeDigit left in counts;
		// digit + 48 is its ASCII character.
		for (int x = 0; x < 4 && rowOffset < end; x++) {
			int bestMatch = decodeDigit(row, counts, rowOffset,
					Ean8Reader.DIGIT_PATTERNS);
			result.append((char) (bestMatch + 48));
			for (int ii = 0; ii < counts.length; ii++)
				rowOffset += counts[ii];
		}

		int bestMatch = findGuardPattern(row, rowOffset, true,
				GUARD_PATTERN)[1];

		// Both loops stop early at the row end, so fewer than eight digits can be appended; the
		// return value is the offset after the last digit.
		for (int x = 0; x < 4 && bestMatch < end; x++) {
			int digit = decodeDigit(row, counts, bestMatch,
					Ean8Reader.DIGIT_PATTERNS);
			result.append((char) (digit + 48));
			for (int ii = 0; ii < counts.length; ii++)
				bestMatch += counts[ii];
		}

		return bestMatch;
	}

	final BarcodeFormat getBarcodeFormat() {
		return BarcodeFormat.EAN_8;
	}
}
