/*
 * Provides the choices for text drawn on decay-path arrows, each pairing a display label with a
 * template of angle-bracket placeholders joined by newlines. A fixed table holds the built-in
 * choices, and get maps a template back to its built-in entry or wraps an unknown one as "Custom".
 * Equality depends on the template alone.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import java.util.Arrays;
import java.util.regex.Matcher;

public class DecayPathArrowsLabelItem {

	private static final DecayPathArrowsLabelItem AVAILABLES[] = {
	new DecayPathArrowsLabelItem("None", ""),

	new DecayPathArrowsLabelItem("Decay mode", "<dm>"),

	new DecayPathArrowsLabelItem("Branching", "<br>"),

	new DecayPathArrowsLabelItem("Cumulative branching", "<cbr>"),

	new DecayPathArrowsLabelItem("Decay, Branching", "<dm>\n<br>"),

	new DecayPathArrowsLabelItem("Decay (Branch.), Half-life", "<dm> (br)\n<hl>"),

	new DecayPathArrowsLabelItem("Decay (Branch.), Q-Value", "<dm> (br)\n<q>"),

	new DecayPathArrowsLabelItem("Decay (Branch.), Avg.Energy", "<dm> (br)\n<avg_e>"),

	new DecayPathArrowsLabelItem("Decay (Branch.), (Q-Val), Avg.E", "<dm> (br)\n(q)\n<avg_e>"),

	new DecayPathArrowsLabelItem("Branching, Cumul. branching", "<br>\n<cbr>"),
	};

	public static DecayPathArrowsLabelItem get(String template) {
		for (DecayPathArrowsLabelItem item : AVAILABLES) {
			if (item.getTemplate().equals(template)) {
				return item;
			}
		}

		// An unknown template is kept verbatim under the label "Custom", so a user-edited template
		// still gets an item.
		return new DecayPathArrowsLabelItem("Custom", template);
	}

	private final String label, template;

	private DecayPathArrowsLabelItem(String label, String template) {
		this.label = label;
		this.template = template;
	}

	public static DecayPathArrowsLabelItem[] builtinValues() {
		// Returns a shallow copy, so callers cannot reorder or replace entries of the shared
		// table.
		return Arrays.copyOf(AVAILABLES, AVAILABLES.length);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DecayPathArrowsLabelItem))
			return false;
		final DecayPathArrowsLabelItem other = (DecayPathArrowsLabelItem) obj;

		// The label is ignored, so a Custom item whose template is "<br>" equals the built-in
		// "Branching" item.
		return template.equals(other.template);
	}

	@Override
	public int hashCode() {
		return template.hashCode();
	}

	public String getTemplate() {
		return template;
	}

	public String getTemplateEscaped() {
		// Turns each newline into the two characters backslash and n, so "<dm>", line break,
		// "<br>" becomes the single line <dm>\n<br>. quoteReplacement stops replaceAll from
		// treating the backslash as an escape, which would otherwise leave only the letter n.
		return template.replaceAll("\n", Matcher.quoteReplacement("\\n"));
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}

}
