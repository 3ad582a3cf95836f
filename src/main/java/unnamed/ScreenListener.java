package unnamed;

/**
 * Receives the commands of a MenuScreen (soft keys, popup menu, list selection).
 */
public interface ScreenListener
{
	void commandAction(ScreenCommand c, MenuScreen d);
}
