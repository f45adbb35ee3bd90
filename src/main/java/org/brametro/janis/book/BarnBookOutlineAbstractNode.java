package org.brametro.janis.book;

/**
 * An entry of the outline (table of contents) of a BarnBook: its label, the page it points to
 * (from 1, -1 for none) and the codes of the material and reaction of that page.
 */
public abstract class BarnBookOutlineAbstractNode {

	/**
	 * The fields are final: an entry never changes once made, except for the children of a
	 * BarnBookOutlineNode.
	 */
	private final String label;
	private final int page;
	private final String materialCode;
	private final String reactionCode;

	protected BarnBookOutlineAbstractNode(String label, int page, String materialCode, String reactionCode) {
		this.label = label;
		this.page = page;
		this.materialCode = materialCode;
		this.reactionCode = reactionCode;
	}

	public String getLabel() {
		return label;
	}

	public int getPage() {
		return page;
	}

	public String getMaterialCode() {
		return materialCode;
	}

	public String getReactionCode() {
		return reactionCode;
	}

	@Override
	public String toString() {
		// An entry with no page prints "(p.-1)".
		return label + " (p." + page + ")";
	}
}
