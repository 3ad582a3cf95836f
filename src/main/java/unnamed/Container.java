/*
 * Declares what a box holding child boxes exposes: header size, parent, children, owning file and
 * offset.
 */
package unnamed;

public interface Container extends Box {
	long getHeaderSize();

	Container getParent();

	AbstractBox[] getChildren();

	AbstractBox[] getChildrenOfType(String type);

	IsoFile getFile();

	long getOffset();
}
