package org.brametro.janis.format.cinda.data;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.dictionaries.cinda.CindaReaderCode;
import org.brametro.janis.data.dictionaries.cinda.NewCindaQuantityCode;
import org.brametro.janis.data.dictionaries.cinda.OldNewCindaQuantityCode;
import org.brametro.janis.data.dictionaries.cinda.WorkType;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.SpecialMaterialId;
import org.brametro.janis.format.cinda.data.reference.CINDA_Reference;
import org.brametro.tools.StringToolbox;

/**
 * Line of CINDA document.
 * 
 */

public class CINDA_Line extends DataLeaf
{
	public static final long serialVersionUID = 5350643909130537284L;

	

	/**
	 * Identifier of <code>CINDA_Line</code>.
	 * 
	 */
	public static final class Id extends DataLeafId
	{
		/**
		 * Same value as the outer class's serialVersionUID; changing either breaks reading
		 * previously serialized objects of that class.
		 */
		public static final long serialVersionUID = 5350643909130537284L;

		private Id()
		{
			// nothing
		}

		/**
		 * Every Id instance is equal to every other, so a copy produced by deserialization still
		 * matches ID even though it is not the same object.
		 */
		public boolean equals(Object o)
		{
			if (o == this)
				return true;
			return (o instanceof CINDA_Line.Id);
		}

		public int hashCode()
		{
			// A constant hash follows from equals treating all instances as equal.
			return 127;
		}

		public String toString()
		{
			return "CINDA";
		}

		public String code()
		{
			return "cinda";
		}

		/**
		 * Reverses code(): only the exact lowercase key "cinda" maps to ID; any other key,
		 * including null or "CINDA", gives null.
		 */
		public static DataId decode(String key)
		{
			return "cinda".equals(key) ? ID : null;
		}
	}

	/**
	 * The one and only id of the <code>CINDA_Line</code>.
	 * 
	 */
	public static final Id ID = new Id();

	


	// Only if compiling from CINDA (e)
	private int lineNumber;

	// Operation: I/D or space.
	// This is only for compilation from CINDA.
	private char operation;

	// NB: It is possible that multiple lines with the same quantity code
	// and the same reaction as well will appear.
	// This is by design and is not an error.
	private MaterialId materialId;

	// incident particle and released particle(s)
	// it's possible to have that in XML schema...

	// Why a String is here insted of an ReactionId ?
	private String reactionIn;
	private String reactionOut;

	private NewCindaQuantityCode quantityCode;

	private InstituteCode instituteCode;

	// block number in format <something><5-digits>
	private String blockNumber;

	// can be null!
	// TODO: sometimes if only one line than sequenceNumber = null
	// long rows possible
	private Integer sequenceNumber;

	// 0 - first row
	// 1 - continuation line
	// 2 - continuation-continuation (or more)
	// etc.
	// 9 - data block heading
	private int hierarchy;

	private WorkType workType;

	// See CINDA's manual 2.6
	private CindaReaderCode readerCode;

	// this must be present in XML, as it has been compiled from CINDA
	private CINDA_Energy energyMin;

	// this must be present in XML, as it has been compiled from CINDA
	private CINDA_Energy energyMax;

	// this must be present in XML, as it has been compiled from CINDA
	private CINDA_Reference reference;

	// this must be present in XML...
	// limited to 38 letters in CINDA
	private String comments;

	/**
	 * Date of the modification in CINDA
	 * 
	 */
	private Date modificationDate;

	// Only if compiling from CINDA (e)
	private OldNewCindaQuantityCode oldQuantityCode;

	// additional infos, keyword to value
	private final Map<String, String> additionalInfos = new TreeMap<String, String>();

	/**
	 * Ordered by keyword, then by value. equals and compareTo both throw NullPointerException if
	 * the keyword or value is null.
	 */
	public static class AdditionalInfo implements Comparable<AdditionalInfo>
	{
		private final String keyword;
		private final String value;

		public AdditionalInfo(String keyword, String value)
		{
			this.keyword = keyword;
			this.value = value;
		}

		public boolean equals(Object o)
		{
			if (!(o instanceof AdditionalInfo))
				return false;
			AdditionalInfo other = (AdditionalInfo) o;
			return (this.keyword.equals(other.keyword) && this.value
					.equals(other.value));
		}

		public int hashCode()
		{
			int multiplier = 37;
			return keyword.hashCode() + multiplier * value.hashCode();
		}

		public int compareTo(AdditionalInfo other)
		{
			int diff = this.keyword.compareTo(other.keyword);
			if (diff == 0)
				diff = this.value.compareTo(other.value);
			return diff;
		}

		public String getKeyword()
		{
			return keyword;
		}

		public String getValue()
		{
			return value;
		}
	}

	public CINDA_Line()
	{
		super(ID);
	}

	/**
	 * @return the line number
	 */
	public int getLineNumber()
	{
		return lineNumber;
	}

	public void setLineNumber(int lineNumber)
	{
		this.lineNumber = lineNumber;
	}

	public char getOperation()
	{
		return operation;
	}

	public void setOperation(char operation)
	{
		this.operation = operation;
	}

	public MaterialId getMaterialId()
	{
		return materialId;
	}

	public void setMaterialId(MaterialId materialId)
	{
		this.materialId = materialId;
	}

	public String getReactionIn()
	{
		return reactionIn;
	}

	public void setReactionIn(String reactionIn)
	{
		this.reactionIn = reactionIn;
	}

	public String getReactionOut()
	{
		return reactionOut;
	}

	public void setReactionOut(String reactionOut)
	{
		this.reactionOut = reactionOut;
	}

	public NewCindaQuantityCode getQuantityCode()
	{
		return quantityCode;
	}

	public void setQuantityCode(NewCindaQuantityCode quantityCode)
	{
		this.quantityCode = quantityCode;
	}

	public InstituteCode getInstituteCode()
	{
		return instituteCode;
	}

	public void setInstituteCode(InstituteCode instituteCode)
	{
		this.instituteCode = instituteCode;
	}

	public String getBlockNumber()
	{
		return blockNumber;
	}

	public void setBlockNumber(String blockNumber)
	{
		this.blockNumber = blockNumber;
	}

	public Integer getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber(Integer sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public int getHierarchy()
	{
		return hierarchy;
	}

	public void setHierarchy(int hierarchy)
	{
		this.hierarchy = hierarchy;
	}

	public WorkType getWorkType()
	{
		return workType;
	}

	public void setWorkType(WorkType workType)
	{
		this.workType = workType;
	}

	public CindaReaderCode getReaderCode()
	{
		return readerCode;
	}

	public void setReaderCode(CindaReaderCode readerCode)
	{
		this.readerCode = readerCode;
	}

	public CINDA_Energy getEnergyMin()
	{
		return energyMin;
	}

	public void setEnergyMin(CINDA_Energy energyMin)
	{
		this.energyMin = energyMin;
	}

	public CINDA_Energy getEnergyMax()
	{
		return energyMax;
	}

	public void setEnergyMax(CINDA_Energy energyMax)
	{
		this.energyMax = energyMax;
	}

	public CINDA_Reference getReference()
	{
		return reference;
	}

	public void setReference(CINDA_Reference reference)
	{
		this.reference = reference;
	}

	public String getComments()
	{
		return comments;
	}

	public void setComments(String comments)
	{
		this.comments = comments;
	}

	public Date getModificationDate()
	{
		return modificationDate;
	}

	public void setModificationDate(Date modificationDate)
	{
		this.modificationDate = modificationDate;
	}

	public OldNewCindaQuantityCode getOldQuantityCode()
	{
		return oldQuantityCode;
	}

	public void setOldQuantityCode(OldNewCindaQuantityCode oldQuantityCode)
	{
		this.oldQuantityCode = oldQuantityCode;
	}

	public String getAdditionalValue(String keyword)
	{
		return additionalInfos.get(keyword);
	}

	public void setKeywordAndValue(String keyword, String value)
	{
		additionalInfos.put(keyword, value);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Block=");
		sb.append(blockNumber);
		sb.append(" seq=");
		sb.append(sequenceNumber);
		sb.append(" materialId=");
		sb.append(materialId);
		return sb.toString();
	}

	/**
	 * The method of exporting files in a CINDA format.
	 * 
	 * @return the CINDA representation of this element
	 */
	public String getCINDAString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append(operation);

		// Writes the material as the fixed-width block that starts each line after the operation
		// char. Each supported branch adds 7 chars when the numbers fit their widths: 3 for Z plus
		// 4 more.
		switch (materialId.getType())
		{
		case MaterialId.NATURAL: // natural element
		{
			NaturalMaterialId naturalId = (NaturalMaterialId) materialId;
			sb.append(StringToolbox.rightJustisfy(naturalId.getZ(), 3, ' '));
			// Natural element: A is written as 0, giving 3 + 4 = 7 chars.
			sb.append("  0 ");
			break;
		}

		case MaterialId.ISOTOPIC: // isotope
		{
			IsotopeMaterialId isotopeId = (IsotopeMaterialId) materialId;
			sb.append(StringToolbox.rightJustisfy(isotopeId.getZ(), 3, ' '));
			sb.append(StringToolbox.rightJustisfy(isotopeId.getA(), 3, ' '));
			// State 0 becomes a blank, so a ground state differs from a metastable state only in
			// this single column. A state of 10 or more would take two chars and shift every later
			// column.
			if (isotopeId.getState() == 0)
			{
				sb.append(' ');
			}
			else
			{
				sb.append(isotopeId.getState());
			}
			break;
		}

		case MaterialId.COMPOUND: // compound
		{
			CompoundMaterialId compoundId = (CompoundMaterialId) materialId;
			sb.append(StringToolbox.rightJustisfy(compoundId.getZ(), 3, ' '));
			sb.append(StringToolbox.rightJustisfy(compoundId
					.getCompoundCode(), 3, ' '));
			sb.append(' ');
			break;
		}

		case MaterialId.SPECIAL: // special material
		{
			SpecialMaterialId specialId = (SpecialMaterialId) materialId;
			// Written as the literal 999 in the Z columns, with no justification, so the code that
			// follows must already have the width the layout needs.
			sb.append(999);
			sb.append(specialId.getCode());
			sb.append(' ');
			break;
		}

		// other material types are not supported in CINDA format
		default:
			// A null materialId fails earlier, at getType(), with NullPointerException rather than
			// this exception.
			throw new RuntimeException(
					"unexpected materialId in CINDA [" + materialId + "]");
		}

		sb.append(reactionIn);
		sb.append(',');
		// reactionIn, the comma and the padded reactionOut together take 15 chars. For example,
		// "N" gives a width of 15 - 1 - 1 = 13 for reactionOut. A longer reactionOut is not
		// shortened here, so it pushes later columns to the right.
		sb.append(StringToolbox
				.leftJustisfy(reactionOut, 15 - reactionIn.length() - 1, ' '));

		// (34, 37)
		sb.append(StringToolbox.leftJustisfy(
				(quantityCode != null) ? quantityCode.getKey() : "", 4, ' '));

		// (38, 44)
		sb.append(StringToolbox.leftJustisfy(
				(instituteCode != null) ? instituteCode.getKey() : "", 7, ' '));

		// (45, 49)
		sb.append(StringToolbox.rightJustisfy(blockNumber, 5, ' '));

		// (50, 53)
		sb.append(StringToolbox.rightJustisfy(
				(sequenceNumber != null) ? String.valueOf(sequenceNumber) : "",
				4, ' '));
		
		//(54)
		sb.append(hierarchy);

		// (55)
		sb.append((workType!=null)?workType.getKey():" ");
				
				

		// (56), (57)
		sb.append(StringToolbox.leftJustisfy(
				(readerCode != null) ? readerCode.getKey() : "", 2, ' '));

		// (58), (59), (60), (61)
		
		sb.append(energyMin.getCINDAString());
		

		// (62), (63), (64), (65)
		
		sb.append(energyMax.getCINDAString());
		
		

		// (66)
		sb.append(reference.getReferenceType().getReferenceTypeCode());
		
		// (67)
		sb.append(',');
		
		// (68, 88)
		sb.append(StringToolbox
				.leftJustisfy(reference.getCINDAString(), 21, ' '));

		// (89, 94)
		sb.append(StringToolbox.leftJustisfy(reference.getReferenceDate()
				.getCINDAString(), 6, ' '));

		// (95, 132)
		sb.append(StringToolbox.leftJustisfy(comments, 38, ' '));

		// (133, 140)
		Calendar cal = new GregorianCalendar();
		cal.setTime(modificationDate);
		// year
		sb.append(cal.get(GregorianCalendar.YEAR));
		// month
		sb
				.append(StringToolbox.rightJustisfy(
						cal.get(GregorianCalendar.MONTH) + 1, 2, '0'));
		// day of month
		sb.append(StringToolbox.rightJustisfy(cal
				.get(GregorianCalendar.DAY_OF_MONTH), 2, '0'));

		// old quantity code
		sb.append(StringToolbox.leftJustisfy(
				(oldQuantityCode != null) ? oldQuantityCode.getKey() : "", 3,
				' '));

		// additional info
		if (!additionalInfos.isEmpty())
		{
			for (Map.Entry<String, String> en : additionalInfos.entrySet())
			{
				sb.append(";#");
				sb.append(en.getKey());
				sb.append('=');
				sb.append(en.getValue());
			}
		}

		return sb.toString();
	}
}
