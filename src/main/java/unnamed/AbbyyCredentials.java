package unnamed;

public final class AbbyyCredentials {
	public static String applicationId = "YOUR_APPLICATION_ID";  // use your value
	public static String password = "YOUR_TOKEN";  // use your value
}
