/*
 * Named presets for the labels drawn on decay path arrows, each pairing a display name with a
 * template of placeholder tokens such as <dm> and <br> joined by newlines. Looking up a template
 * returns its preset, or a new item labelled Custom. Equality and hashing use only the template,
 * so items with the same template are equal whatever their labels.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import java.util.regex.Matcher;

public class DecayPathArrowsLabelItem
{

    public static final DecayPathArrowsLabelItem[] availables = {//
            new DecayPathArrowsLabelItem("None", ""), //
            new DecayPathArrowsLabelItem("Decay mode", "<dm>"),//
            new DecayPathArrowsLabelItem("Branching", "<br>"),//
            new DecayPathArrowsLabelItem("Cumulative branching", "<cbr>"),//
            new DecayPathArrowsLabelItem("Decay, Branching", "<dm>\n<br>"),//
            new DecayPathArrowsLabelItem("Decay (Branch.), Half-life", "<dm> (br)\n<hl>"),//
            new DecayPathArrowsLabelItem("Decay (Branch.), Q-Value", "<dm> (br)\n<q>"),//
            new DecayPathArrowsLabelItem("Decay (Branch.), Avg.Energy", "<dm> (br)\n<avg_e>"),//
            new DecayPathArrowsLabelItem("Decay (Branch.), (Q-Val), Avg.E", "<dm> (br)\n(q)\n<avg_e>"),//
            new DecayPathArrowsLabelItem("Branching, Cumul. branching", "<br>\n<cbr>")//
    };

    /**
     * Searches the presets in order for an exact string match. A new Custom item is never added to
     * availables, so repeated calls return distinct but equal objects. A null template matches no
     * preset and gives a Custom item that holds null.
     */
    public static DecayPathArrowsLabelItem get(String template)
    {
        for (int i = 0; i < availables.length; i++)
        {
            if (availables[i].getTemplate().equals(template))
                return availables[i];
        }
        return new DecayPathArrowsLabelItem("Custom", template);
    }

    private final String label;
    private final String template;

    private DecayPathArrowsLabelItem(String label, String template)
    {
        this.label = label;
        this.template = template;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof DecayPathArrowsLabelItem))
            return false;
        DecayPathArrowsLabelItem other = (DecayPathArrowsLabelItem) obj;
        return template.equals(other.template);
    }

    @Override
    public int hashCode()
    {
        return template.hashCode();
    }

    public String getTemplate()
    {
        return template;
    }

    public String getTemplateEscaped()
    {
        // Turns each real newline into the two characters backslash and n, so the two-line
        // template of "Decay, Branching" becomes one line. quoteReplacement is needed because a
        // bare backslash is special in a replaceAll replacement.
        return template.replaceAll("\n", Matcher.quoteReplacement("\\n"));
    }

    public String getLabel()
    {
        return label;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
