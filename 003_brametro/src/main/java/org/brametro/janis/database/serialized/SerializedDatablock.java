/*
 * Stores one data block as a zip file in its material's directory, with each data object
 * serialized in its own entry named "1", "2" and so on, plus an optional "treenodes" entry. The
 * constructor loads the file only if it already exists; otherwise the block starts with whatever
 * the parent class holds. load and save both lock the inherited data collection while reading or
 * writing it, and both mark the presence of "treenodes" through the useRuntimeDatas flag.
 */
package org.brametro.janis.database.serialized;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.nio.file.Files;
import java.nio.file.Path;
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

/**
 * {@link DataBlock} implementation in directory{@link SerializedBase}
 *
 *
 */
public class SerializedDatablock extends DataBlock
{
    private static final Logger logger = Logger.getLogger(SerializedDatablock.class);

	/** Parent directory */
	private final Path materialDirectory;

	private DataIdTreeNode[] dataIdTreeNodes;

	/** Constructor
	 * @param id DataBlockId
	 * @param parent SerializedMaterial
	 * @throws BaseException
	 */
	public SerializedDatablock(DataBlockId id, SerializedMaterial parent) throws BaseException
	{
		super(id, parent);

        // The zip file name comes from the block id and is resolved against the material's
        // directory, so the material directory must already be set on the parent.
        this.materialDirectory = parent.location;
		// Loads if already saved
		String datablockOSName = OSNamesFactory.getOSName(id);
        Path datablockPath = this.materialDirectory.resolve(datablockOSName);
        if (Files.exists(datablockPath))
			load();
	}

	/** Load the datablock
	 * @throws BaseException
	 */
	private void load() throws BaseException
	{
        logger.debug("load()");

		String datablockOSName = OSNamesFactory.getOSName(this.id);
        Path path = this.materialDirectory.resolve(datablockOSName);

        try (ZipFile zip = new ZipFile(path.toFile()))
        {
			// When "treenodes" is present, the tree nodes from the file are used and
			// useRuntimeDatas becomes false; when absent, the flag becomes true and save writes no
			// tree node entry.
			ZipEntry zipEntryDIdsTN = zip.getEntry("treenodes");
			if (zipEntryDIdsTN != null)
			{
				this.useRuntimeDatas = false;
				try (JanisObjectInputStream objIn = new JanisObjectInputStream(zip.getInputStream(zipEntryDIdsTN)))
				{
					// Read dataIdTreeNodes
					this.dataIdTreeNodes = (DataIdTreeNode[]) objIn.readObject();
				}
				catch(ClassNotFoundException exception)
				{
					// A missing class or corrupt stream is reported as an incompatible base
					// version, as in the data entries below.
					throw new InvalidBaseVersionException(exception);
				}
				catch(ObjectStreamException exception)
				{
					throw new InvalidBaseVersionException(exception);
				}
			}
			else
				this.useRuntimeDatas = true;

			synchronized (this.datas)
			{
				// Reads entries 1, 2, 3 and so on until the first missing number; with entries 1
				// to 3 present, the loop stops when entry 4 is not found, so a gap hides every
				// later entry.
				int idxZipEntry = 1;	// data entries are numbered from 1, tree nodes are in "treenodes"
				while (true)
				{
					ZipEntry zipEntry = (ZipEntry) zip.getEntry(Integer.toString(idxZipEntry));
					if (zipEntry == null)
						break;
						try (JanisObjectInputStream objIn = new JanisObjectInputStream(zip.getInputStream(zipEntry)))
						{
							// Read Data
							Data data = (Data) objIn.readObject();
							// Each data object is stored under the id it reports itself, not under
							// its entry number.
							this.datas.put(data.getDataId(), data);
						}
						catch(ClassNotFoundException exception)
						{
							throw new InvalidBaseVersionException(exception);
						}
						catch(ObjectStreamException exception)
						{
							throw new InvalidBaseVersionException(exception);
						}
					idxZipEntry += 1;
				}
			}
		 }
        catch(IOException e)
        {
			throw new SerializedBaseException("Cannot load SerializedDatablock", e);
        }
   }

	/** save this datablock */
	public void save() throws BaseException
	{
        logger.debug("save()");
		String datablockOSName = OSNamesFactory.getOSName(this.id);
        Path path = this.materialDirectory.resolve(datablockOSName);

        // The whole zip is rewritten from scratch on each save.
        try (ZipOutputStream zipOut = new ZipOutputStream(Files.newOutputStream(path)))
        {
			if (!this.useRuntimeDatas)
			{
				zipOut.putNextEntry(new ZipEntry("treenodes"));
				JanisObjectOutputStream objOut = new JanisObjectOutputStream(zipOut);
				objOut.writeObject(getDataIdTreeNodes());
				// Flushing before closeEntry pushes the buffered serialized bytes into the current
				// entry rather than the next one.
				objOut.flush();
				zipOut.closeEntry();
			}
        	synchronized (this.datas)
        	{
	        	// Entry numbers follow the iteration order of the data values, starting at 1 with
	        	// no gaps, which matches how load counts upward.
	        	int idxZipEntry = 1;	// data entries are numbered from 1, tree nodes are in "treenodes"
        	    for (Data data : this.datas.values())
        	    {
        	        zipOut.putNextEntry(new ZipEntry(Integer.toString(idxZipEntry)));
        	        JanisObjectOutputStream objOut = new JanisObjectOutputStream(zipOut);
        	        objOut.writeObject(data);
        	        objOut.flush();
        	        zipOut.closeEntry();
        	        idxZipEntry += 1;
        	    }
        	}
        }
        catch(IOException e)
        {
			throw new SerializedBaseException("Cannot save SerializedDatablock", e);
        }
	}

	/** @return the tree nodes read at load, or null
	 * @throws BaseException
	 */
	public DataIdTreeNode[] XXXgetDataIdTreeNodes()  throws BaseException
	{
		// Returns the array read from the "treenodes" entry, or null if load never ran or the
		// entry was absent.
		return this.dataIdTreeNodes;
	}
}
