/*
 * Box of type dref. It reads a version byte, a 24-bit flag field and an entry count, then parses
 * nested boxes through the BoxParser until the declared length is used up and keeps them as its
 * children.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class DataReferenceBox extends FullBox {
	
	public DataReferenceBox() {
		super("dref");
	}
	
	protected final long payloadSize() {
		return super.payloadSize() + 4;
	}
	
	public final void parse(final BoxReader data,
			final long length, final BoxParser context) throws IOException {
		setVersion(data.read());
		// The three reads build the flags big-endian: bytes 01, 02, 03 give 0x010203.
		setFlags((data.read() << 16) | (data.read() << 8) | data.read());
		long entries = data.readUnsignedInt();
		// The 8 bytes already read are subtracted, so a length of 36 leaves 28 bytes for child
		// boxes. The loop ends once the sizes of the parsed boxes reach or pass that.
		long boxesSize = length - 8;
		
		final Vector children = new Vector();
		while (boxesSize > 0) {
			AbstractBox box = context.parseBox(data, this);
			boxesSize -= box.getSize();
			children.addElement(box);
		}
		this.children = new AbstractBox[children.size()];
		children.copyInto(this.children);
	}
	
	public final String getDisplayName() {
		return "Data Reference Box";
	}
	
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("DataReferenceBox[");
		for (int i = 0, n = getChildren().length; i < n; i++) {
			if (i > 0) {
				buf.append(";");
			}
			buf.append(getChildren()[i].toString());
		}
		buf.append("]");
		return buf.toString();
	}

}
