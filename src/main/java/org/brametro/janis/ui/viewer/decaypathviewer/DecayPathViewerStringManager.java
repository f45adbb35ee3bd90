package org.brametro.janis.ui.viewer.decaypathviewer;

import java.awt.Graphics2D;

import org.brametro.janis.ui.viewer.ViewerState;
import org.brametro.janis.ui.viewer.ViewerStringsManager;
import org.brametro.janis.ui.viewer.common.settings.TextBoxSettings;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.janis.view.decaypath.DecayPath;

/**
 * Texts of a decay path viewer. Besides the parts common to the data, its templates may hold
 * &lt;nuclide&gt;, the nuclide the path starts from.
 */
public class DecayPathViewerStringManager extends ViewerStringsManager
{
    public static final long serialVersionUID = 5350643909130537284L;

    private DecayPath decayPath;

    public DecayPathViewerStringManager(ViewerState viewerState)
    {
        super(viewerState, "Decay path");
    }

    /**
     * May stay null; getAutomaticTitle then puts an empty nuclide.
     */
    public void setDecayPath(DecayPath decayPath)
    {
        this.decayPath = decayPath;
    }

    public String getAutomaticTitle(TextSettings textSettings)
    {
        String result = expandTemplateCommonRefsPart(textSettings.getAutomaticTemplate());
        // The nuclide is empty without a decay path or an initial material id. trim then drops the
        // spaces left at either end, e.g. " decay" becomes "decay".
        result = expandTemplate(result, "nuclide",
            (decayPath == null || decayPath.getInitialMaterialId() == null) ? "" : decayPath.getInitialMaterialId().toString());
        return result.trim();
    }

    /** The lines of the title, wrapped to maxWidth as the settings ask. */
    public String[] getTitle(Graphics2D g, int maxWidth, TextBoxSettings textBoxSettings, TextSettings textSettings)
    {
        return getWrappedText(g, maxWidth, textBoxSettings, textSettings, getAutomaticTitle(textSettings));
    }
}
