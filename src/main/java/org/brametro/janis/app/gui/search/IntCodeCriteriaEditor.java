/*
 * Code editor that turns combo text, combo items or list values into IntegerCriteria points. When
 * a typed combo value parses as an integer, it is replaced by the IntCode with that value from the
 * shared model. Each new combo selection builds a fresh criteria and fires it to listeners. The
 * focus and list hooks do nothing.
 */
package org.brametro.janis.app.gui.search;

import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;

import javax.swing.event.ListSelectionEvent;

import org.apache.log4j.Logger;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.data.IntCode;
import org.brametro.janis.database.search.IntegerCriteria;
import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.tools.JComboBoxToolbox;

public class IntCodeCriteriaEditor extends CodeCriteriaEditor {

    private static final Logger logger = Logger.getLogger(IntCodeCriteriaEditor.class);

    public IntCodeCriteriaEditor() {
    }

    public void setIntegerCriteria(IntegerCriteria integerCriteria) {
        setCriteria(integerCriteria);
    }

    protected void updateCriteria(SearchCriteria criteria,
                                  Object[] selectedItems) throws EditorException {
        // The reset makes the criteria hold only the current selection. Integer and IntCode items
        // add their values, while null and other items are logged and skipped; for example
        // [IntCode 3, "x", Integer 7] gives the points 3 and 7.
        IntegerCriteria crit = (IntegerCriteria) criteria;
        crit.reset();
        for (int i = 0; i < selectedItems.length; i++) {
            Object item = selectedItems[i];
            if (item == null) {
                logger.warn("Null selected item (i=" + i + ")");
            }
            else if (item instanceof Integer) {
                crit.addPoint( (Integer) item );
            }
            else if (item instanceof IntCode) {
                crit.addPoint( ((IntCode) item).getIntValue() );
            }
            else {
                logger.warn("Unexpected class : " + item.getClass());
            }
        }
    }

    protected void updateCriteria(SearchCriteria criteria, Object selectedItem)
            throws EditorException {
        IntegerCriteria crit = (IntegerCriteria) criteria;
        crit.reset();
        // After the reset, a null item leaves the criteria without points. Any object that is
        // neither Integer nor IntCode is treated as pattern text, and a parse failure is reported
        // against the text field even when the text came from the combo.
        if (selectedItem == null) {
            logger.warn("Null selected item");
        }
        else if (selectedItem instanceof Integer) {
            crit.addPoint( (Integer) selectedItem );
        }
        else if (selectedItem instanceof IntCode) {
            crit.addPoint( ((IntCode) selectedItem).getIntValue() );
        }
        else {
            // Any other item is parsed from its text
            String text = selectedItem.toString();
            try {
                crit.setPatterns(text);
            }
            catch (IllegalArgumentException e) {
                throw new EditorException("Please enter valid value\n" + e.getMessage(),
                        getJTextField());
            }
        }

    }

    protected void comboFocusLost(FocusEvent e) {
    }

    protected void comboItemEvent(ItemEvent e) {
        // A combo selection change sends DESELECTED for the old item and SELECTED for the new one,
        // so handling only SELECTED gives one notification per change.
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }

        Object selected = JComboBoxToolbox.getSelectedItem( getJComboBox() );
        if (selected instanceof String) {
            String selectedStr = (String) selected;
            try {
                // Typing "12" while the model holds an IntCode of value 12 selects that code
                // object. That selection fires another SELECTED event, which re-enters this method
                // with an IntCode and skips this branch. The loop does not stop at the first
                // match, so the last equal code wins.
                int selectedValue = Integer.parseInt(selectedStr);
                SearchComboModel model = (SearchComboModel) getJComboBox().getModel();
                for (int i = 0; i < model.getSize(); i++) {
                    Object item = model.getElementAt(i);
                    if (item instanceof IntCode) {
                        IntCode codeItem = (IntCode) item;
                        if (codeItem.getIntValue() == selectedValue) {
                            getJComboBox().setSelectedItem(codeItem);
                        }
                    }
                }
            }
            catch (NumberFormatException e1) {
                // Not a number: the typed text is kept as is
            }
        }
        
        try {
            // Builds a throwaway criteria from whichever widget the current mode shows and sends
            // it to listeners. If that value cannot be parsed, a new unfilled criteria with the
            // same constructor arguments is sent instead, so listeners still hear of the change.
            IntegerCriteria dummyCriteria = new IntegerCriteria(0, 9999); 
            updateCriteria( dummyCriteria );
            getEventSender().fireCriteriaChanged( dummyCriteria );
        }
        catch (EditorException ex) {
            IntegerCriteria emptyCriteria = new IntegerCriteria(0, 9999);
            getEventSender().fireCriteriaChanged( emptyCriteria );
        }
    }

    protected void listSelectionEvent(ListSelectionEvent e) {
    }

    /**
     * Set the number of columns of the textfield.
     * 
     * @param columns
     *            number of columns to display in the textfield
     */
    public void setColumns(int columns) {
        // Affects only the preferred width of the text field card; the combo keeps its own size.
        getJTextField().setColumns(columns);
    }

}
