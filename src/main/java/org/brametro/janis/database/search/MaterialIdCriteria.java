package org.brametro.janis.database.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.IsomereCodesMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.SpecialMaterialId;
import org.brametro.tools.StringToolbox;

/**
 * Criteria for materials (Z, A and isomeric state). It can be set from command line via
 * {@link #fromCommandLine(String, List)}.
 */
public class MaterialIdCriteria implements SearchCriteria
{
	/**
	 * This uses the same value as IntegerRangeCriteria.serialVersionUID.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	// Accepted delimiters between the items of the Z, A and state lists.
	private static final String SEPARATORS_Z = ",;";
	private static final String SEPARATORS_A = ",;";
	private static final String SEPARATORS_STATE = ",;";

	/** Protons number. */
	private final IntegerCriteria Z;

	/** Special code. */
	private final StringCriteria specialCode;

	/** Mass number. */
	private final IntegerCriteria A;

	/** Compound code. Compound codes can contain digits, e.g. AL2C1H6. */
	private final StringCriteria compoundCode;

	/** Isomeric state. */
	private final IntegerCriteria state;

	/** EXFOR isomeric codes. */
	private final StringCriteria isomerCodes;

	/** Default empty constructor. */
	public MaterialIdCriteria()
	{
		super();
		// Z, A and state are numeric criteria limited to 0..999, 0..999 and 0..99 respectively.
		// Each one is paired with a string criteria that shares its separators. Within each pair,
		// the setters keep only one side filled.
		Z = new IntegerCriteria(0, MaterialId.Z_MAX);
		specialCode = new StringCriteria(MaterialIdCriteria.SEPARATORS_Z, StringCriteria.CASE_UPPER, true);
		A = new IntegerCriteria(0, MaterialId.A_MAX);
		compoundCode = new StringCriteria(MaterialIdCriteria.SEPARATORS_A, StringCriteria.CASE_UPPER, true);
		state = new IntegerCriteria(0, MaterialId.STATE_MAX);
		isomerCodes = new StringCriteria(MaterialIdCriteria.SEPARATORS_STATE, StringCriteria.CASE_UPPER, true);
	}

	@Override
	public void fromCommandLine(String prefix, final List<String> argsToConsume)
	{
		// With a prefix, arguments look like prefix_z=; without one, they are bare z=, a= and
		// state=. Matching ignores case. Each parse replaces the previous Z, A or state value, so
		// when a key repeats, the last one wins.
		prefix = prefix == null ? null : prefix.toLowerCase();
		final Iterator<String> it = argsToConsume.iterator();
		while (it.hasNext())
		{
			final String arg = it.next();
			final String argLower = arg.toLowerCase();
			if ((prefix != null) && argLower.startsWith(prefix + "_z="))
			{
				final String str = argLower.substring((prefix + "_z=").length());
				// A parse error throws and leaves the argument in the list.
				setZString(str);
				it.remove();
			} else if ((prefix == null) && argLower.startsWith("z="))
			{
				final String str = argLower.substring("z=".length());
				setZString(str);
				it.remove();
			} else if ((prefix != null) && argLower.startsWith(prefix + "_a="))
			{
				final String str = argLower.substring((prefix + "_a=").length());
				setAString(str);
				it.remove();
			} else if ((prefix == null) && argLower.startsWith("a="))
			{
				final String str = argLower.substring("a=".length());
				setAString(str);
				it.remove();
			} else if ((prefix != null) && argLower.startsWith(prefix + "_state="))
			{
				final String str = argLower.substring((prefix + "_state=").length());
				setStateString(str);
				it.remove();
			} else if ((prefix == null) && argLower.startsWith("state="))
			{
				final String str = argLower.substring("state=".length());
				setStateString(str);
				it.remove();
			}
		}
	}

	public static List<String> commandLineHelp(final String prefix)
	{
		final String begin = prefix != null ? prefix + "_" : "";
		final List<String> r = new ArrayList<String>(3);
		r.add(begin + "z=<charge number|charge number range|element symbol|element name>");
		r.add(begin + "a=<mass number|mass number range|Nat|compound code>");
		r.add(begin + "state=<isomeric state|isomere codes (EXFOR)>");
		return r;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o == this) return true;
		if (!(o instanceof MaterialIdCriteria)) return false;
		final MaterialIdCriteria other = (MaterialIdCriteria) o;
		// Equality is member-wise across all six criteria, and hashCode uses the same six members
		// in the same order.
		return Z.equals(other.Z) && specialCode.equals(other.specialCode) && A.equals(other.A)
				&& compoundCode.equals(other.compoundCode) && state.equals(other.state)
				&& isomerCodes.equals(other.isomerCodes);
	}

	@Override
	public int hashCode()
	{
		int result = 37;
		result = 37 * result + Z.hashCode();
		result = 37 * result + specialCode.hashCode();
		result = 37 * result + A.hashCode();
		result = 37 * result + compoundCode.hashCode();
		result = 37 * result + state.hashCode();
		return 37 * result + isomerCodes.hashCode();
	}

	// ----------------------------------------------------------------------

	@Override
	public boolean isEmpty()
	{
		return Z.isEmpty() && specialCode.isEmpty() && A.isEmpty() && compoundCode.isEmpty() && state.isEmpty()
				&& isomerCodes.isEmpty();
	}

	@Override
	public String toString()
	{
		return toString(null);
	}

	public String toString(final String label)
	{
		final List<String> parts = new ArrayList<String>();
		final String prefix = label != null ? label + " " : "";
		if (!Z.isEmpty()) parts.add(Z.toString(prefix + "Z"));
		if (!specialCode.isEmpty()) parts.add(specialCode.toString(prefix + "special"));
		if (!A.isEmpty()) parts.add(A.toString(prefix + "A"));
		if (!compoundCode.isEmpty()) parts.add(compoundCode.toString(prefix + "compound"));
		if (!state.isEmpty()) parts.add(state.toString(prefix + "state"));
		if (!isomerCodes.isEmpty()) parts.add(isomerCodes.toString(prefix + "isomeres"));
		return StringToolbox.join(" ", parts);
	}

	// ----------------------------------------------------------------------

	// ----------------------------------------------------------------------
	// Member accessors
	// ----------------------------------------------------------------------

	/** Init the different member criterias with a materialId. */
	public void initWith(final MaterialId materialId, final boolean keepState)
	{
		// clear all criterias
		Z.reset();
		specialCode.reset();
		A.reset();
		compoundCode.reset();
		state.reset();
		isomerCodes.reset();

		// The type codes are 1 natural, 2 isotope, 3 isomer codes, 4 compound and 5 special, and
		// each cast depends on getType agreeing with the concrete class. The state fields are
		// filled only when keepState is set, and only for types 2 and 3.
		switch (materialId.getType())
		{
		case MaterialId.NATURAL: // natural
			final NaturalMaterialId natId = (NaturalMaterialId) materialId;
			setZ(natId.getZ());
			// A natural material is recorded as A = 0, the same value that "Nat" parses to.
			setA(0);
			break;
		case MaterialId.ISOTOPIC: // isotope
			final IsotopeMaterialId isoId = (IsotopeMaterialId) materialId;
			setZ(isoId.getZ());
			setA(isoId.getA());
			if (keepState) setState(isoId.getState());
			break;
		case MaterialId.ISOMERECODES: // isomere codes
			final IsomereCodesMaterialId isoCodesId = (IsomereCodesMaterialId) materialId;
			setZ(isoCodesId.getZ());
			setA(isoCodesId.getA());
			if (keepState) setStateString(isoCodesId.getIsomericCodes());
			break;
		case MaterialId.COMPOUND: // compound
			final CompoundMaterialId compoundId = (CompoundMaterialId) materialId;
			setZ(compoundId.getZ());
			setCompoundCode(compoundId.getCompoundCode());
			break;
		case MaterialId.SPECIAL: // special
			final SpecialMaterialId specialId = (SpecialMaterialId) materialId;
			setSpecialCode(specialId.getCode());
			break;
		default:
			throw new IllegalArgumentException("Unexpected materialId : " + materialId);
		}
	}

	public IntegerCriteria getZ()
	{
		return Z;
	}

	public StringCriteria getSpecialCode()
	{
		return specialCode;
	}

	public IntegerCriteria getA()
	{
		return A;
	}

	public StringCriteria getCompoundCode()
	{
		return compoundCode;
	}

	public IntegerCriteria getState()
	{
		return state;
	}

	public StringCriteria getIsomerCodes()
	{
		return isomerCodes;
	}

	// ****************************************************************************

	// ------------
	// SETTERS
	// ------------

	public void setZ(final int z)
	{
		// Setting Z clears specialCode, because a Z value and a special code are mutually
		// exclusive alternatives for the same slot.
		Z.reset(); // clear Z
		specialCode.reset(); // clear Special code
		Z.addPoint(z);
	}

	public void setSpecialCode(final String code)
	{
		Z.reset(); // clear Z
		specialCode.reset(); // clear Special code
		specialCode.addPattern(code);
	}

	public void setA(final int a)
	{
		A.reset(); // clear A
		compoundCode.reset(); // clear compound code
		A.addPoint(a);
	}

	public void setCompoundCode(final String code)
	{
		A.reset(); // clear A
		compoundCode.reset(); // clear compound code
		compoundCode.addPattern(code);
	}

	public void setState(final int s)
	{
		state.reset(); // clear state
		isomerCodes.reset(); // clear isomeric codes
		state.addPoint(s);
	}

	public void setIsomerCodes(final String isomers)
	{
		state.reset(); // clear state
		isomerCodes.reset(); // clear isomeric codes
		isomerCodes.addPattern(isomers);
	}

	// ****************************************************************************

	// -----------------
	// MATCH METHODS
	// -----------------

	/** Generic matching method for a materialId. */
	public boolean materialIdMatch(final MaterialId id)
	{
		// A criteria with every member empty matches any material, without checking the type. An
		// unknown type throws only when the criteria is not empty.
		if (isEmpty()) return true; // accept anything silently
		switch (id.getType())
		{
		case MaterialId.NATURAL: // natural
			return naturalIdMatch((NaturalMaterialId) id);
		case MaterialId.ISOTOPIC: // isotope
			return isotopeIdMatch((IsotopeMaterialId) id);
		case MaterialId.ISOMERECODES: // isomere codes
			return isomerCodesIdMatch((IsomereCodesMaterialId) id);
		case MaterialId.COMPOUND: // compound
			return compoundIdMatch((CompoundMaterialId) id);
		case MaterialId.SPECIAL: // special
			return specialIdMatch((SpecialMaterialId) id);
		default:
			throw new IllegalArgumentException("Unexpected materialId : " + id);
		}
	}

	// ----------------------------
	// CHECK MATERIAL ID RELATION
	// ----------------------------

	private boolean isotopeIdMatch(final IsotopeMaterialId id)
	{

		if (!Z.isEmpty() || !specialCode.isEmpty())
		{
			// A Z constraint given only as a special code can never match an isotope, because
			// isotopes have no special code.
			if (Z.isEmpty() && !specialCode.isEmpty()) return false;
			if (!Z.intMatch(id.getZ())) return false;
		} // else Z & specialCode are *both* empty ==> no constrain on Z

		if (!A.isEmpty() || !compoundCode.isEmpty())
		{
			if (A.isEmpty() && !compoundCode.isEmpty()) return false;
			if (!A.intMatch(id.getA())) return false;
		} // else A & compoundCode are *both* empty ==> no constrain on A

		if (!state.isEmpty() || !isomerCodes.isEmpty())
		{
			if (state.isEmpty() && !isomerCodes.isEmpty()) return false;
			if (!state.intMatch(id.getState())) return false;
		} // else state & isomerCodes are *both* empty ==> no constrain on state

		return true;
	}

	private boolean naturalIdMatch(final NaturalMaterialId id)
	{
		if (!Z.isEmpty() || !specialCode.isEmpty())
		{
			if (Z.isEmpty() && !specialCode.isEmpty()) return false;
			if (!Z.intMatch(id.getZ())) return false;
		} // else Z & specialCode are *both* empty ==> no constrain on Z

		if (!A.isEmpty() || !compoundCode.isEmpty())
		{
			if (A.isEmpty() && !compoundCode.isEmpty()) return false;
			// A natural material is compared as A = 0. A compound-code constraint rejects it, and
			// so does any state or isomer-code constraint.
			if (!A.intMatch(0)) return false;
		} // else A & compoundCode are *both* empty ==> no constrain on A

		if (state.isEmpty() && isomerCodes.isEmpty()) return true;
		return false;
	}

	private boolean compoundIdMatch(final CompoundMaterialId id)
	{
		if (!Z.isEmpty() || !specialCode.isEmpty())
		{
			if (Z.isEmpty() && !specialCode.isEmpty()) return false;
			if (!Z.intMatch(id.getZ())) return false;
		} // else Z & specialCode are *both* empty ==> no constrain on Z

		if (!A.isEmpty() || !compoundCode.isEmpty())
		{
			// For compounds, the mass slot is matched only through the compound code. A numeric A
			// constraint alone rejects every compound.
			if (compoundCode.isEmpty() && !A.isEmpty()) return false;
			if (!compoundCode.stringMatch(id.getCompoundCode(), false)) return false;
		} // else A & compoundCode are *both* empty ==> no constrain on the compound

		if (state.isEmpty() && isomerCodes.isEmpty()) return true;
		return false;
	}

	private boolean specialIdMatch(final SpecialMaterialId id)
	{
		if (!Z.isEmpty() || !specialCode.isEmpty())
		{
			if (specialCode.isEmpty() && !Z.isEmpty()) return false;
			// When a special code is given, the result depends on the code match alone, and any A
			// or state constraints are ignored. When only Z is given, the material is rejected.
			if (!specialCode.isEmpty()) return specialCode.stringMatch(id.getCode(), false);
		} // else Z & specialCode are *both* empty ==> no constrain on Z

		// When there is no special-code constraint, a special material matches only if mass, state
		// and isomer codes are all unconstrained.
		if (A.isEmpty() && compoundCode.isEmpty())
		{
			if (state.isEmpty() && isomerCodes.isEmpty()) return true;
			return false;
		}

		return false;
	}

	private boolean isomerCodesIdMatch(final IsomereCodesMaterialId id)
	{

		if (!Z.isEmpty() || !specialCode.isEmpty())
		{
			if (Z.isEmpty() && !specialCode.isEmpty()) return false;
			if (!Z.intMatch(id.getZ())) return false;
		} // else Z & specialCode are *both* empty ==> no constrain on Z

		if (!A.isEmpty() || !compoundCode.isEmpty())
		{
			if (A.isEmpty() && !compoundCode.isEmpty()) return false;
			if (!A.intMatch(id.getA())) return false;
		} // else A & compoundCode are *both* empty ==> no constrain on A

		if (!state.isEmpty() || !isomerCodes.isEmpty())
		{
			// For isomer-code materials, only the code list is compared. A numeric state
			// constraint alone rejects the material.
			if (!state.isEmpty() && isomerCodes.isEmpty()) return false;
			if (!isomerCodes.isEmpty()) return isomerCodes.stringMatch(id.getIsomericCodes(), false);
		}

		return true;
	}

	// ****************************************************************************

	// --------------------
	// STRING CONVERTERS
	// --------------------

	/**
	 * Parse a Z string into the Z and special code criteria. Throws an exception in case of parsing errors.
	 */
	public void setZString(final String ZStr) throws IllegalArgumentException
	{
		String ZStrTrim;
		// Null or blank input clears Z and the special code, leaving no constraint on Z. Tokens
		// are uppercased before lookup.
		if (ZStr == null)
			ZStrTrim = "";
		else
			ZStrTrim = ZStr.trim().toUpperCase();

		Z.reset();
		specialCode.reset();

		final StringTokenizer st = new StringTokenizer(ZStrTrim, MaterialIdCriteria.SEPARATORS_Z);
		while (st.hasMoreTokens())
		{
			final String token = st.nextToken().trim();
			if (token.length() <= 0) continue;

			// Element symbol, element name or special code; otherwise a number or range
			if (MaterialId.getZFromSymbol(token) >= 0)
				Z.addPoint(MaterialId.getZFromSymbol(token));
			else if (MaterialId.getZFromName(token) >= 0)
				Z.addPoint(MaterialId.getZFromName(token));
			else if (SpecialMaterialId.isKnownSpecialCode(token))
				specialCode.addPattern(token);
			else
			{ // try to decode a range
				try
				{
					// Tokens are tried in order as element symbol, element name, known special
					// code, then number or range. A numeric token outside 0..999 is handed to
					// IntegerCriteria unchanged.
					Z.addRange(IntegerRangeCriteria.decode(token));
				} catch (final IllegalArgumentException e)
				{
					// The original parse error is replaced, and Z and specialCode keep any tokens
					// accepted before the failing one.
					throw new IllegalArgumentException(
							"Cannot decode Z (neither Z number, nor Z range, nor element symbol, nor element name) : ["
									+ token + "]");
				}
			}
		}
	}

	/** Reuse the different parts from the MaterialIdCriteria to setup the string representation of Z. */
	public String getZString()
	{
		final List<String> parts = new ArrayList<String>();
		if (!Z.isEmpty()) parts.add(Z.getCodeStr());
		if (!specialCode.isEmpty()) parts.add(specialCode.getCodeStr());
		return StringToolbox.join(",", parts);
	}

	/**
	 * Parse a mass string into the A and compound code criteria. Throws an exception in case of parsing errors.
	 */
	public void setAString(final String AStr)
	{
		String AStrTrim;
		if (AStr == null)
			AStrTrim = "";
		else
			AStrTrim = AStr.trim().toUpperCase();

		A.reset();
		compoundCode.reset();

		final StringTokenizer st = new StringTokenizer(AStrTrim, MaterialIdCriteria.SEPARATORS_A);
		while (st.hasMoreTokens())
		{
			final String token = st.nextToken().trim(); // ex: "89-92", "123", or "nat", or "AL2C1H6"
			if (token.length() <= 0) continue;

			// The compound check comes before range decoding, because a code such as "AL2C1H6"
			// would otherwise fail as a number. It needs at least three characters starting with a
			// letter, so "12" and "89-92" fall through to range decoding.
			if ("NAT".equalsIgnoreCase(token))
				A.addPoint(0); // Nat => A = 0
			else if (token.matches("[A-Z][_A-Z0-9][A-Z0-9]+")) // ex: "AL2C1H6", "C1H4", etc...
				compoundCode.addPattern(token);
			else
			{ // decode a range
				try
				{
					final IntegerRangeCriteria r = IntegerRangeCriteria.decode(token);
					A.addRange(r);
				} catch (final IllegalArgumentException e)
				{
					throw new IllegalArgumentException(
							"Cannot decode A (neither a number, nor 'Nat', nor compound, nor special code) : ["
									+ token + "]");
				}
			}
		}
	}

	/** Reuse the different parts from the MaterialIdCriteria to setup the string representation of the mass. */
	public String getAString()
	{
		final List<String> parts = new ArrayList<String>();
		if (!A.isEmpty()) parts.add(A.getCodeStr());
		if (!compoundCode.isEmpty()) parts.add(compoundCode.getCodeStr());
		return StringToolbox.join(",", parts);
	}

	/**
	 * Parse a state string into the state and isomeric codes criteria. Throws an exception in case of parsing
	 * errors.
	 */
	public void setStateString(final String stateStr)
	{
		String stateStrTrim;
		if (stateStr == null)
			stateStrTrim = "";
		else
			stateStrTrim = stateStr.trim().toUpperCase();

		state.reset();
		isomerCodes.reset();

		final StringTokenizer st = new StringTokenizer(stateStrTrim, MaterialIdCriteria.SEPARATORS_STATE);
		while (st.hasMoreTokens())
		{
			final String token = st.nextToken().trim();
			if (token.length() <= 0) continue;

			// Known isomeric codes, tried upper case then lower case; otherwise a number or range
			if (IsomereCodesMaterialId.isKnownIsomerCodes(token.toUpperCase(), true))
				isomerCodes.addPattern(token.toUpperCase());
			else if (IsomereCodesMaterialId.isKnownIsomerCodes(token.toLowerCase(), true))
				isomerCodes.addPattern(token.toLowerCase());
			else
			{ // decode a range
				try
				{
					state.addRange(IntegerRangeCriteria.decode(token));
				} catch (final IllegalArgumentException e)
				{
					throw new IllegalArgumentException(
							"Cannot decode State (neither state number, nor isomeric codes or codes combination) : ["
									+ token + "]");
				}
			}
		}
	}

	/** Reuse the different parts from the MaterialIdCriteria to setup the string representation of isomeric state. */
	public String getStateString()
	{
		final List<String> parts = new ArrayList<String>();
		if (!state.isEmpty()) parts.add(state.getCodeStr());
		if (!isomerCodes.isEmpty()) parts.add(isomerCodes.getCodeStr());
		return StringToolbox.join(",", parts);
	}

}
