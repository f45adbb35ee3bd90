package org.brametro.janis.format.exfor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DicCompoundCodes;
import org.brametro.janis.data.dictionaries.codes.DicElementCodes;
import org.brametro.janis.data.dictionaries.codes.DicParticlesCodes;
import org.brametro.janis.data.dictionaries.codes.ElementCode;
import org.brametro.janis.data.dictionaries.codes.ParticleCode;
import org.brametro.janis.data.dictionaries.quantities.DicNewReactionTypeCodes;
import org.brametro.janis.data.dictionaries.quantities.DicWebQuantityCodes;
import org.brametro.janis.data.dictionaries.quantities.NewQuantityCode;
import org.brametro.janis.data.dictionaries.quantities.NewReactionTypeCode;
import org.brametro.janis.data.dictionaries.quantities.WebQuantityCode;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsomereCodesMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.SpecialMaterialId;
import org.brametro.janis.database.exfor.EXFORDatablockId;
import org.brametro.janis.database.exfor.IncidentHeavyParticleCode;
import org.brametro.janis.database.exfor.IncidentParticleCode;
import org.brametro.janis.database.exfor.IncidentProjectileCode;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;

/**
 * Janis utility class that convert EXFOR string code to objects and the opposite. 
 * These methods compute cross references (see XRef) 
 * 
 *
 */
public class EXFOR_DatabaseIdConverter {
	/**
	 * Z-S-A code
	 */
	public static final String SF2_HEAVY_CODE = "Z-S-A";
	/*
	 * This utility class references 2 distinct static fields caching the SF4 special materials and the SF3 to MT table. 
	 */

	
	/**
	 * Do not allow instantiation.
	 */
	private EXFOR_DatabaseIdConverter() {
		super();
	}

	/**
	 * Check if a String is a Compound according DIC 9.
	 * It is impossible to check the validity : only used as shortcut to alias imported compounds (e.g. USER-TARG) 
	 * @param dicCompounds
	 * @param zs
	 * @return
	 */
	private static boolean validateCompound(DicCompoundCodes dicCompounds, String zs) {
		return dicCompounds.containsKey(zs);
	}


/*============================================================================*/
/* conversion to EXFOR string code as found in SF1 to SF4 of an EXFOR Reaction*/
/*============================================================================*/


	/**
	 * <u>This method returns an object instance that may be stored for extended period.</u>
	 * 
	 * Compute an AbsoluteRefs instance from an EXFOR Reaction. 
	 * The AbsoluteRefs instance contains the 5 Id that index the EXFOR reaction in a local database : DataSetId, DataTypeId, MaterialId, CategoryId, DataBlockId.
	 * 
	 * @param dicProvider
	 * @param reaction
	 * @return
	 * @throws EXFOR_Exception
	 */
	public static AbsoluteRefs reactionToDatablockRefs(ArcDicProvider dicProvider, EXFOR_ReactionImpl reaction) throws EXFOR_Exception {
		// Fails before any id is built, so a reaction with no dic 236 quantity never yields a
		// partial AbsoluteRefs.
		if (reaction.getDic236Quantity()==null) {
			throw new EXFOR_Exception("Unknown quantity",reaction.getDic236QuantityExpandedStr());		
		}
		AbsoluteRefs refs = new AbsoluteRefs();
		refs.setDatatypeId(SF2toDatatypeId(dicProvider,reaction.getSF(2)));
		refs.setDatasetId(DataSetId.EXFOR);
		refs.setCategoryId(quantityToCategoryId(dicProvider,reaction.getDic236Quantity()));	
		refs.setMaterialId(SF1toMaterialId(dicProvider,reaction.getSF(1)));	
		// The datablock id is built from the raw SF3 and SF4 strings, unconverted.
		refs.setDatablockId(new EXFORDatablockId(reaction.getSF(3), reaction.getSF(4)));
		return refs;		
	}
	
	/**
     * Convert a DataTypeId to an EXFOR code (SF2).<br/>
	 * 
     * The following special conversion table is used :
     * <pre>
     * DataTypeId     -> SF2
     * ----------     -----
     * "Inter Heavy"  -> "Z-S-A"
     * "Radio"        -> "0"
     * "Nuclear Properties" -> null
     * [other]        -> [code]
     * </pre>
     * 
	 */
	public static String datatypeIdtoSF2(DataTypeId datatypeId) {
		if(DataTypeId.INTER_HEAVY.equals(datatypeId)) {
			return SF2_HEAVY_CODE;
		} else if (DataTypeId.RADIO.equals(datatypeId)) {
			return "0";
		} else if (DataTypeId.NUCLEAR_PROPERTIES.equals(datatypeId)) {
			// No SF2 exists for nuclear properties, so callers must expect null here.
			return null;
		}
		// Any other DataTypeId, including ones created from dic 33 codes, maps back to its own
		// code.
		return datatypeId.getCode();
	}
	
	/**
	 * Convert an EXFOR code (SF2) to a DataTypeId reference.
     * The following special conversion table is used :
     * <pre>
     * SF2            -> DataTypeId
     * ---            ----------
     * "0"            -> "Radio"
     * (Z-S-A-X)      -> "Inter Heavy" (X may not be G)
     * [dic 33 code]  -> "Incident [particle]"
     * </pre>
	 */
	public static DataTypeId SF2toDatatypeId(ArcDicProvider dicProvider, String sf2) throws EXFOR_Exception {
		// "0" is checked first because it is the SF2 for radioactive decay data.
		if("0".equals(sf2)) {
			return DataTypeId.RADIO;
		}
		// A DataTypeId already known under this code wins over the Z-S-A-X and dic 33 parsing
		// below.
		DataTypeId result = DataTypeId.getInstance(sf2);
		if (result!=null) {
			return result;
		}

		int iFirstDash = sf2.indexOf('-');
		int iLastDash = sf2.lastIndexOf('-');
		// Heuristic for a Z-S-A-X heavy-ion code: first dash at index 1..3 (Z has 1 to 3 digits),
		// 1 to 6 characters between first and last dash, and something after the last dash.
		// Example "6-C-12" has first dash 1, last dash 3, gap 2, so it qualifies; dic 33 codes
		// without dashes fall to the else branch.
		if ((iFirstDash>0) && (iFirstDash<=3) && ((iLastDash-iFirstDash)>=2) && ((iLastDash-iFirstDash)<=7) && (iLastDash<sf2.length()-1)) {
			if (sf2.endsWith("-G")) {
				throw new EXFOR_Exception("'Z-S-A-X' SF2 : X may not have than value G",sf2);				
			}
			// Isomeric codes are allowed but not combinations, so a code whose state token matches
			// a known isomer code gives an IsomereCodesMaterialId; only IsotopeMaterialId is
			// checked against the alpha mass limit below.
			MaterialId matId = ZSAXtoMaterialId(dicProvider,sf2,true,false,"SF2");
			if (matId instanceof IsotopeMaterialId) {
				IsotopeMaterialId isoId = (IsotopeMaterialId) matId;
				// A of 4 or less (up to the alpha) must be written with its dic 33 particle code,
				// not as Z-S-A-X.
				if (isoId.getA()<=4) {
					throw new EXFOR_Exception("'Z-S-A-X' SF2 is only allowed for particles heavier than an alpha, use a dic 33 code",sf2);
				}
			}
			return DataTypeId.INTER_HEAVY;
		} else {
			DicParticlesCodes dic = dicProvider.getParticlesCodes();
			if(dic.containsKey(sf2)) {
				ParticleCode particleCode = dic.getParticleCode(sf2);
				String name = particleCode.getExpansion();	
				String janisShortName = sf2;
				// The long name lowercases only the first letter of the dic 33 expansion, so an
				// expansion starting with "Neutron" yields "Incident neutron".
				String janisLongName = "Incident "+Character.toLowerCase(name.charAt(0))+name.substring(1);
				if (particleCode.isAllowedForSF2()) {
					// Creates a DataTypeId keyed by the SF2 code with 999 as its last argument;
					// the earlier getInstance(sf2) lookup is what returns an existing one.
					return DataTypeId.getInstance(sf2, janisShortName, janisLongName,999);
				} else {
					throw new EXFOR_Exception("Particle code not allowed for SF2 (dic 33)",sf2);
				}
			}
		}
		throw new EXFOR_Exception("Unknown SF2 to DatatypeId conversion",sf2);
	}

	/**
	 * Convert an EXFOR code (SF2) to a IncidentProjectileCode reference.
	 */
	public static IncidentProjectileCode SF2toIncidentProjectileCode(ArcDicProvider dicProvider, String sf2) throws EXFOR_Exception {
		int iFirstDash = sf2.indexOf('-');
		int iLastDash = sf2.lastIndexOf('-');
		// Same Z-S-A-X shape test and rejections as SF2toDatatypeId, so both methods accept the
		// same heavy-ion codes; keep them in step.
		if ((iFirstDash>0) && (iFirstDash<=3) && ((iLastDash-iFirstDash)>=2) && ((iLastDash-iFirstDash)<=7) && (iLastDash<sf2.length()-1)) {
			if (sf2.endsWith("-G")) {
				throw new EXFOR_Exception("Z-S-A-X SF2 : X may not have than value G",sf2);				
			}
			MaterialId matId = ZSAXtoMaterialId(dicProvider,sf2,true,false,"SF2");
			if (matId instanceof IsotopeMaterialId) {
				IsotopeMaterialId isoId = (IsotopeMaterialId) matId;
				if (isoId.getA()<=4) {
					throw new EXFOR_Exception("Z-S-A-X SF2 is only allowed for particles heavier than an alpha",sf2);
				}
			}
			return new IncidentHeavyParticleCode(sf2, matId);
		} else {
			DicParticlesCodes dicParticlesCodes = dicProvider.getParticlesCodes();
			if(dicParticlesCodes.containsKey(sf2)) {
				ParticleCode particleCode = dicParticlesCodes.getParticleCode(sf2);
				if (particleCode.isAllowedForSF2()) {					
					return new IncidentParticleCode(particleCode);
				} else {
					throw new EXFOR_Exception("Particle code not allowed in SF2 (dic 33)",sf2);
				}
			}
		}
		throw new EXFOR_Exception("Incident projectile is not valid",sf2);
	}
	
	/**
	 * Convert a DIC 236 reaction new quantity to an Janis CategoryId reference.
	 * @param dicProvider
	 * @param dic236Quantity
	 * @return
	 */
	public static CategoryId quantityToCategoryId(ArcDicProvider dicProvider, NewQuantityCode dic236Quantity) throws EXFOR_Exception {
		WebQuantityCode webQuantity = quantityToWebQuantity(dicProvider, dic236Quantity);
		return webQuantityToCategoryId(webQuantity);
	}
	
	/**
	 * Convert a DIC 236 reaction new quantity to a Dic 235 WebQuantity.
	 */
	public static WebQuantityCode quantityToWebQuantity(ArcDicProvider dicProvider, NewQuantityCode dic236Quantity) throws EXFOR_Exception {
		String reactionTypeCode = dic236Quantity.getReactionTypeCode();
		DicNewReactionTypeCodes dicNewReactionTypes = dicProvider.getNewReactionTypeCodes();
		// Two lookups: the dic 236 reaction type gives a dic 235 web quantity code, which must
		// itself exist in dic 235; either missing key throws with the code that was not found.
		if(dicNewReactionTypes.containsKey(reactionTypeCode)) {
			NewReactionTypeCode reactionType = dicNewReactionTypes.getNewReactionTypeCode(reactionTypeCode);
			String webQuantityCode = reactionType.getWebQuantity();				
			DicWebQuantityCodes dicWebQuantities = dicProvider.getWebQuantityCodes();
			if (dicWebQuantities.containsKey(webQuantityCode)) {
				return dicWebQuantities.getWebQuantityCode(webQuantityCode);
			} else {
				throw new EXFOR_Exception("Unknown WebQuantity",webQuantityCode);				
			}
		}
		throw new EXFOR_Exception("Unknown Reaction Type",reactionTypeCode);

	}

	/**
	 * Convert a DIC 235 code to an Janis CategoryId reference.
	 * <u>This method returns an object instance that may be stored for extended period.</u>
	 * 
	 * @param webQuantity
	 * @return
	 */
	private static CategoryId webQuantityToCategoryId(WebQuantityCode webQuantity)  {
		String wq = webQuantity.getWebQuantityCode();
		if ("CS".equals(wq)) {
			return CategoryId.CROSS;
		} else if ("DA".equals(wq)) {
			return CategoryId.ANGULAR;			
		} else if ("DE".equals(wq)) {
			return CategoryId.ENERGETIC;			
		} else if ("DAE".equals(wq)) {
			return CategoryId.ENERGYANGLE;			
		} else if ("FY".equals(wq)) {
			return CategoryId.FISSION;			
		} else {
			// Web quantities other than the five fixed ones get a CategoryId built from the dic
			// 235 code and expansion, with 999 as last argument.
			return CategoryId.getInstance(webQuantity.getWebQuantityCode(),webQuantity.getExpansion(),999);
		}
	}
	
	/**
	 * Convert an Janis CategoryId Reference to an EXFOR code.
	 * @param categoryId
	 * @return
	 */
	public static String categoryIdtoWebQuantity(CategoryId categoryId) throws EXFOR_Exception {
		if (categoryId.equals(CategoryId.CROSS)) {
			return "CS";			
		} else if (categoryId.equals(CategoryId.ANGULAR)) {
			return "DA";			
		} else if (categoryId.equals(CategoryId.ENERGETIC)) {
			return "DE";			
		} else if (categoryId.equals(CategoryId.ENERGYANGLE)) {
			return "DAE";			
		} else if (categoryId.equals(CategoryId.FISSION)) {
			return "FY";	
		} else if (categoryId.equals(CategoryId.BASIC)) {
			// BASIC has no EXFOR counterpart, so it is rejected rather than returning its code.
			throw new EXFOR_Exception("No web quantity for category ",categoryId.toString());						
		} else {
			return categoryId.getCode();
		}
	}



	/**
	 * Convert an Janis CategoryId Reference to an EXFOR code.
	 * @param categoryId
	 * @return
	 */
	public static String categoryIdtoQuantity(CategoryId categoryId) throws EXFOR_Exception {
		if (categoryId.equals(CategoryId.CROSS)) {
			return ",SIG";			
		} else if (categoryId.equals(CategoryId.ANGULAR)) {
			return ",DA";			
		} else if (categoryId.equals(CategoryId.ENERGETIC)) {
			return ",DE";			
		} else if (categoryId.equals(CategoryId.ENERGYANGLE)) {
			return ",DA/DE";
		} else if (categoryId.equals(CategoryId.FISSION)) {
			// Fission yields map to several quantities, separated by ';'.
			return "SEC,FY;IND,FY;CUM,FY";
		} else if (categoryId.equals(CategoryId.BASIC)) {
			throw new EXFOR_Exception("No web quantity for category ",categoryId.toString());						
		} else {
			return categoryId.getCode();
		}
	}
	
	/**
	 * Convert a "ZSAX" EXFOR code to a MaterialId reference.
	 * <u>This method returns an object instance that may be stored for extended period.</u>
	 * @param dicProvider
	 * @param zsax
	 * @param exceptionLabel field name used in exception messages
	 * @return
	 * @throws EXFOR_Exception
	 */
	public static MaterialId ZSAXtoMaterialId(ArcDicProvider dicProvider, String zsax, boolean allowIsomericCodes, boolean allowIsomericCodesCombinations, String exceptionLabel) throws EXFOR_Exception {
		// Isomeric code combinations only make sense when isomeric codes are allowed.
		if ((!allowIsomericCodes) && allowIsomericCodesCombinations) {
			throw new IllegalArgumentException("allowIsomericCodesCombinations=true with allowIsomericCodes=false");
		}

		DicElementCodes dicElements = dicProvider.getElementCodes();
		DicCompoundCodes dicCompounds = dicProvider.getCompoundCodes();
		
		String exceptionMessage = "Cannot decode "+exceptionLabel+" ";
		
		int z = 0;
		String zStr=null;
		int a = 0;
		String compound = null;
		String state = null;
		int stateInt = 0;

		// decode the parts separated with dashes
		StringTokenizer st = new StringTokenizer(zsax, "-");
		int iToken = 0;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			switch(iToken) {							
				case 0 :
					zStr = token;
					try {
						z = Integer.parseInt(token);
					} catch (NumberFormatException e) {
						throw new EXFOR_Exception(exceptionMessage+"(Z)",zsax);
					}
					break;
				case 1:  
					String symbol = token;
					// Z lookup uses the string as written, so "026" would not match a dic 3 key
					// "26" and then needs symbol '*'.
					if (dicElements.containsKey(zStr)) { // check that Z->symbol is consistent
						ElementCode elementCode = dicElements.getElementCode(zStr);
						if (!symbol.equals(elementCode.getSymbol())) {
							throw new EXFOR_Exception(exceptionMessage+"(Z and Symbol mismatch)",zsax+" (expect symbol '"+elementCode.getSymbol()+"')");
						}
					} else if (!"*".equals(symbol)) { // Z not found in EXFOR dic 3 : symbol must be '*'
						throw new EXFOR_Exception(exceptionMessage+"(expect symbol='*')",zsax);
					}
					break;
				case 2:  
					try {
						a = Integer.parseInt(token);
					} catch (NumberFormatException e) {
						// try compound code
						if (token.length()<=3) {
							compound = token;
							if (!validateCompound(dicCompounds, zsax)) {
								throw new EXFOR_Exception(exceptionMessage+"(compound code)",zsax);
							}
						} else {
							throw new EXFOR_Exception(exceptionMessage+"(A)",zsax);
						}
					}
					break;
				case 3:  
					if (compound!=null) {
						throw new EXFOR_Exception(exceptionMessage+"(compound with state ?)",zsax);
					}
					state = token;
					if ("G".equals(state)) {
						// G is the ground state; M and, when isomeric codes are off, L both mean
						// the first excited state.
						stateInt = 0; // ground state
					} else if ("M".equals(state)) {
						stateInt = 1;
					} else if (!allowIsomericCodes && "L".equals(state)) {
						stateInt = 1;
					} else if (allowIsomericCodes && IsomereCodesMaterialId.isKnownIsomerCodes(state, allowIsomericCodesCombinations)) {
						// -1 marks that the state string must be kept as an isomer code rather
						// than a number.
						stateInt = -1;
						// otherwise try a numbered state (Mn, or Ln when isomeric codes are not allowed)
					} else if  ((state.length()>1)
									&& ((state.startsWith("M")) || (!allowIsomericCodes && state.startsWith("L"))) ) {
						try {
							// Numbered state: "M2" gives 2. An empty suffix can't reach here
							// because the length must exceed 1.
							stateInt = Integer.parseInt(state.substring(1));
						} catch (NumberFormatException e) {
							throw new EXFOR_Exception(exceptionMessage+"(S)",zsax);                          
						}
					} else {
						throw new EXFOR_Exception(exceptionMessage+"(S)",zsax);                          
					}
					break;
				default :
					throw new EXFOR_Exception(exceptionMessage+"(too many tokens)",zsax);
			}
			iToken++;
		}
		
		// At least Z and symbol are required; with only two tokens A stays 0 and a natural element
		// results.
		if (iToken<2) {
			throw new EXFOR_Exception(exceptionMessage+"(not enough tokens)",zsax);			
		}
		if (compound!=null)  {
			return new CompoundMaterialId(z,compound);			
		} else if (a==0) {
			if (state==null) {
				return new NaturalMaterialId(z);				
			} else {
				throw new EXFOR_Exception(exceptionMessage+"(natural with state ?)",zsax);                          
			}
		} else {
			
			MaterialId matId;
			if (stateInt>=0) {
				// The second argument is A minus Z: for "26-FE-56", 26 and 30.
				matId = new IsotopeMaterialId(z,a-z,stateInt);
			} else {
				if (state.length()>12) {
					throw new EXFOR_Exception("Isomeres codes too long",zsax);   		
				}
				// Here A is passed as is, unlike the isotope constructor above; isomer codes are
				// limited to 12 characters.
				matId = new IsomereCodesMaterialId(z,a,state);
			}
			return matId;
		}
		
	}

	/**
	 * Convert an EXFOR code (SF1) to a MaterialId reference.
	 * <u>This method returns an object instance that may be stored for extended period.</u>
	 * @param dicProvider
	 * @param sf1
	 * @return
	 */
	public static MaterialId SF1toMaterialId(ArcDicProvider dicProvider, String sf1) throws EXFOR_Exception {
		if ("ELEM/MASS".equals(sf1)) {
			return SpecialMaterialId.EXFOR_ELEM_MASS;
		} else {
			// SF1 allows no isomeric codes, so L states are read like M.
			return ZSAXtoMaterialId(dicProvider,sf1,false,false,"SF1");     		
		}
	}
    
    	
	private static Map<String, SpecialMaterialId> sf4SpecialMaterialIdMap = null;
	
	/**
	 * Built lazily once; synchronized so concurrent first calls see one filled map. The map is
	 * shared and must not be changed by callers.
	 */
	private final static synchronized Map<String, SpecialMaterialId> getSF4SpecialMaterialIdMap() {
		if (sf4SpecialMaterialIdMap==null) {
			
			sf4SpecialMaterialIdMap = new HashMap<String, SpecialMaterialId>();
			sf4SpecialMaterialIdMap.put("ELEM/MASS", SpecialMaterialId.EXFOR_ELEM_MASS);
			sf4SpecialMaterialIdMap.put("ELEM", SpecialMaterialId.EXFOR_ELEM);
			sf4SpecialMaterialIdMap.put("MASS", SpecialMaterialId.EXFOR_MASS);
			sf4SpecialMaterialIdMap.put("NPART", SpecialMaterialId.EXFOR_NPART);
			sf4SpecialMaterialIdMap.put("0-AK-1", SpecialMaterialId.EXFOR_0_AK_1);
			sf4SpecialMaterialIdMap.put("0-AN-1", SpecialMaterialId.EXFOR_0_AN_1);
			sf4SpecialMaterialIdMap.put("0-ET-0", SpecialMaterialId.EXFOR_0_ET_0);
			sf4SpecialMaterialIdMap.put("0-G-0", SpecialMaterialId.EXFOR_0_G_0);
			sf4SpecialMaterialIdMap.put("0-K0-0", SpecialMaterialId.EXFOR_0_K0_0);
			sf4SpecialMaterialIdMap.put("0-LM-1", SpecialMaterialId.EXFOR_0_LM_1);
			sf4SpecialMaterialIdMap.put("0-P0-0", SpecialMaterialId.EXFOR_0_P0_0);
			sf4SpecialMaterialIdMap.put("0-ZN-0", SpecialMaterialId.EXFOR_0_ZN_0);
			sf4SpecialMaterialIdMap.put("1-AP-1", SpecialMaterialId.EXFOR_1_AP_1);
			sf4SpecialMaterialIdMap.put("1-KN-0", SpecialMaterialId.EXFOR_1_KN_0);
			sf4SpecialMaterialIdMap.put("1-KP-0", SpecialMaterialId.EXFOR_1_KP_0);
			sf4SpecialMaterialIdMap.put("1-PN-0", SpecialMaterialId.EXFOR_1_PN_0);
			sf4SpecialMaterialIdMap.put("1-PP-0", SpecialMaterialId.EXFOR_1_PP_0);
			sf4SpecialMaterialIdMap.put("1-WN-0", SpecialMaterialId.EXFOR_1_WN_0);
			sf4SpecialMaterialIdMap.put("1-WP-0", SpecialMaterialId.EXFOR_1_WP_0);
		}
		return sf4SpecialMaterialIdMap;		
	}

    /**
     * Convert an EXFOR code (SF4) to a MaterialId reference.
	 * <u>This method returns an object instance that may be stored for extended period.</u>
	 * @param dicProvider
     * @param sf4
     * @return
     */
    public static MaterialId SF4toMaterialId(ArcDicProvider dicProvider, String sf4) throws EXFOR_Exception {
		if ("0-NN-1".equals(sf4)) {
			// "0-NN-1" becomes the isotope Z=0, second argument 1, ground state, instead of a
			// special material.
			return new IsotopeMaterialId(0,1,0);
        } else {
            if (getSF4SpecialMaterialIdMap().containsKey(sf4)) {
            	return getSF4SpecialMaterialIdMap().get(sf4);
            } else {
            	// SF4 allows isomeric codes and their combinations, unlike SF1 and SF2.
            	return ZSAXtoMaterialId(dicProvider, sf4, true,true,"SF4");
               }
		}
    }

	/**
	 * Conversion from MaterialId object instance to EXFOR string code.
	 * 
     * The following special conversion table applies
     * <pre>
     * SF1value           SpecialMaterialId
     * -------           ----------------     
     * "ELEM/MASS"       SpecialMaterialId.EXFOR_ELEM_MASS, 
	 * </pre>
	 * 
	 */
	public static String[] materialIdtoSF1(ArcDicProvider dicProvider, MaterialId materialId)  throws EXFOR_Exception {
		DicElementCodes dicElements = dicProvider.getElementCodes();
		DicCompoundCodes dicCompounds = dicProvider.getCompoundCodes();
		if (materialId instanceof ChartableMaterialId) {
			ChartableMaterialId chartableId = (ChartableMaterialId)materialId;
			int z = chartableId.getZ();
			StringBuilder sbZS = new StringBuilder();
			String zStr = Integer.toString(z);
			sbZS.append(zStr);
			sbZS.append('-');

			// Assumes every Z of a chartable id has a dic 3 entry.
			ElementCode element = dicElements.getElementCode(zStr);
			String symbol = element.getSymbol();
			sbZS.append(symbol);
			sbZS.append('-');
			String zs = sbZS.toString();
			if (materialId instanceof IsotopeMaterialId) {
				IsotopeMaterialId isotopeId = (IsotopeMaterialId)materialId;
				int a = isotopeId.getA();
				int state = isotopeId.getState();
				String zsa = zs+Integer.toString(a);
				switch(state) {
					case 0:
						return new String[] { zsa };
					// State 1 has four EXFOR spellings and any of them may appear, so all are
					// returned for matching.
					case 1:
						return new String[] { 
							zsa+"-M",
							zsa+"-L",
							zsa+"-M1",
							zsa+"-L1"
						};
					default:
						// Higher states return both M and L numbered forms, e.g. state 2 gives
						// "-M2" and "-L2".
						return new String[] {
							zsa+"-M"+Integer.toString(state),
							zsa+"-L"+Integer.toString(state)
						};
				}								
			} else if (materialId instanceof NaturalMaterialId) {
				String zsa = zs+"0";
				return new String[] { zsa };				
			} else if (materialId instanceof CompoundMaterialId) {
				CompoundMaterialId compoundId = (CompoundMaterialId)materialId;
				String cmp = compoundId.getCompoundCode();
				// The compound key checked is the full Z-S-code string, matching how
				// ZSAXtoMaterialId checks the whole input.
				if (validateCompound(dicCompounds, zs+cmp)) {
					return new String[] { zs+cmp };
				}
				throw new EXFOR_Exception("Bad compound code!",cmp);
			} else {
				// other type of chartable Id : no EXFOR representation
				return new String[] { };
			}
		} else if (materialId.equals(SpecialMaterialId.EXFOR_ELEM_MASS)) {
			return new String[] { "ELEM/MASS" };
		} else {
			return new String[] { } ; //other SpecialMaterialId : no representation
		}
	}

	private static Map<String,Integer> sf3_ENDF_MT_Map = null;
	
	/**
	 * Lazily built shared map, like the SF4 table; several SF3 codes map to one MT (NON and ABS to
	 * 3, EL and SCT to 2, INL and N to 4).
	 */
	private final static synchronized Map<String,Integer> getSF3_ENDF_MT_Map() {
		if (sf3_ENDF_MT_Map==null) {
			sf3_ENDF_MT_Map = new HashMap<String,Integer>();
			sf3_ENDF_MT_Map.put("TOT",1);//  1 = Total		
			sf3_ENDF_MT_Map.put("EL",2);//  2 = Elastic			
			sf3_ENDF_MT_Map.put("NON",3);//  3 = Non-elastic
			sf3_ENDF_MT_Map.put("ABS",3);//  3 = Non-elastic
			sf3_ENDF_MT_Map.put("INL",4);//  4 = Inelastic, generic			
			sf3_ENDF_MT_Map.put("N",4);//  4 = Inelastic, generic			
			sf3_ENDF_MT_Map.put("SCT",2);//  2 = Elastic				
			sf3_ENDF_MT_Map.put("2N+D",11);//    11 = (n,2n+d)			
			sf3_ENDF_MT_Map.put("2N",16);//    16 = (n,2n)			
			sf3_ENDF_MT_Map.put("3N",17);//    17 = (n,3n)			
			sf3_ENDF_MT_Map.put("F",18);//    18 = Fission   			
			sf3_ENDF_MT_Map.put("N+A",22);//    22 = (n,n'a)				
			sf3_ENDF_MT_Map.put("N+3A",23);//    23 = (n,n'3a)			
			sf3_ENDF_MT_Map.put("2N+A",24);//    24 = (n,2n+a)			
			sf3_ENDF_MT_Map.put("3N+A",25);//    25 = (n,3n+a)			
			sf3_ENDF_MT_Map.put("N+P",28);//    28 = (n,n'+p)			
			sf3_ENDF_MT_Map.put("N+2A",29);//    29 = (n,n'+2a)			
			sf3_ENDF_MT_Map.put("2N+2A",30);//    30 = (n,2n+2a)			
			sf3_ENDF_MT_Map.put("N+D",32);//    32 = (n,n+d)			
			sf3_ENDF_MT_Map.put("N+T",33);//    33 = (n,n+t)			
			sf3_ENDF_MT_Map.put("N+HE3",34);//    34 = (n,n+he3)				
			sf3_ENDF_MT_Map.put("N+D+2A",35);//    35 = (n,n+d+2a)			
			sf3_ENDF_MT_Map.put("N+T+2A",36);//    36 = (n,n+t+2a)			
			sf3_ENDF_MT_Map.put("4N",37);//    37 = (n,4n)			
			sf3_ENDF_MT_Map.put("2N+P",41);//    41 = (n,2n+p)			
			sf3_ENDF_MT_Map.put("3N+P",42);//    42 = (n,3n+p)			
			sf3_ENDF_MT_Map.put("N+2P",44);//    44 = (n,n+2p)			
			sf3_ENDF_MT_Map.put("N+P+A",45);//    45 = (n,n+p+a)
			sf3_ENDF_MT_Map.put("G",102);//   102 = (n,gamma)			
			sf3_ENDF_MT_Map.put("P",103);//   103 = (n,p)			
			sf3_ENDF_MT_Map.put("D",104);//   104 = (n,d)			
			sf3_ENDF_MT_Map.put("T",105);//   105 = (n,t)			
			sf3_ENDF_MT_Map.put("HE3",106);//   106 = (n,he3)			
			sf3_ENDF_MT_Map.put("A",107);//   107 = (n,a)			
			sf3_ENDF_MT_Map.put("2A",108);//   108 = (n,2a)			
			sf3_ENDF_MT_Map.put("3A",109);//   109 = (n,3a)			
			sf3_ENDF_MT_Map.put("2P",111);//   111 = (n,2p)			
			sf3_ENDF_MT_Map.put("P+A",112);//   112 = (n,p+a)			
			sf3_ENDF_MT_Map.put("T+2A",113);//   113 = (n,t+2a)			
			sf3_ENDF_MT_Map.put("D+2A",114);//   114 = (n,d+2a)			
			sf3_ENDF_MT_Map.put("P+D",115);//   115 = (n,p+d)			
			sf3_ENDF_MT_Map.put("P+T",116);//   116 = (n,p+t)			
			sf3_ENDF_MT_Map.put("D+A",117);//   117 = (n,d+a)		
			sf3_ENDF_MT_Map.put("5N",152);//  152 = (n,5n)		
			sf3_ENDF_MT_Map.put("6N",153);//  153 = (n,6n)            
			sf3_ENDF_MT_Map.put("2N+T",154);//  154 = (n,2n+t)
			sf3_ENDF_MT_Map.put("T+A",155);//  155 = (n,t+a)
			sf3_ENDF_MT_Map.put("4N+P",156);//  156 = (n,4n+p)
			sf3_ENDF_MT_Map.put("3N+D",157);//  157 = (n,3n+d)
			sf3_ENDF_MT_Map.put("N+D+A",158);//  158 = (n,n+d+a)
			sf3_ENDF_MT_Map.put("2N+P+A",159);//  159 = (n,2n+p+a)
			sf3_ENDF_MT_Map.put("7N",160);//  160 = (n,7n)
			sf3_ENDF_MT_Map.put("8N",161);//  161 = (n,8n)            
			sf3_ENDF_MT_Map.put("5N+P",162);//  162 = (n,5n+p)
			sf3_ENDF_MT_Map.put("6N+P",163);//  163 = (n,6n+p)
			sf3_ENDF_MT_Map.put("7N+P",164);//  164 = (n,7n+p)			
			sf3_ENDF_MT_Map.put("4N+A",165);//  165 = (n,4n+a)
			sf3_ENDF_MT_Map.put("5N+A",166);//  166 = (n,5n+a)
			sf3_ENDF_MT_Map.put("6N+A",167);//  167 = (n,6n+a)
			sf3_ENDF_MT_Map.put("7N+A",168);//  168 = (n,7n+a)
			sf3_ENDF_MT_Map.put("4N+D",169);//  169 = (n,4n+d)
			sf3_ENDF_MT_Map.put("5N+D",170);//  170 = (n,5n+d)
			sf3_ENDF_MT_Map.put("6N+D",171);//  171 = (n,6n+d)
			sf3_ENDF_MT_Map.put("3N+T",172);//  172 = (n,3n+t)
			sf3_ENDF_MT_Map.put("4N+T",173);//  173 = (n,4n+t)
			sf3_ENDF_MT_Map.put("5N+T",174);//  174 = (n,5n+t)
			sf3_ENDF_MT_Map.put("6N+T",175);//  175 = (n,6n+t)
			sf3_ENDF_MT_Map.put("2N+HE3",176);//  176 = (n,2n+he3)
			sf3_ENDF_MT_Map.put("3N+HE3",177);//  177 = (n,3n+he3)
			sf3_ENDF_MT_Map.put("4N+HE3",178);//  178 = (n,4n+he3)
			sf3_ENDF_MT_Map.put("3N+2P",179);//  179 = (n,3n+2p)
			sf3_ENDF_MT_Map.put("3N+2A",180);//  180 = (n,3n+2A)
			sf3_ENDF_MT_Map.put("3N+P+A",181);//  181 = (n,3n+p+a)
			sf3_ENDF_MT_Map.put("D+T",182);//  182 = (n,d+t)
			sf3_ENDF_MT_Map.put("N+P+D",183);//  183 = (n,n+p+d)
			sf3_ENDF_MT_Map.put("N+P+T",184);//  184 = (n,n+p+t)
			sf3_ENDF_MT_Map.put("N+D+T",185);//  185 = (n,n+d+t)
			sf3_ENDF_MT_Map.put("N+P+HE3",186);//  186 = (n,n+p+he3)
			sf3_ENDF_MT_Map.put("N+D+HE3",187);//  187 = (n,n+d+he3)
			sf3_ENDF_MT_Map.put("N+T+HE3",188);//  188 = (n,n+t+he3)
			sf3_ENDF_MT_Map.put("N+T+A",189);//  189 = (n,n+t+a)
			sf3_ENDF_MT_Map.put("2N+2P",190);//  190 = (n,2n+2p)
			sf3_ENDF_MT_Map.put("P+HE3",191);//  191 = (n,p+he3)
			sf3_ENDF_MT_Map.put("D+HE3",192);//  192 = (n,d+he3)
			sf3_ENDF_MT_Map.put("HE3+A",193);//  193 = (n,he3+a)
			sf3_ENDF_MT_Map.put("4N+2P",194);//  194 = (n,4n+2p)
			sf3_ENDF_MT_Map.put("4N+2A",195);//  195 = (n,4n+2A)
			sf3_ENDF_MT_Map.put("4N+P+A",196);//  196 = (n,4n+p+a)
			sf3_ENDF_MT_Map.put("3P",197);//  197 = (n,3p)
			sf3_ENDF_MT_Map.put("N+3P",198);//  198 = (n,n+3p)
			sf3_ENDF_MT_Map.put("3N+2P+A",199);//  199 = (n,3n+2p+a)
			sf3_ENDF_MT_Map.put("5N+2P",200);//  200 = (n,5n+2p)
			
		}
		return sf3_ENDF_MT_Map;
	}
	
	public static Integer SF3_to_MT(DataTypeId datatypeId, String sf3) {
		// INL depends on the projectile: inelastic scattering of the incident particle is that
		// particle's outgoing channel, e.g. protons give 103. Other projectiles give null.
		if ("INL".equals(sf3)) {
			if (DataTypeId.INTER_NEUTRON.equals(datatypeId)) {
				return 4;  // 4 = Inelastic, generic
			} else if (DataTypeId.INTER_PROTON.equals(datatypeId)) {
				return 103; //103 = (n,p)
			} else if (DataTypeId.INTER_DEUTERON.equals(datatypeId)) {
				return 104; //104 = (n,d)
			} else if (DataTypeId.INTER_TRITON.equals(datatypeId)) {
				return 105; //105 = (n,t)
			} else if (DataTypeId.INTER_HE3.equals(datatypeId)) {
				return 106; //106 = (n,he3)
			} else if (DataTypeId.INTER_ALPHA.equals(datatypeId)) {
				return 107; //107 = (n,a)
			}
			return null;
		} else {
			// Lookup is case-insensitive since the key is uppercased; unknown codes give null.
			return getSF3_ENDF_MT_Map().get(sf3.toUpperCase());					
		}
	}

	public static String[] MT_to_SF3(DataTypeId datatypeId, int mt) {
		List<String> sf3s = new ArrayList<String>();
		switch(mt) {
			// MT 4 to 107 add INL only for the matching projectile, reversing SF3_to_MT.
			case 4: // 4 = Inelastic, generic
				sf3s.add("N");
				if (DataTypeId.INTER_NEUTRON.equals(datatypeId)) {
					sf3s.add("INL");
				} 
				break;
			case 103: //103 = (n,p)
				sf3s.add("P");
				if (DataTypeId.INTER_PROTON.equals(datatypeId)) {
					sf3s.add("INL");
				} 
				break;
			case 104: //104 = (n,d)
				sf3s.add("D");
				if (DataTypeId.INTER_DEUTERON.equals(datatypeId)) {
					sf3s.add("INL");
				} 
				break;
			case 105: //105 = (n,t)
				sf3s.add("T");
				if (DataTypeId.INTER_TRITON.equals(datatypeId)) {
					sf3s.add("INL");
				} 
				break;
			case 106: //106 = (n,he3)
				sf3s.add("HE3");
				if (DataTypeId.INTER_HE3.equals(datatypeId)) {
					sf3s.add("INL");
				} 
				break;
			case 107: //107 = (n,a)
				sf3s.add("A");
				if (DataTypeId.INTER_ALPHA.equals(datatypeId)) {
					sf3s.add("INL");
				} 
				break;
			default:
				// Collects every SF3 mapping to this MT, so several may come back, in HashMap
				// order; an unknown MT gives an empty array.
				for (Map.Entry<String,Integer> e : getSF3_ENDF_MT_Map().entrySet()) {
					int mapMt = e.getValue().intValue();
					if (mapMt==mt) {
						String sf3 = e.getKey();
						sf3s.add(sf3);						
					}
					
				}								
		}
		return sf3s.toArray(new String[0]);
		
	}

	


}
