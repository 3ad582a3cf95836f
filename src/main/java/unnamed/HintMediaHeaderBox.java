package unnamed;

import java.io.IOException;

/**
 * Box "hmhd".
 */
public final class HintMediaHeaderBox extends FullBox
{
	public HintMediaHeaderBox() {
		super(BoxNames.fourccToBytes("hmhd"));
	}

	protected final long payloadSize() {
		// 16 bytes: two 16-bit and three 32-bit fields, matching the reads in parse.
		return 16L;
	}

	public final void parse(final BoxReader boxReader, long maxBytes, final BoxFactory boxFactory) throws IOException {
		super.parse(boxReader, maxBytes, boxFactory);
		// Field values are read only to advance the reader and are discarded.
		boxReader.readUInt16();
		boxReader.readUInt16();
		boxReader.readUInt32();
		boxReader.readUInt32();
		boxReader.readUInt32();
	}

	public final String getDisplayName() {
		return "Hint Media Header Box";
	}

	public final String toString() {
		return "HintMediaHeaderBox[]";
	}
}
