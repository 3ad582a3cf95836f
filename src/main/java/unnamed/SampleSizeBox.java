package unnamed;

import java.io.IOException;

/**
 * The "stsc" box: runs of chunks with the same number of samples (MovieBox reads it under this
 * name). getValues gives the 1-based first chunk of each run, getCounts its samples per chunk.
 */
public final class SampleSizeBox extends FullBox {
	private long[] firstChunks = new long[0];
	private long[] counts = new long[0];

	public SampleSizeBox() {
		super(IsoFile.fourccToBytes("stsc"));
	}

	public final String getName2() {
		return "Sample To Chunk Box";
	}

	public final long[] getValues() {
		return firstChunks;
	}

	public final long[] getCounts() {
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
