package org.brametro.janis.app.gui.selection;

import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.AbsoluteRefsSet;

/**
 * A component showing refs (with their producer bits) that the user can select.
 */
public interface SelectionComponent {

	public void addRefs(AbsoluteRefsProducerBits arpb);

	public void addRefs(AbsoluteRefsProducerBitsSet arpbSet);

	public AbsoluteRefsProducerBitsSet getAllRefs();

	/**
	 * Unlike getAllRefs, the selection is returned without producer bits.
	 */
	public AbsoluteRefsSet getCurrentSelection();

	public void addSelectionListener(SelectionListener aListener);

	public void removeSelectionListener(SelectionListener aListener);
}
