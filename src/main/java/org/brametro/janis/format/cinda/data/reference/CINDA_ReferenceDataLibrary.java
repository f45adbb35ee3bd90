package org.brametro.janis.format.cinda.data.reference;

import org.brametro.janis.data.dictionaries.codes.DataLibraryCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;

/**
 * Reference of a CINDA line to an evaluated data library, e.g. "ENDF/B-VII" and a version or
 * dataset part.
 */
public class CINDA_ReferenceDataLibrary extends CINDA_Reference
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final DataLibraryCode dataLibraryCode;
	private final String versionDatasetPart;

	/**
	 * @param versionDatasetPart the text after the library code, <code>null</code> when none
	 */
	public CINDA_ReferenceDataLibrary(ReferenceType referenceType, DataLibraryCode dataLibraryCode, String versionDatasetPart,
			CINDA_ReferenceDate referenceDate)
	{
		super(referenceType, referenceDate);
		this.dataLibraryCode = dataLibraryCode;
		this.versionDatasetPart = versionDatasetPart;
	}

	public DataLibraryCode getDataLibraryCode()
	{
		return dataLibraryCode;
	}

	@Override
	public String getCINDAString()
	{
		// The key and the version part are joined with no separator, while getDescription puts a
		// space between them. A null version part adds nothing.
		return dataLibraryCode.getKey() + (versionDatasetPart == null ? "" : versionDatasetPart);
	}

	@Override
	public String getCINDAReferenceCode()
	{
		// Only the library key, so references that differ only in their version part share this
		// code.
		return dataLibraryCode.getKey();
	}

	@Override
	protected String getDescription()
	{
		return dataLibraryCode.getExpansion() + (versionDatasetPart == null ? "" : " " + versionDatasetPart);
	}
}
