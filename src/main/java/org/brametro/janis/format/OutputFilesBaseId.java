package org.brametro.janis.format;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseType;

/**
 * Id of an output base: a directory where an import writes EXFOR data converted to another format,
 * with the file of the conversion (its table or dictionary). Ids of the same class are equal when
 * their label and both paths are.
 */
public abstract class OutputFilesBaseId extends BaseId {

	public static final long serialVersionUID = 5350643909130537284L;

	protected final String outputPath;
	protected final String conversionFilePath;

	protected OutputFilesBaseId(BaseType type, String label, String outputPath, String conversionFilePath) {
		super(type, label);
		this.outputPath = outputPath;
		this.conversionFilePath = conversionFilePath;
	}

	/**
	 * The files are only written by an import: there is no base to read.
	 */
	@Override
	public Base openBase() throws BaseException {
		// Reading always fails, whatever the paths are.
		throw new BaseException(getExternalFormPrefix() + " base [" + label + "] can only be written by an import");
	}

	/**
	 * Null sorts before any string and two nulls compare equal, so ids with a missing path still
	 * have an order.
	 */
	private static int compare(String s1, String s2) {
		if (s1 == null)
			return s2 == null ? 0 : -1;
		return s2 == null ? 1 : s1.compareTo(s2);
	}

	@Override
	protected int compareToImpl(JanisConnectionId id) {
		// The cast assumes the other id is an OutputFilesBaseId. Order is by label, then output
		// path, then conversion file path.
		OutputFilesBaseId other = (OutputFilesBaseId) id;
		int r = compare(label, other.label);
		if (r == 0)
			r = compare(outputPath, other.outputPath);
		if (r == 0)
			r = compare(conversionFilePath, other.conversionFilePath);
		return r;
	}

	@Override
	public boolean equals(Object o) {
		// The classes must match exactly, so ids of two different subclasses are never equal, even
		// with the same label and paths.
		return o != null && o.getClass() == getClass() && compareToImpl((OutputFilesBaseId) o) == 0;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields the comparison uses, so equal ids hash alike.
		int result = label == null ? 0 : label.hashCode();
		result = 31 * result + (outputPath == null ? 0 : outputPath.hashCode());
		return 31 * result + (conversionFilePath == null ? 0 : conversionFilePath.hashCode());
	}
}
