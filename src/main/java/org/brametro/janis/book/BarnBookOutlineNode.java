package org.brametro.janis.book;

import java.util.ArrayList;
import java.util.List;

/**
 * An outline entry holding other entries.
 */
public class BarnBookOutlineNode extends BarnBookOutlineAbstractNode {

	/**
	 * Children keep the order in which they were added. The same child can be added more than
	 * once.
	 */
	private final List<BarnBookOutlineAbstractNode> children = new ArrayList<BarnBookOutlineAbstractNode>();

	public BarnBookOutlineNode(String label, int page, String materialCode, String reactionCode) {
		super(label, page, materialCode, reactionCode);
	}

	public void addChild(BarnBookOutlineAbstractNode child) {
		children.add(child);
	}

	/** The entries under this one, in order (the live list). */
	public List<BarnBookOutlineAbstractNode> getChildren() {
		return children;
	}
}
