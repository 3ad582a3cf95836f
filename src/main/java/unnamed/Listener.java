package unnamed;

/**
 * Receives the default command of a focused Widget.
 */
public interface Listener
{
	void commandAction(Item2 c, Widget w);
}
