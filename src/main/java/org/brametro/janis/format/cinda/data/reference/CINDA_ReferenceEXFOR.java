/*
 * References an EXFOR entry, or one of its subentries when a subaccession number is given. The
 * CINDA text, the code and the description are all built from the accession number and the
 * zero-padded subaccession.
 */
package org.brametro.janis.format.cinda.data.reference;

import org.brametro.janis.data.dictionaries.references.ReferenceType;
import org.brametro.tools.StringToolbox;

/**
 * Reference of a CINDA line to an EXFOR entry or subentry: "EXFOR12345." or "EXFOR12345.002".
 */
public class CINDA_ReferenceEXFOR extends CINDA_Reference
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final String accessionNumber;
	private final Integer subaccessionNumber;

	public CINDA_ReferenceEXFOR(ReferenceType referenceType, String accessionNumber, Integer subaccessionNumber, CINDA_ReferenceDate referenceDate)
	{
		super(referenceType, referenceDate);
		this.accessionNumber = accessionNumber;
		this.subaccessionNumber = subaccessionNumber;
	}

	public String getAccessionNumber()
	{
		return accessionNumber;
	}

	/**
	 * @return the subaccession number, <code>null</code> for the whole entry
	 */
	public Integer getSubaccessionNumber()
	{
		return subaccessionNumber;
	}

	@Override
	public String getCINDAString()
	{
		StringBuilder sb = new StringBuilder("EXFOR");
		sb.append(accessionNumber).append('.');
		// A whole entry ends at the point: accession "12345" gives "EXFOR12345.", and with
		// subaccession 2 it gives "EXFOR12345.002".
		if (subaccessionNumber != null)
		{
			sb.append(StringToolbox.rightJustisfy(subaccessionNumber.intValue(), 3, '0'));
		}
		return sb.toString();
	}

	@Override
	public String getCINDAReferenceCode()
	{
		// The code is the accession number alone, so an entry and all its subentries share it.
		return accessionNumber;
	}

	@Override
	protected String getDescription()
	{
		return subaccessionNumber == null ? "EXFOR entry " + accessionNumber
				: "EXFOR subentry " + accessionNumber + "." + StringToolbox.rightJustisfy(subaccessionNumber.intValue(), 3, '0');
	}
}
