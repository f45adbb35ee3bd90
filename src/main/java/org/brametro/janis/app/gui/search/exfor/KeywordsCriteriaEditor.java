/*
 * Swing panel that edits a list of keyword search criteria as a three-column table: a remove
 * button, a keyword code picked from a combo box, and a coded-value criteria edited by an embedded
 * StringCodeCriteriaEditor. The rows live in MyTableModel as TableRow objects, and an empty row
 * with no keyword is kept at the end so the user can add a new keyword. setLookups must be called
 * before a coded-value cell is edited, because it feeds the keyword lists to the combo renderer
 * and editor and the code sets to the criteria editor. setKeywordsCriteria fills the table from a
 * KeywordsCriteria, and updateCriteria copies the non-empty rows back into one.
 */
package org.brametro.janis.app.gui.search.exfor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.app.gui.search.CriteriaEditor;
import org.brametro.janis.app.gui.search.StringCodeCriteriaEditor;
import org.brametro.janis.data.StringCode;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.data.dictionaries.codes.DicKeywordCodes;
import org.brametro.janis.data.dictionaries.codes.KeywordCode;
import org.brametro.janis.database.exfor.KeywordCriteria;
import org.brametro.janis.database.exfor.KeywordsCriteria;
import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.janis.database.search.StringCriteria;
import org.brametro.tools.JComponentTestBench;
import org.brametro.tools.table.ButtonEditor;
import org.brametro.tools.table.ButtonRenderer;

public class KeywordsCriteriaEditor 
extends JPanel
implements CriteriaEditor
{
	private static final Logger logger = Logger.getLogger( KeywordsCriteriaEditor.class );

	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	/**
	 * Built lazily by getMyTableModel, so code in this class reaches it through that getter rather
	 * than this field.
	 */
	private MyTableModel tableModel;		// 0 remove button, 1 keywordCode, 2 keywordCriteria
	
	/**
	 * One table line; a null keywordCode marks the empty row used to add a keyword.
	 */
	private static class TableRow {
		public String keywordCode;				// if empty row => null
		public StringCriteria keywordCriteria;	// if empty row => null
		/**
		 * Keeps the criteria object returned by getKeywordCriteria as the row's coded value.
		 */
		public TableRow(KeywordCriteria kwCriteria) {
				this.keywordCode      = kwCriteria.getKeywordCode();
				this.keywordCriteria  = kwCriteria.getKeywordCriteria();
		}
		public TableRow() {
			this.keywordCode      = null;
			this.keywordCriteria  = null;
		}
		/**
		 * Only the keyword decides emptiness; a null criteria on a row that has a keyword does not
		 * make it empty.
		 */
		public boolean isEmpty() {
			return keywordCode==null;
		}
	}
	
	/**
	 * Starts with a single empty row, and re-adds one after any edit that leaves none.
	 */
	private static class MyTableModel extends AbstractTableModel {
		
		private static final int COL_REMOVE = 0;
		private static final int COL_KEYWORD = 1;
		private static final int COL_CODES = 2;
		
		
		/**
		 * Marker type returned as the remove column's class, so JTable picks the ButtonEditor and
		 * ButtonRenderer registered for it in getJTable.
		 */
		public static class ButtonRemove {}
		
		private ArrayList<TableRow> rows = new ArrayList<TableRow>();
		
		public MyTableModel() {
			rows.add(new TableRow());
		}

		public int getColumnCount() {
			return 3;
		}


		public String getColumnName(int column) {
			switch (column) {
			case COL_REMOVE: return " ";
			case COL_KEYWORD: return  "Keyword";
			case COL_CODES: return "Coded value";
			default: throw new RuntimeException("Unexpected column : "+column);
			}
		}
		public Class<?> getColumnClass(int column) {
			switch (column) {
			case COL_REMOVE: return ButtonRemove.class;
			case COL_KEYWORD: return String.class;
			case COL_CODES: return StringCriteria.class; 
			default: throw new RuntimeException("Unexpected column : "+column);
			}
		}

		public int getRowCount() {
			return rows.size(); 
		}



		public TableRow getRowAt(int row) {
			return rows.get(row); 
		}

		public void removeRow(int row) {
			rows.remove(row);
			fireTableRowsDeleted(row,row);
		}

		/**
		 * An empty row returns null in every column, so it shows no "X" button and both renderers
		 * draw a blank cell.
		 */
		public Object getValueAt(int row, int column) {
			TableRow r = getRowAt(row);
			if ( r.isEmpty() ) 
				return null;
			switch (column) {
			case COL_REMOVE: return "X";
			case COL_KEYWORD: return r.keywordCode;
			case COL_CODES: return r.keywordCriteria;
			default: throw new RuntimeException("Unexpected column : "+column);
			}
		}

		/**
		 * In the empty row only the keyword cell can be edited, so its remove button cannot act
		 * and StringCriteriaCellEditor never receives it, which that editor checks by throwing
		 * IllegalStateException.
		 */
		public boolean isCellEditable(int row, int column) {
			TableRow r = getRowAt(row);
			if ( r.isEmpty() )
				return column==COL_KEYWORD;
			return true;
		}

		public void setValueAt(Object aValue, int row, int column) {
			TableRow r = getRowAt(row);
			switch (column) {
			case COL_REMOVE:
				break;
			case COL_KEYWORD: {
				String oldKeywordCode = r.keywordCode;
				r.keywordCode = (String)aValue;
				// Null-safe comparison: the criteria is replaced by a fresh one only when the
				// keyword really changes. For example, a row FACILITY with pattern ACCEL switched
				// to METHOD gets an empty criteria, while picking FACILITY again keeps ACCEL.
				if ( oldKeywordCode==null?r.keywordCode!=null:!oldKeywordCode.equals(r.keywordCode) ) {
					r.keywordCriteria = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
					fireTableCellUpdated(row, COL_CODES);
				}
				break;
			}	
			case COL_CODES:
				r.keywordCriteria = (StringCriteria)aValue;
				break;
			default: throw new RuntimeException("Unexpected column : "+column);
			}
			// After any edit, add a new empty row at the end if none is left. For example,
			// choosing a keyword in the last empty row of a two-row table makes it non-empty, so a
			// new empty row is appended at index 2.
			boolean needEmptyRow = true;
			for ( TableRow rr : rows ) {
				if ( rr.isEmpty() ) {
					needEmptyRow = false;
					break;
				}
			}
			if ( needEmptyRow ) {
				int iInsertedRow = rows.size();
				rows.add(new TableRow());
				fireTableRowsInserted(iInsertedRow,iInsertedRow);
			}
		}

		/**
		 * Replaces the whole list with one empty row and tells listeners that all data changed.
		 */
		public void reset() {
			rows = new ArrayList<TableRow>();
			rows.add(new TableRow());
			fireTableDataChanged();			
		}

		/**
		 * setKeywordsCriteria inserts at indices 0, 1, 2 and so on, which keeps the empty row from
		 * reset at the end.
		 */
		public void insertRow(int index, TableRow newRow) {
			rows.add(index, newRow); 
			fireTableRowsInserted(index, index);
		}
	}
	

	/**
	 * Used by both keyword combo boxes, which only hold String items, so the cast to String holds;
	 * the colours are set explicitly from the list for both selected and unselected states.
	 */
	private static class KeywordCodeListCellRenderer 
	extends DefaultListCellRenderer 
	{
	    public Component getListCellRendererComponent(JList list, Object value, int index,
	                                                  boolean isSelected, boolean cellHasFocus) {
	    	String strValue = value==null?null:(String)value;
	        Component result = super.getListCellRendererComponent(list, strValue, index, isSelected, cellHasFocus);
	        if ( isSelected ) {
	        	result.setForeground(list.getSelectionForeground());
	            result.setBackground(list.getSelectionBackground());
	        }
	        else {
	        	result.setForeground(list.getForeground());
	            result.setBackground(list.getBackground());
	        }
	        return result;
	    }
	}

	/**
	 * One combo box instance draws every keyword cell; it is an inner class because it reads the
	 * enclosing jTable to copy its enabled state.
	 */
	private class KeywordCodeRenderer 
	extends JComboBox 
	implements TableCellRenderer 
	{
		public KeywordCodeRenderer() {
			super(new String[0]);
			setOpaque(true);
			setRenderer( new KeywordCodeListCellRenderer() );
		} 
		
		/**
		 * Replaces the items with the keyword code strings in the order given; setLookups passes
		 * them already sorted.
		 */
		public void setLookups(KeywordCode[] items) {
			removeAllItems();
			for (int i=0; i<items.length; i++) 
				addItem(items[i].getKeywordCode());
		}		
		
	    public Component getTableCellRendererComponent(JTable aTable, Object value,
	                           boolean isSelected, boolean hasFocus, int row, int column) {
		    setEnabled(jTable.isEnabled());
	        setSelectedItem(value);
	        return this;
	    }
	}
	private KeywordCodeRenderer keywordCodeRenderer = null;

	
	/**
	 * Combo box editor for the keyword column; the selected String it returns is what
	 * MyTableModel.setValueAt casts for that column.
	 */
	private static class KeywordCodeEditor
	extends DefaultCellEditor
	{
	    public KeywordCodeEditor() {
		    super(new JComboBox(new String[0]));
		    JComboBox jCombobox = (JComboBox)getComponent();
		    jCombobox.setRenderer( new KeywordCodeListCellRenderer() );
	    }
		
	    public void setLookups(KeywordCode[] items) {
	    	JComboBox jCombobox = (JComboBox)getComponent();
	    	jCombobox.removeAllItems();
	    	for (int i=0; i<items.length; i++) 
	    		jCombobox.addItem(items[i].getKeywordCode());
		}		
		
		public Object getCellEditorValue() { 
			JComboBox jCombobox = (JComboBox)getComponent();
			return jCombobox.getSelectedItem(); 
		}
		
	    /**
	     * Matches the table's colours and preselects the cell's current keyword before the combo
	     * box is shown.
	     */
	    public Component getTableCellEditorComponent(JTable aTable, Object value,
	    		                       		         boolean isSelected,
	    		                       		         int row,
	    		                       		         int column)
	    {
			JComboBox jCombobox = (JComboBox)getComponent();
			if (isSelected) {
				jCombobox.setForeground(aTable.getSelectionForeground());
				jCombobox.setBackground(aTable.getSelectionBackground());
			} 
			else {
				jCombobox.setForeground(aTable.getForeground());
				jCombobox.setBackground(aTable.getBackground());
			}
			jCombobox.setSelectedItem(value);
	        return getComponent();
	    }
	}
	private KeywordCodeEditor keywordCodeEditor = null;
	
	
    /**
     * Shows a criteria as the text from getCodeStr, or an empty string for the null value of the
     * empty row.
     */
    private class StringCriteriaCellRenderer
    extends JLabel
    implements TableCellRenderer
    {
    	public StringCriteriaCellRenderer() {
    		setOpaque(true);
    		
    	}
        public Component getTableCellRendererComponent(JTable aTable, Object value, 
                boolean isSelected, boolean hasFocus, int row, int column)
        {
    	    setEnabledCriteriaEditor(jTable.isEnabled());
            if (isSelected) {
            	setForeground(aTable.getSelectionForeground());
                setBackground(aTable.getSelectionBackground());
            } 
            else {
            	setForeground(aTable.getForeground());
                setBackground(aTable.getBackground());
            }
            StringCriteria stringCriteria = (StringCriteria)value;
            setText( stringCriteria==null?"":stringCriteria.getCodeStr() );
            return this;
        } 		
    }
    private StringCriteriaCellRenderer stringCriteriaCellRenderer = null;
    
    
    /**
     * Reuses a single StringCodeCriteriaEditor for every coded-value cell, loading it with the
     * lookup set of that row's keyword each time editing starts.
     */
    private static class StringCriteriaCellEditor
    extends AbstractCellEditor
    implements TableCellEditor
    {
		private final StringCodeCriteriaEditor stringCodeCriteriaEditor = new StringCodeCriteriaEditor();
		/**
		 * Keyed by the keyword code string, so it can be looked up directly from
		 * TableRow.keywordCode; null until setLookups runs.
		 */
		private Map<String,Set<StringCode>> lookupsMap;
		
        public StringCriteriaCellEditor() {
        }		
        
    	/**
    	 * Re-keys the map by each KeywordCode's string code; the StringCode sets are stored as the
    	 * same references, not copied.
    	 */
    	public void setLookups(Map<KeywordCode,Set<StringCode>> lookupsMap) {
    		this.lookupsMap = new HashMap<String,Set<StringCode>>();
    		for ( Map.Entry<KeywordCode, Set<StringCode>> en : lookupsMap.entrySet() ) {
    			KeywordCode kw = en.getKey();
    			Set<StringCode> lookups = en.getValue();
    			this.lookupsMap.put(kw.getKeywordCode(), lookups);
    		}
		}		
    	
    	/**
    	 * Builds a new criteria with the same separators and upper-case setting as setValueAt and
    	 * lets the embedded editor fill it. If the editor throws EditorException, the error is
    	 * logged and null is returned, which setValueAt stores as the row's criteria and the
    	 * renderer then shows as blank.
    	 */
    	public Object getCellEditorValue() { 
    		try {
				StringCriteria sc = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
				stringCodeCriteriaEditor.updateCriteria(sc);
				return sc; 
    		} catch (EditorException e) {
    			logger.error("getCellEditorValue",e);
    			return null;
    		}
    	}
    	
        public Component getTableCellEditorComponent(JTable aTable, Object value,
		                           boolean isSelected, int row, int column)
        {       
    		if (isSelected) {
    			stringCodeCriteriaEditor.setForeground(aTable.getSelectionForeground());
    			stringCodeCriteriaEditor.setBackground(aTable.getSelectionBackground());
    		} 
    		else {
    			stringCodeCriteriaEditor.setForeground(aTable.getForeground());
    			stringCodeCriteriaEditor.setBackground(aTable.getBackground());
    		}
    		// The row number is used as a model index to find the row's keyword, which picks its
    		// lookup set; a keyword with no entry in the map gives the editor null lookups.
    		TableRow tableRow = ((MyTableModel)aTable.getModel()).getRowAt(row);
    		if ( tableRow.isEmpty() )
    			throw new IllegalStateException("StringCriteria should be uneditable for an empty row"); 
    		Set<StringCode> lookups = lookupsMap.get(tableRow.keywordCode);
    		stringCodeCriteriaEditor.setLookups((Set)lookups);
    		stringCodeCriteriaEditor.setStringCriteria( (StringCriteria)value );
            return stringCodeCriteriaEditor;
        }
        
        public boolean stopCellEditing() {
        	return super.stopCellEditing();
        }
    }
    private StringCriteriaCellEditor stringCriteriaCellEditor = null;
	
    public KeywordsCriteriaEditor() {
		super();
		initialize();
	}

	/**
	 * Test bench: builds lookup sets for the METHOD, FACILITY and ANALYSIS keywords from the
	 * dictionary provider, plus an empty criteria and a sample with FACILITY matching ACCEL, and
	 * registers buttons that name public methods of this editor with the argument to pass to each.
	 */
	public static void main(String[] args)
	{
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			
			DicKeywordCodes dicKeyword = ArcDicResourceProvider.INSTANCE.getKeywordCodes(); 
			
			Map<KeywordCode, Set<StringCode>> lookupsMap = new HashMap<KeywordCode, Set<StringCode>>();
			
			Set<StringCode> methodsSet = new HashSet<StringCode>( ArcDicResourceProvider.INSTANCE.getMethodCodes().getEntries());
			lookupsMap.put( dicKeyword.getKeywordCode("METHOD"), methodsSet );

			Set<StringCode> facilitySet = new HashSet<StringCode>( ArcDicResourceProvider.INSTANCE.getFacilityCodes().getEntries() );
			lookupsMap.put( dicKeyword.getKeywordCode("FACILITY"), facilitySet );
			
			Set<StringCode> analysisSet = new HashSet<StringCode>( ArcDicResourceProvider.INSTANCE.getAnalysisCodes().getEntries() );
			lookupsMap.put( dicKeyword.getKeywordCode("ANALYSIS"), analysisSet );
			
			KeywordsCriteria kwsCriteriaEmpty = new KeywordsCriteria();
			
			KeywordsCriteria kwsCriteriaSample;
			{
				List<KeywordCriteria> list = new ArrayList<KeywordCriteria>();
				KeywordCriteria kc = new KeywordCriteria( dicKeyword.getKeywordCode("FACILITY").getKeywordCode() );
				kc.getKeywordCriteria().addPattern("ACCEL");
				list.add( kc );
				kwsCriteriaSample = new KeywordsCriteria( list );
			}
			JComponentTestBench bench = new JComponentTestBench(new KeywordsCriteriaEditor());
			bench.addButton("setKeywordsCriteria(empty)", "setKeywordsCriteria", KeywordsCriteria.class, kwsCriteriaEmpty);			
			bench.addButton("setKeywordsCriteria(sample)", "setKeywordsCriteria", KeywordsCriteria.class, kwsCriteriaSample);
			bench.addButton("setLookups(xx)", "setLookups", Map.class, lookupsMap);
			bench.addButton("setEnabledCriteriaEditor(true)", "setEnabledCriteriaEditor", boolean.class, Boolean.TRUE);
			bench.addButton("setEnabledCriteriaEditor(false)", "setEnabledCriteriaEditor", boolean.class, Boolean.FALSE);
			bench.addButton("reset()", "reset", new Class[0], new Object[0]);
			bench.go();
		}
		catch (Throwable exception) {
			exception.printStackTrace(System.out);
		}
	}
	
	/**
	 * Appends one KeywordCriteria per non-empty row, in table order, to the given object; its
	 * existing entries are not cleared. The row's criteria is copied in through initWith, and a
	 * criteria of any other type than KeywordsCriteria fails the cast with ClassCastException.
	 */
	public void updateCriteria(SearchCriteria searchCriteria) throws EditorException {
		KeywordsCriteria crit = (KeywordsCriteria)searchCriteria;
		int nbRows = getMyTableModel().getRowCount();
		for ( int i=0; i<nbRows; i++ ) {
			TableRow row = getMyTableModel().getRowAt(i);
			if ( !row.isEmpty() ) {
				KeywordCriteria kwCrit = new KeywordCriteria(row.keywordCode);
				kwCrit.getKeywordCriteria().initWith(row.keywordCriteria);
				crit.add(kwCrit);
			}
		}
	}
	
	public void reset() {
		((MyTableModel)getJTable().getModel()).reset();
	}

	public void setCriteria(SearchCriteria criteria) {
		setKeywordsCriteria( (KeywordsCriteria)criteria );
	}

	/**
	 * Both editors are cancelled first, so an edit in progress cannot write its value into the
	 * rebuilt model at a row index that no longer means the same row.
	 */
	public void setKeywordsCriteria(KeywordsCriteria keywordsCriteria) {
		getKeywordCodeEditor().cancelCellEditing();
		getStringCriteriaCellEditor().cancelCellEditing();
		getMyTableModel().reset();
		List<KeywordCriteria> list = keywordsCriteria.getKeywordCriteriaList();
		int iCriteria = 0;
		// Each criteria goes in before the trailing empty row; two criteria A and B give the rows
		// A, B, empty.
		for ( KeywordCriteria kwCriteria : list ) {
			getMyTableModel().insertRow(iCriteria++, new TableRow(kwCriteria));
		}
}
	
	/**
	 * The two renderers read this same enabled state from jTable each time they paint.
	 */
	public void setEnabledCriteriaEditor(boolean newState) {
		getJTable().setEnabled(newState);
	}

	/**
	 * Keywords are sorted through a TreeSet, so KeywordCode must be comparable. The same sorted
	 * array goes to the renderer and the editor, so the keywords shown and the ones that can be
	 * chosen match, and the keyword column is then widened to the combo box's preferred width for
	 * the loaded items. jTable is already built here because the constructor creates it through
	 * initialize.
	 */
	public void setLookups(Map<KeywordCode,Set<StringCode>> lookupsMap) {
		SortedSet<KeywordCode> keywordCodesSet  = new TreeSet<KeywordCode>(lookupsMap.keySet());
		KeywordCode[] keywordCodes = keywordCodesSet.toArray( new KeywordCode[0] );
		getKeywordCodeRenderer().setLookups(keywordCodes);
		getKeywordCodeEditor().setLookups(keywordCodes);
		getStringCriteriaCellEditor().setLookups(lookupsMap);
		TableColumnModel columnModel = jTable.getColumnModel();
		columnModel.getColumn( MyTableModel.COL_KEYWORD ).setPreferredWidth( getKeywordCodeEditor().getComponent().getPreferredSize().width );
	}

	/**
	 * The lazy getters below each create their object on first use and return the same instance
	 * after that, so the table and the methods of this class share one model, one renderer and one
	 * editor per column type.
	 */
	private MyTableModel getMyTableModel()
	{
		if (tableModel == null)
		{
			tableModel = new MyTableModel();
		}
		return tableModel;
	}

	private KeywordCodeEditor getKeywordCodeEditor() {
		if ( keywordCodeEditor==null )
			keywordCodeEditor = new KeywordCodeEditor();
		return keywordCodeEditor;   
	}
	private KeywordCodeRenderer getKeywordCodeRenderer() {
		if ( keywordCodeRenderer == null )
			keywordCodeRenderer = new KeywordCodeRenderer();
		return keywordCodeRenderer;   
	}
	public StringCriteriaCellRenderer getStringCriteriaCellRenderer(){
		if ( stringCriteriaCellRenderer==null )
			stringCriteriaCellRenderer = new StringCriteriaCellRenderer();
		return stringCriteriaCellRenderer;   
	}
	
	
	public StringCriteriaCellEditor getStringCriteriaCellEditor() {
		if ( stringCriteriaCellEditor == null )
			stringCriteriaCellEditor = new StringCriteriaCellEditor();
		return stringCriteriaCellEditor;   
	}
	
	/**
	 * Row height is the larger of the two renderers' preferred heights, so neither the combo box
	 * nor the label is clipped. Editors and renderers are registered by column class, which
	 * MyTableModel.getColumnClass maps to the remove, keyword and coded-value columns. The keyword
	 * column starts at 50 pixels until setLookups widens it, and the remove column is held at 30
	 * pixels.
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
			jTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			jTable.setModel(getMyTableModel());
			
			int heightKeywordRenderer = getKeywordCodeRenderer().getPreferredSize().height;
			int heightStringCriteriaCellRenderer = getStringCriteriaCellRenderer().getPreferredSize().height;
			jTable.setRowHeight( Math.max(heightKeywordRenderer, heightStringCriteriaCellRenderer) );
			TableColumnModel columnModel = jTable.getColumnModel();
			columnModel.getColumn( MyTableModel.COL_KEYWORD ).setPreferredWidth(50);
			
			columnModel.getColumn( MyTableModel.COL_REMOVE ).setPreferredWidth(30);
			columnModel.getColumn( MyTableModel.COL_REMOVE ).setMaxWidth(30);
			
			jTable.setDefaultEditor(String.class, getKeywordCodeEditor());
			jTable.setDefaultRenderer(String.class, getKeywordCodeRenderer());
			jTable.setDefaultEditor(StringCriteria.class, getStringCriteriaCellEditor());
			jTable.setDefaultRenderer(StringCriteria.class, getStringCriteriaCellRenderer());
			
			
			ButtonEditor buttonRemoveEditor = new ButtonEditor();
			jTable.setDefaultEditor( MyTableModel.ButtonRemove.class, buttonRemoveEditor );
			// The pressed row is used directly as the model index of the row to remove; the empty
			// row never reaches here because its remove cell is not editable.
			buttonRemoveEditor.addListener(new ButtonEditor.Listener() {
				@Override
				public void buttonPressed(int row, int col, Object value) {
					getMyTableModel().removeRow(row);
				}
				
			});
			jTable.setDefaultRenderer( MyTableModel.ButtonRemove.class, new ButtonRenderer() );
			
		}
		return jTable;
	}

	private JScrollPane getJScrollPane()
	{
		if (jScrollPane == null)
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
			jScrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * Sets up the titled border and puts the scrolling table in the centre; any Throwable raised
	 * while building the components is passed to handleException.
	 */
	private void initialize()
	{
		try {
			this.setName("KeywordCriteriaEditor");
			this.setBorder(new TitledBorder("Keywords"));
			this.setLayout(new BorderLayout());
			this.add(getJScrollPane(), BorderLayout.CENTER);
			this.setPreferredSize(new Dimension(400, 100));
		} catch (Throwable t)
		{
			handleException(t);
		}
	}

	/**
	 * Passes the error to the application's shared handler instead of letting it escape the
	 * constructor.
	 */
	private void handleException(Throwable exception)
	{
		JanisErrorHandler.catchError(exception);
	}

}
