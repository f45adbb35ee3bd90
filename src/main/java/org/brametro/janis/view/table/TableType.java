/*
 * Describes the X layout a table needs, adding to the inherited X variables a flag that forbids
 * sharing with any other table type and a set of variables that must not be interpolated. Equality
 * and compatibility both compare the flag and the set on top of the inherited checks. The set
 * starts empty and only grows through addNonInterpolableVariable.
 */
package org.brametro.janis.view.table;

import java.util.HashSet;
import java.util.Set;

import org.brametro.janis.data.Variable;
import org.brametro.janis.view.RenderType2D;

public class TableType extends RenderType2D {

  // -----------------------------------------------------------------------------------------------
  // CLASS DATA MEMBERS
  // -----------------------------------------------------------------------------------------------

  public static final long serialVersionUID = 5350643909130537284L;

  // -----------------------------------------------------------------------------------------------
  // INSTANCE DATA MEMBERS
  // -----------------------------------------------------------------------------------------------

  /**
   * If this flag is set to true, this table type is never compatible with another one.
   */
  private final boolean needSpecific;

  /**
   * Mutable after construction and part of equals, hashCode and isCompatible, so adding a variable
   * changes how this type compares.
   */
  private final Set<Variable> nonInterpolableVariables;

  // -----------------------------------------------------------------------------------------------
  // CONSTRUCTORS AND DESTRUCTORS
  // -----------------------------------------------------------------------------------------------

  public TableType (Variable[] xVariables, boolean needSpecific) {
    super(xVariables);
    this.needSpecific = needSpecific;
    nonInterpolableVariables = new HashSet<Variable>();
  }

  public TableType (Variable xVariable, boolean needSpecific) {
    // Wraps the single X variable in a one-element array for the main constructor.
    this(new Variable[] {xVariable}, needSpecific);
  }

  // -----------------------------------------------------------------------------------------------
  // BOOLEAN METHODS
  // -----------------------------------------------------------------------------------------------

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The instanceof test comes before the cast, so a foreign object yields false instead of a
    // ClassCastException.
    if (! (o instanceof TableType)) {
      return false;
    }
    TableType other = (TableType) o;
    if (!super.equals(o)) {
      return false;
    }
    return
        (needSpecific == other.needSpecific) &&
            (nonInterpolableVariables.equals(other.nonInterpolableVariables));
  }

  public int hashCode() {
    int result = super.hashCode();
    // Mixes the inherited hash with the flag and the set using factor 37, the same fields equals
    // compares; since the set can grow, add variables before the object is used as a hash key.
    result = 37 * result + (needSpecific ? 1 : 0);
    result = 37 * result + nonInterpolableVariables.hashCode();
    return result;
  }

  /**
   * Indicates if the other TableType is compatible with this object: neither needs specific
   * handling, the super types are compatible and both have the same non-interpolable variables.
   */
  public boolean isCompatible (TableType tt) {
    // Either side having needSpecific set makes the pair incompatible, even when tt is this very
    // object.
    if (needSpecific) {
      return false;
    }
    if (tt.needSpecific) {
      return false;
    }

    if (!super.isCompatible(tt)) {
      return false;
    }
    // The sets must match exactly: a variable that one side refuses to interpolate and the other
    // accepts blocks compatibility.
    if (!nonInterpolableVariables.equals(tt.nonInterpolableVariables)) {
      return false;
    }
    return true;
  }

  // -----------------------------------------------------------------------------------------------
  // OBJECT INTERFACE
  // -----------------------------------------------------------------------------------------------

  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append("TableType\n");
    buffer.append(super.toString());
    buffer.append("needSpecific=").append(needSpecific).append('\n');
    buffer.append("nonInterpolableVariables=").append(nonInterpolableVariables).append('\n');
    return buffer.toString();
  }

  // -----------------------------------------------------------------------------------------------
  // COMMAND
  // -----------------------------------------------------------------------------------------------

  /**
   * Returns true if this table type needs specific handling.
   */
  public boolean isNeedSpecificSet() {
    return needSpecific;
  }

  public boolean canInterpolate (Variable variable) {
    // Every variable is interpolable unless it has been added to the set.
    return !nonInterpolableVariables.contains(variable);
  }

  public void addNonInterpolableVariable (Variable variable) {
    nonInterpolableVariables.add(variable);
  }

}
