/*
 * Tree node for a file, which for a zip file holds one child per zip entry, keyed by the entry's
 * zip path string; its database entry is assigned after construction through setFileEntry.
 */
package org.brametro.janis.app.gui.connection.tools;

import org.brametro.janis.database.local.LocalFileEntry;

public class LocalBaseFilesTreeNodeFile extends LocalBaseFilesTreeNode
{
	private LocalFileEntry fileEntry;

	public LocalBaseFilesTreeNodeFile(String fileName, boolean isZipFile)
	{
		super(fileName, isZipFile);
	}

	/**
	 * Creates a leaf for the entry and registers it under the same string the leaf takes as its
	 * own name.
	 */
	public LocalBaseFilesTreeNodeZipEntry addZipEntryNode(LocalFileEntry fileEntry)
	{
		LocalBaseFilesTreeNodeZipEntry r = new LocalBaseFilesTreeNodeZipEntry(fileEntry);
		addChild(fileEntry.getZipEntry(), r);
		return r;
	}

	public void setFileEntry(LocalFileEntry fileEntry)
	{
		this.fileEntry = fileEntry;
	}

	@Override
	public LocalFileEntry getFileEntry()
	{
		return fileEntry;
	}

}
