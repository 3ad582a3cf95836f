package unnamed;

/**
 * Receives the default command of a focused Widget.
 */
public interface Listener
{
	void commandAction(ScreenCommand c, Widget w);
}
