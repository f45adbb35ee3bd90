/*
 * Lets the user narrow a search by quantity in two steps: a general editor offers web quantity
 * codes and a detailed editor offers quantity codes. The pairs given to setQuantityWebQuantities
 * feed both editors. They fill the general lookups at once. When the general editor fires an
 * event, CriteriaEventHandler calls refreshAfterGeneralQuantityChoice, which keeps the quantity
 * codes paired with the chosen web code and makes them the detailed lookups. updateCriteria copies
 * both editors' values into a QuantityCriteria, and setCriteria or setQuantityCriteria copy them
 * back.
 */
package org.brametro.janis.app.gui.search.exfor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.app.gui.search.CriteriaEditor;
import org.brametro.janis.app.gui.search.CriteriaEditorEvent;
import org.brametro.janis.app.gui.search.CriteriaEditorListener;
import org.brametro.janis.app.gui.search.StringCodeCriteriaEditor;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.data.dictionaries.quantities.DicNewQuantityCodes;
import org.brametro.janis.data.dictionaries.quantities.DicWebQuantityCodes;
import org.brametro.janis.data.dictionaries.quantities.NewQuantityCode;
import org.brametro.janis.data.dictionaries.quantities.WebQuantityCode;
import org.brametro.janis.database.exfor.EXFOR_SearchLookupValues.QuantityWebQuantity;
import org.brametro.janis.database.search.QuantityCriteria;
import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.janis.database.search.StringCriteria;
import org.brametro.tools.JComponentTestBench;

/**
 * <p>
 * Title: Quantity Criteria Editor
 * </p>
 * <p>
 * Description: Presents a simple way for the user to pick one or more
 * quantities.
 * </p>
 */
public class QuantityCriteriaEditor extends JPanel implements CriteriaEditor
{
	private static final Logger logger = Logger
			.getLogger(QuantityCriteriaEditor.class);

	/**
	 * Pairs linking a web quantity code to a quantity code. It stays null until
	 * setQuantityWebQuantities is called, and a null or empty set makes
	 * refreshAfterGeneralQuantityChoice do nothing.
	 */
	private Set<QuantityWebQuantity> quantityWebQuantities = null;

	private StringCodeCriteriaEditor generalQuantityCriteriaEditor = null;

	private StringCodeCriteriaEditor detailedQuantityCriteriaEditor = null;

	private JLabel labelGeneralQuantity = null;

	private JLabel labelDetailedQuantity = null;

	/**
	 * One shared handler instance, which initConnections registers only on the general editor.
	 */
	private final CriteriaEventHandler criteriaEventHandler = new CriteriaEventHandler();

	class CriteriaEventHandler implements CriteriaEditorListener
	{
		public void onCriteriaEditorEvent(CriteriaEditorEvent e)
		{
			// Filters by source, so only events from the general editor change the detailed
			// lookups; any other source is ignored.
			if (e.getSource() == getGeneralQuantityCriteriaEditor())
			{
				refreshAfterGeneralQuantityChoice(e.getSearchCriteria());
			}
		}
	}

	/**
	 * Runs at the end of initialize, after both editors have been created and added to the panel.
	 */
	private void initConnections() throws Exception
	{
		getGeneralQuantityCriteriaEditor().addListener(criteriaEventHandler);
	}

	public QuantityCriteriaEditor()
	{
		super();
		initialize();
	}

	public QuantityCriteriaEditor(boolean isDoubleBuffered)
	{
		super(isDoubleBuffered);
		initialize();
	}

	/**
	 * initialize replaces the given layout with a GridBagLayout, so this argument does not survive
	 * construction.
	 */
	public QuantityCriteriaEditor(LayoutManager layout)
	{
		super(layout);
		initialize();
	}

	public QuantityCriteriaEditor(LayoutManager layout, boolean isDoubleBuffered)
	{
		super(layout, isDoubleBuffered);
		initialize();
	}

	/**
	 * Writes the general editor's value into the web quantity criteria and the detailed editor's
	 * value into the quantity criteria of the given object. The argument must be a
	 * QuantityCriteria or the cast throws ClassCastException. An EditorException from the general
	 * editor stops the copy before the detailed editor is read.
	 */
	public void updateCriteria(SearchCriteria searchCriteria)
			throws EditorException
	{
		QuantityCriteria crit = (QuantityCriteria) searchCriteria;
		getGeneralQuantityCriteriaEditor().updateCriteria(
				crit.getWebQuantityCriteria());
		getDetailedQuantityCriteriaEditor().updateCriteria(
				crit.getQuantityCriteria());
	}

	public void reset()
	{
		getGeneralQuantityCriteriaEditor().reset();
		getDetailedQuantityCriteriaEditor().reset();
	}

	/**
	 * A null argument leaves the editors untouched, and a criteria of another class only logs a
	 * warning, so the caller gets no error for a mismatch.
	 */
	public void setCriteria(SearchCriteria criteria)
	{
		if (criteria == null)
		{
			return;
		}
		if (criteria instanceof QuantityCriteria)
		{
			setQuantityCriteria((QuantityCriteria) criteria);
		}
		else
		{
			logger.warn("Unexpected class : " + criteria.getClass());
		}
	}

	/**
	 * Reverse of updateCriteria: the web quantity part goes to the general editor and the quantity
	 * part goes to the detailed editor. A null argument throws NullPointerException.
	 */
	public void setQuantityCriteria(QuantityCriteria quantityCriteria)
	{
		getGeneralQuantityCriteriaEditor().setCriteria(
				quantityCriteria.getWebQuantityCriteria());
		getDetailedQuantityCriteriaEditor().setCriteria(
				quantityCriteria.getQuantityCriteria());
	}

	/**
	 * Always returns true.
	 */
	public boolean initWith(QuantityCriteria quantityCriteria)
			throws EditorException
	{
		setQuantityCriteria(quantityCriteria);
		return true;
	}

	private void initialize()
	{
		try
		{
			this.setName("Quantity");
			this.setBorder(new TitledBorder("Quantity"));
			this.setLayout(new GridBagLayout());
			GridBagConstraints gbc;

			// Two-row grid: column 0 holds the right-aligned labels and column 1 holds the
			// editors. The editors fill horizontally and take all extra width through weightx 1.0.
			// Any failure, including one from initConnections, goes to handleException instead of
			// being thrown from the constructor.
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(2, 2, 2, 2);
			this.add(getLabelGeneralQuantity(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			gbc.insets = new Insets(2, 2, 2, 2);
			this.add(getGeneralQuantityCriteriaEditor(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(2, 2, 2, 2);
			this.add(getLabelDetailedQuantity(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			gbc.insets = new Insets(2, 2, 2, 2);
			this.add(getDetailedQuantityCriteriaEditor(), gbc);
			initConnections();
		}
		catch (Throwable t)
		{
			handleException(t);
		}
	}

	/**
	 * Created on first call with trimming, upper-casing and ';' as separator; the general editor
	 * gets the same settings without the separator. If creation throws, the error goes to
	 * handleException.
	 */
	public StringCodeCriteriaEditor getDetailedQuantityCriteriaEditor()
	{
		if (detailedQuantityCriteriaEditor == null)
		{
			try
			{
				detailedQuantityCriteriaEditor = new StringCodeCriteriaEditor();
				detailedQuantityCriteriaEditor
						.setName("DetailedQuantityCriteriaEditor");
				detailedQuantityCriteriaEditor.setTrimmed(true);
				detailedQuantityCriteriaEditor.setUpperCase(true);
				detailedQuantityCriteriaEditor.setSeparators(";");
			}
			catch (Throwable exception)
			{
				handleException(exception);
			}
		}
		return detailedQuantityCriteriaEditor;
	}

	public StringCodeCriteriaEditor getGeneralQuantityCriteriaEditor()
	{
		if (generalQuantityCriteriaEditor == null)
		{
			try
			{
				generalQuantityCriteriaEditor = new StringCodeCriteriaEditor();
				generalQuantityCriteriaEditor
						.setName("GeneralQuantityCriteriaEditor");
				generalQuantityCriteriaEditor.setTrimmed(true);
				generalQuantityCriteriaEditor.setUpperCase(true);
			}
			catch (Throwable exception)
			{
				handleException(exception);
			}
		}
		return generalQuantityCriteriaEditor;
	}

	private void handleException(Throwable exception)
	{
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * Collects the quantity code of every pair whose web quantity code string equals the chosen
	 * code, then makes them the detailed lookups. For example, with pairs (A, x), (A, y) and (B,
	 * z) and code A chosen, the detailed lookups become {x, y}. A code that matches no pair gives
	 * an empty set. The criteria must be a StringCriteria.
	 */
	private void refreshAfterGeneralQuantityChoice(SearchCriteria sc)
	{
		// With no pairs there is nothing to filter, so the detailed lookups stay as they were.
		if (getQuantityWebQuantities() == null
				|| getQuantityWebQuantities().isEmpty())
		{
			return;
		}
		StringCriteria webQuantityCriteria = (StringCriteria) sc;
		Set<NewQuantityCode> remainingLookups = new HashSet<NewQuantityCode>();
		for (QuantityWebQuantity qwq : getQuantityWebQuantities())
		{
			if (qwq.getWebQuantityCode().getWebQuantityCode().equals(
					webQuantityCriteria.getCodeStr()))
			{
				remainingLookups.add(qwq.getQuantityCode());
			}
		}
		setLookupQuantities(remainingLookups);
		return;
	}

	/**
	 * Test harness: loads the quantity dictionaries from the resource provider into sorted sets
	 * and hands them to a test bench. The bench shows the editor with buttons bound to the named
	 * methods.
	 */
	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			ArcDicProvider dicProvider = ArcDicResourceProvider.INSTANCE;
			Set<ArcDicEntry> lookupGeneralQuantities = new TreeSet<ArcDicEntry>();
			Set<ArcDicEntry> lookupDetailedQuantities = new TreeSet<ArcDicEntry>();

			DicNewQuantityCodes dicNewQuantities = dicProvider
					.getNewQuantityCodes();
			DicWebQuantityCodes dicWebQuantities = dicProvider
					.getWebQuantityCodes();

			for (Iterator<String> itNewQuantity = dicNewQuantities
					.keyIterator(); itNewQuantity.hasNext();)
			{
				String key = itNewQuantity.next();
				ArcDicEntry quantity = dicNewQuantities.getEntry(key);
				lookupDetailedQuantities.add(quantity);
			}
			for (Iterator<String> itWebQuantity = dicNewQuantities
					.keyIterator(); itWebQuantity.hasNext();)
			{
				String key = itWebQuantity.next();
				ArcDicEntry quantity = dicWebQuantities.getEntry(key);
				lookupGeneralQuantities.add(quantity);
			}

			// The component under test.
			QuantityCriteriaEditor editor = new QuantityCriteriaEditor();

			// Setup the test environment.
			JComponentTestBench bench;
			bench = new JComponentTestBench(editor);
			bench.addButton("setWebQuantities", "setWebQuantities", Set.class,
					lookupGeneralQuantities);
			bench.addButton("setQuantities", "setQuantities", Set.class,
					lookupDetailedQuantities);
			bench.go();
		}
		catch (Throwable exception)
		{
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * Replaces the pairs and rebuilds the general lookups from them. The detailed lookups are not
	 * changed here; they only follow a later choice in the general editor. A null set makes
	 * getGeneralQuantities throw NullPointerException.
	 */
	public void setQuantityWebQuantities(
			Set<QuantityWebQuantity> quantityWebQuantities)
	{
		this.quantityWebQuantities = quantityWebQuantities;
		getGeneralQuantityCriteriaEditor().setLookups((Set) getGeneralQuantities());
	}

	public Set<QuantityWebQuantity> getQuantityWebQuantities()
	{
		return quantityWebQuantities;
	}

	/**
	 * Distinct web quantity codes of the stored pairs, gathered in a new HashSet so repeated codes
	 * collapse: pairs (A, x) and (A, y) yield {A}. Needs a non-null pair set.
	 */
	public Set<WebQuantityCode> getGeneralQuantities()
	{
		Set<WebQuantityCode> result = new HashSet<WebQuantityCode>();
		for (QuantityWebQuantity quantityWebQuantity : getQuantityWebQuantities())
		{
			result.add(quantityWebQuantity.getWebQuantityCode());
		}
		return result;
	}

	/**
	 * Sets the codes the detailed editor offers directly; refreshAfterGeneralQuantityChoice also
	 * goes through here.
	 */
	public void setLookupQuantities(Set<NewQuantityCode> fieldLookupQuantities)
	{
		getDetailedQuantityCriteriaEditor().setLookups((Set) fieldLookupQuantities);
	}

	/**
	 * Created on first call; initialize places it left of the detailed editor in row 1.
	 */
	public JLabel getLabelDetailedQuantity()
	{
		if (labelDetailedQuantity == null)
		{
			labelDetailedQuantity = new javax.swing.JLabel("Detailed : ");
		}
		return labelDetailedQuantity;
	}

	public JLabel getLabelGeneralQuantity()
	{
		if (labelGeneralQuantity == null)
		{
			labelGeneralQuantity = new javax.swing.JLabel("General : ");
		}
		return labelGeneralQuantity;
	}
}
