package unnamed;

import java.io.IOException;

/**
 * The "tkhd" box. Only the fields up to the track id are read; the rest stays trailing data.
 */
public final class TrackHeaderBox extends FullBox {
	private long trackId;

	public TrackHeaderBox() {
		super(IsoFile.fourccToBytes("tkhd"));
	}

	public final String getDisplayName() {
		return "Track Header Box";
	}

	public final long getTrackId() {
		return trackId;
	}

	protected final long payloadSize() {
		// creation and modification times are 64-bit in version 1
		return super.payloadSize() + (getVersion() == 1 ? 20 : 12);
	}

	public final void parse(BoxReader reader, long length, BoxParser parser) throws IOException {
		super.parse(reader, length, parser);
		if (getVersion() == 1) {
			reader.readLong();
			reader.readLong();
		} else {
			reader.readUnsignedInt();
			reader.readUnsignedInt();
		}
		trackId = reader.readUnsignedInt();
	}
}
