/*
 * Keeps a MiniMaterialMatrix's rows in a single file on disk: a zip archive with one entry that
 * holds the serialized row array. The constructor writes the rows set up by the superclass
 * constructor when the file is missing, and otherwise reads them back. Later changes reach the
 * file only when save is called. Deserialization errors become InvalidBaseVersionException, and
 * other I/O errors become SerializedBaseException.
 */
package org.brametro.janis.database.serialized;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.nio.file.Files;
import java.nio.file.Path;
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

public class SerializedMiniMaterialMatrix extends MiniMaterialMatrix {

	// Attributes //////////////////////////////////////////////////////////////////////////////
	
	public static final long serialVersionUID = 5350643909130537284L;
	private static final Logger logger = Logger.getLogger(SerializedMiniMaterialMatrix.class);
	private final Path locationFile;
	
	
	
	// Constructors ////////////////////////////////////////////////////////////////////////////
	/**
	 * Create new MiniMaterialMatrix for SerializedBase
	 * @param categoryId
	 * @param file
	 * @throws BaseException
	 */
	public SerializedMiniMaterialMatrix(CategoryId categoryId, Path file) throws BaseException {
		super(new ColorModeGeneric(categoryId));
		logger.debug("constructor (file=["+file+"])");
		// Must be assigned before save or load runs, since both read this path.
		locationFile = file;
		// If the file doesn't exist
		if (!Files.exists(locationFile)) {
			// Save an empty MiniMaterialMatrix
			save();
		} else {
			// Load the MiniMaterialMatrix
			load();
		}
	}


	// Private methods ////////////////////////////////////////////////////////////////////////
	
	private void load() throws BaseException {
		logger.debug("load()");
		try (ZipInputStream zipIn = new ZipInputStream(Files.newInputStream(locationFile))) {
		    // Moves to the first entry, which is the one save writes; its name is not checked.
		    zipIn.getNextEntry();
			try (JanisObjectInputStream objIn = new JanisObjectInputStream(zipIn)) {	
				// The stored object must be the MiniMaterialMatrixRow array that save writes from
				// getRows.
				setRows((MiniMaterialMatrixRow[])objIn.readObject());
			} catch (ClassNotFoundException | ObjectStreamException e) {
				throw new InvalidBaseVersionException(e);
			}
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot load SerializedMiniMaterialMatrix", e);
		}
	}
	
	
	// Public methods /////////////////////////////////////////////////////////////////////////

	public void save() throws BaseException {
		logger.debug("save()");

		// Files.newOutputStream truncates an existing file by default, so each save replaces the
		// whole archive.
		try (ZipOutputStream zipOut = new ZipOutputStream(Files.newOutputStream(locationFile))) {
			zipOut.putNextEntry(new ZipEntry("Entry1"));
			// Closing objOut also closes zipOut, which finishes the entry and the archive before
			// the outer try closes it again.
			try (JanisObjectOutputStream objOut = new JanisObjectOutputStream(zipOut)) {
				objOut.writeObject(getRows());
			}
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot save SerializedMiniMaterialMatrix", e);
		}
	}
}
