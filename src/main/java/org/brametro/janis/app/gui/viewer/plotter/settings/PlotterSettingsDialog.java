/*
 * A Swing dialog that edits a plotter's live settings and plot drawing order, and rolls them back
 * unless the user confirms. linkTo must run first: it takes the plotter's current settings object,
 * keeps a copy of it and the drawing-order list, and calls initWith. initWith loads each part of
 * the scheme and strings into its tab page and attaches listeners that write every edit straight
 * back into those same settings objects, so the plot changes while the dialog is open. Picking
 * another scheme in the combo box swaps in a copy of that scheme and reruns initWith. Cancel and
 * window closing go through the overridden dispose, which restores the kept copy; Ok skips that
 * restore and keeps the edits.
 */
package org.brametro.janis.app.gui.viewer.plotter.settings;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import org.brametro.janis.app.gui.viewer.common.settings.AxisPage;
import org.brametro.janis.app.gui.viewer.common.settings.GridPage;
import org.brametro.janis.app.gui.viewer.common.settings.JTicsLabelsChooser;
import org.brametro.janis.app.gui.viewer.common.settings.JTicsMark;
import org.brametro.janis.app.gui.viewer.common.settings.LegendPage;
import org.brametro.janis.app.gui.viewer.common.settings.PatternsPage;
import org.brametro.janis.app.gui.viewer.common.settings.TextPage;
import org.brametro.janis.app.gui.viewer.common.settings.ViewerSettingsDialogSupport;
import org.brametro.janis.app.gui.viewer.plotter.Plotter;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.ui.viewer.common.settings.AxisSettings;
import org.brametro.janis.ui.viewer.common.settings.LineSettings;
import org.brametro.janis.ui.viewer.common.settings.TicsLabelsSettings;
import org.brametro.janis.ui.viewer.plotter.PlotsPropertiesManager;
import org.brametro.janis.ui.viewer.plotter.PlotterStringsManager;
import org.brametro.janis.ui.viewer.plotter.settings.LegendSettings;
import org.brametro.janis.ui.viewer.plotter.settings.PlotterAvailableSettings;
import org.brametro.janis.ui.viewer.plotter.settings.PlotterScheme;
import org.brametro.janis.ui.viewer.plotter.settings.PlotterSettings;
import org.brametro.janis.ui.viewer.plotter.settings.PlotterStrings;
import org.brametro.tools.Frames;
import org.brametro.tools.fontchooser.JFontChooser;
import org.brametro.tools.strokechooser.JStrokeChooser;

public class PlotterSettingsDialog extends JDialog {
	
	/**
	 * Draws each drawing-order entry as its short string form. Every list value must be an
	 * AbsoluteRefs, or the cast throws ClassCastException.
	 */
	private static class PlotsOrderItemsRenderer extends JLabel implements ListCellRenderer {
		
		public PlotsOrderItemsRenderer() {
			// A JLabel is transparent by default, so without this the selection background set per
			// cell would never be painted.
			setOpaque(true);
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			setText(((AbsoluteRefs) value).toShortString());
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			// The same label instance is reused for every cell, so each call must reset both
			// colours and the text rather than keep any from a previous cell.
			return this;
		}
		
	}
	
	/**
	 * Set by linkTo; dispose and initWith read it, so linkTo has to be called before the dialog is
	 * shown or disposed.
	 */
	private Plotter plotter;
	private PlotterStringsManager plotterStringsManager;
	/**
	 * plotterSettings is the object the page listeners edit in place; originalPlotterSettings is
	 * the copy made in linkTo that dispose puts back.
	 */
	private PlotterSettings plotterSettings, originalPlotterSettings;
	/**
	 * The drawing order read from the plotter state when linkTo ran; dispose hands it back to the
	 * state.
	 */
	private List<AbsoluteRefs> originalPlotProducersRefsOrder;
	/**
	 * Shared helper used by every page setup to drop a component's previous property listeners and
	 * attach new ones, so rebinding after a scheme switch does not stack listeners.
	 */
	private final ViewerSettingsDialogSupport vsd = new ViewerSettingsDialogSupport();
	
	/** Creates new form PlotterSettingsDialog */
	public PlotterSettingsDialog(final Frame parent, final boolean modal) {
		// initComponents must run before Frames.initializeJDialog, because the dialog needs its
		// content before it is set up as a window.
		super(parent, modal);
		setName("PlotterSettingsDialog");
		initComponents();
		Frames.initializeJDialog(this);
	}
	
	/**
	 * Takes a reference to the live settings, not a copy, so edits show up in the plot right away.
	 * The copy is made before initWith attaches any listener, so it holds the settings exactly as
	 * they were when the dialog opened.
	 */
	public void linkTo(final Plotter plotter) {
		this.plotter = plotter;
		this.plotterStringsManager = plotter.getState().getStringsManager();
		// keep a copy of the original settings, restored on dispose
		plotterSettings = plotter.getState().getSettings();
		originalPlotterSettings = new PlotterSettings(plotterSettings);
		originalPlotProducersRefsOrder = plotter.getState().getPlotProducersRefsOrder();
		// init all graphic components with settings
		initWith(plotterSettings);
	}
	
	/**
	 * Binds every tab to one settings object. The combo box is filled first, because its selection
	 * event returns early only when the selected name equals plotterSettings' name. One patterns
	 * page gets both the plot-area and centre boxes. Each axis font chooser edits the font of its
	 * major tick labels.
	 */
	private void initWith(final PlotterSettings plotterSettings) {
		final String settingsName = plotterSettings.getName();
		final PlotterScheme scheme = plotterSettings.getScheme();
		final PlotterStrings strings = plotterSettings.getStrings();
		initSchemes(settingsName);
		vsd.initBoxPage(patternsPageLegend, scheme.getLegendBox());
		vsd.initBoxPage(patternsPagePage, scheme.getPageBox());
		vsd.initBoxPage(patternsPagePlotsArea, scheme.getPlotAreaBox(), scheme.getCenterBox());
		vsd.initBoxPage(patternsPageTitle, scheme.getTopTextBox());
		vsd.initBoxPage(patternsPageXBottomLabel, scheme.getBottomTextBox());
		vsd.initBoxPage(patternsPageYLeftLabel, scheme.getLeftTextBox());
		vsd.initJFontChooser(jFontChooserLegend, scheme.getLegendBox());
		vsd.initJFontChooser(jFontChooserTitle, scheme.getTopTextBox());
		vsd.initJFontChooser(jFontChooserXBottom, scheme.getBottomAxis().getMajorTics().getLabel());
		vsd.initJFontChooser(jFontChooserXBottomLabel, scheme.getBottomTextBox());
		vsd.initJFontChooser(jFontChooserYLeft, scheme.getLeftAxis().getMajorTics().getLabel());
		vsd.initJFontChooser(jFontChooserYLeftLabel, scheme.getLeftTextBox());
		initAxisPage(axisPageXBottom, scheme.getBottomAxis(), strings.getXAxisTicsLabels());
		initAxisPage(axisPageYLeft, scheme.getLeftAxis(), strings.getYAxisTicsLabels());
		initGridPage(gridPageX, scheme.getBottomAxis().getMajorGrid(), scheme.getBottomAxis().getMinorGrid());
		initGridPage(gridPageY, scheme.getLeftAxis().getMajorGrid(), scheme.getLeftAxis().getMinorGrid());
		vsd.initTextPage(textPageTitle, scheme.getTopTextBox(), strings.getTitle());
		vsd.initTextPage(textPageXBottomLabel, scheme.getBottomTextBox(), strings.getXAxisLabel());
		vsd.initTextPage(textPageYLeftLabel, scheme.getLeftTextBox(), strings.getYAxisLabel());
		initPlotsOrderPage(jPlotsOrderChooser, plotter);
		initPlotsSchemePage(plotsSchemePage, plotter.getState().getPlotsPropertiesManager());
		initLegendPage(legendPage, strings.getLegend(), plotterStringsManager);
	}
	
	/**
	 * Rebuilds the combo box from the registry's scheme names. A DefaultComboBoxModel made from a
	 * non-empty Vector starts with its first entry selected, so setSelectedItem then moves the
	 * selection to the current scheme.
	 */
	private void initSchemes(final String settingsName) {
		final Vector<String> availableSettingsNames = PlotterAvailableSettings.getInstance()
				.getAvailableSettingsNames();
		final DefaultComboBoxModel model = new DefaultComboBoxModel(availableSettingsNames);
		jComboBoxScheme.setModel(model);
		jComboBoxScheme.setSelectedItem(settingsName);
	}
	
	/**
	 * Binds one axis tab. Each chooser gets its old listeners removed, its values set from the
	 * settings, and then a new listener. The tick and label choosers start enabled only when the
	 * axis line has a stroke. The minor chooser also needs a non-zero major tick type, and the
	 * label chooser also needs major labels to be visible.
	 */
	private void initAxisPage(final AxisPage axisPage, final AxisSettings axisSettings,
			final TicsLabelsSettings ticsLabelsSettings) {
		final JStrokeChooser jStrokeChooser = axisPage.getJStrokeChooserAxis();
		final JTicsMark jTicsMarkMajor = axisPage.getJTicsMarkMajor();
		final JTicsMark jTicsMarkMinor = axisPage.getJTicsMarkMinor();
		final JTicsLabelsChooser jTicsLabelsChooser = axisPage.getJTicsLabelsChooser();
		// visual chooser of axis line
		vsd.removeOldPropertyChangeListeners(jStrokeChooser);
		jStrokeChooser.setSelectedStroke(axisSettings.getLine().getStroke());
		jStrokeChooser.setSelectedColor(axisSettings.getLine().getColor());
		vsd.addNewPropertyChangeListeners(jStrokeChooser, new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				// A null stroke means no axis line is drawn. Choosing null disables all three
				// dependent choosers, and choosing any stroke enables all three again.
				if ("selectedStroke".equals(evt.getPropertyName())) {
					final BasicStroke newStroke = jStrokeChooser.getSelectedStroke();
					axisSettings.getLine().setStroke(newStroke);
					jTicsMarkMajor.setEnabled(newStroke != null);
					jTicsMarkMinor.setEnabled(newStroke != null);
					jTicsLabelsChooser.setEnabled(newStroke != null);
				}
				if ("selectedColor".equals(evt.getPropertyName())) {
					axisSettings.getLine().setColor(jStrokeChooser.getSelectedColor());
				}
			}
		});
		// visual chooser of major tics
		vsd.removeOldPropertyChangeListeners(jTicsMarkMajor);
		jTicsMarkMajor.setSelectedTickMarkType(axisSettings.getMajorTics().getType());
		jTicsMarkMajor.setSelectedTickMarkSize(axisSettings.getMajorTics().getSize());
		jTicsMarkMajor.setTicksOnTheTwoSides(axisSettings.getMajorTics().isTwoSides());
		jTicsMarkMajor.setDisplayLabel(axisSettings.getMajorTics().getLabel().isVisible());
		jTicsMarkMajor.setEnabled(axisSettings.getLine().getStroke() != null);
		vsd.addNewPropertyChangeListeners(jTicsMarkMajor, new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				if ("selectedTickMarkType".equals(evt.getPropertyName())) {
					// A major tick type of 0 disables the minor tick chooser, matching the initial
					// enabled state computed below.
					final int newType = jTicsMarkMajor.getSelectedTickMarkType();
					axisSettings.getMajorTics().setType(newType);
					jTicsMarkMinor.setEnabled(newType != 0);
				}
				if ("selectedTickMarkSize".equals(evt.getPropertyName())) {
					axisSettings.getMajorTics().setSize(jTicsMarkMajor.getSelectedTickMarkSize());
				}
				if ("ticksOnTheTwoSides".equals(evt.getPropertyName())) {
					axisSettings.getMajorTics().setTwoSides(jTicsMarkMajor.isTicksOnTheTwoSides());
				}
				if ("displayLabel".equals(evt.getPropertyName())) {
					// Visibility of major labels also switches the label chooser on and off,
					// matching its initial enabled state.
					axisSettings.getMajorTics().getLabel().setVisible(jTicsMarkMajor.isDisplayLabel());
					jTicsLabelsChooser.setEnabled(jTicsMarkMajor.isDisplayLabel());
				}
			}
		});
		// visual chooser of minor tics
		vsd.removeOldPropertyChangeListeners(jTicsMarkMinor);
		jTicsMarkMinor.setSelectedTickMarkType(axisSettings.getMinorTics().getType());
		jTicsMarkMinor.setSelectedTickMarkSize(axisSettings.getMinorTics().getSize());
		jTicsMarkMinor.setTicksOnTheTwoSides(axisSettings.getMinorTics().isTwoSides());
		// Both conditions are needed: for example, a stroked axis with major type 0 leaves the
		// minor chooser disabled.
		jTicsMarkMinor.setEnabled(
				axisSettings.getLine().getStroke() != null && axisSettings.getMajorTics().getType() != 0);
		vsd.addNewPropertyChangeListeners(jTicsMarkMinor, new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				if ("selectedTickMarkType".equals(evt.getPropertyName())) {
					axisSettings.getMinorTics().setType(jTicsMarkMinor.getSelectedTickMarkType());
				}
				if ("selectedTickMarkSize".equals(evt.getPropertyName())) {
					axisSettings.getMinorTics().setSize(jTicsMarkMinor.getSelectedTickMarkSize());
				}
				if ("ticksOnTheTwoSides".equals(evt.getPropertyName())) {
					axisSettings.getMinorTics().setTwoSides(jTicsMarkMinor.isTicksOnTheTwoSides());
				}
				if ("displayLabel".equals(evt.getPropertyName())) {
					axisSettings.getMinorTics().getLabel().setVisible(jTicsMarkMinor.isDisplayLabel());
				}
			}
		});
		// visual chooser of tics labels
		vsd.removeOldPropertyChangeListeners(jTicsLabelsChooser);
		// Pattern, display unit and unit prefix are stored in the strings' tick-label settings,
		// while label spacing is stored in the axis' major tick settings. The listener below
		// writes each one back to the same place it was read from.
		jTicsLabelsChooser.setSelectedDisplayUnit(ticsLabelsSettings.getDisplayUnit());
		jTicsLabelsChooser.setSelectedPattern(ticsLabelsSettings.getPattern());
		jTicsLabelsChooser.setSelectedUnitPrefix(ticsLabelsSettings.getUnitPrefix());
		jTicsLabelsChooser.setSelectedSpacing(axisSettings.getMajorTics().getLabelsSpacing());
		jTicsLabelsChooser
				.setEnabled(axisSettings.getLine().getStroke() != null && axisSettings.getMajorTics().getLabel().isVisible());
		vsd.addNewPropertyChangeListeners(jTicsLabelsChooser, new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				if ("selectedPattern".equals(evt.getPropertyName())) {
					ticsLabelsSettings.setPattern(jTicsLabelsChooser.getSelectedPattern());
				}
				if ("selectedDisplayUnit".equals(evt.getPropertyName())) {
					ticsLabelsSettings.setDisplayUnit(jTicsLabelsChooser.getSelectedDisplayUnit());
				}
				if ("selectedUnitPrefix".equals(evt.getPropertyName())) {
					ticsLabelsSettings.setUnitPrefix(jTicsLabelsChooser.getSelectedUnitPrefix());
				}
				if ("selectedSpacing".equals(evt.getPropertyName())) {
					axisSettings.getMajorTics().setLabelsSpacing(jTicsLabelsChooser.getSelectedSpacing());
				}
			}
		});
	}
	
	/**
	 * Binds the major and minor grid line choosers of one axis. Each follows the same remove, set,
	 * add order as the axis page, with no enable rules between the two.
	 */
	private void initGridPage(final GridPage gridPage, final LineSettings majorGridSettings,
			final LineSettings minorGridSettings) {
		final JStrokeChooser jStrokeChooserMajor = gridPage.getJStrokeChooserMajor();
		vsd.removeOldPropertyChangeListeners(jStrokeChooserMajor);
		jStrokeChooserMajor.setSelectedStroke(majorGridSettings.getStroke());
		jStrokeChooserMajor.setSelectedColor(majorGridSettings.getColor());
		vsd.addNewPropertyChangeListeners(jStrokeChooserMajor, new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				if ("selectedStroke".equals(evt.getPropertyName())) {
					majorGridSettings.setStroke(jStrokeChooserMajor.getSelectedStroke());
				}
				if ("selectedColor".equals(evt.getPropertyName())) {
					majorGridSettings.setColor(jStrokeChooserMajor.getSelectedColor());
				}
			}
		});
		final JStrokeChooser jStrokeChooserMinor = gridPage.getJStrokeChooserMinor();
		vsd.removeOldPropertyChangeListeners(jStrokeChooserMinor);
		jStrokeChooserMinor.setSelectedStroke(minorGridSettings.getStroke());
		jStrokeChooserMinor.setSelectedColor(minorGridSettings.getColor());
		vsd.addNewPropertyChangeListeners(jStrokeChooserMinor, new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				if ("selectedStroke".equals(evt.getPropertyName())) {
					minorGridSettings.setStroke(jStrokeChooserMinor.getSelectedStroke());
				}
				if ("selectedColor".equals(evt.getPropertyName())) {
					minorGridSettings.setColor(jStrokeChooserMinor.getSelectedColor());
				}
			}
		});
	}
	
	/**
	 * The renderer is set before the items, so the list is drawn with short names from the start.
	 * Each "order" event writes the chooser's list back to the plotter state at once, so the
	 * drawing order changes while the dialog is open.
	 */
	private void initPlotsOrderPage(final JPlotsOrderChooser jOrderChooser, final Plotter plotter) {
		vsd.removeOldPropertyChangeListeners(jOrderChooser);
		jOrderChooser.setItemsRenderer(new PlotsOrderItemsRenderer());
		jOrderChooser.setOrderedItems(plotter.getState().getPlotProducersRefsOrder());
		vsd.addNewPropertyChangeListeners(jOrderChooser, new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				if ("order".equals(evt.getPropertyName())) {
					plotter.getState().setPlotProducersRefsOrder(jOrderChooser.getOrderedItems());
				}
			}
		});
	}
	
	/**
	 * The legend page gets the strings manager and the legend settings object directly. Old
	 * listeners on the page are dropped first, as on the other pages.
	 */
	private void initLegendPage(final LegendPage legendPage, final LegendSettings legendSettings,
			final PlotterStringsManager plotterStringsManager) {
		vsd.removeOldPropertyChangeListeners(legendPage);
		legendPage.setStringsManager(plotterStringsManager);
		legendPage.setLegendSettings(legendSettings);
		vsd.addNewPropertyChangeListeners(legendPage, new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
			}
		});
	}
	
	/**
	 * Only hands the plots properties manager to the page; unlike the other pages, no listeners
	 * are removed or added here.
	 */
	private void initPlotsSchemePage(final PlotsSchemePage plotsSchemePage, final PlotsPropertiesManager plotsPropertiesManager) {
		plotsSchemePage.setPlotsPropertiesManager(plotsPropertiesManager);
	}
	
	/** This method is called from within the constructor to initialize the form. */
	private void initComponents() {

		jTabbedPane = new JTabbedPane();
		jTabbedPaneTitle = new JTabbedPane();
		textPageTitle = new TextPage();
		patternsPageTitle = new PatternsPage();
		jFontChooserTitle = new JFontChooser();
		jTabbedPaneXBottomAxis = new JTabbedPane();
		axisPageXBottom = new AxisPage();
		jFontChooserXBottom = new JFontChooser();
		jTabbedPaneXBottomLabel = new JTabbedPane();
		textPageXBottomLabel = new TextPage();
		patternsPageXBottomLabel = new PatternsPage();
		jFontChooserXBottomLabel = new JFontChooser();
		jTabbedPaneYLeftAxis = new JTabbedPane();
		axisPageYLeft = new AxisPage();
		jFontChooserYLeft = new JFontChooser();
		jTabbedPaneYLabelLeft = new JTabbedPane();
		textPageYLeftLabel = new TextPage();
		patternsPageYLeftLabel = new PatternsPage();
		jFontChooserYLeftLabel = new JFontChooser();
		patternsPagePage = new PatternsPage();
		jTabbedPaneLegend = new JTabbedPane();
		legendPage = new LegendPage();
		patternsPageLegend = new PatternsPage();
		jFontChooserLegend = new JFontChooser();
		jTabbedPaneGrid = new JTabbedPane();
		gridPageX = new GridPage();
		gridPageY = new GridPage();
		jTabbedPanePlots = new JTabbedPane();
		jPlotsOrderChooser = new JPlotsOrderChooser();
		plotsSchemePage = new PlotsSchemePage();
		patternsPagePlotsArea = new PatternsPage();
		jPanelScheme = new JPanel();
		jLabelScheme = new JLabel();
		jComboBoxScheme = new JComboBox<>();
		jButtonSchemeCreate = new JButton();
		jCheckBoxUpdateScheme = new JCheckBox();
		jPanelButtons = new JPanel();
		jButtonOk = new JButton();
		jButtonCancel = new JButton();

		setTitle("Plot settings");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		jTabbedPane.setTabPlacement(SwingConstants.LEFT);

		// A 10-pixel empty border keeps the nested tab content off the outer tab pane's edges. The
		// same border is used on every nested pane and font chooser.
		jTabbedPaneTitle.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// The pages are made transparent so the tab pane's background shows through them.
		textPageTitle.setOpaque(false);
		jTabbedPaneTitle.addTab("Title", textPageTitle);

		patternsPageTitle.setOpaque(false);
		jTabbedPaneTitle.addTab("Box", patternsPageTitle);

		jFontChooserTitle.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jFontChooserTitle.setOpaque(false);
		jTabbedPaneTitle.addTab("Font", jFontChooserTitle);

		jTabbedPane.addTab("Title", jTabbedPaneTitle);

		jTabbedPaneXBottomAxis.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		axisPageXBottom.setOpaque(false);
		jTabbedPaneXBottomAxis.addTab("Axis", axisPageXBottom);

		jFontChooserXBottom.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jFontChooserXBottom.setOpaque(false);
		jTabbedPaneXBottomAxis.addTab("Font", jFontChooserXBottom);

		jTabbedPane.addTab("X axis", jTabbedPaneXBottomAxis);

		jTabbedPaneXBottomLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		textPageXBottomLabel.setOpaque(false);
		jTabbedPaneXBottomLabel.addTab("Label", textPageXBottomLabel);

		patternsPageXBottomLabel.setOpaque(false);
		jTabbedPaneXBottomLabel.addTab("Box", patternsPageXBottomLabel);

		jFontChooserXBottomLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jFontChooserXBottomLabel.setOpaque(false);
		jTabbedPaneXBottomLabel.addTab("Font", jFontChooserXBottomLabel);

		jTabbedPane.addTab("X label", jTabbedPaneXBottomLabel);

		jTabbedPaneYLeftAxis.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		axisPageYLeft.setOpaque(false);
		jTabbedPaneYLeftAxis.addTab("Axis", axisPageYLeft);

		jFontChooserYLeft.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jFontChooserYLeft.setOpaque(false);
		jTabbedPaneYLeftAxis.addTab("Font", jFontChooserYLeft);

		jTabbedPane.addTab("Y axis", jTabbedPaneYLeftAxis);

		jTabbedPaneYLabelLeft.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		textPageYLeftLabel.setOpaque(false);
		jTabbedPaneYLabelLeft.addTab("Label", textPageYLeftLabel);

		patternsPageYLeftLabel.setOpaque(false);
		jTabbedPaneYLabelLeft.addTab("Box", patternsPageYLeftLabel);

		jFontChooserYLeftLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jFontChooserYLeftLabel.setOpaque(false);
		jTabbedPaneYLabelLeft.addTab("Font", jFontChooserYLeftLabel);

		jTabbedPane.addTab("Y label", jTabbedPaneYLabelLeft);

		patternsPagePage.setOpaque(false);
		jTabbedPane.addTab("Frame", patternsPagePage);

		jTabbedPaneLegend.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		legendPage.setOpaque(false);
		jTabbedPaneLegend.addTab("Legend", legendPage);

		patternsPageLegend.setOpaque(false);
		jTabbedPaneLegend.addTab("Box", patternsPageLegend);

		jFontChooserLegend.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jFontChooserLegend.setOpaque(false);
		jTabbedPaneLegend.addTab("Font", jFontChooserLegend);

		jTabbedPane.addTab("Legend", jTabbedPaneLegend);

		jTabbedPaneGrid.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		gridPageX.setOpaque(false);
		jTabbedPaneGrid.addTab("X grid", gridPageX);

		gridPageY.setOpaque(false);
		jTabbedPaneGrid.addTab("Y grid", gridPageY);

		jTabbedPane.addTab("Grid", jTabbedPaneGrid);

		jTabbedPanePlots.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Items at the top of the order list are labelled as foreground and items at the bottom as
		// background.
		jPlotsOrderChooser.setLabelBottom("Background");
		jPlotsOrderChooser.setLabelTop("Foreground");
		jPlotsOrderChooser.setOpaque(false);
		jTabbedPanePlots.addTab("Drawing order", jPlotsOrderChooser);

		plotsSchemePage.setOpaque(false);
		jTabbedPanePlots.addTab("Scheme", plotsSchemePage);

		patternsPagePlotsArea.setOpaque(false);
		jTabbedPanePlots.addTab("Background", patternsPagePlotsArea);

		jTabbedPane.addTab("Plots", jTabbedPanePlots);

		// Tabs fill the centre of the content pane, the scheme bar is NORTH and the buttons are
		// SOUTH.
		getContentPane().add(jTabbedPane, java.awt.BorderLayout.CENTER);

		jPanelScheme.setLayout(new FlowLayout(FlowLayout.LEFT));

		jLabelScheme.setText("Scheme : ");
		jPanelScheme.add(jLabelScheme);

		// This one-entry model only holds a place until linkTo calls initSchemes, which installs
		// the real scheme names.
		jComboBoxScheme.setModel(new DefaultComboBoxModel<>(new String[] { "Scheme name" }));
		jComboBoxScheme.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent evt) {
				jComboBoxSchemeItemStateChanged(evt);
			}
		});
		jPanelScheme.add(jComboBoxScheme);

		jButtonSchemeCreate.setText("Create new...");
		jButtonSchemeCreate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				jButtonSchemeCreateActionPerformed();
			}
		});
		jPanelScheme.add(jButtonSchemeCreate);

		jCheckBoxUpdateScheme.setText("Update scheme");
		jCheckBoxUpdateScheme.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jCheckBoxUpdateScheme.setMargin(new Insets(0, 0, 0, 0));
		jPanelScheme.add(jCheckBoxUpdateScheme);

		getContentPane().add(jPanelScheme, java.awt.BorderLayout.NORTH);

		jButtonOk.setText("  Ok  ");
		jButtonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				jButtonOkActionPerformed();
			}
		});
		jPanelButtons.add(jButtonOk);

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				jButtonCancelActionPerformed();
			}
		});
		jPanelButtons.add(jButtonCancel);

		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);

		// pack sizes the dialog to its components' preferred sizes, so it must come after all of
		// them are added.
		pack();
	}
	
	/**
	 * Changing the selection fires one DESELECTED and one SELECTED event, and only the SELECTED
	 * one is handled. The early return covers initSchemes reselecting the current scheme. Example:
	 * with scheme "A" active, picking "B" copies the registry's "B", gives the copy to the plotter
	 * state and rebinds every page to it.
	 */
	private void jComboBoxSchemeItemStateChanged(final ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			final String selectedSettingsName = (String) evt.getItem();
			if (selectedSettingsName.equals(plotterSettings.getName())) {
				return;
			}
			final PlotterSettings selectedSettings = PlotterAvailableSettings.getInstance()
					.getSettingsByName(selectedSettingsName);
			// The registry's settings are copied so that edits made in the dialog do not change
			// the stored named scheme.
			plotterSettings = new PlotterSettings(selectedSettings);
			plotter.getState().setSettings(plotterSettings);
			initWith(plotterSettings);
		}
	}
	
	/**
	 * Reached by Cancel and also by closing the window, since the close operation is
	 * DISPOSE_ON_CLOSE. It puts back the settings and drawing order kept by linkTo, which undoes
	 * every live edit and any scheme switch.
	 */
	@Override
	public void dispose() {
		plotter.getState()
				.setSettings(originalPlotterSettings);
		plotter.getState()
				.setPlotProducersRefsOrder(originalPlotProducersRefsOrder);
		super.dispose();
	}
	
	private void jButtonCancelActionPerformed() {
		this.dispose();
	}
	
	/**
	 * Calls JDialog's dispose directly, skipping the override, so the plotter keeps the edited
	 * settings and order. With the checkbox ticked, the registry is also told that the current
	 * settings were updated.
	 */
	private void jButtonOkActionPerformed() {
		if (jCheckBoxUpdateScheme.isSelected()) {
			PlotterAvailableSettings.getInstance().settingsUpdated(plotterSettings);
		}
		super.dispose();
	}
	
	/**
	 * Makes a copy of the current settings and prompts for a name until the registry accepts one
	 * or the user cancels. A refused name simply brings the prompt back. On success, the copy goes
	 * to the plotter state and the registry, and the combo box is rebuilt with the new name
	 * selected.
	 */
	private void jButtonSchemeCreateActionPerformed() {
		final PlotterSettings newSettings = new PlotterSettings(plotterSettings);
		boolean ok = false;
		while (!ok) {
			final String settingsName = JOptionPane.showInputDialog("Please enter a name");
			// the user cancelled the input dialog
			if (settingsName == null) {
				return;
			}
			if (PlotterAvailableSettings.getInstance().canUseName(settingsName)) {
				plotter.getState().setSettings(newSettings);
				PlotterAvailableSettings.getInstance().addSettings(settingsName, newSettings);
				initSchemes(settingsName);
				ok = true;
			}
		}
	}
	
	/** @param args the command line arguments */
	public static void main(final String args[]) {
		// If the system look and feel cannot be set, the stack trace is printed and the default
		// look and feel stays.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		} catch (final InstantiationException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		// Create and display the dialog
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				final PlotterSettingsDialog td = new PlotterSettingsDialog(new javax.swing.JFrame(), true);
				td.addWindowListener(new java.awt.event.WindowAdapter() {
					@Override
					public void windowClosing(final WindowEvent e) {
						System.exit(0);
					}
				});
				td.setVisible(true);
			}
		});
	}
	
	/**
	 * Components created in initComponents. The pages among them are bound to a settings object by
	 * initWith.
	 */
	private AxisPage axisPageXBottom;
	private AxisPage axisPageYLeft;
	private GridPage gridPageX;
	private GridPage gridPageY;
	private JButton jButtonCancel;
	private JButton jButtonOk;
	private JButton jButtonSchemeCreate;
	private JCheckBox jCheckBoxUpdateScheme;
	private JComboBox jComboBoxScheme;
	private JFontChooser jFontChooserLegend;
	private JFontChooser jFontChooserTitle;
	private JFontChooser jFontChooserXBottom;
	private JFontChooser jFontChooserXBottomLabel;
	private JFontChooser jFontChooserYLeft;
	private JFontChooser jFontChooserYLeftLabel;
	private JLabel jLabelScheme;
	private JPanel jPanelButtons;
	private JPanel jPanelScheme;
	private JPlotsOrderChooser jPlotsOrderChooser;
	private JTabbedPane jTabbedPane;
	private JTabbedPane jTabbedPaneGrid;
	private JTabbedPane jTabbedPaneLegend;
	private JTabbedPane jTabbedPanePlots;
	private JTabbedPane jTabbedPaneTitle;
	private JTabbedPane jTabbedPaneXBottomAxis;
	private JTabbedPane jTabbedPaneXBottomLabel;
	private JTabbedPane jTabbedPaneYLabelLeft;
	private JTabbedPane jTabbedPaneYLeftAxis;
	private LegendPage legendPage;
	private PatternsPage patternsPageLegend;
	private PatternsPage patternsPagePage;
	private PatternsPage patternsPagePlotsArea;
	private PatternsPage patternsPageTitle;
	private PatternsPage patternsPageXBottomLabel;
	private PatternsPage patternsPageYLeftLabel;
	private PlotsSchemePage plotsSchemePage;
	private TextPage textPageTitle;
	private TextPage textPageXBottomLabel;
	private TextPage textPageYLeftLabel;
	
}
