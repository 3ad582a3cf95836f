package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The second file API (FileStore on JSR-75, FileConnectionHandler on Motorola, FileConnector on
 * Siemens), handed out by FileConnectionManager.getFileAccess(). Its names differ from FileAccess:
 * setFlag opens, isAvailable closes, isReady tells a directory, isDirectory tells that the target
 * exists, isEmpty creates a file, isFile creates a directory, isHidden deletes and delete(name)
 * renames.
 */
public interface FileSystem {
	boolean isAvailable() throws IOException;

	boolean setFlag(String path, int mode) throws IOException;

	boolean exists(String path) throws IOException;

	String[] listEntries(String filter, boolean includeHidden) throws IOException;

	String[] listRoots();

	boolean isReady();

	InputStream openInput() throws IOException;

	OutputStream openOutput() throws IOException;

	DataOutputStream openDataOutput() throws IOException;

	boolean isEmpty() throws IOException;

	boolean isFile() throws IOException;

	boolean isHidden() throws IOException;

	boolean isDirectory();

	long getSize() throws IOException;

	boolean delete(String newName) throws IOException;
}
