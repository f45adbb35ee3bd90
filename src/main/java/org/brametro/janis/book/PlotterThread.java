/*
 * Runs a worker thread that takes BarnBookItem entries from an input queue, turns each one into a
 * BarnBookPage and pushes that page to every output queue. For each item it loads the plottable
 * ENDF and EXFOR nodes under the item's reference sets through the read connection, adds the
 * item's computed ENDF functions, and filters the EXFOR datasets. It then builds a PlotterState
 * with ordered, styled and labelled curves and log-scale ranges. It also loads integral-data rows
 * and, when the options ask for it, a Q-value table. Errors are reported through the listener so
 * the thread keeps running, and a page without a plot is still sent when an item has no ENDF data
 * or fails.
 */
package org.brametro.janis.book;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.pool.JanisReadConnectionsAdapter;
import org.brametro.janis.data.calculus.DataFunctionComputed;
import org.brametro.janis.data.calculus.DataFunctionLinearCombination;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.local.endf.ENDFMaterialIntegralData;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.exfor.data.EXFOR_DataId;
import org.brametro.janis.format.exfor.data.EXFOR_DataIdEx;
import org.brametro.janis.format.exfor.data.EXFOR_DataPT;
import org.brametro.janis.format.exfor.data.EXFOR_DataVariables;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;
import org.brametro.janis.format.tools.ConsumerProducerQueue;
import org.brametro.janis.ui.viewer.plotter.PlotData;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.ui.viewer.plotter.settings.PlotterSettings;
import org.brametro.janis.view.ProducerBit;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.PlotMark;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.PlottingException;
import org.brametro.janis.view.plot.PonctualPlotProperty;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.JMath;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.PairNulls;

/**
 * One instance serves one input queue and shares one read connection across all the items it
 * handles; run() is the only entry point.
 */
public class PlotterThread
  extends Thread
{
  private final BarnBookOptions options;
  private final JanisReadConnection connection;
  /**
   * Adapter over the same connection, handed to computed ENDF functions so they can resolve the
   * data they are built from.
   */
  private final JanisReadConnectionsAdapter rConnsAdapter;
  private final QValueCalc qValueCalc;
  private final ConsumerProducerQueue inputQueue;
  /**
   * Every page is pushed to each of these queues in list order, so all consumers receive the same
   * page object.
   */
  private final List<ConsumerProducerQueue> outputQueues;
  /**
   * Receives progress messages and every caught exception; nothing in this thread rethrows to its
   * caller.
   */
  private final BarnBookMainThread.Listener output;

  public PlotterThread(String threadName,
                       BarnBookOptions options,
                       JanisReadConnection connection,
                       QValueCalc qValueCalc,
                       ConsumerProducerQueue inputQueue,
                       List<ConsumerProducerQueue> outputQueues,
                       BarnBookMainThread.Listener output)
  {
    super(threadName);

    // Q values are computed only when the table option is on, so a null calculator is accepted as
    // long as that option is off.
    if ((qValueCalc == null) && options.isQValuesTable())
      throw new IllegalArgumentException("qValueCalc is null with options.isQValuesTable true");

    this.options = options;
    this.connection = connection;
    this.rConnsAdapter = new JanisReadConnectionsAdapter(connection);
    this.qValueCalc = qValueCalc;
    this.inputQueue = inputQueue;
    this.outputQueues = outputQueues;
    this.output = output;
  }

  /**
   * Keeps pulling items until the input queue reports it is closed, handling one item at a time on
   * this thread.
   */
  @Override
  public void run()
  {
    while (inputQueue.isOpen())
    {
      BarnBookItem bbi = (BarnBookItem) inputQueue.pull();
      // A null pull carries no item; the loop just goes back to the isOpen test.
      if (bbi == null)
        continue;

      try
      {
        output.message("Work on " + bbi.getKey());

        handleItem(bbi);
      }
      catch (Throwable t)
      {
        // Any Throwable is caught here, so one bad item cannot end the thread; the thread name is
        // prefixed to tell workers apart in the log.
        output.checkerException(
                                getName() + " " + t.getMessage(),
                                t);
      }
    }
  }

  /**
   * Builds the page for one item; the normal, no-ENDF and failure paths each push a page to every
   * output queue, so consumers get one page per item.
   */
  private void handleItem(BarnBookItem bbi)
  {
    BarnBookItemKey key = bbi.getKey();
    AbsoluteRefsSet endfRefsSet = bbi.getENDFRefsSet();
    AbsoluteRefsSet exforRefsSet = bbi.getEXFORRefsSet();

    try
    {
      // An item is rejected only when it has no ENDF refs, no EXFOR refs and no computed
      // functions; any one of the three is enough to go on.
      if ((endfRefsSet.size() <= 0) && (exforRefsSet.size() <= 0) && bbi.getENDFComputed().isEmpty())
        throw new IllegalArgumentException("Empty BarnBookItem");

      Map<AbsoluteRefs, PlotProducer> endfDataMap = loadData(endfRefsSet);

      // add computed
      for (Map.Entry<AbsoluteRefs, DataFunctionComputed> en: bbi.getENDFComputed().entrySet())
      {
        AbsoluteRefs refs = en.getKey();
        DataFunctionComputed df = en.getValue();

        // The origin must be set before the function is added, because the plotter will evaluate
        // it through the adapter.
        df.setOrigin(rConnsAdapter, refs);

        // A computed function whose refs equal a loaded node replaces that node in the map.
        endfDataMap.put(refs, df);
      }

      // With no ENDF curve there is nothing to plot against, so EXFOR data is not even loaded and
      // an empty page is sent.
      if (endfDataMap.isEmpty())
      {
        output.message(key.toString() + " : no ENDF to plot");

        // Null state, rows and Q values mark a page without a plot; the same shape is used on
        // failure below.
        BarnBookPage page = new BarnBookPage(key, null, null, null);
        for (ConsumerProducerQueue outputQueue: outputQueues)
          outputQueue.push(page);

        return;
      }

      Map<AbsoluteRefs, PlotProducer> exforDataMap = loadData(exforRefsSet);
      // Only single-component EXFOR_DataPT reactions survive this step, and later code casts every
      // remaining value to EXFOR_DataPT.
      exforDataMap = filterEXFORData(exforDataMap);

      // Missing EXFOR data is only logged; the page is still built from the ENDF curves alone.
      if (exforDataMap.isEmpty() && options.isEXFORRequired())
        output.message(key.toString() + " : no EXFOR to plot");

      // Both axes use logarithmic scales here.
      PlotterState plotterState = buildPlotterState(bbi,
                                                    endfDataMap,
                                                    exforDataMap,
                                                    ScaleType.LOG_SCALE,
                                                    ScaleType.LOG_SCALE);

      List<ENDFMaterialIntegralData.Row> interRows = loadIntegralData(endfRefsSet,
                                                                      options.getInterLibraries());

      // Stays an empty list when the Q-value table is turned off, so the page never gets null Q
      // values on this path.
      List<QValueCalc.Reaction> qValuesRows = Collections.emptyList();
      if (options.isQValuesTable())
        qValuesRows = computeQValues(key);

      BarnBookPage page = new BarnBookPage(key, plotterState, interRows, qValuesRows);
      for (ConsumerProducerQueue outputQueue: outputQueues)
        outputQueue.push(page);

    }
    catch (Throwable t)
    {
      // The message and the null page go out even when the failure happened after the plot state
      // was built, so a partly built page is never sent.
      output.checkerException(bbi.getKey().toString() + " FAILED : " + t, t);

      BarnBookPage page = new BarnBookPage(key, null, null, null);
      for (ConsumerProducerQueue outputQueue: outputQueues)
        outputQueue.push(page);
    }
  }

  /**
   * Returns the plottable children of each node in the set, keyed by their own refs; a node that
   * fails to load is logged and skipped, so the result may be partial or empty.
   */
  private Map<AbsoluteRefs, PlotProducer> loadData(AbsoluteRefsSet absRefsSet)
  {
    Map<AbsoluteRefs, PlotProducer> result = new HashMap<>();

    for (AbsoluteRefsSet.AbsoluteRefsIterator it = absRefsSet.iteratorAbsoluteRefs();
         it.hasNext();)
    {
      final AbsoluteRefs nodeRefs = it.next();

      try
      {
        // getTree returns the node's descendants together with producer bits, which lets
        // non-plottable entries be skipped before any node is loaded.
        AbsoluteRefsProducerBitsSet children = connection.getTree(nodeRefs);

        for (AbsoluteRefsProducerBits arpb: children)
        {
          AbsoluteRefs r = arpb.getAbsRefs();

          // only producers that we can plot
          if (arpb.getProducerBits().isProducer(ProducerBit.PLOT_PRODUCER_BIT) == false)
            continue;

          // get the plotProducer
          JanisNode node = connection.getJanisNode(r);
          // Only entries flagged with the plot producer bit get this far; those are cast to
          // PlotProducer.
          PlotProducer pp = (PlotProducer) node;
          // The node's required plot type must match the plot type chosen in the options,
          // otherwise the entry is dropped.
          PlotType plotType = pp.getPlotTypeNeeded();

          // check the plot type is compatible with options.getPlotType()
          if (plotType.isCompatible(options.getPlotType()) == false)
            continue;

          // if we come here all is good
          result.put(r, pp);
        }

      }
      catch (JanisConnectionException e)
      {
        // A connection or plotting error drops only the current node; the loop moves on to the
        // next one.
        output.checkerException(e.getMessage(), e);
      }
      catch (PlottingException e)
      {
        output.checkerException(e.getMessage(), e);
      }

    }

    return result;
  }

  /**
   * Returns the integral-data rows for the item's reaction restricted to the given libraries, or
   * an empty list when no integral node is found, the set has no common datablock, or the
   * connection fails.
   */
  private List<ENDFMaterialIntegralData.Row> loadIntegralData(AbsoluteRefsSet endfRefsSet,
                                                              List<DataSetId> interLibraries)
  {
    try
    {
      AbsoluteRefs interRefs = getIntegralDataRefs(endfRefsSet);
      if (interRefs == null)
        return Collections.emptyList();

      // The set's common datablock is read as the reaction; a null value means the refs do not
      // share one, and no rows are returned.
      ReactionId reactionId = (ReactionId) endfRefsSet.getCommonDatablockId();
      if (reactionId != null)
      {
        ENDFMaterialIntegralData endfMaterialIntegralData = (ENDFMaterialIntegralData) connection.getJanisNode(interRefs);

        // The rows are taken from the single integral-data node found for the material, filtered
        // by reaction and library list.
        return endfMaterialIntegralData.getRows(reactionId, interLibraries);
      }
    }
    catch (JanisConnectionException e)
    {
      output.checkerException(e.getMessage(), e);
    }

    return Collections.emptyList();
  }

  /**
   * Builds the refs of the material's integral-data node from the ids common to the whole ENDF
   * set, then tries each dataset of the set in turn and returns the first one where that node
   * exists.
   */
  private AbsoluteRefs getIntegralDataRefs(AbsoluteRefsSet endfRefsSet)
  {
    try
    {
      AbsoluteRefs interRefs = new AbsoluteRefs();
      interRefs.setConnectionId(endfRefsSet.getCommonConnectionId());
      interRefs.setDatatypeId(endfRefsSet.getCommonDatatypeId());
      interRefs.setCategoryId(endfRefsSet.getCommonCategoryId());
      interRefs.setMaterialId(endfRefsSet.getCommonMaterialId());
      // Integral data sits in the general-information datablock of the material, under the fixed
      // ENDFMaterialIntegralData data id at index 0.
      interRefs.setDatablockId(MaterialDatablockId.GENERAL_INFORMATION);
      interRefs.setDataId(0, ENDFMaterialIntegralData.ID);

      // search for a dataset where integral data can be found
      for (AbsoluteRefsSet.AbsoluteRefsIterator it = endfRefsSet.iteratorAbsoluteRefs();
           it.hasNext();)
      {
        final AbsoluteRefs nodeRefs = it.next();

        // Only the dataset changes between tries; every other part of the refs is reused.
        interRefs.setDatasetId(nodeRefs.getDatasetId());
        // If the refs are still not absolute once a dataset is set, some common id is missing, so
        // no other dataset can help and the search stops.
        if (!interRefs.isAbsolute())
          return null;

        // On a miss the dataset is cleared before the next try; if no dataset holds the node, the
        // method returns null.
        if (connection.isJanisNodePresent(interRefs))
          return interRefs;
        else
          interRefs.setDatasetId(null);
      }

      return null;

    }
    catch (JanisConnectionException e)
    {
      output.checkerException(e.getMessage(), e);
      return null;
    }
  }

  /**
   * Computes Q values for the item's target, projectile and residual nucleus; any case where one
   * of the three cannot be determined gives an empty list.
   */
  private List<QValueCalc.Reaction> computeQValues(BarnBookItemKey key)
  {
    // Only isotope targets have the Z and A needed to compute a residual.
    if (!(key.getMaterialId() instanceof IsotopeMaterialId))
      return Collections.emptyList();

    IsotopeMaterialId targetId = (IsotopeMaterialId) key.getMaterialId();
    // The projectile comes from the item's datatype; a datatype with no incident particle gives
    // null and ends the computation.
    IsotopeMaterialId projectileId = QValueCalc.datatypeId2IncidentProjectile(key.getDatatypeId());

    if (projectileId == null)
      return Collections.emptyList();

    IsotopeMaterialId residualId = null;
    try
    {
      // The target is passed as an ZA number, Z * 1000 + A; for example Z 92 and A 235 give 92235,
      // and the residual ZA is derived from it with the datatype and the reaction MT.
      int zaResidual = ENDF_DatabaseIdConverter.determineZAProduct(
                                                                   targetId.getZ() * 1000 + targetId.getA(),
                                                                   key.getDatatypeId(),
                                                                   key.getReactionId().getMT());
      residualId = new IsotopeMaterialId(zaResidual, 0);
    }
    catch (ENDF_Exception e)
    {
      // A residual that cannot be derived for this MT is not an error to report; the table is
      // simply left empty.
      return Collections.emptyList();
    }

    try
    {
      // A connection error while computing is logged and turned into an empty table, so the page
      // is still built.
      return qValueCalc.computeQValues(targetId, projectileId, residualId, 10, true);
    }
    catch (JanisConnectionException e)
    {
      output.checkerException("Cannot compute Q-Values", e);
      return Collections.emptyList();
    }
  }

  /**
   * Keeps only the EXFOR datasets with a single, non-partial, non-fission-production reaction.
   *
   * @param exforDataMap the EXFOR data to filter
   * 
   * @return A new map with the kept datasets
   */
  private Map<AbsoluteRefs, PlotProducer> filterEXFORData(Map<AbsoluteRefs, PlotProducer> exforDataMap)
  {
    // The result is a new map, so the caller's map stays unchanged; entries that are not
    // EXFOR_DataPT are dropped without a message.
    Map<AbsoluteRefs, PlotProducer> result = new HashMap<>();

    for (Map.Entry<AbsoluteRefs, PlotProducer> entry: exforDataMap.entrySet())
    {
      AbsoluteRefs exforRefs = entry.getKey();
      PlotProducer pp = entry.getValue();

      // Each rejected dataset is logged with its short data id and the reason, then skipped.
      if (pp instanceof EXFOR_DataPT)
      {
        EXFOR_DataPT exforData = (EXFOR_DataPT) pp;
        String idStr = exforData.getEXFOR_DataId().toShortString();

        EXFOR_DataVariables.HeadingsGroup yGroup = exforData.getYHeadingsGroup();
        EXFOR_Reaction reaction = exforData.getDescribedReaction(yGroup);

        // The reaction is the one described for the y headings group, that is, the measured
        // quantity.
        if (reaction == null)
        {
          output.message(idStr + " : no REACTION");
          continue;
        }

        // A reaction made of several components, such as a ratio or sum, cannot be compared with a
        // single ENDF curve and is dropped.
        if (reaction.getComponents().size() > 1)
        {
          output.message(idStr + " : REACTION combination, reaction=" + reaction.getExforString());
          continue;
        }

        EXFOR_ReactionImpl reactionComponent = reaction.getComponents().get(0);
        String sf3 = reactionComponent.getSF(3);
        String sf4 = reactionComponent.getSF(4);
        // A non-empty SF4 passes only if it has the number-letters-number form, e.g. "39-Y-88";
        // any other form (e.g. "PAR") is treated as partial and dropped.
        if ((sf4 != null) && (sf4.length() > 0)
            && (!sf4.matches("\\d+-[A-Za-z]+-\\d+")))
        {
          output.message(idStr + " : partial reaction, reaction=" + reaction.getExforString());
          continue;
        }

        // SF3 equal to "F" with any non-null SF4 is treated as a fission production cross section
        // and dropped.
        if ((sf4 != null) && "F".equals(sf3))
        {
          output.message(idStr + " : fission production cross section, reaction=" + reaction.getExforString());
          continue;
        }

        result.put(exforRefs, pp);

      }
    }

    return result;

  }

  /**
   * Builds the full plot state: title, EXFOR marks, colours and legends, ENDF library curves and
   * their styles, then the scales and ranges, in that order.
   */
  private PlotterState buildPlotterState(BarnBookItem bbi,
                                         Map<AbsoluteRefs, PlotProducer> endfDataMap,
                                         Map<AbsoluteRefs, PlotProducer> exforDataMap,
                                         ScaleType xScaleType,
                                         ScaleType yScaleType)
    throws PlottingException
  {
    PlotterState ps = new PlotterState();
    // The settings from the options are copied, so the per-page title change below does not alter
    // the shared options.
    ps.setSettings(new PlotterSettings(options.getPlotterSettings()));
    ps.getSettings().getStrings().getTitle().setAutomatic(false);
    // The title is set by hand from the material and reaction label, replacing the automatic
    // title.
    ps.getSettings().getStrings().getTitle().setManualText(buildPlotTitle(bbi));

    // collect the first author and reference year of each EXFOR dataset
    // (datasets of different subacc, e.g. 12345.201 and 12345.501, both give AAAA 2007)
    final int nbEXFORDataSets = exforDataMap.size();
    // Author and year are read once per dataset here, so the comparator and the legend loop below
    // use cached values instead of querying each dataset again.
    final Map<AbsoluteRefs, String> exforFirstAuthorsMap = new HashMap<>();
    final Map<AbsoluteRefs, Integer> exforReferenceYearsMap = new HashMap<>();
    for (Map.Entry<AbsoluteRefs, PlotProducer> en: exforDataMap.entrySet())
    {
      AbsoluteRefs exforRefs = en.getKey();
      PlotProducer pp = en.getValue();
      EXFOR_DataPT exforData = (EXFOR_DataPT) pp;
      PairNulls<String, Integer> firstAuthorReferenceYear = exforData.getFirstAuthorReferenceYear();
      exforFirstAuthorsMap.put(exforRefs, firstAuthorReferenceYear.getLeft());
      Integer year = firstAuthorReferenceYear.getRight();
      exforReferenceYearsMap.put(exforRefs, year);
    }
    // The comparator is not complete (that is, compare(r1, r2)==0 does not mean r1.equals(r2))
    // but it is OK to sort datasets.
    // The sort is there to have a nice order of datasets in the plots.
    // The color/shape than depend on the order of datasets.
    final List<AbsoluteRefs> exforOrder = new ArrayList<>(exforDataMap.keySet());
    // Datasets are ordered by reference year, then by first author, which fixes the order in which
    // marks and colours are assigned.
    Collections.sort(exforOrder, new Comparator<AbsoluteRefs>()
    {
      @Override
      public int compare(AbsoluteRefs r1, AbsoluteRefs r2)
      {
        Integer year1 = exforReferenceYearsMap.get(r1);
        Integer year2 = exforReferenceYearsMap.get(r2);
        // A missing year counts as 1900, so undated datasets come first; a missing author counts
        // as "?" when years tie.
        int y1 = (year1 == null) ? 1900 : year1;
        int y2 = (year2 == null) ? 1900 : year2;
        if (y1 < y2)
          return -1;
        if (y1 > y2)
          return 1;

        String author1 = exforFirstAuthorsMap.get(r1);
        String author2 = exforFirstAuthorsMap.get(r2);
        author1 = (author1 == null) ? "?" : author1;
        author2 = (author2 == null) ? "?" : author2;
        return author1.compareTo(author2);
      }
    });

    // Plot Marks
    final PlotMark.PlotMarkShape[] shapes = PlotMark.getAvailablesShapes();
    // Index of the next shape to use; it only moves when there is more than one EXFOR dataset.
    int iShape = 0;

    for (AbsoluteRefs exforRefs: exforOrder)
    {
      PlotProducer pp = exforDataMap.get(exforRefs);

      PlotData plotData = ps.addPlotProducer(exforRefs, pp);

      EXFOR_DataPT exforData = (EXFOR_DataPT) pp;
      int nbExforPoints = exforData.getNbPoints();

      String firstAuthor = exforFirstAuthorsMap.get(exforRefs);
      Integer referenceYear = exforReferenceYearsMap.get(exforRefs);
      Color color = options.getEXFORColorStrategy().getColorFor(nbEXFORDataSets, exforData);

      PonctualPlotProperty plotProperty = new PonctualPlotProperty(false, false);
      // Above 1000 points every mark becomes a tiny filled square so dense datasets do not hide
      // the curves.
      if (nbExforPoints > 1000)
      {
        plotProperty.setPlotMark(new PlotMark("FilledSquare", 0.2f));
      }
      else
      {
        float size;

        // Mark size shrinks as the point count grows: for example 300 points give size 2, 50
        // points give 2.5 and 5 points give 3.
        if (nbExforPoints > 500)
        {
          size = 1f;
        }
        else if (nbExforPoints > 100)
        {
          size = 2f;
        }
        else if (nbExforPoints > 10)
        {
          size = 2.5f;
        }
        else
        {
          size = 3f;
        }

        PlotMark plotMark;
        // With several datasets each one gets its own shape; with a single dataset a diagonal
        // cross is always used.
        if (exforDataMap.size() > 1)
        {
          // make exfor marks distinct among themselves
          // skip 0 which is a square and used especially for files with many points
          PlotMark.PlotMarkShape shape = shapes[1 + iShape % (shapes.length - 1)];
          // The shape index is 1 + iShape modulo (shape count - 1); with 5 shapes, iShape 0 to 3
          // give shapes 1 to 4 and iShape 4 wraps back to shape 1.
          iShape++;
          plotMark = new PlotMark(shape, size);
        }
        else
        {
          plotMark = new PlotMark("CrossDiag", size);
        }
        plotProperty.setPlotMark(plotMark);
      }
      // Error bars are hidden on both axes for every EXFOR dataset, whatever the mark.
      plotProperty.setColor(color);
      plotProperty.setShowXErrors(false);
      plotProperty.setShowYErrors(false);
      plotData.getPlotDataLayer(0).setPlotProperty(plotProperty);

      // legend
      EXFOR_DataId exforDataId = (EXFOR_DataId) exforRefs.getDataId(0);
      // Legends are written only when the number of EXFOR datasets does not exceed the option's
      // maximum; otherwise each dataset gets an empty legend.
      if (nbEXFORDataSets <= options.getNbLegendMax())
      {
        StringBuilder sb = new StringBuilder();
        // The legend falls back to the accession-subaccession number when the author is missing,
        // and each missing part is logged under the item key.
        if ((firstAuthor == null) && (referenceYear == null))
        {
          // 12345.002
          output.message(bbi.getKey().toString() + " : 1stAuthorRefYear : miss 1stAuthor and refYear for " + exforDataId.getAccSubaccNumberString());

          sb.append(exforDataId.getAccSubaccNumberString());
        }
        else if (firstAuthor == null)
        {
          // 12345.002, year
          output.message(bbi.getKey().toString() + " : 1stAuthorRefYear : miss 1stAuthor for " + exforDataId.getAccSubaccNumberString());

          sb.append(exforDataId.getAccSubaccNumberString()).append(", ");
          sb.append(referenceYear);
        }
        else if (referenceYear == null)
        {
          output.message(bbi.getKey().toString() + " : 1stAuthorRefYear : miss refYear for " + exforDataId.getAccSubaccNumberString());

          sb.append(firstAuthor);
        }
        else
        {
          // 1stAuthor + " " + year
          sb.append(firstAuthor).append(' ').append(referenceYear);
        }
        String str = sb.toString();
        String str2 = exforDataId.getAccSubaccNumberString();

        // For an extended data id its short string, with commas removed, is compared with the
        // built legend; a difference is only logged, and the built legend is still used.
        if (exforDataId instanceof EXFOR_DataIdEx)
        {
          EXFOR_DataIdEx exforDataIdEx = (EXFOR_DataIdEx) exforDataId;
          str2 = exforDataIdEx.toShortString().replace(",", "");
          if (!str.equals(str2))
          {
            output.message(bbi.getKey().toString() + " : 1stAuthorRefYear difference : for " + exforDataIdEx.getAccSubaccNumberString() +
                           " : visitor=" + str +
                           " / DataIdEx=" + str2);
          }
        }

        ps.getStringsManager().setManualLegendForData(plotData, str);
      }
      else
      {
        // An empty manual legend is set so that these datasets show no automatic label either.
        ps.getStringsManager().setManualLegendForData(plotData, "");
      }

    }

    // Traverse options.getLibraries() in reversed order
    // to have the first library to be drawn last
    // (that is, above the others).
    for (ListIterator<BarnBookOptions.Library> itLibs = options.getLibraries().listIterator(options.getLibraries().size()); itLibs.hasPrevious();)
    {
      // The library list is walked backwards, so the first library is added last and drawn on top
      // of the others.
      BarnBookOptions.Library lib = itLibs.previous();

      for (Map.Entry<AbsoluteRefs, PlotProducer> en: endfDataMap.entrySet())
      {
        AbsoluteRefs dataRefs = en.getKey();
        PlotProducer pp = en.getValue();

        // libs
        DataSetId datasetId = dataRefs.getDatasetId();
        // An ENDF entry is plotted only when its dataset matches a configured library; entries
        // from any other dataset are not added to the plot.
        if (datasetId.equals(lib.getDatasetId()))
        {
          PlotData plotData = ps.addPlotProducer(dataRefs, pp);

          // The library's plot property is applied as given; energy-angle data replaces it below
          // with a dashed copy.
          PlotProperty plotProperty = lib.getPlotProperty();
          plotData.getPlotDataLayer(0).setPlotProperty(plotProperty);

          String legend = lib.getDatasetId().toString();

          // A star marks a curve that is a linear combination of other data rather than data read
          // directly.
          if (pp instanceof DataFunctionLinearCombination)
            legend += " *";

          if (CategoryId.ENERGYANGLE.equals(dataRefs.getCategoryId()))
          {
            ContinuousPlotProperty dashedPlotProperty = (ContinuousPlotProperty) plotProperty.newInstance();
            // A copy of the library style with a width 1 stroke and a pattern of 3 units drawn and
            // 2 blank gives energy-angle curves a dashed line of the same colour.
            dashedPlotProperty.setStroke(new BasicStroke(
                                                         1f,
                                                         BasicStroke.CAP_BUTT,
                                                         BasicStroke.JOIN_BEVEL,
                                                         10f,
                                                         new float[] { 3f, 2f },
                                                         0f));
            plotData.getPlotDataLayer(0).setPlotProperty(dashedPlotProperty);
          }

          ps.getStringsManager().setManualLegendForData(plotData, legend);
        }
      }

    }

    // The requested ranges are set first; automatic ranging then replaces them on each axis where
    // the option asks for it, before the scales are computed.
    ps.setXYScales(xScaleType, options.getXRange(),
                   yScaleType, options.getYRange(),
                   false);
    if (options.isXRangeAuto())
      ps.autoRangeX();
    if (options.isYRangeAuto())
      ps.autoRangeY();
    ps.computeScales();

    ValueRange autoXRange = ps.getPlotterParameters().getXRange();
    ValueRange autoYRange = ps.getPlotterParameters().getYRange();

    ValueRange limitXRange = options.getXRange();

    // The computed X range is clipped to the requested X range, so data outside the request is not
    // shown.
    ValueRange newXRange = autoXRange.intersection(limitXRange);
    // When the two ranges do not overlap, the clip would leave nothing to draw, so the computed
    // data range is kept instead and the case is logged.
    if (newXRange.isEmpty())
    {
      output.message(bbi.getKey().toString() + " : requested X range=" + options.getXRange() +
                     ", data X range=" + autoXRange +
                     " -> take data X range");

      newXRange = autoXRange;
    }

    // Skip to previous power of 10
    // to force the headers of the logs minor graduation to be round numbers.
    Unit u = newXRange.getMin().getUnit();
    double min = newXRange.getMin().doubleValue(u);
    // The X minimum is lowered to the power of ten at or below it; e.g. 2.5e-5 gives log10 -4.6,
    // floor -5, so 1e-5. The 0.001 added to the log lets a value just under a power of ten, such
    // as 0.0999999, round to 0.1 instead of 0.01.
    min = JMath.pow10(Math.floor(JMath.log10(min) + 0.001));
    // Only the minimum moves; the maximum of the clipped range is kept.
    newXRange = new ValueRange(new DoubleValue(min, u), newXRange.getMax());

    // The Y range is the one computed from the data and is not clipped by the requested Y range.
    ps.setXYRanges(newXRange, autoYRange);

    return ps;
  }

  /**
   * Builds a title such as the material short name followed by the reaction label and, when the
   * key has a reaction product, " or <product> production".
   */
  private String buildPlotTitle(BarnBookItem bbi)
  {
    StringBuilder sb = new StringBuilder();

    sb.append(bbi.getKey().getMaterialId().toShortString());
    BarnBookOptions.Reaction reaction = null;
    // The first reaction in the options whose MT equals the item's MT gives the label; later
    // duplicates are ignored.
    int mt = bbi.getKey().getReactionId().getMT();
    for (BarnBookOptions.Reaction r: options.getReactions())
      if (mt == r.getMt())
      {
        reaction = r;
        break;
      }
    // A missing MT throws, which handleItem catches and turns into a failed page.
    if (reaction != null)
      sb.append(' ').append(reaction.getLabel());
    else
      throw new IllegalStateException("Reaction MT" + mt + " not found in options");

    IsotopeMaterialId productId = bbi.getKey().getReactionProduct();
    if (productId != null)
      sb.append(" or ").append(productId.toShortString()).append(" production");

    return sb.toString();
  }

  private RenderingDataParameters buildRenderingDataParameters(PlotType plotType,
                                                               PlotProducer plotProducer)
  {
    return new RenderingDataParameters(plotType.getXVariables());
  }

  private void scaleTransform(AffineTransform at,
                              Dimension sourceDimension,
                              Dimension targetDimension)
  {
    double tR, eR;  // ratio
    double tRa;     // ratio aspect of target
    double eRa;     // ratio aspect of element

    tR = targetDimension.getWidth() / sourceDimension.getWidth();
    eR = targetDimension.getHeight() / sourceDimension.getHeight();
    tRa = targetDimension.getWidth() / targetDimension.getHeight();
    eRa = sourceDimension.getWidth() / sourceDimension.getHeight();

    if (tRa <= eRa)
    {
      // scale to target width (keep target top->bottom)
      at.translate(0, (targetDimension.getHeight() - targetDimension.getWidth() / eRa) / 2);
      at.scale(tR, tR);
    }
    else if (tRa > eRa)
    {
      // scale to target height (keep target left->right)
      at.translate((targetDimension.getWidth() - targetDimension.getHeight() * eRa) / 2, 0);
      at.scale(eR, eR);
    }
  }

}
