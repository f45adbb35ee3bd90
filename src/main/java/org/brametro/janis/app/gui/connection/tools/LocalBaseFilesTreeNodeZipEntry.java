/*
 * Leaf node for one entry inside a zip file, named by its zip path string and keeping its database
 * entry for lookup.
 */
package org.brametro.janis.app.gui.connection.tools;

import org.brametro.janis.database.local.LocalFileEntry;

public class LocalBaseFilesTreeNodeZipEntry extends LocalBaseFilesTreeNode
{
	private final LocalFileEntry fileEntry;

	public LocalBaseFilesTreeNodeZipEntry(LocalFileEntry fileEntry)
	{
		super(fileEntry.getZipEntry(), false);
		this.fileEntry = fileEntry;
	}

	@Override
	public LocalFileEntry getFileEntry()
	{
		return fileEntry;
	}

}
