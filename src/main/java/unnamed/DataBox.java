/*
 * Keeps a box's content unparsed: parse fills a byte array of exactly the given length, and
 * payloadSize and toString report that array's length.
 */
package unnamed;

import java.io.IOException;

/**
 * A box whose content is kept as plain bytes.
 */
public abstract class DataBox extends AbstractBox {
	private byte[] data = new byte[0];

	protected DataBox(byte[] type) {
		super(type);
	}

	protected final long payloadSize() {
		return data.length;
	}

	public final void parse(BoxReader reader, long length, BoxParser parser) throws IOException {
		// The length is cast to int, so the array holds the whole payload at once.
		data = new byte[(int) length];
		reader.readFully(data);
	}

	public final String getDisplayName() {
		return IsoFile.bytesToFourcc(getType());
	}

	public String toString() {
		return getDisplayName() + "[" + data.length + "]";
	}
}
