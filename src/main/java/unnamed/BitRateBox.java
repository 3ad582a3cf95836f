/*
 * Box of type btrt whose payload is three unsigned 32-bit values: buffer size, maximum bit rate
 * and average bit rate.
 */
package unnamed;

import java.io.IOException;

public final class BitRateBox extends AbstractBox {
	
	public BitRateBox() {
		super(IsoFile.fourccToBytes("btrt"));
	}
	
	protected final long payloadSize() {
		// Three 4-byte fields, matching the three reads in parse.
		return 12;
	}
	
	public final void parse(final BoxReader data, 
			final long length, final BoxParser context) throws IOException {
		long bufferSize = data.readUnsignedInt();
		long maxBitRate = data.readUnsignedInt();
		long avgBitRate = data.readUnsignedInt();
	}
	
	public final String getDisplayName() {
		return "Bit Rate Box";
	}

}
