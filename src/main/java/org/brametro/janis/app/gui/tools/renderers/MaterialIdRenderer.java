/*
 * A table cell renderer and clipboard source for MaterialId values. Cells show the id's toString
 * text with its long name as the tooltip, while null shows a dash with the tooltip "no value". For
 * other types, both paths log an error and fall back to String.valueOf, so the screen and the
 * clipboard agree except for null.
 */
package org.brametro.janis.app.gui.tools.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;
import org.brametro.janis.database.MaterialId;
import org.brametro.tools.ClipboardRenderer;

/**
 * Table renderer for materialids
 */
public class MaterialIdRenderer extends DefaultTableCellRenderer implements ClipboardRenderer
{
	private static final Logger logger = Logger.getLogger(MaterialIdRenderer.class);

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
			if(!(value instanceof MaterialId))
			{
				logger.error("value not instance of MaterialId ! ["+value.getClass()+"]");
				// Wrong types are turned into text here as well, matching what getClipboardStr
				// returns for them.
				v = String.valueOf(value);
			}
			else
			{
				MaterialId id = (MaterialId)value;
				v = id.toString();
				setToolTipText(id.getLongName());
			}
		}

		return super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
	}

	/**
	 * @see org.brametro.tools.ClipboardRenderer#getClipboardStr(java.lang.Object)
	 */
	public String getClipboardStr(Object value)
	{
		// Null copies as an empty string, not as the dash shown in the cell.
		if(value==null)
			return "";

		// not the right thing
		if(!(value instanceof MaterialId))
		{
			logger.error("value not instance of MaterialId ! ["+value.getClass()+"]");
			return String.valueOf(value);
		}
		else
		{
			MaterialId id = (MaterialId)value;
			// This gives the same text the cell shows for a MaterialId.
			return id.toString();
		}
	}

}
