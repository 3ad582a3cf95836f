/*
 * Computes SHA-1 incrementally: update collects input into 64-byte blocks and compresses each full
 * block into the five-word state. digest pads the tail, appends the bit length, compresses the
 * final block or blocks and returns the state. digest also resets the object, so one instance can
 * hash another message, and stateToBytes turns the returned five ints into the 20-byte big-endian
 * hash.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SHA-1 message digest.
 */
public final class Sha1Digest {
	/**
	 * Message schedule: 16 words from the block expanded to 80, reused by every processBlock call.
	 */
	private final int[] w = new int[80];

	private final byte[] block = new byte[64];

	private int h0, h1, h2, h3, h4;

	/**
	 * Bytes fed in since the last reset, shifted left by 3 in digest to give the bit length.
	 */
	private int totalLength;

	/**
	 * Bytes waiting in block; kept below 64 between calls.
	 */
	private int bufferLength;

	public Sha1Digest () {
		this.reset();
	}

	private void reset () {
		this.bufferLength = 0;
		this.totalLength = 0;

		this.h0 = 0x67452301;
		this.h1 = 0xefcdab89;
		this.h2 = 0x98badcfe;
		this.h3 = 0x10325476;
		this.h4 = 0xc3d2e1f0;
	}

	public final void update (final byte[] input, int offset, int length) {
		this.totalLength += length;

		if (this.bufferLength + length < 64) {
			// Buffer not full yet.
			System.arraycopy(input, offset, this.block, this.bufferLength, length);
			this.bufferLength += length;
			return;
		}

		// Example: with 40 bytes buffered and 100 new, 24 bytes complete the block, and the
		// remaining 76 give one more block plus 12 buffered bytes.
		if (this.bufferLength > 0) {
			System.arraycopy(input, offset, this.block, this.bufferLength, 64 - this.bufferLength);
			this.processBlock(this.block, 0);
			offset += 64 - this.bufferLength;
			length -= 64 - this.bufferLength;
			this.bufferLength = 0;
		}

		while (length >= 64) {
			this.processBlock(input, offset);
			length -= 64;
			offset += 64;
		}

		if (length > 0) {
			System.arraycopy(input, offset, this.block, 0, length);
			this.bufferLength = length;
		}
	}

	public final int[] digest () {
		boolean firstBitSet = false;

		// The marker byte plus the 8-byte length need bufferLength below 56; from 56 to 63 the
		// block is padded with 0x80 and zeros and processed, and a second block of padding
		// follows.
		if (this.bufferLength + 8 >= 64) {
			// No room left for the length: pad out and process this block first.
			firstBitSet = true;
			this.block[this.bufferLength] = (byte) 0x80;

			for (int i = this.bufferLength + 1; i < 64; ++i) {
				this.block[i] = 0;
			}

			this.processBlock(this.block, 0);
			this.bufferLength = 0;
		}

		// Writes 0x80 in the first free byte only if it was not already written above, then zeros
		// up to byte 56.
		for (int i = this.bufferLength; i < 56; ++i) {
			this.block[i] = (firstBitSet ? 0 : ((byte) 0x80));
			firstBitSet = true;
		}

		// Length in bits, written big-endian into bytes 56 to 63.
		final long bits = ((long) this.totalLength << 3);
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8);
		final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

		try {
			dataOutputStream.writeLong(bits);
			final byte[] bytes = byteArrayOutputStream.toByteArray();
			System.arraycopy(bytes, 0, this.block, 56, 8);
			dataOutputStream.close();
			byteArrayOutputStream.close();
		} catch (IOException e) {}

		this.processBlock(this.block, 0);
		final int[] state = {this.h0, this.h1, this.h2, this.h3, this.h4};
		// The state is copied out before reset overwrites it.
		this.reset();
		return state;
	}

	public static byte[] stateToBytes (final int[] array) {
		byte[] byteArray = null;
		try {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(160);
			final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

			for (int i = 0; i < 5; ++i) {
				dataOutputStream.writeInt(array[i]);
			}
			byteArray = byteArrayOutputStream.toByteArray();
			dataOutputStream.close();
			byteArrayOutputStream.close();
		} catch (IOException e) {}
		return byteArray;
	}

	private void processBlock (final byte[] data, final int offset) {
		int i = 0;
		int a = this.h0;
		int b = this.h1;
		int c = this.h2;
		int d = this.h3;
		int e = this.h4;

		// Loads 16 big-endian words from the 64 bytes at offset, which lets update hash straight
		// from the caller's array.
		for (int j = offset; j < offset+64; j += 4) {
			this.w[i++] = (data[j] & 0xFF) << 24 | (data[j+1] & 0xFF) << 16 | (data[j+2] & 0xFF) << 8 | (data[j+3] & 0xFF);
		}

		for (int k = 16; k < 80; ++k) {
			final int x = this.w[k-3] ^ this.w[k-8] ^ this.w[k-14] ^ this.w[k-16];
			this.w[k] = (x << 1 | x >>> 31);
		}

		// Four groups of 20 rounds, each with its own boolean function and constant; the five
		// registers rotate each round.
		for (int t = 0; t < 20; ++t) {
			final int temp = (a << 5 | a >>> 27) + (b & c | (~ b & d)) + e + this.w[t] + 0x5a827999;
			e = d;
			d = c;
			c = (b << 30 | b >>> 2);
			b = a;
			a = temp;
		}

		for (int t = 20; t < 40; ++t) {
			final int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.w[t] + 1859775393;
			e = d;
			d = c;
			c = (b << 30 | b >>> 2);
			b = a;
			a = temp;
		}

		for (int t = 40; t < 60; ++t) {
			final int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + this.w[t] + (-1894007588);
			e = d;
			d = c;
			c = (b << 30 | b >>> 2);
			b = a;
			a = temp;
		}

		for (int t = 60; t < 80; ++t) {
			final int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.w[t] + (-899497514);
			e = d;
			d = c;
			c = (b << 30 | b >>> 2);
			b = a;
			a = temp;
		}

		this.h0 += a;
		this.h1 += b;
		this.h2 += c;
		this.h3 += d;
		this.h4 += e;
	}
}
