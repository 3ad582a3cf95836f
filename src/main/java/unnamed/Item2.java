package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 
 * This class holds the name and count of an item.
 *
 */
public class Item2 {
	private String name;
	private int count;
	private Image icon;

	/**
	 * count and extraData are ignored here, and the count is always 1.
	 */
	public Item2(String name, int count, byte extraData) {
		this.icon = null;
		this.name = name;
		this.count = 1;
	}

	public Item2(String name, int count) {
		this.icon = null;
		this.name = name;
		// Zero becomes 1. Negative counts are kept.
		if (count == 0) count = 1;
		this.count = count;
	}

	/**
	 * Returns the name of the Item.
	 * @return Item name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns the count of the Item.
	 * @return Item count
	 */
	public final int getCount() {
		return count;
	}

	private Item2() { }

	/**
	 * The same reference, including both null, gives true. A single null gives false.
	 */
	public static boolean equalBytes(byte[] a1, byte[] a2) {
		if (a1 == a2)
			return true;
		if (a1 == null || a2 == null)
			return false;
		int length = a1.length;
		if (a2.length != length)
			return false;
		for (int i=0; i<length; i++)
			if (a1[i] != a2[i])
				return false;

		return true;
	}

	// Like the java.util.Arrays.binarySearch() method
	public static int binarySearch(long[] sortedArray, long key) {
		int low = 0;
		int high = sortedArray.length-1;

		while (low <= high) {
			// The unsigned shift keeps the midpoint right even if low + high overflows int.
			int mid = (low + high) >>> 1;
			long midVal = sortedArray[mid];

			if (midVal < key)
				low = mid + 1;
			else if (midVal > key)
				high = mid - 1;
			else
				return mid; // key found
		}
		// The array must be sorted ascending. A miss returns -(insertion point) - 1: a key between
		// elements 0 and 1 gives -2.
		return -(low + 1);  // key not found.
	}
}
