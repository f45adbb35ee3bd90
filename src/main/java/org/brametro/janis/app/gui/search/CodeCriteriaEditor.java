/*
 * Abstract Swing panel that edits a code search criterion in one of two styles: a card layout that
 * switches between a free text field and an editable combo box, or a scrolled list. The combo and
 * the list share one SearchComboModel, filled by setLookups with the codes sorted in a TreeSet. An
 * empty lookup set shows the text field card and a non-empty one shows the combo. setCriteria
 * pushes a CodeCriteria into every widget and remembers it so the list selection can be reapplied
 * after the lookups change. updateCriteria reads the widget chosen by the current style and mode
 * and passes the text, item or selected values to subclass hooks, which also receive the combo and
 * list events routed by the inner handler.
 */
package org.brametro.janis.app.gui.search;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.app.gui.tools.renderers.CodeRenderer;
import org.brametro.janis.data.BasicStringCode;
import org.brametro.janis.data.Code;
import org.brametro.janis.database.search.CodeCriteria;
import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.tools.JComboBoxToolbox;

public abstract class CodeCriteriaEditor extends JPanel implements CriteriaEditor {

    private static final Logger logger = Logger.getLogger(CodeCriteriaEditor.class);

    /**
     * The widgets are built lazily by their getters and these fields stay null until the first
     * getter call, so other code should reach them through the getters.
     */
    private JComboBox           jComboBox              = null;

    private JTextField          jTextField             = null;

    private JList               jList                  = null;

    private JScrollPane         jScrollPane            = null;

    /**
     * Style determines which type of edition should be provided. If none is
     * given, default style will be set.
     */
    public static final int     TEXTFIELD_COMBO        = 1;

    /**
     * List style: one JList in a vertical scroll pane, using the JList default selection mode,
     * which allows several rows to be picked.
     */
    public static final int     LIST                   = 2;

    /**
     * initialize() reads this value from the constructor before any subclass code runs, so a
     * different style must be applied later through setStyle.
     */
    protected int               style                  = TEXTFIELD_COMBO;

    protected static final int  MODE_TEXTFIELD         = 1;

    protected static final int  MODE_COMBO             = 2;

    /**
     * Only meaningful in TEXTFIELD_COMBO style. It starts as the text field, which matches
     * CardLayout showing the first card added in initializeTextfieldCombo.
     */
    protected int               currentMode            = MODE_TEXTFIELD;

    /**
     * The last set given to setLookups, kept only to detect repeated calls with an equal set.
     */
    private Set<? extends Code> lookups                = null;

    /**
     * One model backs both the combo and the list. It is created in initialize before any widget
     * getter runs, because getJComboBox and getJList install it.
     */
    private SearchComboModel    lookupsModel           = null;

    /**
     * This code criteria will be used to select list items in list mode, each
     * time lookups are refreshed.
     */
    private CodeCriteria        codeCriteriaSelectionToRestore = null;

    /**
     * Created on the first getEventSender call and shared by addListener, removeListener and the
     * subclasses that fire events.
     */
    private CriteriaEditorEventSender eventSender             = null;

    /**
     * Class handling all item events
     */
    class ItemEventHandler implements FocusListener, ItemListener, ListSelectionListener {

        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
            if (e.getSource() == getJComboBox()) {
                comboFocusLost(e);
            }
        }

        public void itemStateChanged(ItemEvent e) {
            if (e.getSource() == getJComboBox()) {
                comboItemEvent(e);
            }
        }

        public void valueChanged(ListSelectionEvent e) {
            if (e.getSource() == getJList()) {
                // Row 0 holds the model's placeholder entry, which the comments in updateCriteria
                // call the dumb object. getSelectedIndices is ascending, so selecting rows 0 and 3
                // together clears both, and that clearing fires a further event with an empty
                // selection.
                int[] selected = jList.getSelectedIndices();
                if (selected.length > 0 && selected[0] == 0) {
                    jList.clearSelection();
                }
                // Only the final event of a selection gesture reaches the subclass, so dragging
                // across five rows gives one callback rather than five.
                if (!e.getValueIsAdjusting()) {
                    listSelectionEvent(e);
                }
            }
        }
    }

    private final ItemEventHandler itemEventHandler = new ItemEventHandler();

    /**
     * This is the default constructor
     */
    public CodeCriteriaEditor() {
        super();
        initialize();
    }

    /**
     * Clears all three widgets whatever the style; index -1 empties the combo selection. The
     * remembered criteria used by updateListSelection is kept.
     */
    public void reset() {
        getJTextField().setText("");
        getJComboBox().setSelectedIndex(-1);
        getJList().clearSelection();
    }

    /**
     * JPanel.setEnabled does not cascade to children, so each widget is switched explicitly,
     * including those not currently displayed.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getJTextField().setEnabled(enabled);
        getJComboBox().setEnabled(enabled);
        getJList().setEnabled(enabled);
    }

    /**
     * A null criteria is rejected and any type other than CodeCriteria fails the cast. The code
     * string goes to both the text field and the combo so whichever card setMode shows next
     * already holds it, and the criteria is remembered so a later setLookups in list style can
     * reselect it.
     */
    public void setCriteria(SearchCriteria criteria) {
        if (criteria == null)
            throw new NullPointerException("criteria is null");
        CodeCriteria codeCriteria = (CodeCriteria) criteria;
        getJTextField().setText(codeCriteria.getCodeStr());
        getJComboBox().setSelectedItem(codeCriteria.getCodeStr());
        codeCriteriaSelectionToRestore = codeCriteria;
        updateListSelection(codeCriteria);
    }

    /**
     * Updated list selection according to given code criteria.
     * 
     * @param codeCriteria
     */
    private void updateListSelection(CodeCriteria codeCriteria) {
        // An empty criteria leaves the current list selection untouched rather than clearing it.
        if (codeCriteria.isEmpty())
            return;
        Set<Integer> indicesSet = new HashSet<Integer>();
        // Every model row is scanned; rows that are not Code, such as the placeholder, are
        // skipped, and the criteria's match decides which rows are selected.
        for (int i = 0; i < lookupsModel.getSize(); i++) {
            Object o = lookupsModel.getElementAt(i);
            if (o instanceof Code) {
                Code c = (Code) o;
                if (codeCriteria.match(c)) {
                    indicesSet.add(i);
                }
            }
        }
        // With no match the array is empty, and setSelectedIndices with an empty array clears the
        // list selection.
        int[] indices = new int[indicesSet.size()];
        int i = 0;
        for (Integer index : indicesSet) {
            indices[i++] = index;
        }
        getJList().setSelectedIndices(indices);
        // Scrolls so that a selected row is visible after the selection is applied.
        if (indices.length > 0) {
            getJList().ensureIndexIsVisible(indices[0]);
        }
    }

    /**
     * The style picks the widget to read. In TEXTFIELD_COMBO the visible card decides: the text
     * field passes its raw text, the combo passes its selected item. In LIST the selected values
     * go to the array hook.
     */
    public void updateCriteria(SearchCriteria searchCriteria) throws EditorException {
        switch (style) {
        case TEXTFIELD_COMBO:
            switch (currentMode) {
            case MODE_TEXTFIELD:
                updateCriteria(searchCriteria, getJTextField().getText());
                break;
            case MODE_COMBO:
                updateCriteria(searchCriteria, JComboBoxToolbox.getSelectedItem(getJComboBox()));
                break;
            default:
                throw new IllegalStateException("Unexpected mode : " + currentMode);
            }
            break;
        case LIST:
            if (lookupsModel.getSize() > 1) {
                // There are at least 2 objects in the lookups and so, other
                // items than the dumb one. Therefore list selection is
                // correct.
                updateCriteria(searchCriteria, getJList().getSelectedValues());
            }
            else {
                // There is only one object of the lookups : dumb object. Thus
                // there is no specific code to search.
                CodeCriteria critToUpdate = (CodeCriteria) searchCriteria;
                // Copies the criteria last given to setCriteria into the target, so a search made
                // while there are no lookups keeps that criteria instead of one built from an
                // empty list.
                critToUpdate.initWith( codeCriteriaSelectionToRestore );
            }
            break;
        default:
            throw new IllegalStateException("Unexpected style : " + style);
        }
    }

    /**
     * Updates serch criteria according to selected items.
     * 
     * @param searchCriteria
     *            criteria to update
     * @param selectedItems
     *            selected items from the JList
     */
    protected abstract void updateCriteria(SearchCriteria searchCriteria, Object[] selectedItems)
                                                                                                 throws EditorException;

    /**
     * Updates serch criteria according to selected item.
     * 
     * @param searchCriteria
     *            criteria to update
     * @param selectedItem
     *            selected item in the combobox
     * @throws EditorException
     */
    protected abstract void updateCriteria(SearchCriteria   searchCriteria,
                                           Object           selectedItem) throws EditorException;

    /**
     * Set the codes that will be proposed to the user. These codes are stored as
     * strings for construction, a temporary Set of Code objects will be created.
     * 
     * @param lookups
     *            codes
     */
    public void setLookupsStrings(Set<String> lookups) {
        // Each string is wrapped as a BasicStringCode before delegating. A null set fails in this
        // loop with a NullPointerException, whereas setLookups accepts null.
        Set<BasicStringCode> lookupsCodes = new HashSet<BasicStringCode>();
        for (String s : lookups) {
            lookupsCodes.add(new BasicStringCode(s));
        }
        setLookups(lookupsCodes);
    }

    /**
     * Set the codes that will be proposed to the user.
     * 
     * @param lookups
     *            codes
     */
    public void setLookups(Set<? extends Code> lookups) {
        // Returns early when both sets are null or the sets are equal. Set.equals compares
        // elements, so passing a new set with the same codes changes neither the model nor the
        // selection.
        Set<? extends Code> oldValue = this.lookups;
        if (oldValue == null) {
            if (lookups == null) {
                // old value and new value are null. No change.
                return;
            }
        }
        else if (lookups != null) {
            if (oldValue.equals(lookups)) {
                // old equals new. No change.
                return;
            }
        }
        this.lookups = lookups;

        // Null and empty are treated alike. In TEXTFIELD_COMBO the text field card is shown, and
        // setMode copies the combo's current item into it.
        if (lookups == null || lookups.isEmpty()) {
            lookupsModel.setContent(Collections.EMPTY_SET);
            switch (style) {
            case TEXTFIELD_COMBO:
                setMode(MODE_TEXTFIELD);
                break;
            case LIST:
                break;
            default:
                logger.error("Unexpected style : " + style);
            }
        }
        else {
            // The TreeSet copy sorts the codes by their natural ordering, so each code must be
            // comparable with the others or the constructor throws ClassCastException.
            lookupsModel.setContent( new TreeSet<Code>(lookups) );
            switch (style) {
            case TEXTFIELD_COMBO:
                Object currentSelection = getJComboBox().getSelectedItem();

                // If not already one of the item, reinitilize combo selection
                if (currentSelection instanceof Code) {
                    if (!lookups.contains(currentSelection)) {
                        getJComboBox().setSelectedItem(null);
                    }
                }
                // One extra row is allowed for the placeholder entry, capped at 20: 5 codes give 6
                // visible rows, 40 codes give 20.
                getJComboBox().setMaximumRowCount(Math.min(lookups.size() + 1, 20));
                setMode(MODE_COMBO);
                break;
            case LIST:
                // New model content changes the row indexes, so the remembered criteria is matched
                // again against the new rows.
                if ( codeCriteriaSelectionToRestore != null ) {
                    updateListSelection(codeCriteriaSelectionToRestore);
                }
                break;
            default:
                logger.error("Unexpected style : " + style);
            }
        }
    }

    /**
     * Set edition style.
     * 
     * @param newStyle
     *            new style to use
     */
    public void setStyle(int newStyle) {
        // Rebuilds the panel only when the style actually changes. An unknown value is stored and
        // logged while the panel keeps its current layout.
        if (newStyle == style) {
            // No change
            return;
        }
        style = newStyle;
        switch (style) {
        case TEXTFIELD_COMBO:
            initializeTextfieldCombo();
            break;
        case LIST:
            initializeList();
            break;
        default:
            logger.error("Unexpected style : " + style);
        }
    }

    public int getStyle() {
        return style;
    }

    /**
     * Set the string that will wildcard all responses.
     * 
     * @param wilcardLabel
     *            wildcard
     */
    public void setWildcardLabel(String wilcardLabel) {
        lookupsModel.setWildcard(wilcardLabel);
    }

    /**
     * Set the current mode so that the CardLayout knows what to show.
     * 
     * @param mode
     *            mode to set
     */
    private void setMode(int mode) {
        // With an unchanged mode nothing is copied, so the text in the hidden widget is not
        // overwritten.
        if (mode == currentMode) {
            // No change.
            return;
        }
        currentMode = mode;
        switch (mode) {
        case MODE_TEXTFIELD:
            ((CardLayout) getLayout()).show(this, getJTextField().getName());
            // Carries the combo's value into the text field so switching cards keeps what the user
            // saw; a null item becomes an empty field.
            Object item = getJComboBox().getSelectedItem();
            if (item != null) {
                getJTextField().setText(item.toString());
            }
            else {
                getJTextField().setText("");
            }
            break;
        case MODE_COMBO:
            ((CardLayout) getLayout()).show(this, getJComboBox().getName());
            // The field text becomes the combo's selected item as a plain String, which the
            // subclass hooks must be ready to receive.
            String text = getJTextField().getText();
            getJComboBox().setSelectedItem(text);
            break;
        default:
            // Only MODE_TEXTFIELD and MODE_COMBO are valid; any other value is a programming error
            // and is thrown.
            throw new RuntimeException("Unkown mode : " + mode);
        }

    }

    public void addListener(CriteriaEditorListener listener) {
        getEventSender().addListener(listener);
    }

    public void removeListener(CriteriaEditorListener listener) {
        getEventSender().removeListener(listener);
    }

    protected CriteriaEditorEventSender getEventSender() {
        if (eventSender == null) {
            eventSender = new CriteriaEditorEventSender(this);
        }
        return eventSender;
    }

    /**
     * Called by ItemEventHandler for events whose source is the combo or the list;
     * listSelectionEvent is called only once the list selection has stopped adjusting.
     */
    protected abstract void comboFocusLost(FocusEvent e);

    protected abstract void comboItemEvent(ItemEvent e);

    protected abstract void listSelectionEvent(ListSelectionEvent e);

    /**
     * This method initializes this
     */
    private void initialize() {
        setName("CodeCriteriaEditor");
        // The model must exist before initializeTextfieldCombo or initializeList calls a widget
        // getter, because those getters install it.
        lookupsModel = new SearchComboModel();
        switch (style) {
        case TEXTFIELD_COMBO:
            initializeTextfieldCombo();
            break;
        case LIST:
            initializeList();
            break;
        default:
            logger.error("Unexpected style : " + style);
        }

    }

    private void handleException(Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }

    private void initializeTextfieldCombo() {
        try {
            // Both initializers start from an empty panel, and each removes the item listener from
            // an existing combo first, so rebuilding the text and combo layout never registers the
            // handler twice.
            removeAll();

            if (jComboBox != null) {
                jComboBox.removeItemListener(itemEventHandler);
            }

            // Cards are keyed by the component names set in the getters. CardLayout shows the
            // first card added, the text field, matching the default currentMode.
            setLayout(new CardLayout());
            add(getJTextField(), getJTextField().getName());
            add(getJComboBox(), getJComboBox().getName());

            getJComboBox().addItemListener(itemEventHandler);

        }
        catch (Throwable exception) {
            // Any failure while building the layout goes to JanisErrorHandler instead of escaping
            // from the constructor or from setStyle.
            handleException(exception);
        }
    }

    private void initializeList() {
        try {
            removeAll();

            if (jComboBox != null) {
                jComboBox.removeItemListener(itemEventHandler);
            }

            // The list layout shows only the scroll pane wrapping the list; the text field and
            // combo are removed from the panel.
            setLayout(new BorderLayout());
            add(getJScrollPane(), BorderLayout.CENTER);

            getJList().addListSelectionListener(itemEventHandler);
        }
        catch (Throwable exception) {
            handleException(exception);
        }
    }

    /**
     * This method initializes jTextField
     * 
     * @return javax.swing.JTextField
     */
    protected JTextField getJTextField() {
        if (jTextField == null) {
            try {
                jTextField = new JTextField();
                jTextField.setName("JTextField");
            }
            catch (Throwable exception) {
                handleException(exception);
            }
        }
        return jTextField;
    }

    /**
     * This method initializes jComboBox
     * 
     * @return javax.swing.JComboBox
     */
    protected JComboBox getJComboBox() {
        if (jComboBox == null) {
            try {
                jComboBox = new JComboBox();
                jComboBox.setName("JComboBox");
                // Editable so the user can type values that are not in the lookups. A typed value
                // becomes the selected item as a String, which IntCodeCriteriaEditor maps back to
                // a matching code.
                jComboBox.setEditable(true);
                jComboBox.setRenderer(new CodeRenderer(false));
                jComboBox.setModel(lookupsModel);
            }
            catch (Throwable exception) {
                handleException(exception);
            }
        }
        return jComboBox;
    }

    /**
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            try {
                jScrollPane = new JScrollPane();
                jScrollPane.setName("JScrollPane");
                // Long entries are cut off at the panel width instead of scrolling sideways.
                jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                jScrollPane.setViewportView(getJList());
            }
            catch (Throwable exception) {
                handleException(exception);
            }
        }
        return jScrollPane;
    }

    /**
     * This method initializes jList
     * 
     * @return javax.swing.JList
     */
    protected JList getJList() {
        if (jList == null) {
            try {
                jList = new JList();
                jList.setName("JList");
                jList.setCellRenderer(new CodeRenderer(false));
                jList.setModel(lookupsModel);
            }
            catch (Throwable exception) {
                handleException(exception);
            }
        }
        return jList;
    }

}
