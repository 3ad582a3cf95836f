package unnamed;

/**
 * Ticker text. No toolkit screen draws a ticker, so it only keeps the latest text.
 */
public class ScrollTicker
{
	public static String text = "";

	public ScrollTicker(String text)
	{
		ScrollTicker.text = text;
	}
}
