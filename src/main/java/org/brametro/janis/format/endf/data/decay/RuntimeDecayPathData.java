/*
 * Exposes the decay path of a parent isotope both as a decay-path view and as a simple table,
 * computing both lazily from one build. The first call to getDecayPath or getTable runs
 * DecayPathBuilder against this node's origin and fills both cached results, so the other getter
 * then reuses them. The cached fields are transient, so a deserialized instance rebuilds them on
 * first use.
 */
package org.brametro.janis.format.endf.data.decay;

import java.util.List;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.view.decaypath.DecayPath;
import org.brametro.janis.view.decaypath.DecayPathException;
import org.brametro.janis.view.decaypath.DecayPathProducer;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleException;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;

public class RuntimeDecayPathData extends DataLeaf implements TableSimpleProducer, DecayPathProducer {

  public static class Id extends DataLeafId {

    private Id() {

    }

    @Override
    public boolean equals(Object o) {

      if (o == this)
        return true;
      // Every Id equals every other Id, which matches the constant hash code, so the id made in
      // the constructor equals the shared ID.
      return (o instanceof Id);
    }

    @Override
    public int hashCode() {
      return 229;
    }

    @Override
    public String toString() {
      return "Decay path";
    }

    @Override
    public String code() {
      return "decay_path";
    }

    public static DataId decode(String text) {
      // Decoding returns the shared ID instance for the exact code and null for any other text.
      return ("decay_path".equals(text)) ? ID : null;
    }

    public static final long serialVersionUID = 5350643909130537284L;

  }

  public static final Id ID = new Id();

  public RuntimeDecayPathData(IsotopeMaterialId parentMaterialId) {
    super(new Id());
    this.parentMaterialId = parentMaterialId;

    decayPath = null;
    rows = null;
  }

  private void build() throws JanisConnectionException {
    AbsoluteRefs refs = getOriginRefs();

    // Only the connection, datatype, dataset and category references are copied, so the builder
    // gets refs that stop at the category level.
    AbsoluteRefs categoryRefs = new AbsoluteRefs();
    categoryRefs.setConnectionId(refs.getConnectionId());
    categoryRefs.setDatatypeId(refs.getDatatypeId());
    categoryRefs.setDatasetId(refs.getDatasetId());
    categoryRefs.setCategoryId(refs.getCategoryId());

    DecayPathBuilder builder = new DecayPathBuilder(getOrigin(), categoryRefs);
    DecayPathBuilder.Result result = builder.builtDecayPathData(parentMaterialId);
    decayPath = result.getDecayPath();
    rows = result.getRows();
  }

  @Override
  public DecayPath getDecayPath() throws DecayPathException {
    try {
      // A connection failure is rethrown as DecayPathException and leaves decayPath null, so a
      // later call tries the build again.
      if (decayPath == null) {
        build();
      }
      return decayPath;
    } catch (JanisConnectionException e) {
      throw new DecayPathException(e);
    }
  }

  @Override
  public String getTitle() {
    return parentMaterialId.toString() + " decay path";
  }

  @Override
  public TableColumns getTableColumns() throws TableSimpleException {
    return DecayPathTableRow.getTableColumns();
  }

  @Override
  public Table getTable() throws TableSimpleException {
    try {
      if (rows == null) {
        build();
      }

      // The table has one row per decay path row, and each row supplies its cells through
      // getObjects.
      Object[][] cells = new Object[rows.size()][];
      for (int i = 0; i < rows.size(); i++) {
        DecayPathTableRow r = rows.get(i);
        cells[i] = r.getObjects();
      }
      return new Table(cells);
    } catch (JanisConnectionException e) {
      throw new TableSimpleException(e);
    }
  }

  public static final long serialVersionUID = 5350643909130537284L;

  private final IsotopeMaterialId parentMaterialId;

  private transient DecayPath decayPath;
  private transient List<DecayPathTableRow> rows;
}
