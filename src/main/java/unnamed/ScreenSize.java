package unnamed;

/**
 * Receives the commands of a MenuScreen (soft keys, popup menu, list selection).
 */
public interface ScreenSize
{
	void commandAction(Item2 c, MenuScreen d);
}
