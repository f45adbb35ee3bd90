package org.brametro.janis.database.serialized;

import java.io.File;
import java.io.Serializable;
import java.util.Properties;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseIdVisitor;

/**
 * ID for {@link SerializedBase}
 *
 *
 */
public class SerializedBaseId extends BaseId implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;
	/** To recognize external form */
	public static final String SERIALIZED_PREFIX = "SERIALIZED"; //$NON-NLS-1$
	/** Key for the file path within {@link Properties}*/
	private final static String KEY_FILE = "file"; //$NON-NLS-1$
	/** Key for the boolean that stores the minimaterial matrix within a {@link Properties}*/
	private final static String KEY_STORE_MINIMATERIALMATRIX = "matrix"; //$NON-NLS-1$
	private final File file;
	private final boolean storeMinimaterialMatrix;

	/** Constructor
	 * @param label label printed onto user interface
	 * @param path path of top-level directory
	 * @param storeMinimaterialMatrix
	 */
	public SerializedBaseId(String label, File path, boolean storeMinimaterialMatrix)
	{
		super(SerializedBaseType.instance, label);
		// The path is required because equals, hashCode and compareToImpl all dereference it.
		if (path == null)
			throw new NullPointerException("path is null");
		this.file = path;
		this.storeMinimaterialMatrix = storeMinimaterialMatrix;
	}


	@Override
	public void accept(BaseIdVisitor visitor)
	{
		visitor.visitSerializedBaseId(this);
	}

	@Override
	public void accept(JanisConnectionIdVisitor visitor)
	{
		visitor.visitSerializedBaseId(this);
	}

	/** Create a SerializedBaseId from its {@link Properties} external form.
	 * @param properties with label and file keys; the matrix key is optional
	 * @return SerializedBaseId, or null if the file key is missing or invalid
	 */
	public static SerializedBaseId buildFromProperties(Properties properties)
	{
		// The label may be absent, and equals and hashCode accept a null label.
		final String label = properties.getProperty("label");

		// A missing matrix key means the matrix is stored, matching getProperties, which writes
		// the key only when it is false.
		boolean storeMinimaterialMatrix = true;
		if (properties.containsKey(KEY_STORE_MINIMATERIALMATRIX))
			storeMinimaterialMatrix = Boolean.parseBoolean(properties.getProperty(KEY_STORE_MINIMATERIALMATRIX));
		try
		{
			final String filePath = properties.getProperty(KEY_FILE);
			if (filePath == null)
				return null;
			final File file = new File(filePath);

			// An existing path must be a directory; a missing one is accepted if its parent
			// directory exists, so a new base can be created there.
			if (file.exists())
			{
				if (!file.isDirectory())
					return null;
				return new SerializedBaseId(label, file, storeMinimaterialMatrix);
			}
			else
			{
				// A bare relative name has no parent, so getParentFile returns null and the
				// resulting NullPointerException is caught below to return null.
				if (!file.getParentFile().isDirectory())
					return null;
			}
			return new SerializedBaseId(label, file, storeMinimaterialMatrix);
		}
		catch (NullPointerException npe)
		{
			return null;
		}
	}

	@Override
	protected int compareToImpl(JanisConnectionId id)
	{
		// Only ids of this type reach this cast; the order depends on the file alone, while equals
		// also compares the label.
		SerializedBaseId other = (SerializedBaseId) id;
		return this.file.compareTo(other.file);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof SerializedBaseId))
			return false;
		SerializedBaseId other = (SerializedBaseId) o;
		// Two ids with the same file but different labels are not equal.
		return ((this.label == null ? other.label == null : this.label.equals(other.label)) && this.file.equals(other.file));
	}

	@Override
	public String getExternalFormPrefix()
	{
		return SERIALIZED_PREFIX;
	}

	/** @return the file */
	public File getFile()
	{
		return file;
	}

	/** @return the storeMinimaterialMatrix */
	public boolean isStoreMinimaterialMatrix()
	{
		return storeMinimaterialMatrix;
	}

	/** @return where this API put log */
	public File getLogPath()
	{
		return file;
	}

	@Override
	public Properties getProperties()
	{
		Properties properties = new Properties();
		// The label is not written here, although buildFromProperties reads it.
		properties.setProperty(KEY_FILE, file.getPath());
		if (!storeMinimaterialMatrix)
			properties.setProperty(KEY_STORE_MINIMATERIALMATRIX, Boolean.toString(storeMinimaterialMatrix));
		return properties;
	}

	@Override
	public int hashCode()
	{
		// This is consistent with equals because equal files have equal paths.
		return (this.label == null ? 0 : this.label.hashCode()) + this.file.getPath().hashCode();
	}

	@Override
	public Base openBase() throws BaseException
	{
		return new SerializedBase(this);
	}

	@Override
	public BaseFormatFilterOutput openBaseFormatFilterOutput()  throws BaseException
	{
		// Every call opens a new base rather than reusing an open one.
		return new SerializationFilterOutput((SerializedBase)this.openBase());
	}
}
