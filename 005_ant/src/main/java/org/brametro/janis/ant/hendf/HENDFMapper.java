package org.brametro.janis.ant.hendf;

/**
 * Where a file derived from an ENDF file goes: a folder and an extension; the name is the ENDF
 * name without its extension (attributes "dir" and "extension").
 */
public class HENDFMapper
{
	private String	dir			;
	private String	extension	;

	public void setDir(String dir)
	{
		this.dir = dir;
	}

	public String getDir()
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
