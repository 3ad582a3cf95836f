/*
 * Waits ten seconds, then, if the alert is still showing, clears it and switches the display to
 * the shared instance's returnScreen.
 */
package unnamed;

final class AlertTimeoutThread extends Thread {
	private final HelloWorld app;

	AlertTimeoutThread(HelloWorld app) {
		this.app = app;
	}

	public final void run() {
		try {
			Thread.sleep(10 * 1000L);
		} catch (Exception err) {
		}
		if (this.app.alertShowing) {
			this.app.alertShowing = false;
			this.app.alert = null;
			this.app.setCurrent(HelloWorld.instance.returnScreen);
		}
	}
}
