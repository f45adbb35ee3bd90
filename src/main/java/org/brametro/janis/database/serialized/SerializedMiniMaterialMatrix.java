/*
 * Persists a mini material matrix as a zip file holding one entry with the serialized row array.
 * The constructor writes the file from the matrix's current rows when it is missing, and otherwise
 * replaces the rows with the stored ones. save() can be called later to rewrite the whole file.
 */
package org.brametro.janis.database.serialized;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisObjectInputStream;
import org.brametro.janis.JanisObjectOutputStream;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.InvalidBaseVersionException;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.MiniMaterialMatrixRow;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeGeneric;

public class SerializedMiniMaterialMatrix extends MiniMaterialMatrix
{

	public static final long	serialVersionUID	= 5350643909130537284L;

	private static final Logger	logger				= Logger.getLogger( SerializedMiniMaterialMatrix.class );

	/** The zip file used to persist this matrix */
	private final File			locationFile;

	public SerializedMiniMaterialMatrix( CategoryId categoryId, File file ) throws BaseException
	{
		super( new ColorModeGeneric( categoryId ) );

		logger.debug( "constructor (file=[" + file + "])" );
		// Must be set before save or load, since both read and write this file.
		locationFile = file;

		// If file is present, load contents
		if( locationFile.exists() == false )
		{
			// Writes the current rows so the file exists for later loads.
			save();
		}
		else
		{
			load();
		}
	}

	private void load() throws BaseException
	{
		logger.debug( "load()" );
		JanisObjectInputStream objIn = null;
		try
		{
			ZipInputStream zipIn = new ZipInputStream( new FileInputStream( locationFile ) );
			// save writes exactly one entry, so the entry name is not checked and whichever entry
			// comes first is read.
			zipIn.getNextEntry(); // get the first (and only) entry (assume
			// only one)
			objIn = new JanisObjectInputStream( zipIn );
			try
			{
				// The stored object must be a MiniMaterialMatrixRow array; any other type raises a
				// ClassCastException, which is not caught here.
				this.setRows( (MiniMaterialMatrixRow[]) objIn.readObject() );
			}
			catch( ClassNotFoundException e )
			{
				throw new InvalidBaseVersionException( e );
			}
			catch( ObjectStreamException e )
			{
				throw new InvalidBaseVersionException( e );
			}
		}
		catch( IOException e )
		{
			throw new SerializedBaseException( "Cannot load SerializedMiniMaterialMatrix", e );
		}
		finally
		{
			if( objIn != null )
			{
				try
				{
					objIn.close();
				}
				catch( IOException e )
				{
					// A failure while closing is also reported as a load failure.
					throw new SerializedBaseException( "Cannot load SerializedMiniMaterialMatrix", e );
				}
			}
		}
	}

	/**
	 * Persist the (meta-)data to disk.
	 * 
	 * @throws BaseException
	 */
	public void save() throws BaseException
	{
		logger.debug( "save()" );
		try
		{
			ZipOutputStream zipOut = new ZipOutputStream( new FileOutputStream( locationFile ) );
			// The entry name is arbitrary, because load reads the first entry without looking at
			// its name.
			zipOut.putNextEntry( new ZipEntry( "Entry1" ) );

			JanisObjectOutputStream objOut = new JanisObjectOutputStream( zipOut );
			objOut.writeObject( this.getRows() );

			// Do not close zipOut, since objOut closes it
			// Finalize zipfile by closing the stream
			objOut.close();
		}
		catch( IOException e )
		{
			throw new SerializedBaseException( "Cannot save SerializedMiniMaterialMatrix", e );
		}
	}
}
