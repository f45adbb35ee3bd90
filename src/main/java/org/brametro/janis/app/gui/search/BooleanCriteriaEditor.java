/*
 * Edits a BooleanCriteria search criterion with a single checkbox. setCriteria copies the
 * criterion's value into the checkbox, updateCriteria writes the checkbox state back into a
 * criterion, and reset clears it. The checkbox is created lazily and placed on the west side of a
 * BorderLayout.
 */
package org.brametro.janis.app.gui.search;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.database.search.BooleanCriteria;
import org.brametro.janis.database.search.SearchCriteria;

public class BooleanCriteriaEditor extends JPanel implements CriteriaEditor {
    private static final Logger logger = Logger.getLogger(BooleanCriteriaEditor.class);

    private JCheckBox jCheckBox = null;

    /**
     * Constructor.
     */
    public BooleanCriteriaEditor() {
        super();
        initialize();
    }

    private void handleException(final Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }

    /**
     * Initialize the class.
     */
    private void initialize() {
        setName("BooleanCriteriaEditor");
        setSize(155, 26);
        setLayout(new BorderLayout());
        add(getJCheckBox(), BorderLayout.WEST);
    }

    /**
     * This method initializes jCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    protected JCheckBox getJCheckBox() {
        if (jCheckBox == null)
            try {
                jCheckBox = new JCheckBox();
                // Creation errors go to the error handler, and null can then be returned.
                jCheckBox.setName("JComboBox");
            } catch (final Throwable ivjExc) {
                handleException(ivjExc);
            }

        return jCheckBox;
    }

    public void setText(final String text) {
        getJCheckBox().setText(text);
    }

    /**
     * Typed entry point that only forwards to setCriteria.
     */
    public void setBooleanCriteria(final BooleanCriteria booleanCriteria) {
        setCriteria(booleanCriteria);
    }

    @Override
    public void updateCriteria(final SearchCriteria searchCriteria) throws EditorException {
        // The cast throws ClassCastException for any other criteria type, unlike setCriteria,
        // which only logs a warning.
        final BooleanCriteria crit = (BooleanCriteria) searchCriteria;
        crit.setBoolean(getJCheckBox().isSelected());
    }

    @Override
    public void reset() {
        getJCheckBox().setSelected(false);
    }

    @Override
    public void setCriteria(final SearchCriteria criteria) {
        // A null criterion leaves the checkbox unchanged.
        if (criteria == null)
            return;
        // A criterion of the wrong type is logged and ignored, and the checkbox keeps its current
        // state.
        if (!(criteria instanceof BooleanCriteria))
            logger.warn("Unexpected class : " + criteria.getClass());
        else {
            final BooleanCriteria booleanCriteria = (BooleanCriteria) criteria;
            getJCheckBox().setSelected(booleanCriteria.isTrue());
        }
    }

    /**
     * Enables or disables only the checkbox; the panel's own enabled state is left unchanged.
     */
    public void setEnabledCriteriaEditor(final boolean newState) {
        getJCheckBox().setEnabled(newState);
    }
}
