package org.brametro.janis.app.gui.search;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.brametro.bugreport.Trace;
import org.brametro.janis.app.gui.renderer.Renderer;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererToolsContext;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererToolsMenuItem;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.db.RelativesRefsSet;

/**
 * Menu of the searches (ENDF, EXFOR, CINDA, resonances, decay lines, covariances). Each item opens
 * a search window on the connected bases.
 */
public class SearchesMenu extends JMenu {
	public static final long serialVersionUID = 5350643909130537284L;

	/** The kinds of searches, in menu order */
	private static final SearchType[] SEARCH_TYPES = { SearchType.ENDF, SearchType.EXFOR, SearchType.CINDA,
			SearchType.RESONANCES, SearchType.DECAYLINES, SearchType.COVARIANCES };

	/**
	 * Item opening the search window of one kind of search. Launched from a data window, the data
	 * found are opened in that window.
	 */
	public static class SearchMenuItem extends JMenuItem implements RendererToolsMenuItem {
		public static final long serialVersionUID = 5350643909130537284L;

		private final SearchType searchType;

		public SearchMenuItem(SearchType searchType) {
			super(searchType.getLabel() + "...");
			this.searchType = searchType;
			// Each item gets its own name from the search type code, so it can be looked up by
			// name.
			setName("JMenuItemSearch" + searchType.getCodeString());
		}

		/**
		 * Opens the search window; the data found open in the data window of the context.
		 */
		public void launchTool(RendererToolsContext context) {
			// The strategy keeps the renderer taken from the context, so data found later open in
			// that same window and bring it to the front.
			final Renderer renderer = context.getRenderer();
			openSearchFrame(new SearchesResultsOpenStrategy() {
				public void openRefs(RelativesRefsSet refsSet) {
					renderer.openRefs(refsSet);
					renderer.toFront();
				}
			});
		}

		/**
		 * Opens the search window of this kind of search on the connected bases.
		 */
		public SearchFrame openSearchFrame(SearchesResultsOpenStrategy strategy) {
			Trace.user.info("Search : open " + searchType.getLabel() + " search");
			SearchFrame frame = new SearchFrame(searchType, strategy);
			// Every search window searches all the bases of the shared pool.
			frame.setReadConnections(JanisConnectionsPool.getInstance());
			frame.setVisible(true);
			return frame;
		}
	}

	public SearchesMenu(String text) {
		super(text);
		// Items are added in the order of SEARCH_TYPES.
		for (SearchType type : SEARCH_TYPES) {
			add(new SearchMenuItem(type));
		}
	}

	/**
	 * Sets the listener of every item of the menu.
	 */
	public void setMenuItemListener(ActionListener listener) {
		for (int i = 0; i < getItemCount(); i++) {
			JMenuItem item = getItem(i);
			// getItem returns null at positions that hold no JMenuItem, such as separators.
			if (item != null) {
				item.addActionListener(listener);
			}
		}
	}
}
