/*
 * Date range editor built on AbstractRangeCriteriaEditor. setCriteria shows a DateRangeCriteria's
 * bounds in the inherited min and max text fields. updateCriteria joins the two trimmed fields as
 * "min-max" and lets the criteria decode that text, turning a decoding failure into an
 * EditorException pointing at the min field.
 */
package org.brametro.janis.app.gui.search;

import java.awt.LayoutManager;

import org.apache.log4j.Logger;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.database.search.DateRangeCriteria;
import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.janis.format.exfor.data.reference.EXFOR_ReferenceDate;

public class DateRangeCriteriaEditor extends AbstractRangeCriteriaEditor {
    
    private static final Logger logger = Logger.getLogger(DateRangeCriteriaEditor.class);

    /**
     * Holds the criteria last displayed, used as the old value of the property change event.
     */
    private DateRangeCriteria fieldDateRangeCriteria = new DateRangeCriteria();

    public DateRangeCriteriaEditor() {
        super();
    }

    public DateRangeCriteriaEditor(LayoutManager layout) {
        super(layout);
    }

    public DateRangeCriteriaEditor(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    public DateRangeCriteriaEditor(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    @Override
    public void updateCriteria(SearchCriteria searchCriteria) throws EditorException {
        DateRangeCriteria crit = (DateRangeCriteria) searchCriteria;
        // Fields " A" and "B " become "A-B". Two empty fields give just "-", and what that means
        // is left to decodeImpl.
        String strMin = getJTextFieldMin().getText().trim();
        String strMax = getJTextFieldMax().getText().trim();
        try {
            crit.decodeImpl( strMin + '-' + strMax );
        }
        catch (IllegalArgumentException e) {
            throw new EditorException( "Please enter a valid range for " + getVariableSymbol(),
                                       getJTextFieldMin() );
        }
    }

    @Override
    public void setCriteria(final SearchCriteria criteria) {
        // A null criteria is ignored and any other type is only logged, whereas CodeCriteriaEditor
        // throws on null.
        if (criteria == null) {
            return;
        }
        if (criteria instanceof DateRangeCriteria) {
            setDateRangeCriteria( (DateRangeCriteria) criteria );
        }
        else {
            logger.warn( "Unexpected class : " + criteria.getClass() );
        }
    }

    /**
     * Set data in order to update display.
     * 
     * @param dateRangeCriteria
     *            criteria to display
     */
    public void setDateRangeCriteria(DateRangeCriteria dateRangeCriteria) {
        DateRangeCriteria oldValue = fieldDateRangeCriteria;
        fieldDateRangeCriteria = dateRangeCriteria;
        // Listeners on "rangeCriteria" are told before the text fields change. A null argument is
        // stored and reported, then fails with NullPointerException at getMin.
        firePropertyChange( "rangeCriteria", oldValue, dateRangeCriteria );
        EXFOR_ReferenceDate min = dateRangeCriteria.getMin();
        getJTextFieldMin().setText(min != null ? min.toString() : "");
        EXFOR_ReferenceDate max = dateRangeCriteria.getMax();
        getJTextFieldMax().setText(max != null ? max.toString() : "");
    }

}
