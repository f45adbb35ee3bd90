/*
 * Builds a decay chain breadth-first from a parent nuclide. For each nuclide it reads the general
 * decay data through the connections and adds a cell to the path. It adds a table row for each
 * decay mode, and for each mode that has both a product and a branching ratio it adds an arrow and
 * queues the product. A visited set keeps each nuclide to one cell, and the loop ends when the
 * queue is empty or MAX_NUCLIDES nuclides have been handled. Cumulative branchings are computed
 * only after every arrow exists.
 */
package org.brametro.janis.format.endf.data.decay;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.DataId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.view.decaypath.DecayPath;
import org.brametro.janis.view.decaypath.DecayPathArrow;
import org.brametro.janis.view.decaypath.DecayPathCell;

/**
 * Follows the decay modes from a parent nuclide through the decay data of one category (datatype,
 * dataset and category given), building the decay path and its table rows. A nuclide without
 * decay data ends its branch.
 */
public class DecayPathBuilder {

    /**
     * Highest number of nuclides followed, as a guard against looping or huge chains.
     */
    private static final int MAX_NUCLIDES = 1000;

    /**
     * The decay path and its rows.
     */
    public static class Result {
        private final DecayPath decayPath;
        private final List<DecayPathTableRow> rows;

        Result(DecayPath decayPath, List<DecayPathTableRow> rows) {
            this.decayPath = decayPath;
            this.rows = rows;
        }

        public DecayPath getDecayPath() {
            return decayPath;
        }

        public List<DecayPathTableRow> getRows() {
            return rows;
        }
    }

    private final JanisReadConnections connections;
    private final AbsoluteRefs categoryRefs;

    public DecayPathBuilder(JanisReadConnections connections, AbsoluteRefs categoryRefs) {
        this.connections = connections;
        this.categoryRefs = categoryRefs;
    }

    /**
     * @return the general decay data of the nuclide, or null when the category has none
     */
    private DecayGeneralInfo readDecayInfo(IsotopeMaterialId isotopeId) throws JanisConnectionException {
        // A new refs is built from the category refs and pointed at this nuclide's DECAY datablock
        // and general-info id, while the categoryRefs field itself is not modified.
        AbsoluteRefs refs = new AbsoluteRefs(categoryRefs);
        refs.setMaterialId(isotopeId);
        refs.setDatablockId(MaterialDatablockId.DECAY);
        refs.setDataIds(new DataId[] { DecayGeneralInfo.ID });
        // Presence is checked before fetching; a node that is not a DecayGeneralInfo is also
        // treated as having no data.
        if (!connections.isJanisNodePresent(refs)) {
            return null;
        }
        JanisNode node = connections.getJanisNode(refs);
        return (node instanceof DecayGeneralInfo) ? (DecayGeneralInfo) node : null;
    }

    public Result builtDecayPathData(IsotopeMaterialId parentId) throws JanisConnectionException {
        DecayPath decayPath = new DecayPath(parentId);
        List<DecayPathTableRow> rows = new ArrayList<DecayPathTableRow>();
        Deque<IsotopeMaterialId> toVisit = new ArrayDeque<IsotopeMaterialId>();
        Set<IsotopeMaterialId> visited = new HashSet<IsotopeMaterialId>();
        toVisit.add(parentId);
        // Stops once nothing is left to visit or 1000 distinct nuclides have been handled;
        // products still queued at that point get no cell.
        while (!toVisit.isEmpty() && visited.size() < MAX_NUCLIDES) {
            IsotopeMaterialId isotopeId = toVisit.poll();
            // A nuclide reached through several branches, or through a cycle, is handled only
            // once; its later queue entries are skipped.
            if (!visited.add(isotopeId)) {
                continue;
            }
            DecayGeneralInfo info = readDecayInfo(isotopeId);
            if (info == null) {
                // A nuclide without decay data still gets a cell, with no half-life and not marked
                // stable, and its branch ends here.
                decayPath.addCell(new DecayPathCell(isotopeId, null, false));
                continue;
            }
            decayPath.addCell(new DecayPathCell(isotopeId, info.getHalfLife(), info.isStable()));
            for (DecayMode decayMode : info.getDecayModes()) {
                IsotopeMaterialId productId = decayMode.getProduct(isotopeId);
                // Every mode gets a row, even one with no product or no branching ratio, so the
                // table can list modes that draw no arrow.
                rows.add(new DecayPathTableRow(isotopeId, info.getHalfLife(), decayMode, productId));
                // An arrow needs both a product and a BR; without them nothing is queued from this
                // mode.
                if (productId == null || decayMode.getBR() == null) {
                    continue;
                }
                decayPath.addArrow(new DecayPathArrow(isotopeId, productId, decayMode, decayMode.getBR(), null));
                toVisit.add(productId);
            }
        }
        // Runs once, after the loop, because cumulative values depend on all the arrows of the
        // path.
        decayPath.computeCumulativeBranchings();
        return new Result(decayPath, rows);
    }
}
