package org.brametro.janis.ant.hendf;

import java.io.File;

/**
 * Where a file derived from an ENDF file goes: a folder and an extension; the name is the ENDF
 * name without its extension (attributes "dir" and "extension"). Ant resolves a relative folder
 * against the project's base folder.
 */
public class HENDFMapper
{
	/**
	 * Both fields stay null until set; this class supplies no default folder or extension.
	 */
	private File	dir			;
	private String	extension	;

	public void setDir(File dir)
	{
		this.dir = dir;
	}

	public File getDir()
	{
		return dir;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public String getExtension()
	{
		return extension;
	}
}
