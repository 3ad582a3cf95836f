/*
 * Compile-only stand-in of the older Motorola file API (com.motorola.io), written from the calls
 * in unnamed.MotorolaLegacyFileAccess: as com.motorola.io.file, but list() gives a String[].
 * It is never on the run-time class path: the pom deletes it from target/classes, so
 * FileAccessFactory finds only the APIs that the phone really has.
 */
package com.motorola.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public interface FileConnection extends Connection {
	boolean exists();

	boolean isDirectory();

	String[] list();

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	void create() throws IOException;

	void mkdir() throws IOException;

	void delete() throws IOException;

	long fileSize() throws IOException;

	void rename(String newName) throws IOException;
}
