/*
 * Box of type free whose contents are handled entirely by DataBox.
 */
package unnamed;

public final class FreeSpaceBox extends DataBox {
	
	public static String typeName = "free";
	
	public FreeSpaceBox() {
		super(IsoFile.fourccToBytes(typeName));
	}

}
