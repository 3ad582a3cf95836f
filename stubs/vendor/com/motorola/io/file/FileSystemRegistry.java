/*
 * Compile-only stand-in of the Motorola file API (com.motorola.io.file): the roots come from JSR-75.
 * It is never on the run-time class path: the pom deletes it from target/classes.
 */
package com.motorola.io.file;

import java.util.Enumeration;

public final class FileSystemRegistry {
	public static Enumeration listRoots() {
		return javax.microedition.io.file.FileSystemRegistry.listRoots();
	}
}
