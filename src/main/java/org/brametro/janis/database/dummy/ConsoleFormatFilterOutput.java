/*
 * Receives each decoded data item from a format filter and, instead of storing it, optionally
 * echoes it to standard output and, depending on a special code chosen at construction, appends
 * report rows to a named file under the log directory. put is the single entry point: it prints
 * the verbose line, then picks one report branch by comparing the special code case-insensitively,
 * and that branch dispatches on the runtime type of the data. Report writers are created lazily
 * per file name, cached in one shared map and closed together by close(), which is also when
 * decorated writers print their epilog. commit and rollback do nothing, so output depends only on
 * the order of put calls. The alpha-energy report builds each row across several put calls and
 * uses the last seen material to decide when to break lines.
 */
package org.brametro.janis.database.dummy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicProviderFactory;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_Refs;
import org.brametro.janis.format.endf.data.ENDF_InterpolatorChooser;
import org.brametro.janis.format.endf.data.ENDF_Polynomial;
import org.brametro.janis.format.endf.data.ENDF_TabulableFunction;
import org.brametro.janis.format.endf.data.ENDF_Tabulated2;
import org.brametro.janis.format.endf.data.ENDF_TextualInformations;
import org.brametro.janis.format.endf.data.angular.PolynomialDistribution;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.data.decay.DecayConstants;
import org.brametro.janis.format.endf.data.decay.DecayDiscreteSpectrum;
import org.brametro.janis.format.endf.data.decay.DecayGeneralInfo;
import org.brametro.janis.format.endf.data.decay.DecayLine;
import org.brametro.janis.format.endf.data.decay.DecayMode;
import org.brametro.janis.format.endf.data.decay.DecaySpectrum;
import org.brametro.janis.format.endf.data.decay.RadiationSpectra;
import org.brametro.janis.format.endf.data.resonances.BreitWignerResonancesData;
import org.brametro.janis.format.endf.data.resonances.IsotopeResonancesData;
import org.brametro.janis.format.endf.data.resonances.MaterialResonancesData;
import org.brametro.janis.format.endf.data.resonances.RangeResonancesData;
import org.brametro.janis.format.endf.data.resonances.ReichMooreResonancesData;
import org.brametro.janis.format.endf.data.resonances.ResolvedRangeResonancesData;
import org.brametro.janis.format.endf.data.resonances.UnresolvedRangeResonancesData;
import org.brametro.janis.format.endf.data.resonances.UnresolvedResonancesCaseA;
import org.brametro.janis.format.endf.data.resonances.UnresolvedResonancesCaseB;
import org.brametro.janis.format.endf.data.resonances.UnresolvedResonancesCaseC;
import org.brametro.janis.format.exfor.data.EXFOR_Data;
import org.brametro.janis.format.exfor.data.EXFOR_DataVariables;
import org.brametro.janis.format.exfor.data.EXFOR_Subentry;
import org.brametro.janis.format.nubase.data.NubaseLine;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.tools.StringToolbox;

/**
 * Easy to use Console Output Filter used to debug data decoded by a format filter.
 * <br>
 * It displays outputs in the Console (or writes special report files) rather than
 * inserting decoded data in the DB.
 */
public class ConsoleFormatFilterOutput implements BaseFormatFilterOutput {

  /**
   * @param verbose print all input data with a main output
   * @param logPath where to put logs files
   * @param dictsPath where are the ARC dics
   * @param specialCode process special code
   */
  public ConsoleFormatFilterOutput(boolean verbose, String logPath, String dictsPath, String specialCode) {
    // verbose only controls the console echo in put. logPath and dictsPath may be null, and
    // getLogPath and getDicProvider handle or pass that on. specialCode selects at most one report
    // in put, and a null code selects none.
    this.verbose = verbose;
    this.logPath = logPath;
    this.dictsPath = dictsPath;
    this.specialCode = specialCode;
    // Writers are keyed by file name, so each report file is opened once and shared by every later
    // put call until close().
    openedSpecialWritersMap = new HashMap<String, PrintWriter>();

    // Matched by exact case against a literal, unlike the case-insensitive comparisons in put. The
    // 2.5 second pause happens once at construction, and an interruption is swallowed, which
    // leaves the thread's interrupt flag cleared.
    if ("slowopen".equals(specialCode)) {
      try {
        Thread.sleep(2500);
      } catch (InterruptedException ie) {
      }
    }
  }
  private final boolean verbose;
  private String logPath = null;
  private String dictsPath = null;
  private String specialCode = null;
  /**
   * Only read by the verbose echo in put, where it's printed when present and non-empty;
   * setOverwriteRelativesRefs replaces it.
   */
  private RelativesRefs overwriteRefs = null;
  private final Map<String, PrintWriter> openedSpecialWritersMap;
  /**
   * Values recognized by put, compared ignoring case, each selecting one report branch; slowopen
   * is only acted on by the constructor.
   */
  private static final String SPECIAL_DECAY_ENERGIES_ALPHAS = "decay_energies_alpha",
      SPECIAL_DECAY_MODES = "decay_modes",
      SPECIAL_DECAY_MODES_XML = "decay_modes_xml",
      SPECIAL_SLOW = "slow",
      SPECIAL_SLOWOPEN = "slowopen",
      SPECIAL_EXFOR = "exfor",
      SPECIAL_GAMMA_RAYS = "gammas_rays",
      SPECIAL_BTSPEC_BUG = "btspec_bug",
      SPECIAL_DISCRETE_SPECTRA = "discrete_spectra",
      SPECIAL_Q_VALUES = "q_values",
      SPECIAL_RESONANCES = "resonances",
      SPECIAL_JEFF_REPORT = "jeff_report",
      SPECIAL_SFCOMPO = "sfcompo",
      SPECIAL_LEGENDRE_P1 = "legendre_p1",
      SPECIAL_JANIS78 = "janis78";

  /**
   * The first seven columns come from the MT451 overload, DecayModes through E(recoil) from the
   * DecayGeneralInfo overload, and SpectrumERav from the spectrum overload, so a row lines up with
   * this header only if put receives those items in that order.
   */
  private static final String DECAY_ENERGIES_ALPHAS_COLUMNS = "Z\tA\tSt\tIsotope\tALAB\tAUTH\tREF\tDecayModes\tE(hp)\tE(alpha)\tE(recoil)\tSpectrumERav";

  @Override
  public void close() throws BaseException {
    // Closing a decorated writer first prints its epilog, so the XML report gets its closing root
    // tag here. Reports that never call flush reach disk completely only through this loop. The
    // map is not cleared.
    for (PrintWriter writer : openedSpecialWritersMap.values()) {
      writer.close();
    }
  }

  @Override
  public void commit() throws BaseException {
    // NA
  }

  @Override
  public void rollback() throws BaseException {
    // NA
  }

  @Override
  public File getLogPath() {
    // A null log path falls back to the JVM working directory, which is then where every special
    // report file is created.
    if (logPath == null) {
      return new File(System.getProperty("user.dir"));
    } else {
      return new File(logPath);
    }
  }

  /**
   * Plain variant: no header line is written and nothing is added on close.
   */
  private PrintWriter getSpecialOutputWriter(String fileName) throws IOException {
    return getSpecialOutputWriter(fileName, null, null);
  }

  /**
   * Returns the cached writer for fileName or, on first use, creates the file under getLogPath(),
   * replacing any existing file of that name. prolog and epilog only take effect on that first
   * call; later calls with other values get the writer as first built. A FileWriter failure
   * surfaces as IOException, which put wraps.
   */
  private PrintWriter getSpecialOutputWriter(String fileName, String prolog, String epilog) throws IOException {
    PrintWriter result = openedSpecialWritersMap.get(fileName);
    if (result == null) {
      File outputFile = new File(getLogPath(), fileName);
      result = new PrintWriter(new FileWriter(outputFile));

      // Wrapping happens only when a prolog or epilog is given; the decorator prints the prolog at
      // once, so the header becomes the first line of the file.
      if (prolog != null || epilog != null) {
        result = new PrintWriterDecorator(result, prolog, epilog);
      }

      openedSpecialWritersMap.put(fileName, result);
    }
    return result;
  }

  /**
   * Writes one semicolon-separated row per line of a gamma spectrum: material fields, then energy
   * and its uncertainty divided by a thousand, then intensity and its uncertainty multiplied by
   * the spectrum's normalization factor, ending with a trailing separator. The file has no header
   * and isn't flushed here.
   */
  private void specialGammaRays(MaterialId materialId, DecayDiscreteSpectrum spectrum) throws IOException {
    // Only gamma rays spectra (radiation type 0)
    if (spectrum.getDecayRadiationType() != DecayConstants.STYP.GAMMA_RAYS) {
      return;
    }

    PrintWriter pw = getSpecialOutputWriter("gammas_rays.txt");

    DecayLine[] lines = spectrum.getDecayLines();
    for (int i = 0; i < lines.length; i++) {
      DecayLine line = lines[i];
      StringBuilder sb = new StringBuilder();
      // Natural materials write Z with zeros for A and state, isotopes write Z, A and state, and
      // any other type writes its short string followed by -1 twice, so every row keeps the same
      // number of fields.
      switch (materialId.getType()) {
        case MaterialId.NATURAL:
          NaturalMaterialId naturalId = (NaturalMaterialId) materialId;
          sb.append(naturalId.getZ()).append(" ; 0 ; 0");
          break;
        case MaterialId.ISOTOPIC:
          IsotopeMaterialId isotopeId = (IsotopeMaterialId) materialId;
          sb.append(isotopeId.getZ()).append(" ; ").append(isotopeId.getA()).append(" ; ").append(isotopeId.getState());
          break;
        default:
          sb.append(materialId.toShortString()).append(" ; -1 ; -1");
          break;
      }
      // scaleByPowerOfTen(-3) only shifts the decimal point, without rounding; for example 661700
      // becomes 661.700.
      sb.append(" ; ").append(line.getER().scaleByPowerOfTen(-3));
      sb.append(" ; ").append(line.getDeltaER().scaleByPowerOfTen(-3));
      // Example: RI 85.1 with normalization factor 0.01 gives 0.851.
      sb.append(" ; ").append(line.getRI().multiply(spectrum.getNormalizationFactor()));
      sb.append(" ; ").append(line.getDeltaRI().multiply(spectrum.getNormalizationFactor()));
      sb.append(" ; ");
      pw.println(sb.toString());
    }
  }

  /**
   * Writes tab-separated rows to the supplied writer: one per decay mode, each repeating the
   * parent's half-life, or a single STABLE row when the material has no decay modes. Z, A and
   * state are blank unless the parent is an isotope.
   */
  private void specialDecayModes(PrintWriter pw, DecayGeneralInfo dgi) {
    MaterialId parentId = dgi.getMaterialId();
    IsotopeMaterialId isoParentId = (parentId instanceof IsotopeMaterialId) ? (IsotopeMaterialId) parentId : null;
    char sep = '\t';
    DecayMode[] dm = dgi.getDecayModes();
    if (dm.length > 0) {
      for (int i = 0; i < dm.length; i++) {
        DecayMode mode = dm[i];
        // The product can be null, in which case its column is left empty.
        MaterialId productId = mode.getProduct(parentId);
        StringBuilder sb = new StringBuilder();
        sb.append((isoParentId != null) ? Integer.toString(isoParentId.getZ()) : "").append(sep);
        sb.append((isoParentId != null) ? Integer.toString(isoParentId.getA()) : "").append(sep);
        sb.append((isoParentId != null) ? Integer.toString(isoParentId.getState()) : "").append(sep);
        sb.append(parentId.toShortString()).append(sep);
        sb.append((productId != null) ? productId.toShortString() : "").append(sep);
        sb.append(dgi.getHalfLife()).append(sep);
        sb.append(dgi.getDeltaHalfLife()).append(sep);
        sb.append(mode.getBR()).append(sep);
        sb.append(mode.getDeltaBR()).append(sep);
        // Decay types are joined with commas; for example {1, 4} becomes 1,4.
        int[] RTYP = mode.getDecayTypes();
        for (int j = 0; j < RTYP.length; j++) {
          if (j > 0) {
            sb.append(',');
          }
          sb.append(RTYP[j]);
        }
        sb.append(sep).append(mode.getLongName());
        pw.println(sb.toString());
      }
    } else {
      // Keeps the same eleven columns as a mode row, with STABLE in the product column and every
      // later column empty.
      StringBuilder sb = new StringBuilder();
      sb.append((isoParentId != null) ? Integer.toString(isoParentId.getZ()) : "").append(sep);
      sb.append((isoParentId != null) ? Integer.toString(isoParentId.getA()) : "").append(sep);
      sb.append((isoParentId != null) ? Integer.toString(isoParentId.getState()) : "").append(sep);
      sb.append(parentId.toShortString()).append(sep);
      sb.append("STABLE").append(sep);
      sb.append("").append(sep); // HL
      sb.append("").append(sep); // Delta_HL
      sb.append("").append(sep); // BR
      sb.append("").append(sep); // Delta_BR
      sb.append("").append(sep); // RTYP
      sb.append("");
      pw.println(sb.toString());
    }
  }

  /**
   * Writes one parent element into decay.xml, whose root tags come from the writer's prolog and
   * epilog. Attributes depend on the parent's type, and a stable parent gets a stable element
   * instead of a half-life. Each mode with a known product becomes a nested product element
   * holding the branching ratio, the Q value and the mode symbol.
   */
  private void specialDecayModesXML(PrintWriter pw, DecayGeneralInfo dgi) {
    MaterialId parentId = dgi.getMaterialId();
    pw.print("  <parent symbol=\"" + parentId.toShortString() + "\"");
    // Natural parents get a="0" and no state. Types other than natural or isotopic get a class
    // attribute holding the getClass() text instead of Z and A.
    switch (parentId.getType()) {
      case MaterialId.NATURAL: {
        NaturalMaterialId naturalMaterialId = (NaturalMaterialId) parentId;
        pw.print(" z=\"" + naturalMaterialId.getZ() + "\"");
        pw.print(" a=\"0\"");
      }
      break;
      case MaterialId.ISOTOPIC: {
        IsotopeMaterialId isotopeMaterialId = (IsotopeMaterialId) parentId;
        pw.print(" z=\"" + isotopeMaterialId.getZ() + "\"");
        pw.print(" a=\"" + isotopeMaterialId.getA() + "\"");
        pw.print(" state=\"" + isotopeMaterialId.getState() + "\"");
      }
      break;
      default: {
        pw.print(" class=\"" + parentId.getClass() + "\"");
      }
    }
    pw.println('>');

    if (dgi.isStable()) {
      pw.println("    <stable/>");
    } else {
      pw.print("    <halflife value=\"" + dgi.getHalfLife() + "\"");
      // Uncertainty attributes here and below are written only when strictly positive, so a zero
      // delta is omitted rather than printed as 0.
      if (dgi.getDeltaHalfLife().signum() > 0) {
        pw.print(" delta=\"" + dgi.getDeltaHalfLife() + "\"");
      }
      pw.println(" unit=\"s\"/>");
    }

    DecayMode[] dm = dgi.getDecayModes();
    for (int i = 0; i < dm.length; i++) {
      DecayMode mode = dm[i];
      IsotopeMaterialId productId = mode.getProduct(parentId);
      // Modes without a resolvable product are skipped entirely, so an unstable parent can end up
      // with no product elements.
      if (productId != null) {
        pw.print("    <product symbol=\"" + productId.toShortString() + "\"");
        pw.print(" z=\"" + productId.getZ() + "\"");
        pw.print(" a=\"" + productId.getA() + "\"");
        pw.print(" state=\"" + productId.getState() + "\"");
        pw.println('>');

        pw.print("      <branching value=\"" + mode.getBR() + "\"");
        if (mode.getDeltaBR().signum() > 0) {
          pw.print(" delta=\"" + mode.getDeltaBR() + "\"");
        }
        pw.println("/>");

        pw.print("      <qvalue value=\"" + mode.getQValue() + "\"");
        if (mode.getDeltaQValue().signum() > 0) {
          pw.print(" delta=\"" + mode.getDeltaQValue() + "\"");
        }
        pw.println(" unit=\"eV\"/>");

        pw.println("      <mode>" + mode.getSymbol(false) + "</mode>");
        pw.println("    </product>");
      }
    }

    pw.println("  </parent>");
  }

  /**
   * Starts a row of the alpha-energy report from MT451 text: Z, A and state (blank for
   * non-isotopes), short name, ALAB, AUTH and a reference. The row is printed without a line end
   * so that the DecayGeneralInfo and spectrum overloads can append to it.
   */
  private void specialDecayEnergiesAlpha(ENDF_TextualInformations mt451) throws IOException {
    PrintWriter pw = getSpecialOutputWriter("decay_energies_alpha.txt", DECAY_ENERGIES_ALPHAS_COLUMNS, "");

    char sep = '\t';
    StringBuilder sb = new StringBuilder();

    // A new line is started only when the material differs from the one in the previous MT451
    // call. The first call always starts one because lastMaterialId starts null, which also
    // separates the header from the first row. Repeated MT451 items for the same material continue
    // the current row.
    if (!mt451.getMaterialId().equals(lastMaterialId)) {
      pw.println();
    }

    lastMaterialId = mt451.getMaterialId();
    MaterialId materialId = mt451.getMaterialId();
    if (materialId.getType() == MaterialId.ISOTOPIC) {
      IsotopeMaterialId isoId = (IsotopeMaterialId) materialId;
      sb.append(isoId.getZ()).append(sep);
      sb.append(isoId.getA()).append(sep);
      sb.append(isoId.getState()).append(sep);
    } else {
      sb.append(sep).append(sep).append(sep);
    }
    sb.append(materialId.toShortString()).append(sep);
    sb.append(mt451.getALAB()).append(sep);
    sb.append(mt451.getAUTH()).append(sep);

    String origin;
    String[] hls = mt451.getDescriptiveRecords();
    // When at least nine descriptive records exist and the third starts with ----JEFF, the
    // reference is taken from columns 42 to 49 of the ninth record, trimmed; otherwise the REF
    // field is used.
    if (hls.length >= 9 && hls[2].startsWith("----JEFF")) {
      origin = hls[8].substring(42, 50).trim();
    } else {
      origin = mt451.getREF();
    }

    sb.append(origin).append(sep);
    pw.print(sb.toString());
  }
  /**
   * Shared between MT451 calls to detect a change of material; only the MT451 overload reads or
   * sets it.
   */
  private MaterialId lastMaterialId;

  /**
   * Appends the decay-mode symbols, each in brackets, then the mean decay energies at indices 2,
   * 11 and 12 of the array, which fill the E(hp), E(alpha) and E(recoil) columns. An array too
   * short for an index leaves that column empty, so the column count stays fixed.
   */
  private void specialDecayEnergiesAlpha(DecayGeneralInfo dgi) throws IOException {
    PrintWriter pw = getSpecialOutputWriter("decay_energies_alpha.txt", DECAY_ENERGIES_ALPHAS_COLUMNS, "");

    char sep = '\t';
    StringBuilder sb = new StringBuilder();

    BigDecimal[] Ex = dgi.getMeanDecayEnergies();
    DecayMode[] dms = dgi.getDecayModes();
    for (int i = 0; i < dms.length; i++) {
      sb.append('[').append(dms[i].getSymbol(false)).append(']');
    }
    sb.append(sep);
    // Points become commas, so 5.3 prints as 5,3 and the values use a decimal comma.
    sb.append((Ex.length >= 3) ? Ex[2].toString().replace('.', ',') : "").append(sep);
    sb.append((Ex.length >= 12) ? Ex[11].toString().replace('.', ',') : "").append(sep);
    sb.append((Ex.length >= 13) ? Ex[12].toString().replace('.', ',') : "").append(sep);

    pw.print(sb.toString());
  }

  /**
   * Appends the alpha spectrum's average energy with a decimal comma and no separator or line end,
   * filling the SpectrumERav column of the current row.
   */
  private void specialDecayEnergiesAlpha(BigDecimal spectrumAvgEnergy) throws IOException {
    PrintWriter pw = getSpecialOutputWriter("decay_energies_alpha.txt", DECAY_ENERGIES_ALPHAS_COLUMNS, "");
    pw.print(spectrumAvgEnergy.toString().replace('.', ','));
  }

  /**
   * Checks the line types of a beta-minus spectrum. TYPE 0 and unknown types produce diagnostic
   * lines in the same file, while TYPE 2 and TYPE 3 track their largest intensity. A summary row
   * is written only if either maximum is positive, giving each maximum as a percentage of the
   * summed intensities of all lines.
   */
  private void specialBTSPECBug(MaterialId materialId, DecayDiscreteSpectrum spectrum) throws IOException {
    // Only beta- spectra (radiation type 1)
    if (spectrum.getDecayRadiationType() != DecayConstants.STYP.BETA_RAYS) {
      return;
    }

    PrintWriter pw = getSpecialOutputWriter("btspec_bug_beta-.tsv", "Z\tA\tState\tNuclide\tNbLines\t1st\t2nd", "");

    DecayLine[] lines = spectrum.getDecayLines();

    // Accumulated as double from the BigDecimal intensities, so the percentages are approximate.
    double intensititesSum = 0d;
    double maxIntensity1stForbiddenNonUnique = 0d;
    double maxIntensity2ndForbiddenNonUnique = 0d;
    for (int i = 0; i < lines.length; i++) {
      double intensity = lines[i].getRI().doubleValue();
      intensititesSum += intensity;

      // TYPE 1 lines only add to the intensity sum.
      switch (lines[i].getTYPE()) {
        case 0:
          pw.println(materialId.toShortString() + " : TYPE=0 with beta- ?? (line " + lines[i].getER() + ")");
          break;
        case 1:
          // Nothing to do
          break;
        case 2:
          maxIntensity1stForbiddenNonUnique = Math.max(maxIntensity1stForbiddenNonUnique, intensity);
          break;
        case 3:
          maxIntensity2ndForbiddenNonUnique = Math.max(maxIntensity2ndForbiddenNonUnique, intensity);
          break;
        default:
          pw.println(materialId.toShortString() + " : TYPE=" + lines[i].getTYPE() + " !!!! (line " + lines[i].getER() + ")");
          break;
      }
    }

    if (maxIntensity1stForbiddenNonUnique > 0d || maxIntensity2ndForbiddenNonUnique > 0d) {
      if (materialId.getType() == MaterialId.ISOTOPIC) {
        IsotopeMaterialId isoId = (IsotopeMaterialId) materialId;
        pw.print(isoId.getZ() + "\t");
        pw.print(isoId.getA() + "\t");
        pw.print(isoId.getState() + "\t");
      } else {
        pw.print("\t\t\t");
      }

      pw.print(materialId.toShortString() + "\t");

      pw.print(lines.length + "\t");
      // Example: intensities 10 (TYPE 1), 30 (TYPE 2) and 60 (TYPE 3) sum to 100, so the row shows
      // 30.0 and 60.0.
      pw.print(((maxIntensity1stForbiddenNonUnique / intensititesSum) * 100d) + "\t");
      pw.print(((maxIntensity2ndForbiddenNonUnique / intensititesSum) * 100d));
      pw.println();
    }

    // Flushed after each spectrum, so the report can be read while decoding continues.
    pw.flush();
  }

  /**
   * Writes a row for every discrete spectrum whatever its radiation type: material fields,
   * radiation name, number of lines, normalization factor, raw intensity sum and normalized sum.
   */
  private void specialDiscreteSpectra(MaterialId materialId, DecayDiscreteSpectrum spectrum) throws IOException {
    PrintWriter pw = getSpecialOutputWriter("discrete_spectra.tsv", "Z\tA\tState\tNuclide\tSpectre\tNbLines\tNormFactor\tSumIntennsity\tSumIntennsityNorm", "");

    DecayLine[] lines = spectrum.getDecayLines();

    BigDecimal normFactor = spectrum.getNormalizationFactor();
    BigDecimal intensititesSum = new BigDecimal("0.0");
    BigDecimal intensititesNormSum = new BigDecimal("0.0");

    for (int i = 0; i < lines.length; i++) {
      BigDecimal intensity = lines[i].getRI();
      intensititesSum = intensititesSum.add(intensity);
      // Each intensity is multiplied before summing; for example, intensities 40 and 60 with
      // factor 0.01 give sums of 100 and 1 in value.
      intensititesNormSum = intensititesNormSum.add(intensity.multiply(normFactor));
    }

    if (materialId.getType() == MaterialId.ISOTOPIC) {
      IsotopeMaterialId isoId = (IsotopeMaterialId) materialId;
      pw.print(isoId.getZ() + "\t");
      pw.print(isoId.getA() + "\t");
      pw.print(isoId.getState() + "\t");
    } else {
      pw.print("\t\t\t");
    }

    pw.print(materialId.toShortString() + "\t");

    pw.print(DecayConstants.STYP.getRadiationName(spectrum.getDecayRadiationType()) + "\t");
    pw.print(lines.length + "\t");
    pw.print(normFactor + "\t");
    pw.print(intensititesSum + "\t");
    pw.print(intensititesNormSum);
    pw.println();

    pw.flush();
  }

  /**
   * One row per cross section: library, nuclide, reaction block and QI. The writer isn't flushed
   * here, so the file is complete only after close().
   */
  private void specialQValues(
          DataSetId datasetId,
          MaterialId materialId,
          DataBlockId datablockId,
          ENDF_CrossSection crossSection) throws IOException {
    PrintWriter pw = getSpecialOutputWriter("q_values.tsv", "Lib\tNuclide\tMT\tQValue", "");
    pw.print(datasetId.toShortString() + "\t");
    pw.print(materialId.toShortString() + "\t");
    pw.print(datablockId.toShortString() + "\t");
    pw.print(crossSection.getQI());

    pw.println();
  }

  /**
   * One row per resonance range per isotope, naming whether the range is resolved or unresolved
   * and its representation, with the lower and upper bounds converted to eV. A range of any other
   * class throws IllegalStateException, which is not an IOException and so leaves put unwrapped.
   */
  private void specialResonances(
          DataSetId datasetId,
          MaterialId materialId,
          DataBlockId datablockId,
          MaterialResonancesData matResData) throws IOException {
    PrintWriter pw = getSpecialOutputWriter("MF2.tsv", "Lib\tNuclide\tRange\tRepresentation\tEL\tEH", "");

    IsotopeResonancesData[] isoResData = matResData.getIsotopesResonancesDatas();
    for (int i = 0; i < isoResData.length; i++) {
      IsotopeMaterialId isoId = isoResData[i].getIsotopeId();
      RangeResonancesData[] rangeResData = isoResData[i].getRangesResonancesDatas();
      for (int j = 0; j < rangeResData.length; j++) {

        String rangeType;
        String rangeRepr;
        if (rangeResData[j] instanceof BreitWignerResonancesData) {
          rangeType = "Resolved";
          rangeRepr = "Breit-Wigner";
        } else if (rangeResData[j] instanceof ReichMooreResonancesData) {
          rangeType = "Resolved";
          rangeRepr = "Reich-Moore";
        } else if (rangeResData[j] instanceof UnresolvedResonancesCaseA) {
          rangeType = "Unresolved";
          rangeRepr = "Case A";
        } else if (rangeResData[j] instanceof UnresolvedResonancesCaseB) {
          rangeType = "Unresolved";
          rangeRepr = "Case B";
        } else if (rangeResData[j] instanceof UnresolvedResonancesCaseC) {
          rangeType = "Unresolved";
          rangeRepr = "Case C";
        } else {
          throw new IllegalStateException("Unexpected RangeResonancesData " + rangeResData[j].getClass());
        }

        BigDecimalValue el = rangeResData[j].getRangeEL();
        BigDecimalValue eh = rangeResData[j].getRangeEH();

        pw.print(datasetId.toShortString() + "\t");
        pw.print(isoId.toShortString() + "\t");
        pw.print(rangeType + "\t");
        pw.print(rangeRepr + "\t");
        pw.print(el.bigDecimalValue(NuclearUnit.ELECTRONVOLT) + "\t");
        pw.print(eh.bigDecimalValue(NuclearUnit.ELECTRONVOLT) + "\t");

        pw.println();
      }
    }
    pw.flush();
  }

  /**
   * Builds one row per MT451: nuclide, MAT, then one column for each MF from 1 to 40 listing in
   * ascending order the MT numbers present in the directory for that MF. MF numbers above 40 are
   * dropped, and MFs with no entries get an empty column.
   */
  private void specialJEFFReportMFsMTs(MaterialId materialId, Integer mat, ENDF_TextualInformations mt451) throws IOException {
    final int LAST_MF = 40;

    // The header is rebuilt on every call but is only used when the file is first opened.
    StringBuilder sbHeader = new StringBuilder();
    sbHeader.append("Nuclide").append('\t').append("MAT");
    for (int mf = 1; mf <= LAST_MF; mf++) {
      sbHeader.append('\t').append("MF").append(mf);
    }

    PrintWriter pw = getSpecialOutputWriter("JEFF_Report_MFsMTs.txt", sbHeader.toString(), "");

    ENDF_TextualInformations.Directory dir = mt451.getDirectory();

    ENDF_TextualInformations.DirectoryEntry[] dirEntries = dir.getDirectoryEntries();
    // Groups directory MTs by MF; the sorted set drops duplicate MTs and keeps them ordered.
    SortedMap<Integer, SortedSet<Integer>> tm = new TreeMap<Integer, SortedSet<Integer>>();
    for (int i = 0; i < dirEntries.length; i++) {
      int mfKey = dirEntries[i].getMF();
      int mtValue = dirEntries[i].getMT();
      SortedSet<Integer> ts;
      if (tm.containsKey(mfKey)) {
        ts = tm.get(mfKey);
      } else {
        ts = new TreeSet<Integer>();
      }
      ts.add(mtValue);
      tm.put(mfKey, ts);
    }

    StringBuilder sb = new StringBuilder();
    // The data rows carry a MAT column after the nuclide, matching the header built above.
    sb.append(materialId.toShortString()).append('\t');
    // A null MAT leaves the column empty.
    sb.append((mat == null) ? "" : mat.toString()).append('\t');
    for (int mf = 1; mf <= LAST_MF; mf++) {
      SortedSet<Integer> ts = tm.get(mf);
      if (ts != null) {
        int idx = 0;
        int[] mts = new int[ts.size()];
        for (Integer mt : ts) {
          mts[idx++] = mt;
        }

        // Consecutive MTs are written as ranges
        for (int i = 0; i < mts.length; i++) {
          sb.append(mts[i]);
          int j;
          // Advances j while each next MT is exactly one more than the previous one, counted from
          // mts[i].
          for (j = i; ((j + 1) < mts.length) && mts[j + 1] == mts[i] + (j + 1 - i); j++) {
            // No code
          }
          if (j > i + 1) {
            sb.append('-').append(mts[j]);
            i = j;
          }
          sb.append(' ');
        }
      }

      sb.append('\t');
    }

    pw.println(sb.toString());

    pw.flush();
  }

  /**
   * Summarizes resonance data per material, but prints a row after each range, using values
   * accumulated so far across all earlier isotopes and ranges, so only the last row of a material
   * reflects every range. Resolved ranges add their formalism name and can raise the resolved
   * maximum upper energy; unresolved ranges can raise the unresolved maximum. Ranges of other
   * classes still produce a row.
   */
  private void specialJEFFReportMF2(MaterialId materialId, MaterialResonancesData matResData) throws IOException {
    PrintWriter pw = getSpecialOutputWriter("JEFF_Report_MF2.tsv", "Material\tNuclide\tResolved\tFormalisms\tEH(Resolved)\tUnresolved\tEH(Unresolved)", "");

    boolean resolvedResonancesRangePresent = false;
    Set<String> resolvedFormalisms = new HashSet<String>();
    BigDecimal maxEnergyResolvedRange = null;

    boolean unresolvedResonancesRangePresent = false;
    BigDecimal maxEnergyUnresolvedRange = null;

    IsotopeResonancesData[] isoResData = matResData.getIsotopesResonancesDatas();
    for (int i = 0; i < isoResData.length; i++) {
      IsotopeMaterialId isoId = isoResData[i].getIsotopeId();
      RangeResonancesData[] rangeResData = isoResData[i].getRangesResonancesDatas();
      for (int j = 0; j < rangeResData.length; j++) {

        if (rangeResData[j] instanceof ResolvedRangeResonancesData) {
          resolvedResonancesRangePresent = true;
          ResolvedRangeResonancesData resolved = (ResolvedRangeResonancesData) rangeResData[j];
          resolvedFormalisms.add(resolved.getFormalismName());
          BigDecimalValue eh = rangeResData[j].getRangeEH();
          BigDecimal ehv = eh.bigDecimalValue(NuclearUnit.ELECTRONVOLT);
          // The first range of each kind seeds the maximum, so a set present flag always comes
          // with a non-null maximum, which the row building below relies on.
          if (maxEnergyResolvedRange == null) {
            maxEnergyResolvedRange = ehv;
          } else if (ehv.compareTo(maxEnergyResolvedRange) > 0) {
            maxEnergyResolvedRange = ehv;
          }
        } else if (rangeResData[j] instanceof UnresolvedRangeResonancesData) {
          unresolvedResonancesRangePresent = true;
          BigDecimalValue eh = rangeResData[j].getRangeEH();
          BigDecimal ehv = eh.bigDecimalValue(NuclearUnit.ELECTRONVOLT);
          if (maxEnergyUnresolvedRange == null) {
            maxEnergyUnresolvedRange = ehv;
          } else if (ehv.compareTo(maxEnergyUnresolvedRange) > 0) {
            maxEnergyUnresolvedRange = ehv;
          }
        }

        StringBuilder sb = new StringBuilder();
        sb.append(materialId.toShortString()).append('\t');
        sb.append(isoId.toShortString()).append('\t');
        sb.append((resolvedResonancesRangePresent) ? "Yes" : "No").append('\t');
        // Formalism names come from a HashSet, so their order in the joined text isn't fixed.
        sb.append(StringToolbox.join(", ", resolvedFormalisms)).append('\t');
        // stripTrailingZeros can switch to exponent form; for example 20000.0 prints as 2E+4.
        sb.append((resolvedResonancesRangePresent) ? maxEnergyResolvedRange.stripTrailingZeros().toString() : "").append('\t');
        sb.append((unresolvedResonancesRangePresent) ? "Yes" : "No").append('\t');
        sb.append((unresolvedResonancesRangePresent) ? maxEnergyUnresolvedRange.stripTrailingZeros().toString() : "").append('\t');
        pw.println(sb.toString());
      }
    }
    pw.flush();
  }

  /**
   * Writes a row for each isotope NUBASE line, with its mass in atomic mass units and its
   * half-life in seconds, both in DecimalFormat 0.000000E00. Non-isotopes are ignored and don't
   * even open the file.
   */
  private void specialSFCompo(NubaseLine nubaseLine) throws IOException {
    String SEP = "\t";
    DecimalFormat df = new DecimalFormat("0.000000E00");

    ChartableMaterialId matId = nubaseLine.getMaterialId();
    if (matId instanceof IsotopeMaterialId) {
      IsotopeMaterialId isoId = (IsotopeMaterialId) matId;

      String massAmuStr = "";
      BigDecimal massExcessKeV = nubaseLine.getMassExcess().getValue();
      if (massExcessKeV != null) {
        double AMU = 931.494013;
        // The mass excess is converted from keV to MeV, divided by AMU and added to A; for example
        // A=4 with 2424.9 keV gives 4 + 2.4249 / 931.494013 ≈ 4.002603, printed 4.002603E00.
        double massAmu = isoId.getA() + ((massExcessKeV.doubleValue()) / 1000d / AMU);
        massAmuStr = df.format(massAmu);
      }

      String halfLifeStr = "";
      double halfLifeValue = nubaseLine.getHalfLife().getValue(); // original units
      // NaN or infinite half-lives leave the column empty. Otherwise the value is multiplied by
      // the seconds in its unit; for example 2.5 in a 60-second unit gives 150, formatted
      // 1.500000E02.
      if (!Double.isNaN(halfLifeValue) && !Double.isInfinite(halfLifeValue)) {
        double halfLifeUnit = nubaseLine.getHalfLifeUnit().getSecondsValue(); // seconds' value of half-life unit
        double halfLifeSeconds = halfLifeValue * halfLifeUnit;
        halfLifeStr = df.format(halfLifeSeconds);
      }

      PrintWriter pw = getSpecialOutputWriter("sfcompo.tsv", "Nuclide\tZ\tA\tState\tMass(amu)\tHalflife(s)", "");

      pw.print(isoId.toShortString() + "\t");
      pw.print(isoId.getZ() + "\t");
      pw.print(isoId.getA() + "\t");
      pw.print(isoId.getState() + "\t");
      pw.print(massAmuStr + "\t");
      pw.print(halfLifeStr);
      pw.println();
      pw.flush();
    }
  }

  /**
   * For each energy in a fixed descending list at which the tabulated angular distribution is
   * defined, writes the P1 Legendre coefficient. It is taken directly when one distribution
   * applies, or interpolated between the two neighbouring distributions with the interpolation
   * code returned with them; any other count writes 0. A function that isn't ENDF_Tabulated2,
   * distributions that aren't ENDF_Polynomial, or a datablock that isn't a ReactionId end in a
   * ClassCastException leaving put.
   */
  private void specialLegendreP1(AbsoluteRefs refs, PolynomialDistribution angularDistribution) throws IOException, FormatFilterOutputException {
    char SEP = '\t';
    double[] energies = new double[] {
      2.0e7, 1.7333e7, 1.5683e7, 1.455e7, 1.384e7, 1.284e7, 1.0e7, 8.1873e6, 6.434e6,
      4.8e6, 4.304e6, 3.0e6, 2.479e6, 2.354e6, 1.85e6, 1.5e6, 1.4e6, 1.356e6,
      1.317e6, 1.25e6, 1.2e6, 1.1e6, 1.01e6, 9.2e5, 9.0e5, 8.75e5, 8.611e5,
      8.2e5, 7.5e5, 6.79e5, 6.7e5, 6.0e5, 5.73e5, 5.5e5, 4.9952e5, 4.7e5,
      4.4e5, 4.2e5, 4.0e5, 3.3e5, 2.7e5, 2.0e5, 1.5e5, 1.283e5, 1.0e5,
      8.5e4, 8.2e4, 7.5e4, 7.3e4, 6.0e4, 5.2e4, 5.0e4, 4.5e4, 3.0e4,
      2.5e4, 1.7e4, 1.3e4, 9.5e3, 8.03e3, 6.0e3, 3.9e3, 3.74e3, 3.0e3,
      2.58e3, 2.29e3, 2.2e3, 1.8e3, 1.55e3, 1.5e3, 1.15e3, 9.5e2, 6.83e2,
      6.7e2, 5.5e2, 3.05e2, 2.85e2, 2.4e2, 2.1e2, 2.075e2, 1.925e2, 1.86e2,
      1.22e2, 1.19e2, 1.15e2, 1.08e2, 1.0e2, 9.0e1, 8.2e1, 8.0e1, 7.6e1,
      7.2e1, 6.75e1, 6.5e1, 6.1e1, 5.9e1, 5.34e1, 5.2e1, 5.06e1, 4.92e1,
      4.83e1, 4.7e1, 4.52e1, 4.4e1, 4.24e1, 4.1e1, 3.96e1, 3.91e1, 3.8e1,
      3.7e1, 3.55e1, 3.46e1, 3.375e1, 3.325e1, 3.175e1, 3.125e1, 3.0e1,
      2.75e1, 2.5e1, 2.25e1, 2.1e1, 2.0e1, 1.9e1, 1.85e1, 1.7e1, 1.6e1,
      1.50999e1, 1.44e1, 1.375e1, 1.29e1, 1.19e1, 1.15e1, 1.0e1, 9.09999e0,
      8.09999e0, 7.15e0, 7.0e0, 6.75e0, 6.5e0, 6.25e0, 6.0e0, 5.4e0,
      5.0e0, 4.75e0, 4.0e0, 3.73e0, 3.5e0, 3.15e0, 3.04999e0, 3.0e0,
      2.96999e0, 2.87e0, 2.77e0, 2.66999e0, 2.57e0, 2.46999e0, 2.37999e0,
      2.29999e0, 2.20999e0, 2.12e0, 2.0e0, 1.94e0, 1.86e0, 1.77e0,
      1.67999e0, 1.58999e0, 1.5e0, 1.45e0, 1.4e0, 1.34999e0, 1.29999e0,
      1.25e0, 1.22499e0, 1.2e0, 1.17499e0, 1.15e0, 1.13999e0, 1.12999e0,
      1.12e0, 1.11e0, 1.09999e0, 1.08999e0, 1.08e0, 1.07e0, 1.05999e0,
      1.04999e0, 1.04e0, 1.03e0, 1.02e0, 1.00999e0, 1.0e0, 9.75e-1,
      9.5e-1, 9.25e-1, 9.0e-1, 8.5e-1, 8.0e-1, 7.5e-1, 7.0e-1, 6.5e-1,
      6.25e-1, 6.0e-1, 5.5e-1, 5.0e-1, 4.5e-1, 4.0e-1, 3.75e-1, 3.5e-1,
      3.25e-1, 3.0e-1, 2.75e-1, 2.5e-1, 2.25e-1, 2.0e-1, 1.75e-1, 1.5e-1,
      1.25e-1, 1.0e-1, 9.0e-2, 8.0e-2, 7.0e-2, 6.0e-2, 5.0e-2, 4.0e-2,
      3.0e-2, 2.53e-2, 1.0e-2, 7.5e-3, 5.0e-3, 4.0e-3, 3.0e-3, 2.5e-3,
      2.0e-3, 1.5e-3, 1.2e-3, 1.0e-3, 7.5e-4, 5.0e-4, 1.0e-4
    };

    String matStr = refs.getMaterialId().toShortString();
    int mt = ((ReactionId) refs.getDatablockId()).getMT();

    PrintWriter pw = getSpecialOutputWriter("LegendreP1.tsv", "Material|MT|E|P1".replace('|', SEP), "");

    for (int i = 0; i < energies.length; i++) {
      double e = energies[i];
      ENDF_Tabulated2 tab2 = (ENDF_Tabulated2) angularDistribution.getFunction();
      if (tab2.isZDefined(e)) {
        // The returned array carries the distributions, their Z values and the interpolation code
        // at indices 0, 1 and 2.
        Object[] objs = tab2.getFunctionsToInterpolate(e);
        ENDF_TabulableFunction[] distribs = (ENDF_TabulableFunction[]) objs[0];
        double[] zValues = (double[]) objs[1];
        int _INT = (Integer) objs[2];

        // Distributions are expected to be Legendre polynomials
        ENDF_Polynomial[] polynoms = new ENDF_Polynomial[distribs.length];
        for (int j = 0; j < polynoms.length; j++) {
          polynoms[j] = (ENDF_Polynomial) distribs[j];
        }

        double p1Interpolated = 0d;
        if (polynoms.length == 1) {
          p1Interpolated = polynoms[0].getSpecificCoeffs()[0]; // P1 is 1st coeff (index 0) of Legendre polynomial
        } else if (polynoms.length == 2) {
          // Interpolates the first coefficient between the point (zValues[0], coefficient of the
          // first polynomial) and the point (zValues[1], coefficient of the second) at energy e.
          p1Interpolated = ENDF_InterpolatorChooser.choose(_INT).interpolate(
                  zValues[0],
                  polynoms[0].getSpecificCoeffs()[0], // P1 is 1st coeff (index 0) of Legendre polynomial
                  zValues[1],
                  polynoms[1].getSpecificCoeffs()[0], // P1 is 1st coeff (index 0) of Legendre polynomial
                  e);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(matStr).append(SEP);
        sb.append(mt).append(SEP);
        sb.append(e).append(SEP);
        // Rows end with a trailing tab after P1.
        sb.append(p1Interpolated).append(SEP);
        pw.println(sb.toString());
      }
    }
    pw.flush();
  }

  /**
   * Reports EXFOR data that has points and whose dependent variables do not form exactly one
   * heading group. The row holds the data id, debug dumps of three numerical tables, and each
   * group as CODE=[member,member], with groups separated by a comma and a space. A list with zero
   * groups passes the check and writes an empty group column.
   */
  private void specialJANIS78(EXFOR_Data data) throws IOException {
    if (data.getNbPoints() <= 0) {
      return;
    }

    EXFOR_DataVariables vars = data.getVariables();

    List<EXFOR_DataVariables.HeadingsGroup> groupsDependant = vars.getGroupsDependant();
    if (groupsDependant.size() == 1) {
      return;
    }

    EXFOR_Subentry subentry001 = data.getSubentry001();
    EXFOR_Subentry subentry = data.getSubentry();
    char SEP = '\t';

    StringBuilder sb = new StringBuilder();
    sb.append(data.getEXFOR_DataId()).append(SEP);
    sb.append(subentry001.getCommonSection().getNumericalTable().toDebugString(true)).append(SEP);
    sb.append(subentry.getCommonSection().getNumericalTable().toDebugString(true)).append(SEP);
    sb.append(subentry.getDataSection().getNumericalTable().toDebugString(true)).append(SEP);

    int iGrp = 0;
    for (EXFOR_DataVariables.HeadingsGroup grp : groupsDependant) {
      if (iGrp > 0) {
        sb.append(", ");
      }
      sb.append(grp.getMainHeading().getDataHeadingCode()).append("=[");
      int iMbr = 0;
      for (EXFOR_DataVariables.HeadingMember mbr : grp.getHeadingMembers()) {
        if (iMbr > 0) {
          sb.append(',');
        }
        sb.append(mbr.getHeadingCode().getDataHeadingCode());
        iMbr++;
      }
      sb.append(']');
      iGrp++;
    }

    // The header is only written if this call is the one that first opens the file.
    StringBuilder sbHeader = new StringBuilder();
    sbHeader.append("Subentry").append(SEP);
    sbHeader.append("Subentry 001 COMMON").append(SEP);
    sbHeader.append("Subentry COMMON").append(SEP);
    sbHeader.append("Subentry DATA").append(SEP);
    sbHeader.append("Dependent variables groups");

    PrintWriter pw = getSpecialOutputWriter("DependentVarsGroups.tsv", sbHeader.toString(), "");
    pw.println(sb.toString());
    pw.flush();
  }

  @Override
  public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException {
    if (verbose) {
      StringBuilder sb = new StringBuilder();
      sb.append("format=[").append(String.valueOf(formatRefs)).append("] ");
      sb.append("location=[").append(String.valueOf(location)).append("] ");
      // A null refs prints as the text null in the echo.
      sb.append("refs=[").append((refs == null) ? "null" : refs.toCodeString()).append("] ");
      if (overwriteRefs != null && !overwriteRefs.isEmpty()) {
        sb.append("oveRefs=[").append(overwriteRefs.toCodeString()).append("] ");
      }
      sb.append("-> ");
      sb.append(String.valueOf(data));
      System.out.println(sb.toString());
    }

    try {
      if (ConsoleFormatFilterOutput.SPECIAL_GAMMA_RAYS.equalsIgnoreCase(specialCode)) {
        if (data instanceof DecayDiscreteSpectrum) {
          MaterialId materialId = refs.getMaterialId();
          specialGammaRays(materialId, (DecayDiscreteSpectrum) data);
        }
      } else if (ConsoleFormatFilterOutput.SPECIAL_DECAY_MODES.equalsIgnoreCase(specialCode)) {
        if (data instanceof DecayGeneralInfo) {
          PrintWriter pw = getSpecialOutputWriter("decay_modes.csv", "Z\tA\tSt\tParent\tProduct\tHL\tdHL\tBR\tdBR\tRTYP\tMode", "");
          DecayGeneralInfo dgi = (DecayGeneralInfo) data;
          specialDecayModes(pw, dgi);
        }
      } else if (ConsoleFormatFilterOutput.SPECIAL_DECAY_MODES_XML.equalsIgnoreCase(specialCode)) {
        if (data instanceof DecayGeneralInfo) {
          PrintWriter pw = getSpecialOutputWriter("decay.xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n<decay>", "</decay>");
          DecayGeneralInfo dgi = (DecayGeneralInfo) data;
          specialDecayModesXML(pw, dgi);
        }
      } else if (ConsoleFormatFilterOutput.SPECIAL_DECAY_ENERGIES_ALPHAS.equalsIgnoreCase(specialCode)) {
        // These four types fill successive columns of one alpha-energy row, so the report lines up
        // only if they arrive as MT451, then general info, then alpha spectra.
        if (data instanceof ENDF_TextualInformations) {
          ENDF_TextualInformations mt451 = (ENDF_TextualInformations) data;
          specialDecayEnergiesAlpha(mt451);
        } else if (data instanceof DecayGeneralInfo) {
          DecayGeneralInfo dgi = (DecayGeneralInfo) data;
          specialDecayEnergiesAlpha(dgi);
        } else if (data instanceof RadiationSpectra) {
          RadiationSpectra rs = (RadiationSpectra) data;
          // alpha spectra (radiation type 4)
          if (rs.getDecayRadiationType() == DecayConstants.STYP.ALPHA_PARTICLES) {
            specialDecayEnergiesAlpha(rs.getAverageDecayEnergy());
          }
        } else if (data instanceof DecaySpectrum) {
          DecaySpectrum ds = (DecaySpectrum) data;
          if (ds.getDecayRadiationType() == DecayConstants.STYP.ALPHA_PARTICLES) {
            specialDecayEnergiesAlpha(ds.getAverageDecayEnergy());
          }
        }
      } else if (ConsoleFormatFilterOutput.SPECIAL_BTSPEC_BUG.equalsIgnoreCase(specialCode)) {
        // Both the BTSPEC and the discrete-spectra reports accept either a single discrete
        // spectrum or a container of spectra. For a container they go down one level into its
        // children and ignore children that aren't discrete spectra.
        MaterialId materialId = refs.getMaterialId();
        if (data instanceof DecayDiscreteSpectrum) {
          specialBTSPECBug(materialId, (DecayDiscreteSpectrum) data);
        } else if (data instanceof RadiationSpectra) {
          RadiationSpectra radiationSpectra = (RadiationSpectra) data;
          Data[] childrens = radiationSpectra.getDatas();
          for (int i = 0; i < childrens.length; i++) {
            if (childrens[i] instanceof DecayDiscreteSpectrum) {
              specialBTSPECBug(materialId, (DecayDiscreteSpectrum) childrens[i]);
            }
          }
        }
      } else if (ConsoleFormatFilterOutput.SPECIAL_DISCRETE_SPECTRA.equalsIgnoreCase(specialCode)) {
        MaterialId materialId = refs.getMaterialId();
        if (data instanceof DecayDiscreteSpectrum) {
          specialDiscreteSpectra(materialId, (DecayDiscreteSpectrum) data);
        } else if (data instanceof RadiationSpectra) {
          RadiationSpectra radiationSpectra = (RadiationSpectra) data;
          Data[] childrens = radiationSpectra.getDatas();
          for (int i = 0; i < childrens.length; i++) {
            if (childrens[i] instanceof DecayDiscreteSpectrum) {
              specialDiscreteSpectra(materialId, (DecayDiscreteSpectrum) childrens[i]);
            }
          }
        }
      } else if (ConsoleFormatFilterOutput.SPECIAL_Q_VALUES.equalsIgnoreCase(specialCode)) {
        DataSetId datasetId = refs.getDatasetId();
        MaterialId materialId = refs.getMaterialId();
        DataBlockId datablockId = refs.getDatablockId();
        if (data instanceof ENDF_CrossSection) {
          ENDF_CrossSection crossSection = (ENDF_CrossSection) data;
          specialQValues(datasetId, materialId, datablockId, crossSection);
        }
      } else if (ConsoleFormatFilterOutput.SPECIAL_RESONANCES.equalsIgnoreCase(specialCode)) {
        DataSetId datasetId = refs.getDatasetId();
        MaterialId materialId = refs.getMaterialId();
        DataBlockId datablockId = refs.getDatablockId();
        if (data instanceof MaterialResonancesData) {
          MaterialResonancesData matResData = (MaterialResonancesData) data;
          specialResonances(datasetId, materialId, datablockId, matResData);
        }
      } else if (ConsoleFormatFilterOutput.SPECIAL_SLOW.equalsIgnoreCase(specialCode)) {
        // Pauses 25 ms for each item to slow processing down; an interruption is swallowed.
        try {
          Thread.sleep(25);
        } catch (InterruptedException ie) {
        }
      } else if (ConsoleFormatFilterOutput.SPECIAL_EXFOR.equalsIgnoreCase(specialCode)) {
        if (data instanceof EXFOR_Data) {
          EXFOR_Data exforData = (EXFOR_Data) data;
          System.out.println("DATA :" + exforData.getId()
                  + " nbPoints=" + exforData.getNbPoints()
                  + " energyRange=" + String.valueOf(exforData.getEnergyRange())
                  + " variables=" + exforData.getVariables());
        }
      } else if (ConsoleFormatFilterOutput.SPECIAL_JEFF_REPORT.equalsIgnoreCase(specialCode)) {
        MaterialId materialId = refs.getMaterialId();
        // Expects ENDF format references; their MAT number fills the MAT column of the MF/MT
        // report.
        ENDF_Refs endfRefs = (ENDF_Refs) formatRefs;
        if (data instanceof ENDF_TextualInformations) {
          specialJEFFReportMFsMTs(materialId, endfRefs.getMAT(), (ENDF_TextualInformations) data);
        } else if (data instanceof MaterialResonancesData) {
          specialJEFFReportMF2(materialId, (MaterialResonancesData) data);
        }
      } else if (ConsoleFormatFilterOutput.SPECIAL_SFCOMPO.equalsIgnoreCase(specialCode)) {
        if (data instanceof NubaseLine) {
          specialSFCompo((NubaseLine) data);
        }
      } else if (ConsoleFormatFilterOutput.SPECIAL_LEGENDRE_P1.equalsIgnoreCase(specialCode)) {
        if (data instanceof PolynomialDistribution) {
          specialLegendreP1(refs, (PolynomialDistribution) data);
        }
      } else if (ConsoleFormatFilterOutput.SPECIAL_JANIS78.equalsIgnoreCase(specialCode)) {
        if (data instanceof EXFOR_Data) {
          specialJANIS78((EXFOR_Data) data);
        }
      }
    } catch (IOException ioe) {
      throw new FormatFilterOutputException(ioe);
    }
  }

  @Override
  public ArcDicProvider getDicProvider() {
    // Asks the factory for a provider on every call, passing dictsPath, which may be null.
    return ArcDicProviderFactory.getArcDicProvider(dictsPath);
  }

  @Override
  public void setOverwriteRelativesRefs(RelativesRefs relRefs) {
    // Only affects the verbose echo in put.
    this.overwriteRefs = relRefs;
  }

  /**
   * Writes a prolog line on creation and an epilog line on close.
   */
  private static class PrintWriterDecorator extends PrintWriter {

    /**
     * Printed by close() before the wrapped writer is closed; an empty string gives a final empty
     * line.
     */
    private final String epilog;

    /**
     * All writes are forwarded to the wrapped writer. The prolog is printed to it at once, so the
     * header comes before any data, and the wrapped writer is closed along with this one.
     */
    public PrintWriterDecorator(PrintWriter out, String prolog, String epilog) {
      super(out);
      this.epilog = epilog;

      out.println(prolog);
    }

    @Override
    public void close() {
      // Must come before super.close(), which flushes and closes the wrapped writer.
      println(epilog);
      super.close();
    }
  }
}
