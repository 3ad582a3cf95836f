package unnamed;

/**
 * A box that holds child boxes and links back to its parent.
 */
public interface Container extends Box {
	long getSize();

	Container getParent();

	Box2[] getChildren();

	Box2[] getChildrenOfType(String type);

	IsoFile getFile();

	long getOffset();
}
