/*
 * Groups the visual settings of a map viewer into a tree of twelve child settings, each created
 * with this scheme as its parent and a fixed name. The copy constructor builds a new child object
 * from each child of the source. initializeFromSettings and storeSettings visit the same twelve
 * children in the same order, each under the given prefix followed by the child's own name and a
 * dot. The setters replace a whole child and report the change by property name.
 */
package org.brametro.janis.ui.viewer.mapviewer.settings;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.janis.ui.viewer.common.settings.AxisSettings;
import org.brametro.janis.ui.viewer.common.settings.BoxSettings;
import org.brametro.janis.ui.viewer.common.settings.LineSettings;
import org.brametro.janis.ui.viewer.common.settings.TextBoxSettings;
import org.brametro.settings.Settings;

/**
 * How a map viewer looks: boxes of the page, the plot area and the area around it, the title and
 * axes labels, the four axes, the color legend box and the border of its color bar.
 */
public class MapViewerScheme extends AbstractSettings {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Each field is one child settings node; its name string in the first constructor is also its
	 * key segment when loading and storing.
	 */
	private BoxSettings pageBox;
	private BoxSettings plotAreaBox;
	private BoxSettings centerBox;
	private TextBoxSettings titleTextBox;
	private TextBoxSettings bottomTextBox;
	private TextBoxSettings leftTextBox;
	private AxisSettings topAxis;
	private AxisSettings bottomAxis;
	private AxisSettings leftAxis;
	private AxisSettings rightAxis;
	private TextBoxSettings legendBox;
	private LineSettings legendColorsBorder;

	/**
	 * Registers under the name "scheme" in the parent and gives every child default settings named
	 * after its field; a child added here must also be added to the copy constructor and to both
	 * initializeFromSettings and storeSettings, or it would not be copied, loaded or saved.
	 */
	public MapViewerScheme(AbstractSettings parentSettings) {
		super(parentSettings, "scheme");
		pageBox = new BoxSettings(this, "pageBox");
		plotAreaBox = new BoxSettings(this, "plotAreaBox");
		centerBox = new BoxSettings(this, "centerBox");
		titleTextBox = new TextBoxSettings(this, "titleTextBox");
		bottomTextBox = new TextBoxSettings(this, "bottomTextBox");
		leftTextBox = new TextBoxSettings(this, "leftTextBox");
		topAxis = new AxisSettings(this, "topAxis");
		bottomAxis = new AxisSettings(this, "bottomAxis");
		leftAxis = new AxisSettings(this, "leftAxis");
		rightAxis = new AxisSettings(this, "rightAxis");
		legendBox = new TextBoxSettings(this, "legendBox");
		legendColorsBorder = new LineSettings(this, "legendColorsBorder");
	}

	/**
	 * Each child is a new object parented to this scheme and built from the matching child of
	 * toCopy, rather than a reference shared with it.
	 */
	public MapViewerScheme(AbstractSettings parentSettings, MapViewerScheme toCopy) {
		super(parentSettings, "scheme");
		pageBox = new BoxSettings(this, toCopy.pageBox);
		plotAreaBox = new BoxSettings(this, toCopy.plotAreaBox);
		centerBox = new BoxSettings(this, toCopy.centerBox);
		titleTextBox = new TextBoxSettings(this, toCopy.titleTextBox);
		bottomTextBox = new TextBoxSettings(this, toCopy.bottomTextBox);
		leftTextBox = new TextBoxSettings(this, toCopy.leftTextBox);
		topAxis = new AxisSettings(this, toCopy.topAxis);
		bottomAxis = new AxisSettings(this, toCopy.bottomAxis);
		leftAxis = new AxisSettings(this, toCopy.leftAxis);
		rightAxis = new AxisSettings(this, toCopy.rightAxis);
		legendBox = new TextBoxSettings(this, toCopy.legendBox);
		legendColorsBorder = new LineSettings(this, toCopy.legendColorsBorder);
	}

	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		// The prefix must end with a dot because child keys are built by plain concatenation; the
		// check runs before any child is read, so a bad prefix loads nothing. Example:
		// "mapviewer.k.scheme." gives the page box the prefix "mapviewer.k.scheme.pageBox.".
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		pageBox.initializeFromSettings(settings, prefix + "pageBox.");
		plotAreaBox.initializeFromSettings(settings, prefix + "plotAreaBox.");
		centerBox.initializeFromSettings(settings, prefix + "centerBox.");
		titleTextBox.initializeFromSettings(settings, prefix + "titleTextBox.");
		bottomTextBox.initializeFromSettings(settings, prefix + "bottomTextBox.");
		leftTextBox.initializeFromSettings(settings, prefix + "leftTextBox.");
		topAxis.initializeFromSettings(settings, prefix + "topAxis.");
		bottomAxis.initializeFromSettings(settings, prefix + "bottomAxis.");
		leftAxis.initializeFromSettings(settings, prefix + "leftAxis.");
		rightAxis.initializeFromSettings(settings, prefix + "rightAxis.");
		legendBox.initializeFromSettings(settings, prefix + "legendBox.");
		legendColorsBorder.initializeFromSettings(settings, prefix + "legendColorsBorder.");
	}

	@Override
	public void storeSettings(Settings settings, String prefix) {
		// The same dot rule applies as for reading; the key segments here must match those in
		// initializeFromSettings, or stored values would not be read back.
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		pageBox.storeSettings(settings, prefix + "pageBox.");
		plotAreaBox.storeSettings(settings, prefix + "plotAreaBox.");
		centerBox.storeSettings(settings, prefix + "centerBox.");
		titleTextBox.storeSettings(settings, prefix + "titleTextBox.");
		bottomTextBox.storeSettings(settings, prefix + "bottomTextBox.");
		leftTextBox.storeSettings(settings, prefix + "leftTextBox.");
		topAxis.storeSettings(settings, prefix + "topAxis.");
		bottomAxis.storeSettings(settings, prefix + "bottomAxis.");
		leftAxis.storeSettings(settings, prefix + "leftAxis.");
		rightAxis.storeSettings(settings, prefix + "rightAxis.");
		legendBox.storeSettings(settings, prefix + "legendBox.");
		legendColorsBorder.storeSettings(settings, prefix + "legendColorsBorder.");
	}

	public BoxSettings getPageBox() {
		return pageBox;
	}

	public void setPageBox(BoxSettings pageBox) {
		// The whole child object is replaced rather than edited, then a property change named like
		// the field is fired with the new child; every setter below follows this pattern.
		this.pageBox = pageBox;
		firePropertyChange("pageBox", pageBox);
	}

	public BoxSettings getPlotAreaBox() {
		return plotAreaBox;
	}

	public void setPlotAreaBox(BoxSettings plotAreaBox) {
		this.plotAreaBox = plotAreaBox;
		firePropertyChange("plotAreaBox", plotAreaBox);
	}

	public BoxSettings getCenterBox() {
		return centerBox;
	}

	public void setCenterBox(BoxSettings centerBox) {
		this.centerBox = centerBox;
		firePropertyChange("centerBox", centerBox);
	}

	public TextBoxSettings getTitleTextBox() {
		return titleTextBox;
	}

	public void setTitleTextBox(TextBoxSettings titleTextBox) {
		this.titleTextBox = titleTextBox;
		firePropertyChange("titleTextBox", titleTextBox);
	}

	public TextBoxSettings getBottomTextBox() {
		return bottomTextBox;
	}

	public void setBottomTextBox(TextBoxSettings bottomTextBox) {
		this.bottomTextBox = bottomTextBox;
		firePropertyChange("bottomTextBox", bottomTextBox);
	}

	public TextBoxSettings getLeftTextBox() {
		return leftTextBox;
	}

	public void setLeftTextBox(TextBoxSettings leftTextBox) {
		this.leftTextBox = leftTextBox;
		firePropertyChange("leftTextBox", leftTextBox);
	}

	public AxisSettings getTopAxis() {
		return topAxis;
	}

	public void setTopAxis(AxisSettings topAxis) {
		this.topAxis = topAxis;
		firePropertyChange("topAxis", topAxis);
	}

	public AxisSettings getBottomAxis() {
		return bottomAxis;
	}

	public void setBottomAxis(AxisSettings bottomAxis) {
		this.bottomAxis = bottomAxis;
		firePropertyChange("bottomAxis", bottomAxis);
	}

	public AxisSettings getLeftAxis() {
		return leftAxis;
	}

	public void setLeftAxis(AxisSettings leftAxis) {
		this.leftAxis = leftAxis;
		firePropertyChange("leftAxis", leftAxis);
	}

	public AxisSettings getRightAxis() {
		return rightAxis;
	}

	public void setRightAxis(AxisSettings rightAxis) {
		this.rightAxis = rightAxis;
		firePropertyChange("rightAxis", rightAxis);
	}

	public TextBoxSettings getLegendBox() {
		return legendBox;
	}

	public void setLegendBox(TextBoxSettings legendBox) {
		this.legendBox = legendBox;
		firePropertyChange("legendBox", legendBox);
	}

	public LineSettings getLegendColorsBorder() {
		return legendColorsBorder;
	}

	public void setLegendColorsBorder(LineSettings legendColorsBorder) {
		this.legendColorsBorder = legendColorsBorder;
		firePropertyChange("legendColorsBorder", legendColorsBorder);
	}
}
