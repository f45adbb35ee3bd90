package org.brametro.janis.database.local;

/**
 * A row of the files table of a local base: a file (path relative to the root path of the base)
 * and, for a ZIP archive, the entry read in it.
 */
public class LocalFileEntry implements Comparable<LocalFileEntry> {
	/**
	 * The relative path must not be null, since equals and compareTo use it without a check.
	 */
	private final int fileKey;

	private final String fileRelPath;

	/** null for a file that is not in an archive */
	private final String zipEntry;

	public LocalFileEntry(int fileKey, String fileRelPath, String zipEntry) {
		this.fileKey = fileKey;
		this.fileRelPath = fileRelPath;
		this.zipEntry = zipEntry;
	}

	public int getFileKey() {
		return fileKey;
	}

	public String getFileRelPath() {
		return fileRelPath;
	}

	public String getZipEntry() {
		return zipEntry;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LocalFileEntry)) {
			return false;
		}
		LocalFileEntry other = (LocalFileEntry) o;
		return fileKey == other.fileKey && fileRelPath.equals(other.fileRelPath)
				&& (zipEntry == null ? other.zipEntry == null : zipEntry.equals(other.zipEntry));
	}

	@Override
	public int hashCode() {
		// Only the key is hashed; this agrees with equals, because equal entries always have equal
		// keys.
		return fileKey;
	}

	/**
	 * By path, then by entry (the file itself first).
	 */
	@Override
	public int compareTo(LocalFileEntry o) {
		int r = fileRelPath.compareTo(o.fileRelPath);
		if (r != 0) {
			return r;
		}
		if (zipEntry == null) {
			// The key breaks ties, so distinct entries never compare as 0, which keeps this order
			// in line with equals.
			return o.zipEntry == null ? Integer.compare(fileKey, o.fileKey) : -1;
		}
		if (o.zipEntry == null) {
			return 1;
		}
		r = zipEntry.compareTo(o.zipEntry);
		return r != 0 ? r : Integer.compare(fileKey, o.fileKey);
	}

	@Override
	public String toString() {
		return zipEntry == null ? fileRelPath : fileRelPath + "[" + zipEntry + "]";
	}
}
