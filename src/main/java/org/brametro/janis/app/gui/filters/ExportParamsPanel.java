package org.brametro.janis.app.gui.filters;

import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.filters.ExportParameters;
import org.brametro.janis.filters.Exportable;

/**
 * Options panel of an export format, shown beside the file chooser of the export.
 */
public interface ExportParamsPanel {

	/**
	 * @return the parameters of the export of the exportable, from the entries of the panel
	 * @throws EditorException if an entry is wrong
	 */
	public ExportParameters<?> buildParameters(Exportable exportable) throws EditorException;

	/**
	 * Sets the title of the panel's border.
	 */
	public void setTitle(String title);

	/**
	 * Restores the entries from the settings.
	 */
	public void initialValues();

	/**
	 * Stores the entries in the settings.
	 */
	public void saveValues();
}
