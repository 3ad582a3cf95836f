/*
 * Container box for a visual sample entry. parse reads the fixed fields after super.parse, keeps
 * three 32-bit values in values and skips the compressor name. It then parses nested boxes as
 * children. payloadSize counts 78 fixed bytes plus the children's sizes, so parse must fill
 * children first.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class VisualSampleEntry extends FullBox2 implements Container {
	
	private long[] values = new long[3];
	
	public VisualSampleEntry(final byte[] type) {
		super(type);
	}
	
	public final void parse(final BoxReader data, final long length, final BoxParser context) throws IOException {
		super.parse(data, length, context);
		
		data.readUnsignedShort();
		data.readUnsignedShort();
		values[0] = data.readUnsignedInt();
		values[1] = data.readUnsignedInt();
		values[2] = data.readUnsignedInt();
		data.readUnsignedShort();
		data.readUnsignedShort();
		data.readUnsignedInt();
		data.readUnsignedInt();
		data.readUnsignedInt();
		data.readUnsignedShort();
		
		// One length byte is followed by up to 31 name bytes and padding, so the field takes 32
		// bytes when len is at most 31.
		int len = data.read();
		byte[] nameBytes = data.readBytes(len);
		String compressorName = new String(nameBytes, "UTF-8");
		// pad it out to 31 bytes
		if (len < 31) { data.readBytes(31 - len); }
		
		data.readUnsignedShort();
		data.readUnsignedShort();
		
		final Vector children = new Vector();
		// Subtracting the 78 fixed bytes leaves the child boxes: a length of 118 leaves 40. The
		// loop stops once 8 or fewer bytes remain.
		long boxesSize = length - 64 - 14;
		while (boxesSize > 8) {
			AbstractBox box = context.parseBox(data, this);
			boxesSize -= box.getSize();
			children.addElement(box);
		}
		this.children = new AbstractBox[children.size()];
		children.copyInto(this.children);
	}
	
	/**
	 * Compares getDisplayName(), the display name, not the four-character type.
	 */
	public final AbstractBox[] getChildrenOfType(final String type) {
		System.out.println("VisualSampleEntry.getBoxes()");
		Vector matches = new Vector();
		for (AbstractBox box : children) {
			if (box.getDisplayName().equals(type)) {
				matches.addElement(box);
			}
		}
		
		AbstractBox[] result = new AbstractBox[matches.size()];
		matches.copyInto(result);
		return result;
	}
	
	public final AbstractBox[] getChildren() {
		// Returns the array itself, not a copy.
		return children;
	}
	
	protected final long payloadSize() {
		long size = 64 + 14;
		for (AbstractBox child : children) { 
			size += child.getSize();
		}
		return size;
	}
	
	public final String getDisplayName() {
		return "Visual Sample Entry";
	}
	
	public final String toString() {
		return "VisualSampleEntry";
	}

}
