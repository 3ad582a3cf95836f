/*
 * Base for the boxes of an ISO-style media container: each box keeps a four-byte type, an optional
 * 16-byte uuid, a link to its parent Container and trailing bytes. Subclasses supply payloadSize,
 * parse and getDisplayName, and getSize adds the header and trailing bytes to that payload.
 * toBytes writes only the header. getOffset finds a box by summing the sizes of the siblings
 * before it, so those sizes must be current and the box must already be among its parent's
 * children.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public abstract class AbstractBox implements Box {
	
	private byte[] type;
	private byte[] uuid;
	private Container parent;
	/**
	 * Starts empty, so getSize adds nothing until setTrailingData is called.
	 */
	byte[] trailingData = new byte[0];
	
	public long getSize() {
		return payloadSize() + headerSize() + trailingData.length;
	}
	
	protected long headerSize() {
		// Eight bytes hold the 32-bit size and the type. A 64-bit size adds eight more and a uuid
		// type adds 16, so a uuid box with a payload of 2^32 bytes or more has a 32-byte header.
		int size = 8;
		if (!(payloadSize() < 4294967296L)) {
			size += 8;
		}
		if (ScreenCommand.equalBytes(this.type, IsoFile.fourccToBytes("uuid"))) {
			size += 16;
		}
		return size;
	}
	
	protected abstract long payloadSize();
	
	protected AbstractBox(final byte[] type) {
		this.type = type;
	}
	
	public final byte[] getType() {
		return this.type;
	}
	
	public final byte[] getUuid() {
		return this.uuid;
	}
	
	public final void setUuid(final byte[] uuid) {
		this.uuid = uuid;
	}
	
	public final Container getParent() {
		return this.parent;
	}
	
	public final void setParent(final Container parent) {
		this.parent = parent;
	}
	
	public final IsoFile getFile() {
		return this.parent.getFile();
	}
	
	public abstract void parse(final BoxReader data, 
			final long length, final BoxParser context) throws IOException;
	
	public abstract String getDisplayName();
	
	public final void setTrailingData(final byte[] trailing) {
		this.trailingData = trailing;
	}
	
	public byte[] toBytes() {
		
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			BigEndianOutputStream bigEndianOut = new BigEndianOutputStream(out, false);
			// Sizes below 2^32 go in the 32-bit field. Otherwise that field holds 1 and the real
			// size follows the type as 64 bits. A 24-byte box writes 00 00 00 18 and then the
			// type.
			if (getSize() < 4294967296L) {
				bigEndianOut.writeInt((int)getSize());
				bigEndianOut.write(this.type);
			} else {
				bigEndianOut.writeInt(1);
				bigEndianOut.write(this.type);
				bigEndianOut.writeLong(getSize());
			}
			if (ScreenCommand.equalBytes(this.type, IsoFile.fourccToBytes("uuid"))) {
				bigEndianOut.write(uuid);
			}
			return out.toByteArray();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// Reached only when writing fails, so callers get null instead of header bytes.
		return null;
	}
	
	public static int utf8Length(final String value) {
		try {
			return value.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException uee) {
			// -1 marks a platform without UTF-8. Otherwise the count is in encoded bytes, so "é"
			// gives 2.
			return -1;
		}
	}
	
	/**
	 * The offset is the parent's offset, plus parent.getHeaderSize(), plus the sizes of earlier
	 * siblings. For example, offset 100, size 8 and siblings of 20 and 30 give 158.
	 */
	public final long getOffset() {
		// Needs a parent set via setParent. The count starts from the parent's header, so the
		// first child sits right after it.
		long result = this.parent.getHeaderSize();
		AbstractBox[] children = this.parent.getChildren();
		for (AbstractBox child : children) {
			if (child.equals(this)) {
				return this.parent.getOffset() + result;
			}
			result += child.getSize();
		}
		// Reached when the parent's children array lacks this box, for example after setParent but
		// before the parent has stored its children.
		throw new RuntimeException("this box is not in the list of its parent's children");
	}

}
