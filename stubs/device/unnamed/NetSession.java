/*
 * Stand-in for the session of the ad network SDK (com.hello), which is a service that is not
 * rebuilt: it only keeps the key and port that the app sets.
 */
package unnamed;

public final class NetSession {
	private static NetSession instance;
	private String key;
	private int port;

	public static NetSession getInstance() {
		if (instance == null) {
			instance = new NetSession();
		}
		return instance;
	}

	public NetSession setKey(String key) {
		this.key = key;
		return this;
	}

	public NetSession setPort(int port) {
		this.port = port;
		return this;
	}
}
