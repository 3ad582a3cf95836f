/*
 * Stand-in for the settings of the ad service SDK (unnamed MIDlet), which is a service that is
 * not rebuilt: it keeps the key and application id that the app sets.
 */
package unnamed;

public final class ServiceConfig {
	private String key;
	private int applicationId;

	public static ServiceConfig create() {
		return new ServiceConfig();
	}

	public ServiceConfig setKey(String key) {
		this.key = key;
		return this;
	}

	public ServiceConfig setApplicationId(int applicationId) {
		this.applicationId = applicationId;
		return this;
	}

	public int getApplicationId() {
		return applicationId;
	}
}
