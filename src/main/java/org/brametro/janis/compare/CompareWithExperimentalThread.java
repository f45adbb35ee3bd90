/*
 * Reports, for each evaluated reaction in the selection, the EXFOR reactions describing the same
 * process. compare first reduces the selection to refs at the datablock (reaction) depth and keeps
 * the non-EXFOR ones whose datablock is a ReactionId. compareReaction maps the MT of each one to
 * EXFOR SF3 codes. It then walks every connection at reaction depth for EXFOR refs with the same
 * datatype, category and material, keeping those whose SF3 is one of the codes. Nothing is
 * computed or added to the connections: every reported refs comes from the walk.
 */
package org.brametro.janis.compare;

import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.connection.tools.DepthConnectionIterator;
import org.brametro.janis.connection.tools.MatchingConnectionIterator;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.exfor.EXFORDatablockId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;

/**
 * Compares evaluated data with the experimental (EXFOR) data: for each reaction of an evaluated
 * library at or under the selection, the EXFOR reactions of the same projectile, quantity and
 * target whose process (SF3) is one of those of the reaction MT are reported as found.
 */
public class CompareWithExperimentalThread extends AbstractCompareThread {

	public CompareWithExperimentalThread(JanisReadWriteConnections connections, ArcDicProvider dicProvider, CompareListener listener) {
		super("Compare with experimental data", connections, dicProvider, listener);
	}

	@Override
	protected void compare(AbsoluteRefsSet selectedRefs) {
		// The reactions of the selection: a refs under a reaction stands for the reaction
		SortedSet<AbsoluteRefs> reactions = new TreeSet<AbsoluteRefs>();
		// With min and max both at the datablock depth, collectRefs keeps selected reactions and
		// walks down from shallower refs, but a selected refs deeper than a reaction is neither
		// kept nor walked, hence the second loop.
		for ( AbsoluteRefs refs : collectRefs(selectedRefs, DepthConnectionIterator.DATABLOCK_DEPTH, DepthConnectionIterator.DATABLOCK_DEPTH) ) {
			reactions.add(refs);
		}
		for ( AbsoluteRefsSet.AbsoluteRefsIterator it = selectedRefs.iteratorAbsoluteRefs(); it.hasNext(); ) {
			AbsoluteRefs refs = it.nextAbsoluteRefs();
			if ( refs.length() > DepthConnectionIterator.DATABLOCK_DEPTH ) {
				AbsoluteRefs reactionRefs = new AbsoluteRefs(refs);
				// With no data ids left, the refs stands at its reaction; the TreeSet merges it
				// with the same reaction if it was already collected.
				reactionRefs.setDataIds(new DataId[0]);
				reactions.add(reactionRefs);
			}
		}

		int nbCompared = 0;
		for ( AbsoluteRefs refs : reactions ) {
			// EXFOR reactions and datablocks that are not ReactionId are skipped and not counted,
			// so a selection of only those ends with the error below.
			if ( DataSetId.EXFOR.equals(refs.getDatasetId()) || ! (refs.getDatablockId() instanceof ReactionId) )
				continue;
			nbCompared++;
			compareReaction(refs, (ReactionId)refs.getDatablockId());
		}
		if ( nbCompared == 0 )
			listener.onCompareError("No evaluated reaction in the selection");
	}

	private void compareReaction(AbsoluteRefs refs, ReactionId reactionId) {
		listener.onCompareStartSearchingFor(refs);

		// The SF3 codes depend on both the datatype and the MT; an empty list means this reaction
		// has no EXFOR counterpart and no walk is made.
		List<String> sf3s = Arrays.asList( EXFOR_DatabaseIdConverter.MT_to_SF3(refs.getDatatypeId(), reactionId.getMT()) );
		if ( sf3s.isEmpty() ) {
			listener.onCompareError("No EXFOR process for MT "+reactionId.getMT());
			return;
		}

		// Only these four levels are set in the pattern the walk matches against; the connection
		// and datablock levels are left unset.
		RelativesRefs exforRefs = new RelativesRefs();
		exforRefs.setDatatypeId( refs.getDatatypeId() );
		exforRefs.setDatasetId( DataSetId.EXFOR );
		exforRefs.setCategoryId( refs.getCategoryId() );
		exforRefs.setMaterialId( refs.getMaterialId() );

		// The walk starts at the empty refs, so every connection is searched, and it stops at
		// reaction depth.
		MatchingConnectionIterator walk = new MatchingConnectionIterator(connections, new AbsoluteRefs(), DepthConnectionIterator.DATABLOCK_DEPTH, DepthConnectionIterator.DATABLOCK_DEPTH, exforRefs);
		SortedSet<AbsoluteRefs> found = new TreeSet<AbsoluteRefs>();
		while ( walk.hasNextRefs() ) {
			AbsoluteRefs exforReactionRefs = walk.nextRefs();
			if ( ! (exforReactionRefs.getDatablockId() instanceof EXFORDatablockId) )
				continue;
			EXFORDatablockId exforReaction = (EXFORDatablockId)exforReactionRefs.getDatablockId();
			// The SF3 is upper-cased before the lookup, so it matches the code list whatever its
			// case; a reaction without SF3 never matches.
			if ( exforReaction.getSF3() != null && sf3s.contains( exforReaction.getSF3().toUpperCase() ) )
				found.add(exforReactionRefs);
		}
		// A read error is reported, and the reactions found before it are still reported below.
		JanisConnectionException e = walk.getLastException();
		if ( e != null )
			listener.onCompareError("Cannot read the experimental data : "+e.getMessage());

		if ( found.isEmpty() ) {
			listener.onCompareMessage("No comparable experimental data (SF3 "+sf3s+")");
			return;
		}
		// found is a TreeSet, so each reaction is reported once, in sorted order.
		for ( AbsoluteRefs exforReactionRefs : found ) {
			listener.onCompareMessage( exforReactionRefs.toShortString() );
			listener.onCompareFoundComparableData( exforReactionRefs );
		}
	}

}
