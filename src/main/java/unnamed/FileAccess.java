package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file connection at a time on the phone's file API (JSR-75, a vendor API or RMS):
 * FileAccessFactory picks the implementation. Every call after open acts on the target opened
 * last.
 */
public interface FileAccess {
	boolean open(String path, int mode);

	boolean open(String path);

	boolean close();

	String[] list(String filter);

	String[] listRoots();

	boolean isDirectory();

	InputStream openInputStream();

	OutputStream openOutputStream();

	boolean create() throws Exception;

	boolean mkdir() throws Exception;

	boolean delete() throws Exception;

	boolean exists();

	long fileSize() throws Exception;

	boolean rename(String newName);
}
