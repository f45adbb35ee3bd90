package org.brametro.janis.app.gui.viewer;

import javax.swing.Icon;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.ui.viewer.ViewerType;

/**
 * A view of data shown in a tab of the data window (plot, table, map...). Viewers are JPanels.
 */
public interface Viewer {

	/**
	 * @return the icon of the viewer's tab
	 */
	public Icon getTabIcon();

	/**
	 * @return the label of the viewer's tab
	 */
	public String getTabName();

	/**
	 * @return the tool tip of the viewer's tab, may be null
	 */
	public String getTabTip();

	/**
	 * All viewers of one type share a single property editor.
	 */
	public ViewerType getViewerType();

	/**
	 * @return the kind of printed view: viewers giving the same string share their printer and
	 *         page choices
	 */
	public String getPrintSettingsString();

	public boolean isDisplaying(AbsoluteRefs refs);

	public AbsoluteRefsSet getDisplayedRefs();
}
