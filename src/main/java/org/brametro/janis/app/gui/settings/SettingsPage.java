package org.brametro.janis.app.gui.settings;

/**
 * A page of the settings window: it shows the settings of its subject and stores them on Save.
 */
public interface SettingsPage {

	/**
	 * Shows the settings as stored.
	 */
	public void initialValues();

	/**
	 * Stores the settings entered.
	 *
	 * @throws SettingsPageException if an entry is wrong (nothing of this page is then stored)
	 */
	public void saveValues() throws SettingsPageException;
}
