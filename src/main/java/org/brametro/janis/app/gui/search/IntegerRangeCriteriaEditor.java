/*
 * Integer range editor built on AbstractRangeCriteriaEditor. Each trimmed field must be empty or a
 * non-negative int; the two fields are then joined as "min-max" and decoded by
 * IntegerRangeCriteria. setCriteria shows a criteria's bounds in the two fields and fires a
 * property change.
 */
package org.brametro.janis.app.gui.search;

import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.database.search.IntegerRangeCriteria;
import org.brametro.janis.database.search.SearchCriteria;

public class IntegerRangeCriteriaEditor extends AbstractRangeCriteriaEditor {
    
    private static final Logger logger = Logger.getLogger(IntegerRangeCriteriaEditor.class);

    private IntegerRangeCriteria fieldIntegerRangeCriteria = new IntegerRangeCriteria();

    /**
     * Returns true or throws; callers ignore the return value. "" and "15" pass. "-3" gets the
     * positive-value message, which escapes because the catch handles only NumberFormatException.
     * "abc" or "99999999999", which overflows int, get the valid-value message.
     */
    private boolean validateField(JTextField field, String label) throws EditorException {
        String str = field.getText().trim();
        if ( str.isEmpty() ) {
            // By default, always accept empty field !
            return true;
        }
        try
        {
            int value = Integer.parseInt( str );
            if ( value < 0 ) {
                throw new EditorException("Please enter a positive value for " + getVariableSymbol()
                		+ " '" + label + "' field",
                        field);
            }
            return true;
        }
        catch ( NumberFormatException nfe )
        {
            throw new EditorException("Please enter a valid value for " + getVariableSymbol()
                    + " '" + label + "' field",
                    field);
        }
    }
    
    @Override
    public void updateCriteria(SearchCriteria searchCriteria) throws EditorException {
        IntegerRangeCriteria crit = (IntegerRangeCriteria) searchCriteria;
        // Validating first gives a message naming the faulty field. Only a decoding failure
        // afterwards is always blamed on the min field.
        validateField( getJTextFieldMin(), getLabelMin() );
        validateField( getJTextFieldMax(), getLabelMax() );
        String strMin = getJTextFieldMin().getText().trim();
        String strMax = getJTextFieldMax().getText().trim();
        // Fields "5" and "" become "5-". Because negatives are rejected, the joined text contains
        // only the single separating dash.
        try {
            crit.decodeImpl( strMin + '-' + strMax );
        }
        catch (IllegalArgumentException e) {
            throw new EditorException( "Please enter a valid value for " + getVariableSymbol()
            		+ " '" + getLabelMin() + "' field",
                    getJTextFieldMin());
        }
    }

    @Override
    public void setCriteria(SearchCriteria criteria) {
        // A null criteria is ignored and any other type is only logged.
        if (criteria == null) return;
        if (criteria instanceof IntegerRangeCriteria) {
            setIntegerRangeCriteria( (IntegerRangeCriteria) criteria );
        }
        else {
            logger.warn( "Unexpected class : " + criteria.getClass() );
        }
    }

    /**
     * Set data in order to update display.
     * 
     * @param integerRangeCriteria
     *            criteria to display
     */
    private void setIntegerRangeCriteria(IntegerRangeCriteria integerRangeCriteria) {
        IntegerRangeCriteria oldValue = fieldIntegerRangeCriteria;
        fieldIntegerRangeCriteria = integerRangeCriteria;
        // Listeners on "rangeCriteria" are told before the text fields change; a null bound is
        // shown as an empty field.
        firePropertyChange( "rangeCriteria", oldValue, integerRangeCriteria );
        Integer min = integerRangeCriteria.getMin();
        getJTextFieldMin().setText(min != null ? min.toString() : "");
        Integer max = integerRangeCriteria.getMax();
        getJTextFieldMax().setText( max != null ? max.toString() : "" );
    }

}
