/*
 * A table cell renderer and clipboard source for AbstractValue objects, both using the
 * DecimalFormat given at construction. Cells show the text from ValueFormat.formatBestUnit, with
 * the plain toString as a tooltip only when the two differ, and empty values show a dash. Copying
 * gives a Value's BigDecimal formatted directly, an empty string for EmptyValue and null, and
 * toString(decimalFormat) for other kinds.
 */
package org.brametro.janis.app.gui.tools.renderers;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.EmptyValue;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;
import org.brametro.tools.ClipboardRenderer;

/**
 * Table renderer for value objects
 */
public class ValueRenderer extends DefaultTableCellRenderer implements ClipboardRenderer
{
	private final static Logger logger = Logger.getLogger(ValueRenderer.class);

	/**
	 * The decimal format to use for formatting numeric values
	 */
	private final DecimalFormat decimalFormat;

	/**
	 * Constructor that takes a decimal format to use for formatting numeric values
	 * @param decimalFormat The decimal format to use for formatting numeric values
	 */
	public ValueRenderer(DecimalFormat decimalFormat)
	{
		this.decimalFormat = decimalFormat;
	}
	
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
			if(!(value instanceof AbstractValue))
			{
				logger.error("value not instance of AbstractValue ! ["+value.getClass()+"]");
			}
			else
			{
				AbstractValue av = (AbstractValue)value;
				
				String formattedStr;
				String rawStr;
				
				// An empty value gets "-" in the cell and "(empty)" as the plain text, so the
				// tooltip check below always shows "(empty)" for it.
				if (av.isEmpty())
				{
					formattedStr = "-";
					rawStr = "(empty)";
				}
				else
				{
					formattedStr = ValueFormat.formatBestUnit(av, decimalFormat);
					rawStr = av.toString();
				}

				v=formattedStr;
				// The tooltip is cleared when it would repeat the cell text; for example, a value
				// whose formatted and plain text are the same gets no tooltip, and one left over
				// from an earlier cell is not shown.
				setToolTipText(formattedStr.equals(rawStr) ? null : rawStr);
			}
		}

		return super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
	}

	/**
	 * @see org.brametro.tools.ClipboardRenderer#getClipboardStr(java.lang.Object)
	 */
	public String getClipboardStr(Object value)
	{
		if(value==null)
			return "";

		if(!(value instanceof AbstractValue))
		{
			logger.error("value not instance of AbstractValue ! ["+value.getClass()+"]");
			return String.valueOf(value);
		}
		else
		{
			AbstractValue av = (AbstractValue)value;
			
			// A Value is taken as a BigDecimal in its own dimension and formatted without
			// formatBestUnit, so the copied number can differ from what the cell shows.
			if(av instanceof Value)
			{
				final Value v = (Value)av;
				
				final BigDecimal bd = v.bigDecimalValue(v.getDimension());
				// Only the number is formatted here; the code adds no unit text.
				return decimalFormat.format(bd);
			}
			else if(av instanceof EmptyValue)
				return "";
			else
				return av.toString(decimalFormat);
		}
	}
}
