/*
 * TextBox2 subclass that adds no behaviour; both constructors pass straight to the superclass.
 */
package unnamed;

public final class NamedEntry extends TextBox2  {
	
	public NamedEntry() {
		super();
	}
	
	public NamedEntry(final String name) {
		super(name);
	}

}
