/*
 * Groups twelve layout settings of a plotter, each a child settings object parented to this scheme
 * and given its own name. One constructor builds the children fresh and the other copies them from
 * another scheme. initializeFromSettings and storeSettings walk the same twelve children in the
 * same order, each under the caller's prefix plus the child's name and a dot. Each setter replaces
 * one child and fires a property change named after its field.
 */
package org.brametro.janis.ui.viewer.plotter.settings;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.janis.ui.viewer.common.settings.AxisSettings;
import org.brametro.janis.ui.viewer.common.settings.BoxSettings;
import org.brametro.janis.ui.viewer.common.settings.TextBoxSettings;
import org.brametro.settings.Settings;

/**
 * How a plotter looks: boxes of the page, the plot area, the area around it, the four texts
 * around the plot, the four axes and the legend.
 */
public class PlotterScheme extends AbstractSettings
{
    public static final long serialVersionUID = 5350643909130537284L;

    private BoxSettings pageBox;
    private BoxSettings plotAreaBox;
    private BoxSettings centerBox;
    private TextBoxSettings topTextBox;
    private TextBoxSettings bottomTextBox;
    private TextBoxSettings leftTextBox;
    private TextBoxSettings rightTextBox;
    private AxisSettings topAxis;
    private AxisSettings bottomAxis;
    private AxisSettings leftAxis;
    private AxisSettings rightAxis;
    private LegendBoxSettings legendBox;

    /**
     * Builds default children named after their fields. These names match the key segments used in
     * initializeFromSettings and storeSettings.
     */
    public PlotterScheme(AbstractSettings parentSettings)
    {
        // The scheme's own name is always "scheme", whatever prefix the parent later loads or
        // stores it under.
        super(parentSettings, "scheme");
        pageBox = new BoxSettings(this, "pageBox");
        plotAreaBox = new BoxSettings(this, "plotAreaBox");
        centerBox = new BoxSettings(this, "centerBox");
        topTextBox = new TextBoxSettings(this, "topTextBox");
        bottomTextBox = new TextBoxSettings(this, "bottomTextBox");
        leftTextBox = new TextBoxSettings(this, "leftTextBox");
        rightTextBox = new TextBoxSettings(this, "rightTextBox");
        topAxis = new AxisSettings(this, "topAxis");
        bottomAxis = new AxisSettings(this, "bottomAxis");
        leftAxis = new AxisSettings(this, "leftAxis");
        rightAxis = new AxisSettings(this, "rightAxis");
        legendBox = new LegendBoxSettings(this, "legendBox");
    }

    /**
     * Copy constructor. Each child is rebuilt through its own copy constructor with this scheme as
     * its parent, so no child object of toCopy is reused here.
     */
    public PlotterScheme(AbstractSettings parentSettings, PlotterScheme toCopy)
    {
        super(parentSettings, "scheme");
        pageBox = new BoxSettings(this, toCopy.pageBox);
        plotAreaBox = new BoxSettings(this, toCopy.plotAreaBox);
        centerBox = new BoxSettings(this, toCopy.centerBox);
        topTextBox = new TextBoxSettings(this, toCopy.topTextBox);
        bottomTextBox = new TextBoxSettings(this, toCopy.bottomTextBox);
        leftTextBox = new TextBoxSettings(this, toCopy.leftTextBox);
        rightTextBox = new TextBoxSettings(this, toCopy.rightTextBox);
        topAxis = new AxisSettings(this, toCopy.topAxis);
        bottomAxis = new AxisSettings(this, toCopy.bottomAxis);
        leftAxis = new AxisSettings(this, toCopy.leftAxis);
        rightAxis = new AxisSettings(this, toCopy.rightAxis);
        legendBox = new LegendBoxSettings(this, toCopy.legendBox);
    }

    /**
     * Loads each child from keys under prefix. For example, with prefix "plotter.k.scheme." the
     * page box reads keys starting with "plotter.k.scheme.pageBox.".
     */
    @Override
    public void initializeFromSettings(Settings settings, String prefix)
    {
        // The dot is required because child names are appended directly: "a.b" would give
        // "a.bpageBox.".
        if (!prefix.endsWith("."))
            throw new IllegalArgumentException("Prefix should ends with '.'");
        pageBox.initializeFromSettings(settings, prefix + "pageBox.");
        plotAreaBox.initializeFromSettings(settings, prefix + "plotAreaBox.");
        centerBox.initializeFromSettings(settings, prefix + "centerBox.");
        topTextBox.initializeFromSettings(settings, prefix + "topTextBox.");
        bottomTextBox.initializeFromSettings(settings, prefix + "bottomTextBox.");
        leftTextBox.initializeFromSettings(settings, prefix + "leftTextBox.");
        rightTextBox.initializeFromSettings(settings, prefix + "rightTextBox.");
        topAxis.initializeFromSettings(settings, prefix + "topAxis.");
        bottomAxis.initializeFromSettings(settings, prefix + "bottomAxis.");
        leftAxis.initializeFromSettings(settings, prefix + "leftAxis.");
        rightAxis.initializeFromSettings(settings, prefix + "rightAxis.");
        legendBox.initializeFromSettings(settings, prefix + "legendBox.");
    }

    /**
     * Mirrors initializeFromSettings with the same children and the same key segments, so stored
     * values load back into the same fields.
     */
    @Override
    public void storeSettings(Settings settings, String prefix)
    {
        // Uses the same dot rule as loading, so stored and loaded keys stay identical.
        if (!prefix.endsWith("."))
            throw new IllegalArgumentException("Prefix should ends with '.'");
        pageBox.storeSettings(settings, prefix + "pageBox.");
        plotAreaBox.storeSettings(settings, prefix + "plotAreaBox.");
        centerBox.storeSettings(settings, prefix + "centerBox.");
        topTextBox.storeSettings(settings, prefix + "topTextBox.");
        bottomTextBox.storeSettings(settings, prefix + "bottomTextBox.");
        leftTextBox.storeSettings(settings, prefix + "leftTextBox.");
        rightTextBox.storeSettings(settings, prefix + "rightTextBox.");
        topAxis.storeSettings(settings, prefix + "topAxis.");
        bottomAxis.storeSettings(settings, prefix + "bottomAxis.");
        leftAxis.storeSettings(settings, prefix + "leftAxis.");
        rightAxis.storeSettings(settings, prefix + "rightAxis.");
        legendBox.storeSettings(settings, prefix + "legendBox.");
    }

    public BoxSettings getPageBox()
    {
        return pageBox;
    }

    /**
     * Replaces the whole box object. Listeners get the property name "pageBox" and the new box.
     */
    public void setPageBox(BoxSettings pageBox)
    {
        this.pageBox = pageBox;
        // Fired after the field is set, so a listener that calls getPageBox sees the new box.
        firePropertyChange("pageBox", pageBox);
    }

    public BoxSettings getPlotAreaBox()
    {
        return plotAreaBox;
    }

    public void setPlotAreaBox(BoxSettings plotAreaBox)
    {
        this.plotAreaBox = plotAreaBox;
        // Fired only after the assignment, with the name "plotAreaBox" and the new box.
        firePropertyChange("plotAreaBox", plotAreaBox);
    }

    public BoxSettings getCenterBox()
    {
        return centerBox;
    }

    public void setCenterBox(BoxSettings centerBox)
    {
        this.centerBox = centerBox;
        firePropertyChange("centerBox", centerBox);
    }

    public TextBoxSettings getTopTextBox()
    {
        return topTextBox;
    }

    /**
     * Replaces the top text box and then fires "topTextBox" with the new object.
     */
    public void setTopTextBox(TextBoxSettings topTextBox)
    {
        this.topTextBox = topTextBox;
        firePropertyChange("topTextBox", topTextBox);
    }

    public TextBoxSettings getBottomTextBox()
    {
        return bottomTextBox;
    }

    public void setBottomTextBox(TextBoxSettings bottomTextBox)
    {
        this.bottomTextBox = bottomTextBox;
        firePropertyChange("bottomTextBox", bottomTextBox);
    }

    public TextBoxSettings getLeftTextBox()
    {
        return leftTextBox;
    }

    /**
     * Listeners receive "leftTextBox" once the field already holds the new object.
     */
    public void setLeftTextBox(TextBoxSettings leftTextBox)
    {
        this.leftTextBox = leftTextBox;
        firePropertyChange("leftTextBox", leftTextBox);
    }

    public TextBoxSettings getRightTextBox()
    {
        return rightTextBox;
    }

    public void setRightTextBox(TextBoxSettings rightTextBox)
    {
        this.rightTextBox = rightTextBox;
        firePropertyChange("rightTextBox", rightTextBox);
    }

    public AxisSettings getTopAxis()
    {
        return topAxis;
    }

    /**
     * Replaces the top axis object and then fires "topAxis" with the new value.
     */
    public void setTopAxis(AxisSettings topAxis)
    {
        this.topAxis = topAxis;
        firePropertyChange("topAxis", topAxis);
    }

    public AxisSettings getBottomAxis()
    {
        return bottomAxis;
    }

    public void setBottomAxis(AxisSettings bottomAxis)
    {
        this.bottomAxis = bottomAxis;
        firePropertyChange("bottomAxis", bottomAxis);
    }

    public AxisSettings getLeftAxis()
    {
        return leftAxis;
    }

    /**
     * Fires "leftAxis" after the assignment, so listeners read the updated axis.
     */
    public void setLeftAxis(AxisSettings leftAxis)
    {
        this.leftAxis = leftAxis;
        firePropertyChange("leftAxis", leftAxis);
    }

    public AxisSettings getRightAxis()
    {
        return rightAxis;
    }

    public void setRightAxis(AxisSettings rightAxis)
    {
        this.rightAxis = rightAxis;
        firePropertyChange("rightAxis", rightAxis);
    }

    public LegendBoxSettings getLegendBox()
    {
        return legendBox;
    }

    /**
     * Replaces the legend box and then fires "legendBox" with the new object.
     */
    public void setLegendBox(LegendBoxSettings legendBox)
    {
        this.legendBox = legendBox;
        firePropertyChange("legendBox", legendBox);
    }
}
