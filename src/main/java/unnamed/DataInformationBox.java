/*
 * Container box tagged with the four-character code dinf that holds child boxes; toString lists
 * each child's own toString, separated by semicolons, inside DataInformationBox[ and ].
 */
package unnamed;

public final class DataInformationBox extends ContainerBox
{
	public DataInformationBox() {
		super(IsoFile.fourccToBytes("dinf"));
	}

	public final String getDisplayName() {
		return "Data Information Box";
	}

	public final String toString() {
		final StringBuffer sb = new StringBuffer();

		sb.append("DataInformationBox[");

		final Box[] children = this.getChildren();
		for (int i = 0; i < children.length; ++i) {
			if (i > 0) {
				sb.append(";");
			}

			sb.append(children[i].toString());
		}

		sb.append("]");
		return sb.toString();
	}
}
