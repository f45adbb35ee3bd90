package org.brametro.janis.app.gui.connection.tools;

import java.util.List;

import javax.swing.tree.DefaultTreeModel;

import org.brametro.janis.database.local.LocalFileEntry;
import org.brametro.janis.database.local.LocalFileManager;

/**
 * Tree of the files of a local base: the folders of their paths, the files, and for a zip file the
 * entries it holds.
 */
public class LocalBaseFilesTreeModel extends DefaultTreeModel {
	public static final long serialVersionUID = 5350643909130537284L;

	public LocalBaseFilesTreeModel(LocalFileManager fileManager) {
		super(new LocalBaseFilesTreeNodeFolder(fileManager.getLabel()), true);
	}

	public LocalBaseFilesTreeNodeFolder getRootFolder() {
		return (LocalBaseFilesTreeNodeFolder) getRoot();
	}

	/**
	 * Adds the files to the tree, with the folders of their paths.
	 */
	public void addFileEntries(List<LocalFileEntry> fileEntries) {
		for (LocalFileEntry entry : fileEntries) {
			addFileEntry(entry);
		}
		nodeStructureChanged(getRootFolder());
	}

	private void addFileEntry(LocalFileEntry entry) {
		// Backslashes become slashes so both path styles split alike. For example, "a\b/c.zip"
		// gives a, b and c.zip.
		String[] parts = entry.getFileRelPath().replace('\\', '/').split("/");
		LocalBaseFilesTreeNodeFolder folder = getRootFolder();
		int last = parts.length - 1;
		for (int i = 0; i < last; i++) {
			// Empty parts, from a leading or doubled separator, add no folder level.
			if (parts[i].length() > 0) {
				folder = folder.getOrCreateFolderNode(parts[i]);
			}
		}
		String fileName = parts[last];
		if (entry.getZipEntry() != null) {
			LocalBaseFilesTreeNodeFile zipNode = folder.getOrCreateZipFileNode(fileName);
			zipNode.addZipEntryNode(entry);
		} else if (folder.getChild(fileName) == null) {
			folder.addFlatFileNode(fileName).setFileEntry(entry);
		}
	}
}
