package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 *<p>
 *This class can write big-endian binary data to an output stream.
 *</p>
 *<p>
 *It can write a byte, an int, a long, or a byte
 *array using a network byte ordering (big-endian)
 *</p>
 */
public final class BigEndianOutputStream extends OutputStream
{
	/**
	 * Keeps track of how many bytes have been written so far
	 * to this data output stream. This value is incremented each
	 * time that a <code>write</code> method is called.
	 *
	 */
	private int bytesWritten;
	
	//the underlying output stream
	private OutputStream out = null;
	
	/**
	 * Creates a new <code>BigEndianOutputStream</code>, saving a reference 
	 * to the outputstream.
	 * 
	 * @param out
	 */
	public BigEndianOutputStream(OutputStream out, boolean javaByteOrder)
	{
		this.out = out;
	}
	
	public final void writeLong(long v) throws IOException
	{
	    // The high 32 bits are written first, then the low 32.
	    writeInt((int) (v >> 32));
	    writeInt((int) v);
	}
	
	public final void writeInt(long v) throws IOException
	{
	    // Example: 0x12345678 gives the shorts 0x1234 and 0x5678, so the bytes are 12 34 56 78.
	    // Sign extension from the shift is dropped by writeByte's mask.
	    writeShort((int) (v & 0xffff0000) >> 16);
	    writeShort((int) (v & 0x0000ffff));
	}

	public final void writeShort(int v) throws IOException
	{
		writeByte(v >> 8);
		writeByte(v);
	}

	public final void writeByte(int b) throws IOException
	{
			// Only the low 8 bits are written.
			write(b & 0xFF);
	}

	public final void write(int b) throws IOException
	{
		out.write(b);
		// Every write path adds the number of bytes passed to the underlying stream.
		bytesWritten++;
	}

	public final void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
		bytesWritten += len;
	}

	public final void write(byte[] b) throws IOException
	{
		out.write(b);
		bytesWritten += b.length;
	}
	
	
}
