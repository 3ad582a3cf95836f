/*
 * Stand-in for the banner client of the ad network SDK (com.hello), which is a service that is
 * not rebuilt: after start() it hands the listener a plain banner once every refresh interval.
 */
package unnamed;

import java.util.Timer;

public final class NetClient implements TimerOwner {
	private final NetSession session;
	private BannerListener listener;
	private int refreshInterval;
	private Timer timer;

	public NetClient(NetSession session) {
		this.session = session;
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void start() {
		timer = new Timer();
		timer.schedule(new OwnerTimerTask(this), refreshInterval, refreshInterval);
	}

	public void update() {
		listener.dispatchNewBanner(new AdForm("Реклама", "http://app.example/"));
	}
}
