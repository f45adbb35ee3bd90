package org.brametro.janis.view.table;

import java.util.List;

/**
 * This class defines the labels and the kind (texte or numerical) of all
 * columns of a table
 */
public class TableColumns {

  // -----------------------------------------------------------------------------------------------
  // CLASS DATA MEMBERS
  // -----------------------------------------------------------------------------------------------

  public static final long serialVersionUID = 5350643909130537284L;

  // -----------------------------------------------------------------------------------------------
  // INSTANCE DATA MEMBERS
  // -----------------------------------------------------------------------------------------------

  /**
   * All columns must be defined, even those without label.
   */
  private final String[] headers;
  /**
   * Holds one class per header, at the same position.
   */
  private final Class<?>[] classes;

  // -----------------------------------------------------------------------------------------------
  // CONSTRUCTORS AND DESTRUCTORS
  // -----------------------------------------------------------------------------------------------

  public TableColumns(String[] headers, Class<?>[] classes) {
    super();
    // A table needs at least one column, with exactly one class per header.
    if (headers == null) {
      throw new IllegalArgumentException("headers is null");
    }
    if (classes == null) {
      throw new IllegalArgumentException("classes is null");
    }
    if (headers.length <= 0) {
      throw new IllegalArgumentException("headers is empty");
    }
    if (headers.length != classes.length) {
      throw new IllegalArgumentException("headers.length=" + headers.length
          + ", classes.length=" + classes.length);
    }
    // The arrays are stored as given, and the getters return them, so changes through either side
    // are shared.
    this.headers = headers;
    this.classes = classes;
  }

  public TableColumns(List<String> headers, List<Class<?>> classes) {
    // The lists are copied into new arrays. Null lists throw NullPointerException here, before the
    // checks.
    this(headers.toArray(new String[headers.size()]), classes.toArray(new Class[classes.size()]));
  }

  // -----------------------------------------------------------------------------------------------
  // ACCESS
  // -----------------------------------------------------------------------------------------------

  /**
   * The list of all the column headers. The position in this array refers to
   * the column.
   */
  public String[] getHeaders() {
    return headers;
  }

  /**
   * The list of all the column classes, one per header.
   */
  public Class<?>[] getClasses() {
    return classes;
  }

  public int getNbColumns() {
    // This always equals classes.length, which the constructor enforces.
    return headers.length;
  }

}
