package org.brametro.janis.app.gui.search;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;

/**
 * Window hosting one SearchPanel for a single search type; closing disposes it and stores its
 * window values.
 */
public class SearchFrame extends JFrame {

	private final SearchType searchType;
	private final SearchesResultsOpenStrategy openResultsStrategy;
	private SearchPanel searchPanel;

	/**
	 * @param searchType
	 * @param openResultsStrategy
	 */
	public SearchFrame(SearchType searchType, SearchesResultsOpenStrategy openResultsStrategy) {
		super(searchType.getLabel() + " search");
		this.searchType = searchType;
		this.openResultsStrategy = openResultsStrategy;
		initialize();
	}

	/**
	 * Method setReadConnections
	 * @param rConnections JanisReadConnections
	 */
	public void setReadConnections(JanisReadConnections rConnections) {
		getSearchPanel().setReadConnections(rConnections);
	}

	/**
	 * Set search parameters.
	 * @param absRefsSet the reference to pattern on.
	 */
	public void initParametersWith(AbsoluteRefsSet absRefsSet) {
		getSearchPanel().initParametersWith(absRefsSet);
	}

	/**
	 * Method initialize
	 */
	private void initialize() {
		try {
			this.setName("SearchFrame");
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			// getResource returns null if the icon is missing, making the ImageIcon fail; the
			// catch below then also skips the remaining setup steps.
			this.setIconImage((new ImageIcon(getClass().getResource("/images/icon.gif"))).getImage());
			this.setSize(694, 550);
			this.setContentPane(getSearchPanel());
			Frames.initializeJFrame(SearchPanel.class , this, "/images/nea_32x32x32.png");
			WindowToolbox.addESCHandler(this);
		} catch (Throwable t) {
			handleException(t);
		}
	}

	/**
	 * Disposes the frame and saves its values.
	 */
	public void dispose() {
		// Values are saved after disposal, so they must stay readable from a disposed frame.
		super.dispose();
		Frames.saveValues(this);
	}
	
	/**
	 * This method was created by a SmartGuide.
	 * @param exception java.lang.Throwable
	 */
	private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * This method was created by a SmartGuide.
	 * @return SearchPanel
	 */
	private SearchPanel getSearchPanel() {
		if (searchPanel == null) {
			// Built lazily but first called from initialize in the constructor, so searchType and
			// openResultsStrategy are assigned before that call.
			searchPanel = new SearchPanel(searchType, openResultsStrategy, this);
		}
		return searchPanel;
	}
}
