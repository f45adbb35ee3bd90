/*
 * Converts EXFOR data tables into EASY text files: an ACC index line per converted data set plus
 * SIG lines holding its points, written under an output root. Data arrive through put; only
 * EXFOR_Data instances carrying a DATA or DATA-CM dependent heading and a single-component
 * reaction are converted. For these, exforToEASYColumns maps variables to fixed point columns, the
 * reaction is shortened and looked up in the REAC3 dictionary, and bibliography supplies the
 * institute and year. Every outcome is counted in conversionStats and rejected data sets are
 * logged. close writes the counts and must come after all put calls.
 */
package org.brametro.janis.format.easy;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.data.dictionaries.quantities.NewQuantityCode;
import org.brametro.janis.data.dictionaries.quantities.NewReactionTypeCode;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.IsomereCodesMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBSection;
import org.brametro.janis.format.exfor.data.EXFOR_BIBSectionHelper;
import org.brametro.janis.format.exfor.data.EXFOR_Data;
import org.brametro.janis.format.exfor.data.EXFOR_DataId;
import org.brametro.janis.format.exfor.data.EXFOR_DataVariables;
import org.brametro.janis.format.exfor.data.EXFOR_Subentry;
import org.brametro.janis.format.exfor.data.institutes.EXFOR_Institute;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;
import org.brametro.janis.format.exfor.data.reference.EXFOR_AbstractReference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_Reference;
import org.brametro.janis.format.exfor.helpers.EXFOR_ColumnsFormat_Columns;
import org.brametro.janis.format.exfor.helpers.EXFOR_ColumnsFormat_Point;
import org.brametro.janis.format.exfor.helpers.EXFOR_ColumnsFormatsHelper;
import org.brametro.janis.format.exfor.helpers.NotConvertibleException;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.SIUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Units;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.stats.Stats1D;

public class EASYFilterOutput implements BaseFormatFilterOutput {

  /**
   * Both the ACC and SIG output files are written in ISO-8859-1, which encodes one byte per
   * character.
   */
  private static final Charset ACC_FILES_CHARSET = StandardCharsets.ISO_8859_1;

  private static final Charset SIG_FILES_CHARSET = StandardCharsets.ISO_8859_1;

  private static final Charset CONVERSION_LOG_CHARSET = StandardCharsets.UTF_8;

  /**
   * Shared dictionary source used to check particle codes, reaction type codes and unit family
   * codes, and to resolve heading codes into variables.
   */
  private final ArcDicProvider arcDicProvider = ArcDicResourceProvider.INSTANCE;

  /**
   * Root of the output tree; target folders, the conversion log and getLogPath all resolve against
   * it.
   */
  private final Path easyRoot;

  /**
   * Maps a short reaction string built by exforToReactionShort to a REAC3 code; a miss yields an
   * empty code.
   */
  private final REAC3Dic reac3Dic;

  /**
   * Open for the life of the object: created in the constructor, flushed by commit and rollback,
   * and closed by close.
   */
  private final PrintWriter conversionLogWriter;

  /**
   * Prefix for each log line, reset to the short data id at the start of each putData so messages
   * name the data set that caused them.
   */
  private String conversionLogCurrentRefs;

  /**
   * Counts one outcome per dependent heading group: "Converted", a rejection message, a skipped
   * main heading or a reaction combination.
   */
  private final Stats1D<String> conversionStats;

  /**
   * Order matters: the REAC3 dictionary is read first, then the root is created, then the log is
   * opened inside it, so a bad dictionary path fails before anything is written.
   */
  public EASYFilterOutput(String easyPath, String reac3FilePath) throws BaseException {
    try {
      Path reac3File = Paths.get(reac3FilePath);
      // Any Throwable from reading, including runtime errors from a malformed file, becomes a
      // BaseException.
      reac3Dic = REAC3DicReader.read(reac3File);

    } catch (Throwable t) {
      throw new BaseException("Cannot read REAC3 dictionary", t);
    }
    easyRoot = Paths.get(easyPath);
    try {
      Files.createDirectories(easyRoot);
    } catch (IOException e) {
      throw new BaseException("Cannot create output EASY directory", e);
    }
    try {
      Path conversionLogFile = easyRoot.resolve("conversion_log.txt");
      // Files.newBufferedWriter with no open options creates or truncates the file, so each run
      // starts a fresh conversion log.
      conversionLogWriter = new PrintWriter(Files.newBufferedWriter(conversionLogFile, CONVERSION_LOG_CHARSET));
    } catch (IOException e) {
      throw new BaseException("Cannot open output conversion log file", e);
    }
    // Placeholder prefix for any log line written before the first data set arrives.
    conversionLogCurrentRefs = "<none>";
    conversionStats = new Stats1D<>();
  }

  @Override
  public void close() throws BaseException {
    conversionLogWriter.println("---- Conversion rate -----------");
    conversionStats.print(conversionLogWriter);
    conversionLogWriter.close();
  }

  @Override
  public void commit() throws BaseException {
    // Only the log is flushed; ACC and SIG lines are already on disk because each is written
    // through a writer closed right after use.
    conversionLogWriter.flush();
  }

  @Override
  public void rollback() throws BaseException {
    // Flushes the log just as commit does; lines already appended to ACC and SIG files are left in
    // place.
    conversionLogWriter.flush();
  }

  @Override
  public Path getLogPath() {
    // Returns the output root, which holds the conversion log file.
    return easyRoot;
  }

  /**
   * Log lines have three fields separated by " ; ": current data reference, message class and
   * message, e.g. an exception message and its value.
   */
  private void log(String msgClass, String msg) {
    conversionLogWriter.println(conversionLogCurrentRefs + " ; " + msgClass + " ; " + msg);
  }

  @Override
  public void setOverwriteRelativesRefs(RelativesRefs relRefs) {
    // Not used
  }

  @Override
  public ArcDicProvider getDicProvider() throws FormatFilterOutputException {
    return arcDicProvider;
  }

  /**
   * Null data is ignored; subentries are accepted and dropped; any other Data type aborts with an
   * exception naming its class.
   */
  @Override
  public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location)
      throws FormatFilterOutputException {
    if (data == null) {
      return;
    }
    if (data instanceof EXFOR_Subentry) {
      putSubentry((EXFOR_Subentry) data);
    } else if (data instanceof EXFOR_Data) {
      putData((EXFOR_Data) data);
    } else {
      throw new FormatFilterOutputException("Unexpected data : " + data.getClass());
    }
  }

  private void putSubentry(EXFOR_Subentry subentry) {
    // Not used for EASY
  }

  /**
   * Handles one data table, which may hold several dependent heading groups; each group is
   * converted or rejected on its own, so one table can add several lines to an ACC file.
   */
  private void putData(EXFOR_Data exforData) throws FormatFilterOutputException {
    EXFOR_DataId exforDataId = exforData.getEXFOR_DataId();
    // Set before any group is processed so every log line from this table carries its short id.
    conversionLogCurrentRefs = exforData.getEXFOR_DataId().toShortString();
    EXFOR_DataVariables exforVariables = exforData.getVariables();
    List<EXFOR_DataVariables.HeadingsGroup> headingGroups = exforVariables.getGroupsDependant();
    for (EXFOR_DataVariables.HeadingsGroup yGroup : headingGroups) {
      String mainHeadingCode = yGroup.getMainHeading().getDataHeadingCode();
      // Only plain DATA and DATA-CM groups are converted; any other main heading is counted under
      // its own code and skipped.
      if (!"DATA".equals(mainHeadingCode) && !"DATA-CM".equals(mainHeadingCode)) {
        conversionStats.inc("Main heading " + mainHeadingCode);
        continue;
      }
      EXFOR_Reaction reaction = exforData.getDescribedReaction(yGroup);
      List<EXFOR_ReactionImpl> reactionComponents = reaction.getComponents();
      // A single component means a simple reaction; combined reactions go to the else branch and
      // are only counted.
      if (reactionComponents.size() == 1) {
        EXFOR_ReactionImpl reactionSimple = reactionComponents.get(0);
        try {
          String sf2 = reactionSimple.getSF(2);
          MaterialId targetMaterialId = reactionSimple.getTargetMaterialId();
          // Only chartable targets can be placed in the Z/A folder tree and ACC file names, so any
          // other target is rejected here.
          if (!(targetMaterialId instanceof ChartableMaterialId)) {
            throw new NotConvertibleException("Target material", targetMaterialId.toShortString());
          }
          ChartableMaterialId chartableTargetMaterialId = (ChartableMaterialId) targetMaterialId;
          EASYFlags flags = new EASYFlags();
          // Builds the column layout and records the energy, angle and dummy-energy flags as a
          // side effect; it throws when the quantity or a required variable is missing.
          EXFOR_ColumnsFormat_Columns easyColumns = exforToEASYColumns(exforVariables, reactionSimple, yGroup, flags);
          // Relative flag comes from a "REL" general modifier on the reaction.
          flags.setRelative(reactionSimple.getGeneralModifiers().indexOf("REL") >= 0);

          EXFOR_ColumnsFormatsHelper.Result extracted = EXFOR_ColumnsFormatsHelper.getPoints(exforData, yGroup,
              easyColumns);
          List<EXFOR_ColumnsFormat_Point> points = extracted.getPointsList();
          int nbPoints = points.size();
          // Flag is complete when every available point was extracted; e.g. 40 extracted of 42
          // available leaves it false and the SIG prolog marks '*'.
          flags.setComplete(nbPoints == extracted.getNbPointsAvailable());

          // Short reaction string feeds both the ACC line and the REAC3 lookup.
          String reactionShort = exforToReactionShort(reactionSimple);
          String reac3 = exforToREAC3(reactionShort);
          String cindaCode = exforToCINDA(reactionSimple);

          EXFOR_BIBSection bibSection001 = exforData.getSubentry001().getBibSection();
          EXFOR_BIBSection bibSection = exforData.getSubentry().getBibSection();
          // INSTITUTE is looked up across subentry 001 and this subentry for the data pointer;
          // only the first code of the first coded value is used, and null is kept when the
          // keyword or its code list is absent.
          EXFOR_BIBCodedInformation institutes = (EXFOR_BIBCodedInformation) EXFOR_BIBSectionHelper
              .getKeywordFirstCodedValue(bibSection001, bibSection, "INSTITUTE", exforDataId.getPointer(), false);
          EXFOR_Institute institute = null;
          if (institutes == null) {
            institute = null;
          } else {
            List<EXFOR_BIBAbstractCode> lst = institutes.getCodes();
            if (!lst.isEmpty()) {
              institute = (EXFOR_Institute) lst.get(0);
            } else {
              institute = null;
            }
          }

          // Year is taken from the reference date of the first component of the first REFERENCE
          // value, or stays null when the keyword is absent.
          EXFOR_AbstractReference references = (EXFOR_AbstractReference) EXFOR_BIBSectionHelper
              .getKeywordFirstCodedValue(bibSection001, bibSection, "REFERENCE", exforDataId.getPointer(), false);
          Integer year = null;
          if (references == null) {
            year = null;
          } else {
            EXFOR_Reference ref = (EXFOR_Reference) references.getComponents().get(0);
            year = ref.getReferenceDate().getYear();
          }
          // Energy bounds are filled only when the range is non-empty and both ends are in units
          // homogeneous with the electronvolt, converted to eV; otherwise both stay null and the
          // ACC line gets zero placeholders.
          ValueRange energyRange = exforData.getEnergyRange();
          BigDecimal eMin = null;
          BigDecimal eMax = null;
          if (energyRange != null && !energyRange.isEmpty()) {
            Value min = energyRange.getMin();
            Value max = energyRange.getMax();
            if (min.getUnit().isHomogeneous(NuclearUnit.ELECTRONVOLT)
                && max.getUnit().isHomogeneous(NuclearUnit.ELECTRONVOLT)) {
              eMin = energyRange.getMin().bigDecimalValue(NuclearUnit.ELECTRONVOLT);
              eMax = energyRange.getMax().bigDecimalValue(NuclearUnit.ELECTRONVOLT);
            }
          }
          // Both lines are built before any file is touched, so a target type rejected there
          // leaves no partial output.
          String accLine = generateACCLine(exforDataId, chartableTargetMaterialId, reactionShort, reac3, cindaCode,
              flags, institute, year, nbPoints, eMin, eMax);
          String sigLineProlog = generateSIGLineProlog(exforDataId, chartableTargetMaterialId, reac3, flags, institute,
              year);
          // Creates the folder tree if needed; throws NotConvertibleException for particle codes
          // the dictionary does not know or disallows for SF2.
          Path targetFolder = getTargetFolder(sf2, chartableTargetMaterialId);
          String accFileName = generateACCFileName(chartableTargetMaterialId);
          Path accFile = targetFolder.resolve(accFileName);

          // CREATE and APPEND let every data set on the same target add one line to a shared ACC
          // file, across calls and runs.
          try (BufferedWriter accWriter = Files.newBufferedWriter(accFile, ACC_FILES_CHARSET,
              StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            accWriter.write(accLine + "\n");
          }

          String sigFileName = generateSIGFileName(exforDataId);
          Path sigFile = targetFolder.resolve(sigFileName);

          // SIG files are named by accession number, so all subentries of one entry with the same
          // incident particle and target append to the same file.
          try (BufferedWriter sigWriter = Files.newBufferedWriter(sigFile, SIG_FILES_CHARSET, StandardOpenOption.CREATE,
              StandardOpenOption.APPEND)) {
            for (EXFOR_ColumnsFormat_Point point : points) {
              sigWriter.write(sigLineProlog);
              sigWriter.write(generateSIGPoint(point));
              // Writes character code 10, a line feed, ending each point line.
              sigWriter.write(10);
            }
          }
          conversionStats.inc("Converted");
        } catch (NotConvertibleException e) {
          log(e.getMessage(), e.getValue());
          conversionStats.inc(e.getMessage());
        } catch (IOException e) {
          throw new FormatFilterOutputException(e);
        }

      } else {
        // Walks the combined reaction in infix order only to build a description for the
        // statistics key.
        EXFOR_ReactionVisitor_EASY reactionVisitor = new EXFOR_ReactionVisitor_EASY();
        reaction.acceptInfix(reactionVisitor);
        conversionStats.inc("Reaction combination " + reactionVisitor.getDebugString());
      }
    }
  }

  /**
   * Builds easyRoot/ZA-<sf2 lowercase>/Z<zzz>/A<aaa>; e.g. SF2 "N" on iron-56 gives
   * ZA-n/Z026/A056, a natural target gives A000, a compound gives "A" plus its compound code.
   */
  private Path getTargetFolder(String sf2, ChartableMaterialId materialId) throws NotConvertibleException, IOException {
    // SF2 must be a known particle code in the dictionary and flagged as allowed for SF2, else the
    // data set is rejected.
    if (!arcDicProvider.getParticlesCodes().containsKey(sf2)) {
      throw new NotConvertibleException("Heavy incident particle", sf2);
    }
    if (!arcDicProvider.getParticlesCodes().getParticleCode(sf2).isAllowedForSF2()) {
      throw new NotConvertibleException("Incident particle code not allowed for SF2 ?", sf2);
    }
    String incidentStr = "ZA-" + sf2.toLowerCase();
    String zStr = "Z" + StringToolbox.rightJustisfy(materialId.getZ(), 3, '0');
    String aStr;
    switch (materialId.getType()) {
    case ISOTOPIC:
      IsotopeMaterialId isoId = (IsotopeMaterialId) materialId;
      aStr = "A" + StringToolbox.rightJustisfy(isoId.getA(), 3, '0');
      break;
    case NATURAL:
      aStr = "A000";
      break;
    case COMPOUND:
      CompoundMaterialId compId = (CompoundMaterialId) materialId;
      aStr = "A" + compId.getCompoundCode();
      break;
    default:
      throw new NotConvertibleException("Target material", materialId.toShortString());
    }
    // createDirectories succeeds when the folder already exists, so repeated data sets on one
    // target reuse it.
    Path aFolder = easyRoot.resolve(incidentStr).resolve(zStr).resolve(aStr);
    Files.createDirectories(aFolder);
    return aFolder;
  }

  /**
   * Uses the same Z and A parts as getTargetFolder; e.g. iron-56 gives "Z026A056.ACC", natural
   * iron "Z026A000.ACC".
   */
  private String generateACCFileName(ChartableMaterialId materialId) throws NotConvertibleException {
    String zStr = "Z" + StringToolbox.rightJustisfy(materialId.getZ(), 3, '0');
    String aStr;
    switch (materialId.getType()) {
    case ISOTOPIC:
      IsotopeMaterialId isoId = (IsotopeMaterialId) materialId;
      aStr = "A" + StringToolbox.rightJustisfy(isoId.getA(), 3, '0');
      break;
    case NATURAL:
      aStr = "A000";
      break;
    case COMPOUND:
      CompoundMaterialId compId = (CompoundMaterialId) materialId;
      aStr = "A" + compId.getCompoundCode();
      break;
    default:
      throw new NotConvertibleException("Target material", materialId.toShortString());
    }
    return zStr + aStr + ".ACC";
  }

  /**
   * SIG file name is the transformed accession number plus ".SIG", with no subaccession part.
   */
  private String generateSIGFileName(EXFOR_DataId dataId) {
    return transformAccessionNumber(dataId.getAccessionNumber()) + ".SIG";
  }

  /**
   * Upper-cases the first character and replaces it through the fixed table below; characters not
   * listed, such as digits, stay as upper-cased, and the rest of the number is kept. Needs a
   * non-empty string, since charAt(0) is read first.
   */
  private String transformAccessionNumber(String exforAccessionNumber) {
    char first = Character.toUpperCase(exforAccessionNumber.charAt(0));
    switch (first) {
    case 'A':
      first = '5';
      break;
    case 'B':
      first = '9';
      break;
    case 'C':
      first = '6';
      break;
    case 'D':
      first = '9';
      break;
    case 'E':
      first = '9';
      break;
    case 'F':
      first = '9';
      break;
    case 'G':
      first = '9';
      break;
    case 'H':
      first = 'h';
      break;
    case 'J':
      first = '9';
      break;
    case 'K':
      first = 'k';
      break;
    case 'L':
      first = 'l';
      break;
    case 'M':
      first = '9';
      break;
    case 'N':
      first = 'n';
      break;
    case 'O':
      first = '7';
      break;
    case 'P':
      first = '9';
      break;
    case 'Q':
      first = 'q';
      break;
    case 'R':
      first = '9';
      break;
    case 'S':
      first = '9';
      break;
    case 'T':
      first = '9';
      break;
    case 'V':
      first = '8';
      break;
    default:
      break;
    }
    // Adding a char to a String concatenates it, giving the replaced first character followed by
    // the untouched remainder.
    return first + exforAccessionNumber.substring(1);
  }

  /**
   * Builds "(SF2,SF3)" plus an optional product suffix, then SF5 to SF8 separated by commas. A
   * comma is written before a field whenever it or any later field is present, so a missing middle
   * field leaves an empty slot: SF5 null with SF6 "DA" gives "(N,EL),,DA".
   */
  private String exforToReactionShort(EXFOR_ReactionImpl reaction) {
    StringBuilder reactionShort = new StringBuilder();
    reactionShort.append('(');
    reactionShort.append(reaction.getSF(2));
    reactionShort.append(',');
    reactionShort.append(reaction.getSF(3));
    reactionShort.append(')');
    // No product id leaves the reaction without a suffix.
    MaterialId productId = reaction.getProductMaterialId();
    if (productId != null) {
      switch (productId.getType()) {
      case ISOTOPIC:
        // Skips the leading Z digits, an optional '-', the element letters, an optional '-' and
        // the mass digits of SF4, and appends whatever remains; e.g. "27-CO-58-M" appends "-M",
        // giving "(N,G)-M", while "27-CO-58" appends nothing.
        char[] sf4 = reaction.getSF(4).toCharArray();
        int i = 0;
        while (i < sf4.length) {
          if (sf4[i] >= '0' && sf4[i] <= '9') {
            i++;
          } else {
            break;
          }
        }
        if (i < sf4.length) {
          if (sf4[i] == '-') {
            i++;
          }
        }
        while (i < sf4.length) {
          if (sf4[i] >= 'A' && sf4[i] <= 'Z') {
            i++;
          } else {
            break;
          }
        }
        if (i < sf4.length) {
          if (sf4[i] == '-') {
            i++;
          }
        }
        while (i < sf4.length) {
          if (sf4[i] >= '0' && sf4[i] <= '9') {
            i++;
          } else {
            break;
          }
        }
        // Only a leftover after the mass number is appended; the element and mass themselves are
        // already implied by the target folder.
        if (i < sf4.length) {
          reactionShort.append(reaction.getSF(4).substring(i));
        }
        break;
      // Isomeric-code products append '-' followed by their isomeric codes.
      case ISOMERECODES:
        IsomereCodesMaterialId isoCodesId = (IsomereCodesMaterialId) productId;
        reactionShort.append('-');
        reactionShort.append(isoCodesId.getIsomericCodes());
        break;
      default:
        break;
      }
    }
    // The fields are read with getSF(n) each time instead of being cached; each test looks ahead
    // so no trailing comma is written, e.g. SF5 "SIG" alone gives ",SIG".
    if (reaction.getSF(5) != null || reaction.getSF(6) != null || reaction.getSF(7) != null
        || reaction.getSF(8) != null) {
      reactionShort.append(',');
    }
    if (reaction.getSF(5) != null) {
      reactionShort.append(reaction.getSF(5));
    }
    if (reaction.getSF(6) != null || reaction.getSF(7) != null || reaction.getSF(8) != null) {
      reactionShort.append(',');
    }
    if (reaction.getSF(6) != null) {
      reactionShort.append(reaction.getSF(6));
    }
    if (reaction.getSF(7) != null || reaction.getSF(8) != null) {
      reactionShort.append(',');
    }
    if (reaction.getSF(7) != null) {
      reactionShort.append(reaction.getSF(7));
    }
    if (reaction.getSF(8) != null) {
      reactionShort.append(',');
    }
    if (reaction.getSF(8) != null) {
      reactionShort.append(reaction.getSF(8));
    }
    return reactionShort.toString();
  }

  /**
   * An empty result instead of null lets the ACC and SIG builders pad it to three blanks.
   */
  private String exforToREAC3(String x4ReactionShort) {
    String reac3 = reac3Dic.getREAC3(x4ReactionShort);
    if (reac3 == null) {
      reac3 = "";
    }
    return reac3;
  }

  /**
   * Looks up the reaction type code of the dic236 quantity; an absent quantity or an unknown code
   * yields an empty string instead of an exception.
   */
  private String exforToCINDA(EXFOR_ReactionImpl exforReaction) {
    NewQuantityCode quantityCode = exforReaction.getDic236Quantity();
    if (quantityCode == null) {
      return "";
    } else {
      String reacTypeCodeStr = quantityCode.getReactionTypeCode();
      if (arcDicProvider.getNewReactionTypeCodes().containsKey(reacTypeCodeStr)) {
        NewReactionTypeCode reacType = arcDicProvider.getNewReactionTypeCodes()
            .getNewReactionTypeCode(reacTypeCodeStr);
        return reacType.getNewCindaQuantity();
      } else {
        return "";
      }
    }
  }

  /**
   * Builds one fixed-width ACC line: dotted accession and subaccession with pointer, Z, A, padded
   * reaction, relative flag, REAC3 and CINDA codes, fixed bound markers, lab, two-digit year,
   * point count and energy bounds. Field widths set column positions, so changing one shifts all
   * later fields.
   */
  private String generateACCLine(EXFOR_DataId dataId, ChartableMaterialId targetMaterialId, String reactionShort,
      String reac3, String cindaCode, EASYFlags flags, EXFOR_Institute lab, Integer year, int nbPoints, BigDecimal eMin,
      BigDecimal eMax) throws NotConvertibleException {
    StringBuilder sb = new StringBuilder();
    // Gives e.g. "51234.005-0" when no pointer is set: transformed accession, subaccession padded
    // to three zeros, then the pointer character or '0'.
    sb.append(transformAccessionNumber(dataId.getAccessionNumber()));
    sb.append('.');
    sb.append(StringToolbox.rightJustisfy(dataId.getSubaccessionNumber(), 3, '0'));
    sb.append('-');
    sb.append(dataId.getPointer() == null ? '0' : dataId.getPointer().charValue());
    sb.append(' ');
    // Z and A are blank-padded here, unlike the zero-padded folder and file names.
    sb.append(StringToolbox.rightJustisfy(targetMaterialId.getZ(), 3, ' '));
    sb.append(' ');
    switch (targetMaterialId.getType()) {
    case ISOTOPIC:
      IsotopeMaterialId isoId = (IsotopeMaterialId) targetMaterialId;
      sb.append(StringToolbox.rightJustisfy(isoId.getA(), 3, ' '));
      break;
    case NATURAL:
      sb.append("  0");
      break;
    case COMPOUND:
      CompoundMaterialId compId = (CompoundMaterialId) targetMaterialId;
      sb.append(StringToolbox.rightJustisfy(compId.getCompoundCode(), 3, ' '));
      break;
    default:
      throw new NotConvertibleException("Target material", targetMaterialId.toShortString());
    }
    sb.append(' ');
    sb.append(StringToolbox.leftJustisfy(reactionShort, 31, ' '));
    sb.append(flags.isRelative() ? 'R' : ' ');
    sb.append(' ');
    sb.append(StringToolbox.leftJustisfy(reac3, 3));
    sb.append(' ');
    sb.append(StringToolbox.leftJustisfy(cindaCode, 3));
    sb.append(' ');
    // Fixed wide bounds written as text for every line, followed by a constant 'F'.
    sb.append(" -1.00E+30 ");
    sb.append("  1.00E+30 ");
    sb.append('F');
    sb.append("                  "); // 18 blanks
    sb.append(lab != null ? StringToolbox.leftJustisfy(lab.getCode().substring(4), 3) : "   ");
    // Two-digit year: 1998 gives "98", 2005 gives "05"; an unknown year leaves two blanks.
    sb.append(year != null ? StringToolbox.rightJustisfy(year % 100, 2, '0') : "  ");
    sb.append(' ');
    sb.append(StringToolbox.rightJustisfy(nbPoints, 5, ' '));

    // Each bound takes eight characters with two exponent digits; a missing bound writes a zero
    // value of the same width so later columns stay aligned.
    if (eMin != null) {
      sb.append(EASYNumericalFormat.formatBigDecimal(eMin, 8, 2));
    } else {
      sb.append(" 0.0E+00");
    }
    if (eMax != null) {
      sb.append(EASYNumericalFormat.formatBigDecimal(eMax, 8, 2));
    } else {
      sb.append(" 0.0E+00");
    }

    sb.append("     "); // 5 blanks
    return sb.toString();
  }

  /**
   * Builds the part of a SIG line shared by every point of one data set: Z, A, REAC3 code, flag
   * characters, lab, year and the transformed accession with three-digit subaccession. It is built
   * once and reused for each point.
   */
  private String generateSIGLineProlog(EXFOR_DataId dataId, ChartableMaterialId targetMaterialId, String reac3,
      EASYFlags flags, EXFOR_Institute lab, Integer year) throws NotConvertibleException {
    StringBuilder sb = new StringBuilder();
    sb.append(StringToolbox.rightJustisfy(targetMaterialId.getZ(), 3, ' '));
    switch (targetMaterialId.getType()) {
    case ISOTOPIC:
      IsotopeMaterialId isoId = (IsotopeMaterialId) targetMaterialId;
      sb.append(StringToolbox.rightJustisfy(isoId.getA(), 3, ' '));
      break;
    case NATURAL:
      sb.append("  0");
      break;
    case COMPOUND:
      CompoundMaterialId compId = (CompoundMaterialId) targetMaterialId;
      sb.append(StringToolbox.rightJustisfy(compId.getCompoundCode(), 3, ' '));
      break;
    default:
      throw new NotConvertibleException("Target material", targetMaterialId.toShortString());
    }
    sb.append(StringToolbox.leftJustisfy(reac3, 3));
    // Relative data is marked with '*' here, while the ACC line marks it with 'R'.
    sb.append(flags.isRelative() ? '*' : ' ');
    sb.append("  ");
    // '*' marks incomplete extraction, as set from the available-point count in putData.
    sb.append(flags.isComplete() ? ' ' : '*');
    sb.append(flags.getAngleReferenceFrame());
    // Dummy energy takes precedence over an energy range when both flags are set.
    sb.append(flags.isDummyEnergy() ? 'D' : flags.isEnergyRange() ? 'E' : ' ');
    sb.append(flags.isReactionRatio() ? 'R' : ' ');
    sb.append("    ");
    sb.append(lab != null ? StringToolbox.rightJustisfy(lab.getCode().substring(4), 3) : "   ");
    sb.append(year != null ? StringToolbox.rightJustisfy(year % 100, 2, '0') : "  ");
    // Accession and subaccession are joined with no separator, unlike the dotted form in the ACC
    // line.
    sb.append(transformAccessionNumber(dataId.getAccessionNumber()));
    sb.append(StringToolbox.rightJustisfy(dataId.getSubaccessionNumber(), 3, '0'));
    return sb.toString();
  }

  /**
   * Writes seven fields of eleven characters: point values 0 to 7 with index 3 left out. A null
   * value becomes eleven blanks so later fields keep their positions.
   */
  private String generateSIGPoint(EXFOR_ColumnsFormat_Point point) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 8; i++) {
      if (i == 3) {
        continue;
      }
      BigDecimal bd = point.getValue(i);
      // Columns left unset in exforToEASYColumns may read back as null and are then written as
      // blanks.
      if (bd == null) {
        sb.append("           ");
      } else {
        sb.append(EASYNumericalFormat.formatBigDecimal(bd, 11, 2));
      }
    }
    return sb.toString();
  }

  /**
   * Chooses the source variable and target unit for each of eight point columns according to the
   * quantity's dic236 unit family code: column 0 incident energy in eV, column 2 secondary energy
   * in eV, column 4 angle in degrees, column 6 the measured value, which is the only one marked
   * required. Rejects the data set when the quantity, its family code or a needed variable is
   * missing, and sets the energy, dummy and angle-frame flags along the way.
   */
  private EXFOR_ColumnsFormat_Columns exforToEASYColumns(EXFOR_DataVariables vars, EXFOR_ReactionImpl x4Reaction,
      EXFOR_DataVariables.HeadingsGroup yGroup, EASYFlags flags) throws NotConvertibleException {
    EXFOR_ColumnsFormat_Columns result = new EXFOR_ColumnsFormat_Columns(8);
    // E-LVL and EN-DUMMY have no Variable constant here, so they are resolved from their heading
    // codes through the dictionary.
    Variable eLvl = EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider, "E-LVL");
    Variable enDummy = EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider, "EN-DUMMY");
    Unit unitDegree = Units.getInstance().getFromSymbol("°");
    // Without a known quantity no family code exists, so the data set is rejected with the
    // expanded quantity text.
    if (x4Reaction.getDic236Quantity() == null) {
      throw new NotConvertibleException("Unknown quantity", x4Reaction.getDic236QuantityExpandedStr());
    }
    String unitFamilyCodeStr = x4Reaction.getDic236Quantity().getFamilyCode();
    // The family code must exist in the dictionary before it is matched against the four supported
    // codes.
    if (!arcDicProvider.getUnitFamilyCodes().containsKey(unitFamilyCodeStr)) {
      throw new NotConvertibleException("Unknown dic236 unit family code", unitFamilyCodeStr);
    }
    // Family B: value in barn against incident energy, preferring E, then E_CM, then EN-DUMMY,
    // which also sets the dummy flag.
    if ("B".equals(unitFamilyCodeStr)) {
      if (vars.hasVariable(Variable.E)) {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
      } else if (vars.hasVariable(Variable.E_CM)) {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
      } else if (vars.hasVariable(enDummy)) {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(enDummy), NuclearUnit.ELECTRONVOLT);
        flags.setDummyEnergyFlag();
      } else {
        throw new NotConvertibleException("Missing variable", "Quantity unit family code [B] : E or E_CM");
      }
      // An incident energy given as a range sets the energy range flag, shown as 'E' in the SIG
      // prolog unless dummy energy is set.
      if (result.getHeadingsGroup(0).isRange()) {
        flags.setEnergyRange();
      }

      result.setColumn(6, yGroup, NuclearUnit.BARN);
      result.setRequired(6, true);

      // Optional column
      if (vars.hasVariable(Variable.E_PRIME)) {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME), NuclearUnit.ELECTRONVOLT);
      } else if (vars.hasVariable(Variable.E_PRIME_CM)) {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM), NuclearUnit.ELECTRONVOLT);
      } else if (vars.hasVariable(eLvl)) {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(eLvl), NuclearUnit.ELECTRONVOLT);
      }

    } else if ("DA".equals(unitFamilyCodeStr)) {
      if (vars.hasVariable(Variable.E)) {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
      } else if (vars.hasVariable(Variable.E_CM)) {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
      } else {
        throw new NotConvertibleException("Missing variable", "Quantity unit family code [DA] : E or E_CM");
      }
      if (result.getHeadingsGroup(0).isRange()) {
        flags.setEnergyRange();
      }

      // The first present angle variable wins; MU and ANG set the LAB frame, MU_CM and ANG_CM set
      // CM, and all four are converted to degrees.
      if (vars.hasVariable(Variable.MU)) {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.MU), unitDegree);
        flags.setAngleReferenceFrameLAB();
      } else if (vars.hasVariable(Variable.MU_CM)) {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.MU_CM), unitDegree);
        flags.setAngleReferenceFrameCM();
      } else if (vars.hasVariable(Variable.ANG)) {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.ANG), unitDegree);
        flags.setAngleReferenceFrameLAB();
      } else if (vars.hasVariable(Variable.ANG_CM)) {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.ANG_CM), unitDegree);
        flags.setAngleReferenceFrameCM();
      } else {
        throw new NotConvertibleException("Missing variable",
            "Quantity unit family code [DA] : MU or MU_CM or ANG or ANG_CM");
      }

      // The result column is required, so points without a value there are left out by the
      // extraction helper.
      result.setColumn(6, yGroup, NuclearUnit.BARN.divide(SIUnit.STERADIAN));
      result.setRequired(6, true);

      // Optional column
      if (vars.hasVariable(Variable.E_PRIME)) {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME), NuclearUnit.ELECTRONVOLT);
      } else if (vars.hasVariable(Variable.E_PRIME_CM)) {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM), NuclearUnit.ELECTRONVOLT);
      } else if (vars.hasVariable(eLvl)) {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(eLvl), NuclearUnit.ELECTRONVOLT);
      }

    } else if ("DE".equals(unitFamilyCodeStr)) {
      if (vars.hasVariable(Variable.E)) {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
      } else if (vars.hasVariable(Variable.E_CM)) {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
      } else {
        throw new NotConvertibleException("Missing variable", "Quantity unit family code [DE] : E or E_CM");
      }
      if (result.getHeadingsGroup(0).isRange()) {
        flags.setEnergyRange();
      }

      if (vars.hasVariable(Variable.E_PRIME)) {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME), NuclearUnit.ELECTRONVOLT);
      } else if (vars.hasVariable(Variable.E_PRIME_CM)) {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM), NuclearUnit.ELECTRONVOLT);
      } else {
        throw new NotConvertibleException("Missing variable", "Quantity unit family code [DE] : E_PRIME or E_PRIME_CM");
      }

      // Barn divided by electronvolt, matching the eV units of columns 0 and 2.
      result.setColumn(6, yGroup, NuclearUnit.BARN.divide(NuclearUnit.ELECTRONVOLT));
      result.setRequired(6, true);

    } else if ("DAE".equals(unitFamilyCodeStr)) {
      if (vars.hasVariable(Variable.E)) {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
      } else if (vars.hasVariable(Variable.E_CM)) {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
      } else {
        throw new NotConvertibleException("Missing variable", "Quantity unit family code [DAE] : E or E_CM");
      }
      if (result.getHeadingsGroup(0).isRange()) {
        flags.setEnergyRange();
      }

      if (vars.hasVariable(Variable.E_PRIME)) {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME), NuclearUnit.ELECTRONVOLT);
      } else if (vars.hasVariable(Variable.E_PRIME_CM)) {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM), NuclearUnit.ELECTRONVOLT);
      } else {
        throw new NotConvertibleException("Missing variable",
            "Quantity unit family code [DAE] : E_PRIME or E_PRIME_CM");
      }

      if (vars.hasVariable(Variable.MU)) {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.MU), unitDegree);
        flags.setAngleReferenceFrameLAB();
      } else if (vars.hasVariable(Variable.MU_CM)) {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.MU_CM), unitDegree);
        flags.setAngleReferenceFrameCM();
      } else if (vars.hasVariable(Variable.ANG)) {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.ANG), unitDegree);
        flags.setAngleReferenceFrameLAB();
      } else if (vars.hasVariable(Variable.ANG_CM)) {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.ANG_CM), unitDegree);
        flags.setAngleReferenceFrameCM();
      } else {
        throw new NotConvertibleException("Missing variable",
            "Quantity unit family code [DAE] : MU or MU_CM or ANG or ANG_CM");
      }

      result.setColumn(6, yGroup, NuclearUnit.BARN.divide(SIUnit.STERADIAN.multiply(NuclearUnit.ELECTRONVOLT)));
      result.setRequired(6, true);

    } else {
      // Any other family code known to the dictionary is still rejected and counted under its own
      // code.
      throw new NotConvertibleException("Unsupported Quantity unit family code", unitFamilyCodeStr);
    }

    return result;
  }

}
