package org.brametro.janis.database.local.cinda;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.data.dictionaries.institutes.DicInstituteCodes;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.database.local.LocalDicProvider;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.database.search.LabCriteria;
import org.brametro.janis.database.search.MaterialIdCriteria;
import org.brametro.janis.database.search.QueryBuilder;
import org.brametro.janis.database.search.StringCriteria;
import org.brametro.janis.format.cinda.CINDA_DatabaseIdConverter;
import org.brametro.jdbc.DatabasePolicy;

/**
 * Builds the queries of the CINDA search on the lines table (cinda_lines, or cinda2002 for the
 * legacy schema), adding the material and institute criteria the way CINDA lines store them.
 */
public class CINDAQueryBuilder extends QueryBuilder
{
	public CINDAQueryBuilder(DatabasePolicy policy, String fromTable, String[] columns)
	{
		super(policy, fromTable, columns);
	}

	/**
	 * Material criteria. A CINDA line stores its target as Z, a mass field and a state: the mass
	 * field holds the mass number ("0" for a natural element), a compound code, or for the special
	 * materials (LPF, MNY) their code with Z = 999. The legacy schema stores the state as one
	 * character (blank or G, 1 or M, 2 or N), the newer one as a number.
	 */
	public void buildSQL(MaterialIdCriteria criteria, String zColumnName, String aColumnName, String stateColumnName,
			boolean isLegacySchema)
	{
		if (criteria.isEmpty())
		{
			return;
		}

		StringCriteria specialCode = criteria.getSpecialCode();
		if (!specialCode.isEmpty())
		{
			// A special material is matched by Z = 999 and its code in the mass column. The method
			// returns here, so any Z, A, compound or state criteria given with it are ignored.
			addCriteria(zColumnName, Integer.valueOf(CINDA_DatabaseIdConverter.Z_LPF_OR_MNY));
			addInCriteria(aColumnName, specialCode.getValues().toArray());
			return;
		}

		if (!criteria.getZ().isEmpty())
		{
			buildSQL(criteria.getZ(), zColumnName);
		}

		// Mass numbers and compound codes share the mass column, so both go into one IN list as
		// strings. The TreeSet sorts them and drops duplicates, so A 56 and code "56" give one
		// value.
		SortedSet<String> aStrValues = new TreeSet<String>();
		if (!criteria.getA().isEmpty())
		{
			for (Integer a : criteria.getA().getValues())
			{
				aStrValues.add(a.toString());
			}
		}
		if (!criteria.getCompoundCode().isEmpty())
		{
			aStrValues.addAll(criteria.getCompoundCode().getValues());
		}
		addInCriteria(aColumnName, aStrValues.toArray());

		SortedSet<Integer> states = new TreeSet<Integer>();
		// Explicit states take precedence; isomer codes are read only when no state is given.
		if (!criteria.getState().isEmpty())
		{
			states.addAll(criteria.getState().getValues());
		}
		else if (!criteria.getIsomerCodes().isEmpty())
		{
			for (String isomerCode : criteria.getIsomerCodes().getValues())
			{
				int state = isomerCodeToState(isomerCode);
				if (state >= 0)
				{
					states.add(Integer.valueOf(state));
				}
			}
			if (states.isEmpty())
			{
				// CINDA knows only the ground state and the first two isomers
				addCriteria("0=1");
				return;
			}
		}
		// With neither states nor isomer codes given, no state condition is added.
		if (states.isEmpty())
		{
			return;
		}
		if (isLegacySchema)
		{
			List<String> legacyStates = new ArrayList<String>();
			for (Integer state : states)
			{
				// Each state becomes its two legacy characters; for example, states {0, 2} give IN
				// (' ', 'G', '2', 'N'). States outside 0 to 2 add nothing.
				switch (state.intValue())
				{
				case 0:
					legacyStates.add(" ");
					legacyStates.add("G");
					break;
				case 1:
					legacyStates.add("1");
					legacyStates.add("M");
					break;
				case 2:
					legacyStates.add("2");
					legacyStates.add("N");
					break;
				default:
					break;
				}
			}
			if (legacyStates.isEmpty())
			{
				// Only states outside 0 to 2 were asked for, so the criterion matches no row.
				addCriteria("0=1");
			}
			else
			{
				addInCriteria(stateColumnName, legacyStates.toArray());
			}
		}
		else
		{
			addInCriteria(stateColumnName, states.toArray());
		}
	}

	/**
	 * @return the CINDA state of an isomer code (G, M, N, M1, M2), -1 when CINDA has none
	 */
	private static int isomerCodeToState(String isomerCode)
	{
		// The match ignores blanks and case, so " m1 " gives state 1.
		String code = isomerCode.trim().toUpperCase();
		if ("G".equals(code))
		{
			return 0;
		}
		if ("M".equals(code) || "M1".equals(code))
		{
			return 1;
		}
		if ("N".equals(code) || "M2".equals(code))
		{
			return 2;
		}
		return -1;
	}

	/**
	 * Institute criteria. A lab code is an institute of the dictionary 3, stored in a line as its
	 * area, country and CINDA code; it takes precedence over the area and country criteria. An
	 * unknown lab code matches nothing.
	 */
	public void buildInstituteCriteriaSQL(LabCriteria criteria, String areaColumnName, String countryColumnName,
			String labColumnName, LocalDicProvider dicProvider)
	{
		if (criteria.isEmpty())
		{
			return;
		}

		StringCriteria labCodeCriteria = criteria.getLabCodeCriteria();
		if (!labCodeCriteria.isEmpty())
		{
			DicInstituteCodes dicInstituteCodes = dicProvider.getInstituteCodes();
			Set<String> labCodes = labCodeCriteria.getValues();
			// Each known lab code becomes one area/country/lab conjunction, and these are ORed
			// together. Unknown codes are dropped; if all are unknown, nothing matches.
			List<PreparedStatementPart> conditions = new ArrayList<PreparedStatementPart>(labCodes.size());
			for (String labCode : labCodes)
			{
				InstituteCode institute = findInstitute(dicInstituteCodes, labCode);
				if (institute != null)
				{
					conditions.add(new PreparedStatementPart("(" + areaColumnName + " = ? AND " + countryColumnName + " = ? AND "
							+ labColumnName + " = ?)", Integer.valueOf(institute.getAreaCode()), institute.getCountryCode(),
							institute.getCindaCode()));
				}
			}
			if (conditions.isEmpty())
			{
				addCriteria("0=1");
			}
			else
			{
				addCriteria(PreparedStatementPart.or(conditions));
			}
			return;
		}

		// Area and country criteria are reached only when no lab code was given.
		if (!criteria.getAreaCodeCriteria().isEmpty())
		{
			buildSQL(criteria.getAreaCodeCriteria(), areaColumnName);
		}
		if (!criteria.getCountryCodeCriteria().isEmpty())
		{
			buildSQL(criteria.getCountryCodeCriteria(), countryColumnName);
		}
	}

	/**
	 * Institute codes are keyed in the dictionary on 7 characters ("1USAANL", "2FR SAC"), so the
	 * code is looked up as given, then blank padded.
	 */
	private static InstituteCode findInstitute(DicInstituteCodes dicInstituteCodes, String labCode)
	{
		if (dicInstituteCodes.containsKey(labCode))
		{
			return dicInstituteCodes.getInstituteCode(labCode);
		}
		// The code is right padded with blanks to 7 characters, so a 5-character code gets two
		// trailing blanks. Codes of 7 or more characters are left unchanged.
		String padded = (labCode + "       ").substring(0, Math.max(7, labCode.length()));
		if (dicInstituteCodes.containsKey(padded))
		{
			return dicInstituteCodes.getInstituteCode(padded);
		}
		return null;
	}
}
