package org.brametro.janis.format.exfor.data;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Assumed;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Monitor;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.tools.StringToolbox;

/**
 * One EXFOR subentry: its BIB, COMMON and DATA sections. Subentry 001 holds what is common to the
 * whole entry; the other subentries are read together with it.
 */
public class EXFOR_Subentry extends DataLeaf {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Identifier of a subentry: accession and subaccession numbers.
	 */
	public static class Id extends DataLeafId {
		public static final long serialVersionUID = 5350643909130537284L;

		private final String accessionNumber;
		private final int subaccessionNumber;

		public Id(String accessionNumber, int subaccessionNumber) {
			this.accessionNumber = accessionNumber;
			this.subaccessionNumber = subaccessionNumber;
		}

		public String getAccessionNumber() {
			return accessionNumber;
		}

		public int getSubaccessionNumber() {
			return subaccessionNumber;
		}

		@Override
		public String code() {
			// The subaccession is zero-padded to three characters. Accession "12345" with
			// subaccession 2 gives "X4S_12345.002". decode() relies on this fixed width.
			return "X4S_" + accessionNumber + "." + StringToolbox.rightJustisfy(subaccessionNumber, 3, '0');
		}

		/**
		 * Reverses code(); a key of another kind gives null.
		 */
		public static DataId decode(String key) {
			if (key == null || !key.startsWith("X4S_")) {
				return null;
			}
			// After the 4-character prefix, the rest must be five accession characters, a dot at
			// index 5 and three subaccession characters, nine in all.
			String str = key.substring(4);
			int iDot = str.indexOf('.');
			if (iDot != 5 || str.length() != 9) {
				throw new IllegalArgumentException("Bad EXFOR subentry id [" + key + "]");
			}
			// A non-numeric subaccession is reported as IllegalArgumentException, just like a bad
			// layout.
			try {
				return new Id(str.substring(0, 5), Integer.parseInt(str.substring(6)));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Bad EXFOR subentry id [" + key + "]");
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Id)) {
				return false;
			}
			Id o = (Id) obj;
			return subaccessionNumber == o.subaccessionNumber && accessionNumber.equals(o.accessionNumber);
		}

		@Override
		public int hashCode() {
			// Combines the same two fields that equals compares, so equal ids hash alike.
			return accessionNumber.hashCode() + 37 * subaccessionNumber;
		}

		@Override
		public String toString() {
			return accessionNumber + "." + StringToolbox.rightJustisfy(subaccessionNumber, 3, '0');
		}
	}

	private final EXFOR_BIBSection bibSection;
	private final EXFOR_COMMONSection commonSection;
	private final EXFOR_DATASection dataSection;

	public EXFOR_Subentry(String accessionNumber, int subaccessionNumber, EXFOR_BIBSection bibSection,
			EXFOR_COMMONSection commonSection, EXFOR_DATASection dataSection) {
		super(new Id(accessionNumber, subaccessionNumber));
		this.bibSection = bibSection;
		this.commonSection = commonSection;
		this.dataSection = dataSection;
	}

	public Id getEXFORSubentryId() {
		return (Id) id;
	}

	public EXFOR_BIBSection getBibSection() {
		return bibSection;
	}

	public EXFOR_COMMONSection getCommonSection() {
		return commonSection;
	}

	public EXFOR_DATASection getDataSection() {
		return dataSection;
	}

	/**
	 * Pointers of the reactions of a subentry: the pointers of the REACTION keyword of subentry
	 * 001 and of the subentry, sorted. When no REACTION uses pointers, the list holds
	 * <code>null</code> alone.
	 */
	public static List<Character> getReactionPointers(EXFOR_Subentry subentry001, EXFOR_Subentry subentry) {
		// The TreeSet sorts the pointers and keeps one copy of a pointer given in both subentry
		// 001 and the subentry.
		TreeSet<Character> pointers = new TreeSet<Character>();
		EXFOR_BIBSection[] sections = { subentry001.getBibSection(), subentry.getBibSection() };
		for (EXFOR_BIBSection section : sections) {
			if (section.isKeywordPresent("REACTION")) {
				for (EXFOR_BIBPointer ptr : section.getKeyword("REACTION").getPointers()) {
					// Information lines without a pointer add nothing to this list.
					if (ptr.getPointer() != null) {
						pointers.add(ptr.getPointer());
					}
				}
			}
		}
		List<Character> result = new ArrayList<Character>();
		if (pointers.isEmpty()) {
			// With a single null, a loop over the result still runs once. getReaction treats a
			// null pointer as lines without a pointer.
			result.add(null);
		} else {
			result.addAll(pointers);
		}
		return result;
	}

	/**
	 * The reaction of a REACTION, MONITOR or ASSUMED keyword for a pointer, looked up in subentry
	 * 001 and in the subentry. Information lines without pointer apply to every pointer. For
	 * MONITOR and ASSUMED the heading (e.g. MONIT1) selects among several reactions.
	 * 
	 * @param heading the data heading the reaction is asked for, <code>null</code> for any
	 * @return the reaction, <code>null</code> when none is found or when several match
	 */
	public static EXFOR_Reaction getReaction(String keyword, String heading, Character pointer, EXFOR_Subentry subentry001,
			EXFOR_Subentry subentry) {
		List<EXFOR_Reaction> found = new ArrayList<EXFOR_Reaction>();
		collectReactions(found, subentry001.getBibSection(), keyword, heading, pointer, true);
		collectReactions(found, subentry.getBibSection(), keyword, heading, pointer, true);
		// headings of the keyword may not match the data heading exactly (MONIT and MONIT1)
		if (found.isEmpty() && heading != null) {
			// This second pass ignores headings. It runs only when the exact pass found nothing,
			// so an exact heading match always wins.
			collectReactions(found, subentry001.getBibSection(), keyword, heading, pointer, false);
			collectReactions(found, subentry.getBibSection(), keyword, heading, pointer, false);
		}
		// Both subentry 001 and the subentry can contribute. Two or more matches are ambiguous and
		// give null.
		return found.size() == 1 ? found.get(0) : null;
	}

	private static void collectReactions(List<EXFOR_Reaction> result, EXFOR_BIBSection section, String keyword, String heading,
			Character pointer, boolean matchHeading) {
		if (!section.isKeywordPresent(keyword)) {
			return;
		}
		for (EXFOR_BIBPointer ptr : section.getKeyword(keyword).getPointers()) {
			// Lines without a pointer always match. When the pointer asked for is null, only those
			// lines match.
			if (ptr.getPointer() != null && !ptr.getPointer().equals(pointer)) {
				continue;
			}
			for (EXFOR_BIBInformationLine line : ptr.getInformationLines()) {
				EXFOR_BIBAbstractCodedInformation coded = line.getCodedInformation();
				// Empty lines and lines that could not be decoded (EXFOR_NotParsed) give no
				// reaction.
				if (coded.isEmpty() || coded.isNotParsed()) {
					continue;
				}
				EXFOR_Reaction reaction;
				String codedHeading;
				if (coded instanceof EXFOR_Reaction) {
					reaction = (EXFOR_Reaction) coded;
					// REACTION lines carry no heading, so the heading filter never drops them.
					codedHeading = null;
				} else if (coded instanceof EXFOR_Monitor) {
					reaction = ((EXFOR_Monitor) coded).getReaction();
					codedHeading = ((EXFOR_Monitor) coded).getHeading();
				} else if (coded instanceof EXFOR_Assumed) {
					reaction = ((EXFOR_Assumed) coded).getReaction();
					codedHeading = ((EXFOR_Assumed) coded).getHeading();
				} else {
					continue;
				}
				// Headings are compared only when both the asked heading and the coded heading are
				// known.
				if (matchHeading && heading != null && codedHeading != null && !codedHeading.equals(heading)) {
					continue;
				}
				result.add(reaction);
			}
		}
	}

	@Override
	public String toString() {
		return "EXFOR_Subentry[" + id + "]";
	}
}
