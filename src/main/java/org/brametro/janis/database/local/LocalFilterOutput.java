/*
 * Routes each record written to a local database to a format-specific output chosen by the type of
 * its FormatRefs, and creates each such output on first use. Every created output is remembered in
 * creation order so that doCommitOperations() can run their pre-commit steps. getDicProvider()
 * sets up the EXFOR and CINDA schemas, then loads one shared dictionary provider. Because the
 * outputs are created lazily, a format that never receives data never takes a connection.
 */
package org.brametro.janis.database.local;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.local.cinda.CINDAFilterOutput;
import org.brametro.janis.database.local.cinda.CINDASchema;
import org.brametro.janis.database.local.coverx.COVERXFilterOutput;
import org.brametro.janis.database.local.endf.ENDFFilterOutput;
import org.brametro.janis.database.local.exfor.EXFORFilterOutput;
import org.brametro.janis.database.local.exfor.EXFORSchema;
import org.brametro.janis.database.local.gendf.GENDFFilterOutput;
import org.brametro.janis.database.local.nubase.NUBASEFilterOutput;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.boxer.BOXER_Refs;
import org.brametro.janis.format.cinda.CINDA_Refs;
import org.brametro.janis.format.coverx.COVERX_Refs;
import org.brametro.janis.format.endf.ENDF_Refs;
import org.brametro.janis.format.errorr.ERRORR_Refs;
import org.brametro.janis.format.exfor.EXFOR_Refs;
import org.brametro.janis.format.gendf.GENDF_Refs;
import org.brametro.janis.format.inter.INTER_Refs;
import org.brametro.janis.format.nubase.NUBASE_Refs;

/**
 * Filter output for database local access, dispatching data to format specific outputs.<br>
*/
public class LocalFilterOutput extends AbstractLocalFilterOutput {

	/**
	 * Kept here as well because the superclass field is private; every sub-output is built on this
	 * same LocalConnection.
	 */
	private final LocalConnection connection;
	/**
	 * Sub-outputs in the order they were first created; only the lazy getters add to it, once per
	 * output.
	 */
	private final List<AbstractLocalFilterOutput> opendedFilterOutputs;
	private ENDFFilterOutput endfFilterOutput;
	private NUBASEFilterOutput nubaseFilterOutput;
	private GENDFFilterOutput gendfFilterOutput;
	private EXFORFilterOutput exforFilterOutput;
	private CINDAFilterOutput cindaFilterOutput;
	private COVERXFilterOutput coverxFilterOutput;
	/**
	 * Null until the first getDicProvider() call succeeds; a failed call leaves it null, so the
	 * next call tries again.
	 */
	private LocalDicProvider dicProvider;

	public LocalFilterOutput(LocalConnection connection, File logDirectory) throws BaseException {
		super(connection, logDirectory);
		this.connection = connection;
		opendedFilterOutputs = new ArrayList<AbstractLocalFilterOutput>();
	}

	@Override
	public ArcDicProvider getDicProvider() throws FormatFilterOutputException {
		try {
			if (dicProvider == null) {
				EXFORSchema schemaCreatorEXFOR = new EXFORSchema(connection);
				// Both schemas are set up first; the provider then loads only the dic_ tables that
				// exist and skips the others with a warning.
				schemaCreatorEXFOR.createSchema(true);
				CINDASchema schemaCreatorCINDA = new CINDASchema(connection);
				schemaCreatorCINDA.createSchema(true);
				int[] usedDictionaries = LocalDicProvider.getUsedDictionaries();
				dicProvider = new LocalDicProvider(connection, usedDictionaries);
			}
			return dicProvider;
		} catch (BaseException e) {
			throw new FormatFilterOutputException(e);
		}
	}

	@Override
	public void doCommitOperations() throws BaseException{
		// Each sub-output runs its own pre-commit step in creation order; the first exception
		// stops the loop, and the base commit() then never reaches the JDBC commit.
		for (AbstractLocalFilterOutput output : opendedFilterOutputs) {
			output.doCommitOperations();
		}
	}

	@Override
	public void putImpl(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location)
			throws FormatFilterOutputException {
		try {
			// ENDF, INTER, BOXER and ERRORR references all go to the one ENDF output instance.
			if (formatRefs instanceof ENDF_Refs || formatRefs instanceof INTER_Refs
					|| formatRefs instanceof BOXER_Refs || formatRefs instanceof ERRORR_Refs) {
				getENDFFilterOutput().putImpl(refs, data, formatRefs, location);
			} else if (formatRefs instanceof NUBASE_Refs) {
				getNUBASEFilterOutput().putImpl(refs, data, formatRefs, location);
			} else if (formatRefs instanceof GENDF_Refs) {
				getGENDFFilterOutput().putImpl(refs, data, formatRefs, location);
			} else if (formatRefs instanceof EXFOR_Refs) {
				getEXFORFilterOutput().putImpl(refs, data, formatRefs, location);
			} else if (formatRefs instanceof CINDA_Refs) {
				getCINDAFilterOutput().putImpl(refs, data, formatRefs, location);
			} else if (formatRefs instanceof COVERX_Refs) {
				getCOVERXFilterOutput().putImpl(refs, data, formatRefs, location);
			} else {
				// Unknown reference types fail here instead of being dropped silently.
				throw new FormatFilterOutputException("Can't handle " + formatRefs.getClass());
			}
		} catch (BaseException e) {
			// Database errors from creating or writing through a sub-output are wrapped, so
			// callers only see FormatFilterOutputException.
			throw new FormatFilterOutputException(e);
		}
	}

	private ENDFFilterOutput getENDFFilterOutput() throws BaseException {
		// Created on the first ENDF-family record and then reused; registering it in the list is
		// what lets doCommitOperations() reach it. The getters below follow the same pattern.
		if (endfFilterOutput == null) {
			endfFilterOutput = new ENDFFilterOutput(connection, logDirectory);
			opendedFilterOutputs.add(endfFilterOutput);
		}
		return endfFilterOutput;
	}

	private EXFORFilterOutput getEXFORFilterOutput() throws BaseException {
		if (exforFilterOutput == null) {
			exforFilterOutput = new EXFORFilterOutput(connection, logDirectory);
			opendedFilterOutputs.add(exforFilterOutput);
		}
		return exforFilterOutput;
	}
	
	private GENDFFilterOutput getGENDFFilterOutput() throws BaseException {
		if (gendfFilterOutput == null) {
			gendfFilterOutput = new GENDFFilterOutput(connection, logDirectory);
			opendedFilterOutputs.add(gendfFilterOutput);
		}
		return gendfFilterOutput;
	}

	private NUBASEFilterOutput getNUBASEFilterOutput() throws BaseException {
		if (nubaseFilterOutput == null) {
			nubaseFilterOutput = new NUBASEFilterOutput(connection, logDirectory);
			opendedFilterOutputs.add(nubaseFilterOutput);
		}
		return nubaseFilterOutput;
	}

	private CINDAFilterOutput getCINDAFilterOutput() throws BaseException {
		if (cindaFilterOutput == null) {
			cindaFilterOutput = new CINDAFilterOutput(connection, logDirectory);
			opendedFilterOutputs.add(cindaFilterOutput);
		}
		return cindaFilterOutput;
	}

	private COVERXFilterOutput getCOVERXFilterOutput() throws BaseException {
		// Like the others, the COVERX output takes its own JDBC connection from the shared
		// LocalConnection when it is constructed.
		if (coverxFilterOutput == null) {
			coverxFilterOutput = new COVERXFilterOutput(connection, logDirectory);
			opendedFilterOutputs.add(coverxFilterOutput);
		}
		return coverxFilterOutput;
	}

}
