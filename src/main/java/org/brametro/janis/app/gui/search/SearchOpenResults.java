/*
 * Collects, through the visitor callbacks, the data refs behind a set of chosen search results and
 * hands them to the strategy in one call. Ref sets from results are added as they are. ENDF and
 * EXFOR search parameters are run on the read connections, and each ref of their results is tagged
 * with the connection of the base that returned it. The collecting set is rebuilt by each open
 * call, so the visit methods only work while open is running.
 */
package org.brametro.janis.app.gui.search;

import java.awt.Component;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisException;
import org.brametro.janis.app.gui.connection.ConnectionExceptionDialog;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.database.search.SearchOpenObject;
import org.brametro.janis.database.search.SearchOpenObjectVisitor;
import org.brametro.janis.database.search.SearchOpenRelRefsSet;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchesResults;
import org.brametro.janis.db.Refs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.db.RelativesRefsHashSet;
import org.brametro.janis.db.RelativesRefsSet;
import org.brametro.janis.database.endf.SearchOpenENDFSearchParameters;
import org.brametro.janis.database.exfor.SearchOpenEXFORSearchParameters;

/**
 * Opens what search results point to: the data refs directly, and the searches they give (e.g. a
 * CINDA entry gives the EXFOR search of its entry) by running them and opening the data found.
 * Everything is opened at once with the strategy.
 */
public class SearchOpenResults implements SearchOpenObjectVisitor {

	private static final Logger logger = Logger.getLogger(SearchOpenResults.class);

	private final SearchesResultsOpenStrategy strategy;

	private final Component parent;

	private final JanisReadConnections readConnections;

	/** refs to open, each with its connection */
	private RelativesRefsSet refsToOpen;

	public SearchOpenResults(SearchesResultsOpenStrategy strategy, Component parent) {
		this.strategy = strategy;
		this.parent = parent;
		// The pool is taken once, at construction, and every search run by searchAndCollect goes
		// through it.
		this.readConnections = JanisConnectionsPool.getInstance();
	}

	/**
	 * Opens the objects.
	 */
	public void open(Set<SearchOpenObject> openObjects) {
		// A new set for each call, so refs from an earlier open are not opened again; the visit
		// methods add to this field.
		refsToOpen = new RelativesRefsHashSet();
		for (SearchOpenObject o : openObjects) {
			if (o != null) {
				o.accept(this);
			}
		}
		// Also reached when every search run failed or found no refs; the strategy is then not
		// called.
		if (refsToOpen.isEmpty()) {
			JOptionPane.showMessageDialog(parent, "Nothing to open", "Search results", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// The whole set goes to the strategy in a single call, so everything opens at once.
		strategy.openRefs(refsToOpen);
	}

	public void visitRelRefsSet(SearchOpenRelRefsSet searchOpenRelRefs) {
		for (Refs refs : searchOpenRelRefs) {
			refsToOpen.add(refs);
		}
	}

	public void visitENDFSearchParameters(SearchOpenENDFSearchParameters endfSearchParameters) {
		searchAndCollect(endfSearchParameters);
	}

	public void visitEXFORSearchParameters(SearchOpenEXFORSearchParameters exforSearchParameters) {
		searchAndCollect(exforSearchParameters);
	}

	/**
	 * Runs the search and adds the data refs of its results.
	 */
	private void searchAndCollect(SearchParameters searchParameters) {
		try {
			// The search runs on the thread that called open and blocks until it returns.
			SearchesResults srs = readConnections.search(searchParameters);
			for (int i = 0; i < srs.getResultsCount(); i++) {
				SearchResults sr = srs.getResults(i);
				try {
					while (sr.hasNext()) {
						SearchResult r = sr.next();
						SearchOpenObject o = r.getOpenObject();
						// Only results that open data refs are collected; a result that opens
						// another search is not followed, so searches are not chained.
						if (o instanceof SearchOpenRelRefsSet) {
							for (Refs refs : (SearchOpenRelRefsSet) o) {
								// The connection is set on a clone rather than on the ref the
								// result holds; index i ties each results set to the connection of
								// its base.
								RelativesRefs relRefs = ((RelativesRefs) refs).clone();
								relRefs.setConnectionId(srs.getConnectionId(i));
								refsToOpen.add(relRefs);
							}
						}
					}
				} finally {
					// Each results set is closed even when reading it throws.
					sr.close();
				}
			}
		} catch (JanisConnectionException e) {
			// A connection failure ends this search only; refs collected so far stay in the set
			// and open goes on with the other objects.
			ConnectionExceptionDialog.showConnectionException(parent, e, "Search results");
		} catch (JanisException e) {
			logger.error("searchAndCollect", e);
			JOptionPane.showMessageDialog(parent, e.getMessage(), "Search results", JOptionPane.ERROR_MESSAGE);
		}
	}
}
