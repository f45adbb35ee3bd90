/*
 * Swing dialog that edits a map viewer's display settings in place and lets the user switch,
 * create or update named schemes. linkTo fetches the viewer's current MapViewerSettings and builds
 * a second MapViewerSettings from it as a restore point. initWith then fills every tab from the
 * settings' scheme and strings, attaching listeners that write each widget change straight back
 * into that settings object. Picking another scheme in the combo box replaces the edited object
 * with one built from the named registry entry and refills the tabs. Ok closes through
 * super.dispose() and keeps the edits, optionally pushing them to the MapViewerAvailableSettings
 * registry, while Cancel and window closing go through the overridden dispose, which reinstalls
 * the restore point; linkTo must run before the dialog is closed, since those paths dereference
 * mapViewer.
 */
package org.brametro.janis.app.gui.viewer.mapviewer.settings;

import java.awt.BasicStroke;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.brametro.janis.app.gui.viewer.common.settings.AxisPage;
import org.brametro.janis.app.gui.viewer.common.settings.GridPage;
import org.brametro.janis.app.gui.viewer.common.settings.JTicsLabelsChooser;
import org.brametro.janis.app.gui.viewer.common.settings.JTicsMark;
import org.brametro.janis.app.gui.viewer.common.settings.ViewerSettingsDialogSupport;
import org.brametro.janis.app.gui.viewer.mapviewer.MapViewer;
import org.brametro.janis.ui.viewer.common.settings.AxisSettings;
import org.brametro.janis.ui.viewer.common.settings.LineSettings;
import org.brametro.janis.ui.viewer.common.settings.TicsLabelsSettings;
import org.brametro.janis.ui.viewer.mapviewer.settings.MapViewerAvailableSettings;
import org.brametro.janis.ui.viewer.mapviewer.settings.MapViewerScheme;
import org.brametro.janis.ui.viewer.mapviewer.settings.MapViewerSettings;
import org.brametro.janis.ui.viewer.mapviewer.settings.MapViewerStrings;
import org.brametro.tools.Frames;
import org.brametro.tools.strokechooser.JStrokeChooser;

public class MapViewerSettingsDialog extends JDialog
{
	/**
	 * Viewer whose state settings are edited; set by linkTo and read by the scheme handlers and by
	 * dispose.
	 */
	private MapViewer mapViewer;
	/**
	 * Settings object currently being edited: the listeners installed by initWith write into it,
	 * and it is also the object held by the viewer's state, so edits reach the viewer before Ok is
	 * pressed.
	 */
	private MapViewerSettings mapViewerSettings;
	/**
	 * Restore point built in linkTo; dispose puts it back into the viewer state, which undoes both
	 * widget edits and scheme switches made while the dialog was open.
	 */
	private MapViewerSettings originalMapViewerSettings;

	/**
	 * Shared helper that fills the box, font and text pages; the axis and grid helpers here also
	 * use it to detach and attach property-change listeners around each widget.
	 */
	private final ViewerSettingsDialogSupport vsd = new ViewerSettingsDialogSupport();

	/** Creates new form MapViewerSettingsDialog */
	public MapViewerSettingsDialog(
		Frame parent,
		boolean modal)
	{
		// All widgets are built and packed before Frames.initializeJDialog runs; the tabs show no
		// settings until linkTo is called.
		super(
			parent,
			modal);
		initComponents();
		Frames.initializeJDialog(this);
	}

	public void linkTo(MapViewer mapViewer)
	{
		this.mapViewer = mapViewer;

		// The field must be assigned before initWith: initSchemes selects this settings' name in
		// the combo box, and the item handler returns early only because that name equals
		// mapViewerSettings.getName().
		mapViewerSettings = mapViewer.getState().getSettings();
		// A new MapViewerSettings built from the live one serves as the restore point for Cancel
		// and window closing.
		originalMapViewerSettings = new MapViewerSettings(mapViewerSettings);

		initWith(mapViewerSettings);
	}

	/**
	 * Fills every tab from one settings object and binds the widgets to it; called from linkTo and
	 * again after each scheme switch, so each helper must replace the previous bindings rather
	 * than add to them.
	 */
	private void initWith(MapViewerSettings mapViewerSettings)
	{
		final String settingsName = mapViewerSettings.getName();

		final MapViewerScheme scheme = mapViewerSettings.getScheme();

		final MapViewerStrings strings = mapViewerSettings.getStrings();

		// The combo box is filled first; selecting the current name here is a no-op for the scheme
		// handler because the name matches the edited settings.
		initSchemes(settingsName);

		vsd.initBoxPage(
			patternsPageLegend,
			scheme.getLegendBox());

		vsd.initBoxPage(
			patternsPagePage,
			scheme.getPageBox());

		// The matrix tab's box page is bound to two boxes at once, the plot area box and the
		// centre box.
		vsd.initBoxPage(
			patternsPageMapPlot,
			scheme.getPlotAreaBox(),
			scheme.getCenterBox());

		vsd.initBoxPage(
			patternsPageTitle,
			scheme.getTitleTextBox());
		vsd.initBoxPage(
			patternsPageXBottomLabel,
			scheme.getBottomTextBox());
		vsd.initBoxPage(
			patternsPageYLeftLabel,
			scheme.getLeftTextBox());

		vsd.initJFontChooser(
			jFontChooserLegend,
			scheme.getLegendBox());
		vsd.initJFontChooser(
			jFontChooserTitle,
			scheme.getTitleTextBox());
		// The axis font choosers edit the label of the major tics, not the axis title box; the
		// axis titles use the separate Label font choosers.
		vsd.initJFontChooser(
			jFontChooserXBottom,
			scheme.getBottomAxis().getMajorTics().getLabel());
		vsd.initJFontChooser(
			jFontChooserXBottomLabel,
			scheme.getBottomTextBox());
		vsd.initJFontChooser(
			jFontChooserYLeft,
			scheme.getLeftAxis().getMajorTics().getLabel());
		vsd.initJFontChooser(
			jFontChooserYLeftLabel,
			scheme.getLeftTextBox());

		// Tic label formatting comes from the strings part of the settings, while line, tics and
		// label spacing come from the scheme's axis.
		initAxisPage(
			axisPageXBottom,
			scheme.getBottomAxis(),
			strings.getXAxisTicsLabels());
		initAxisPage(
			axisPageYLeft,
			scheme.getLeftAxis(),
			strings.getYAxisTicsLabels());

		// Grids hang off the axes: the X grid page edits the bottom axis' major and minor grid
		// lines, the Y grid page the left axis' ones.
		initGridPage(
			gridPageX,
			scheme.getBottomAxis().getMajorGrid(),
			scheme.getBottomAxis().getMinorGrid());
		initGridPage(
			gridPageY,
			scheme.getLeftAxis().getMajorGrid(),
			scheme.getLeftAxis().getMinorGrid());

		// Each text page pairs a box from the scheme with the matching string from the settings'
		// strings.
		vsd.initTextPage(
			textPageTitle,
			scheme.getTitleTextBox(),
			strings.getTitle());
		vsd.initTextPage(
			textPageXBottomLabel,
			scheme.getBottomTextBox(),
			strings.getXAxisLabel());
		vsd.initTextPage(
			textPageYLeftLabel,
			scheme.getLeftTextBox(),
			strings.getYAxisLabel());
	}

	/**
	 * Rebuilds the combo model from the registry's current names, so schemes added since the last
	 * call appear, then selects the given name.
	 */
	private void initSchemes(String settingsName)
	{
		final Vector<String> availableSettingsNames =
			MapViewerAvailableSettings
				.getInstance()
				.getAvailableSettingsNames();

		final DefaultComboBoxModel model =
			new DefaultComboBoxModel(availableSettingsNames);

		jComboBoxScheme.setModel(model);

		// A DefaultComboBoxModel built from a non-empty vector preselects its first entry;
		// setSelectedItem then moves to settingsName, and in this non-editable combo a name
		// missing from the list leaves that first entry selected.
		jComboBoxScheme.setSelectedItem(settingsName);
	}

	/**
	 * Binds the four widgets of one axis page to one axis and its tic-label settings. Each widget
	 * is handled in the same order: old listeners detached, widget filled from the settings,
	 * enabled state set, new listener attached, so filling a widget does not pass through a
	 * listener tied to the previously loaded settings.
	 */
	private void initAxisPage(
		AxisPage axisPage,
		final AxisSettings axisSettings,
		final TicsLabelsSettings ticsLabelsSettings)
	{
		final JStrokeChooser jStrokeChooser =
			axisPage.getJStrokeChooserAxis();
		final JTicsMark jTicsMarkMajor =
			axisPage.getJTicsMarkMajor();
		final JTicsMark jTicsMarkMinor =
			axisPage.getJTicsMarkMinor();
		final JTicsLabelsChooser jTicsLabelsChooser =
			axisPage.getJTicsLabelsChooser();

		vsd.removeOldPropertyChangeListeners(jStrokeChooser);
		jStrokeChooser.setSelectedStroke(axisSettings.getLine().getStroke());
		jStrokeChooser.setSelectedColor(axisSettings.getLine().getColor());
		vsd.addNewPropertyChangeListeners(
			jStrokeChooser,
			new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					// A null stroke disables the major and minor tic editors and the label
					// chooser; any non-null stroke enables all three again without rechecking the
					// major tic type or label visibility.
					if ("selectedStroke".equals(evt.getPropertyName()))
					{
						final BasicStroke newStroke =
							jStrokeChooser.getSelectedStroke();
						axisSettings.getLine().setStroke(newStroke);
						jTicsMarkMajor.setEnabled(newStroke != null);
						jTicsMarkMinor.setEnabled(newStroke != null);
						jTicsLabelsChooser.setEnabled(newStroke != null);
					}
					if ("selectedColor".equals(evt.getPropertyName()))
					{
						axisSettings.getLine().setColor(
							jStrokeChooser.getSelectedColor());
					}
				}
			});

		vsd.removeOldPropertyChangeListeners(jTicsMarkMajor);
		jTicsMarkMajor.setSelectedTickMarkType(axisSettings
			.getMajorTics()
			.getType());
		jTicsMarkMajor.setSelectedTickMarkSize(axisSettings
			.getMajorTics()
			.getSize());
		jTicsMarkMajor.setTicksOnTheTwoSides(axisSettings
			.getMajorTics()
			.isTwoSides());
		jTicsMarkMajor.setDisplayLabel(axisSettings
			.getMajorTics()
			.getLabel()
			.isVisible());
		// Initial enabled states: major tics need a stroke, minor tics also need a major type
		// other than 0, and the label chooser needs a stroke and a visible major label. Example:
		// stroke set, major type 0, label visible gives major on, minor off, labels on.
		jTicsMarkMajor.setEnabled(axisSettings.getLine().getStroke() != null);
		vsd.addNewPropertyChangeListeners(
			jTicsMarkMajor,
			new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					if ("selectedTickMarkType"
						.equals(evt.getPropertyName()))
					{
						final int newType =
							jTicsMarkMajor.getSelectedTickMarkType();
						axisSettings.getMajorTics().setType(newType);
						// Only the major type decides the minor editor here; a type of 0 disables
						// it and any other type enables it, regardless of the stroke.
						jTicsMarkMinor.setEnabled(newType != 0);
					}
					if ("selectedTickMarkSize".equals(evt.getPropertyName()))
					{
						axisSettings.getMajorTics().setSize(
							jTicsMarkMajor.getSelectedTickMarkSize());
					}
					if ("ticksOnTheTwoSides".equals(evt.getPropertyName()))
					{
						axisSettings.getMajorTics().setTwoSides(
							jTicsMarkMajor.isTicksOnTheTwoSides());
					}
					if ("displayLabel".equals(evt.getPropertyName()))
					{
						// The major displayLabel flag both stores the label visibility and gates
						// the label chooser.
						axisSettings.getMajorTics().getLabel().setVisible(
							jTicsMarkMajor.isDisplayLabel());
						jTicsLabelsChooser.setEnabled(
							jTicsMarkMajor.isDisplayLabel());
					}
				}
			});

		// Minor tics follow the same detach, fill, attach order, bound to getMinorTics() of the
		// same axis.
		vsd.removeOldPropertyChangeListeners(jTicsMarkMinor);
		jTicsMarkMinor.setSelectedTickMarkType(axisSettings
			.getMinorTics()
			.getType());
		jTicsMarkMinor.setSelectedTickMarkSize(axisSettings
			.getMinorTics()
			.getSize());
		jTicsMarkMinor.setTicksOnTheTwoSides(axisSettings
			.getMinorTics()
			.isTwoSides());
		jTicsMarkMinor.setEnabled(
			axisSettings.getLine().getStroke() != null &&
				axisSettings.getMajorTics().getType() != 0);
		vsd.addNewPropertyChangeListeners(
			jTicsMarkMinor,
			new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					if ("selectedTickMarkType"
						.equals(evt.getPropertyName()))
					{
						axisSettings.getMinorTics().setType(
							jTicsMarkMinor.getSelectedTickMarkType());
					}
					if ("selectedTickMarkSize".equals(evt.getPropertyName()))
					{
						axisSettings.getMinorTics().setSize(
							jTicsMarkMinor.getSelectedTickMarkSize());
					}
					if ("ticksOnTheTwoSides".equals(evt.getPropertyName()))
					{
						axisSettings.getMinorTics().setTwoSides(
							jTicsMarkMinor.isTicksOnTheTwoSides());
					}
					if ("displayLabel".equals(evt.getPropertyName()))
					{
						axisSettings.getMinorTics().getLabel().setVisible(
							jTicsMarkMinor.isDisplayLabel());
					}
				}
			});

		// Display unit, pattern and prefix live in the TicsLabelsSettings taken from the strings,
		// while spacing is stored on the axis' major tics; the listener below splits its writes
		// the same way.
		vsd.removeOldPropertyChangeListeners(jTicsLabelsChooser);
		jTicsLabelsChooser.setSelectedDisplayUnit(ticsLabelsSettings.getDisplayUnit());
		jTicsLabelsChooser.setSelectedPattern(ticsLabelsSettings.getPattern());
		jTicsLabelsChooser.setSelectedUnitPrefix(ticsLabelsSettings.getUnitPrefix());
		jTicsLabelsChooser.setSelectedSpacing(axisSettings.getMajorTics().getLabelsSpacing());
		jTicsLabelsChooser.setEnabled(
			axisSettings.getLine().getStroke() != null &&
				axisSettings.getMajorTics().getLabel().isVisible());
		vsd.addNewPropertyChangeListeners(
			jTicsLabelsChooser,
			new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					if ("selectedPattern".equals(evt.getPropertyName()))
					{
						ticsLabelsSettings.setPattern(jTicsLabelsChooser.getSelectedPattern());
					}
					if ("selectedDisplayUnit".equals(evt.getPropertyName()))
					{
						ticsLabelsSettings.setDisplayUnit(jTicsLabelsChooser.getSelectedDisplayUnit());
					}
					if ("selectedUnitPrefix".equals(evt.getPropertyName()))
					{
						ticsLabelsSettings.setUnitPrefix(jTicsLabelsChooser.getSelectedUnitPrefix());
					}
					if ("selectedSpacing".equals(evt.getPropertyName()))
					{
						axisSettings.getMajorTics().setLabelsSpacing(jTicsLabelsChooser.getSelectedSpacing());
					}
				}
			});
	}

	/**
	 * Binds the major and minor stroke choosers of a grid page to two line settings, with the same
	 * detach, fill, attach order as the axis page; unlike the axis line, a null grid stroke
	 * disables nothing.
	 */
	private void initGridPage(
		GridPage gridPage,
		final LineSettings majorGridSettings,
		final LineSettings minorGridSettings)
	{
		final JStrokeChooser jStrokeChooserMajor =
			gridPage.getJStrokeChooserMajor();
		vsd.removeOldPropertyChangeListeners(jStrokeChooserMajor);
		jStrokeChooserMajor.setSelectedStroke(majorGridSettings.getStroke());
		jStrokeChooserMajor.setSelectedColor(majorGridSettings.getColor());
		vsd.addNewPropertyChangeListeners(
			jStrokeChooserMajor,
			new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					if ("selectedStroke".equals(evt.getPropertyName()))
					{
						majorGridSettings
							.setStroke(jStrokeChooserMajor.getSelectedStroke());
					}
					if ("selectedColor".equals(evt.getPropertyName()))
					{
						majorGridSettings
							.setColor(jStrokeChooserMajor.getSelectedColor());
					}
				}
			});

		final JStrokeChooser jStrokeChooserMinor =
			gridPage.getJStrokeChooserMinor();
		vsd.removeOldPropertyChangeListeners(jStrokeChooserMinor);
		jStrokeChooserMinor.setSelectedStroke(minorGridSettings.getStroke());
		jStrokeChooserMinor.setSelectedColor(minorGridSettings.getColor());
		vsd.addNewPropertyChangeListeners(
			jStrokeChooserMinor,
			new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					if ("selectedStroke".equals(evt.getPropertyName()))
					{
						minorGridSettings.setStroke(
							jStrokeChooserMinor.getSelectedStroke());
					}
					if ("selectedColor".equals(evt.getPropertyName()))
					{
						minorGridSettings.setColor(
							jStrokeChooserMinor.getSelectedColor());
					}
				}
			});
	}

	/**
	 * Called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		// Generated layout: a left-placed tab strip whose entries are nested tab panes (Title, X
		// axis, X label, Y axis, Y label, Legend, Grid) or single pages (Frame, Matrix), with the
		// scheme bar to the north and the Ok/Cancel bar to the south.
		jTabbedPane = new javax.swing.JTabbedPane();
		jTabbedPaneTitle = new javax.swing.JTabbedPane();
		textPageTitle = new org.brametro.janis.app.gui.viewer.common.settings.TextPage();
		patternsPageTitle = new org.brametro.janis.app.gui.viewer.common.settings.PatternsPage();
		jFontChooserTitle = new org.brametro.tools.fontchooser.JFontChooser();
		jTabbedPaneXBottomAxis = new javax.swing.JTabbedPane();
		axisPageXBottom = new org.brametro.janis.app.gui.viewer.common.settings.AxisPage();
		jFontChooserXBottom = new org.brametro.tools.fontchooser.JFontChooser();
		jTabbedPaneXBottomLabel = new javax.swing.JTabbedPane();
		textPageXBottomLabel = new org.brametro.janis.app.gui.viewer.common.settings.TextPage();
		patternsPageXBottomLabel = new org.brametro.janis.app.gui.viewer.common.settings.PatternsPage();
		jFontChooserXBottomLabel = new org.brametro.tools.fontchooser.JFontChooser();
		jTabbedPaneYLeftAxis = new javax.swing.JTabbedPane();
		axisPageYLeft = new org.brametro.janis.app.gui.viewer.common.settings.AxisPage();
		jFontChooserYLeft = new org.brametro.tools.fontchooser.JFontChooser();
		jTabbedPaneYLabelLeft = new javax.swing.JTabbedPane();
		textPageYLeftLabel = new org.brametro.janis.app.gui.viewer.common.settings.TextPage();
		patternsPageYLeftLabel = new org.brametro.janis.app.gui.viewer.common.settings.PatternsPage();
		jFontChooserYLeftLabel = new org.brametro.tools.fontchooser.JFontChooser();
		patternsPagePage = new org.brametro.janis.app.gui.viewer.common.settings.PatternsPage();
		jTabbedPaneLegend = new javax.swing.JTabbedPane();
		patternsPageLegend = new org.brametro.janis.app.gui.viewer.common.settings.PatternsPage();
		jFontChooserLegend = new org.brametro.tools.fontchooser.JFontChooser();
		patternsPageMapPlot = new org.brametro.janis.app.gui.viewer.common.settings.PatternsPage();
		jTabbedPaneGrid = new javax.swing.JTabbedPane();
		gridPageX = new org.brametro.janis.app.gui.viewer.common.settings.GridPage();
		gridPageY = new org.brametro.janis.app.gui.viewer.common.settings.GridPage();
		jPanelScheme = new javax.swing.JPanel();
		jLabelScheme = new javax.swing.JLabel();
		jComboBoxScheme = new javax.swing.JComboBox();
		jButtonSchemeCreate = new javax.swing.JButton();
		jCheckBoxUpdateScheme = new javax.swing.JCheckBox();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOk = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setTitle("Map settings");
		// DISPOSE_ON_CLOSE makes the window's close box call the overridden dispose, so closing
		// the window acts like Cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setName("MapViewerSettingsDialog");
		jTabbedPane.setTabPlacement(javax.swing.SwingConstants.LEFT);

		jTabbedPaneTitle.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		textPageTitle.setOpaque(false);
		jTabbedPaneTitle.addTab("Title", textPageTitle);

		patternsPageTitle.setOpaque(false);
		jTabbedPaneTitle.addTab("Box", patternsPageTitle);

		jFontChooserTitle.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jFontChooserTitle.setOpaque(false);
		jTabbedPaneTitle.addTab("Font", jFontChooserTitle);

		jTabbedPane.addTab("Title", jTabbedPaneTitle);

		jTabbedPaneXBottomAxis.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		axisPageXBottom.setOpaque(false);
		jTabbedPaneXBottomAxis.addTab("Axis", axisPageXBottom);

		jFontChooserXBottom.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jFontChooserXBottom.setOpaque(false);
		jTabbedPaneXBottomAxis.addTab("Font", jFontChooserXBottom);

		jTabbedPane.addTab("X axis", jTabbedPaneXBottomAxis);

		jTabbedPaneXBottomLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		textPageXBottomLabel.setOpaque(false);
		jTabbedPaneXBottomLabel.addTab("Label", textPageXBottomLabel);

		patternsPageXBottomLabel.setOpaque(false);
		jTabbedPaneXBottomLabel.addTab("Box", patternsPageXBottomLabel);

		jFontChooserXBottomLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jFontChooserXBottomLabel.setOpaque(false);
		jTabbedPaneXBottomLabel.addTab("Font", jFontChooserXBottomLabel);

		jTabbedPane.addTab("X label", jTabbedPaneXBottomLabel);

		jTabbedPaneYLeftAxis.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		axisPageYLeft.setOpaque(false);
		jTabbedPaneYLeftAxis.addTab("Axis", axisPageYLeft);

		jFontChooserYLeft.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jFontChooserYLeft.setOpaque(false);
		jTabbedPaneYLeftAxis.addTab("Font", jFontChooserYLeft);

		jTabbedPane.addTab("Y axis", jTabbedPaneYLeftAxis);

		jTabbedPaneYLabelLeft.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		textPageYLeftLabel.setOpaque(false);
		jTabbedPaneYLabelLeft.addTab("Label", textPageYLeftLabel);

		patternsPageYLeftLabel.setOpaque(false);
		jTabbedPaneYLabelLeft.addTab("Box", patternsPageYLeftLabel);

		jFontChooserYLeftLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jFontChooserYLeftLabel.setOpaque(false);
		jTabbedPaneYLabelLeft.addTab("Font", jFontChooserYLeftLabel);

		jTabbedPane.addTab("Y label", jTabbedPaneYLabelLeft);

		patternsPagePage.setOpaque(false);
		jTabbedPane.addTab("Frame", patternsPagePage);

		jTabbedPaneLegend.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		patternsPageLegend.setOpaque(false);
		jTabbedPaneLegend.addTab("Box", patternsPageLegend);

		jFontChooserLegend.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jFontChooserLegend.setOpaque(false);
		jTabbedPaneLegend.addTab("Font", jFontChooserLegend);

		jTabbedPane.addTab("Legend", jTabbedPaneLegend);

		patternsPageMapPlot.setOpaque(false);
		jTabbedPane.addTab("Matrix", patternsPageMapPlot);

		jTabbedPaneGrid.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		gridPageX.setOpaque(false);
		jTabbedPaneGrid.addTab("X grid", gridPageX);

		gridPageY.setOpaque(false);
		jTabbedPaneGrid.addTab("Y grid", gridPageY);

		jTabbedPane.addTab("Grid", jTabbedPaneGrid);

		getContentPane().add(jTabbedPane, java.awt.BorderLayout.CENTER);

		jPanelScheme.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

		jLabelScheme.setText("Scheme : ");
		jPanelScheme.add(jLabelScheme);

		// Placeholder entry that initSchemes replaces; the model is set before the item listener
		// is added, so setting it triggers no scheme change.
		jComboBoxScheme.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Scheme name"}));
		jComboBoxScheme.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(java.awt.event.ItemEvent evt)
			{
				jComboBoxSchemeItemStateChanged(evt);
			}
		});

		jPanelScheme.add(jComboBoxScheme);

		jButtonSchemeCreate.setText("Create new...");
		jButtonSchemeCreate.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonSchemeCreateActionPerformed();
			}
		});

		jPanelScheme.add(jButtonSchemeCreate);

		jCheckBoxUpdateScheme.setText("Update scheme");
		jCheckBoxUpdateScheme.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jCheckBoxUpdateScheme.setMargin(new java.awt.Insets(0, 0, 0, 0));
		jPanelScheme.add(jCheckBoxUpdateScheme);

		getContentPane().add(jPanelScheme, java.awt.BorderLayout.NORTH);

		jButtonOk.setText("  Ok  ");
		jButtonOk.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonOkActionPerformed();
			}
		});

		jPanelButtons.add(jButtonOk);

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonCancelActionPerformed();
			}
		});

		jPanelButtons.add(jButtonCancel);

		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);

		pack();
	}
	// </editor-fold>//GEN-END:initComponents

	private void jComboBoxSchemeItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_jComboBoxSchemeItemStateChanged
	{//GEN-HEADEREND:event_jComboBoxSchemeItemStateChanged
		// Only SELECTED events are handled; the DESELECTED event fired for the previous entry is
		// ignored.
		if (evt.getStateChange() == ItemEvent.SELECTED)
		{
			final String selectedSettingsName = (String) evt.getItem();

			//check if already loaded
			if (selectedSettingsName.equals(mapViewerSettings.getName()))
			{
				return;
			}

			final MapViewerSettings selectedSettings =
				MapViewerAvailableSettings
					.getInstance()
					.getSettingsByName(selectedSettingsName);

			// The registry's object is not edited directly: a new MapViewerSettings built from it
			// is installed in the viewer and rebound to every tab, so edits reach the registry
			// only through Ok with Update scheme checked. originalMapViewerSettings stays as it
			// was, so Cancel also undoes the switch.
			this.mapViewerSettings = new MapViewerSettings(selectedSettings);
			mapViewer.getState().setSettings(mapViewerSettings);

			initWith(mapViewerSettings);
		}
	}//GEN-LAST:event_jComboBoxSchemeItemStateChanged

	/**
	 * Reinstalls the restore point from linkTo before closing; Cancel and the window's close box
	 * both reach here, while Ok calls super.dispose() directly to skip it.
	 */
	@Override
	public void dispose()
	{
		mapViewer.getState().setSettings(originalMapViewerSettings);
		super.dispose();
	}

	private void jButtonCancelActionPerformed()//GEN-FIRST:event_jButtonCancelActionPerformed
	{//GEN-HEADEREND:event_jButtonCancelActionPerformed

		dispose();

	}//GEN-LAST:event_jButtonCancelActionPerformed

	private void jButtonOkActionPerformed()//GEN-FIRST:event_jButtonOkActionPerformed
	{//GEN-HEADEREND:event_jButtonOkActionPerformed

		// With Update scheme checked, the edited settings go to the registry's settingsUpdated;
		// either way the viewer keeps them, because super.dispose() bypasses the restore in the
		// overridden dispose.
		if (jCheckBoxUpdateScheme.isSelected())
		{
			MapViewerAvailableSettings
				.getInstance()
				.settingsUpdated(
					mapViewerSettings);
		}

		super.dispose();

	}//GEN-LAST:event_jButtonOkActionPerformed

	private void jButtonSchemeCreateActionPerformed()//GEN-FIRST:event_jButtonSchemeCreateActionPerformed
	{//GEN-HEADEREND:event_jButtonSchemeCreateActionPerformed

		// The new scheme starts from the settings currently being edited, including any unsaved
		// widget changes.
		final MapViewerSettings newSettings =
			new MapViewerSettings(this.mapViewerSettings);

		boolean ok = false;
		// Prompts until the registry's canUseName accepts the entered name or the prompt is
		// cancelled; a rejected name simply prompts again.
		while (!ok)
		{
			final String settingsName =
				JOptionPane.showInputDialog("Please enter a name");

			// input dialog cancelled
			if (settingsName == null)
			{
				break;
			}

			if (MapViewerAvailableSettings.getInstance().canUseName(settingsName))
			{
				// The new settings are installed in the viewer, registered under the name, and the
				// combo is rebuilt with that name selected; the selection runs
				// jComboBoxSchemeItemStateChanged, which rebinds the tabs to settings fetched by
				// that name unless it equals mapViewerSettings.getName().
				mapViewer.getState().setSettings(newSettings);
				MapViewerAvailableSettings
					.getInstance()
					.addSettings(
						settingsName,
						newSettings);
				initSchemes(settingsName);
				ok = true;
			}
		}

	}//GEN-LAST:event_jButtonSchemeCreateActionPerformed

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(
		String args[])
	{

		// Standalone launch for viewing the layout: look-and-feel failures are printed and
		// ignored, and the dialog is built on the event thread with a throwaway frame and without
		// linkTo, so the combo shows its placeholder.
		try
		{
			UIManager.setLookAndFeel(UIManager
				.getSystemLookAndFeelClassName());
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedLookAndFeelException e)
		{
			e.printStackTrace();
		}

		// Swing components are created on the event dispatch thread through invokeLater rather
		// than on the main thread.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				final MapViewerSettingsDialog td =
					new MapViewerSettingsDialog(
						new javax.swing.JFrame(),
						true);
				td.addWindowListener(new java.awt.event.WindowAdapter()
				{
					@Override
					public void windowClosing(java.awt.event.WindowEvent e)
					{
						System.exit(0);
					}
				});

				td.setVisible(true);
			}
		});
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private org.brametro.janis.app.gui.viewer.common.settings.AxisPage axisPageXBottom;
	/**
	 * Widget fields created in initComponents; initWith and its helpers rebind the page, chooser
	 * and grid widgets to the settings each time a scheme is loaded.
	 */
	private org.brametro.janis.app.gui.viewer.common.settings.AxisPage axisPageYLeft;
	private org.brametro.janis.app.gui.viewer.common.settings.GridPage gridPageX;
	private org.brametro.janis.app.gui.viewer.common.settings.GridPage gridPageY;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOk;
	private javax.swing.JButton jButtonSchemeCreate;
	private javax.swing.JCheckBox jCheckBoxUpdateScheme;
	private javax.swing.JComboBox jComboBoxScheme;
	private org.brametro.tools.fontchooser.JFontChooser jFontChooserLegend;
	private org.brametro.tools.fontchooser.JFontChooser jFontChooserTitle;
	private org.brametro.tools.fontchooser.JFontChooser jFontChooserXBottom;
	private org.brametro.tools.fontchooser.JFontChooser jFontChooserXBottomLabel;
	private org.brametro.tools.fontchooser.JFontChooser jFontChooserYLeft;
	private org.brametro.tools.fontchooser.JFontChooser jFontChooserYLeftLabel;
	private javax.swing.JLabel jLabelScheme;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelScheme;
	private javax.swing.JTabbedPane jTabbedPane;
	private javax.swing.JTabbedPane jTabbedPaneGrid;
	private javax.swing.JTabbedPane jTabbedPaneLegend;
	private javax.swing.JTabbedPane jTabbedPaneTitle;
	private javax.swing.JTabbedPane jTabbedPaneXBottomAxis;
	private javax.swing.JTabbedPane jTabbedPaneXBottomLabel;
	private javax.swing.JTabbedPane jTabbedPaneYLabelLeft;
	private javax.swing.JTabbedPane jTabbedPaneYLeftAxis;
	private org.brametro.janis.app.gui.viewer.common.settings.PatternsPage patternsPageLegend;
	private org.brametro.janis.app.gui.viewer.common.settings.PatternsPage patternsPageMapPlot;
	private org.brametro.janis.app.gui.viewer.common.settings.PatternsPage patternsPagePage;
	private org.brametro.janis.app.gui.viewer.common.settings.PatternsPage patternsPageTitle;
	private org.brametro.janis.app.gui.viewer.common.settings.PatternsPage patternsPageXBottomLabel;
	private org.brametro.janis.app.gui.viewer.common.settings.PatternsPage patternsPageYLeftLabel;
	private org.brametro.janis.app.gui.viewer.common.settings.TextPage textPageTitle;
	private org.brametro.janis.app.gui.viewer.common.settings.TextPage textPageXBottomLabel;
	private org.brametro.janis.app.gui.viewer.common.settings.TextPage textPageYLeftLabel;
	// End of variables declaration//GEN-END:variables
}
