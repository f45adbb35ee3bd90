/*
 * A table cell renderer that shows a ResonanceMaterialId by its toString text, with its long name
 * as the tooltip; null becomes a dash with the tooltip "no value", and any other type is logged as
 * an error and shown unchanged.
 */
package org.brametro.janis.app.gui.tools.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;
import org.brametro.janis.database.endf.ResonanceMaterialId;

/**
 * Table renderer for resonance materials
 */
public class ResonanceMaterialIdRenderer extends DefaultTableCellRenderer
{
	private static final Logger logger = Logger.getLogger(ResonanceMaterialIdRenderer.class);

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Object v = value;

		//if null, replace with '-'
		if(value==null)
		{
			v="-";
			setToolTipText("no value");
		}
		else
		{
			if(!(value instanceof ResonanceMaterialId))
			{
				logger.error("value not instance of ResonanceMaterialId ! ["+value.getClass()+"]");
			}
			else
			{
				ResonanceMaterialId id = (ResonanceMaterialId)value;
				v = id.toString();
				
				// The long name only appears on hover, so the cell stays as narrow as the short id
				// text.
				setToolTipText(id.getLongName());
			}
		}

		return super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
	}
}
