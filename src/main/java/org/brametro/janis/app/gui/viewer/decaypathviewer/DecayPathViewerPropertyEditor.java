/*
 * Builds a Swing panel that shows and edits the settings of a decay path viewer. setViewer
 * registers the panel as a listener on the viewer's state and copies the current settings into the
 * controls. The shared EventHandler's adjusting flag is raised during that copy, so the events it
 * causes are not written back. When the user changes a control, EventHandler routes the event to
 * one on* method, which writes the new value into the viewer's settings; a SETTINGS_CHANGED event
 * from the state runs setViewer again to refresh the controls. Sliders map linearly onto real
 * ranges through sliderSetValue and sliderGetValue, except the threshold slider, which follows a
 * piecewise table.
 */
package org.brametro.janis.app.gui.viewer.decaypathviewer;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.viewer.Viewer;
import org.brametro.janis.app.gui.viewer.ViewerPropertyEditor;
import org.brametro.janis.app.gui.viewer.decaypathviewer.settings.DecayPathViewerSettingsDialog;
import org.brametro.janis.ui.viewer.decaypathviewer.DecayPathEvent;
import org.brametro.janis.ui.viewer.decaypathviewer.DecayPathListener;
import org.brametro.janis.ui.viewer.decaypathviewer.DecayPathState;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathArrowsLabelItem;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathArrowsSettings;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathArrowsWidthMode;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathAxesItem;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathCellsLabel;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathCellsSettings;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathCellsStyle;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathColorMode;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathLayoutSettings;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathScheme;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathSettings;
import org.brametro.tools.JComponentTestBench;

/**
 * Controls are created lazily by their getters, and initialize places them in a two-column grid.
 * The panel keeps at most one viewer in dpviewer and listens to that viewer's state.
 */
public class DecayPathViewerPropertyEditor extends ViewerPropertyEditor implements DecayPathListener {

    /**
     * One listener serves every control and dispatches by comparing the event source with each
     * getter's component. While adjusting is true, every callback returns at once, so programmatic
     * updates from setViewer never reach the settings.
     */
    private class EventHandler implements ItemListener, ChangeListener, ActionListener {

        /**
         * Set to true by setViewer before it pushes settings into the controls, and set back to
         * false when it finishes.
         */
        private boolean adjusting = false;

        public void itemStateChanged(ItemEvent e) {
            // A combo selection change fires a DESELECTED event for the old item and a SELECTED
            // event for the new one; acting only on SELECTED writes each change once.
            if (e.getStateChange() != ItemEvent.SELECTED) return;

            if (adjusting) return;

            if (e.getSource() == getJComboAxes()) {
                onComboAxes();
            }
            else
            if (e.getSource() == getJComboCellsStyle()) {
                onComboCellsStyle();
            }
            else
            if (e.getSource() == getJComboCellsLabel()) {
                onComboCellsLabel();
            }
            else
            if (e.getSource() == getJComboCellsColor()) {
                onComboCellsColors();
            }
            else
            if (e.getSource() == getJComboArrowsLabel()) {
                onComboArrowsLabels();
            }
            else
            if (e.getSource() == getJComboArrowsColor()) {
                onComboArrowsColors();
            }
            else
            if (e.getSource() == getJComboArrowsWidth()) {
                onComboArrowsWidths();
            }
        }

        public void stateChanged(ChangeEvent e) {
            if (adjusting) return;

            if (e.getSource() == getJSliderZoom()) {
                onSliderZoom();
            }
            else
            if (e.getSource() == getJSliderSpacing()) {
                onSliderSpacing();
            }
            else
            if (e.getSource() == getJSliderThreshold()) {
                onSliderThreshold();
            }
        }

        /**
         * The three visible fit toggles share onToogleFit, which reads the selection from the
         * button group. The hidden None toggle is only selected from code, and setSelected fires
         * no action event.
         */
        public void actionPerformed(ActionEvent e) {
            if (adjusting) return;

            if (
                (e.getSource() == getJToggleFitHoriz()) ||
                (e.getSource() == getJToggleFitVertic()) ||
                (e.getSource() == getJToggleFitAll())
            ) {
                onToogleFit();
            }
            else
                if (e.getSource() == getJButtonConfigDialog()) {
                onButtonConfigDialog();
            }
        }

    }

    /**
     * Each row pairs a percentage with its slider label, in ascending order. The slider gives each
     * gap between neighbouring rows THRESHOLD_SUBDIVISIONS steps, so small percentages get as much
     * travel as large ones. Values are divided by 100 before they reach the settings. Example:
     * slider value 25 lies halfway between rows 2 and 3, which gives 0.055 percent, stored as
     * 0.00055.
     */
    private static final Object[][] THRESHOLD_VALUES = new Object[][] {
        { new Double(0.0),      "0"                     },
        { new Double(0.001),    "<html>10<sup>-3</sup></html>" },
        { new Double(0.01),     "<html>10<sup>-2</sup></html>" },
        { new Double(0.1),      "0.1"                   },
        { new Double(0.5),      "0.5"                   },
        { new Double(1.0),      "1"                     },
        { new Double(5.0),      "5"                     },
        { new Double(10.0),     "10"                    },
        { new Double(20.0),     "20"                    },
    };

    /**
     * The number of slider steps between two neighbouring THRESHOLD_VALUES rows; it is also the
     * major tick spacing.
     */
    private static final int THRESHOLD_SUBDIVISIONS = 10;

    private JComboBox jComboAxes = null;
    private JPanel jPanelZoom = null;
    private JSlider jSliderZoom = null;
    private JToggleButton jToggleFitHoriz = null;
    private JToggleButton jToggleFitVertic = null;
    private JToggleButton jToggleFitAll = null;
    private JToggleButton jToggleFitNone = null;
    private ButtonGroup buttonGroupFit = null;
    private JSlider jSliderSpacing = null;
    private JComboBox jComboCellsStyle = null;
    private JComboBox jComboCellsLabel = null;
    private JComboBox jComboCellsColor = null;
    private JComboBox jComboArrowsLabel = null;
    private JComboBox jComboArrowsColor = null;
    private JComboBox jComboArrowsWidth = null;
    private JSlider jSliderThreshold = null;
    private JButton jButtonConfigDialog = null;

    private DecayPathViewerSettingsDialog settingsDialog = null;

    private final EventHandler eventHandler = new EventHandler();

    /**
     * Null until the first setViewer call; each on* handler that writes settings returns early
     * while it is null.
     */
    private DecayPathViewer dpviewer;

    public DecayPathViewerPropertyEditor() {
        super();
        initialize();
    }

    /**
     * Runs the panel alone in a test bench with the system look and feel. With no viewer set,
     * control changes do nothing.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            DecayPathViewerPropertyEditor editor = new DecayPathViewerPropertyEditor();
            JComponentTestBench bench = new JComponentTestBench(editor);
            bench.go();
        }
        catch (Throwable exception) {
            exception.printStackTrace(System.out);
        }
    }

    /**
     * The viewer must be a non-null DecayPathViewer, because of the cast and the dereference
     * below. Listener registration is swapped only when the viewer changes, so calling this again
     * with the same viewer just refreshes the controls and does not register twice.
     */
    public void setViewer(Viewer viewer) {
        if (viewer != dpviewer) {
            if (dpviewer != null) {
                dpviewer.getState().removeDecayPathListener(this);
            }
            dpviewer = (DecayPathViewer)viewer;
            dpviewer.getState().addDecayPathListener(this);
        }
        DecayPathState state = dpviewer.getState();
        DecayPathSettings settings = state.getSettings();
        DecayPathScheme scheme = settings.getScheme();

        // Suppresses the item and change events that the setters below fire, so that refreshing
        // does not write values back into the settings.
        eventHandler.adjusting = true;

        DecayPathLayoutSettings layout = scheme.getLayout();
        // A non-editable JComboBox ignores setSelectedItem for an object not in its model. Making
        // it editable briefly lets an axes pair that is missing from the list still be shown.
        getJComboAxes().setEditable(true);
        getJComboAxes().setSelectedItem(DecayPathAxesItem.get(layout.getXAxis(), layout.getYAxis()));
        getJComboAxes().setEditable(false);
        // The zoom range 5 to 200 must match the one used in onSliderZoom. Example: zoom 102.5
        // gives k = 0.5, which is slider position 50 of 0 to 100.
        sliderSetValue(getJSliderZoom(), 5.0, 200.0, layout.getZoom());
        sliderSetValue(getJSliderSpacing(), 0.0, 1.0, layout.getCellSpacing());

        DecayPathCellsSettings cells = scheme.getCells();
        getJComboCellsStyle().setSelectedItem(cells.getStyle());
        getJComboCellsLabel().setSelectedItem(cells.getLabel());
        getJComboCellsColor().setSelectedItem(cells.getColorMode());

        DecayPathArrowsSettings arrows = scheme.getArrows();
        // The arrows label choice comes from the arrows template string in the settings strings,
        // not from the scheme's arrow settings.
        getJComboArrowsLabel().setSelectedItem(DecayPathArrowsLabelItem.get(settings.getStrings().getArrows().getTemplate()));
        getJComboArrowsColor().setSelectedItem(arrows.getColorMode());
        getJComboArrowsWidth().setSelectedItem(arrows.getWidthMode());

        // Finds the bracket with lower <= threshold < upper and places the slider at i * 10 plus
        // the fraction of the bracket, rounded down. Example: 0.00055 is in bracket 2 (0.0001 to
        // 0.001), subdiv = floor(10 * 0.00045 / 0.0009) = 5, so val = 25. A negative threshold
        // matches no bracket and leaves the slider where it was.
        double threshold = settings.getThreshold();
        for (int i = 0; i < THRESHOLD_VALUES.length - 1; i++) {
            double lower = ((Double)THRESHOLD_VALUES[i][0]).doubleValue() / 100.0;
            double upper = ((Double)THRESHOLD_VALUES[i + 1][0]).doubleValue() / 100.0;
            if (lower <= threshold && threshold < upper) {
                int subdiv = (int) Math.floor(THRESHOLD_SUBDIVISIONS * (threshold - lower) / (upper - lower));
                int val = i * THRESHOLD_SUBDIVISIONS + subdiv;
                getJSliderThreshold().setValue(val);
            }
        }
        // The last row has no upper neighbour, so any threshold of 20 percent (0.2) or more puts
        // the slider at its maximum of 80.
        if (threshold >=  (((Double)THRESHOLD_VALUES[THRESHOLD_VALUES.length - 1][0]).doubleValue() / 100.0)) {
            getJSliderThreshold().setValue(getJSliderThreshold().getMaximum());
        }

        eventHandler.adjusting = false;
    }

    /**
     * Passes the flag to every visible control. The hidden None toggle is left out.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getJComboAxes().setEnabled(enabled);
        getJSliderZoom().setEnabled(enabled);
        getJToggleFitHoriz().setEnabled(enabled);
        getJToggleFitVertic().setEnabled(enabled);
        getJToggleFitAll().setEnabled(enabled);
        getJSliderSpacing().setEnabled(enabled);
        getJComboCellsStyle().setEnabled(enabled);
        getJComboCellsLabel().setEnabled(enabled);
        getJComboCellsColor().setEnabled(enabled);
        getJComboArrowsLabel().setEnabled(enabled);
        getJComboArrowsColor().setEnabled(enabled);
        getJComboArrowsWidth().setEnabled(enabled);
        getJSliderThreshold().setEnabled(enabled);
        getJButtonConfigDialog().setEnabled(enabled);
    }

    /**
     * setViewer with the current viewer skips re-registration and only reloads the controls. All
     * other event types are ignored.
     */
    public void onDecayPathEvent(DecayPathEvent evt) {
        switch (evt.getType()) {
            // refresh the controls from the viewer state
            case DecayPathEvent.SETTINGS_CHANGED: {
                // dpviewer is non-null here, because events arrive only after setViewer has
                // registered this listener.
                setViewer(dpviewer);
            } break;
            default:
                break;
        }
    }

    /**
     * Rows are numbered by y. Group headers span both columns, field labels sit right-aligned in
     * column 0, and controls stretch in column 1. Any exception goes to the application error
     * handler instead of leaving the constructor.
     */
    private void initialize() {
        try {
            setBorder(new TitledBorder("Decay Path"));
            setLayout(new GridBagLayout());
            int y = 0;
            add(new JLabel("Layout"), buildConstraintsGroup(y++));
            add(new JLabel("axes:"), buildConstraintsLabel(y));
            add(getJComboAxes(), buildConstraintsControl(y++));
            add(new JLabel("zoom:"), buildConstraintsLabel(y));
            add(getJPanelZoom(), buildConstraintsControl(y++));
            add(new JLabel("spacing:"), buildConstraintsLabel(y));
            add(getJSliderSpacing(), buildConstraintsControl(y++));
            add(new JLabel("Nuclides"), buildConstraintsGroup(y++));
            add(new JLabel("style:"), buildConstraintsLabel(y));
            add(getJComboCellsStyle(), buildConstraintsControl(y++));
            add(new JLabel("labels:"), buildConstraintsLabel(y));
            add(getJComboCellsLabel(), buildConstraintsControl(y++));
            add(new JLabel("colors:"), buildConstraintsLabel(y));
            add(getJComboCellsColor(), buildConstraintsControl(y++));
            add(new JLabel("Arrows"), buildConstraintsGroup(y++));
            add(new JLabel("labels:"), buildConstraintsLabel(y));
            add(getJComboArrowsLabel(), buildConstraintsControl(y++));
            add(new JLabel("colors:"), buildConstraintsLabel(y));
            add(getJComboArrowsColor(), buildConstraintsControl(y++));
            add(new JLabel("widths:"), buildConstraintsLabel(y));
            add(getJComboArrowsWidth(), buildConstraintsControl(y++));

            // The threshold slider spans both columns and uses the 12-pixel left indent of the
            // field labels. The button below spans both columns with the normal margin.
            GridBagConstraints gbc = buildConstraintsGroup(y++);
            add(new JLabel("Hide branching below: (%)"), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = y++;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = 2;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(2, 12, 2, 5);
            add(getJSliderThreshold(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = y++;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = 2;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(2, 5, 2, 5);
            add(getJButtonConfigDialog(), gbc);
        }
        catch (Throwable t) {
            handleException(t);
        }
    }

    /**
     * Group header constraints: spans both columns, fills horizontally, and has no bottom inset so
     * the header sits close to its first field.
     */
    private GridBagConstraints buildConstraintsGroup(int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(5, 5, 0, 5);
        return gbc;
    }

    /**
     * Label constraints: column 0, natural size, right-aligned, and no extra width when the panel
     * grows.
     */
    private GridBagConstraints buildConstraintsLabel(int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(2, 12, 2, 2);
        return gbc;
    }

    /**
     * Control constraints: column 1, filling horizontally, and it takes all extra width.
     */
    private GridBagConstraints buildConstraintsControl(int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(2, 2, 2, 5);
        return gbc;
    }

    private void handleException(Throwable t) {
        JanisErrorHandler.catchError(t);
    }

    /**
     * Each getter creates its control on first call only, so eventHandler is registered exactly
     * once per control.
     */
    private JComboBox getJComboAxes() {
        if (jComboAxes == null) {
            jComboAxes = new JComboBox<>(new DefaultComboBoxModel(DecayPathAxesItem.availables));
            jComboAxes.addItemListener(eventHandler);
        }
        return jComboAxes;
    }

    /**
     * The zoom slider stretches in column 0, followed by four fixed-size toggles in columns 1 to
     * 4, including the hidden None toggle.
     */
    private JPanel getJPanelZoom() {
        if (jPanelZoom == null) {
            jPanelZoom = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            jPanelZoom.add(getJSliderZoom(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.NONE;
            jPanelZoom.add(getJToggleFitNone(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.NONE;
            jPanelZoom.add(getJToggleFitHoriz(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 3;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.NONE;
            jPanelZoom.add(getJToggleFitVertic(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 4;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.NONE;
            jPanelZoom.add(getJToggleFitAll(), gbc);
        }
        return jPanelZoom;
    }

    private JSlider getJSliderZoom() {
        if (jSliderZoom == null) {
            jSliderZoom = new JSlider(0, 100);
            setSliderPreferredWidth(jSliderZoom);
            jSliderZoom.addChangeListener(eventHandler);
        }
        return jSliderZoom;
    }

    /**
     * Makes the fit toggles mutually exclusive. Including the hidden None toggle lets code
     * deselect all three visible ones by selecting None.
     */
    private ButtonGroup getButtonGroupFit() {
        if (buttonGroupFit == null) {
            buttonGroupFit = new ButtonGroup();
        }
        return buttonGroupFit;
    }

    private JToggleButton getJToggleFitHoriz() {
        if (jToggleFitHoriz == null) {
            // The icon is loaded from the classpath root.
            jToggleFitHoriz = new JToggleButton(new ImageIcon(getClass().getResource("/images/fit_width.gif")));
            jToggleFitHoriz.setToolTipText("Fit width");
            setToggleButtonWidth(jToggleFitHoriz);
            jToggleFitHoriz.addActionListener(eventHandler);
            getButtonGroupFit().add(jToggleFitHoriz);
        }
        return jToggleFitHoriz;
    }

    private JToggleButton getJToggleFitVertic() {
        if (jToggleFitVertic == null) {
            jToggleFitVertic = new JToggleButton(new ImageIcon(getClass().getResource("/images/fit_height.gif")));
            jToggleFitVertic.setToolTipText("Fit height");
            setToggleButtonWidth(jToggleFitVertic);
            jToggleFitVertic.addActionListener(eventHandler);
            getButtonGroupFit().add(jToggleFitVertic);
        }
        return jToggleFitVertic;
    }

    private JToggleButton getJToggleFitAll() {
        if (jToggleFitAll == null) {
            jToggleFitAll = new JToggleButton(new ImageIcon(getClass().getResource("/images/fit_all.gif")));
            jToggleFitAll.setToolTipText("Fit width and height");
            setToggleButtonWidth(jToggleFitAll);
            jToggleFitAll.addActionListener(eventHandler);
            getButtonGroupFit().add(jToggleFitAll);
        }
        return jToggleFitAll;
    }

    /**
     * Stays invisible. onSliderZoom selects it so that the visible fit toggles appear released
     * after a manual zoom.
     */
    private JToggleButton getJToggleFitNone() {
        if (jToggleFitNone == null) {
            jToggleFitNone = new JToggleButton("None");
            jToggleFitNone.setVisible(false);
            jToggleFitNone.addActionListener(eventHandler);
            getButtonGroupFit().add(jToggleFitNone);
        }
        return jToggleFitNone;
    }

    private JSlider getJSliderSpacing() {
        if (jSliderSpacing == null) {
            jSliderSpacing = new JSlider(0, 100);
            setSliderPreferredWidth(jSliderSpacing);
            jSliderSpacing.addChangeListener(eventHandler);
        }
        return jSliderSpacing;
    }

    private JComboBox getJComboCellsStyle() {
        if (jComboCellsStyle == null) {
            jComboCellsStyle = new JComboBox<>(new DefaultComboBoxModel(DecayPathCellsStyle.values()));
            jComboCellsStyle.addItemListener(eventHandler);
        }
        return jComboCellsStyle;
    }

    private JComboBox getJComboCellsLabel() {
        if (jComboCellsLabel == null) {
            jComboCellsLabel = new JComboBox<>(new DefaultComboBoxModel(DecayPathCellsLabel.values()));
            jComboCellsLabel.addItemListener(eventHandler);
        }
        return jComboCellsLabel;
    }

    private JComboBox getJComboCellsColor() {
        if (jComboCellsColor == null) {
            jComboCellsColor = new JComboBox<>(new DefaultComboBoxModel(DecayPathColorMode.valuesForCells()));
            jComboCellsColor.addItemListener(eventHandler);
        }
        return jComboCellsColor;
    }

    private JComboBox getJComboArrowsLabel() {
        if (jComboArrowsLabel == null) {
            jComboArrowsLabel = new JComboBox<>(new DefaultComboBoxModel(DecayPathArrowsLabelItem.availables));
            // One row more than the list length, so all entries show without a scrollbar.
            jComboArrowsLabel.setMaximumRowCount(DecayPathArrowsLabelItem.availables.length + 1);
            jComboArrowsLabel.addItemListener(eventHandler);
        }
        return jComboArrowsLabel;
    }

    private JComboBox getJComboArrowsColor() {
        if (jComboArrowsColor == null) {
            jComboArrowsColor = new JComboBox<>(new DefaultComboBoxModel(DecayPathColorMode.valuesForArrows()));
            jComboArrowsColor.addItemListener(eventHandler);
        }
        return jComboArrowsColor;
    }

    private JComboBox getJComboArrowsWidth() {
        if (jComboArrowsWidth == null) {
            jComboArrowsWidth = new JComboBox<>(new DefaultComboBoxModel(DecayPathArrowsWidthMode.values()));
            jComboArrowsWidth.addItemListener(eventHandler);
        }
        return jComboArrowsWidth;
    }

    /**
     * The range is (9 - 1) * 10 = 80. A labelled major tick sits at each table row (0, 10, ...,
     * 80), and the values in between select interpolated thresholds.
     */
    private JSlider getJSliderThreshold() {
        if (jSliderThreshold == null) {
            jSliderThreshold = new JSlider(0, (THRESHOLD_VALUES.length - 1) * THRESHOLD_SUBDIVISIONS);
            jSliderThreshold.setPaintTicks(true);
            jSliderThreshold.setMajorTickSpacing(THRESHOLD_SUBDIVISIONS);
            jSliderThreshold.setSnapToTicks(false);
            jSliderThreshold.setPaintLabels(true);
            Dictionary<Integer, JLabel> labels = new Hashtable<>();
            for (int i = 0; i < THRESHOLD_VALUES.length; i++) {
                String label = (String)THRESHOLD_VALUES[i][1];
                labels.put(i * THRESHOLD_SUBDIVISIONS, new JLabel(label));
            }
            jSliderThreshold.setLabelTable(labels);
            setSliderPreferredWidth(jSliderThreshold);
            jSliderThreshold.addChangeListener(eventHandler);
        }
        return jSliderThreshold;
    }

    private JButton getJButtonConfigDialog() {
        if (jButtonConfigDialog == null) {
            jButtonConfigDialog = new JButton();
            jButtonConfigDialog.setName("JButtonConfigDialog");
            jButtonConfigDialog.setText("More...");
            jButtonConfigDialog.addActionListener(eventHandler);
        }
        return jButtonConfigDialog;
    }

    private void onComboAxes() {
        if (dpviewer == null) return;
        DecayPathAxesItem item = (DecayPathAxesItem)getJComboAxes().getSelectedItem();
        dpviewer.getState().getSettings().getScheme().getLayout().setXYAxis(item.getXAxis(), item.getYAxis());
    }

    /**
     * A manual zoom cancels any fit mode. The fit toggles are released and the viewer's fitting is
     * turned off before the new zoom, from the same 5 to 200 range as setViewer, is written.
     */
    private void onSliderZoom() {
        if (dpviewer == null) return;
        getJToggleFitNone().setSelected(true);
        dpviewer.fitPanelToViewport(false, false);
        double zoom = sliderGetValue(getJSliderZoom(), 5.0, 200.0);
        dpviewer.getState().getSettings().getScheme().getLayout().setZoom(zoom);
    }

    /**
     * Maps the selected toggle to the viewer's width and height fit flags: width only, height
     * only, both, or neither for None.
     */
    private void onToogleFit() {
        if (dpviewer == null) return;
        if (getJToggleFitHoriz().isSelected()) {
            dpviewer.fitPanelToViewport(true, false);
        }
        else
        if (getJToggleFitVertic().isSelected()) {
            dpviewer.fitPanelToViewport(false, true);
        }
        else
        if (getJToggleFitAll().isSelected()) {
            dpviewer.fitPanelToViewport(true, true);
        }
        else
        if (getJToggleFitNone().isSelected()) {
            dpviewer.fitPanelToViewport(false, false);
        }
    }

    /**
     * Maps slider positions 0 to 100 linearly onto a cell spacing of 0.0 to 1.0, the same range
     * setViewer uses.
     */
    private void onSliderSpacing() {
        if (dpviewer == null) return;
        double spacing = sliderGetValue(getJSliderSpacing(), 0.0, 1.0);
        dpviewer.getState().getSettings().getScheme().getLayout().setCellSpacing(spacing);
    }

    private void onComboCellsStyle() {
        if (dpviewer == null) return;
        DecayPathCellsStyle item = (DecayPathCellsStyle)getJComboCellsStyle().getSelectedItem();
        dpviewer.getState().getSettings().getScheme().getCells().setStyle(item);
    }

    private void onComboCellsLabel() {
        if (dpviewer == null) return;
        DecayPathCellsLabel item = (DecayPathCellsLabel)getJComboCellsLabel().getSelectedItem();
        dpviewer.getState().getSettings().getScheme().getCells().setLabel(item);
    }

    private void onComboCellsColors() {
        if (dpviewer == null) return;
        DecayPathColorMode item = (DecayPathColorMode)getJComboCellsColor().getSelectedItem();
        dpviewer.getState().getSettings().getScheme().getCells().setColorMode(item);
    }

    /**
     * Stores the selected item's template in the settings strings, which setViewer reads back to
     * pick the item.
     */
    private void onComboArrowsLabels() {
        if (dpviewer == null) return;
        DecayPathArrowsLabelItem item = (DecayPathArrowsLabelItem)getJComboArrowsLabel().getSelectedItem();
        dpviewer.getState().getSettings().getStrings().getArrows().setTemplate(item.getTemplate());
    }

    private void onComboArrowsColors() {
        if (dpviewer == null) return;
        DecayPathColorMode item = (DecayPathColorMode)getJComboArrowsColor().getSelectedItem();
        dpviewer.getState().getSettings().getScheme().getArrows().setColorMode(item);
    }

    private void onComboArrowsWidths() {
        if (dpviewer == null) return;
        DecayPathArrowsWidthMode item = (DecayPathArrowsWidthMode)getJComboArrowsWidth().getSelectedItem();
        dpviewer.getState().getSettings().getScheme().getArrows().setWidthMode(item);
    }

    /**
     * Reverses setViewer's mapping. The quotient picks the bracket and the remainder sets the
     * linear blend inside it. Example: 25 gives idx 2, m 5, k 0.5, and threshold = 0.0001 * 0.5 +
     * 0.001 * 0.5 = 0.00055.
     */
    private void onSliderThreshold() {
        if (dpviewer == null) return;
        int idx = getJSliderThreshold().getValue() / THRESHOLD_SUBDIVISIONS;
        double threshold;
        // At the maximum of 80, idx is 8 and has no row after it, so the last row's value is used
        // directly to avoid reading past the table.
        if (idx == THRESHOLD_VALUES.length - 1) {
            threshold = ((Double)THRESHOLD_VALUES[idx][0]).doubleValue() / 100.0;
        }
        else {
            double lower = ((Double)THRESHOLD_VALUES[idx][0]).doubleValue() / 100.0;
            double upper = ((Double)THRESHOLD_VALUES[idx + 1][0]).doubleValue() / 100.0;
            int m = getJSliderThreshold().getValue() % THRESHOLD_SUBDIVISIONS;
            double k = (double)m / (double)THRESHOLD_SUBDIVISIONS;
            threshold = lower * (1.0 - k) + upper * k;
        }
        dpviewer.getState().getSettings().setThreshold(threshold);
    }

    /**
     * The dialog is linked to the current viewer before each showing, so it follows a viewer
     * change.
     */
    private void onButtonConfigDialog() {
        try {
            getSettingsDialog().linkTo(dpviewer);
            getSettingsDialog().setVisible(true);
        } catch (Throwable t) {
            handleException(t);
        }
    }

    /**
     * Created once, with the Frame found by walking up from the viewer's component tree. If
     * creation throws, the error is reported and null is returned.
     */
    private DecayPathViewerSettingsDialog getSettingsDialog() {
        if (settingsDialog == null) {
            try {
                Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, dpviewer);
                settingsDialog = new DecayPathViewerSettingsDialog(parentFrame, true);
            } catch (Throwable t) {
                handleException(t);
            }
        }
        return settingsDialog;
    }

    /**
     * Maps value linearly from [min, max] onto the slider's integer range, rounds it, and clamps
     * it. Example: zoom 300 in 5 to 200 gives k of about 1.51, which is 151, clamped to 100.
     */
    private void sliderSetValue(JSlider slider, double min, double max, double value) {
        int sliderMin = slider.getMinimum();
        int sliderMax = slider.getMaximum();
        double k = (value - min) / (max - min);
        int val = (int) Math.round((double) (sliderMax - sliderMin) * k) + sliderMin;
        if (val < sliderMin) {
            val = sliderMin;
        } else
        if (val > sliderMax) {
            val = sliderMax;
        }
        slider.setValue(val);
    }

    /**
     * The inverse of sliderSetValue, without rounding. Example: position 50 of 0 to 100 with the
     * range 5 to 200 gives 102.5.
     */
    private double sliderGetValue(JSlider slider, double min, double max) {
        int sliderMin = slider.getMinimum();
        int sliderMax = slider.getMaximum();
        int sliderVal = slider.getValue();
        double k = (double)(sliderVal - sliderMin) / (double)(sliderMax - sliderMin);
        return k * (max - min) + min;
    }

    /**
     * Sets the button square, with both sides equal to its preferred height, as its minimum and
     * preferred size.
     */
    private void setToggleButtonWidth(JToggleButton btn) {
        Dimension dim = btn.getPreferredSize();
        dim.setSize(dim.height, dim.height);
        btn.setMinimumSize(dim);
        btn.setPreferredSize(dim);
    }

    /**
     * Fixes the preferred and minimum width at 120 pixels while keeping the slider's own height,
     * so every slider starts from the same width in the grid.
     */
    private void setSliderPreferredWidth(JSlider sld) {
        Dimension dim = sld.getPreferredSize();
        dim.setSize(120, dim.height);
        sld.setMinimumSize(dim);
        sld.setPreferredSize(dim);
    }

}
