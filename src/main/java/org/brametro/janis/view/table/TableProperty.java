package org.brametro.janis.view.table;

import org.brametro.janis.view.RenderProperty;

/**
 * This class stores the properties for a Table prodcuer manager.
 */
public class TableProperty extends RenderProperty  {

  // ------------------------------------------------------------------------------------------------
  // CLASS DATA MEMBERS
  // ------------------------------------------------------------------------------------------------

public static final long serialVersionUID = 5350643909130537284L;

  // ------------------------------------------------------------------------------------------------
  // CONSTRUCTORS AND DESTRUCTORS
  // ------------------------------------------------------------------------------------------------

  /** Basic constructor */
  public TableProperty() {
    super();
  }

  /** Constructor used by newInstance() */
  public TableProperty(TableProperty p) {
    // No table-specific state is added, so copying is left to RenderProperty.
    super(p);
  }

  // ------------------------------------------------------------------------------------------------
  // EVENT DATA ALTERATOR
  // ------------------------------------------------------------------------------------------------

  @Override
  public RenderProperty newInstance() {
    // Building a TableProperty keeps the runtime type when copying through RenderProperty.
    return new TableProperty(this);
  }

}
