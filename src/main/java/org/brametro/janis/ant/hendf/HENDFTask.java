/*
 * Ant task that creates one HENDF file for each ENDF file in its nested endf FileSet. The ENDF
 * base name without extension is combined with the directory and extension of the pendf and output
 * mappers to locate the matching PENDF file and the output. HENDFCreator then does the merge.
 * Outputs at least as new as both inputs are left alone unless force is set.
 */
package org.brametro.janis.ant.hendf;

import java.io.File;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.resources.FileResource;
import org.brametro.tools.FileToolbox;

public class HENDFTask extends Task
{
	private static final String		DEFAULT_TPID	= "HENDF file created by JANIS Ant"	;
	/**
	 * Text written as the first line of each output. It is reset to the default if it is null at
	 * execution.
	 */
	private String 					tpid			= DEFAULT_TPID	;
	private boolean					force			= false	;
	private FileSet					endfFileSet			;
	private HENDFMapper				pendfMapper			;
	private HENDFMapper				hendfMapper			;



	// ////////////////////////////////////////////////////////////////////////////////
	// Public attributes
	// ////////////////////////////////////////////////////////////////////////////////	
	
	public void setTpid(String tpid)
	{
		this.tpid = tpid;
	}
	public void setForce(boolean force)
	{
		this.force = force;
	}
	/**
	 * Ant calls createEndf, createPendf and createOutput once per nested element. A second element
	 * of the same kind fails the build.
	 */
	public FileSet createEndf()
	{
		if (endfFileSet!=null)
		{
			throw new BuildException("Only one 'endf' FileSet element supported");
		}
		endfFileSet	= new FileSet() ;
		return endfFileSet;
	}
	public HENDFMapper createPendf()
	{
		if (pendfMapper!=null)
		{
			throw new BuildException("Only one 'pendf' Mapper element supported");
		}
		pendfMapper	= new HENDFMapper() ;
		return pendfMapper;
	}
	public HENDFMapper createOutput()
	{
		if (hendfMapper!=null)
		{
			throw new BuildException("Only one 'output' Mapper element supported");
		}
		hendfMapper	= new HENDFMapper() ;
		return hendfMapper;
	}
	
	
	// ///////////////////////////////////////////////////////////////////////////////
	// Execution
	// ///////////////////////////////////////////////////////////////////////////////

	@Override
	public void execute() throws BuildException
	{
		if (endfFileSet==null)
		{
			throw new BuildException("'endf' FileSet element required");
		}
		if (pendfMapper==null)
		{
			throw new BuildException("'pendf' Mapper element required");
		}
		if (hendfMapper==null)
		{
			throw new BuildException("'output' Mapper element required");
		}
		// Non-file resources are rejected, so the FileResource cast below holds.
		if (endfFileSet.isFilesystemOnly()==false)
		{
			throw new BuildException("Only support file system resources");
		}
		if (tpid==null)
		{
			tpid	= DEFAULT_TPID	;
		}
		File			endf	;
	
		Iterator<?>	it	= endfFileSet.iterator() ;
		while (it.hasNext())
		{
			FileResource	antFileResource	= (FileResource)it.next()	;
			endf					= antFileResource.getFile();
			String			filenameNoExt	= FileToolbox.getFilenameWithoutExtension(endf);
			// Example: U235.endf with a pendf mapper of directory pendf and extension pend gives
			// pendf/U235.pend.
			File			pendf			= new File(pendfMapper.getDir(),filenameNoExt+"."+pendfMapper.getExtension());
			File			hendf			= new File(hendfMapper.getDir(),filenameNoExt+"."+hendfMapper.getExtension());
			boolean			skip			= false ;
			// File.lastModified returns 0 for a missing file. A missing PENDF therefore never
			// forces a rebuild here, and only the ENDF date counts.
			if (force==false && hendf.exists())
			{
				skip	= (hendf.lastModified()>=endf.lastModified()) && (hendf.lastModified()>=pendf.lastModified());
			}
			if (skip)
			{
				log("File ["+hendf+"] not overwritten",Project.MSG_INFO);
			}
			else
			{
				if (pendf.exists())
				{
					log("Create ["+hendf+"]",Project.MSG_INFO);
					HENDFCreator	hendfCreator	= new HENDFCreator(getProject())	;
					hendfCreator.createHENDF(endf, pendf, hendf, tpid);
				}
				else
				{
					// A missing PENDF is logged as an error, but the task goes on to the next file
					// without failing the build.
					log("No PENDF found to create HENDF ["+hendf+"]",Project.MSG_ERR);
				}
			}
		}
	}
	
	
}
