/*
 * Wraps a dictionary-decoded publication reference as a CINDA reference. The type comes from the
 * wrapped reference, and its reference string serves as both the CINDA text and the description.
 * The reference code is chosen by a visitor that dispatches on the kind of wrapped reference, with
 * one branch per kind.
 */
package org.brametro.janis.format.cinda.data.reference;

import org.brametro.janis.data.references.AbstractDicReference;
import org.brametro.janis.data.references.DicReferenceAC;
import org.brametro.janis.data.references.DicReferenceB;
import org.brametro.janis.data.references.DicReferenceDataLibrary;
import org.brametro.janis.data.references.DicReferenceJK;
import org.brametro.janis.data.references.DicReferencePRS;
import org.brametro.janis.data.references.DicReferenceTWX;
import org.brametro.janis.data.references.DicReferenceVisitor;

/**
 * Reference of a CINDA line to a publication (journal, report, conference, book, thesis...),
 * decoded with the dictionaries.
 */
public class CINDA_ReferenceDic extends CINDA_Reference
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final AbstractDicReference dicReference;

	public CINDA_ReferenceDic(AbstractDicReference dicReference, CINDA_ReferenceDate referenceDate)
	{
		// The reference type is read from the wrapped reference before the field is set, so a null
		// reference fails here.
		super(dicReference.getReferenceType(), referenceDate);
		this.dicReference = dicReference;
	}

	@Override
	public String getCINDAString()
	{
		return dicReference.getReferenceString();
	}

	/**
	 * The dictionary code of the publication: journal, report, conference, book or library code;
	 * for theses and private communications, the first field of the reference.
	 */
	@Override
	public String getCINDAReferenceCode()
	{
		// One-element array because the anonymous visitor cannot assign a captured local variable;
		// each visit method writes the code into this slot.
		final String[] result = new String[1];
		dicReference.accept(new DicReferenceVisitor()
		{
			@Override
			public void visitReferenceAC(DicReferenceAC reference)
			{
				result[0] = reference.getConferenceCode().getKey();
			}

			@Override
			public void visitReferenceB(DicReferenceB reference)
			{
				result[0] = reference.getBookCode().getKey();
			}

			@Override
			public void visitReferenceJK(DicReferenceJK reference)
			{
				result[0] = reference.getJournalCode().getKey();
			}

			@Override
			public void visitReferencePRS(DicReferencePRS reference)
			{
				result[0] = reference.getReportCode().getKey();
			}

			@Override
			public void visitReferenceTWX(DicReferenceTWX reference)
			{
				// Theses, private communications and the like have no dictionary code, so the text
				// up to the first comma is used, or the whole text when there is no comma: "X,Y"
				// gives "X".
				String s = getCINDAString();
				int iComma = s.indexOf(',');
				result[0] = iComma < 0 ? s : s.substring(0, iComma);
			}

			@Override
			public void visitReferenceDataLibrary(DicReferenceDataLibrary reference)
			{
				result[0] = reference.getDataLibrary().getKey();
			}
		});
		return result[0];
	}

	@Override
	protected String getDescription()
	{
		// There is no separate expansion, so the tooltip shows the type expansion followed by this
		// same text and the date.
		return getCINDAString();
	}
}
