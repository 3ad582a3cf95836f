/*
 * Encodes frames into a GIF89a stream. start writes the signature, the first addPixels call also
 * writes the logical screen descriptor, and each frame gets a local colour table and
 * LZW-compressed indices. finish writes the trailer and flushes. A frame with at most 256 distinct
 * RGB values uses them exactly; otherwise the fixed colour cube and grey ramp apply. The LZW hash
 * table, bit buffer and sub-block buffer are fields shared by every frame and reset in compress,
 * and out is set only by start, so start must come first.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

/**
 * Writes images as a GIF89a file: start, then addFrame for each image, then finish. The first
 * image gives the screen size. An image with at most 256 colours keeps them exactly; any other
 * is mapped to a fixed palette of 216 colours and 40 greys. Alpha is ignored.
 */
public final class GifEncoder {
	private OutputStream out;
	private boolean started;

	// LZW state
	private final int[] hashKeys = new int[5003];
	/**
	 * Paired with hashKeys: the code for each (prefix code, next index) key, in a 5003-slot
	 * open-addressing table where -1 marks an empty key.
	 */
	private final int[] hashCodes = new int[5003];
	/**
	 * Codes are packed least significant bit first; the low bitCount bits of bitBuffer are still
	 * waiting to go out.
	 */
	private int bitBuffer;
	private int bitCount;
	/**
	 * Data goes out in sub-blocks of at most 255 bytes, each preceded by its length.
	 */
	private final byte[] block = new byte[255];
	private int blockSize;

	public final void start(OutputStream out) throws IOException {
		this.out = out;
		started = false;
		write("GIF89a");
	}

	public final void addFrame(Image image) throws IOException {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] argb = new int[w * h];
		image.getRGB(argb, 0, w, 0, 0, w, h);
		addPixels(argb, w, h);
	}

	final void addPixels(int[] argb, int w, int h) throws IOException {
		if (!started) {
			// logical screen descriptor without a global colour table
			writeShort(w);
			writeShort(h);
			// Packed field 0 means no global colour table, followed by a background index and
			// pixel aspect ratio of 0.
			out.write(0);
			out.write(0);
			out.write(0);
			started = true;
		}
		int[] palette = new int[256];
		byte[] indexed = new byte[w * h];
		int colours = exactPalette(argb, palette, indexed);
		if (colours < 0) {
			colours = fixedPalette(argb, palette, indexed);
		}
		// Smallest size 2^bits, at least 2, that holds every colour: 1 colour gives bits 1, and 5
		// colours give bits 3, or 8 entries. Entries past the count are written as black from the
		// zeroed palette.
		int bits = 1;
		while ((1 << bits) < colours) {
			bits++;
		}
		// image descriptor with a local colour table of 2^bits entries
		out.write(0x2C);
		writeShort(0);
		writeShort(0);
		writeShort(w);
		writeShort(h);
		// 0x80 sets the local colour table flag, and the low 3 bits hold bits - 1 as the size
		// exponent.
		out.write(0x80 | (bits - 1));
		for (int i = 0; i < (1 << bits); i++) {
			out.write((palette[i] >> 16) & 0xFF);
			out.write((palette[i] >> 8) & 0xFF);
			out.write(palette[i] & 0xFF);
		}
		// GIF needs a minimum LZW code size of 2, so a 2-entry table still starts with 3-bit
		// codes.
		int minCodeSize = bits < 2 ? 2 : bits;
		out.write(minCodeSize);
		compress(indexed, minCodeSize);
		// A zero-length sub-block ends the image data.
		out.write(0);
	}

	public final void finish() throws IOException {
		out.write(0x3B);
		out.flush();
	}

	/**
	 * Fills palette with the image's colours in order of appearance. Returns their count, or -1
	 * when there are more than 256.
	 */
	private int exactPalette(int[] argb, int[] palette, byte[] indexed) {
		int[] keys = new int[521];
		int[] values = new int[521];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = -1;
		}
		int count = 0;
		for (int p = 0; p < argb.length; p++) {
			int rgb = argb[p] & 0xFFFFFF;
			// Masking to 24 bits keeps rgb from ever equalling the -1 empty marker. At most 256 of
			// the 521 slots fill, so probing always finds a free one.
			int slot = rgb % keys.length;
			while (keys[slot] != -1 && keys[slot] != rgb) {
				slot = (slot + 1) % keys.length;
			}
			if (keys[slot] == -1) {
				// The 257th distinct colour aborts; the fixed palette then overwrites indexed.
				if (count == 256) {
					return -1;
				}
				keys[slot] = rgb;
				values[slot] = count;
				palette[count++] = rgb;
			}
			indexed[p] = (byte) values[slot];
		}
		return count;
	}

	private int fixedPalette(int[] argb, int[] palette, byte[] indexed) {
		for (int i = 0; i < 216; i++) {
			// Index i = r*36 + g*6 + b over channel levels 0, 51, ..., 255.
			palette[i] = (i / 36 * 51 << 16) | (i / 6 % 6 * 51 << 8) | (i % 6 * 51);
		}
		for (int i = 0; i < 40; i++) {
			int v = i * 255 / 39;
			palette[216 + i] = (v << 16) | (v << 8) | v;
		}
		for (int p = 0; p < argb.length; p++) {
			int r = (argb[p] >> 16) & 0xFF;
			int g = (argb[p] >> 8) & 0xFF;
			int b = argb[p] & 0xFF;
			int max = Math.max(r, Math.max(g, b));
			int min = Math.min(r, Math.min(g, b));
			// Near-greys, with a channel spread under 16, use the 40-step ramp: r = g = b = 128
			// gives (384*39 + 382) / 765 = 20, so index 236, grey 130.
			if (max - min < 16) {
				indexed[p] = (byte) (216 + ((r + g + b) * 39 + 382) / 765);
			} else {
				// Each channel rounds to the nearest of six levels: 200 gives (1000 + 127) / 255 =
				// 4, which is level 204.
				indexed[p] = (byte) ((r * 5 + 127) / 255 * 36 + (g * 5 + 127) / 255 * 6 + (b * 5 + 127) / 255);
			}
		}
		return 256;
	}

	/**
	 * Variable-length LZW as GIF uses it: codes start at minCodeSize + 1 bits and grow to 12; a
	 * full table is cleared.
	 */
	private void compress(byte[] pixels, int minCodeSize) throws IOException {
		// clear and clear + 1, the end code, are reserved, so new strings start at clear + 2.
		int clear = 1 << minCodeSize;
		int next = clear + 2;
		int codeSize = minCodeSize + 1;
		clearTable();
		bitBuffer = 0;
		bitCount = 0;
		blockSize = 0;
		writeCode(clear, codeSize);
		if (pixels.length > 0) {
			int prefix = pixels[0] & 0xFF;
			for (int i = 1; i < pixels.length; i++) {
				int c = pixels[i] & 0xFF;
				// A string is keyed by its longest known prefix code plus the next index; a hit
				// extends it without output.
				int key = (prefix << 8) | c;
				int slot = key % hashKeys.length;
				while (hashKeys[slot] != -1 && hashKeys[slot] != key) {
					slot = (slot + 1) % hashKeys.length;
				}
				if (hashKeys[slot] == key) {
					prefix = hashCodes[slot];
					continue;
				}
				writeCode(prefix, codeSize);
				// Codes stay within 12 bits; the width grows when next passes its range, e.g. from
				// 9 to 10 bits when next becomes 513.
				if (next < 4096) {
					hashKeys[slot] = key;
					hashCodes[slot] = next++;
					if (next > (1 << codeSize) && codeSize < 12) {
						codeSize++;
					}
				} else {
					// With the table full, a clear code resets the dictionary and code width on
					// both sides.
					writeCode(clear, codeSize);
					clearTable();
					next = clear + 2;
					codeSize = minCodeSize + 1;
				}
				prefix = c;
			}
			writeCode(prefix, codeSize);
		}
		// End-of-information code, then the partial byte and last partial sub-block are flushed.
		writeCode(clear + 1, codeSize);
		if (bitCount > 0) {
			writeByte(bitBuffer & 0xFF);
		}
		if (blockSize > 0) {
			out.write(blockSize);
			out.write(block, 0, blockSize);
		}
	}

	private void clearTable() {
		for (int i = 0; i < hashKeys.length; i++) {
			hashKeys[i] = -1;
		}
	}

	private void writeCode(int code, int size) throws IOException {
		bitBuffer |= code << bitCount;
		bitCount += size;
		while (bitCount >= 8) {
			writeByte(bitBuffer & 0xFF);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}

	private void writeByte(int b) throws IOException {
		block[blockSize++] = (byte) b;
		if (blockSize == 255) {
			out.write(255);
			out.write(block, 0, 255);
			blockSize = 0;
		}
	}

	/**
	 * Low byte first, as GIF stores 16-bit values.
	 */
	private void writeShort(int v) throws IOException {
		out.write(v & 0xFF);
		out.write((v >> 8) & 0xFF);
	}

	private void write(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			out.write(s.charAt(i));
		}
	}
}
