/*
 * Builds a set of chart items from ENDF search results, optionally adds EXFOR measurements to
 * them, and runs the threads that plot and write them out. Two ENDF passes fill one sorted map of
 * items keyed by incident particle, material and reaction. The first pass merges MF 3, MF 10 and
 * MF 6 MT 5 hits into direct or summed refs. The second adds a summed MT 4 where a dataset lacks
 * one, so it must run after the first. run then filters the items, starts the output threads,
 * pushes the items through a bounded queue to plotter threads that also receive the output queues,
 * and shuts everything down in order.
 */
package org.brametro.janis.book;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.brametro.janis.book.BarnBookOptions.Library;
import org.brametro.janis.book.BarnBookOptions.Reaction;
import org.brametro.janis.book.pdf.OutputThreadPDF;
import org.brametro.janis.book.xml.OutputThreadJNS;
import org.brametro.janis.book.xml.OutputThreadXML;
import org.brametro.janis.connection.HelloAnswer;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.JanisThreadSafeReadConnection;
import org.brametro.janis.connection.pool.JanisReadConnectionsMux;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.calculus.DataFunctionComputed;
import org.brametro.janis.data.calculus.DataFunctionLinearCombination;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.data.dictionaries.codes.StatusCode;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ENDFSearchParameters;
import org.brametro.janis.database.endf.ENDFSearchResult;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.exfor.EXFOR_SearchParameters;
import org.brametro.janis.database.exfor.EXFOR_SearchResult;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.db.Refs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.data.energyangledistrib.ProductEnergyAngleDistribution.Id;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.janis.format.exfor.EXFOR_Units;
import org.brametro.janis.format.exfor.data.EXFOR_DataPT;
import org.brametro.janis.format.exfor.data.EXFOR_DataVariables.HeadingsGroup;
import org.brametro.janis.format.exfor.data.history.EXFOR_Status;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;
import org.brametro.janis.format.tools.ConsumerProducerQueue;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.PlottingException;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;
import org.brametro.tools.TimeToolbox;

public class BarnBookMainThread extends Thread {

	/**
	 * General modifiers that make isEXFORRetained reject a dataset. Each entry is compared for
	 * exact string equality with the parts of the reaction's slash-separated general-modifier
	 * string, which is why "A" and "(A)" are listed separately.
	 */
	private static final String[] EXFOR_SKIPPED_GENERAL_MODIFIERS = new String[] { //
			"FCT", //
			"MSC", //
			"RAW", //
			"REL", //
			"A", "(A)", "DAM", "BRA" //
	};

	/**
	 * Listener used until setListener replaces it. It prints messages and the end marker to
	 * standard output, and prints the message and stack trace for reported exceptions. Each method
	 * is synchronized on the instance, so a message and its stack trace stay together when several
	 * threads share it.
	 */
	private static class ConsoleListener implements Listener {
		@Override
		public synchronized void message(final String msg) {
			System.out.println(msg);
		}

		@Override
		public synchronized void checkProducersAchieved() {
			System.out.println("END");
		}

		@Override
		public synchronized void checkerException(final String message, final Throwable t) {
			System.out.println(message);
			t.printStackTrace();
		}
	}

	/**
	 * Receives progress text, the completion signal and exceptions. run calls
	 * checkProducersAchieved only after every plotter and output thread has been joined. The same
	 * instance is handed to the output and plotter threads, so implementations can be called from
	 * several threads.
	 */
	public interface Listener {

		public void message(final String msg);

		public void checkProducersAchieved();

		public void checkerException(final String message, final Throwable t);

	}

	// =========================================================

	// Link to keep others informed

	private Listener listener = new ConsoleListener();

	// =========================================================

	// Options of this chart creation

	private final BarnBookOptions options;

	// =========================================================

	// Queue of items fed to the plotter threads

	private static final int QUEUE_CAPACITY = 50;

	/**
	 * Bounded queue, capacity QUEUE_CAPACITY, that carries BarnBookItem objects from run to every
	 * plotter thread. In this class only run pushes into it. It is closed once it has drained, or
	 * at once when run fails.
	 */
	private final ConsumerProducerQueue bbiQueue;

	/**
	 * Written by stopIteration from another thread and read in run's push loop, so it is volatile.
	 * run clears it at start. It is checked after each push, so the item being pushed when it is
	 * set still reaches the queue.
	 */
	private volatile boolean stop;

	// =========================================================

	public BarnBookMainThread(final BarnBookOptions options) {
		// The thread name shows up in thread dumps and logs. The queue is created here, so plotter
		// threads built later in run all share this single instance.
		super("BarnBookMainThread");
		this.options = options;

		bbiQueue = new ConsumerProducerQueue(QUEUE_CAPACITY);
	}

	/**
	 * Call this before start(). run reads the field when it creates the output and plotter threads
	 * and passes them its value then, so a later change may not reach them.
	 */
	public void setListener(final Listener listener) {
		this.listener = listener;
	}

	/**
	 * Only stops further items being pushed. Items already queued are still plotted and written,
	 * and run then goes through its normal shutdown.
	 */
	public void stopIteration() {
		stop = true;
	}

	// =========================================================

	@Deprecated
	private void searchENDF_MF3(final JanisReadConnection connection, final SortedMap<BarnBookItemKey, BarnBookItem> items)
	        throws SearchException, JanisConnectionException {

		// Single search restricted to MF 3 and the configured MTs. The loop files each hit as an
		// absolute cross-section ref under a key of particle, material and reaction. The item is
		// created on first sight, so the same key from several libraries shares one item.
		final ENDFSearchParameters endfSearchParameters = new ENDFSearchParameters();
		endfSearchParameters.getDatatypeCriteria().addPattern(options.getIncidentParticle().code());
		for (final Library lib : options.getLibraries())
			endfSearchParameters.getDatasetCriteria().addPattern(lib.getDatasetId().getName());
		endfSearchParameters.getMfCriteria().addPoint(3);
		for (final Reaction reaction : options.getReactions())
			endfSearchParameters.getMtCriteria().addPoint(reaction.getMt());

		// A single configured material takes precedence; otherwise the Z and A range strings from
		// the options select the materials.
		if (options.getSingleMaterial() != null) {
			endfSearchParameters.getMaterialCriteria().initWith(options.getSingleMaterial(), true);
		} else {
			endfSearchParameters.getMaterialCriteria().setZString(options.getZRangeCriteriaString());
			endfSearchParameters.getMaterialCriteria().setAString(options.getARangeCriteriaString());
		}
		listener.message("ENDF search: " + endfSearchParameters);

		final SearchResults searchResults = connection.search(endfSearchParameters);
		int nbRefs = 0;
		while (searchResults.hasNext()) {
			final ENDFSearchResult sr = (ENDFSearchResult) searchResults.next();

			final DataTypeId datatypeId = options.getIncidentParticle();
			final DataSetId datasetId = sr.getDatasetId();
			final MaterialId materialId = sr.getMaterialId();
			final ReactionId reactionId = new ReactionId(sr.getMT().getMt());

			final AbsoluteRefs r = new AbsoluteRefs();
			r.setConnectionId(connection.getConnectionId());
			r.setDatatypeId(datatypeId);
			r.setDatasetId(datasetId);
			r.setCategoryId(CategoryId.CROSS);
			r.setMaterialId(materialId);
			r.setDatablockId(reactionId);
			// Data id slot 0 selects the cross-section data under the reaction datablock.
			r.setDataId(0, ENDF_CrossSection.ID);

			nbRefs++;

			final BarnBookItemKey key = new BarnBookItemKey(datatypeId, materialId, reactionId);
			BarnBookItem item = items.get(key);
			if (item == null) {
				item = new BarnBookItem(key);
				items.put(key, item);
			}
			item.addENDFRefs(r);
		}
		// Closed only on the normal path; a SearchException or JanisConnectionException thrown
		// from the loop propagates to the caller instead.
		searchResults.close();

		listener.message("Found " + nbRefs + " refs");
	}

	// ============================================================

	private void searchENDF_MF3Or10_MF6MT5(final JanisReadConnection connection,
	        final SortedMap<BarnBookItemKey, BarnBookItem> items) throws SearchException, JanisConnectionException {

		// Works in two passes. The first sorts every search hit into three maps by MF. The second
		// walks the union of materials, then reactions, then datasets, and decides per dataset
		// whether the item gets a direct ref or a computed sum.
		final DataTypeId datatypeId = options.getIncidentParticle();

		final ENDFSearchParameters endfSearchParameters = new ENDFSearchParameters();
		endfSearchParameters.getDatatypeCriteria().addPattern(datatypeId.code());
		for (final Library lib : options.getLibraries())
			endfSearchParameters.getDatasetCriteria().addPattern(lib.getDatasetId().getName());
		// MF and MT are separate criteria, so the switch below drops the pairs it does not use: MF
		// 3 with MT 5, MF 6 with any MT but 5, and MF 10 with any MT but 18.
		endfSearchParameters.getMfCriteria().addPoint(3);
		endfSearchParameters.getMfCriteria().addPoint(6);
		endfSearchParameters.getMfCriteria().addPoint(10);
		for (final Reaction reaction : options.getReactions())
			endfSearchParameters.getMtCriteria().addPoint(reaction.getMt());
		endfSearchParameters.getMtCriteria().addPoint(5);

		if (options.getSingleMaterial() != null) {
			endfSearchParameters.getMaterialCriteria().initWith(options.getSingleMaterial(), true);
		} else {
			endfSearchParameters.getMaterialCriteria().setZString(options.getZRangeCriteriaString());
			endfSearchParameters.getMaterialCriteria().setAString(options.getARangeCriteriaString());
		}

		// material → reaction → datasets for MF 3 and MF 10. For MF 6 MT 5 the innermost level is
		// instead dataset → product ids. Filled by the loop and merged after it.
		final Map<MaterialId, Map<ReactionId, List<DataSetId>>> mf3Map = new HashMap<MaterialId, Map<ReactionId, List<DataSetId>>>();
		final Map<MaterialId, Map<ReactionId, Map<DataSetId, List<Id>>>> mf6mt5Map = new HashMap<MaterialId, Map<ReactionId, Map<DataSetId, List<Id>>>>();
		final Map<MaterialId, Map<ReactionId, List<DataSetId>>> mf10Map = new HashMap<MaterialId, Map<ReactionId, List<DataSetId>>>();

		listener.message("ENDF search: " + endfSearchParameters);

		final SearchResults searchResults = connection.search(endfSearchParameters);
		int nbRefs = 0;
		while (searchResults.hasNext()) {
			final ENDFSearchResult sr = (ENDFSearchResult) searchResults.next();

			final DataSetId datasetId = sr.getDatasetId();
			final MaterialId materialId = sr.getMaterialId();

			nbRefs++;

			// The search only asks for MF 3, 6 and 10, so the default branch only fires if a hit
			// falls outside those.
			switch (sr.getMF().getIntValue()) {
			case 3:
				if (sr.getMT().getIntValue() != 5) {
					final ReactionId reactionId = new ReactionId(sr.getMT().getIntValue());
					Map<ReactionId, List<DataSetId>> m1 = mf3Map.get(materialId);
					if (m1 == null)
						mf3Map.put(materialId, m1 = new HashMap<ReactionId, List<DataSetId>>());
					List<DataSetId> list = m1.get(reactionId);
					if (list == null)
						m1.put(reactionId, list = new ArrayList<DataSetId>());
					list.add(datasetId);
				}
				break;
			case 6:
				// An MF 6 MT 5 record is not filed under MT 5. retrieveMF6MT5Products probes it
				// once for each configured reaction, and the product ids found are filed under
				// that reaction. One hit can therefore feed several reactions.
				if (sr.getMT().getIntValue() == 5) {
					final List<ReactionId> reactions = new ArrayList<ReactionId>(options.getReactions().size());
					for (final Reaction reaction : options.getReactions())
						reactions.add(new ReactionId(reaction.getMt()));

					listener.message("Retrieve MF6MT5 products of " + datatypeId.toShortString() + " "
					        + datasetId.toShortString() + " " + materialId.toShortString());
					final Map<ReactionId, List<Id>> reactionMF6MT5ProductsIdMap = retrieveMF6MT5Products(connection,
					        datatypeId, datasetId, materialId, reactions);
					for (final Map.Entry<ReactionId, List<Id>> en : reactionMF6MT5ProductsIdMap.entrySet()) {
						final ReactionId reactionId = en.getKey();
						final List<Id> productsIds = en.getValue();
						Map<ReactionId, Map<DataSetId, List<Id>>> m1 = mf6mt5Map.get(materialId);
						if (m1 == null)
							mf6mt5Map.put(materialId, m1 = new HashMap<ReactionId, Map<DataSetId, List<Id>>>());
						Map<DataSetId, List<Id>> m2 = m1.get(reactionId);
						if (m2 == null)
							m1.put(reactionId, m2 = new HashMap<DataSetId, List<Id>>());
						List<Id> list = m2.get(datasetId);
						if (list == null)
							m2.put(datasetId, list = new ArrayList<Id>());
						list.addAll(productsIds);
					}
				}
				break;
			case 10:
				if (sr.getMT().getIntValue() == 18) {
					final ReactionId reactionId = new ReactionId(sr.getMT().getIntValue());
					Map<ReactionId, List<DataSetId>> m1 = mf10Map.get(materialId);
					if (m1 == null)
						mf10Map.put(materialId, m1 = new HashMap<ReactionId, List<DataSetId>>());
					List<DataSetId> list = m1.get(reactionId);
					if (list == null)
						m1.put(reactionId, list = new ArrayList<DataSetId>());
					list.add(datasetId);
				}
				break;
			default:
				throw new IllegalStateException("Unexpected MF : " + sr.getMF());
			}
		}
		searchResults.close();

		listener.message("Found " + nbRefs + " refs");

		// TreeSets give a sorted order for materials, reactions and datasets, so messages and item
		// creation follow the keys' natural ordering no matter how the HashMaps iterate.
		final SortedSet<MaterialId> allTargetMaterials = new TreeSet<MaterialId>();
		allTargetMaterials.addAll(mf3Map.keySet());
		allTargetMaterials.addAll(mf6mt5Map.keySet());
		allTargetMaterials.addAll(mf10Map.keySet());

		for (final MaterialId targetMaterialId : allTargetMaterials) {
			listener.message(targetMaterialId.toShortString());
			// A missing material or reaction is replaced by an empty map or list, so the lookups
			// and contains calls below need no null checks.
			Map<ReactionId, List<DataSetId>> mf3ReactionMap = mf3Map.get(targetMaterialId);
			if (mf3ReactionMap == null)
				mf3ReactionMap = Collections.emptyMap();
			Map<ReactionId, Map<DataSetId, List<Id>>> mf6mt5ReactionMap = mf6mt5Map.get(targetMaterialId);
			if (mf6mt5ReactionMap == null)
				mf6mt5ReactionMap = Collections.emptyMap();
			Map<ReactionId, List<DataSetId>> mf10ReactionMap = mf10Map.get(targetMaterialId);
			if (mf10ReactionMap == null)
				mf10ReactionMap = Collections.emptyMap();

			final SortedSet<ReactionId> allReactions = new TreeSet<ReactionId>();
			allReactions.addAll(mf3ReactionMap.keySet());
			allReactions.addAll(mf6mt5ReactionMap.keySet());
			allReactions.addAll(mf10ReactionMap.keySet());

			for (final ReactionId reactionId : allReactions) {
				listener.message("  " + reactionId.toShortString());
				List<DataSetId> mf3Libs = mf3ReactionMap.get(reactionId);
				if (mf3Libs == null)
					mf3Libs = Collections.emptyList();
				Map<DataSetId, List<Id>> mf6mt5LibsMap = mf6mt5ReactionMap.get(reactionId);
				if (mf6mt5LibsMap == null)
					mf6mt5LibsMap = Collections.emptyMap();
				List<DataSetId> mf10Libs = mf10ReactionMap.get(reactionId);
				if (mf10Libs == null)
					mf10Libs = Collections.emptyList();
				final SortedSet<DataSetId> libs = new TreeSet<DataSetId>();
				libs.addAll(mf3Libs);
				libs.addAll(mf6mt5LibsMap.keySet());
				libs.addAll(mf10Libs);
				for (final DataSetId datasetId : libs) {

					// These three flags choose between direct refs and sums. mf6mt5Given requires
					// at least one product id, because an empty list would produce a sum with no
					// state operands.
					final boolean mf3Given = mf3Libs.contains(datasetId);
					final boolean mf10Given = mf10Libs.contains(datasetId);
					boolean mf6mt5Given = false;
					final List<Id> mf6mt5ProductIds = mf6mt5LibsMap.get(datasetId);
					if (mf6mt5ProductIds != null && !mf6mt5ProductIds.isEmpty()) {
						mf6mt5Given = true;
					}
					// MT 2 never takes the MF 6 MT 5 contribution, so it falls into the MF 3 or MF
					// 10 branches alone. If a dataset has only MF 6 MT 5 products for MT 2,
					// nothing is added for that dataset.
					if (reactionId.getMT() == 2)
						mf6mt5Given = false;

					// Created before the decision below. If the dataset hits the MF 3 and MF 10
					// case, the item exists but gets nothing from this dataset.
					final BarnBookItemKey key = new BarnBookItemKey(datatypeId, targetMaterialId, reactionId);
					BarnBookItem item = items.get(key);
					if (item == null) {
						items.put(key, item = new BarnBookItem(key));
					}

					// Relative refs hold the category, material, datablock and data id. They are
					// combined with datasetAbsRefs, which holds only the connection, particle and
					// library. The MF 6 MT 5 template has no data ids here; each product gets them
					// later.
					final RelativesRefs mf3RelRefs = new RelativesRefs();
					mf3RelRefs.setCategoryId(CategoryId.CROSS);
					mf3RelRefs.setMaterialId(targetMaterialId);
					mf3RelRefs.setDatablockId(reactionId);
					mf3RelRefs.setDataId(0, ENDF_CrossSection.ID);

					final RelativesRefs mf6mt5RelRefs = new RelativesRefs();
					mf6mt5RelRefs.setCategoryId(CategoryId.ENERGYANGLE);
					mf6mt5RelRefs.setMaterialId(targetMaterialId);
					mf6mt5RelRefs.setDatablockId(new ReactionId(5));

					final RelativesRefs mf10RelRefs = new RelativesRefs();
					mf10RelRefs.setCategoryId(CategoryId.CROSS);
					mf10RelRefs.setMaterialId(targetMaterialId);
					mf10RelRefs.setDatablockId(reactionId);
					mf10RelRefs.setDataId(0, ENDF_CrossSection.ID);

					// Connection, particle and dataset part shared by every ref built for this
					// dataset. Each computeAbsoluteRefs call below joins it with one relative
					// template.
					final AbsoluteRefs datasetAbsRefs = new AbsoluteRefs();
					datasetAbsRefs.setConnectionId(connection.getConnectionId());
					datasetAbsRefs.setDatatypeId(datatypeId);
					datasetAbsRefs.setDatasetId(datasetId);

					final AbsoluteRefs mf3AbsRefs = mf3RelRefs.computeAbsoluteRefs(datasetAbsRefs);
					final AbsoluteRefs mf6mt5AbsRefs = mf6mt5RelRefs.computeAbsoluteRefs(datasetAbsRefs);
					final AbsoluteRefs mf10AbsRefs = mf10RelRefs.computeAbsoluteRefs(datasetAbsRefs);

					// Decision table. MF 3 with MF 10 only logs a warning. MF 3 or MF 10 with
					// products becomes a computed sum; alone it becomes a direct ref. Products
					// only give a direct ref for one state, or a sum of the states.
					if (mf3Given) {
						if (mf10Given)
							listener.message("    " + datasetId.toShortString() + " -> MF3 and MF10 !!");
						else if (mf6mt5Given) {
							listener.message("    " + datasetId.toShortString() + " -> MF3+MF6MT5"
							        + (mf6mt5ProductIds.size() > 1 ? " " + mf6mt5ProductIds.size() + " states" : ""));

							final Object[] r = buildMF3PlusMF6MT5(mf3RelRefs, mf6mt5AbsRefs, mf6mt5RelRefs,
							        mf6mt5ProductIds);
							item.addENDFComputed((AbsoluteRefs) r[0], (DataFunctionComputed) r[1]);
						} else {
							listener.message("    " + datasetId.toShortString() + " -> MF3");
							item.addENDFRefs(mf3AbsRefs);
						}
					} else if (mf10Given) {
						// Same sum as the MF 3 case, but the first operand links to the MF 10
						// cross section. The function is still labelled "MF3+MF6MT5".
						if (mf6mt5Given) {
							listener.message("    " + datasetId.toShortString() + " -> MF10+MF6MT5"
							        + (mf6mt5ProductIds.size() > 1 ? " " + mf6mt5ProductIds.size() + " states" : ""));
							final Object[] r = buildMF3PlusMF6MT5(mf10RelRefs, mf6mt5AbsRefs, mf6mt5RelRefs,
							        mf6mt5ProductIds);
							item.addENDFComputed((AbsoluteRefs) r[0], (DataFunctionComputed) r[1]);
						} else {
							listener.message("    " + datasetId.toShortString() + " -> MF10");
							item.addENDFRefs(mf10AbsRefs);
						}

					} else if (mf6mt5Given) {
						// With one state, no sum is needed. The ref points straight at that
						// product's production cross section: product id in slot 0, the computed
						// "Production cross section" id in slot 1.
						if (mf6mt5ProductIds.size() == 1) {
							listener.message("    " + datasetId.toShortString() + " -> MF6MT5");
							final Id productId = mf6mt5ProductIds.get(0);
							final AbsoluteRefs mf6mt5ProductAbsRefs = mf6mt5RelRefs.computeAbsoluteRefs(datasetAbsRefs);
							mf6mt5ProductAbsRefs.setDataId(0, productId);
							mf6mt5ProductAbsRefs.setDataId(1, new DataFunctionComputed.Id("Production cross section"));
							item.addENDFRefs(mf6mt5ProductAbsRefs);
						} else {
							listener.message("    " + datasetId.toShortString() + " -> MF6MT5 "
							        + mf6mt5ProductIds.size() + " states");

							// Several states and no MF 3 or MF 10: for example two ids (states 0
							// and 1) give a sum of two links, both with coefficient 1.
							final Object[] r = buildMF6MT5StatesSum(mf6mt5AbsRefs, mf6mt5RelRefs, mf6mt5ProductIds);
							item.addENDFComputed((AbsoluteRefs) r[0], (DataFunctionComputed) r[1]);
						}
					}

				} // dataSetId
			} // reactionId
		} // materialId
	}

	private Map<ReactionId, List<Id>> retrieveMF6MT5Products(final JanisReadConnection connection,
	        final DataTypeId datatypeId, final DataSetId datasetId, final MaterialId targetMaterialId,
	        final List<ReactionId> reactions) throws JanisConnectionException {

		// Only isotope targets are probed. Any other MaterialId gets an empty map, so those
		// materials never get an MF 6 MT 5 contribution.
		if (targetMaterialId instanceof IsotopeMaterialId) {

			final IsotopeMaterialId isoId = (IsotopeMaterialId) targetMaterialId;
			// ZA packs Z and A into one int as Z*1000+A; for example Z=26, A=56 gives 26056.
			final int ZATarget = isoId.getZ() * 1000 + isoId.getA();

			final AbsoluteRefs mf6mt5Refs = new AbsoluteRefs();
			mf6mt5Refs.setConnectionId(connection.getConnectionId());
			mf6mt5Refs.setDatatypeId(datatypeId);
			mf6mt5Refs.setDatasetId(datasetId);
			mf6mt5Refs.setCategoryId(CategoryId.ENERGYANGLE);
			mf6mt5Refs.setMaterialId(targetMaterialId);
			mf6mt5Refs.setDatablockId(new ReactionId(5));

			final Map<ReactionId, List<Id>> result = new HashMap<ReactionId, List<Id>>();
			for (final ReactionId reactionId : reactions) {
				final List<Id> productIds = new ArrayList<Id>();

				int ZAProduct;
				try {
					// A conversion failure becomes -1. That value, like zero or any negative
					// result, fails the check below, so the reaction is skipped instead of
					// aborting the search.
					ZAProduct = ENDF_DatabaseIdConverter.determineZAProduct(ZATarget, datatypeId, reactionId.getMT());
				} catch (final ENDF_Exception e) {
					ZAProduct = -1;
				}
				if (ZAProduct > 0) {

					// States 0 and 1 are tried for each product ZA. Each candidate ref is checked
					// with isJanisNodePresent, so only states that exist in the dataset are kept,
					// in ascending state order.
					for (int productState = 0; productState < 2; productState++) {
						final Id productId = new Id(new BigDecimal(ZAProduct), productState, 0);
						final AbsoluteRefs r = new AbsoluteRefs(mf6mt5Refs);
						r.setDataId(0, productId);
						r.setDataId(1, new DataFunctionComputed.Id("Production cross section"));

						final boolean present = connection.isJanisNodePresent(r);

						if (present) {
							productIds.add(productId);
						}
					}
				}
				// Reactions where no state is present are left out. The caller then sees no MF 6
				// MT 5 entry for them, rather than an empty list.
				if (!productIds.isEmpty())
					result.put(reactionId, productIds);
			}

			return result;
		}
		return Collections.emptyMap();
	}

	public Object[] buildMF3PlusMF6MT5(final RelativesRefs mf3Or10RelRefs, final AbsoluteRefs mf6mt5AbsRefs,
	        final RelativesRefs mf6mt5RelRefs, final List<Id> mf6mt5ProductIds) {

		// Operand 0 links to the MF 3 or MF 10 cross section; operands 1..n link to each product's
		// production cross section. With two states there are 3 operands and coefficients {1,1,1},
		// giving cross section + state 0 + state 1.
		final DataFunction[] operands = new DataFunction[1 + mf6mt5ProductIds.size()];
		operands[0] = new DataFunctionLink(mf3Or10RelRefs);
		for (int iProduct = 0; iProduct < mf6mt5ProductIds.size(); iProduct++) {
			final Id productId = mf6mt5ProductIds.get(iProduct);
			final RelativesRefs mf6mt5ProductRelRefs = new RelativesRefs(mf6mt5RelRefs);
			mf6mt5ProductRelRefs.setDataId(0, productId);
			mf6mt5ProductRelRefs.setDataId(1, new DataFunctionComputed.Id("Production cross section"));
			operands[1 + iProduct] = new DataFunctionLink(mf6mt5ProductRelRefs);
		} // iProduct

		final double[] coefs = new double[1 + mf6mt5ProductIds.size()];
		for (int j = 0; j < coefs.length; j++)
			coefs[j] = 1.0;
		final DataFunctionLinearCombination dataSum = new DataFunctionLinearCombination("MF3+MF6MT5", 0.0, operands,
		        coefs, true, 0.0);

		// The result is a two-element array: [0] a copy of the MF 6 MT 5 dataset refs with slot 0
		// set to the sum's data id, [1] the sum itself. Callers cast the elements in that order.
		final AbsoluteRefs r = new AbsoluteRefs(mf6mt5AbsRefs);
		r.setDataId(0, dataSum.getDataId());

		return new Object[] { r, dataSum };
	}

	public Object[] buildMF6MT5StatesSum(final AbsoluteRefs mf6mt5AbsRefs, final RelativesRefs mf6mt5RelRefs,
	        final List<Id> mf6mt5ProductIds) {

		// Like buildMF3PlusMF6MT5 without the cross-section operand: n product ids give n links,
		// each weighted 1, and the same [refs, function] array layout.
		final DataFunction[] operands = new DataFunction[mf6mt5ProductIds.size()];
		for (int iProduct = 0; iProduct < mf6mt5ProductIds.size(); iProduct++) {
			final Id productId = mf6mt5ProductIds.get(iProduct);
			final RelativesRefs mf6mt5ProductRelRefs = new RelativesRefs(mf6mt5RelRefs);
			mf6mt5ProductRelRefs.setDataId(0, productId);
			mf6mt5ProductRelRefs.setDataId(1, new DataFunctionComputed.Id("Production cross section"));
			operands[iProduct] = new DataFunctionLink(mf6mt5ProductRelRefs);
		} // iProduct

		final double[] coefs = new double[mf6mt5ProductIds.size()];
		for (int j = 0; j < coefs.length; j++)
			coefs[j] = 1.0;
		final DataFunctionLinearCombination dataSum = new DataFunctionLinearCombination("MF6MT5", 0.0, operands, coefs,
		        true, 0.0);

		final AbsoluteRefs r = new AbsoluteRefs(mf6mt5AbsRefs);
		r.setDataId(0, dataSum.getDataId());

		return new Object[] { r, dataSum };
	}

	// ============================================================

	private void searchENDF_MF3_MT50to91(final JanisReadConnection connection,
	        final SortedMap<BarnBookItemKey, BarnBookItem> items) throws SearchException, JanisConnectionException {

		// The whole pass is skipped unless MT 4 is among the requested reactions.
		boolean mt4Wanted = false;
		for (final Reaction reaction : options.getReactions()) {
			if (reaction.getMt() == 4) {
				mt4Wanted = true;
				break;
			}
		}
		if (!mt4Wanted)
			return;

		final DataTypeId datatypeId = options.getIncidentParticle();

		final ENDFSearchParameters endfSearchParameters = new ENDFSearchParameters();
		endfSearchParameters.getDatatypeCriteria().addPattern(datatypeId.code());
		for (final Library lib : options.getLibraries())
			endfSearchParameters.getDatasetCriteria().addPattern(lib.getDatasetId().getName());

		endfSearchParameters.getMfCriteria().addPoint(3);
		// Only the partial reactions are searched. Whether a dataset already has MT 4 is decided
		// from the items filled by searchENDF_MF3Or10_MF6MT5, so that pass must run first.
		endfSearchParameters.getMtCriteria().addRange(50, 91);

		if (options.getSingleMaterial() != null) {
			endfSearchParameters.getMaterialCriteria().initWith(options.getSingleMaterial(), true);
		} else {
			endfSearchParameters.getMaterialCriteria().setZString(options.getZRangeCriteriaString());
			endfSearchParameters.getMaterialCriteria().setAString(options.getARangeCriteriaString());
		}

		listener.message("ENDF search: " + endfSearchParameters);

		final SearchResults searchResults = connection.search(endfSearchParameters);
		final Map<DataSetId, Map<MaterialId, SortedSet<ReactionId>>> mt4SumsMap //
		        = new HashMap<DataSetId, Map<MaterialId, SortedSet<ReactionId>>>();
		while (searchResults.hasNext()) {
			final ENDFSearchResult sr = (ENDFSearchResult) searchResults.next();

			final DataSetId datasetId = sr.getDatasetId();
			final MaterialId materialId = sr.getMaterialId();
			final int mt = sr.getMT().getIntValue();

			boolean computeMt4AsSum = false;

			// If MF3MT4 not present in this dataset then compute MT4 from the partial reactions

			final BarnBookItemKey mt4ItemKey = new BarnBookItemKey(datatypeId, materialId, new ReactionId(4));
			// A partial is collected only for datasets where the MT 4 item has no ENDF entry. If
			// library A has MF 3 MT 4 for a material and library B does not, only B's partials are
			// summed.
			final BarnBookItem mt4Item = items.get(mt4ItemKey);
			if (mt4Item == null)
				computeMt4AsSum = true; // no MT4
			else if (!mt4Item.getPresentENDFDatasetIds().contains(datasetId))
				computeMt4AsSum = true; // no MT4 in this dataset

			if (computeMt4AsSum) {
				Map<MaterialId, SortedSet<ReactionId>> m2 = mt4SumsMap.get(datasetId);
				if (m2 == null)
					mt4SumsMap.put(datasetId, m2 = new HashMap<MaterialId, SortedSet<ReactionId>>());

				SortedSet<ReactionId> set = m2.get(materialId);
				if (set == null)
					m2.put(materialId, set = new TreeSet<ReactionId>());

				// Compute MT4 = sum(partial)
				set.add(new ReactionId(mt));
			}
		}

		// Report only. It prints one line per material and dataset of the form "<material> MT4 =
		// MT51 + MT52", with partials in ascending MT order. Datasets come out in HashMap order.
		for (final Map.Entry<DataSetId, Map<MaterialId, SortedSet<ReactionId>>> en1 : mt4SumsMap.entrySet()) {
			final DataSetId datasetId = en1.getKey();
			listener.message(datasetId.toString());
			for (final Map.Entry<MaterialId, SortedSet<ReactionId>> en2 : en1.getValue().entrySet()) {
				final MaterialId materialId = en2.getKey();
				final StringBuilder sb = new StringBuilder(materialId.toShortString()).append(" MT4 = ");
				int iReaction = 0;
				for (final ReactionId reactionId : en2.getValue()) {
					if (iReaction > 0)
						sb.append(" + ");
					sb.append("MT").append(reactionId.getMT());
					iReaction++;
				}
				listener.message("  " + sb);
			}
		}

		// One computed MT 4 per dataset and material. The item is created if the first pass did
		// not produce it.
		for (final Map.Entry<DataSetId, Map<MaterialId, SortedSet<ReactionId>>> en1 : mt4SumsMap.entrySet()) {
			final DataSetId datasetId = en1.getKey();
			for (final Map.Entry<MaterialId, SortedSet<ReactionId>> en2 : en1.getValue().entrySet()) {
				final MaterialId materialId = en2.getKey();
				final SortedSet<ReactionId> partials = en2.getValue();

				final BarnBookItemKey itemKey = new BarnBookItemKey(datatypeId, materialId, new ReactionId(4));
				BarnBookItem item = items.get(itemKey);
				if (item == null)
					items.put(itemKey, item = new BarnBookItem(itemKey));

				final AbsoluteRefs mt4AbsRefs = new AbsoluteRefs();
				mt4AbsRefs.setConnectionId(connection.getConnectionId());
				mt4AbsRefs.setDatatypeId(datatypeId);
				mt4AbsRefs.setDatasetId(datasetId);
				mt4AbsRefs.setCategoryId(CategoryId.CROSS);
				mt4AbsRefs.setMaterialId(materialId);
				mt4AbsRefs.setDatablockId(new ReactionId(4));

				// objs follows the [refs, function] layout of buildMF3MT4fromMT50_91.
				final Object[] objs = buildMF3MT4fromMT50_91(mt4AbsRefs, partials);
				final AbsoluteRefs computedMt4AbsRefs = (AbsoluteRefs) objs[0];
				final DataFunctionComputed computedMt4 = (DataFunctionComputed) objs[1];

				item.addENDFComputed(computedMt4AbsRefs, computedMt4);
			}
		}

	}

	public Object[] buildMF3MT4fromMT50_91(final AbsoluteRefs mt4AbsRefs, final SortedSet<ReactionId> partials) {

		// One operand per partial, in ascending MT order, each weighted 1. Three partials give
		// three operands and coefficients {1,1,1}.
		final DataFunction[] operands = new DataFunction[partials.size()];
		int iOperand = 0;
		for (final ReactionId partial : partials) {
			// These relative refs set only the reaction and the cross-section data id. Unlike the
			// refs in buildMF3PlusMF6MT5, they set no category or material.
			final RelativesRefs partialRelRefs = new RelativesRefs();
			partialRelRefs.setDatablockId(partial);
			partialRelRefs.setDataIds(new DataId[] { ENDF_CrossSection.ID });
			operands[iOperand++] = new DataFunctionLink(partialRelRefs);
		}

		final double[] coefs = new double[partials.size()];
		for (int i = 0; i < coefs.length; i++)
			coefs[i] = 1.0;
		final DataFunctionLinearCombination dataSum = new DataFunctionLinearCombination("Sum(MT50-91)", 0.0, operands,
		        coefs, true, 0.0);

		// The copy keeps connection, particle, dataset, category, material and MT 4 from
		// mt4AbsRefs; only slot 0 is replaced by the sum's id.
		final AbsoluteRefs r = new AbsoluteRefs(mt4AbsRefs);
		r.setDataId(0, dataSum.getDataId());

		return new Object[] { r, dataSum };
	}

	// ============================================================

	private AbsoluteRefsSet searchEXFOR_SF3_MT(final JanisReadConnection connection, final BarnBookItemKey bbiKey) {

		// Looks for cross-section quantities on the item's target material. The process codes come
		// from the item's MT.
		final EXFOR_SearchParameters exforSearchParameters = new EXFOR_SearchParameters();
		exforSearchParameters.getTargetMaterialCriteria().initWith(bbiKey.getMaterialId(), true);
		exforSearchParameters.getQuantityCriteria().getWebQuantityCriteria().addPattern("CS");
		exforSearchParameters.getQuantityCriteria().getQuantityCriteria().addPattern(",SIG");

		final String sf2 = EXFOR_DatabaseIdConverter.datatypeIdtoSF2(bbiKey.getDatatypeId());
		// The incident-particle filter is applied only when a code exists and is not "Z-S-A";
		// otherwise particles are not restricted.
		if (sf2 != null && !"Z-S-A".equals(sf2))
			exforSearchParameters.getIncidentParticleCriteria().addPattern(sf2);

		final String[] sf3s = EXFOR_DatabaseIdConverter.MT_to_SF3(options.getIncidentParticle(), bbiKey.getReactionId()
		        .getMT());
		// With no SF3 code for the MT, no search is made. The empty set lets the caller carry on
		// with the other search's results.
		if (sf3s.length <= 0) {
			listener.message("Can't search EXFOR for MT=" + bbiKey.getReactionId().getMT());
			return new AbsoluteRefsHashSet();
		}

		for (int i = 0; i < sf3s.length; i++)
			exforSearchParameters.getProcessCriteria().addPattern(sf3s[i]);

		final AbsoluteRefsSet result = new AbsoluteRefsHashSet();

		SearchResults searchResults = null;
		try {
			searchResults = connection.search(exforSearchParameters);
			while (searchResults.hasNext()) {
				final EXFOR_SearchResult sr = (EXFOR_SearchResult) searchResults.next();
				// Hits without relative refs cannot be turned into absolute refs, so they are
				// skipped.
				if (sr.getRelativesRefs() == null)
					continue;
				final AbsoluteRefs r = new AbsoluteRefs(sr.getRelativesRefs());
				r.setConnectionId(connection.getConnectionId());
				// Skip duplicates
				if (!result.contains(r)) {
					if (isEXFORRetained(connection, r))
						result.add(r);
				}
			}
		} catch (final JanisConnectionException e) {
			// Search failures are reported to the listener and whatever was collected so far is
			// returned. The finally block still closes the results.
			listener.checkerException(e.getMessage(), e);
		} catch (final SearchException e) {
			listener.checkerException(e.getMessage(), e);
		} finally {
			if (searchResults != null) {
				try {
					searchResults.close();
				} catch (final SearchException e) {
					listener.checkerException(e.getMessage(), e);
				}
			}
		}
		return result;
	}

	private AbsoluteRefsSet searchEXFOR_SF3_X_SF4(final JanisReadConnection connection, final BarnBookItemKey bbiKey) {
		// Only items with a reaction product are searched here. The query uses process "X" with
		// that product as the product material, on top of the same target, quantity and particle
		// filters as searchEXFOR_SF3_MT.
		if (bbiKey.getReactionProduct() == null)
			return new AbsoluteRefsHashSet();

		final EXFOR_SearchParameters exforSearchParameters = new EXFOR_SearchParameters();
		exforSearchParameters.getTargetMaterialCriteria().initWith(bbiKey.getMaterialId(), true);
		exforSearchParameters.getQuantityCriteria().getWebQuantityCriteria().addPattern("CS");
		exforSearchParameters.getQuantityCriteria().getQuantityCriteria().addPattern(",SIG");

		final String sf2 = EXFOR_DatabaseIdConverter.datatypeIdtoSF2(bbiKey.getDatatypeId());
		if (sf2 != null && !"Z-S-A".equals(sf2))
			exforSearchParameters.getIncidentParticleCriteria().addPattern(sf2);

		exforSearchParameters.getProcessCriteria().addPattern("X");

		exforSearchParameters.getProductMaterialCriteria().initWith(bbiKey.getReactionProduct(), true);

		final AbsoluteRefsSet result = new AbsoluteRefsHashSet();

		SearchResults searchResults = null;
		try {
			searchResults = connection.search(exforSearchParameters);
			while (searchResults.hasNext()) {
				final EXFOR_SearchResult sr = (EXFOR_SearchResult) searchResults.next();
				if (sr.getRelativesRefs() == null)
					continue;
				final AbsoluteRefs r = new AbsoluteRefs(sr.getRelativesRefs());
				r.setConnectionId(connection.getConnectionId());
				if (!result.contains(r)) {
					if (isEXFORRetained(connection, r))
						result.add(r);
				}
			}
		} catch (final JanisConnectionException e) {
			listener.checkerException(e.getMessage(), e);
		} catch (final SearchException e) {
			listener.checkerException(e.getMessage(), e);
		} finally {
			if (searchResults != null) {
				try {
					searchResults.close();
				} catch (final SearchException e) {
					listener.checkerException(e.getMessage(), e);
				}
			}
		}
		return result;
	}

	private boolean isEXFORRetained(final JanisReadConnection connection, final AbsoluteRefs nodeRefs)
	        throws JanisConnectionException {

		// The filters run in order and stop at the first that rejects: plot-type compatibility,
		// status codes, single-component reaction, general modifiers, then one independent
		// variable in an energy unit. Most rejections log a reason prefixed with the accession and
		// subaccession number.
		final JanisNode node = connection.getJanisNode(nodeRefs);
		if (!(node instanceof PlotProducer))
			return false;
		final PlotProducer pp = (PlotProducer) node;
		try {
			final PlotType plotType = pp.getPlotTypeNeeded();
			if (!plotType.isCompatible(options.getPlotType()))
				return false;
		} catch (final PlottingException e) {
			listener.checkerException("Cannot check PlotProducer", e);
			return false;
		}

		// The cast assumes every node that passes the PlotProducer check is an EXFOR_DataPT.
		final EXFOR_DataPT x4Data = (EXFOR_DataPT) node;

		final String messagesHeader = x4Data.getEXFOR_DataId().getAccSubaccNumberString() + " : ";

		// -----------------------------------------------------------
		// Check blacklisted status codes
		// -----------------------------------------------------------

		boolean skip = false;
		boolean toSkipOUTDT = false;
		boolean toSkipSPSDD = false;

		// All status codes are scanned before deciding, so a dataset flagged both OUTDT and SPSDD
		// logs both reasons before being rejected.
		final List<EXFOR_Status> statusCodes = x4Data.getStatusCodes();
		for (final EXFOR_Status statusCode : statusCodes) {
			for (final StatusCode sc : statusCode.getStatusCodesList()) {
				final String code = sc.getStatusCode();
				if ("OUTDT".equals(code))
					toSkipOUTDT = true;
				if ("SPSDD".equals(code))
					toSkipSPSDD = true;
			}
		}

		if (toSkipOUTDT) {
			listener.message(messagesHeader + "STATUS=OUTDT - Normalization out-of-date");
			skip = true;
		}
		if (toSkipSPSDD) {
			listener.message(messagesHeader + "STATUS=SPSDD - Data superseded");
			skip = true;
		}

		if (skip)
			return false;

		// -----------------------------------------------------------
		// Check reaction modifier
		// -----------------------------------------------------------

		final HeadingsGroup yGroup = x4Data.getYHeadingsGroup();

		final EXFOR_Reaction x4Reaction = x4Data.getDescribedReaction(yGroup);
		if (x4Reaction == null) {
			listener.message(messagesHeader + "cannot determine reaction");
			return false;
		}

		// Only single-component reactions are kept, so get(0) below is the whole reaction.
		final List<EXFOR_ReactionImpl> x4ReactionComps = x4Reaction.getComponents();
		if (x4ReactionComps.size() > 1) {
			listener.message(messagesHeader + "multi-components reaction");
			return false;
		}

		final EXFOR_ReactionImpl x4ReactionImpl = x4ReactionComps.get(0);

		// The modifier string is split on "/": "RAW/REL" becomes ["RAW","REL"].
		final String glm = x4ReactionImpl.getGeneralModifiers();
		final String[] glms = glm.split("/");
		skip = false;
		String skipReasonGeneralModifier = null;
		// The break ends only the inner loop, so the reported reason is the last list entry that
		// matched. "REL/FCT" first matches FCT, then REL, and REL is logged.
		for (int i = 0; i < EXFOR_SKIPPED_GENERAL_MODIFIERS.length; i++)
			for (int j = 0; j < glms.length; j++)
				if (EXFOR_SKIPPED_GENERAL_MODIFIERS[i].equals(glms[j])) {
					skip = true;
					skipReasonGeneralModifier = glms[j];
					break;
				}
		if (skip) {
			listener.message(messagesHeader + "skip general modifier " + skipReasonGeneralModifier + ", reaction = "
			        + x4Reaction.getExforString());
			return false;
		}

		// -----------------------------------------------------------
		// Check X variable type
		// -----------------------------------------------------------

		// We want exactly one X axis (de facto the E axis), discard if two angles
		// for example

		final List<HeadingsGroup> indepGroups = x4Data.getVariables().getGroupsIndependant();
		// Exactly one independent-variable group is required; two angle groups, for example,
		// reject the dataset.
		if (indepGroups.size() != 1) {
			final StringBuilder sb = new StringBuilder();
			for (final HeadingsGroup hg : indepGroups) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(hg);
			}
			listener.message(messagesHeader + indepGroups.size() + " X variables : " + sb);
			return false;
		}

		final HeadingsGroup grp = indepGroups.get(0);
		// The unit of the first heading in the X group must be homogeneous with electronvolt;
		// otherwise its symbol is logged and the dataset is rejected.
		final Unit x4XUnit = EXFOR_Units.getUnit(x4Data.getDataTable().getColumn(grp.getFirstHeading()).getUnit());
		if (!x4XUnit.isHomogeneous(NuclearUnit.ELECTRONVOLT)) {
			listener.message(messagesHeader + "X in " + x4XUnit.getSymbol());
			return false;
		}

		return true;
	}

	// ============================================================

	@Override
	public void run() {

		JanisReadConnection rawConnection = null;
		final List<OutputThread> outputThreads = new ArrayList<OutputThread>();
		try {
			// Reset so a stopIteration call from an earlier run does not cut this one short.
			stop = false;
			final long t0 = System.currentTimeMillis();

			final JanisConnectionId connectionId = options.getConnectionId();
			listener.message("Open connection " + connectionId);
			// The raw connection is held outside the try so the catch block can shut it down if
			// anything later fails.
			rawConnection = connectionId.openConnection();
			final HelloAnswer helloAnswer = rawConnection.hello();
			if (helloAnswer.getMessage() != null)
				listener.message(helloAnswer.getMessage());
			// The ids from the hello answer are registered before any search, because every search
			// and key below uses DataTypeId and CategoryId values.
			DataTypeId.register(helloAnswer.getDatatypeIds());
			CategoryId.register(helloAnswer.getCategoryIds());

			// Connection shared between the main, plotter and output threads
			final JanisReadConnection connection = new JanisThreadSafeReadConnection(rawConnection);

			// The TreeMap orders items by key, and that order is the order in which they are
			// pushed to the plotters.
			final SortedMap<BarnBookItemKey, BarnBookItem> items //
			        = new TreeMap<BarnBookItemKey, BarnBookItem>();

			// Order matters: the MT 4 pass reads the items the first pass created.
			searchENDF_MF3Or10_MF6MT5(connection, items);
			searchENDF_MF3_MT50to91(connection, items);

			listener.message("Found " + items.size() + " ENDF items");

			// Check that's all ENDF libraries considered as required are present

			final Iterator<BarnBookItem> it = items.values().iterator();
			while (it.hasNext()) {
				final BarnBookItem item = it.next();

				final AbsoluteRefsSet endfRefsSet = item.getENDFRefsSet();
				boolean allRequiredPresent = true;
				for (final Library lib : options.getLibraries()) {
					if (lib.isRequired()) {
						boolean present = false;
						for (final Iterator<Refs> itSet = endfRefsSet.iterator(); itSet.hasNext();) {
							final AbsoluteRefs refs = (AbsoluteRefs) itSet.next();
							if (lib.getDatasetId().equals(refs.getDatasetId())) {
								present = true;
								break;
							}
						}
						if (!present) {
							allRequiredPresent = false;
							break;
						}
					}
				}

				if (!allRequiredPresent)
					it.remove();
			} // next item

			listener.message("Keep " + items.size() + " items after applying required ENDF libs");

			// Optional EXFOR search

			if (options.isEXFORIncluded()) {
				listener.message("Search EXFOR : " + items.size() + " items");

				int nbItemsWithEXFOR = 0;
				final Iterator<BarnBookItem> it1 = items.values().iterator();
				while (it1.hasNext()) {
					final BarnBookItem item = it1.next();

					final AbsoluteRefsSet exforRefsSetSF3 = searchEXFOR_SF3_MT(connection, item.getKey());
					final AbsoluteRefsSet exforRefsSetSF4 = searchEXFOR_SF3_X_SF4(connection, item.getKey());

					final AbsoluteRefsSet exforRefsSet = new AbsoluteRefsHashSet();
					exforRefsSet.addAll(exforRefsSetSF3);
					exforRefsSet.addAll(exforRefsSetSF4);

					if (options.isEXFORRequired() && exforRefsSet.isEmpty()) {
						it1.remove();
					} else {
						listener.message(item.getKey().toString() //
						        + " SF3=MT -> " + exforRefsSetSF3.size() //
						        + " SF3=X -> " + exforRefsSetSF4.size()); //
						item.getEXFORRefsSet().addAll(exforRefsSet);
						if (!exforRefsSet.isEmpty())
							nbItemsWithEXFOR++;
					}
				}

				listener.message("Keep " + items.size() + " items after EXFOR searches (" + nbItemsWithEXFOR
				        + " with EXFOR data)");
			} // endif EXFOR search

			// Create output(s) thread(s)

			for (final BarnBookOutputType type : options.getOutputTypes()) {
				// Each output thread receives the whole items map. XML and JNS outputs each get
				// their own mux over the shared thread-safe connection.
				switch (type) {
				case PDF:
					outputThreads.add(new OutputThreadPDF("OutputPDF", options, items, listener));
					break;
				case XML:
					outputThreads.add(new OutputThreadXML("OutputXML", options, items, listener,
					        new JanisReadConnectionsMux(connection)));
					break;
				case JNS:
					outputThreads.add(new OutputThreadJNS("OutputJNS", options, items, listener,
					        new JanisReadConnectionsMux(connection)));
					break;
				default:
					throw new IllegalStateException("Unsupported output type : " + type);
				}
			}

			// The queues are collected before the plotters are created, because every plotter
			// receives the full list.
			final List<ConsumerProducerQueue> outputQueues = new ArrayList<ConsumerProducerQueue>(outputThreads.size());
			for (final OutputThread ot : outputThreads)
				outputQueues.add(ot.getQueue());

			// Output threads start before any plotter, so their queues are being consumed by the
			// time plotting results arrive.
			for (final OutputThread ot : outputThreads)
				ot.start();

			// -----------------------------------------------
			// Load Q value table
			// -----------------------------------------------

			QValueCalc qValueCalc = null;
			// The Q-value calculator is loaded only when the table is requested; otherwise
			// plotters receive null.
			if (options.isQValuesTable()) {
				qValueCalc = new QValueCalc();
				qValueCalc.loadMassExcess(connection, "Nubase 2020");
			}

			// -----------------------------------------------
			// Create plotter threads
			// -----------------------------------------------

			listener.message("Create " + options.getNbThreads() + " threads");

			final int nbPlotterThreads = options.getNbThreads();
			// Accepted range is 1 to 8. Anything else throws into the catch block below, which
			// closes the already started output threads' queues and shuts the connection.
			if (nbPlotterThreads <= 0 || nbPlotterThreads > 8)
				throw new IllegalStateException("Invalid number of threads");

			final Thread plotters[] = new Thread[nbPlotterThreads];
			for (int i = 0; i < nbPlotterThreads; i++) {
				plotters[i] = new PlotterThread("Plotter" + i, options, connection, //
				        qValueCalc, bbiQueue, outputQueues, listener);
				plotters[i].start();
			}

			// t1 marks the start of plotting, so the per-page rate below covers pushing, plotting
			// and output, but not the searches.
			final long t1 = System.currentTimeMillis();

			// -----------------------------------------------
			// Push the items in queue for plotting
			// -----------------------------------------------

			for (final BarnBookItem item : items.values()) {
				// push hands each item to whichever plotter takes it next; stop is tested only
				// after the push.
				bbiQueue.push(item);
				if (stop)
					break;
			}

			// -----------------------------------------------------
			// Loop is over, we have to wait for the consumers to empty the queue
			// -----------------------------------------------------
			listener.message("Waiting for consumer thread(s) to empty queue");
			// The queue is polled every 500 ms until empty. Closing before that could cut
			// consumers off from items still waiting.
			try {
				while (!bbiQueue.isEmpty())
					Thread.sleep(500);
				listener.message("OK");
			} catch (final InterruptedException e) {
				// interrupted while waiting for queue to empty, ignore and
				// continue
				listener.message("Interrupted !");
			}

			// Closing the queue lets the plotters finish. They are joined before any output queue
			// is closed, because plotters keep feeding the output queues until they end.
			bbiQueue.close();
			listener.message("Waiting for consumer thread(s) to die");
			for (int i = 0; i < nbPlotterThreads; i++)
				plotters[i].join();
			listener.message("OK");

			// Output threads are drained, closed and joined one at a time, in the order of the
			// options' output types.
			for (final OutputThread outputThread : outputThreads) {
				listener.message("Waiting for output thread [" + outputThread.getName() + "] to empty queue");
				try {
					while (!outputThread.getQueue().isEmpty())
						Thread.sleep(500);
					listener.message("OK");
				} catch (final InterruptedException e) {
					// interrupted while waiting for queue to empty, ignore and
					// continue
					listener.message("Interrupted !");
				}
				outputThread.getQueue().close();
				outputThread.join();
			}

			// Shut down only after every thread using the shared connection has been joined.
			// Setting the field to null keeps the catch block from shutting it down again.
			rawConnection.shutdown();
			rawConnection = null;

			// ---------------------------------------------------------
			// End
			// ---------------------------------------------------------

			final long t2 = System.currentTimeMillis();

			// Locale.US makes the decimal separator a dot whatever the default locale.
			final DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
			final long elapsedTotal = t2 - t0;
			final long elapsedPages = t2 - t1;
			listener.message("Created " + items.size() + " pages in " + TimeToolbox.formatTime(elapsedPages));
			// For example 120000 ms for 40 items gives 3000.0 ms/page and 60000/3000 = 20.0
			// page/min.
			final double msPerPage = (double) elapsedPages / items.size();
			final double pagePerMinute = 60000.0 / msPerPage;
			listener.message(df.format(msPerPage) + " ms/page, " + df.format(pagePerMinute) + " page/min");
			listener.message("Total time : " + TimeToolbox.formatTime(elapsedTotal));

			// Reached only on the normal path. After a failure the listener gets checkerException
			// instead.
			listener.checkProducersAchieved();

		} catch (final Throwable t) {
			// Closing every queue releases any plotter or output thread waiting on one. A failure
			// while shutting down the connection is reported separately, before the main
			// exception.
			bbiQueue.close();
			for (final OutputThread outputThread : outputThreads)
				outputThread.getQueue().close();
			if (rawConnection != null) {
				try {
					rawConnection.shutdown();
				} catch (final Throwable e) {
					listener.checkerException(e.getMessage(), e);
				}
			}
			listener.checkerException("Exception in main thread", t);
		}
	}

	/**
	 * Forwards to whichever listener is set at the moment of the call.
	 */
	public void checkerException(final String message, final Throwable t) {
		listener.checkerException(message, t);
	}

}
