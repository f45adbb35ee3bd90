/*
 * Lets the user reorder items by hand. The items live in a DefaultListModel shown by a
 * single-selection JList. Each of the four buttons calls moveSelected with a shift, where
 * Integer.MIN_VALUE and Integer.MAX_VALUE mean the top and the bottom. setOrderedItems fills the
 * list silently, while each real move fires "order" with the list before and after.
 */
package org.brametro.tools.orderchooser;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * Puts items in order: a list, with buttons moving the selected item to the top, up, down or to
 * the bottom. Each move fires the property "order".
 */
public class JOrderChooser<T> extends JPanel {

	private static final long serialVersionUID = 1L;

	private final DefaultListModel<T> model = new DefaultListModel<T>();
	private final JList<T> list = new JList<T>(model);
	private final JLabel labelTop = new JLabel();
	private final JLabel labelBottom = new JLabel();
	private final JButton buttonTop = new JButton("Top");
	private final JButton buttonUp = new JButton("Up");
	private final JButton buttonDown = new JButton("Down");
	private final JButton buttonBottom = new JButton("Bottom");

	public JOrderChooser() {
		super(new BorderLayout());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel center = new JPanel(new BorderLayout());
		center.add(labelTop, BorderLayout.NORTH);
		center.add(new JScrollPane(list), BorderLayout.CENTER);
		center.add(labelBottom, BorderLayout.SOUTH);
		add(center, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new GridLayout(0, 1, 2, 2));
		buttons.add(buttonTop);
		buttons.add(buttonUp);
		buttons.add(buttonDown);
		buttons.add(buttonBottom);
		JPanel east = new JPanel(new BorderLayout());
		east.add(buttons, BorderLayout.NORTH);
		add(east, BorderLayout.EAST);
		// The extreme values act as markers for the ends, not as offsets, so i + shift is never
		// computed for them and cannot overflow.
		buttonTop.addActionListener(mover(Integer.MIN_VALUE));
		buttonUp.addActionListener(mover(-1));
		buttonDown.addActionListener(mover(1));
		buttonBottom.addActionListener(mover(Integer.MAX_VALUE));
	}

	private ActionListener mover(final int shift) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveSelected(shift);
			}
		};
	}

	private void moveSelected(int shift) {
		// With no selected item, getSelectedIndex gives -1 and the buttons do nothing.
		int i = list.getSelectedIndex();
		if (i < 0) {
			return;
		}
		int target;
		if (shift == Integer.MIN_VALUE) {
			target = 0;
		} else if (shift == Integer.MAX_VALUE) {
			target = model.size() - 1;
		} else {
			// Up and Down are clamped to the list. With 5 items, Down on index 4 gives min(4, 5) =
			// 4, which equals i, so nothing moves and no event fires.
			target = Math.max(0, Math.min(model.size() - 1, i + shift));
		}
		if (target == i) {
			return;
		}
		// The old order is copied before the model changes, so the event carries two distinct
		// lists. The selection follows the moved item, so repeated clicks keep moving the same
		// item.
		List<T> old = getOrderedItems();
		T item = model.remove(i);
		model.add(target, item);
		list.setSelectedIndex(target);
		list.ensureIndexIsVisible(target);
		firePropertyChange("order", old, getOrderedItems());
	}

	/** The items, in their order. */
	public List<T> getOrderedItems() {
		List<T> result = new ArrayList<T>(model.size());
		for (int i = 0; i < model.size(); i++) {
			result.add(model.get(i));
		}
		return result;
	}

	/** Shows the items in the given order. */
	public void setOrderedItems(List<T> items) {
		// Fires no "order" event, and clearing the model also drops the selection.
		model.clear();
		for (T item : items) {
			model.addElement(item);
		}
	}

	public void setCellRenderer(ListCellRenderer<? super T> renderer) {
		list.setCellRenderer(renderer);
	}

	public void setLabelTop(String text) {
		labelTop.setText(text);
	}

	public void setLabelBottom(String text) {
		labelBottom.setText(text);
	}

	public void setLabelButtonTop(String text) {
		buttonTop.setText(text);
	}

	public void setLabelButtonUp(String text) {
		buttonUp.setText(text);
	}

	public void setLabelButtonDown(String text) {
		buttonDown.setText(text);
	}

	public void setLabelButtonBottom(String text) {
		buttonBottom.setText(text);
	}
}
