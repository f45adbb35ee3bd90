/*
 * Holds one CINDA record as a row of search results and turns it into table cell values, a
 * fixed-column CINDA text line, or a query that opens the data the record points to. getValueAt
 * maps a column index, by the order of the CINDA_SearchResults.Column constants, onto the fields.
 * getOpenObject chooses on the reference type code. A data-library reference becomes an ENDF
 * search built from the material, incident particle, outgoing reaction, quantity key and a library
 * name cut from the library code. An EXFOR reference becomes an EXFOR search keyed by accession
 * number. toCINDALineString writes the fields in a fixed order and needs the material, the
 * reference with its type and date, and the modification date to be set first.
 */
package org.brametro.janis.database.cinda;

import static org.brametro.tools.StringToolbox.leftJustisfy;
import static org.brametro.tools.StringToolbox.rightJustisfy;
import static org.brametro.janis.database.MaterialId.*;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.brametro.janis.data.dictionaries.cinda.CindaReaderCode;
import org.brametro.janis.data.dictionaries.cinda.NewCindaQuantityCode;
import org.brametro.janis.data.dictionaries.cinda.OldNewCindaQuantityCode;
import org.brametro.janis.data.dictionaries.cinda.WorkType;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.data.dictionaries.quantities.WebQuantityCode;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.SpecialMaterialId;
import org.brametro.janis.database.endf.SearchOpenENDFSearchParameters;
import org.brametro.janis.database.exfor.SearchOpenEXFORSearchParameters;
import org.brametro.janis.database.search.SearchOpenObject;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.janis.format.cinda.CINDA_DatabaseIdConverter;
import org.brametro.janis.format.cinda.data.CINDA_Author;
import org.brametro.janis.format.cinda.data.CINDA_Energy;
import org.brametro.janis.format.cinda.data.reference.CINDA_Reference;
import org.brametro.janis.format.cinda.data.reference.CINDA_ReferenceDataLibrary;
import org.brametro.janis.format.cinda.data.reference.CINDA_ReferenceEXFOR;

/**
 * Implementation object for representing a single CINDA record.
 */
public class CINDA_SearchResult implements SearchResult
{
	public static final long serialVersionUID = 5350643909130537284L;
	private static final Logger logger = Logger.getLogger(CINDA_SearchResult.class);

	/**
	 * Kept as text and right-justified to 5 columns in the CINDA line.
	 */
	private String block;
	private int sequence;
	private MaterialId materialId;
	private String reactionIncident;
	private String reactionOutgoing;
	private NewCindaQuantityCode quantityCode;
	private InstituteCode instituteCode;
	/**
	 * Appended to the CINDA line as its plain decimal digits, with no padding.
	 */
	private int hierarchy;
	private CindaReaderCode readerCode;
	private WorkType workType;
	private CINDA_Energy energyMin;
	private CINDA_Energy energyMax;
	private CINDA_Reference reference;
	private CINDA_Author author;
	private String comments;
	/**
	 * Stays null until set, but toCINDALineString reads it unconditionally, so it must be set
	 * before a line is written.
	 */
	private Date modificationDate = null;
	private OldNewCindaQuantityCode oldQuantityCode;


	/**
	 * These three optional values only appear as ";#LAB=", ";#PROD=" and ";#REAC=" suffixes at the
	 * end of the CINDA line, and only when non-null.
	 */
	private String multipleLabs;
	private String multipleProducts;
	private String exforReaction;

	/**
	 * Used only as the quantity filter of the EXFOR open query; it is not written into the CINDA
	 * line.
	 */
	private WebQuantityCode webQuantityCode;

	@Override
	public Object getValueAt(int columnIndex)
	{
		// The index is the ordinal of a Column constant, so the table's column order is the enum's
		// declaration order; an index outside that range fails here with
		// ArrayIndexOutOfBoundsException before the switch.
		CINDA_SearchResults.Column col = CINDA_SearchResults.Column.values()[columnIndex];
		switch(col)
		{
			case MATERIAL		    : return materialId;
			// Both parts are joined with a comma, e.g. "N" and "F" give "N,F"; a null part shows
			// as the text "null".
			case REACTION	        : return reactionIncident+","+ reactionOutgoing;
			case QUANTITY	        : return quantityCode;
			case EMIN		        : return energyMin;
			case EMAX		        : return energyMax;
			case INSTITUTE	        : return instituteCode;
			case BLOCK		        : return block;
			case WORK_TYPE	        : return workType;
			// A record without a reference yields null cells for the reference type and date
			// instead of failing.
			case REFERENCE_TYPE     : return reference == null ? null : reference.getReferenceType();
			case REFERENCE		    : return reference;
			case DATE		        : return reference == null ? null : reference.getReferenceDate();
			case AUTHOR_COMMENTS    : return comments;
			// Only reachable if a constant is added to Column without a matching case here.
			default                 : throw new IllegalArgumentException("Unexpected column : "+col);
		}
	}

	@Override
	public boolean isCellEditable(int columnIndex) { return false; }

	/**
	 * Get a search-object to open source-data behind the CINDA record.
	 * @return Search object for open source-data, or null if there is none, or not implemented yet.
	 */
	@Override
	public SearchOpenObject getOpenObject()
	{
		// Without a reference or its type there is nothing to open, so null is returned.
		if ((reference!=null) && (reference.getReferenceType()!=null))
		{
			switch(reference.getReferenceType().getReferenceTypeCode())
			{
				//ENDF
				case '3' :
					// The cast relies on type code '3' always coming with a
					// CINDA_ReferenceDataLibrary instance (and '4' with CINDA_ReferenceEXFOR); any
					// other pairing throws ClassCastException.
					return getOpenObjectDataLibrary((CINDA_ReferenceDataLibrary) reference);
				//EXFOR
				case '4' :
					return getOpenObjectEXFOR((CINDA_ReferenceEXFOR) reference);
				// Type codes 'J' and 'K' end the same way as every unlisted code: no open object.
				case 'J' :
				case 'K' :
					// bibliographic references cannot be opened
					return null;
				default:
					return null;
			}
		} else
			return null;
	}

	private SearchOpenENDFSearchParameters getOpenObjectDataLibrary(CINDA_ReferenceDataLibrary dataLibraryRef)
	{
		logger.debug("getOpenObjectDataLibrary");
		SearchOpenENDFSearchParameters result = new SearchOpenENDFSearchParameters();

		if (materialId != null) result.getMaterialCriteria().initWith(materialId, false);

		// When either reaction part is null, no data type, MF or MT filters are added, and the
		// query filters only on material and library name.
		if ((reactionIncident!=null) && (reactionOutgoing!=null))
		{
			// A null quantity key counts as "no quantity given"; most branches below treat it as
			// the widest choice.
			String q = quantityCode != null ? quantityCode.getKey() : null;

			// The converter may return null for an unrecognised incident particle, which leaves
			// the data type unfiltered.
			DataTypeId datatypeId = CINDA_DatabaseIdConverter.incidentParticleToDataTypeId(reactionIncident);
			if (datatypeId != null)
			{
				result.getDatatypeCriteria().addPattern(datatypeId.code());
			}
			// Each branch sets MF and MT patterns for one outgoing code; an unsupported quantity,
			// or an outgoing code not listed, returns null so the caller gets no open object.
			// Example: outgoing "0" with quantity "RP" gives MF "2" and MT "151".
			if ("0".equals(reactionOutgoing))
			{
				if ("RP".equals(q))
				{
					result.getMfCriteria().addPatterns("2");
					result.getMtCriteria().addPatterns("151");
				}
				else
					return null;
			}
			else if ("2N".equals(reactionOutgoing))
			{
				// MT is added before the quantity is checked; if the method then returns null, the
				// partly filled result is simply dropped.
				result.getMtCriteria().addPatterns("16");
				if (q==null)
					result.getMfCriteria().addPatterns("3,5");
				else if ("CS".equals(q))
					result.getMfCriteria().addPatterns("3");
				else if ("DE".equals(q))
					result.getMfCriteria().addPatterns("5");
				else
					return null;
			}
			else if ("A".equals(reactionOutgoing))
			{
				if ((q==null) || ("CS".equals(q)))
				{
					result.getMfCriteria().addPatterns("3");
					result.getMtCriteria().addPatterns("107");
				}
				else
					return null;
			}
			else if ("ABS".equals(reactionOutgoing))
			{
				// An "ABS" outgoing code is never openable, whatever the quantity.
				return null;
			}
			else if ("D".equals(reactionOutgoing))
			{
				result.getMtCriteria().addPatterns("104");
				if ((q==null) || ("CS".equals(q)))
					result.getMfCriteria().addPatterns("3");
				else
					return null;
			}
			else if ("EL".equals(reactionOutgoing))
			{
				result.getMtCriteria().addPatterns("2");
				// Unlike most branches, a null quantity here returns null.
				if (("CS".equals(q)) || ("POT".equals(q)))
					result.getMfCriteria().addPatterns("3");
				else if ("DA".equals(q))
					result.getMfCriteria().addPatterns("4");
				else
					return null;
			}
			else if ("F".equals(reactionOutgoing))
			{
				if ("CS".equals(q))
				{
					result.getMfCriteria().addPatterns("3");
					result.getMtCriteria().addPatterns("18");
				}
				else if ((q==null) || ("EVL".equals(q)))
				{
					// With a null or "EVL" quantity, incident "0" selects MF "1" and MT "452"; any
					// other incident selects MF "3" and MT "18".
					if ("0".equals(reactionIncident))
					{
						result.getMfCriteria().addPatterns("1");
						result.getMtCriteria().addPatterns("452");
					}
					else
					{
						result.getMfCriteria().addPatterns("3");
						result.getMtCriteria().addPatterns("18");
					}
				}
				else if ("FY".equals(q))
				{
					result.getMfCriteria().addPatterns("8");
					result.getMtCriteria().addPatterns("454,459");
				}
				else if ("NU".equals(q))
				{
					result.getMfCriteria().addPatterns("1");
					result.getMtCriteria().addPatterns("452");
				}
				else if ("NUD".equals(q))
				{
					result.getMfCriteria().addPatterns("1");
					result.getMtCriteria().addPatterns("455");
				}
				else
					return null;
			}
			else if ("G".equals(reactionOutgoing))
			{
				result.getMtCriteria().addPatterns("102");
				if ((q==null) || ("CS".equals(q)))
					result.getMfCriteria().addPatterns("3");
				else if ("DE".equals(q))
					result.getMfCriteria().addPatterns("5");
				else
					return null;
			}
			else if ("INL".equals(reactionOutgoing))
			{
				if ("CS".equals(q))
				{
					result.getMfCriteria().addPatterns("3");
					result.getMtCriteria().addPatterns("4");
				}
				else if ((q==null) || ("CSP".equals(q)))
				{
					result.getMfCriteria().addPatterns("3");
					// Patterns are passed as text and may hold ranges such as "51-91" or comma
					// lists such as "454,459".
					result.getMtCriteria().addPatterns("51-91");
				}
				else
					return null;
			}
			else if ("N".equals(reactionOutgoing))
			{
				// This branch and the later ones, except "NON", ignore the quantity key entirely.
				result.getMfCriteria().addPatterns("3");
				result.getMtCriteria().addPatterns("4");
			}
			else if ("N+A".equals(reactionOutgoing))
			{
				result.getMfCriteria().addPatterns("3");
				result.getMtCriteria().addPatterns("22");
			}
			else if ("N+D".equals(reactionOutgoing))
			{
				result.getMfCriteria().addPatterns("3");
				result.getMtCriteria().addPatterns("32");
			}
			else if ("N+P".equals(reactionOutgoing))
			{
				result.getMfCriteria().addPatterns("3");
				result.getMtCriteria().addPatterns("28");
			}
			else if ("N+T".equals(reactionOutgoing))
			{
				result.getMfCriteria().addPatterns("3");
				result.getMtCriteria().addPatterns("33");
			}
			else if ("NON".equals(reactionOutgoing))
			{
				// MT "3" is only kept when the quantity is "CS"; any other quantity, including
				// null, returns null.
				result.getMtCriteria().addPatterns("3");
				if ("CS".equals(q))
					result.getMfCriteria().addPatterns("3");
				else	
					return null;
			}
			else if ("P".equals(reactionOutgoing))
			{
				result.getMfCriteria().addPatterns("3");
				result.getMtCriteria().addPatterns("103");
			}
			else if ("T".equals(reactionOutgoing))
			{
				result.getMfCriteria().addPatterns("3");
				result.getMtCriteria().addPatterns("105");
			}
			else if ("THS".equals(reactionOutgoing))
			{
				result.getMfCriteria().addPatterns("3");
				result.getMtCriteria().addPatterns("2,221-250");
			}
			else if ("TOT".equals(reactionOutgoing))
			{
				result.getMfCriteria().addPatterns("3");
				result.getMtCriteria().addPatterns("1");
			}
			else if ("X".equals(reactionOutgoing))
			{
				// Only MF is restricted here ("3,6"), so every MT matches.
				result.getMfCriteria().addPatterns("3,6");
			}
			else if ("X+G".equals(reactionOutgoing))
			{
				result.getMfCriteria().addPatterns("3");
				result.getMtCriteria().addPatterns("202");
			}
			else if ("X+N".equals(reactionOutgoing))
			{
				result.getMfCriteria().addPatterns("3");
				result.getMtCriteria().addPatterns("201");
			}
			else if ("XN".equals(reactionOutgoing))
			{
				result.getMfCriteria().addPatterns("3");
				result.getMtCriteria().addPatterns("16,17,37,152,153,160,161");
			}
			else
				return null;
		}

		// The library name is the code up to its last hyphen or space, whichever comes later. For
		// example, "ABC-1.0" gives "ABC", and "ABC 2-1" (hyphen at 5, space at 3) gives "ABC 2".
		String docStr = dataLibraryRef.getDataLibraryCode().getKey();
		int iLastHyphen = docStr.lastIndexOf('-');
		int iLastSpace = docStr.lastIndexOf(' ');
		String libName;
		// The tests use > 0, so a hyphen or space at index 0 is ignored as a separator, and a code
		// with no separator is used whole.
		if (iLastHyphen > 0)
		{
			if (iLastSpace > 0)
				libName = docStr.substring(0, Math.max(iLastHyphen, iLastSpace));
			else
				libName = docStr.substring(0, iLastHyphen);
		} else if (iLastSpace > 0)
			libName = docStr.substring(0, iLastSpace);
		else
			libName = docStr;
		libName = libName.trim();
		// An empty name after trimming adds no dataset filter instead of an empty pattern.
		if (libName.length() > 0)
			result.getDatasetCriteria().addPattern(libName);

		return result;
	}

	private SearchOpenEXFORSearchParameters getOpenObjectEXFOR(CINDA_ReferenceEXFOR exforRef)
	{
		logger.debug("getOpenObjectEXFOR");
		SearchOpenEXFORSearchParameters result = new SearchOpenEXFORSearchParameters();

		// The accession number is added unconditionally, even when the record has no material or
		// institute.
		result.getAccessionNumberCriteria().addPattern(exforRef.getAccessionNumber());
		// A subaccession is only added as a filter when it is greater than 1; null or 1 leaves it
		// unrestricted.
		if (exforRef.getSubaccessionNumber() != null && exforRef.getSubaccessionNumber() > 1) {
			result.getSubaccessionNumberCriteria().addPoint(exforRef.getSubaccessionNumber());
		}
		if (materialId != null) result.getTargetMaterialCriteria().initWith(materialId, false);
		if (webQuantityCode != null) result.getQuantityCriteria().getWebQuantityCriteria().addPattern(webQuantityCode.getKey());
		if (instituteCode != null) {
			// The institute code is split into three separate criteria: area as a point, country
			// and lab as patterns.
			result.getInstituteCriteria().getAreaCodeCriteria().addPoint(instituteCode.getAreaCode());
			result.getInstituteCriteria().getCountryCodeCriteria().addPattern(instituteCode.getCountryCode());
			result.getInstituteCriteria().getLabCodeCriteria().addPattern(instituteCode.getInstituteCode());
		}
		// Authors not flagged as known add no author filter.
		if (author !=null && author.isKnownAuthor()) result.getAuthorCriteria().addPattern(author.getAuthor());

		return result;
	}

	public CINDA_Author getAuthor() { return author; }
	public String getBlockNumber() { return block; }
	public String getComments() { return comments; }
	public CINDA_Energy getEnergyMax() { return energyMax; }
	public CINDA_Energy getEnergyMin() { return energyMin; }
	public String getExforReaction() { return exforReaction; }
	public int getHierarchy() { return hierarchy; }
	public InstituteCode getInstituteCode() { return instituteCode; }
	public MaterialId getMaterialId() { return materialId; }
	public String getMultipleLabs() { return multipleLabs; }
	public String getMultipleProducts() { return multipleProducts; }
	public Date getModificationDate() { return modificationDate; }
	public NewCindaQuantityCode getQuantityCode() { return quantityCode; }
	public OldNewCindaQuantityCode getOldQuantityCode() { return oldQuantityCode; }
	public String getReactionIncident() { return reactionIncident; }
	public String getReactionOutgoing() { return reactionOutgoing; }
	public CindaReaderCode getReaderCode() { return readerCode; }    
	public CINDA_Reference getReference() { return reference; }    
	public int getSequenceNumber() { return sequence; }
	public WorkType getWorkType() { return workType; }
	public void setAuthor(CINDA_Author a) { author = a; }
	public void setBlockNumber(String b) { block = b; }
	public void setComments(String c) { comments = c; }
	public void setEnergyMax(CINDA_Energy e) { energyMax = e; }
	public void setEnergyMin(CINDA_Energy e) { energyMin = e; }
	public void setExforReaction(String str) { exforReaction = str;	}
	public void setHierarchy(int h) { hierarchy = h; }
	public void setInstituteCode(InstituteCode instituteCode2) { instituteCode = instituteCode2; }
	public void setMaterialId(MaterialId newMaterialId) { this.materialId = newMaterialId; }
	public void setMultipleLabs(String str) { multipleLabs = str; }
	public void setMultipleProducts(String str) { multipleProducts = str; }
	public void setModificationDate(Date value) { modificationDate = value; }
	public void setQuantityCode(NewCindaQuantityCode q) { quantityCode = q; }
	public void setOldQuantityCode(OldNewCindaQuantityCode q) { oldQuantityCode = q; }
	public void setReactionIncident(String str) { reactionIncident = str; }    
	public void setReactionOutgoing(String str) { reactionOutgoing = str; }
	public void setReaderCode(CindaReaderCode r) { readerCode = r; }
	public void setReference(CINDA_Reference r) { reference = r; }    
	public void setSequenceNumber(int s) { sequence = s; }
	public void setWorkType(WorkType w) { workType = w; };

	public WebQuantityCode getWebQuantityCode() { return webQuantityCode; }
	public void setWebQuantityCode(WebQuantityCode w) { webQuantityCode = w; };


	public String toCINDALineString()
	{
		StringBuilder cindaLine = new StringBuilder();

		// The material header is laid out per material type. For example, an isotope with Z=26,
		// A=56 and state 1 gives " 26 56M". The state indexes " MN", so only 0, 1 and 2 are
		// accepted; 0 writes a blank.
		switch (materialId.getType()) 
		{
			case ISOTOPIC:
				IsotopeMaterialId isotopeId = (IsotopeMaterialId) materialId;
				cindaLine.append(rightJustisfy(isotopeId.getZ(),3,' '));
				cindaLine.append(rightJustisfy(isotopeId.getA(),3,' '));
				int state = isotopeId.getState();
				cindaLine.append(" MN".charAt(state));
				break;
			case NATURAL:
				NaturalMaterialId naturalId = (NaturalMaterialId) materialId;
				cindaLine.append(rightJustisfy(naturalId.getZ(),3,' '));
				// A natural element writes "  0" in the mass-number field, then a blank for the
				// state.
				cindaLine.append("  0 ");
				break;
			case COMPOUND:
				CompoundMaterialId compoundId = (CompoundMaterialId) materialId;
				cindaLine.append(rightJustisfy(compoundId.getZ(),3,' '));
				cindaLine.append(rightJustisfy(compoundId.getCompoundCode(),3,' '));
				cindaLine.append(' ');
				break;
			case SPECIAL:
				SpecialMaterialId specialId = (SpecialMaterialId) materialId;
				// A special material writes "  0" and then its code, so the header width here
				// depends on the code's length.
				cindaLine.append("  0");
				cindaLine.append(specialId.getCode());
				cindaLine.append(' ');
				break;
			default:
				throw new RuntimeException("unexpected materialId in CINDA ["+materialId+"]");
		}

		cindaLine.append(reactionIncident);
		cindaLine.append(',');
		// The width given for the outgoing part is 15 minus the incident length minus the comma;
		// for example, incident "N" leaves 13, so incident, comma and outgoing are sized together
		// to 15 columns.
		cindaLine.append(leftJustisfy(reactionOutgoing,15 - reactionIncident.length() - 1,' '));

		cindaLine.append(leftJustisfy(quantityCode != null ? quantityCode.getKey() : "", 4,' '));
		cindaLine.append(leftJustisfy(instituteCode != null ? instituteCode.getKey() : "", 7,' '));
		cindaLine.append(rightJustisfy(block,5,' '));
		cindaLine.append(rightJustisfy(sequence,4,' '));
		cindaLine.append(hierarchy);
		// A missing work type or reader code keeps its column as blanks, so later fields stay
		// aligned.
		cindaLine.append(workType != null ? workType.getKey() : " ");
		cindaLine.append(leftJustisfy(readerCode != null ? readerCode.getKey() : "",2,' '));

		// A missing energy is written as seven blanks, the width reserved for an energy value.
		if (energyMin != null)
			cindaLine.append(energyMin.getCINDAString());
		else
			cindaLine.append("       ");

		if (energyMax != null)
			cindaLine.append(energyMax.getCINDAString());
		else
			cindaLine.append("       ");

		// These lines dereference the reference, its type and its date without null checks, unlike
		// getValueAt.
		cindaLine.append(reference.getReferenceType().getReferenceTypeCode());
		cindaLine.append(',');
		cindaLine.append(leftJustisfy(reference.getCINDAString(),21,' '));
		cindaLine.append(leftJustisfy(reference.getReferenceDate().getCINDAString(),6,' '));

		cindaLine.append(leftJustisfy(comments,38,' '));

		// The date is read in the default time zone and written as YYYYMMDD. Calendar.MONTH counts
		// from 0, hence the +1; for example, 5 March is written as "0305" after the year.
		Calendar cal=new GregorianCalendar();
		cal.setTime(modificationDate);
		cindaLine.append(cal.get(Calendar.YEAR));
		cindaLine.append(rightJustisfy(cal.get(Calendar.MONTH)+1,2,'0'));
		cindaLine.append(rightJustisfy(cal.get(Calendar.DATE),2,'0'));

		cindaLine.append(leftJustisfy(oldQuantityCode != null ? oldQuantityCode.getKey() : "",3,' '));

		// The optional suffixes are appended in the fixed order LAB, PROD, REAC.
		cindaLine.append(multipleLabs != null ? ";#LAB="+multipleLabs : "");
		cindaLine.append(multipleProducts != null ? ";#PROD="+multipleProducts : "");
		cindaLine.append(exforReaction != null ? ";#REAC="+exforReaction : "");

		return cindaLine.toString();
	}

}
