/*
 * Compile-only stand-in of the Motorola file API (com.motorola.io.file), written from the calls in
 * unnamed.MotorolaFileAccess and unnamed.FileConnectionHandler.
 * It is never on the run-time class path: the pom deletes it from target/classes, so
 * FileAccessFactory and FileConnectionManager find only the APIs that the phone really has.
 */
package com.motorola.io.file;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;

public interface FileConnection extends Connection {
	boolean exists();

	boolean isDirectory();

	Enumeration list(String filter, boolean includeHidden) throws IOException;

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;

	void create() throws IOException;

	void mkdir() throws IOException;

	void delete() throws IOException;

	long fileSize() throws IOException;

	void rename(String newName) throws IOException;
}
