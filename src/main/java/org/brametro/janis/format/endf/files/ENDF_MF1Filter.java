/*
 * Parses the MF1 section of one ENDF material and writes it to ctx.output. That covers the MT451
 * header and directory, neutron multiplicities from MT452, MT455 and MT456, and fission energy
 * release from MT458. parseMaterialBegin must run first: it reads MT451 and fills the directory,
 * datatype, dataset, material and stable-flag fields that the getters expose, then consumes the
 * FEND record if MF1 ends there. parseMT dispatches later sections by MT number. Each section
 * parser brackets its reads with ctx.beginMT and ctx.endMT, reads records in file order up to
 * SEND, then stores the result under refs derived from ctx.currentRefs.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;
import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.CanonicalBase;
import org.brametro.janis.format.endf.data.ENDF_Polynomial;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.data.ENDF_TextualInformations;
import org.brametro.janis.format.endf.data.fissionenergyrelease.ENDF_FissionEnergyRelease;
import org.brametro.janis.format.endf.data.fissionenergyrelease.ENDF_FissionEnergyReleaseMadland;
import org.brametro.janis.format.endf.data.fissionenergyrelease.ENDF_FissionEnergyReleaseSherAndBeck;
import org.brametro.janis.format.endf.data.fissionenergyrelease.ENDF_FissionEnergyReleaseTabulated;
import org.brametro.janis.format.endf.data.neutronproduction.ENDF_DelayedNeutronDecayConstants;
import org.brametro.janis.format.endf.data.neutronproduction.ENDF_PolynomialNeutronProductionData;
import org.brametro.janis.format.endf.data.neutronproduction.ENDF_TabulatedNeutronProductionData;
import org.brametro.janis.format.endf.data.neutronproduction.NeutronProductionData;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.problems.ENDF_UnexpectedEOFException;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_DIR;
import org.brametro.janis.format.endf.records.ENDF_Directory;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.format.endf.records.ENDF_TEXT;
import org.brametro.math.DoubleRange;

public class ENDF_MF1Filter extends ENDF_FileFilter {
	private static final Logger logger = Logger.getLogger(ENDF_MF1Filter.class);
	/**
	 * Validity range given to every polynomial nu representation built in MT452, MT455 and MT456
	 * (LNU=1).
	 */
	public static final DoubleRange NUBAR_POLYNOMIAL_E_RANGE=new DoubleRange(1E-5,1E7);

	/**
	 * Set by parseMT451 from NXC directory records; parseMaterialBegin advances its cursor to
	 * decide whether MF1 ends.
	 */
	private ENDF_Directory directory;
	private DataTypeId datatypeId;
	private DataSetId datasetId;
	private ChartableMaterialId materialId;
	/**
	 * True when the STA value in the second MT451 record is zero; false until MT451 has been
	 * parsed.
	 */
	private boolean stableFlagSet;
	/**
	 * TEMP from the third MT451 record; a positive value adds a temperature suffix to the dataset
	 * name.
	 */
	private BigDecimal temperature=null;
	
	
	public void parseMaterialBegin(ENDF_FilterContext ctx, boolean parseTextualInformations) throws ENDF_Exception, IOException, FormatFilterOutputException {
		ctx.newMF(1);
		parseMT451(ctx,parseTextualInformations);
		
		// Moves the directory cursor one entry on. If the next entry still belongs to MF1, more
		// MF1 sections follow and no FEND is expected yet; otherwise MF1 ends here and its FEND is
		// consumed leniently.
		directory.nextEntry();
		if(directory.hasMoreEntries()) {
			if(directory.getCurrentEntryMF()!=1) {
				failsafeFEND(ctx);
			}
		} else {
			failsafeFEND(ctx);
		}
	}
	
	/**
	 * Try to parse the possibly missing FEND record marking the end of MF1 in the ENDF file, if it fails, does not change ctx.in position.
	 */
	private void failsafeFEND(ENDF_FilterContext ctx) throws IOException, ENDF_UnexpectedEOFException {
		// Records the stream position so a failed FEND parse can rewind; 1000 is the read-ahead
		// limit passed to mark.
		ctx.in.mark(1000);
		try{
			ctx.in.parseFEND();
		}
		catch(ENDF_Exception e) {
			// Rewinds so the next parser sees the line that was not a FEND; the missing record is
			// only reported as a warning, never as a failure.
			ctx.in.reset();
			ctx.warning("Missing FEND");
		}
	}
	/**
	 * This getter and the others below return null (or false) until parseMaterialBegin has run
	 * parseMT451.
	 */
	public DataTypeId getDatatypeId() {
		return datatypeId;
	}
	public DataSetId getDatasetId() {
		return datasetId;
	}
	public MaterialId getMaterialId() {
		return materialId;
	}
	public ENDF_Directory getDirectory() {
		return directory;
	}
	public boolean isStableFlagSet() {
		return stableFlagSet;
	}
	
	
	@Override
	public void parseMT(ENDF_FilterContext ctx, int MT) throws ENDF_Exception, IOException, FormatFilterOutputException {
		switch(MT) {
		// Re-reading MT451 overwrites every field set from it, including the directory.
		case 451	: parseMT451(ctx,true);break;
		case 452	: parseMT452(ctx);break;
		case 455	: parseMT455(ctx);break;
		case 456	: parseMT456(ctx);break;
		case 458	: parseMT458(ctx);break;
		
		// Any MT not listed here is skipped without producing output.
		default	: ENDF_ZapFilter.skipMT(ctx, MT);
		}
	}
	/**
	 * Reads General Information, parses the directory and, if requested, writes ENDF_TextualInformations to output
	 */
	private void parseMT451(ENDF_FilterContext ctx, boolean parseTextualInformations) throws ENDF_Exception, IOException, FormatFilterOutputException  {
		ctx.currentENDFRefs.setMF(1);
		ctx.beginMT(451);

		// STEP 1.1 read the HEAD record
		ENDF_HEAD head = ctx.in.parseHEAD(ctx);
		// ZA identifies the material; N1 and N2 give NLIB and NMOD, which feed the fallback
		// evaluation name.
		int ZA = head.getZA();
		int NLIB = head.getN1();
		int NMOD = head.getN2();
		ctx.currentENDFRefs.setNMOD(NMOD);
		// The MAT number is taken from the last record the reader parsed, which is this HEAD.
		ctx.currentENDFRefs.setMAT(ctx.in.getLastMAT());

		// STEP 1.2 read the first CONT row
		ENDF_CONT cont = ctx.in.parseCONT();
		BigDecimal ELIS = cont.getC1();
		BigDecimal STA = cont.getC2();
		// signum is used rather than equals because BigDecimal.equals also compares scale, so 0
		// and 0.0 would differ.
		stableFlagSet = STA.signum() == 0;
		int LIS = cont.getL1();
		int LISO = cont.getL2();
		ctx.currentENDFRefs.setState(LISO);

		// STEP 1.3 read the CONT row with NSUB and NVER
		cont = ctx.in.parseCONT();
		int NSUB = cont.getN1();
		int NVER = cont.getN2();
		ctx.currentENDFRefs.setNSUB(NSUB);

		// STEP 1.4 read the CONT row with TEMP, NWD and NXC
		cont = ctx.in.parseCONT();
		BigDecimal TEMP = cont.getC1();
		int NWD = cont.getN1();
		int NXC = cont.getN2();
		temperature=TEMP;

		// STEP 1.5 read the 'textual description' records
		String[] descriptiveRecords = new String[NWD];
		int iDescriptiveRecords = 0;
		// The first two TEXT lines are read one by one, so that the third can be handled
		// specially.
		if (NWD > 0) {
			ENDF_TEXT text = ctx.in.parseTEXT();
			if(parseTextualInformations){
				descriptiveRecords[iDescriptiveRecords++] = text.getHL();
			}
		}
		if (NWD > 1) {
			ENDF_TEXT text = ctx.in.parseTEXT();
			if(parseTextualInformations){
				descriptiveRecords[iDescriptiveRecords++] = text.getHL();
			}
		}
		String NLIB_NVER = null;
		String REVISION = null;
		if (NWD > 2) {
			ENDF_TEXT text = ctx.in.parseTEXT();
			// Columns 4 to 21 of the third line give the library/version label and column 44
			// onward gives the revision. A line shorter than 44 characters makes substring throw.
			NLIB_NVER = text.getHL().substring(4, 22).trim();
			REVISION = text.getHL().substring(44).trim();
			if(parseTextualInformations){
				descriptiveRecords[iDescriptiveRecords++] = text.getHL();
			}
			ctx.currentENDFRefs.setNLIB_NVER(NLIB_NVER);
		}
		// STEP 1.6 read the following 'textual description' records
		for(int i=0; i<NWD-3; i++) {
			ENDF_TEXT text = ctx.in.parseTEXT();
			if(parseTextualInformations){
				descriptiveRecords[iDescriptiveRecords++] = text.getHL();
			}
		}

		// STEP 1.7 read the directory
		directory = ctx.in.parseDirectory(NXC);
		// STEP 1.8 SEND
		ctx.in.parseSEND();

		// The Location is captured once all MT451 records are read, before any output is built.
		Location location = ctx.endMT();

		// STEP 2 write data to output

		datatypeId = ENDF_DatabaseIdConverter.NSUB2DatatypeId(NSUB);
		String evaluationName;
		// With both text fields present, "X" and "Y" give "X Y". Otherwise, for example when NWD
		// is below 3, NLIB=1, NMOD=2 and NVER=3 give "NLIB=1 NMOD=2 NVER=3".
		if (NLIB_NVER != null && REVISION != null) {
			evaluationName = (NLIB_NVER + " " + REVISION).trim();
			logger.debug("NLIB NVER = ["+NLIB_NVER+"], REVISION = [" + REVISION + "]");
		} else {
			evaluationName = "NLIB=" + NLIB + " NMOD=" + NMOD + " NVER=" + NVER;
		}
		// The temperature suffix is added only for positive TEMP; 293.6 appends " 293.6K", while
		// zero or a negative value adds nothing.
		datasetId = new DataSetId(evaluationName + (temperature.signum() > 0 ? (" " + temperature + "K") : ""));
		materialId = ENDF_DatabaseIdConverter.ZA2MaterialId(ZA, LISO);
		
		// material types: 1 natural element, 2 isotope, 4 compound
		switch(materialId.getType()) {
		case MaterialId.NATURAL 	:NaturalMaterialId natId=(NaturalMaterialId)materialId;
						 						 ctx.currentENDFRefs.setZ(natId.getZ());
						 						 ctx.currentENDFRefs.setA("0");
						 						 break;
		case MaterialId.ISOTOPIC		 	:IsotopeMaterialId isoId=(IsotopeMaterialId)materialId;
		 										 ctx.currentENDFRefs.setZ(isoId.getZ());
		 										 ctx.currentENDFRefs.setA(String.valueOf(isoId.getA()));
		 										 break;
		 case MaterialId.COMPOUND	 		 :CompoundMaterialId compId=(CompoundMaterialId)materialId;
		 										  ctx.currentENDFRefs.setZ(compId.getZ());
		 										  ctx.currentENDFRefs.setA(compId.getCompoundCode());
		 										  break;
		default									:throw new ENDF_Exception("Unsupported materialId : " + materialId.toShortString());
		}
		// The general-information block is emitted only when requested; parseMaterialBegin passes
		// the caller's flag, while parseMT always passes true.
		if (parseTextualInformations) {
			ENDF_DIR[] dirRecords = directory.getEntries();
			ENDF_TextualInformations.DirectoryEntry[] directoryEntries = new ENDF_TextualInformations.DirectoryEntry[dirRecords.length];
			// Copies MF, MT, NC and MOD from each directory record into the output's own entry
			// type, keeping the same order.
			for (int i = 0; i < directoryEntries.length; i++) {
				directoryEntries[i] = new ENDF_TextualInformations.DirectoryEntry(
						dirRecords[i].getMF(),
						dirRecords[i].getMT(),
						dirRecords[i].getNC(),
						dirRecords[i].getMOD()
				);
			}
			ENDF_TextualInformations.Directory infosDirectory = new ENDF_TextualInformations.Directory(directoryEntries);
			ENDF_TextualInformations generalInfos = new ENDF_TextualInformations(
					materialId,
					descriptiveRecords,
					LIS,
					LISO,
					ELIS,
					infosDirectory
			);
			// Refs are built from the ids parsed here rather than copied from ctx.currentRefs, and
			// are keyed under the GENERAL_INFORMATION datablock.
			AbsoluteRefs refs = new AbsoluteRefs();
			refs.setDatatypeId(datatypeId);
			refs.setDatasetId(datasetId);
			refs.setMaterialId(materialId);
			refs.setDatablockId(MaterialDatablockId.GENERAL_INFORMATION);
			ctx.output.put(refs, generalInfos, ctx.currentENDFRefs, location);
		}
	}
	
	// average number of neutrons per fission (nu Bar)
	private void parseMT452(ENDF_FilterContext ctx) throws FormatFilterOutputException, ENDF_Exception, IOException {
		ctx.beginMT(452);
		ctx.statistic("MF1","MT 452 (Number of Neutrons per Fission)");
		
		// STEP 1. HEAD
		ENDF_HEAD head = ctx.in.parseHEAD(ctx);
		
		// LNU, from L2 of the HEAD, selects the representation: 1 means a LIST of polynomial
		// coefficients in the canonical base, 2 means a TAB1 table. Any other value throws before
		// SEND is read.
		int LNU = head.getL2();

		Data data = null;
		
		// STEP 2. DATA
		switch (LNU) {
		case 1 :{
			// STEP 2.1 C (LIST) nu(E) as a polynomial
			ENDF_LIST listC = ctx.in.parseLIST();
			ENDF_Polynomial nuE = new ENDF_Polynomial(Variable.E,listC, CanonicalBase.INSTANCE,NUBAR_POLYNOMIAL_E_RANGE);
			data=new ENDF_PolynomialNeutronProductionData(nuE);
			break;
		}
		case 2 :{
			// STEP 3.1 nu(E) as tabulated 
			ENDF_TAB1 tab1Nu = ctx.in.parseTAB1();
			ENDF_Tabulated1 nuE = new ENDF_Tabulated1(Variable.E,tab1Nu);
			data = new ENDF_TabulatedNeutronProductionData(nuE);
			break;
		}

		default	:
			throw new ENDF_Exception("MF1 : unknown LNU for MT 452",LNU);
		}
		
		// STEP 4. SEND
		ctx.in.parseSEND();
		
		Location location = ctx.endMT();
		
		// Copies ctx.currentRefs and keys the data under reaction 452 in the CROSS category; MT458
		// links to this datablock by NeutronProductionData.ID.
		AbsoluteRefs refs=new AbsoluteRefs(ctx.currentRefs);
		refs.setCategoryId(CategoryId.CROSS);
		refs.setDatablockId(new ReactionId(452));
		ctx.output.put(refs, data, ctx.currentENDFRefs, location);
	}

	// Delayed Neutron Data (nu_d and Lambda)
	private void parseMT455(ENDF_FilterContext ctx) throws FormatFilterOutputException, ENDF_Exception, IOException {
		ctx.beginMT(455);
		ctx.statistic("MF1","MT 455 (Delayed Neutron Data)");
		ENDF_HEAD head = ctx.in.parseHEAD(ctx);
		// LDG (L1) controls the decay-constant record and LNU (L2) controls the nu_d record; they
		// are read in that order.
		int LDG = head.getL1();
		int LNU = head.getL2();

		ENDF_DelayedNeutronDecayConstants decayConstants=null;
		switch (LDG) {
		case 0 : {
			ENDF_LIST listLambda = ctx.in.parseLIST();
			// With LDG=0, a single LIST holds the decay constants.
			decayConstants=new ENDF_DelayedNeutronDecayConstants(listLambda);break;
		}
		case 1 : {
			// With LDG=1, the energy-dependent TAB2 block is read only to advance the stream;
			// decayConstants stays null.
			ctx.in.parseTAB2LIST();
			ctx.warning("Energy dependant decay constants (LDG=1) not displayed");
			break;
		}
		default : throw new ENDF_Exception("MF1 : unexpected LDG for MT 455",LDG);
		}

		NeutronProductionData neutronProduction=null;
		switch (LNU) {
		// Same LNU rule as MT452: 1 gives polynomial coefficients in a LIST, 2 gives a TAB1 table.
		case 1 :{
			// STEP 2.1 C (LIST) nu(E) as a polynomial
			ENDF_LIST listNuD = ctx.in.parseLIST();
			ENDF_Polynomial nuDE = new ENDF_Polynomial(Variable.E,listNuD, CanonicalBase.INSTANCE,NUBAR_POLYNOMIAL_E_RANGE);
			neutronProduction=new ENDF_PolynomialNeutronProductionData(nuDE);
			break;
		}
		case 2 :{
			// STEP 3.1 nu(E) as tabulated 
			ENDF_TAB1 tab1NuD = ctx.in.parseTAB1();
			ENDF_Tabulated1 nuDE = new ENDF_Tabulated1(Variable.E,tab1NuD);
			neutronProduction=new ENDF_TabulatedNeutronProductionData(nuDE);
			break;
		}

		default	:
			throw new ENDF_Exception("MF1 : unexpected LNU for MT 455",LNU);
		}

		ctx.in.parseSEND();
		
		Location location = ctx.endMT();
		
		AbsoluteRefs refs=new AbsoluteRefs(ctx.currentRefs);
		refs.setCategoryId(CategoryId.CROSS);
		refs.setDatablockId(new ReactionId(455));

		// nu_d and the decay constants share one refs object; the constants are stored only when
		// LDG was 0.
		ctx.output.put(refs, neutronProduction, ctx.currentENDFRefs, location);
		
		if (decayConstants != null) {
			ctx.output.put(refs, decayConstants, ctx.currentENDFRefs, location);
		}
	}

	private void parseMT456(ENDF_FilterContext ctx) throws FormatFilterOutputException, ENDF_Exception, IOException {
		ctx.beginMT(456);
		ctx.statistic("MF1","MT 456 (Number of Neutrons per Fission)");
		ENDF_HEAD head = ctx.in.parseHEAD(ctx);
		// Prompt multiplicity uses the same LNU layout as MT452 and is stored under reaction 456.
		int LNU = head.getL2();
		Data data = null;
		switch (LNU) {
		case 1 :{
			// STEP 2.1 C (LIST) nu_p(E) as a polynomial
			ENDF_LIST listNuP = ctx.in.parseLIST();
			ENDF_Polynomial nuPE = new ENDF_Polynomial(Variable.E,listNuP, CanonicalBase.INSTANCE,NUBAR_POLYNOMIAL_E_RANGE);
			data=new ENDF_PolynomialNeutronProductionData(nuPE);
			break;
		}
		case 2 :{
			// STEP 3.1 nu_p(E) as tabulated 
			ENDF_TAB1 tab1NuP = ctx.in.parseTAB1();
			ENDF_Tabulated1 nuPE = new ENDF_Tabulated1(Variable.E,tab1NuP);
			data=new ENDF_TabulatedNeutronProductionData(nuPE);
			break;
		}

		default	:
			throw new ENDF_Exception("MF1 : unknown LNU for MT 456",LNU);
		}
		ctx.in.parseSEND();
		
		Location location = ctx.endMT();
		AbsoluteRefs refs=new AbsoluteRefs(ctx.currentRefs);
		refs.setCategoryId(CategoryId.CROSS);
		refs.setDatablockId(new ReactionId(456));				
		
		ctx.output.put(refs, data, ctx.currentENDFRefs, location);
	}
	
	private void parseMT458(ENDF_FilterContext ctx) throws FormatFilterOutputException, ENDF_Exception, IOException {
		ctx.beginMT(458);
		ctx.statistic("MF1","MT 458 (Components of Energy Release Due to Fission)");

		// STEP 1. HEAD and LIST
		ENDF_HEAD head = ctx.in.parseHEAD(ctx);

		// LFC (L2 of the HEAD) selects the family and NFC (N2) is the number of TAB1 records that
		// follow when LFC=1. NPLY comes from L2 of the LIST.
		int LFC = head.getL2();
		int NFC = head.getN2();

		ENDF_LIST list = ctx.in.parseLIST();
		// All values of the LIST are read as BigDecimal; the size checks below compare this count
		// with N2.
		BigDecimal[] values = list.getDataBD();

		int NPLY = list.getL2();

		ENDF_FissionEnergyRelease data;
		if(LFC==0) {
			if (NPLY == 0) {
				// Thermal Point Evaluation
				ctx.statistic("MF1","MT 458 LFC=0 NPLY=0 (Thermal Point Evaluation, Sher and Beck representation)");

				// Point evaluation: N2 must equal NB_COMPONENTS (9 according to the message) and
				// the LIST must hold 18 values.
				if(list.getN2() != ENDF_FissionEnergyRelease.NB_COMPONENTS) {
					throw new ENDF_Exception("MT458 : N2 should be 9 with LFC=0 NPLY=0",list.getN2());
				}

				if(values.length != 18) {
					throw new ENDF_Exception("MT458 : LIST should contain 18 elements with LFC=0 NPLY=0",values.length);
				}

				// link to the total nu bar (MT 452)
				RelativesRefs depRelRefs = new RelativesRefs();
				depRelRefs.setDatablockId(new ReactionId(452));
				depRelRefs.setDataIds(new DataId[]{NeutronProductionData.ID});
				DataFunctionLink depRefs = new DataFunctionLink(depRelRefs);

				data = new ENDF_FissionEnergyReleaseSherAndBeck(list,depRefs);
			} else if (NPLY > 0) {
				// Polynomial Evaluation, Madland representation
				ctx.statistic("MF1","MT 458 LFC=0 NPLY=" + NPLY + " (Polynomial Evaluation, Madland representation)");

				// Each component has NPLY+1 polynomial terms. For NPLY=2 there are 3 terms, so N2
				// must be 3 times NB_COMPONENTS and the LIST must hold 54 values. The Madland form
				// has no MT452 link.
				int nbPolynomialTerms = NPLY + 1;

				if (list.getN2() != ENDF_FissionEnergyRelease.NB_COMPONENTS * nbPolynomialTerms) {
					throw new ENDF_Exception("MT458 : N2 should be " + (ENDF_FissionEnergyRelease.NB_COMPONENTS * nbPolynomialTerms) + " with LFC=0 NPLY=" + NPLY, list.getN2());
				}

				if (values.length != 18 * nbPolynomialTerms) {
					throw new ENDF_Exception("MT458 : LIST should contain " + (18 * nbPolynomialTerms) + " elements with LFC=0 NPLY=" + NPLY, values.length);
				}

				data = new ENDF_FissionEnergyReleaseMadland(list);
			} else {
				// A negative NPLY with LFC=0 ends up here.
				throw new ENDF_Exception("MT458 : unsupported representation","LFC="+LFC+" NPLY="+NPLY);
			}
		} else if(LFC==1) {
			if(NPLY == 0) {
				// Tabular Evaluation
				ctx.statistic("MF1","MT 458 LFC=1 NPLY=0 (Tabular Evaluation)");
				if(list.getN2() != ENDF_FissionEnergyRelease.NB_COMPONENTS) {
					throw new ENDF_Exception("MT458 : N2 should be 9 with NPLY=0",list.getN2());
				}

				if(values.length != 18) {
					throw new ENDF_Exception("MT458 : LIST should contain 18 elements with NPLY=0",values.length);
				}

				// With LFC=1, NFC TAB1 records follow the LIST and are read in file order into
				// this array; a negative NFC makes the allocation throw.
				ENDF_TAB1[] componentsTAB1s = new ENDF_TAB1[NFC];

				for (int i = 0; i < NFC; i++) {
					componentsTAB1s[i] = ctx.in.parseTAB1();
				}

				// link to the total nu bar (MT 452)
				RelativesRefs depRelRefs = new RelativesRefs();
				depRelRefs.setDatablockId(new ReactionId(452));
				depRelRefs.setDataIds(new DataId[]{NeutronProductionData.ID});
				DataFunctionLink depRefs = new DataFunctionLink(depRelRefs);
				// The tabular form combines the LIST, the same MT452 link used by the Sher and
				// Beck form, and the component tables.
				data = new ENDF_FissionEnergyReleaseTabulated(list,depRefs, componentsTAB1s);
			} else {
				throw new ENDF_Exception("MT458 : unsupported representation","LFC="+LFC+" NPLY="+NPLY);
			}
		} else {
			throw new ENDF_Exception("MT458 : unsupported representation","LFC="+LFC+" NPLY="+NPLY);
		}
		
		// STEP 4. SEND
		ctx.in.parseSEND();

		Location location = ctx.endMT();
		
		// Refs follow the same pattern as the other MT parsers, keyed under reaction 458 in the
		// CROSS category.
		AbsoluteRefs refs=new AbsoluteRefs(ctx.currentRefs);
		refs.setCategoryId(CategoryId.CROSS);
		refs.setDatablockId(new ReactionId(458));		
		
		ctx.output.put(refs, data, ctx.currentENDFRefs, location);
	}
	
}
