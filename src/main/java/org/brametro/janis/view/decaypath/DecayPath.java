package org.brametro.janis.view.decaypath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brametro.janis.database.IsotopeMaterialId;

/**
 * The nuclides reached by the decay of an initial nuclide, and the decays joining them. Cells and
 * arrows are added by the builder; the cumulative branchings (fraction of the initial nuclide
 * reaching each cell or following each arrow) are then computed by computeCumulativeBranchings().
 * Views show only the cells and arrows whose cumulative branching reaches a threshold.
 */
public class DecayPath implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private final IsotopeMaterialId initialMaterialId;
    /**
     * Keyed by nuclide; a LinkedHashMap, so cellsIterator gives the cells in the order they were
     * added.
     */
    private final Map<IsotopeMaterialId, DecayPathCell> cells;
    /**
     * Keyed by parent nuclide; its arrows may point to nuclides that have no cell.
     */
    private final Map<IsotopeMaterialId, List<DecayPathArrow>> outgoingArrows;

    public DecayPath(IsotopeMaterialId initialMaterialId) {
        this.initialMaterialId = initialMaterialId;
        this.cells = new LinkedHashMap<IsotopeMaterialId, DecayPathCell>();
        this.outgoingArrows = new HashMap<IsotopeMaterialId, List<DecayPathArrow>>();
    }

    public IsotopeMaterialId getInitialMaterialId() {
        return initialMaterialId;
    }

    /** Adds a cell; a cell already present for the same nuclide is replaced. */
    public void addCell(DecayPathCell cell) {
        cells.put(cell.getIsotopeId(), cell);
    }

    /** Adds a decay; its parent and product cells must be added too before computing branchings. */
    public void addArrow(DecayPathArrow arrow) {
        List<DecayPathArrow> lst = outgoingArrows.get(arrow.getParentId());
        // The list for a parent is created with its first arrow.
        if (lst == null) outgoingArrows.put(arrow.getParentId(), lst = new ArrayList<DecayPathArrow>());
        lst.add(arrow);
    }

    public DecayPathCell getCell(IsotopeMaterialId isotopeId) {
        return cells.get(isotopeId);
    }

    public int getCellsCount() {
        return cells.size();
    }

    /**
     * Propagates the fraction of the initial nuclide along the decays: the initial cell gets 1,
     * each arrow gets its parent's fraction times its branching, and each cell the sum of its
     * incoming arrows. Chains are followed in dependency order, so a nuclide fed by several
     * parents is done after all of them.
     */
    public void computeCumulativeBranchings() {
        // For each cell, counts the arrows that come into it from a different nuclide; arrows to
        // themselves or to nuclides without a cell are not counted.
        Map<IsotopeMaterialId, Integer> incoming = new HashMap<IsotopeMaterialId, Integer>();
        for (IsotopeMaterialId id : cells.keySet()) incoming.put(id, 0);
        for (List<DecayPathArrow> lst : outgoingArrows.values()) {
            for (DecayPathArrow a : lst) {
                if (!a.getProductId().equals(a.getParentId()) && incoming.containsKey(a.getProductId()))
                    incoming.put(a.getProductId(), incoming.get(a.getProductId()) + 1);
            }
        }
        Map<IsotopeMaterialId, Double> fractions = new HashMap<IsotopeMaterialId, Double>();
        for (IsotopeMaterialId id : cells.keySet()) fractions.put(id, 0.0);
        // Only the initial cell starts at 1; if it has no cell, every fraction computed stays 0.
        if (cells.containsKey(initialMaterialId)) fractions.put(initialMaterialId, 1.0);
        // Kahn's topological order: a cell becomes ready once every counted arrow into it has been
        // handled, so its fraction is complete when it is propagated.
        List<IsotopeMaterialId> ready = new ArrayList<IsotopeMaterialId>();
        for (Map.Entry<IsotopeMaterialId, Integer> en : incoming.entrySet())
            if (en.getValue() == 0) ready.add(en.getKey());
        while (!ready.isEmpty()) {
            // Cells are taken in the order they became ready.
            IsotopeMaterialId id = ready.remove(0);
            double parentFraction = fractions.get(id);
            cells.get(id).setCumulativeBranching(parentFraction);
            List<DecayPathArrow> lst = outgoingArrows.get(id);
            if (lst == null) continue;
            for (DecayPathArrow a : lst) {
                // Example: a parent fraction of 0.5 and a branching of 0.2 give the arrow 0.1,
                // which is also added to the product.
                double f = parentFraction * a.getBranching().doubleValue();
                a.setCumulativeBranching(f);
                IsotopeMaterialId product = a.getProductId();
                // An arrow to itself or to a nuclide without a cell still gets its value but adds
                // to no cell, which matches the counting above.
                if (product.equals(id) || !fractions.containsKey(product)) continue;
                fractions.put(product, fractions.get(product) + f);
                int left = incoming.get(product) - 1;
                incoming.put(product, left);
                // Each counted arrow decrements only once, so a cell is queued at most once.
                if (left == 0) ready.add(product);
            }
        }
    }

    /**
     * The cells whose cumulative branching is at least threshold, in the order they were added.
     * The initial cell is always given.
     */
    public Iterator<DecayPathCell> cellsIterator(double threshold) {
        List<DecayPathCell> result = new ArrayList<DecayPathCell>();
        for (DecayPathCell cell : cells.values()) {
            // The initial cell is kept even when it is below the threshold.
            if (cell.getIsotopeId().equals(initialMaterialId) || cell.getCumulativeBranching() >= threshold)
                result.add(cell);
        }
        return Collections.unmodifiableList(result).iterator();
    }

    /**
     * The decays leaving the given nuclide whose cumulative branching is at least threshold and
     * whose product is a known cell.
     */
    public List<DecayPathArrow> getOutgoingArrows(IsotopeMaterialId parentId, double threshold) {
        List<DecayPathArrow> lst = outgoingArrows.get(parentId);
        // Immutable and shared, unlike the list built below.
        if (lst == null) return Collections.emptyList();
        List<DecayPathArrow> result = new ArrayList<DecayPathArrow>();
        for (DecayPathArrow a : lst) {
            // The arrow and its product must both reach the threshold, except for a product that
            // is the initial cell, so every arrow returned ends at a cell that cellsIterator gives
            // for the same threshold.
            if (a.getCumulativeBranching() >= threshold && cells.containsKey(a.getProductId())
                && (a.getProductId().equals(initialMaterialId) || cells.get(a.getProductId()).getCumulativeBranching() >= threshold))
                result.add(a);
        }
        // A new list: changing it does not change the path.
        return result;
    }

    @Override
    public String toString() {
        int nbArrows = 0;
        for (List<DecayPathArrow> lst : outgoingArrows.values()) nbArrows += lst.size();
        return "DecayPath[" + initialMaterialId + ", " + cells.size() + " cells, " + nbArrows + " arrows]";
    }
}
