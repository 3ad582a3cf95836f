/*
 * Started when connect() fails to open the connection or to start the ad service client. It
 * reports the failure in the log; the MIDlet goes on without ads.
 */
package unnamed;

final class ConnectErrorThread extends Thread {
	private final HelloWorld app;

	ConnectErrorThread(HelloWorld app) {
		this.app = app;
	}

	public final void run() {
		HelloWorld.print("connect error: " + this.app.getAppProperty("MIDlet-Name") + " runs without the ad service");
	}
}
