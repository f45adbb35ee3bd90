/*
 * A table cell renderer that shows a LabId by its lab code, with the LabId's full toString text as
 * the tooltip; null shows as a dash with the tooltip "no value", and any other type is logged and
 * passed on unchanged. Colours are left to DefaultTableCellRenderer.
 */
package org.brametro.janis.app.gui.tools.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;
import org.brametro.janis.data.labs.LabId;

/**
 * Table renderer for shortname's labid objects
 */
public class LabIdRenderer extends DefaultTableCellRenderer
{
	private static final Logger logger = Logger.getLogger(LabIdRenderer.class);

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
			if(!(value instanceof LabId))
			{
				logger.error("value not instance of LabId ! ["+value.getClass()+"]");
			}
			else
			{
				LabId id = (LabId)value;
				v = id.getLabCode();
				
				setToolTipText(id.toString());
			}
		}

		// The superclass sets the text from v with toString, so a wrong type still shows its own
		// text.
		return super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
	}
}
