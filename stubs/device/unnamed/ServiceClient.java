/*
 * Stand-in for the client of the ad service SDK (unnamed MIDlet), which is a service that is not
 * rebuilt: the app schedules it, and on each tick it hands the listener a plain piece of content.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class ServiceClient implements TimerOwner {
	public static Timer timer;
	public Segment listener;
	public int interval;
	public ServiceConfig config;
	public TimerTask timerTask;

	public ServiceClient(ServiceConfig config) {
		this.config = config;
	}

	public void update() {
		listener.showTranslatedScreen(new TranslatableContent("Реклама", "Рекламный блок", "http://app.example/"));
	}
}
