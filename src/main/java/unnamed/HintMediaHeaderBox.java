/*
 * Full box with code hmhd whose body is parsed only to step over it.
 */
package unnamed;

import java.io.IOException;

public final class HintMediaHeaderBox extends FullBox
{
	public HintMediaHeaderBox() {
		super(IsoFile.fourccToBytes("hmhd"));
	}

	protected final long payloadSize() {
		return 16L;
	}

	/**
	 * Reads two 16-bit and three 32-bit fields, 2+2+4+4+4 = 16 bytes, matching payloadSize, and
	 * keeps none of the values.
	 */
	public final void parse(final BoxReader boxReader, long maxBytes, final BoxParser parser) throws IOException {
		super.parse(boxReader, maxBytes, parser);
		boxReader.readUnsignedShort();
		boxReader.readUnsignedShort();
		boxReader.readUnsignedInt();
		boxReader.readUnsignedInt();
		boxReader.readUnsignedInt();
	}

	public final String getDisplayName() {
		return "Hint Media Header Box";
	}

	public final String toString() {
		return "HintMediaHeaderBox[]";
	}
}
