package unnamed;

import com.motorola.io.file.FileConnection;
import com.motorola.io.file.FileSystemRegistry;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

final class FileConnectionHandler implements FileSystem {

  private FileConnection connection;

  /**
   * Setting the field to null after closing makes later calls take the no-connection defaults.
   */
  public final boolean close() throws IOException {
    connection.close();
    connection = null;
    return true;
  }

  public final boolean open(String path, int mode) throws IOException {
    connection = (FileConnection)Connector.open("file:///" + path, mode);
    return true;
  }

  public final boolean open(String fileName) throws IOException {
    connection = (FileConnection)Connector.open("file:///" + fileName);
    return true;
  }

  /**
   * Copies the entries matching filter out of the enumeration into an array, then returns
   * StringUtils.sortStrings of that array. With no open connection it prints an error line and
   * sorts and returns an empty array instead.
   */
  public final String[] listEntries(String filter, boolean includeHidden) throws IOException {
    Enumeration list;
    Vector vector;
    String listFiles[] = new String[0];
    if (connection != null) {
      vector = new Vector();
      // true includes hidden entries.
      list = connection.list(filter, true);
      while (list.hasMoreElements()) {
        vector.addElement(list.nextElement());
      }
      listFiles = new String[vector.size()];
      vector.copyInto(listFiles);
      vector.removeAllElements();
    } else {
      System.err.println("List failed: connection is null ");
    }
    return StringUtils.sortStrings(listFiles, false, true, true);
  }

  /**
   * Returns the registered file system roots in the order FileSystemRegistry enumerates them,
   * without sorting.
   */
  public final String[] listRoots() {
    Vector vector = new Vector();
    Enumeration list = FileSystemRegistry.listRoots();
    while (list.hasMoreElements()) {
      vector.addElement((String)list.nextElement());
    }
    String[] listFiles = new String[vector.size()];
    vector.copyInto(listFiles);
    vector.removeAllElements();
    return listFiles;
  }

  public final boolean isDirectory() {
    boolean isDirectory = false;
    if (connection != null) {
      isDirectory = connection.isDirectory();
    }
    return isDirectory;
  }

  /**
   * Gives null when no connection is open. The returned stream comes from the stored connection.
   */
  public final InputStream openInput() throws IOException {
    InputStream inputStream = null;
    if (connection != null) {
      inputStream = connection.openInputStream();
    }
    return inputStream;
  }

  public final OutputStream openOutput() throws IOException {
    OutputStream outputStream = null;
    if (connection != null) {
      outputStream = connection.openOutputStream();
    }
    return outputStream;
  }

  public final DataOutputStream openDataOutput() throws IOException {
    DataOutputStream dataOutputStream = null;
    if (connection != null) {
      dataOutputStream = connection.openDataOutputStream();
    }
    return dataOutputStream;
  }

  /**
   * Returns true only when this call created the file. An existing file is left untouched and
   * gives false, as does a missing connection.
   */
  public final boolean create() throws IOException {
    boolean created = false;
    if (connection != null) {
      if (!connection.exists()) {
        connection.create();
        created = true;
      }
    }
    return created;
  }

  /**
   * Like create, but makes a directory. It returns false when the entry already exists.
   */
  public final boolean mkdir() throws IOException {
    boolean created = false;
    if (connection != null) {
      if (!connection.exists()) {
        connection.mkdir();
        created = true;
      }
    }
    return created;
  }

  /**
   * Returns true only when the entry existed and this call deleted it.
   */
  public final boolean delete() throws IOException {
    boolean deleted = false;
    if (connection != null) {
      if (connection.exists()) {
        connection.delete();
        deleted = true;
      }
    }
    return deleted;
  }

  public final boolean exists() {
    boolean exists = false;
    if (connection != null) {
      exists = connection.exists();
    }
    return exists;
  }

  /**
   * -1 means no connection is open. Otherwise the size comes from the connection's fileSize.
   */
  public final long getSize() throws IOException {
    long fileSize = -1L;
    if (connection != null) {
      fileSize = connection.fileSize();
    }

    return fileSize;
  }

  /**
   * Needs an open connection, since the field is used directly. newName is passed to the
   * connection's rename.
   */
  public final boolean rename(String newName) throws IOException {
    connection.rename(newName);
    return true;
  }

}
