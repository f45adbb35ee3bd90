package org.brametro.janis.app.gui.weighting;

import org.brametro.janis.format.endf.data.weighting.BadGroupException;
import org.brametro.janis.format.endf.data.weighting.GroupSet;

/**
 * MixIn interface to be implemented by all GUI components aimed at building group structures.
 */
public interface GroupProducer
{
    /**
     * Sets the group structure which is being edited.
     * <p>The previous values are used to initialize
     * the widgets with the current values.
     * @param groupSet Edited group structure (can be null for new ones).
     */
    public void 	setEditedGroupSet(GroupSet groupSet);
    
    /**
     * Builds the interactivly specified multi-group structure.
     * @return Interactively built group structure.
     * @throws org.brametro.janis.format.endf.data.weighting.BadGroupException If the group structure
     *                          specified in the panel was not understood.
     */
    public GroupSet	createGroupSet() throws BadGroupException;
    
    /**
     * Sets the values based on the preference settings.
     */
    public void		initialValues();
    
    /**
     * Saves last-read values to the current preferences.
     */
    public void		saveValues();
}
