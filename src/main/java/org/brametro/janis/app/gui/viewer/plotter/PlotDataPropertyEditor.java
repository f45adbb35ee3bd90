/*
 * Panel pairing a legend choice with the layers panel of one plotted data. The constructor builds
 * the layout, loads the name field and radio buttons from the strings manager, and shows the
 * layers only when needed. The caller brackets editing with startDisplayPropertyEdit, then either
 * commitDisplayPropertyEdit, which stores the legend and keeps the properties, or
 * rollbackDisplayPropertyEdit.
 */
package org.brametro.janis.app.gui.viewer.plotter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.brametro.janis.ui.viewer.plotter.PlotData;
import org.brametro.janis.ui.viewer.plotter.PlotterStringsManager;

/**
 * Edits how a data is shown in a plot: its legend (automatic or typed) and, for each layer, its
 * color and line or marks. Editing starts with startDisplayPropertyEdit and ends with commit or
 * rollback.
 */
public class PlotDataPropertyEditor extends JPanel {
	public static final long serialVersionUID = 5350643909130537284L;

	private final PlotData plotData;
	private final PlotterStringsManager stringsManager;

	private JRadioButton jRadioButtonNameManual;
	private JRadioButton jRadioButtonNameAuto;
	private JTextField jTextFieldName;
	private PlotDataLayersPanel layersPanel;

	public PlotDataPropertyEditor(PlotData plotData, PlotterStringsManager stringsManager) {
		this.plotData = plotData;
		this.stringsManager = stringsManager;
		initialize();
		getJTextFieldName().setText(stringsManager.getManualLegendForData(plotData));
		// setManualName also sets the field's enabled state directly, because setSelected raises
		// no event when a button's state does not change.
		setManualName(stringsManager.isManualLegend(plotData));
		// the layers are needed only when some variables are not axes
		boolean needLayers = plotData.getProducerVariables().length > plotData.getViewerAxesState().getAxesVariables().length;
		// For example, 3 producer variables on 2 axes shows the layers; 2 on 2 hides them.
		getLayersPanel().setVisible(needLayers);
	}

	/**
	 * Saves the current properties, for a rollback.
	 */
	public void startDisplayPropertyEdit() {
		plotData.startRenderPropertyEdit();
	}

	/**
	 * Keeps the edits: the legend is stored (null in automatic mode).
	 */
	public void commitDisplayPropertyEdit() {
		if (getJRadioButtonNameManual().isSelected()) {
			// In manual mode the typed text is stored as it is, even when empty.
			stringsManager.setManualLegendForData(plotData, getJTextFieldName().getText());
		} else {
			stringsManager.setManualLegendForData(plotData, null);
		}
		plotData.commitDisplayPropertyEdit();
	}

	/**
	 * Drops the edits of the plot properties.
	 */
	public void rollbackDisplayPropertyEdit() {
		// The legend needs no undo, since only commit writes it.
		plotData.rollbackRenderPropertyEdit();
	}

	private void setManualName(boolean manual) {
		getJRadioButtonNameManual().setSelected(manual);
		getJRadioButtonNameAuto().setSelected(!manual);
		getJTextFieldName().setEnabled(manual);
	}

	private void initialize() {
		setName("PlotDataPropertyEditor");
		setOpaque(false);
		setBorder(new EmptyBorder(4, 4, 4, 4));
		setLayout(new GridBagLayout());

		JPanel jPanelName = new JPanel(new GridBagLayout());
		jPanelName.setOpaque(false);
		jPanelName.setBorder(new TitledBorder("Name"));
		// The group deselects one button when the other is chosen. So the manual button's
		// listener, fired on both selecting and deselecting, follows every change.
		ButtonGroup group = new ButtonGroup();
		group.add(getJRadioButtonNameManual());
		group.add(getJRadioButtonNameAuto());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		jPanelName.add(getJRadioButtonNameManual(), c);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(0, 0, 0, 10);
		jPanelName.add(getJTextFieldName(), c);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		jPanelName.add(getJRadioButtonNameAuto(), c);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		// The name box spans the width; the layers panel below takes all the extra space.
		add(jPanelName, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(4, 3, 4, 3);
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add(getLayersPanel(), gbc);
	}

	private JRadioButton getJRadioButtonNameManual() {
		// Each getter builds its control on first use, so initialize and the constructor can call
		// them in any order.
		if (jRadioButtonNameManual == null) {
			jRadioButtonNameManual = new JRadioButton("Manual : ");
			jRadioButtonNameManual.setName("JRadioButtonNameManual");
			jRadioButtonNameManual.setOpaque(false);
			jRadioButtonNameManual.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Enabled while Manual is selected, disabled once choosing Auto deselects it.
					getJTextFieldName().setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				}
			});
		}
		return jRadioButtonNameManual;
	}

	private JRadioButton getJRadioButtonNameAuto() {
		if (jRadioButtonNameAuto == null) {
			jRadioButtonNameAuto = new JRadioButton("Auto");
			jRadioButtonNameAuto.setName("JRadioButtonNameAuto");
			jRadioButtonNameAuto.setOpaque(false);
		}
		return jRadioButtonNameAuto;
	}

	private JTextField getJTextFieldName() {
		if (jTextFieldName == null) {
			jTextFieldName = new JTextField();
			jTextFieldName.setName("JTextFieldName");
		}
		return jTextFieldName;
	}

	private PlotDataLayersPanel getLayersPanel() {
		if (layersPanel == null) {
			// The layers panel edits the same PlotData as this editor.
			layersPanel = new PlotDataLayersPanel(plotData);
		}
		return layersPanel;
	}
}
