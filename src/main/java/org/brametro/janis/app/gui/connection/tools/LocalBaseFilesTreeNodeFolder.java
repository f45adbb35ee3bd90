/*
 * Folder node in the local files tree whose children are folders, zip file nodes or flat file
 * nodes. Folders and zip files are looked up by name and reused if present; flat files are added
 * without a lookup.
 */
package org.brametro.janis.app.gui.connection.tools;

import org.brametro.janis.database.local.LocalFileEntry;

public class LocalBaseFilesTreeNodeFolder extends LocalBaseFilesTreeNode
{

	public LocalBaseFilesTreeNodeFolder(String folderName)
	{
		super(folderName, true);
	}

	public LocalBaseFilesTreeNodeFolder getOrCreateFolderNode(String folderName)
	{
		// The cast assumes that any existing child with this name is a folder, so a file node
		// stored under the same name raises ClassCastException.
		LocalBaseFilesTreeNodeFolder r = (LocalBaseFilesTreeNodeFolder) getChild(folderName);

		if(r == null)
		{
			r = new LocalBaseFilesTreeNodeFolder(folderName);
			addChild(folderName, r);
		}

		return r;
	}

	public LocalBaseFilesTreeNodeFile getOrCreateZipFileNode(String fileName)
	{
		LocalBaseFilesTreeNodeFile r = (LocalBaseFilesTreeNodeFile) getChild(fileName);

		if(r == null)
		{
			r = new LocalBaseFilesTreeNodeFile(fileName, true);
			addChild(fileName, r);
		}

		return r;
	}

	/**
	 * Unlike the getOrCreate methods, this does no lookup, so two calls with one name pass the
	 * same key to addChild twice.
	 */
	public LocalBaseFilesTreeNodeFile addFlatFileNode(String fileName)
	{
		LocalBaseFilesTreeNodeFile r = new LocalBaseFilesTreeNodeFile(fileName, false);
		addChild(fileName, r);
		return r;
	}

	@Override
	public LocalFileEntry getFileEntry()
	{
		// Folders carry no database entry.
		return null;
	}

}
