package unnamed;

import java.io.IOException;

/**
 * The "stco" box: the file offset of each chunk of a track.
 */
public final class StaticChunkOffsetBox extends ChunkOffsetBox {
	private long[] offsets = new long[0];

	public final long[] chunkOffsets() {
		return offsets;
	}

	protected final long payloadSize() {
		return super.payloadSize() + 4 + 4L * offsets.length;
	}

	public final void parse(BoxReader reader, long length, BoxParser parser) throws IOException {
		super.parse(reader, length, parser);
		offsets = new long[(int) reader.readUnsignedInt()];
		for (int i = 0; i < offsets.length; i++)
			offsets[i] = reader.readUnsignedInt();
	}
}
