package org.brametro.janis.book;

/**
 * An outline entry with no entry under it: one page.
 */
public class BarnBookOutlineLeaf extends BarnBookOutlineAbstractNode {

	/**
	 * This adds nothing to the base entry; only its type tells it apart from a node.
	 */
	public BarnBookOutlineLeaf(String label, int page, String materialCode, String reactionCode) {
		super(label, page, materialCode, reactionCode);
	}
}
