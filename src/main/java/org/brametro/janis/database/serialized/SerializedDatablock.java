/*
 * Stores one data block as a zip file, named from its id, inside its material's directory. An
 * optional entry named treenodes holds a DataIdTreeNode array used as an index, and entries named
 * 1, 2, 3 and onward each hold one Data object. load reads the index when present and sets
 * useRuntimeDatas false, or sets it true when the index is absent. It then reads numbered entries
 * into datas until a number is missing, and save writes the same layout back from datas.
 */
package org.brametro.janis.database.serialized;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisObjectInputStream;
import org.brametro.janis.JanisObjectOutputStream;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataIdTreeNode;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.InvalidBaseVersionException;

public class SerializedDatablock extends DataBlock {
	private static final Logger logger = Logger
			.getLogger(SerializedDatablock.class);

	private final File materialDirectory;

	private DataIdTreeNode[] dataIdTreeNodes;

	public SerializedDatablock(DataBlockId id, SerializedMaterial parent)
			throws BaseException {
		super(id, parent);
				// Must be assigned before load, which resolves the zip file against this
				// directory.
				this.materialDirectory = parent.location;
		String datablockOSName = OSNamesFactory.getOSName(id);
		File f = new File(materialDirectory, datablockOSName);
		// A missing file means a new block; nothing is read and the block keeps the state
		// DataBlock gives it.
		if (f.exists()) {
			load();
		}
		// else : datablock was not already created
	}

	private void load() throws BaseException {
		logger.debug("load()");
		try {
			String datablockOSName = OSNamesFactory.getOSName(id);
			File f = new File(materialDirectory, datablockOSName);
			ZipFile zip = new ZipFile(f);
			JanisObjectInputStream objIn;

			// Chargement de l'index
			ZipEntry zipEntryDIdsTN = zip.getEntry("treenodes");
			if (zipEntryDIdsTN != null) {
				useRuntimeDatas = false;
				InputStream zipIn = zip.getInputStream(zipEntryDIdsTN);
				objIn = null;
				try {
					objIn = new JanisObjectInputStream(zipIn);
					// Kept for XXXgetDataIdTreeNodes; it stays null when the file has no treenodes
					// entry.
					dataIdTreeNodes = DataIdTreeNode[].class
							.cast(objIn.readObject());
				} catch (ClassNotFoundException e) {
					throw new InvalidBaseVersionException(e);
				} catch (ObjectStreamException e) {
					throw new InvalidBaseVersionException(e);
				} finally {
					if (objIn != null) {
						objIn.close();
					}
				}
			} else {
				useRuntimeDatas = true;
				// On doit charger tous les datas
			}

			// Chargement des datas
			synchronized (datas) {
				// datas is filled while its lock is held, the same lock save holds while iterating
				// it.
				int idxZipEntry = 1;
				// Entry names must run on from 1 without a gap: for entries 1, 2 and 4 the loop
				// stops at the missing 3, and 4 is never read.
				while (true) {
					ZipEntry zipEntry = zip.getEntry(Integer
							.toString(idxZipEntry));
					if (zipEntry == null) {
						break;
					}
					InputStream zipIn = zip.getInputStream(zipEntry);
					objIn = null;
					try {
						// Each entry carries its own object stream header, so a fresh stream is
						// opened for each one.
						objIn = new JanisObjectInputStream(zipIn);
						Data data = Data.class.cast(objIn.readObject());
						datas.put(data.getDataId(), data);
					} catch (ClassNotFoundException e) {
						throw new InvalidBaseVersionException(e);
					} catch (ObjectStreamException e) {
						throw new InvalidBaseVersionException(e);
					} finally {
						if (objIn != null) {
							objIn.close();
						}
					}
					idxZipEntry++;
				}
			}
			zip.close();

		} catch (IOException e) {
			throw new SerializedBaseException(
					"Cannot load SerializedDatablock", e);
		}
	}

	public void save() throws BaseException {
		logger.debug("save()");
		try {
				String datablockOSName = OSNamesFactory.getOSName(id);
				File f = new File(materialDirectory, datablockOSName);
				ZipOutputStream zipOut = new ZipOutputStream(
						new FileOutputStream(f));
				JanisObjectOutputStream objOut = null;

				// Enregistrement de l'index si on ne s'appuie
				// pas sur le contenu
				if (!useRuntimeDatas) {
					// The index entry is written only while useRuntimeDatas is false, which load
					// sets when it found a treenodes entry.
					zipOut.putNextEntry(new ZipEntry("treenodes"));
					objOut = new JanisObjectOutputStream(zipOut);
					objOut.writeObject(getDataIdTreeNodes());
					// flush pushes the buffered object bytes into the current entry before
					// closeEntry ends it.
					objOut.flush();
					zipOut.closeEntry();
				}

				// Enregistrement des datas
				synchronized (datas) {
					// Numbering restarts at 1 on each save, giving the gap-free names load
					// expects.
					int idxZipEntry = 1;
					for (Data data : datas.values()) {
						zipOut.putNextEntry(new ZipEntry(Integer
								.toString(idxZipEntry)));
						objOut = new JanisObjectOutputStream(zipOut);
						objOut.writeObject(data);
						objOut.flush();
						zipOut.closeEntry();
						idxZipEntry++;
					}
				}
				zipOut.close();
		} catch (IOException e) {
			throw new SerializedBaseException(
					"Cannot save SerializedDatablock", e);
		}
	}

	/**
	 * Returns the index read by load, or null when none was read.
	 */
	public DataIdTreeNode[] XXXgetDataIdTreeNodes() throws BaseException {
		return dataIdTreeNodes;
	}
}
