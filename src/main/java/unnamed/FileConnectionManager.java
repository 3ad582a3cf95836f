package unnamed;

/**
 * Hands out a new FileSystem on the first file API the phone has: JSR-75, then Motorola, then
 * Siemens; null when there is none.
 */
public final class FileConnectionManager {
	public static FileSystem getFileSystem() {
		try {
			Class.forName("javax.microedition.io.file.FileConnection");
			return new FileStore();
		} catch (Throwable e) {
		}
		try {
			Class.forName("com.motorola.io.file.FileConnection");
			return new FileConnectionHandler();
		} catch (Throwable e) {
		}
		try {
			Class.forName("com.siemens.mp.io.file.FileConnection");
			return new FileConnector();
		} catch (Throwable e) {
		}
		return null;
	}
}
