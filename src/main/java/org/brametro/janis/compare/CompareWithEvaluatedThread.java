/*
 * Reports, for each experimental point data in the selection, the matching data of every evaluated
 * library. compare walks the selection, keeps the EXFOR refs whose node is an EXFOR_DataPT and
 * hands each one to compareData. compareData finds the reaction the data describes and asks a new
 * EXFORtoENDF for one result per library. It then adds each computed result to the inherited
 * connections through addNewItems, and only after that reports it to the listener, library by
 * library in name order.
 */
package org.brametro.janis.compare;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.connection.tools.DepthConnectionIterator;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.format.exfor.data.EXFOR_DataPT;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;

/**
 * Compares experimental (EXFOR) data with the evaluated libraries: for each EXFOR data at or under
 * the selection, the data of every library giving the same quantity is looked for (computed when
 * the reaction combines several quantities, see EXFORtoENDF), added to the connections when it
 * was computed, and reported as found.
 */
public class CompareWithEvaluatedThread extends AbstractCompareThread {

	private static final Logger logger = Logger.getLogger( CompareWithEvaluatedThread.class );

	public CompareWithEvaluatedThread(JanisReadWriteConnections connections, ArcDicProvider dicProvider, CompareListener listener) {
		super("Compare with evaluated data", connections, dicProvider, listener);
	}

	@Override
	protected void compare(AbsoluteRefsSet selectedRefs) {
		// collectRefs returns a sorted set without duplicates, so a data selected both directly
		// and through one of its parents is compared once.
		SortedSet<AbsoluteRefs> candidates = collectRefs(selectedRefs, DepthConnectionIterator.DATA_DEPTH_MIN, DepthConnectionIterator.ALL_DEPTH);
		int nbCompared = 0;
		for ( AbsoluteRefs refs : candidates ) {
			// The dataset is checked before the node is read, so refs of other datasets are
			// skipped without any connection access.
			if ( ! DataSetId.EXFOR.equals(refs.getDatasetId()) )
				continue;
			JanisNode node;
			try {
				node = connections.getJanisNode(refs);
			} catch (JanisConnectionException e) {
				// The start callback goes first so the listener can tie the error to these refs,
				// in the order CompareListener describes.
				listener.onCompareStartSearchingFor(refs);
				listener.onCompareError("Cannot read the data : "+e.getMessage());
				continue;
			}
			// Nodes of other kinds are skipped silently and are not counted, so they never give a
			// start callback.
			if ( ! (node instanceof EXFOR_DataPT) )
				continue;
			nbCompared++;
			compareData(refs, (EXFOR_DataPT)node);
		}
		// Only point data that was actually compared counts, so a selection whose EXFOR data could
		// not be read gets each read error and then this one.
		if ( nbCompared == 0 )
			listener.onCompareError("No experimental data in the selection");
	}

	private void compareData(AbsoluteRefs refs, EXFOR_DataPT exforData) {
		listener.onCompareStartSearchingFor(refs);

		EXFOR_Reaction reaction = exforData.getDescribedReaction( exforData.getYHeadingsGroup() );
		if ( reaction == null ) {
			listener.onCompareError("No reaction found for "+exforData.getYHeadingsGroup().getMainHeading().getDataHeadingCode());
			return;
		}

		Map<DataSetId, CompareResultLib> comparable;
		try {
			// Each error below ends the comparison of this data only; the loop in compare goes on
			// with the next refs.
			comparable = new EXFORtoENDF(connections, dicProvider).getComparableENDFData(exforData, reaction);
		} catch (EXFORtoENDF.CannotCompareException e) {
			listener.onCompareError(e.getMessageType()+" : "+e.getMessageDetail());
			return;
		} catch (JanisConnectionException e) {
			logger.debug("Comparing "+refs.toShortString(), e);
			listener.onCompareError("Connection error : "+e.getMessage());
			return;
		}

		if ( comparable.isEmpty() ) {
			listener.onCompareMessage("No comparable evaluated data");
			return;
		}

		// Libraries in the order of their names
		Map<String, CompareResultLib> byName = new TreeMap<String, CompareResultLib>();
		// The map is keyed by library name, so if two dataset ids share a name, the later one in
		// the iteration keeps its result.
		for ( Map.Entry<DataSetId, CompareResultLib> entry : comparable.entrySet() ) {
			byName.put( entry.getKey().getName(), entry.getValue() );
		}
		for ( Map.Entry<String, CompareResultLib> entry : byName.entrySet() ) {
			CompareResultLib crl = entry.getValue();
			try {
				// The computed items must be in the connections before their refs are reported as
				// found; when adding fails, only this library is skipped.
				addNewItems(crl);
			} catch (JanisConnectionException e) {
				logger.debug("Adding the result of "+entry.getKey(), e);
				listener.onCompareError(entry.getKey()+" : cannot add the computed data ("+e.getMessage()+")");
				continue;
			}
			listener.onCompareMessage( entry.getKey()+" : "+crl.getResultRefs().toShortString() );
			listener.onCompareFoundComparableData( crl.getResultRefs() );
		}
	}

}
