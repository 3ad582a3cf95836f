package unnamed;

public final class Credentials {
	public static String applicationName = "YOUR_APPLICATION_ID";  // use your value
	public static String token = "YOUR_TOKEN";  // use your value
}
