/*
 * Stores each file as a MIDP record store, named by the url with "RMS/" replaced by an empty
 * string, whose content is record 1. One store is held open at a time. Reads wrap record 1, while
 * writes collect in a memory buffer that reaches the store only when close() runs, so each write
 * must end with close. An empty name opens nothing and is treated as the root directory.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;

final class FallbackFileAccess implements FileAccess {
	private RecordStore store;
	/**
	 * Store name; set even when opening fails, so create can then make that store.
	 */
	private String url = "";
	/**
	 * Bytes from openOutputStream waiting for close; null when none are waiting.
	 */
	private ByteArrayOutputStream bout = null;
	
	/**
	 * Returns false unless a store is open, so a store must be opened before it can be deleted.
	 */
	@Override
	public final boolean delete() {
		if (store != null) {
			try {
				// Closed first, since a record store can't be deleted while it is still open.
				store.closeRecordStore();
				store = null;
				RecordStore.deleteRecordStore(url);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	@Override
	public final boolean close() {
		boolean success = true;

		if (store != null) {
			try {
				// pending output replaces record 1 on close (a new store gets it as its first record)
				if (bout != null) {
					byte[] inputData = bout.toByteArray();
					if (store.getNumRecords() > 0) {
						store.setRecord(1, inputData, 0, inputData.length);
					} else {
						store.addRecord(inputData, 0, inputData.length);
					}
					bout = null;
				}

				store.closeRecordStore();
				store = null;
			} catch (Exception e) {
				System.err.println("Close connection failed: " + e.getMessage());
				success = false;
			}
		}

		return success;
	}

	/**
	 * The mode is ignored. Create is false, so a missing store fails and leaves store null, while
	 * an empty name returns true with nothing opened.
	 */
	@Override
	public final boolean open(String url, int mode) {
		this.url = url;
		
		boolean success = true;
		try {
			this.url = StringUtils.replace(this.url, "RMS/", "");
			if (this.url.equals("")) return true;
			store = RecordStore.openRecordStore(this.url, false);
		} catch (Exception e) {
			store = null;
			System.err.println("Open connection '" + url + "' failed: " + e.getMessage());
			success = false;
		}
		return success;
	}

	 @Override
	 public final boolean open(String url) {
		this.url = url;
		 
		boolean success = true;
		try {
			this.url = StringUtils.replace(this.url, "RMS/", "");
			if (this.url.equals("")) return true;
			store = RecordStore.openRecordStore(this.url, false);
		} catch (Exception e) {
			store = null;
			System.err.println("Open connection '" + url + "' failed: " + e.getMessage());
			success = false;
		}
		return success;
	}

	/**
	 * The pattern is ignored; every record store of the suite is listed.
	 */
	@Override
	public final String[] list(String pattern) {
		String[] result = new String[]{""};
		try {
			result = RecordStore.listRecordStores();
		} catch (Exception e) {
			System.err.println("Can't list the directory: " + e.getMessage());
		}
		return StringUtils.sortStrings(result);
	}
	
	@Override
	public final String[] listRoots() {
		return new String[]{"RMS/"};
	}
	
	/**
	 * True only when no store is open and the name is empty, as after opening the root.
	 */
	@Override
	public final boolean isDirectory() {
		if (store == null) {
			return url.equals("");	
		}
		return false;
	}
	
	/**
	 * A store with no record yet throws here, which is logged and returned as null; bytes still
	 * buffered are not seen.
	 */
	@Override
	public final InputStream openInputStream() {
		InputStream result = null;
		if (store != null) {
			try {
				result = new ByteArrayInputStream(store.getRecord(1));
			} catch (Exception e) {
				result = null;
				System.out.println("openInputStream from '" + url + "' failed: " + e.getMessage());
			}
		}
		return result;
	}	

	/**
	 * Returns a fresh buffer, or null with no open store; a second call drops the first buffer's
	 * unclosed bytes.
	 */
	@Override
	public final OutputStream openOutputStream() {
		if (store != null) {
			try {
				bout = new ByteArrayOutputStream();
			} catch (Exception e) {
				bout = null;
				System.out.println("openOutputStream from '" + url + "' failed: " + e.getMessage());
			}
		}
		return bout;
	}

	/**
	 * Opens with create set only if no store is open and none exists, leaving it open so a later
	 * write and close fill record 1.
	 */
	@Override
	public final boolean create() throws Exception {
		boolean result = false;
		if (store == null) {
			if (!exists()) { 
				store = RecordStore.openRecordStore(url, true);
				result = true;
			}
		}
		return result;
	}

	@Override
	public final boolean mkdir() {
		return false;
	}

	@Override
	public final long fileSize() throws Exception {
		long result = -1;
		if (store != null) {
			result = store.getRecordSize(1);
		}
		return result;
	}

	@Override
	public final boolean rename(String newName) {
		return false;
	}

	@Override
	public final boolean exists() {
		try {
			// the store opened here is closed again, or it could not be deleted; an open store exists
			if (store == null) {
				RecordStore.openRecordStore(url, false).closeRecordStore();
			}
		} catch(Exception e) {
			return false;
		}
		return true;
	}
}
