package org.brametro.janis.app.gui.tools.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;
import org.brametro.janis.data.LongString;
import org.brametro.tools.MultiLineToolTipUI;

/**
 * Table renderer for long string objects
 */
public class LongStringRenderer extends DefaultTableCellRenderer
{
	private static final Logger logger = Logger.getLogger(LongStringRenderer.class);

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
			// A value of the wrong type is logged and left unchanged, so the cell shows its
			// toString.
			if(!(value instanceof LongString))
			{
				logger.error("value not instance of LongString ! ["+value.getClass()+"]");
			}
			else
			{
				LongString ls = (LongString)value;
				v = ls.toString();				
				
				// check if there is any text to display
				if(ls.getLongString().length() > 0)
				{
					// use MultiLineToolTipUI to wrap the string
					MultiLineToolTipUI.setTooltip(this, ls.getLongString());				
				}
				else
					setToolTipText(null);
			}
		}
		
		return super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
	}
}
