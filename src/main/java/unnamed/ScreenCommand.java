package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A command of the canvas toolkit: its name and its type. Type 1 puts it on the left soft key, 2 on
 * the right one; MenuScreen runs any other type from the key that the type stands for.
 */
public class ScreenCommand {
	private String name;
	private int type;
	private Image icon;

	/**
	 * type and extraData are ignored here, and the type is always 1.
	 */
	public ScreenCommand(String name, int type, byte extraData) {
		this.icon = null;
		this.name = name;
		this.type = 1;
	}

	public ScreenCommand(String name, int type) {
		this.icon = null;
		this.name = name;
		// Zero becomes 1. Negative types are kept.
		if (type == 0) type = 1;
		this.type = type;
	}

	/**
	 * Returns the name of the command.
	 * @return command name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns the type of the command.
	 * @return command type
	 */
	public final int getType() {
		return type;
	}

	private ScreenCommand() { }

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
