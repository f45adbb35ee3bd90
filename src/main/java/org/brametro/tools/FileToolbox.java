package org.brametro.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * File names and folders.
 */
public final class FileToolbox {

	private FileToolbox() {
	}

	/**
	 * The path of the file from the root folder, with '/' as separator ("endf/U235.dat"); a file
	 * outside the root is reached with ".." ("../data/U235.dat"), so that new File(root, path)
	 * finds it again. A file on another file system root (another drive) gives its absolute path.
	 */
	public static String getRelativePath(File root, File file) {
		// Both are made absolute and normalized first, so a relative root or "a/../b" compares as
		// the same path.
		Path rootPath = root.getAbsoluteFile().toPath().normalize();
		Path filePath = file.getAbsoluteFile().toPath().normalize();
		// relativize cannot span two roots (two drives), so the absolute path is given then.
		if (rootPath.getRoot() == null || !rootPath.getRoot().equals(filePath.getRoot())) {
			return filePath.toString();
		}
		// '/' on every system, so the text reads the same on each.
		return rootPath.relativize(filePath).toString().replace(File.separatorChar, '/');
	}

	/**
	 * The files in the folder, sorted by name; an empty array (never null) when it cannot be read.
	 */
	public static File[] safeListFiles(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return new File[0];
		}
		// listFiles gives no fixed order; sorting makes the result repeatable.
		java.util.Arrays.sort(files);
		return files;
	}

	/** The extension of the file name, without the dot; "" when there is none. */
	public static String getFileExtension(File file) {
		String name = file.getName();
		int i = name.lastIndexOf('.');
		// i <= 0 covers no dot and a leading dot only: ".profile" gives "", and so does "a.".
		return i <= 0 ? "" : name.substring(i + 1);
	}

	/**
	 * Deletes the file, or the folder with all it holds.
	 *
	 * @return false when it still stands
	 */
	public static boolean deleteRecursively(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteRecursively(c);
			}
		}
		// A file already gone counts as deleted. A child that stays makes the folder delete fail,
		// so false is returned.
		return f.delete() || !f.exists();
	}

	/** The file name without its extension: "U235.endf" gives "U235". */
	public static String getFilenameWithoutExtension(File file) {
		String name = file.getName();
		int i = name.lastIndexOf('.');
		return i <= 0 ? name : name.substring(0, i);
	}

	/** The file with its extension replaced (or added): ("a.txt", "jns") gives "a.jns". */
	public static File changeExtension(File file, String extension) {
		String name = getFilenameWithoutExtension(file) + "." + extension;
		File parent = file.getParentFile();
		return parent == null ? new File(name) : new File(parent, name);
	}

	/**
	 * Creates the folder and its parents when missing.
	 *
	 * @throws IOException if it cannot be created, or is a file
	 */
	public static void ensureDirectoryExists(File folder) throws IOException {
		if (folder.isDirectory()) {
			return;
		}
		// mkdirs also gives false when another thread made the folder in between, which the second
		// check accepts.
		if (!folder.mkdirs() && !folder.isDirectory()) {
			throw new IOException("Cannot create directory [" + folder.getAbsolutePath() + "]");
		}
	}

	/**
	 * The deepest folder holding both files (or folders); null when they have none in common.
	 */
	public static File getCommonRoot(File a, File b) {
		List<File> chainA = chain(a.getAbsoluteFile());
		List<File> chainB = chain(b.getAbsoluteFile());
		File common = null;
		// Both chains start at the file system root; the common part ends at the first level that
		// differs.
		for (int i = 0; i < chainA.size() && i < chainB.size(); i++) {
			if (!chainA.get(i).equals(chainB.get(i))) {
				break;
			}
			common = chainA.get(i);
		}
		// Only reached when a and b are the same file: its folder is given, not the file.
		if (common != null && common.equals(a.getAbsoluteFile()) && !common.isDirectory()) {
			common = common.getParentFile();
		}
		return common;
	}

	/**
	 * From the root down to f: "/x/y" gives ["/", "/x", "/x/y"].
	 */
	private static List<File> chain(File f) {
		List<File> result = new ArrayList<File>();
		for (File p = f; p != null; p = p.getParentFile()) {
			result.add(0, p);
		}
		return result;
	}

	/**
	 * Copies the input into the output; with <code>close</code>, both are closed afterwards.
	 */
	public static void copy(InputStream in, OutputStream out, boolean close) throws IOException {
		try {
			byte[] buffer = new byte[65536];
			int n;
			// read gives -1 only at the end; a read of 0 bytes writes nothing and goes on.
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			if (close) {
				// Nested so that out is closed even when in.close() throws.
				try {
					in.close();
				} finally {
					out.close();
				}
			}
		}
	}
}
