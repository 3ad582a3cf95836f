/*
 * A final box type that only forwards both constructors to TextBox2.
 */
package unnamed;

public final class NamedBox extends TextBox2
{
	public NamedBox()
	{
		super();
	}
	
	public NamedBox(String name)
	{
		super(name);
	}
}
