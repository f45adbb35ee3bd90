/*
 * Loads and holds one nuclide's integral data values across libraries and presents them as a
 * table. buildMaterialIntegralData queries endf_inter, joined to materials and libraries, for one
 * material and turns each row into a Row; value fields are null where the column was NULL. The
 * constructor stores the resulting list. getRows filters those rows by reaction and libraries.
 * getTableColumns and getTable expose the same nine columns, which must stay in matching order.
 */
package org.brametro.janis.database.local.endf;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleException;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;
import org.brametro.jdbc.DBConnection;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

public class ENDFMaterialIntegralData extends DataLeaf
        implements TableSimpleProducer {
    /**
     * All Id instances are equal and share one hash code, so the fresh Id created in the
     * constructor compares equal to the shared ID.
     */
    public final static class Id extends DataLeafId {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id() {
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            return o instanceof Id;
        }

        @Override
        public int hashCode() {
            return 149;
        }

        @Override
        public String toString() {
            return "Integral data";
        }

        @Override
        public String code() {
            return "integral_data";
        }

        /**
         * Returns the shared ID only for the exact code "integral_data", otherwise null. Since
         * code() returns that same string, decode(ID.code()) gives back ID.
         */
        public static DataId decode(String code) {
            return ("integral_data".equals(code)) ? ENDFMaterialIntegralData.ID : null;
        }
    }
    public static final long serialVersionUID = 5350643909130537284L;
    public static final Id ID = new Id();

    /**
     * Mutable holder for one row of endf_inter. A value field is null when its database column was
     * NULL.
     */
    public static class Row implements Serializable {
        public static final long serialVersionUID = 5350643909130537284L;

        public int mt;
        public String libraryName;
        public DoubleValue sig2200;
        public DoubleValue sigE0;
        public DoubleValue avgSig;
        public DoubleValue gFact;
        public DoubleValue resInteg;
        public DoubleValue sigFiss;
        public DoubleValue sigE14;
    }

    private final MaterialId materialId;
    /**
     * Keeps the list it is given as is; getTable and getRows read it in its stored order.
     */
    private final List<Row> rowsList;

    public ENDFMaterialIntegralData(MaterialId materialId, List<Row> rowsList) {
        super(new Id());
        this.materialId = materialId;
        this.rowsList = rowsList;
    }

    public static ENDFMaterialIntegralData buildMaterialIntegralData(
            ENDFMaterial material) throws LocalBaseException {
        // The material condition supplies both SQL text and its own values, which are bound below
        // in order.
        PreparedStatementPart psMaterial = ENDFMaterial.buildMaterialCondition(
                material.getMaterialId());

        StringBuilder sbSql = new StringBuilder();
        sbSql.append(
                "SELECT mt, lib_name, sig2200, sige0, avgsig, gfact, resinteg, sigfiss, sige14, file_key, line \n");
        sbSql.append("FROM endf_inter i \n");
        sbSql.append("  INNER JOIN endf_materials m ON m.mat_key=i.mat_key \n");
        sbSql.append("  INNER JOIN endf_libraries l ON l.lib_key=m.lib_key \n");
        sbSql.append("WHERE ").append(psMaterial.getSQL()).append(" \n");
        // Rows arrive sorted by mt and then by library name, and getTable lists them in that
        // order.
        sbSql.append("ORDER BY mt, lib_name");

        List<Row> rowsList = new ArrayList<>();

        DBConnection connection = material.getConnection();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sbSql.toString());
            // JDBC parameters start at 1; the counter follows the order of psMaterial's values.
            int iParam = 1;
            for (Object val : psMaterial.getValues()) {
                pst.setObject(iParam++, val);
            }
            rs = pst.executeQuery();
            while (rs.next()) {
                Row row = new Row();
                row.mt = rs.getInt(1);
                row.libraryName = rs.getString(2);
                // wasNull refers to the column read just before it, so each check must come
                // straight after its getDouble. getDouble returns 0 for NULL, which would
                // otherwise look like a real zero.
                row.sig2200 = new DoubleValue(rs.getDouble(3), NuclearUnit.BARN);
                if (rs.wasNull()) {
                    row.sig2200 = null;
                }
                row.sigE0 = new DoubleValue(rs.getDouble(4), NuclearUnit.BARN);
                if (rs.wasNull()) {
                    row.sigE0 = null;
                }
                row.avgSig = new DoubleValue(rs.getDouble(5), NuclearUnit.BARN);
                if (rs.wasNull()) {
                    row.avgSig = null;
                }
                // The G-factor is stored without a unit, unlike the other values, which are in
                // barns.
                row.gFact = new DoubleValue(rs.getDouble(6), Unit.DIMENSIONLESS);
                if (rs.wasNull()) {
                    row.gFact = null;
                }
                row.resInteg = new DoubleValue(rs.getDouble(7), NuclearUnit.BARN);
                if (rs.wasNull()) {
                    row.resInteg = null;
                }
                row.sigFiss = new DoubleValue(rs.getDouble(8), NuclearUnit.BARN);
                if (rs.wasNull()) {
                    row.sigFiss = null;
                }
                row.sigE14 = new DoubleValue(rs.getDouble(9), NuclearUnit.BARN);
                if (rs.wasNull()) {
                    row.sigE14 = null;
                }
                rowsList.add(row);
            }
        } catch (SQLException e) {
            // SQL errors are wrapped in ENDFBaseException; the finally block still returns the
            // connection.
            throw new ENDFBaseException(e);
        } finally {
            LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
        }

        return new ENDFMaterialIntegralData(material.getMaterialId(), rowsList);
    }

    /**
     * Results are grouped in the order of datasetIds, keeping the stored order within each
     * dataset. For example, datasets [B, A] with MT 102 give B's MT-102 rows first, then A's. A
     * dataset listed twice yields its rows twice, and an empty list yields no rows.
     */
    public List<Row> getRows(ReactionId reactionId, List<DataSetId> datasetIds) {
        List<Row> result = new ArrayList<>();
        for (DataSetId datasetId : datasetIds) {
            for (Row row : rowsList) {
                if ((row.mt == reactionId.getMT())
                    && (row.libraryName.equals(datasetId.getName()))) {
                    result.add(row);
                }
            }
        }
        return result;
    }

    @Override
    public String getTitle() {
        return "Integral data for nuclide " + materialId.getLongName();
    }

    @Override
    public TableColumns getTableColumns() throws TableSimpleException {
        return new TableColumns(new String[]{
                "Reaction", "Library", "Sig(2200)", "Sig(E0)", "Avg-Sigma", "G-fact",
                "Res Integ", "Sig(Fiss)", "Sig(E14)"}, new Class[]{
                ReactionId.class, String.class, DoubleValue.class, DoubleValue.class,
                DoubleValue.class, DoubleValue.class, DoubleValue.class,
                DoubleValue.class, DoubleValue.class});
    }

    @Override
    public Table getTable() {
        // Nine columns, in the same order as the names and classes in getTableColumns; changing
        // one list means changing the other.
        Object[][] columns = new Object[rowsList.size()][9];
        for (int r = 0; r < rowsList.size(); r++) {
            Row row = rowsList.get(r);

            // mt is wrapped in a ReactionId to match the declared class of the Reaction column.
            columns[r][0] = new ReactionId(row.mt);
            columns[r][1] = row.libraryName;
            columns[r][2] = row.sig2200;
            columns[r][3] = row.sigE0;
            columns[r][4] = row.avgSig;
            columns[r][5] = row.gFact;
            columns[r][6] = row.resInteg;
            columns[r][7] = row.sigFiss;
            columns[r][8] = row.sigE14;
        }
        return new Table(columns);
    }
}
