/*
 * Stand-in for the listener interface of the ad service SDK (unnamed MIDlet), which is a service
 * that is not rebuilt: it receives each new piece of content.
 */
package unnamed;

public interface Segment {
	void showTranslatedScreen(TranslatableContent content);
}
