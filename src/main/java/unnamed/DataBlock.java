/*
 * Splits one symbol's raw codewords, which arrive interleaved across error-correction blocks, back
 * into one array per block. getDataBlocks sizes every block from the version's EC block table for
 * the given level. It then de-interleaves in three passes: the data codewords all blocks share,
 * the one extra data codeword of the longer blocks, and finally the error-correction codewords.
 * Each block keeps its data-codeword count so callers know where its error-correction bytes begin.
 */
package unnamed;

final class DataBlock {
	private final int numDataCodewords;
	private final byte[] codewords;

	private DataBlock(int numDataCodewords, byte[] codewords) {
		this.numDataCodewords = numDataCodewords;
		this.codewords = codewords;
	}

	static DataBlock[] getDataBlocks(byte[] rawCodewords, Version version,
			ErrorCorrectionLevel ecLevel) {
		int longerBlocksStartAt;
		int numResultBlocks;
		// The raw array must hold exactly the version's total, because the de-interleaving passes
		// below read it to its last byte.
		if (rawCodewords.length != version.getTotalCodewords()) {
			throw new IllegalArgumentException();
		}

		Version.ECBlocks ecBlocks = version.getECBlocks(ecLevel);

		int totalBlocks = 0;
		ECBlock[] ecBlockArray = ecBlocks.getBlockArray();

		for (int i = 0; i < ecBlockArray.length; i++) {
			ECBlock ecBlock = ecBlockArray[i];
			totalBlocks += ecBlock.getCount();
		}

		DataBlock[] result = new DataBlock[totalBlocks];
		numResultBlocks = 0;

		for (int i = 0; i < ecBlockArray.length; i++) {
			ECBlock ecBlock = ecBlockArray[i];
			for (int j = 0; j < ecBlock.getCount(); j++) {
				int numDataCodewords = ecBlock.getDataCodewords();
				int numBlockCodewords = ecBlocks.getECCodewordsPerBlock()
						+ numDataCodewords;

				result[(numResultBlocks++)] = new DataBlock(numDataCodewords,
						new byte[numBlockCodewords]);
			}
		}

		// Find where the longer blocks begin; all blocks before them are one codeword shorter
		int shorterBlocksTotalCodewords = result[0].codewords.length;
		longerBlocksStartAt = result.length - 1;
		int shorterBlocksNumDataCodewords;

		// With blocks of 4 and 5 codewords, the walk starts at index 1, steps back to index 0
		// because its length matches the first block, and the increment below yields 1.
		while (longerBlocksStartAt >= 0
				&& (shorterBlocksNumDataCodewords = (result[longerBlocksStartAt].codewords.length)) != shorterBlocksTotalCodewords) {
			longerBlocksStartAt--;
		}

		longerBlocksStartAt++;
		shorterBlocksNumDataCodewords = shorterBlocksTotalCodewords
				- ecBlocks.getECCodewordsPerBlock();

		// Worked case: two blocks with 2 and 3 data codewords and 2 EC codewords each. Raw bytes 0
		// to 3 fill data slots 0 and 1 of both blocks in turn, byte 4 becomes block 1's third data
		// codeword, and bytes 5 to 8 are the EC codewords.
		int rawCodewordsOffset = 0;
		for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
			for (int j = 0; j < numResultBlocks; j++) {
				result[j].codewords[i] = rawCodewords[(rawCodewordsOffset++)];
			}
		}

		for (int i = longerBlocksStartAt; i < numResultBlocks; i++) {
			result[i].codewords[shorterBlocksNumDataCodewords] = rawCodewords[(rawCodewordsOffset++)];
		}

		int max = result[0].codewords.length;
		for (int i = shorterBlocksNumDataCodewords; i < max; i++) {
			for (int j = 0; j < numResultBlocks; j++) {
				// Longer blocks hold one more data codeword, so their EC bytes sit one index later
				// than in the shorter blocks.
				int iOffset = j < longerBlocksStartAt ? i : i + 1;
				result[j].codewords[iOffset] = rawCodewords[(rawCodewordsOffset++)];
			}
		}

		return result;
	}

	final int getNumDataCodewords() {
		return this.numDataCodewords;
	}

	/**
	 * Returns the block's own array, so writes through it change the block.
	 */
	final byte[] getCodewords() {
		return this.codewords;
	}
}
