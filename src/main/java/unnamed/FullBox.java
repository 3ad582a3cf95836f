package unnamed;

import java.io.IOException;

/**
 * A box whose content starts with a version byte and 24 bits of flags.
 */
public abstract class FullBox extends AbstractBox {
	private int version;

	protected FullBox(byte[] type) {
		super(type);
	}

	public final int getVersion() {
		return version;
	}

	protected long payloadSize() {
		return 4;
	}

	public void parse(BoxReader reader, long length, BoxParser parser) throws IOException {
		version = reader.readInt() >>> 24;
	}
}
