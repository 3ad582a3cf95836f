package unnamed;

import java.io.IOException;

/**
 * A box whose content is kept as plain bytes.
 */
public abstract class DataBox extends Box2 {
	private byte[] data = new byte[0];

	protected DataBox(byte[] type) {
		super(type);
	}

	protected final long payloadSize() {
		return data.length;
	}

	public final void parse(BoxReader reader, long length, BoxParser parser) throws IOException {
		data = new byte[(int) length];
		reader.readFully(data);
	}

	public final String getName2() {
		return IsoFile.bytesToFourcc(getType());
	}

	public String toString() {
		return getName2() + "[" + data.length + "]";
	}
}
