/*
 * Reads an ENDF file through the import engine and keeps the highest upper energy, in eV, among
 * all resolved resonance ranges. extractUpperLimitResolvedRange creates a fresh filter and wraps
 * it in an ExtractionBaseId, so the engine hands each parsed data object to put. It then runs the
 * import in a single thread and reads the result. put walks the material, isotope and range levels
 * and skips ranges that are not resolved. main exposes this as a command-line tool that prints the
 * value, or a given default.
 */
package org.brametro.janis.ant.njoy.broadr;

import java.io.File;
import java.math.BigDecimal;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.endf.data.resonances.IsotopeResonancesData;
import org.brametro.janis.format.endf.data.resonances.MaterialResonancesData;
import org.brametro.janis.format.endf.data.resonances.RangeResonancesData;
import org.brametro.janis.format.endf.data.resonances.ResolvedRangeResonancesData;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParameters;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;

/**
 * Filter allowing to read the upper energy of the Resolved Resonances Range from an ENDF file
 *
 */
public class ExtractUpperLimitResolvedRange implements FormatFilterOutput {
    
    /**
     * Stays null until a resolved range is seen, so a file without one yields null, which callers
     * treat as "use the default".
     */
    private BigDecimal maxRRR;

    public BigDecimal getMaxRRR() {
        return maxRRR;
    }
    
    public ArcDicProvider getDicProvider() throws FormatFilterOutputException {
        return ArcDicResourceProvider.INSTANCE;
    }

    public void put(final AbsoluteRefs refs, final Data data, final FormatRefs formatRefs,
                    final Location location ) throws FormatFilterOutputException {
        // Only material resonance data is examined; every other object the engine delivers is
        // ignored.
        if (data instanceof MaterialResonancesData) {
            MaterialResonancesData matResData = (MaterialResonancesData)data;
            IsotopeResonancesData[] isoResData = matResData.getIsotopesResonancesDatas();
            for (int i = 0; i < isoResData.length; i++) {
                RangeResonancesData[] rangeResData = isoResData[i].getRangesResonancesDatas();
                for(int j=0; j<rangeResData.length; j++) {
                    if (rangeResData[j] instanceof ResolvedRangeResonancesData) {
                        BigDecimalValue eh = rangeResData[j].getRangeEH();
                        // Converting every upper bound to eV lets bounds given in different units
                        // be compared directly.
                        BigDecimal ehBd = eh.bigDecimalValue(NuclearUnit.ELECTRONVOLT);
                        // Keeps the running maximum: ranges ending at 1000 eV and 2500 eV, in
                        // either order, leave 2500.
                        if (maxRRR == null || ehBd.compareTo(maxRRR) > 0) {
                            maxRRR = ehBd;
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call builds its own filter, so results from one tape never carry over to the next; the
     * method returns only after engine.run finishes.
     */
    public static BigDecimal extractUpperLimitResolvedRange(File endfTape) {
        ImportParameters importParams = new ImportParameters();
        // declare the filter
        ExtractUpperLimitResolvedRange extract = new ExtractUpperLimitResolvedRange();
        ExtractionBaseId baseId = new ExtractionBaseId("BROADR Extract", extract);
        importParams.setBaseId(baseId);
        importParams.setCommonFormat(ENDF_FormatId.INSTANCE);
        importParams.setCommonEvaluationsName(endfTape.getName());
        importParams.setLogPath(null);
        // Single-threaded import keeps the unsynchronized updates to maxRRR in put sequential.
        importParams.setMonoThreaded(true);
        importParams.setVerbose(false);
        // declare the ENDF file
        ImportFileParameters fileParams = new ImportFileParametersFile(endfTape);
        importParams.addFile(fileParams);

        Import engine = new Import();
        engine.setParameters(importParams);

        engine.run();
        
        // Null when the file contained no resolved range.
        return extract.getMaxRRR();
    }

    public static void main(String[] args) {
        // Exit codes: -1 for wrong usage, -2 for a missing or unreadable file, -3 for any failure
        // during extraction, 0 on success.
        if (args.length != 2) {
            System.err.println("Usage : <default value> <ENDF file>");
            System.err.println("  print the upper limit of the Resolved Resonances Range (in eV) or the default value argument if no RRR are given in ENDF file");
            System.exit(-1);
        }

        String defaultValue = args[0];
        File f = new File(args[1]);
        if (!f.exists() || !f.canRead()) {
            System.err.println("File does not exist or cannot be read : [" + f + "]");
            System.exit(-2);
        }

        try {
            BigDecimal maxRRR = extractUpperLimitResolvedRange(f);
            // The default argument is printed exactly as given, without being parsed.
            System.out.println((maxRRR == null) ? defaultValue : maxRRR.toString());
            System.exit(0);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
            System.exit(-3);
        }
    }
}
