/*
 * Holds an ordered list of Barnbook item keys, where a key's position fixes its 1-based page
 * number, and builds page navigation links and a two-part outline from it. The constructor also
 * collects the distinct MT numbers in ascending order, and these drive the by-reaction half of the
 * outline. The navigation for one page combines four neighbour lookups. The reaction links use the
 * adjacent items in list order. The nuclide links use the nearest earlier or later item with the
 * same MT but another material. Every link and outline node carries its target's page plus
 * material and reaction codes, and shared helpers format the element, nuclide and reaction titles.
 */
package org.brametro.janis.book;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.IsomereCodesMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.tools.RandomToolbox;

public class BarnBookItemNavigator {

    /**
     * Ordered keys: a key's index plus one is its page number, and list order also decides which
     * items count as neighbours.
     */
    private final List<BarnBookItemKey> bbiKeys;
    /**
     * Distinct MT numbers of the keys, ascending, computed once in the constructor, so it reflects
     * the keys present at construction.
     */
    private final List<Integer> mts;

    private final static String OUTLINE_BY_NUCLIDE_TITLE = "By nuclide";
    private final static String OUTLINE_BY_MT_TITLE = "By reaction (MT)";

    public BarnBookItemNavigator(List<BarnBookItemKey> bbiKeys) {
        this.bbiKeys = bbiKeys;
        // The TreeSet drops duplicates and sorts, e.g. keys with MT 102, 1, 102 give [1, 102].
        SortedSet<Integer> mts = new TreeSet<>();
        for (BarnBookItemKey bbik : bbiKeys) {
            mts.add(bbik.getReactionId().getMT());
        }
        this.mts = new ArrayList<>(mts);
    }

    public List<BarnBookItemKey> getKeys() {
        return bbiKeys;
    }

    /**
     * Get a page navigation for a given key.
     * <p>
     * Note: does not verify that the given item key exists in the collection.
     */
    public BarnBookPageNavigation buildPageNavigation(BarnBookItemKey key) {

        BarnBookPageNavigation result = new BarnBookPageNavigation();

        // nuclides

        BarnBookItemKey prevNuclideKey = getPreviousItemByNuclide(key);
        // Nuclide links go to the nearest item with the same MT on another material; each link
        // holds the target's page, material code and reaction code.
        if (prevNuclideKey != null) {
            String label = getNuclideTitle(prevNuclideKey);
            result.setPreviousNuclide(new BarnBookPageNavigation.Link(label, getPage(prevNuclideKey),
                    prevNuclideKey.getMaterialId().code(), prevNuclideKey.getReactionId().code()));
        }

        String nuclideLabel = getNuclideTitle(key);
        // The current nuclide and reaction entries are built from a label only, with no page or
        // codes.
        result.setNuclide(new BarnBookPageNavigation.Link(nuclideLabel));

        BarnBookItemKey nextNuclideKey = getNextItemByNuclide(key);
        if (nextNuclideKey != null) {
            String label = getNuclideTitle(nextNuclideKey);
            result.setNextNuclide(new BarnBookPageNavigation.Link(label, getPage(nextNuclideKey),
                    nextNuclideKey.getMaterialId().code(), nextNuclideKey.getReactionId().code()));
        }

        // reactions

        BarnBookItemKey prevReactionKey = getPreviousItemByMT(key);
        // Reaction links are simply the adjacent items in list order, which may belong to another
        // nuclide.
        if (prevReactionKey != null) {
            StringBuilder sbLabel = new StringBuilder();
            // When the neighbour is another nuclide, the label gets that nuclide's title and a
            // space before the reaction title.
            if (!prevReactionKey.isSameNuclide(key)) {
                sbLabel.append(getNuclideTitle(prevReactionKey)).append(' ');
            }
            sbLabel.append(getReactionTitle(prevReactionKey));
            result.setPreviousReaction(
                    new BarnBookPageNavigation.Link(sbLabel.toString(), getPage(prevReactionKey),
                            prevReactionKey.getMaterialId().code(), prevReactionKey.getReactionId().code()));
        }

        // Unlike the neighbour labels, the current reaction uses the full title, which also names
        // a production product when the key has one.
        String reactionLabel = getReactionTitleFull(key);
        result.setReaction(new BarnBookPageNavigation.Link(reactionLabel));

        BarnBookItemKey nextReactionKey = getNextItemByMT(key);
        if (nextReactionKey != null) {
            StringBuilder sbLabel = new StringBuilder();
            if (!nextReactionKey.isSameNuclide(key)) {
                sbLabel.append(getNuclideTitle(nextReactionKey)).append(' ');
            }
            sbLabel.append(getReactionTitle(nextReactionKey));
            result.setNextReaction(
                    new BarnBookPageNavigation.Link(sbLabel.toString(), getPage(nextReactionKey),
                            nextReactionKey.getMaterialId().code(), nextReactionKey.getReactionId().code()));
        }

        return result;
    }

    /**
     * Build an outline (or table of contents) for the entire Barnbook.
     */
    public BarnBookOutlineNode buildOutline() {
        // A null key makes the other overload expand every branch.
        return buildOutline(null);
    }

    /**
     * Build an outline (or table of contents) for the entire Barnbook,
     * expanded only along the branches matching the given key.
     */
    public BarnBookOutlineNode buildOutline(BarnBookItemKey currentKey) {

        // Synthetic root with page -1 and empty codes. Its group children are created inside the
        // loops, so an empty key list yields a childless root.
        BarnBookOutlineNode outlineRoot = new BarnBookOutlineNode("ROOT", -1, "", "");

        // first part by nuclide

        // NUCLIDE - REACTION
        for (Iterator<BarnBookItemKey> it = iterator(); it.hasNext(); ) {
            BarnBookItemKey key = it.next();
            // Lookup is by label, so repeated calls return the same node, which keeps the page of
            // the first key that created it.
            BarnBookOutlineNode outlineByNuclide = getOrInsertOutlineNode(outlineRoot, null, OUTLINE_BY_NUCLIDE_TITLE);
            BarnBookOutlineNode outlineElement = getOrInsertOutlineNode(outlineByNuclide, key,
                    getElementTitle(key.getMaterialId()));
            // With a current key, every element still gets a node, but only the matching element
            // gets nuclide children, and only the matching nuclide gets reaction leaves.
            if (currentKey != null) {
                // Do not expand elements other than the current one
                if (!currentKey.isSameElement(key)) {
                    continue;
                }
            }

            BarnBookOutlineNode outlineNuclide = getOrInsertOutlineNode(outlineElement, key, getNuclideTitle(key));
            if (currentKey != null) {
                if (!currentKey.isSameNuclide(key)) {
                    continue;
                }
            }

            // Leaves are always inserted, never looked up, so keys with equal titles give separate
            // leaves.
            insertOutlineLeaf(outlineNuclide, key, getReactionTitle(key));
        }

        // REACTION - NUCLIDE

        for (Iterator<Integer> itMt = iteratorByMt(); itMt.hasNext(); ) {
            // Each MT rescans the full key list, so the cost grows with the number of MTs times
            // the number of keys; within one MT, nodes follow list order.
            int mt = itMt.next().intValue();
            for (Iterator<BarnBookItemKey> itByNuclide = iterator(); itByNuclide.hasNext(); ) {
                BarnBookItemKey key = itByNuclide.next();
                if (mt != key.getReactionId().getMT()) {
                    continue;
                }
                BarnBookOutlineNode outlineByMT = getOrInsertOutlineNode(outlineRoot, null, OUTLINE_BY_MT_TITLE);
                BarnBookOutlineNode outlineMT = getOrInsertOutlineNode(outlineByMT, key, getReactionTitle(key));
                // Here the current key filters by reaction first, then by element, before any
                // nuclide leaf is added.
                if (currentKey != null) {
                    if (!currentKey.isSameReaction(key)) {
                        continue;
                    }
                }

                BarnBookOutlineNode outlineElement = getOrInsertOutlineNode(outlineMT, key,
                        getElementTitle(key.getMaterialId()));
                if (currentKey != null) {
                    if (!currentKey.isSameElement(key)) {
                        continue;
                    }
                }

                insertOutlineLeaf(outlineElement, key, getNuclideTitle(key));
            }
        }
        return outlineRoot;
    }

    /**
     * A null key marks a group heading: page -1 and empty material and reaction codes.
     * insertOutlineLeaf does the same but creates a terminal leaf.
     */
    private BarnBookOutlineNode insertOutlineNode(BarnBookOutlineNode parentOutline, BarnBookItemKey key,
            String name) {
        int page = (key == null) ? -1 : getPage(key);
        String matIdStr = (key == null) ? "" : key.getMaterialId().code();
        String reacIdStr = (key == null) ? "" : key.getReactionId().code();

        BarnBookOutlineNode node = new BarnBookOutlineNode(name, page, matIdStr, reacIdStr);
        parentOutline.addChild(node);
        return node;
    }

    private BarnBookOutlineLeaf insertOutlineLeaf(BarnBookOutlineNode parentOutline, BarnBookItemKey key,
            String name) {
        int page = (key == null) ? -1 : getPage(key);
        String matIdStr = (key == null) ? "" : key.getMaterialId().code();
        String reacIdStr = (key == null) ? "" : key.getReactionId().code();

        BarnBookOutlineLeaf node = new BarnBookOutlineLeaf(name, page, matIdStr, reacIdStr);
        parentOutline.addChild(node);
        return node;
    }

    /**
     * Returns the first child whose label equals name, or creates a node with key's page if there
     * is none. A leaf with the same label raises IllegalStateException, because only a node can be
     * returned.
     */
    private BarnBookOutlineNode getOrInsertOutlineNode(BarnBookOutlineNode parentOutline, BarnBookItemKey key,
            String name) {
        List<BarnBookOutlineAbstractNode> kids = parentOutline.getChildren();
        for (BarnBookOutlineAbstractNode kid : kids) {
            if (name.equals(kid.getLabel())) {
                if (kid instanceof BarnBookOutlineNode) {
                    return (BarnBookOutlineNode) kid;
                } else {
                    throw new IllegalStateException("Kid [" + name + "] already present but is a Leaf");
                }
            }
        }
        return insertOutlineNode(parentOutline, key, name);
    }

    /**
     * The cast means other MaterialId kinds throw ClassCastException. The result is Z, a dash, and
     * the symbol for Z.
     */
    private String getElementTitle(MaterialId matId) {
        int z = ((ChartableMaterialId) matId).getZ();
        String symbol = MaterialId.getSymbolFromZ(z);
        return String.valueOf(z) + "-" + symbol;
    }

    private String getNuclideTitle(BarnBookItemKey key) {
        MaterialId matId = key.getMaterialId();
        int z = ((ChartableMaterialId) matId).getZ();

        int a = 0;
        int state = 0;
        // Natural materials and an A of 0 both print "Nat". Isomere-code materials supply A but
        // leave state at 0, so they never get a suffix.
        switch (matId.getType()) {
        case MaterialId.NATURAL:
            a = 0;
            break;
        case MaterialId.ISOTOPIC:
            a = ((IsotopeMaterialId) matId).getA();
            state = ((IsotopeMaterialId) matId).getState();
            break;
        case MaterialId.ISOMERECODES:
            a = ((IsomereCodesMaterialId) matId).getA();
            break;
        default:
            throw new IllegalArgumentException("Unexpected material type [" + matId.getType() + "]");

        }
        StringBuilder sb = new StringBuilder();
        sb.append(z);
        sb.append('-');
        sb.append(MaterialId.getSymbolFromZ(z));
        sb.append('-');
        if (a == 0) {
            sb.append("Nat");
        } else {
            sb.append(a);
        }
        // Example: Z 92, A 235, state 1 gives "92-", the symbol, then "-235m". Any state other
        // than 0, 1 or 2 throws.
        switch (state) {
        case 0:
            break;
        case 1:
            sb.append('m');
            break;
        case 2:
            sb.append('n');
            break;
        default:
            throw new IllegalStateException("Unexpected state [" + state + "]");
        }
        return sb.toString();
    }

    /**
     * Short title: "MT", the number, a space, then the label ReactionId gives for this datatype
     * and MT.
     */
    private String getReactionTitle(BarnBookItemKey key) {
        int mt = key.getReactionId().getMT();
        StringBuilder sb = new StringBuilder();
        sb.append("MT").append(mt);
        sb.append(' ');
        sb.append(ReactionId.getMTLabel(key.getDatatypeId(), mt));
        return sb.toString();
    }

    private String getReactionTitleFull(BarnBookItemKey key) {
        int mt = key.getReactionId().getMT();
        StringBuilder sb = new StringBuilder();
        sb.append("MT").append(mt);
        sb.append(' ');
        sb.append(ReactionId.getMTLabel(key.getDatatypeId(), mt));

        // A non-null product appends " or MT5 (", the product's short string, and " production)".
        IsotopeMaterialId productId = key.getReactionProduct();
        if (productId != null) {
            sb.append(" or MT5 (").append(productId.toShortString()).append(" production)");
        }

        return sb.toString();
    }

    public Iterator<BarnBookItemKey> iterator() {
        return bbiKeys.iterator();
    }

    public Iterator<Integer> iteratorByMt() {
        return mts.iterator();
    }

    private int getPage(BarnBookItemKey bbik) {
        // Index 0 is page 1. A key not in the list gets indexOf's -1, which gives page 0.
        return bbiKeys.indexOf(bbik) + 1;
    }

    /**
     * Linear search that returns the first key whose material id and reaction id both equal the
     * arguments, ignoring other key fields; null when none matches.
     */
    public BarnBookItemKey getPage(MaterialId matId, ReactionId reacId) {
        for (BarnBookItemKey bbik : bbiKeys) {
            if (bbik.getMaterialId().equals(matId)
                    && bbik.getReactionId().equals(reacId)) {
                return bbik;
            }
        }
        return null;
    }

    public BarnBookItemKey getPreviousItemByNuclide(BarnBookItemKey bbik) {
        // Walks backward from bbik's position, decrementing p for each skipped item, so on break p
        // - 1 indexes the match. Example: [A mt1, A mt2, B mt1, B mt2] with B mt2 at index 3: B
        // mt1 is skipped (p=2), A mt2 matches, and index 1 is returned.
        int p = bbiKeys.indexOf(bbik);
        // Index 0 and an absent key (-1) both give null.
        if (p > 0) {
            MaterialId currentMatId = bbik.getMaterialId();
            int currentMT = bbik.getReactionId().getMT();
            ListIterator<BarnBookItemKey> itBbis = bbiKeys.listIterator(p);
            while (itBbis.hasPrevious()) {
                BarnBookItemKey previousBbiKey = itBbis.previous();
                if (!currentMatId.equals(previousBbiKey.getMaterialId()) &&
                        (currentMT == previousBbiKey.getReactionId().getMT())) {
                    break;
                } else {
                    p--;
                }
            }
            // If no match was found, p has reached 0 and null is returned.
            if (p > 0) {
                return bbiKeys.get(p - 1);
            }
            return null;
        } else {
            return null;
        }
    }

    public BarnBookItemKey getNextItemByNuclide(BarnBookItemKey bbik) {
        // Mirror of the backward search: p rises per skipped item, so p + 1 indexes the match.
        // With A mt1 at index 0 in the example above, A mt2 is skipped and B mt1 at index 2 is
        // returned.
        int p = bbiKeys.indexOf(bbik);
        // For an absent key in a non-empty list, p is -1, so the scan then starts at index 0.
        if (p < bbiKeys.size() - 1) {
            MaterialId currentMatId = bbik.getMaterialId();
            int currentMT = bbik.getReactionId().getMT();
            List<BarnBookItemKey> tailList = bbiKeys.subList(p + 1, bbiKeys.size());
            for (Iterator<BarnBookItemKey> itBbis = tailList.iterator(); itBbis.hasNext(); ) {
                BarnBookItemKey nextBbiKey = itBbis.next();
                if (!currentMatId.equals(nextBbiKey.getMaterialId()) &&
                        (currentMT == nextBbiKey.getReactionId().getMT())) {
                    break;
                }
                p++;
            }
            // With no match, p ends at size - 1 and null is returned.
            if (p < bbiKeys.size() - 1) {
                return bbiKeys.get(p + 1);
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Item just before bbik in list order, whatever its MT; null for the first item or an absent
     * key.
     */
    public BarnBookItemKey getPreviousItemByMT(BarnBookItemKey bbik) {
        int p = bbiKeys.indexOf(bbik);
        if (p > 0) {
            return bbiKeys.get(p - 1);
        } else {
            return null;
        }
    }

    public BarnBookItemKey getNextItemByMT(BarnBookItemKey bbik) {
        // Item just after bbik in list order. An absent key gives p = -1 and so the first item;
        // the last item gives null.
        int p = bbiKeys.indexOf(bbik);
        if (p < bbiKeys.size() - 1) {
            return bbiKeys.get(p + 1);
        } else {
            return null;
        }
    }

    public BarnBookItemKey randomPage() {
        // Draws an index between 0 and size - 1 from RandomToolbox and returns the key at that
        // index.
        int pg = RandomToolbox.randomInt(0, bbiKeys.size() - 1);
        return bbiKeys.get(pg);
    }

}
