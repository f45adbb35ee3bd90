/*
 * Converts EXFOR data tables into EASY-style fixed-column text files under a root folder, and
 * keeps a conversion log with outcome counts. put hands each EXFOR_Data to putData. For every
 * dependent variable group whose main heading is DATA or DATA-CM and whose reaction has a single
 * component, putData maps variables to eight output columns by the quantity's unit family and
 * extracts the points. It then appends one summary line to a per-target .ACC file and one line per
 * point to a per-accession .SIG file, both in a folder chosen from the incident particle, Z and A.
 * Skipped groups are counted in conversionStats, and NotConvertibleException cases are also
 * written to conversion_log.txt, which close finishes with the counts.
 */
package org.brametro.janis.format.easy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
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
import org.brametro.janis.database.NaturalMaterialId;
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
import org.brametro.tools.FileToolbox;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.stats.Stats1D;

public class EASYFilterOutput implements BaseFormatFilterOutput
{
  /**
   * Dictionary source for particle codes, reaction type codes, unit family codes and heading
   * variables; the same instance is handed out by getDicProvider.
   */
  private final ArcDicProvider arcDicProvider = ArcDicResourceProvider.INSTANCE;

  /**
   * Root of the output tree; every target folder is built beneath it, and getLogPath reports it.
   */
  private final File easyRoot;

  /**
   * Maps the short reaction string built by exforToReactionShort to a REAC3 code; loaded once in
   * the constructor.
   */
  private final REAC3Dic reac3Dic;

  /**
   * Writer on conversion_log.txt in the root folder; FileWriter is opened without append, so an
   * existing log is replaced. commit and rollback flush it and close closes it.
   */
  private final PrintWriter conversionLogWriter;

  private String conversionLogCurrentRefs;

  /**
   * Counts outcomes by text key ("Converted", "Main heading X", exception messages); printed by
   * close as the conversion rate.
   */
  private final Stats1D<String> conversionStats;

  /**
   * The three resources are set up in this order, each failure wrapped in BaseException with its
   * own message; the root directory must exist before the log file can be created inside it.
   */
  public EASYFilterOutput(String easyPath, String reac3FilePath) throws BaseException
  {
    this.easyRoot = new File(easyPath);
    try
    {
      FileToolbox.ensureDirectoryExists(easyRoot);
    }
    catch (IOException ex)
    {
      throw new BaseException("Cannot create output EASY directory", ex);
    }

    try
    {
      final File reac3File = new File(reac3FilePath);
      // Any Throwable from reading the dictionary is wrapped here, not only I/O errors.
      this.reac3Dic = REAC3DicReader.read(reac3File);
    }
    catch (Throwable ex)
    {
      throw new BaseException("Cannot read REAC3 dictionary", ex);
    }

    try
    {
      // Built from easyPath directly, so the log sits in the same folder as easyRoot.
      final File conversionLogFile = new File(easyPath, "conversion_log.txt");
      this.conversionLogWriter = new PrintWriter(new FileWriter(conversionLogFile));
    }
    catch (IOException ex)
    {
      throw new BaseException("Cannot open output conversion log file", ex);
    }

    this.conversionLogCurrentRefs = "<none>";
    this.conversionStats = new Stats1D<>();
  }

  @Override
  public void close() throws BaseException
  {
    // The statistics go after all per-group log lines, so close belongs after the last put; log
    // and close both use the writer.
    conversionLogWriter.println("---- Conversion rate -----------");
    conversionStats.print(conversionLogWriter);
    conversionLogWriter.close();
  }

  @Override
  public void commit() throws BaseException
  {
    // Only the log is buffered across calls; each ACC and SIG writer is closed inside putData
    // before it returns.
    conversionLogWriter.flush();
  }

  @Override
  public void rollback() throws BaseException
  {
    // Same as commit: lines logged so far are pushed to the file, and nothing else is held.
    conversionLogWriter.flush();
  }

  @Override
  public File getLogPath()
  {
    return easyRoot;
  }

  private void log(String msgClass, String msg)
  {
    // Lines read "refs ; class ; msg", e.g. the data id, then the exception message such as
    // "Target material", then the offending value.
    conversionLogWriter.println(conversionLogCurrentRefs + " ; " + msgClass + " ; " + msg);
  }

  /**
   * Relative refs are not used by this output, so the call has no effect.
   */
  @Override
  public void setOverwriteRelativesRefs(RelativesRefs relRefs)
  {
  }

  @Override
  public ArcDicProvider getDicProvider() throws FormatFilterOutputException
  {
    return arcDicProvider;
  }

  @Override
  public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException
  {
    // A null data object is ignored rather than rejected.
    if (data == null)
    {
      return;
    }

    // Only subentries and data tables are accepted; any other type fails with its class name.
    // refs, formatRefs and location are not used.
    if (data instanceof EXFOR_Subentry)
    {
      putSubentry((EXFOR_Subentry) data);
    }
    else if (data instanceof EXFOR_Data)
    {
      putData((EXFOR_Data) data);
    }
    else
    {
      throw new FormatFilterOutputException("Unexpected data : " + data.getClass());
    }
  }

  /**
   * Subentries write nothing here; their BIB sections are read later through getSubentry and
   * getSubentry001 while converting each data table.
   */
  private void putSubentry(EXFOR_Subentry subentry)
  {
  }

  private void putData(EXFOR_Data exforData) throws FormatFilterOutputException
  {
    final EXFOR_DataId exforDataId = exforData.getEXFOR_DataId();

    // Set before the loop so every log line raised for any group of this data set carries its id.
    this.conversionLogCurrentRefs = exforData.getEXFOR_DataId().toShortString();

    // process all the DATA sections (one per Y variable)
    final EXFOR_DataVariables exforVariables = exforData.getVariables();
    // Each dependent group yields at most one ACC line and one set of SIG lines; groups are
    // handled independently, so one skipped group does not stop the others.
    final List<EXFOR_DataVariables.HeadingsGroup> headingGroups = exforVariables.getGroupsDependant();
    for (EXFOR_DataVariables.HeadingsGroup yGroup : headingGroups)
    {
      final String mainHeadingCode = yGroup.getMainHeading().getDataHeadingCode();
      // Other main headings are only counted, keyed by their heading code, and nothing is written
      // for them.
      if (!"DATA".equals(mainHeadingCode) && !"DATA-CM".equals(mainHeadingCode))
      {
        conversionStats.inc("Main heading " + mainHeadingCode);
        continue;
      }

      final EXFOR_Reaction reaction = exforData.getDescribedReaction(yGroup);

      final List<EXFOR_ReactionImpl> reactionComponents = reaction.getComponents();
      // A reaction combining several components cannot be mapped to a single line; the visitor's
      // infix debug string becomes the stats key.
      if (reactionComponents.size() != 1)
      {
        final EXFOR_ReactionVisitor_EASY reactionVisitor = new EXFOR_ReactionVisitor_EASY();
        reaction.acceptInfix(reactionVisitor);
        conversionStats.inc("Reaction combination " + reactionVisitor.getDebugString());
        continue;
      }

      final EXFOR_ReactionImpl reactionSimple = reactionComponents.get(0);

      // Declared outside the try so the finally block can close whichever writer was opened before
      // a failure.
      FileWriter accWriter = null;
      FileWriter sigWriter = null;
      try
      {
        // SF2 names the incident particle; getTargetFolder validates it and turns it into the
        // first folder level.
        final String sf2 = reactionSimple.getSF(2);

        final MaterialId targetMaterialId = reactionSimple.getTargetMaterialId();
        // Only chartable targets carry the Z and A or compound code needed for folder names, file
        // names and the line columns.
        if (!(targetMaterialId instanceof ChartableMaterialId))
        {
          throw new NotConvertibleException("Target material", targetMaterialId.toShortString());
        }
        final ChartableMaterialId chartableTargetMaterialId = (ChartableMaterialId) targetMaterialId;

        // Flags are set during column mapping and the steps below, then read by both line
        // generators.
        final EASYFlags flags = new EASYFlags();

        // Column mapping runs first and may throw NotConvertibleException, which skips this group
        // before anything is extracted or written.
        final EXFOR_ColumnsFormat_Columns easyColumns = exforToEASYColumns(exforVariables, reactionSimple, yGroup, flags);

        // A REL general modifier marks relative data: 'R' in the ACC line and '*' in the SIG
        // prolog.
        flags.setRelative(reactionSimple.getGeneralModifiers().indexOf("REL") >= 0);
        final EXFOR_ColumnsFormatsHelper.Result extracted = EXFOR_ColumnsFormatsHelper.getPoints(exforData, yGroup, easyColumns);
        final List<EXFOR_ColumnsFormat_Point> points = extracted.getPointsList();

        final int nbPoints = points.size();
        // Complete only when every available point was extracted; e.g. 40 of 42 gives incomplete
        // and a '*' in the SIG prolog.
        flags.setComplete(nbPoints == extracted.getNbPointsAvailable());

        final String reactionShort = exforToReactionShort(reactionSimple);
        // An empty string when the short reaction is not in the dictionary, so the REAC3 columns
        // are written as blanks.
        final String reac3 = exforToREAC3(reactionShort);
        final String cindaCode = exforToCINDA(reactionSimple);

        final EXFOR_BIBSection bibSection001 = exforData.getSubentry001().getBibSection();
        final EXFOR_BIBSection bibSection = exforData.getSubentry().getBibSection();

        // get the first institute (corresponding to this data)

        final EXFOR_BIBCodedInformation institutes = (EXFOR_BIBCodedInformation) EXFOR_BIBSectionHelper.getKeywordFirstCodedValue(bibSection001, bibSection, "INSTITUTE", exforDataId.getPointer(), false);
        // The institute is the first code of the first INSTITUTE entry found for this data pointer
        // in subentry 001 and this subentry; null when the keyword or its code list is missing,
        // which blanks the lab columns.
        final EXFOR_Institute institute;
        if (institutes == null)
        {
          institute = null;
        }
        else
        {
          final List<EXFOR_BIBAbstractCode> lst = institutes.getCodes();
          if (!lst.isEmpty())
          {
            institute = (EXFOR_Institute) lst.get(0);
          }
          else
          {
            institute = null;
          }
        }

        // get the first reference (corresponding to this data)

        final EXFOR_AbstractReference references = (EXFOR_AbstractReference) EXFOR_BIBSectionHelper.getKeywordFirstCodedValue(bibSection001, bibSection, "REFERENCE", exforDataId.getPointer(), false);
        // The year comes from the date of the first component of the first REFERENCE entry; null
        // blanks the two year columns.
        final Integer year;
        if (references == null)
        {
          year = null;
        }
        else
        {
          final EXFOR_Reference ref = references.getComponents().get(0);
          year = ref.getReferenceDate().getYear();
        }

        final ValueRange energyRange = exforData.getEnergyRange();
        final BigDecimal eMin;
        final BigDecimal eMax;
        // Bounds are kept in eV only when both units are homogeneous with eV; otherwise, or with
        // no or an empty range, both stay null and the ACC line writes " 0.0E+00".
        if (energyRange == null || energyRange.isEmpty())
        {
          eMin = null;
          eMax = null;
        }
        else
        {
          final Value min = energyRange.getMin();
          final Value max = energyRange.getMax();
          if (min.getUnit().isHomogeneous(NuclearUnit.ELECTRONVOLT) && max.getUnit().isHomogeneous(NuclearUnit.ELECTRONVOLT))
          {
            eMin = energyRange.getMin().bigDecimalValue(NuclearUnit.ELECTRONVOLT);
            eMax = energyRange.getMax().bigDecimalValue(NuclearUnit.ELECTRONVOLT);
          }
          else
          {
            eMin = null;
            eMax = null;
          }
        }

        // All NotConvertibleException sources run before a file is opened, so a skipped group adds
        // no line to either file, though getTargetFolder may already have created its folders.
        final String accLine = generateACCLine(exforDataId, chartableTargetMaterialId, reactionShort, reac3, cindaCode, flags, institute, year, nbPoints, eMin, eMax);
        final String sigLineProlog = generateSIGLineProlog(exforDataId, chartableTargetMaterialId, reac3, flags, institute, year);

        final File targetFolder = getTargetFolder(sf2, chartableTargetMaterialId);

        final String accFileName = generateACCFileName(chartableTargetMaterialId);
        final File accFile = new File(targetFolder, accFileName);
        // Append mode: the ACC file collects one line per converted group across all data sets
        // with the same target and particle.
        accWriter = new FileWriter(accFile, true);
        accWriter.write(accLine + "\n");

        final String sigFileName = generateSIGFileName(exforDataId);
        final File sigFile = new File(targetFolder, sigFileName);
        // Also append mode: the SIG file is named by accession only, so every subaccession and
        // group of that accession lands in the same file.
        sigWriter = new FileWriter(sigFile, true);
        for (EXFOR_ColumnsFormat_Point point : points)
        {
          // Each point line is the shared prolog followed by the point's value fields.
          sigWriter.write(sigLineProlog);
          sigWriter.write(generateSIGPoint(point));
          sigWriter.write('\n');
        }
        conversionStats.inc("Converted");
      }
      catch (NotConvertibleException ex)
      {
        // The group is skipped with its reason and value logged and counted under the reason; the
        // loop continues with the next group.
        log(ex.getMessage(), ex.getValue());
        conversionStats.inc(ex.getMessage());
      }
      catch (IOException ex)
      {
        // An I/O error aborts the whole put instead of skipping one group.
        throw new FormatFilterOutputException(ex);
      }
      finally
      {
        // Both writers are closed whether the group converted, was skipped or failed.
        if (accWriter != null)
        {
          try
          {
            accWriter.close();
          }
          catch (IOException e)
          {
            throw new FormatFilterOutputException(e);
          }
        }
        if (sigWriter != null)
        {
          try
          {
            sigWriter.close();
          }
          catch (IOException e)
          {
            throw new FormatFilterOutputException(e);
          }
        }
      }
    }
  }

  /**
   * Builds root/ZA-<sf2 lower-case>/Z<zzz>/A<aaa>, e.g. SF2 "N", Z 26, isotope A 56 gives
   * root/ZA-n/Z026/A056; natural targets use A000 and compounds use "A" plus the unpadded compound
   * code. Particles missing from the dictionary, or not allowed for SF2, are rejected.
   */
  private File getTargetFolder(String sf2, ChartableMaterialId materialId) throws NotConvertibleException, IOException
  {
    // The particle must be a dictionary key before its entry can be fetched; anything else is
    // reported as a heavy incident particle.
    if (!arcDicProvider.getParticlesCodes().containsKey(sf2))
    {
      throw new NotConvertibleException("Heavy incident particle", sf2);
    }
    if (!arcDicProvider.getParticlesCodes().getParticleCode(sf2).isAllowedForSF2())
    {
      throw new NotConvertibleException("Incident particle code not allowed for SF2 ?", sf2);
    }
    final String incidentStr = "ZA-" + sf2.toLowerCase();
    final String zStr = "Z" + StringToolbox.rightJustisfy(materialId.getZ(), 3, '0');
    final String aStr;
    if (materialId instanceof IsotopeMaterialId)
    {
      final IsotopeMaterialId isoId = (IsotopeMaterialId) materialId;
      aStr = "A" + StringToolbox.rightJustisfy(isoId.getA(), 3, '0');
    }
    else if (materialId instanceof NaturalMaterialId)
    {
      aStr = "A000";
    }
    else if (materialId instanceof CompoundMaterialId)
    {
      final CompoundMaterialId compId = (CompoundMaterialId) materialId;
      aStr = "A" + compId.getCompoundCode();
    }
    else
    {
      throw new NotConvertibleException("Target material", materialId.toShortString());
    }

    final File incidentFolder = new File(easyRoot, incidentStr);
    final File zFolder = new File(incidentFolder, zStr);
    // The Z folder is ensured before the A folder is placed inside it.
    FileToolbox.ensureDirectoryExists(zFolder);
    final File aFolder = new File(zFolder, aStr);
    FileToolbox.ensureDirectoryExists(aFolder);

    return aFolder;
  }

  /**
   * Builds the ACC file name, ZzzzAaaa.ACC.
   */
  private String generateACCFileName(ChartableMaterialId materialId) throws NotConvertibleException
  {
    // Uses the same Z and A rules as getTargetFolder, so the name repeats the folder levels, e.g.
    // Z026A056.ACC; a natural target gives Z026A000.ACC.
    final String zStr = "Z" + StringToolbox.rightJustisfy(materialId.getZ(), 3, '0');
    final String aStr;
    if (materialId instanceof IsotopeMaterialId)
    {
      final IsotopeMaterialId isoId = (IsotopeMaterialId) materialId;
      aStr = "A" + StringToolbox.rightJustisfy(isoId.getA(), 3, '0');
    }
    else if (materialId instanceof NaturalMaterialId)
    {
      aStr = "A000";
    }
    else if (materialId instanceof CompoundMaterialId)
    {
      final CompoundMaterialId compId = (CompoundMaterialId) materialId;
      aStr = "A" + compId.getCompoundCode();
    }
    else
    {
      throw new NotConvertibleException("Target material", materialId.toShortString());
    }

    return zStr + aStr + ".ACC";
  }

  /**
   * Builds the SIG file name from the transformed accession number.
   */
  private String generateSIGFileName(EXFOR_DataId dataId)
  {
    // E.g. accession "C1234" gives "61234.SIG", so the name depends on the remapped first
    // character.
    return transformAccessionNumber(dataId.getAccessionNumber()) + ".SIG";
  }

  /**
   * Requires a non-empty string, since charAt(0) is read unconditionally. The first character is
   * upper-cased and then replaced per the switch; characters with no case, such as digits, and
   * letters not listed keep their upper-cased form. The remaining characters pass through
   * unchanged.
   */
  private String transformAccessionNumber(String exforAccessionNumber)
  {
    char first = Character.toUpperCase(exforAccessionNumber.charAt(0));
    switch (first)
    {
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
    }

    // The String operand makes this concatenation, not char arithmetic, e.g. 'C' then '6' plus
    // "1234" gives "61234".
    return first + exforAccessionNumber.substring(1);
  }

  /**
   * Builds "(SF2,SF3)", an optional isomeric suffix, then SF5 to SF8 joined by commas. A comma is
   * added only when some later field is non-null, so trailing nulls add nothing while inner nulls
   * leave empty slots, e.g. SF5 null and SF6 "X" give "(N,G),,X". The result is both the REAC3
   * lookup key and the ACC reaction column.
   */
  private String exforToReactionShort(EXFOR_ReactionImpl reaction)
  {
    final StringBuilder reactionShort = new StringBuilder();
    reactionShort.append('(');
    reactionShort.append(reaction.getSF(2));
    reactionShort.append(',');
    reactionShort.append(reaction.getSF(3));
    reactionShort.append(')');

    // A null product adds no suffix.
    final MaterialId productId = reaction.getProductMaterialId();
    if (productId != null)
    {
      if (productId instanceof IsotopeMaterialId)
      {
        // SF4 is scanned as Z digits, an optional '-', upper-case symbol letters, an optional '-',
        // then A digits; whatever remains is appended as-is. E.g. "27-CO-60-M" stops at "-M" and
        // appends it, while "27-CO-60" appends nothing.
        final char[] sf4 = reaction.getSF(4).toCharArray();
        int i;

        // number Z
        for (i = 0; i < sf4.length && sf4[i] >= '0' && sf4[i] <= '9'; i++)
          ;

        // skip a '-' before symbol
        if (i < sf4.length && sf4[i] == '-')
        {
          i++;
        }

        // skip symbol
        for (; i < sf4.length && sf4[i] >= 'A' && sf4[i] <= 'Z'; i++)
          ;

        // skip a '-' before number A
        if (i < sf4.length && sf4[i] == '-')
        {
          i++;
        }

        // number A
        for (; i < sf4.length && sf4[i] >= '0' && sf4[i] <= '9'; i++)
          ;

        // get isomeric code
        if (i < sf4.length)
        {
          reactionShort.append(reaction.getSF(4).substring(i));
        }
      }
      else if (productId instanceof IsomereCodesMaterialId)
      {
        // Products given by isomeric codes get '-' followed by those codes.
        final IsomereCodesMaterialId isoCodesId = (IsomereCodesMaterialId) productId;
        reactionShort.append('-');
        reactionShort.append(isoCodesId.getIsomericCodes());
      }
    }

    // A comma is needed here if any of SF5 to SF8 follows.
    if (reaction.getSF(5) != null || reaction.getSF(6) != null || reaction.getSF(7) != null || reaction.getSF(8) != null)
    {
      reactionShort.append(',');
    }

    if (reaction.getSF(5) != null)
    {
      reactionShort.append(reaction.getSF(5));
    }
    if (reaction.getSF(6) != null || reaction.getSF(7) != null || reaction.getSF(8) != null)
    {
      reactionShort.append(',');
    }

    if (reaction.getSF(6) != null)
    {
      reactionShort.append(reaction.getSF(6));
    }
    if (reaction.getSF(7) != null || reaction.getSF(8) != null)
    {
      reactionShort.append(',');
    }

    if (reaction.getSF(7) != null)
    {
      reactionShort.append(reaction.getSF(7));
    }
    if (reaction.getSF(8) != null)
    {
      reactionShort.append(',');
    }

    if (reaction.getSF(8) != null)
    {
      reactionShort.append(reaction.getSF(8));
    }

    return reactionShort.toString();
  }

  private String exforToREAC3(String x4ReactionShort)
  {
    // A missing entry becomes "", which leftJustisfy later pads to blanks.
    String reac3 = reac3Dic.getREAC3(x4ReactionShort);
    if (reac3 == null)
    {
      reac3 = "";
    }

    return reac3;
  }

  private String exforToCINDA(EXFOR_ReactionImpl exforReaction)
  {
    // Two lookups: quantity, then its reaction type code in the dictionary; either miss yields ""
    // and a blank CINDA column.
    final NewQuantityCode quantityCode = exforReaction.getDic236Quantity();
    if (quantityCode == null)
    {
      return "";
    }

    final String reacTypeCodeStr = quantityCode.getReactionTypeCode();
    if (this.arcDicProvider.getNewReactionTypeCodes().containsKey(reacTypeCodeStr))
    {
      final NewReactionTypeCode reacType = arcDicProvider.getNewReactionTypeCodes().getNewReactionTypeCode(reacTypeCodeStr);
      return reacType.getNewCindaQuantity();
    }
    return "";
  }

  /**
   * Builds one fixed-width ACC line. The first field is the transformed accession, a dot, the
   * 3-digit zero-padded subaccession, a dash and the pointer or '0'; e.g. "C1234", subaccession 2
   * and no pointer give "61234.002-0". The target, reaction, flags, lab, year, point count and
   * energy bounds follow.
   */
  private String generateACCLine(EXFOR_DataId dataId, ChartableMaterialId targetMaterialId, String reactionShort, String reac3, String cindaCode, EASYFlags flags, EXFOR_Institute lab, Integer year, int nbPoints, BigDecimal eMin, BigDecimal eMax) throws NotConvertibleException
  {
    final StringBuilder sb = new StringBuilder();

    sb.append(transformAccessionNumber(dataId.getAccessionNumber()));
    sb.append('.');
    sb.append(StringToolbox.rightJustisfy(dataId.getSubaccessionNumber(), 3, '0'));
    sb.append('-');
    sb.append(dataId.getPointer() == null ? '0' : dataId.getPointer()); // 0 or pointer of the DATA column
    sb.append(' ');
    sb.append(StringToolbox.rightJustisfy(targetMaterialId.getZ(), 3, ' ')); // cols[13-15]
    sb.append(' ');
    // The A column follows the same three material kinds as the file names, with the number
    // right-justified in three columns and natural targets written as 0.
    if (targetMaterialId instanceof IsotopeMaterialId)
    {
      final IsotopeMaterialId isoId = (IsotopeMaterialId) targetMaterialId;
      sb.append(StringToolbox.rightJustisfy(isoId.getA(), 3, ' ')); // cols[17-19]
    }
    else if (targetMaterialId instanceof NaturalMaterialId)
    {
      sb.append("  0"); // cols[17-19]
    }
    else if (targetMaterialId instanceof CompoundMaterialId)
    {
      final CompoundMaterialId compId = (CompoundMaterialId) targetMaterialId;
      sb.append(StringToolbox.rightJustisfy(compId.getCompoundCode(), 3, ' ')); // cols[17-19]
    }
    else
    {
      throw new NotConvertibleException("Target material", targetMaterialId.toShortString());
    }
    sb.append(' ');
    sb.append(StringToolbox.leftJustisfy(reactionShort, 31, ' ')); // cols[21-51]
    sb.append(flags.isRelative() ? 'R' : ' '); // cols[52]
    sb.append(' ');
    sb.append(StringToolbox.leftJustisfy(reac3, 3)); // cols[54-56]
    sb.append(' ');
    sb.append(StringToolbox.leftJustisfy(cindaCode, 3)); // cols[58-60]
    sb.append(' ');
    // These two values and the 'F' are the same on every line, whatever the data.
    sb.append(" -1.00E+30 "); // min value // cols[62-72]
    sb.append("  1.00E+30 "); // max value // cols[73-83]
    sb.append('F'); // cols[84]
    sb.append("                  "); // cols[85-102]
    // The first four characters of the institute code are dropped and the remainder is
    // left-justified to three columns.
    sb.append(lab != null ? StringToolbox.leftJustisfy(lab.getCode().substring(4), 3) : "   "); // cols[103-105]
    // Two-digit year with zero padding, e.g. 1987 gives "87" and 2005 gives "05".
    sb.append(year != null ? StringToolbox.rightJustisfy(year % 100, 2, '0') : "  "); // cols[106-107]
    sb.append(' ');
    // The point count is the number actually extracted, not the number available.
    sb.append(StringToolbox.rightJustisfy(nbPoints, 5, ' ')); // cols[109-113]
    if (eMin != null)
    {
      sb.append(EASYNumericalFormat.formatBigDecimal(eMin, 8, 2));
    }
    else
    {
      sb.append(" 0.0E+00");
    }
    if (eMax != null)
    {
      sb.append(EASYNumericalFormat.formatBigDecimal(eMax, 8, 2));
    }
    else
    {
      sb.append(" 0.0E+00");
    }
    sb.append("     ");

    return sb.toString();
  }

  /**
   * Builds the prefix shared by every SIG line of a group, with no separators: Z(3), A(3),
   * REAC3(3), relative '*', two spaces, then completeness, angle frame, energy and ratio flags,
   * four spaces, lab, year, transformed accession and 3-digit subaccession. E.g. Z 26, A 56 starts
   * " 26 56".
   */
  private String generateSIGLineProlog(EXFOR_DataId dataId, ChartableMaterialId targetMaterialId, String reac3, EASYFlags flags, EXFOR_Institute lab, Integer year) throws NotConvertibleException
  {
    StringBuilder sb = new StringBuilder();

    sb.append(StringToolbox.rightJustisfy(targetMaterialId.getZ(), 3, ' '));
    if (targetMaterialId instanceof IsotopeMaterialId)
    {
      final IsotopeMaterialId isoId = (IsotopeMaterialId) targetMaterialId;
      sb.append(StringToolbox.rightJustisfy(isoId.getA(), 3, ' '));
    }
    else if (targetMaterialId instanceof NaturalMaterialId)
    {
      sb.append("  0");
    }
    else if (targetMaterialId instanceof CompoundMaterialId)
    {
      final CompoundMaterialId compId = (CompoundMaterialId) targetMaterialId;
      sb.append(StringToolbox.rightJustisfy(compId.getCompoundCode(), 3, ' '));
    }
    else
    {
      throw new NotConvertibleException("Target material", targetMaterialId.toShortString());
    }
    sb.append(StringToolbox.leftJustisfy(reac3, 3));
    sb.append(flags.isRelative() ? '*' : ' ');
    sb.append("  ");
    // Blank when complete and '*' when some available points were not extracted.
    sb.append(flags.isComplete() ? ' ' : '*');
    sb.append(flags.getAngleReferenceFrame());
    // A dummy energy ('D') takes precedence over an energy range ('E').
    sb.append(flags.isDummyEnergy() ? 'D' : flags.isEnergyRange() ? 'E' : ' ');
    sb.append(flags.isReactionRatio() ? 'R' : ' ');
    sb.append("    ");
    // Unlike the ACC line, the lab code here is right-justified.
    sb.append(lab != null ? StringToolbox.rightJustisfy(lab.getCode().substring(4), 3) : "   ");
    sb.append(year != null ? StringToolbox.rightJustisfy(year % 100, 2, '0') : "  ");
    sb.append(transformAccessionNumber(dataId.getAccessionNumber()));
    sb.append(StringToolbox.rightJustisfy(dataId.getSubaccessionNumber(), 3, '0'));

    return sb.toString();
  }

  /**
   * Writes value columns 0 to 7 but skips 3, giving seven fields; a null value becomes 11 spaces
   * so the following fields keep their positions.
   */
  private String generateSIGPoint(EXFOR_ColumnsFormat_Point point)
  {
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 8; i++)
    {
      if (i == 3)
      {
        continue;
      }
      final BigDecimal bd = point.getValue(i);
      if (bd == null)
      {
        sb.append("           ");
      }
      else
      {
        sb.append(EASYNumericalFormat.formatBigDecimal(bd, 11, 2));
      }
    }

    return sb.toString();
  }

  private EXFOR_ColumnsFormat_Columns exforToEASYColumns(EXFOR_DataVariables vars, EXFOR_ReactionImpl x4Reaction, EXFOR_DataVariables.HeadingsGroup yGroup, EASYFlags flags) throws NotConvertibleException
  {
    // Eight columns: 0 incident energy, 2 secondary or level energy, 4 angle, 6 main Y; every
    // branch below fills only these.
    final EXFOR_ColumnsFormat_Columns result = new EXFOR_ColumnsFormat_Columns(8);

    final Variable eLvl = EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider, "E-LVL");
    // Looked up from heading codes because, unlike E and MU, these are not Variable constants.
    final Variable enDummy = EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider, "EN-DUMMY");

    // Every angle column is converted to this degree unit.
    final Unit unitDegree = Units.getInstance().getFromSymbol("°");

    // The quantity must be known before its unit family can be read; the expanded string is
    // reported when it is not.
    if (x4Reaction.getDic236Quantity() == null)
    {
      throw new NotConvertibleException("Unknown quantity", x4Reaction.getDic236QuantityExpandedStr());
    }
    final String unitFamilyCodeStr = x4Reaction.getDic236Quantity().getFamilyCode();
    // The family code must be in the dictionary before the supported families are checked; a known
    // but unsupported code falls to the final else.
    if (!arcDicProvider.getUnitFamilyCodes().containsKey(unitFamilyCodeStr))
    {
      throw new NotConvertibleException("Unknown dic236 unit family code", unitFamilyCodeStr);
    }

    // Plain cross sections in barns: energy from E, then E_CM, then EN-DUMMY, the last also
    // setting the dummy energy flag.
    if ("B".equals(unitFamilyCodeStr))
    {
      // cross section (b)

      // column 0, energy
      if (vars.hasVariable(Variable.E))
      {
        // The first variable present wins, so E_CM is used only when E is absent.
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
      }
      else if (vars.hasVariable(Variable.E_CM))
      {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
      }
      else if (vars.hasVariable(enDummy))
      {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(enDummy), NuclearUnit.ELECTRONVOLT);
        flags.setDummyEnergyFlag();
      }
      else
      {
        throw new NotConvertibleException("Missing variable", "Quantity unit family code [B] : E or E_CM");
      }
      // Column 0 is always set at this point, since a missing energy has already thrown; a range
      // heading sets the energy range flag.
      if (result.getHeadingsGroup(0).isRange())
      {
        flags.setEnergyRange();
      }

      // column 6, main Y
      result.setColumn(6, yGroup, NuclearUnit.BARN);
      // Only the Y column is marked required in every family.
      result.setRequired(6, true);

      // column 2, energy to discriminate levels
      if (vars.hasVariable(Variable.E_PRIME))
      {
        // Column 2 is optional for this family: E_PRIME, then E_PRIME_CM, then E-LVL, and nothing
        // if none is present.
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME), NuclearUnit.ELECTRONVOLT);
      }
      else if (vars.hasVariable(Variable.E_PRIME_CM))
      {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM), NuclearUnit.ELECTRONVOLT);
      }
      else if (vars.hasVariable(eLvl))
      {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(eLvl), NuclearUnit.ELECTRONVOLT);
      }
    }
    else if ("DA".equals(unitFamilyCodeStr))
    {
      // angular distribution (b/sr)

      // column 0, energy

      if (vars.hasVariable(Variable.E))
      {
        // Angular distributions use the same energy rule as cross sections, except that EN-DUMMY
        // is not accepted here.
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
      }
      else if (vars.hasVariable(Variable.E_CM))
      {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
      }
      else
      {
        throw new NotConvertibleException("Missing variable", "Quantity unit family code [DA] : E or E_CM");
      }
      if (result.getHeadingsGroup(0).isRange())
      {
        flags.setEnergyRange();
      }

      // column 4, angle
      if (vars.hasVariable(Variable.MU))
      {
        // Angle preference is MU, MU_CM, ANG, ANG_CM; the chosen variable sets the LAB or CM frame
        // written in the SIG prolog.
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.MU), unitDegree);
        flags.setAngleReferenceFrameLAB();
      }
      else if (vars.hasVariable(Variable.MU_CM))
      {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.MU_CM), unitDegree);
        flags.setAngleReferenceFrameCM();
      }
      else if (vars.hasVariable(Variable.ANG))
      {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.ANG), unitDegree);
        flags.setAngleReferenceFrameLAB();
      }
      else if (vars.hasVariable(Variable.ANG_CM))
      {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.ANG_CM), unitDegree);
        flags.setAngleReferenceFrameCM();
      }
      else
      {
        throw new NotConvertibleException("Missing variable", "Quantity unit family code [DA] : MU or MU_CM or ANG or ANG_CM");
      }

      // column 6, main Y
      result.setColumn(6, yGroup, NuclearUnit.BARN.divide(SIUnit.STERADIAN));
      // Y is converted to barns per steradian.
      result.setRequired(6, true);

      // column 2, energy to discriminate levels
      if (vars.hasVariable(Variable.E_PRIME))
      {
        // As for cross sections, the level energy column stays optional.
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME), NuclearUnit.ELECTRONVOLT);
      }
      else if (vars.hasVariable(Variable.E_PRIME_CM))
      {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM), NuclearUnit.ELECTRONVOLT);
      }
      else if (vars.hasVariable(eLvl))
      {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(eLvl), NuclearUnit.ELECTRONVOLT);
      }
    }
    else if ("DE".equals(unitFamilyCodeStr))
    {
      // energy spectrum (b/eV)

      // column 0, energy
      if (vars.hasVariable(Variable.E))
      {
        // Energy spectra need both an incident and a secondary energy; a missing E_PRIME and
        // E_PRIME_CM rejects the group, and E-LVL is not considered.
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
      }
      else if (vars.hasVariable(Variable.E_CM))
      {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
      }
      else
      {
        throw new NotConvertibleException("Missing variable", "Quantity unit family code [DE] : E or E_CM");
      }
      if (result.getHeadingsGroup(0).isRange())
      {
        flags.setEnergyRange();
      }

      // column 2, energy discrimination
      if (vars.hasVariable(Variable.E_PRIME))
      {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME), NuclearUnit.ELECTRONVOLT);
      }
      else if (vars.hasVariable(Variable.E_PRIME_CM))
      {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM), NuclearUnit.ELECTRONVOLT);
      }
      else
      {
        throw new NotConvertibleException("Missing variable", "Quantity unit family code [DE] : E_PRIME or E_PRIME_CM");
      }

      // column 6, main Y
      result.setColumn(6, yGroup, NuclearUnit.BARN.divide(NuclearUnit.ELECTRONVOLT));
      // Y is converted to barns per eV; no angle column is set.
      result.setRequired(6, true);
    }
    else if ("DAE".equals(unitFamilyCodeStr))
    {
      // double differential cross section (b/sr/eV)

      // column 0, energy
      if (vars.hasVariable(Variable.E))
      {
        // Double differential data require incident energy, secondary energy and angle together,
        // and Y is converted to barns per steradian per eV.
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
      }
      else if (vars.hasVariable(Variable.E_CM))
      {
        result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
      }
      else
      {
        throw new NotConvertibleException("Missing variable", "Quantity unit family code [DAE] : E or E_CM");
      }
      if (result.getHeadingsGroup(0).isRange())
      {
        flags.setEnergyRange();
      }

      // column 2, energy discrimination
      if (vars.hasVariable(Variable.E_PRIME))
      {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME), NuclearUnit.ELECTRONVOLT);
      }
      else if (vars.hasVariable(Variable.E_PRIME_CM))
      {
        result.setColumn(2, vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM), NuclearUnit.ELECTRONVOLT);
      }
      else
      {
        throw new NotConvertibleException("Missing variable", "Quantity unit family code [DAE] : E_PRIME or E_PRIME_CM");
      }

      // column 4, angle
      if (vars.hasVariable(Variable.MU))
      {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.MU), unitDegree);
        flags.setAngleReferenceFrameLAB();
      }
      else if (vars.hasVariable(Variable.MU_CM))
      {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.MU_CM), unitDegree);
        flags.setAngleReferenceFrameCM();
      }
      else if (vars.hasVariable(Variable.ANG))
      {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.ANG), unitDegree);
        flags.setAngleReferenceFrameLAB();
      }
      else if (vars.hasVariable(Variable.ANG_CM))
      {
        result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.ANG_CM), unitDegree);
        flags.setAngleReferenceFrameCM();
      }
      else
      {
        throw new NotConvertibleException("Missing variable", "Quantity unit family code [DAE] : MU or MU_CM or ANG or ANG_CM");
      }

      // column 6, main Y
      result.setColumn(6, yGroup, NuclearUnit.BARN.divide(SIUnit.STERADIAN.multiply(NuclearUnit.ELECTRONVOLT)));
      result.setRequired(6, true);
    }
    else
    {
      // unsupported unit family code
      throw new NotConvertibleException("Unsupported Quantity unit family code", unitFamilyCodeStr);
    }

    // The flags set above are left in the caller's EASYFlags and later read by both line
    // generators.
    return result;
  }
}
