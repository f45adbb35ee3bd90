package org.brametro.janis.book;

/**
 * The links of a page to its neighbours: previous and next nuclide for the same reaction,
 * previous and next page in reaction order, and the labels of the page's own nuclide and
 * reaction. A link left null means there is no neighbour that way.
 */
public class BarnBookPageNavigation {

	/**
	 * A link: its label and, for links to another page, the page number (from 1) and the codes of
	 * the material and reaction of that page.
	 */
	public static class Link {
		/**
		 * The fields are final, so a link cannot be retargeted; a new Link has to be set in its
		 * place.
		 */
		private final String label;
		private final int targetPage;
		private final String materialCode;
		private final String reactionCode;

		/** A label with no target. */
		public Link(String label) {
			// A label-only link carries -1 as page and no material or reaction codes.
			this(label, -1, null, null);
		}

		public Link(String label, int targetPage, String materialCode, String reactionCode) {
			this.label = label;
			this.targetPage = targetPage;
			this.materialCode = materialCode;
			this.reactionCode = reactionCode;
		}

		public String getLabel() {
			return label;
		}

		/** The page number, -1 for a label with no target. */
		public int getTargetPage() {
			return targetPage;
		}

		public String getMaterialCode() {
			return materialCode;
		}

		public String getReactionCode() {
			return reactionCode;
		}

		@Override
		public String toString() {
			// Only a positive page number is printed, so the -1 of a label-only link never shows.
			// A link to page 3 labelled "Fe56" reads "Fe56 (p.3)".
			return label + (targetPage > 0 ? " (p." + targetPage + ")" : "");
		}
	}

	/**
	 * All six links start null and the setters accept null, so every getter may return null for a
	 * missing neighbour.
	 */
	private Link previousNuclide;
	private Link nuclide;
	private Link nextNuclide;
	private Link previousReaction;
	private Link reaction;
	private Link nextReaction;

	public Link getPreviousNuclide() {
		return previousNuclide;
	}

	public void setPreviousNuclide(Link previousNuclide) {
		this.previousNuclide = previousNuclide;
	}

	public Link getNuclide() {
		return nuclide;
	}

	public void setNuclide(Link nuclide) {
		this.nuclide = nuclide;
	}

	public Link getNextNuclide() {
		return nextNuclide;
	}

	public void setNextNuclide(Link nextNuclide) {
		this.nextNuclide = nextNuclide;
	}

	public Link getPreviousReaction() {
		return previousReaction;
	}

	public void setPreviousReaction(Link previousReaction) {
		this.previousReaction = previousReaction;
	}

	public Link getReaction() {
		return reaction;
	}

	public void setReaction(Link reaction) {
		this.reaction = reaction;
	}

	public Link getNextReaction() {
		return nextReaction;
	}

	public void setNextReaction(Link nextReaction) {
		this.nextReaction = nextReaction;
	}
}
