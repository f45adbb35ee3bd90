/*
 * Stub subclass of SelectionTreeTableModel that declares no custom columns, so only the base
 * model's own columns exist. Because the custom column count is 0, every per-column hook throws if
 * called.
 */
package org.brametro.janis.ui.selection;

import java.io.Serializable;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;

@SuppressWarnings("synthetic-access")
class TestSelectionTreeTableModel extends SelectionTreeTableModel
{
	@Override
	protected Serializable[] createCustomValues(AbsoluteRefsProducerBits producerBits)
	{
		// A null result stands for having no custom values for any producer.
		return null;
	}

	@Override
	protected int getCustomColumnCount()
	{
		return 0;
	}

	@Override
	protected Class<?> getCustomColumnClass(int column)
	{
		// With zero custom columns, any column index passed here is out of range.
		throw new IllegalStateException("No custom columns"); //$NON-NLS-1$
	}

	@Override
	protected String getCustomColumnName(int column)
	{
		throw new IllegalStateException("No custom columns"); //$NON-NLS-1$
	}

	@Override
	protected boolean isCustomCellEditable(Object node, int column)
	{
		throw new IllegalStateException("No custom columns"); //$NON-NLS-1$
	}

	@Override
	protected void customValueChanged(AbsoluteRefs refs, int column, Object oldValue, Object newValue)
	{
		throw new IllegalStateException("No custom columns"); //$NON-NLS-1$
	}
	
}
