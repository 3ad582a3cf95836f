package unnamed;

import java.io.IOException;

/**
 * The "stsz" box: the size of each sample of a track.
 */
public final class SampleSizeBox extends FullBox {
	private long sampleSize;
	private long[] sizes = new long[0];

	public SampleSizeBox() {
		super(IsoFile.fourccToBytes("stsz"));
	}

	public final String getDisplayName() {
		return "Sample Size Box";
	}

	/**
	 * The size of the sample with the given 0-based index.
	 */
	public final long getSampleSize(int index) {
		return sampleSize != 0 ? sampleSize : sizes[index];
	}

	protected final long payloadSize() {
		return super.payloadSize() + 8 + 4L * sizes.length;
	}

	public final void parse(BoxReader reader, long length, BoxParser parser) throws IOException {
		super.parse(reader, length, parser);
		sampleSize = reader.readUnsignedInt();
		long count = reader.readUnsignedInt();
		if (sampleSize == 0) {
			sizes = new long[(int) count];
			for (int i = 0; i < sizes.length; i++)
				sizes[i] = reader.readUnsignedInt();
		}
	}
}
