/*
 * Represents the udta box: a container whose type bytes come from its four-character code and
 * whose text form lists its children's strings, separated by semicolons, inside UserDataBox[...];
 * with no children it prints UserDataBox[].
 */
package unnamed;

/**
 * User Data Box ("udta").
 */
public final class UserDataBox extends ContainerBox
{
	public UserDataBox()
	{
		super(IsoFile.fourccToBytes(UserDataBox.TYPE));
	}
	
	public final String getDisplayName()
	{
		return "User Data Box";
	}
	
	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("UserDataBox[");
		AbstractBox[] children = getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (i > 0)
				sb.append(";");
			sb.append(children[i].toString());
		}
		sb.append("]");
		return sb.toString();
	}
	
	/** 4 character box type */
	private static final String TYPE = "udta";
}
