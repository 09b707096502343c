/*
 * Writes files and folder trees into a ZipOutputStream that the caller owns and must finish and
 * close. zipFiles picks each top-level entry name, zipDirectory recurses through folders building
 * slash-separated names, and zipFile copies one file's bytes into its own entry.
 */
package com.fentetor.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class MemoryUtils {

	// zip the files (folders with their contents), named relative to parent (by name when null)
	public static void zipFiles(File[] files, File parent, ZipOutputStream zipOut) throws IOException {
		for (File f : files) {
			// The relativized path is relative to parent, e.g. parent /a and file /a/b/c.txt give
			// "b/c.txt"; a directory's URI ends in "/", so its name does too, which zipDirectory
			// keeps without doubling.
			String name = parent == null ? f.getName() : parent.toURI().relativize(f.toURI()).getPath();
			if (f.isDirectory())
				zipDirectory(f.getPath(), name, zipOut);
			else
				zipFile(f, name, zipOut);
		}
	}

	// zip a folder's contents, named under base (relative to the folder when null)
	public static void zipDirectory(String dir, String base, ZipOutputStream zipOut) throws IOException {
		File[] files = new File(dir).listFiles();
		// listFiles gives null when the path is not a readable folder; an empty folder gives an
		// empty array and adds no entries.
		if (files == null)
			throw new IOException("Cannot read " + dir);
		String prefix = base == null ? "" : (base.endsWith("/") ? base : base + "/");
		for (File f : files) {
			if (f.isDirectory())
				zipDirectory(f.getPath(), prefix + f.getName(), zipOut);
			else
				zipFile(f, prefix + f.getName(), zipOut);
		}
	}

	private static void zipFile(File f, String name, ZipOutputStream zipOut) throws IOException {
		zipOut.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			int n;
			// The loop stops when read returns -1 at end of file, or 0.
			while ((n = in.read(buf)) > 0)
				zipOut.write(buf, 0, n);
		} finally {
			in.close();
		}
		zipOut.closeEntry();
	}
}
