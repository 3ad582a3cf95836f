package unnamed;

import java.io.IOException;

/**
 * The "stsc" box: runs of chunks with the same number of samples. getFirstChunks gives the 1-based
 * first chunk of each run, getSamplesPerChunk its samples per chunk.
 */
public final class SampleToChunkBox extends FullBox {
	private long[] firstChunks = new long[0];
	private long[] counts = new long[0];

	public SampleToChunkBox() {
		super(IsoFile.fourccToBytes("stsc"));
	}

	public final String getDisplayName() {
		return "Sample To Chunk Box";
	}

	public final long[] getFirstChunks() {
		return firstChunks;
	}

	public final long[] getSamplesPerChunk() {
		return counts;
	}

	protected final long payloadSize() {
		return super.payloadSize() + 4 + 12L * counts.length;
	}

	public final void parse(BoxReader reader, long length, BoxParser parser) throws IOException {
		super.parse(reader, length, parser);
		int entries = (int) reader.readUnsignedInt();
		firstChunks = new long[entries];
		counts = new long[entries];
		for (int i = 0; i < entries; i++) {
			firstChunks[i] = reader.readUnsignedInt();
			counts[i] = reader.readUnsignedInt();
			reader.readUnsignedInt(); // sample description index
		}
	}
}
