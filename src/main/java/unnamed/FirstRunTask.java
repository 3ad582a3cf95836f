/*
 * Runs once for each installed MIDlet name and version, on its first start. It logs the first
 * run with the platform and locale it happened on.
 */
package unnamed;

final class FirstRunTask {
	public final void execute() {
		HelloWorld.print("first run: " + HelloWorld.instance.getAppProperty("MIDlet-Name") + " " + HelloWorld.instance.getAppProperty("MIDlet-Version") + " on " + System.getProperty("microedition.platform") + ", " + System.getProperty("microedition.locale"));
	}
}
