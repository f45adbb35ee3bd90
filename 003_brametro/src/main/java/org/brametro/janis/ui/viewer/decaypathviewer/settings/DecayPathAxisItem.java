/*
 * Describes a single axis choice for the decay-path view. Separate label tables for the horizontal
 * and vertical axes cover the same eight DecayPathAxisChoice values in the same order. The
 * getItemFor methods map a choice back to its labelled entry, the builtinValues methods hand out
 * copies of the tables, and canBeUsedOnOtherAxis checks that two chosen axes do not plot the same
 * quantity. Equality depends on the choice alone, never on the label.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import java.util.Arrays;

public class DecayPathAxisItem {

	/**
	 * Horizontal labels give direction as left and right, and each enum constant appears exactly
	 * once.
	 */
	private static final DecayPathAxisItem[] AVAILABLE_AXIS_X = {
	        new DecayPathAxisItem("Z from left to right", DecayPathAxisChoice.Z_INC),
	        new DecayPathAxisItem("Z from right to left", DecayPathAxisChoice.Z_DEC),
	        new DecayPathAxisItem("N from left to right", DecayPathAxisChoice.N_INC),
	        new DecayPathAxisItem("N from right to left", DecayPathAxisChoice.N_DEC),
	        new DecayPathAxisItem("A=N+Z from left to right", DecayPathAxisChoice.A_INC),
	        new DecayPathAxisItem("A=N+Z from right to left", DecayPathAxisChoice.A_DEC),
	        new DecayPathAxisItem("N-Z=A-2Z from left to right", DecayPathAxisChoice.N_MINUS_Z_INC),
	        new DecayPathAxisItem("N-Z=A-2Z from right to left", DecayPathAxisChoice.N_MINUS_Z_DEC),
	};

	/**
	 * Vertical labels give direction as top and bottom, in the same constant order as the
	 * horizontal table.
	 */
	private static final DecayPathAxisItem[] AVAILABLES_AXIS_Y = {
	        new DecayPathAxisItem("Z from top to bottom", DecayPathAxisChoice.Z_INC),
	        new DecayPathAxisItem("Z from bottom to top", DecayPathAxisChoice.Z_DEC),
	        new DecayPathAxisItem("N from top to bottom", DecayPathAxisChoice.N_INC),
	        new DecayPathAxisItem("N from bottom to top", DecayPathAxisChoice.N_DEC),
	        new DecayPathAxisItem("A=N+Z from top to bottom", DecayPathAxisChoice.A_INC),
	        new DecayPathAxisItem("A=N+Z from bottom to top", DecayPathAxisChoice.A_DEC),
	        new DecayPathAxisItem("N-Z=A-2Z from top to bottom", DecayPathAxisChoice.N_MINUS_Z_INC),
	        new DecayPathAxisItem("N-Z=A-2Z from bottom to top", DecayPathAxisChoice.N_MINUS_Z_DEC),
	};

	public static DecayPathAxisItem getItemForXAxis(DecayPathAxisChoice axis) {
		for (DecayPathAxisItem item : AVAILABLE_AXIS_X) {
			if (item.axis.equals(axis)) {
				return item;
			}
		}

		// Each table lists all eight constants, so this fallback is reached only for a null axis,
		// which yields the label "[null]".
		return new DecayPathAxisItem("[" + axis + "]", axis);
	}

	public static DecayPathAxisItem getItemForYAxis(DecayPathAxisChoice axis) {
		for (DecayPathAxisItem item : AVAILABLES_AXIS_Y) {
			if (item.axis.equals(axis)) {
				return item;
			}
		}

		return new DecayPathAxisItem("[" + axis + "]", axis);
	}

	private final String label;
	private final DecayPathAxisChoice axis;

	private DecayPathAxisItem(String label, DecayPathAxisChoice axis) {
		this.label = label;
		this.axis = axis;
	}

	public static DecayPathAxisItem[] builtinValuesXAxis() {
		// A shallow copy, so callers cannot alter the shared table.
		return Arrays.copyOf(AVAILABLE_AXIS_X, AVAILABLE_AXIS_X.length);
	}

	public static DecayPathAxisItem[] builtinValuesYAxis() {
		return Arrays.copyOf(AVAILABLES_AXIS_Y, AVAILABLES_AXIS_Y.length);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DecayPathAxisItem))
			return false;
		final DecayPathAxisItem other = (DecayPathAxisItem) obj;

		// Because the label is ignored, the X item "Z from left to right" equals the Y item "Z
		// from top to bottom", since both are Z_INC.
		return (axis == other.axis);
	}

	@Override
	public int hashCode() {
		return axis.hashCode();
	}

	public String getLabel() {
		return label;
	}

	public DecayPathAxisChoice getAxis() {
		return axis;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * Returns false when the other item plots the same quantity in either direction. For example,
	 * Z_INC against Z_DEC gives false, while Z_INC against N_DEC gives true; a change of direction
	 * alone never makes a pairing allowed.
	 */
	public boolean canBeUsedOnOtherAxis(DecayPathAxisItem otherAxisItem) {
		switch (axis) {
		case Z_INC:
		case Z_DEC:
			return otherAxisItem.axis != DecayPathAxisChoice.Z_INC && otherAxisItem.axis != DecayPathAxisChoice.Z_DEC;
		case N_INC:
		case N_DEC:
			return otherAxisItem.axis != DecayPathAxisChoice.N_INC && otherAxisItem.axis != DecayPathAxisChoice.N_DEC;

		case A_INC:
		case A_DEC:
			return otherAxisItem.axis != DecayPathAxisChoice.A_INC && otherAxisItem.axis != DecayPathAxisChoice.A_DEC;

		case N_MINUS_Z_INC:
		case N_MINUS_Z_DEC:
			return otherAxisItem.axis != DecayPathAxisChoice.N_MINUS_Z_INC
			        && otherAxisItem.axis != DecayPathAxisChoice.N_MINUS_Z_DEC;
		default:
			throw new IllegalArgumentException("Unexpected axis item : " + otherAxisItem.axis);
		}
	}

}
