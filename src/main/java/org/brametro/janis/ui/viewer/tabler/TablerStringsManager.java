package org.brametro.janis.ui.viewer.tabler;

import org.brametro.janis.ui.viewer.ViewerState;
import org.brametro.janis.ui.viewer.ViewerStringsManager;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;

/**
 * Texts of a tabler: its title and the legends of its data.
 */
public class TablerStringsManager extends ViewerStringsManager
{
    public static final long serialVersionUID = 5350643909130537284L;

    public TablerStringsManager(ViewerState viewerState)
    {
        super(viewerState, "Table");
    }

    /** The title template with the parts common to the data expanded. */
    public String getAutomaticTitle(TextSettings textSettings)
    {
        // Trimmed so that surrounding blanks in the expanded template do not reach the title.
        return expandTemplateCommonRefsPart(textSettings.getAutomaticTemplate()).trim();
    }

    /** The lines of the title, cut at their line breaks (whether it is displayed or not). */
    public String[] getTitle(TextSettings textSettings)
    {
        // The automatic title is passed along with the text settings.
        return getText(textSettings, getAutomaticTitle(textSettings));
    }
}
