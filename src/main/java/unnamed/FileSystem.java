/*
 * Gives one set of file calls over the phone's file APIs, so callers need not know which API
 * FileConnectionManager found. Most calls can throw IOException from the underlying connection.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The second file API (FileStore on JSR-75, FileConnectionHandler on Motorola, FileConnector on
 * Siemens), handed out by FileConnectionManager.getFileSystem().
 */
public interface FileSystem {
	boolean close() throws IOException;

	boolean open(String path, int mode) throws IOException;

	boolean open(String path) throws IOException;

	/**
	 * The name filter and the hidden flag are both handed to the implementation.
	 */
	String[] listEntries(String filter, boolean includeHidden) throws IOException;

	String[] listRoots();

	boolean isDirectory();

	InputStream openInput() throws IOException;

	OutputStream openOutput() throws IOException;

	/**
	 * Gives a DataOutputStream alongside the plain stream of openOutput.
	 */
	DataOutputStream openDataOutput() throws IOException;

	boolean create() throws IOException;

	boolean mkdir() throws IOException;

	boolean delete() throws IOException;

	boolean exists();

	long getSize() throws IOException;

	boolean rename(String newName) throws IOException;
}
