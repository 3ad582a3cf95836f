/*
 * A ContainerBox whose type is "mdia", with its display name.
 */
package unnamed;

/**
 * The "mdia" box.
 */
public final class MediaBox extends ContainerBox {

	public MediaBox() {
		super(IsoFile.fourccToBytes("mdia"));
	}

	public final String getDisplayName() {
		return "Media Box";
	}
}
