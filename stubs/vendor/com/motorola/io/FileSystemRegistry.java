/*
 * Compile-only stand-in of the older Motorola file API (com.motorola.io): the roots come from
 * JSR-75, as a String[]. It is never on the run-time class path: the pom deletes it from
 * target/classes.
 */
package com.motorola.io;

import java.util.Enumeration;
import java.util.Vector;

public final class FileSystemRegistry {
	public static String[] listRoots() {
		Vector roots = new Vector();
		for (Enumeration e = javax.microedition.io.file.FileSystemRegistry.listRoots(); e.hasMoreElements();) {
			roots.addElement(e.nextElement());
		}
		String[] result = new String[roots.size()];
		roots.copyInto(result);
		return result;
	}
}
