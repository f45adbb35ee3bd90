/*
 * A table cell renderer that shows a CINDA_Reference as its CINDA string, with the reference's own
 * tooltip. Null shows as a dash with the tooltip "no value", and any other type is logged as an
 * error and passed through unchanged. Colours are reset from the table on every call before any
 * change is made for rarely used references.
 */
package org.brametro.janis.app.gui.tools.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;
import org.brametro.janis.format.cinda.data.reference.CINDA_Reference;
import org.brametro.tools.ColorToolbox;

/**
 * Table renderer for references cinda
 */
public class CINDA_ReferenceRenderer extends DefaultTableCellRenderer
{
	private static final Logger logger = Logger.getLogger(CINDA_ReferenceRenderer.class);
	
	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Object v = value;
		
		// DefaultTableCellRenderer's setForeground and setBackground also keep the colours it
		// paints unselected cells with, so resetting them on every call stops a lighter colour
		// from one cell carrying over to the next.
		if(isSelected)
		{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else
		{
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
	
		//if null, replace with '-'
		if(value==null)
		{
			v="-";
			setToolTipText("no value");
		}
		else
		{
			if(!(value instanceof CINDA_Reference))
			{
				logger.error("value not instance of CINDA_Reference ! ["+value.getClass()+"]");
			}
			else
			{
				CINDA_Reference reference = (CINDA_Reference)value;
				v = reference.getCINDAString();
				
				// For rarely used references, the colour below is computed with the current
				// foreground at 0.0 and the background at 1.0, taken at 0.5; both were just reset
				// from the table, so the result follows the selection state.
				setToolTipText(reference.getTableTooltip());
				
				// if the reference is of a rarely used type, render in lighter colour
				if (reference.isRarelyUsed())
					setForeground(ColorToolbox.rgbGradient(0.0,getForeground(),1.0,getBackground(),0.5) );
			}
		}
	
		// v is the dash, the CINDA string, or the unexpected object itself, which the superclass
		// shows through its toString.
		return super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
	}
}
