package unnamed;

/**
 * Background of a MenuScreen. DisplayManager keeps none, so MenuScreen paints its gradient.
 */
public class ScreenBackground
{
	public void draw()
	{
	}
}
