/*
 * Container box whose one lookup returns the first track header among its children.
 */
package unnamed;

/**
 * The "trak" box.
 */
public final class TrackBox extends ContainerBox {

	public TrackBox() {
		super(IsoFile.fourccToBytes("trak"));
	}

	public final String getDisplayName() {
		return "Track Box";
	}

	public final TrackHeaderBox getTrackHeaderBox() {
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof TrackHeaderBox)
				return (TrackHeaderBox) children[i];
		}
		// A box with no TrackHeaderBox child gives null.
		return null;
	}
}
