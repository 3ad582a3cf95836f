package unnamed;

final class DataBlock {
	private final int numDataCodewords;
	private final byte[] codewords;

	private DataBlock(int numDataCodewords, byte[] codewords) {
		this.numDataCodewords = numDataCodewords;
		this.codewords = codewords;
	}

	/**
	 * De-interleaves the raw codewords into blocks. Data codewords are dealt round-robin, one per
	 * block. Next comes the extra data codeword of each longer block, then the EC codewords
	 * round-robin. Throws IllegalArgumentException if the length differs from the version total.
	 */
	static DataBlock[] getDataBlocks(byte[] rawCodewords, Version version,
			ErrorCorrectionLevel ecLevel) {
		int longerBlocksStartAt;
		int numResultBlocks;
		if (rawCodewords.length != version.getTotalCodewords()) {
			throw new IllegalArgumentException();
		}

		Version.ECBlocks ecBlocks = version.getECBlocks(ecLevel);

		int totalBlocks = 0;
		ECBlock[] tmp = ecBlocks.getBlockArray();

		for (int i1 = 0; i1 < tmp.length; i1++) {
			ECBlock ecBlock = tmp[i1];
			totalBlocks += ecBlock.getCount();
		}

		// Assumes at least one block, since result[0] is read below.
		DataBlock[] result = new DataBlock[totalBlocks];
		numResultBlocks = 0;

		for (int i1 = 0; i1 < tmp.length; i1++) {
			ECBlock ecBlock = tmp[i1];
			for (int i2 = 0; i2 < ecBlock.getCount(); i2++) {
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

		// Scans back from the last block to the last one with the first block's length. For
		// lengths 26, 26, 27, 27 this stops at index 1, so the longer blocks start at 2.
		while (longerBlocksStartAt >= 0
				&& (shorterBlocksNumDataCodewords = (result[longerBlocksStartAt].codewords.length)) != shorterBlocksTotalCodewords) {
			longerBlocksStartAt--;
		}

		longerBlocksStartAt++;
		// For example, 26 codewords with 16 EC per block leaves 10 data codewords in each shorter
		// block.
		shorterBlocksNumDataCodewords = shorterBlocksTotalCodewords
				- ecBlocks.getECCodewordsPerBlock();

		int rawCodewordsOffset = 0;
		for (int i1 = 0; i1 < shorterBlocksNumDataCodewords; i1++) {
			for (int i2 = 0; i2 < numResultBlocks; i2++) {
				result[i2].codewords[i1] = rawCodewords[(rawCodewordsOffset++)];
			}
		}

		for (int i1 = longerBlocksStartAt; i1 < numResultBlocks; i1++) {
			result[i1].codewords[shorterBlocksNumDataCodewords] = rawCodewords[(rawCodewordsOffset++)];
		}

		int max = result[0].codewords.length;
		for (int i1 = shorterBlocksNumDataCodewords; i1 < max; i1++) {
			for (int i2 = 0; i2 < numResultBlocks; i2++) {
				// Longer blocks keep their extra data codeword at shorterBlocksNumDataCodewords,
				// so their EC codewords sit one slot later.
				int i3 = i2 < longerBlocksStartAt ? i1 : i1 + 1;
				result[i2].codewords[i3] = rawCodewords[(rawCodewordsOffset++)];
			}
		}

		return result;
	}

	final int getNumDataCodewords() {
		return this.numDataCodewords;
	}

	final byte[] getCodewords() {
		return this.codewords;
	}
}
