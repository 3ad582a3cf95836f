/*
 * Fixed-size grid of bytes stored row by row, so a cell addressed as (x, y) lives at bits[y][x].
 * toString draws cells holding 0 and 1 as digits and any other value as blank.
 */
package unnamed;

public final class ByteMatrix {
	
	private final byte[][] bits;
	private final int width;
	private final int height;
	
	public ByteMatrix(final int width, final int height) {
		bits = new byte[height][width];
		this.width = width;
		this.height = height;
	}
	
	public final int getHeight() {
		return height;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final byte get(final int x, final int y) {
		return bits[y][x];
	}
	
	public final byte[][] getBits() {
		// Returns the live array, so writes through it change the matrix.
		return bits;
	}
	
	public final void setValue(final int x, final int y, final int value) {
		// The int is narrowed to a byte, so 300 is stored as 44.
		bits[y][x] = (byte) (value);
	}
	
	public final void setBit(final int x, final int y, final boolean bit) {
		bits[y][x] = (byte)(bit ? 1 : 0);
	}
	
	public final void clear(final byte bit) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Every cell becomes -1, which toString shows as blank.
				bits[y][x] = -1;
			}
		}
	}
	
	public final String toString() {
		StringBuffer result = new StringBuffer(2 * width * height + 2);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				switch (bits[y][x]) {
					case 0:
						result.append(" 0");
						break;
					case 1:
						result.append(" 1");
						break;
					default:
						result.append("  ");
				}
			}
			result.append('\n');
		}
		return result.toString();
	}

}
