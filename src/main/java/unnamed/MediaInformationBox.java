/*
 * A ContainerBox whose type is "minf", adding only a display name.
 */
package unnamed;

/**
 * The "minf" box.
 */
public final class MediaInformationBox extends ContainerBox {

	public MediaInformationBox() {
		super(IsoFile.fourccToBytes("minf"));
	}

	public final String getDisplayName() {
		return "Media Information Box";
	}
}
