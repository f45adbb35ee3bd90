package org.brametro.janis.app.gui.owndata;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.awt.event.MouseEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;

import org.brametro.math.units.CommonUnit;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Prefix;
import org.brametro.math.units.SIUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Units;
import org.brametro.math.units.UnknowUnitException;

/**
 * Editor of the unit of a column of pasted data: an editable combo box proposing the usual units
 * of nuclear data, where any unit symbol can be typed ("b/(sr.MeV)"). A symbol that is not
 * understood keeps the editor open with a red border.
 */
public class UnitCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final Border ERROR_BORDER = BorderFactory.createLineBorder(Color.RED);

	/** The units proposed in the list. */
	private static final Unit[] PROPOSED_UNITS = {
		NuclearUnit.ELECTRONVOLT,
		Prefix.KILO.unit(NuclearUnit.ELECTRONVOLT),
		Prefix.MEGA.unit(NuclearUnit.ELECTRONVOLT),
		NuclearUnit.BARN,
		Prefix.MILLI.unit(NuclearUnit.BARN),
		NuclearUnit.BARN.divide(SIUnit.STERADIAN),
		NuclearUnit.BARN.divide(NuclearUnit.ELECTRONVOLT),
		NuclearUnit.BARN.divide(Prefix.MEGA.unit(NuclearUnit.ELECTRONVOLT)),
		Unit.DIMENSIONLESS,
		Unit.PERCENT,
		CommonUnit.DEGREE,
		SIUnit.RADIAN,
		SIUnit.SECOND,
		Unit.ARBITRARY,
	};

	private final JComboBox comboBox;

	private final Border normalBorder;

	private Unit currentValue;

	public UnitCellEditor() {
		super();
		comboBox = new JComboBox();
		comboBox.setEditable(true);
		for (Unit unit : PROPOSED_UNITS) {
			comboBox.addItem(unit.getSymbol());
		}
		comboBox.addActionListener(this);
		normalBorder = comboBox.getBorder();
	}

	/** Editing starts on a double click, as in the other cells. */
	@Override
	public boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent) {
			return ((MouseEvent) e).getClickCount() >= 2;
		}
		return true;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		currentValue = value instanceof Unit ? (Unit) value : null;
		comboBox.setBorder(normalBorder);
		comboBox.setSelectedItem(currentValue == null ? "" : currentValue.getSymbol());
		return comboBox;
	}

	public Object getCellEditorValue() {
		return currentValue;
	}

	/**
	 * Reads the typed symbol; refuses to stop while it is not a unit. An empty text means no
	 * unit.
	 */
	@Override
	public boolean stopCellEditing() {
		Object item = comboBox.getEditor().getItem();
		String text = item == null ? "" : item.toString().trim();
		if (text.length() == 0) {
			currentValue = null;
		}
		else {
			try {
				currentValue = parse(text);
			}
			catch (UnknowUnitException e) {
				comboBox.setBorder(ERROR_BORDER);
				comboBox.setToolTipText(e.getMessage());
				return false;
			}
		}
		comboBox.setBorder(normalBorder);
		comboBox.setToolTipText(null);
		return super.stopCellEditing();
	}

	/** A choice in the list (or Enter in the text) ends the edit. */
	public void actionPerformed(ActionEvent e) {
		if ("comboBoxEdited".equals(e.getActionCommand())
				|| ("comboBoxChanged".equals(e.getActionCommand()) && !comboBox.isPopupVisible() && comboBox.isShowing())) {
			stopCellEditing();
		}
	}

	/**
	 * The proposed unit with this symbol, otherwise the parsed symbol.
	 */
	private static Unit parse(String text) throws UnknowUnitException {
		for (Unit unit : PROPOSED_UNITS) {
			if (unit.getSymbol().equals(text)) {
				return unit;
			}
		}
		return Units.getInstance().parseUnit(text);
	}
}
