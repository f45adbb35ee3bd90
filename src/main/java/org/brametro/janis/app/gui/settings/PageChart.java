/*
 * Builds a settings panel with two titled groups: two color buttons for the chart cursor and
 * background, and one checkbox for restoring the chart at startup. initialValues copies the stored
 * values from the shared JanisSettings instance into these controls, and saveValues writes the
 * controls back under the same keys. Each control and sub-panel is created lazily by its getter on
 * first access and cached in a field. The constructor's initialize call therefore builds the whole
 * tree once, and every later getter call returns the same instances.
 */
package org.brametro.janis.app.gui.settings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.settings.Settings;
import org.brametro.tools.colorchooser.JColorButton;

/**
 * Settings page for the chart colors and startup behaviour.
 */

public class PageChart extends JPanel implements SettingsPage
{
	private JPanel			jPanelColors;
	private JColorButton	jColorButtonCursor;
	private JColorButton	jColorButtonBackground;
	private JPanel			jPanelStartup;
	private JCheckBox		jCheckBoxRestoreChart;

public PageChart()
{
	super();
	// Builds the layout. Any Throwable raised here is caught and passed to the error handler, so
	// the constructor still returns a panel, possibly only partly filled.
	initialize();
}
public void initialValues()
{
	Settings s = JanisSettings.getInstance();			
	getColorButtonCursor().setSelectedColor(s.getColor("chart.color.cursor"));
	getColorButtonBackground().setSelectedColor(s.getColor("chart.color.background"));
	// The checkbox is bound to the key "databasetree.restore_selection", the same key saveValues
	// writes below; if one key is renamed, the other must match.
	getJCheckBoxRestoreChart().setSelected(s.getBoolean("databasetree.restore_selection"));
}
public void saveValues() throws SettingsPageException
{
	Settings s = JanisSettings.getInstance();
	s.setColor("chart.color.cursor",getColorButtonCursor().getSelectedColor());
	s.setColor("chart.color.background",getColorButtonBackground().getSelectedColor());
	s.setBoolean("databasetree.restore_selection",getJCheckBoxRestoreChart().isSelected());
}
private void initialize()
{
	try
	{
		this.setName("PageChart");
		this.setLayout(new GridBagLayout());
		this.setOpaque(false);		
	
		// Both groups get weighty 1, so extra vertical space is split equally between the colors
		// group (row 0) and the startup group (row 1).
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(4,4,4,4);
		this.add(getJPanelColors(), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(4,4,4,4);		
		this.add(getJPanelStartup(), gbc);
	}
	catch (Throwable t)
	{
		handleException(t);
	}
}
private void handleException(Throwable t)
{
	JanisErrorHandler.catchError(t);
}
/**
 * @return javax.swing.JPanel
 */
private JPanel getJPanelColors()
{
	// The panel is built only on the first call; afterwards the cached field is returned
	// unchanged.
	if (jPanelColors == null)
	{
		jPanelColors = new JPanel(new GridBagLayout());
		jPanelColors.setName("JPanelColors");	
		jPanelColors.setOpaque(false);
		jPanelColors.setBorder(new TitledBorder("Colors"));
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(4,4,4,4);			
		// Calling getJPanelColors() inside its own builder does not recurse, because the field was
		// assigned above and is no longer null.
		getJPanelColors().add(getColorButtonCursor(), gbc);				

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(4,4,4,4);			
		getJPanelColors().add(getColorButtonBackground(), gbc);					
	
	}
	return jPanelColors;
}
private JColorButton getColorButtonCursor()
{
	if (jColorButtonCursor == null)
	{
		jColorButtonCursor = new JColorButton();
		jColorButtonCursor.setName("ColorButtonCursor");
		jColorButtonCursor.setText("Cursor");
		// Preferred and maximum size are both 150x20. The constraints in the colors panel set no
		// fill, so the button keeps this size instead of stretching with the group.
		jColorButtonCursor.setPreferredSize(new Dimension(150,20));
		jColorButtonCursor.setMaximumSize(new Dimension(150,20));		
	}
	return jColorButtonCursor;
}
private JColorButton getColorButtonBackground()
{
	if (jColorButtonBackground == null)
	{
		jColorButtonBackground = new JColorButton();
		jColorButtonBackground.setName("ColorButtonBackground");
		jColorButtonBackground.setText("Background");
		jColorButtonBackground.setPreferredSize(new Dimension(150,20));
		jColorButtonBackground.setMaximumSize(new Dimension(150,20));		
	}
	return jColorButtonBackground;
}
/**
 * @return javax.swing.JPanel
 */
private JPanel getJPanelStartup()
{
	if (jPanelStartup == null)
	{
		jPanelStartup = new JPanel(new GridBagLayout());
		jPanelStartup.setName("JPanelStartup");
		jPanelStartup.setOpaque(false);
		jPanelStartup.setBorder(new TitledBorder("Startup"));
		GridBagConstraints gbc= new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		// Horizontal fill with weightx 1 lets the checkbox take the full width of the startup
		// group.
		gbc.fill = GridBagConstraints.HORIZONTAL;		
		gbc.weightx = 1;
		gbc.insets = new Insets(4,4,4,4);							
		jPanelStartup.add(getJCheckBoxRestoreChart(),gbc);		
	}
	return jPanelStartup;
}
/**
 * @return javax.swing.JCheckBox
 */
private JCheckBox getJCheckBoxRestoreChart()
{
	if (jCheckBoxRestoreChart == null)
	{
		jCheckBoxRestoreChart = new JCheckBox("Restore previous chart at startup");
		jCheckBoxRestoreChart.setOpaque(false);		
	}
	return jCheckBoxRestoreChart;
}

}
