/*
 * Turns each parsed NUBASE line into one row of nubase_materials, keyed by its version. putImpl
 * first filters out other formats and bad input, then gets the version key through
 * getOrCreateVersionKey, then inserts the row with addMaterial. The version name and key found
 * last are kept in two fields and shared across calls, so consecutive lines of the same dataset
 * need no lookup. The constructor creates the schema before any line can be stored.
 */
package org.brametro.janis.database.local.nubase;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.local.AbstractLocalFilterOutput;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.nubase.NUBASE_Refs;
import org.brametro.janis.format.nubase.data.NubaseLine;
import org.brametro.jdbc.ObjectPreparedStatement;

/**
 * Stores NUBASE lines in a local base: one row of NUBASE_MATERIALS per line, under the version
 * (dataset) of the import, the fields kept as written in the NUBASE file.
 */
public class NUBASEFilterOutput extends AbstractLocalFilterOutput
{
    private static final Logger logger = Logger.getLogger(NUBASEFilterOutput.class);

    /**
     * Built and applied in the constructor, so the NUBASE tables exist before the first putImpl
     * call.
     */
    private final NUBASESchema schema;

    /**
     * Version keys of the datasets met, looked up once.
     */
    private String lastVersionName = null;

    /**
     * Meaningful only when lastVersionName matches the requested name; the -1 is never returned
     * because the name starts as null.
     */
    private int lastVersionKey = -1;

    public NUBASEFilterOutput(LocalConnection connection, File logDirectory) throws BaseException
    {
        super(connection, logDirectory);
        schema = new NUBASESchema(connection);
        // Runs at construction, before any insert, so a schema failure surfaces as a BaseException
        // here rather than during import.
        schema.createSchema();
    }

    @Override
    public void putImpl(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException
    {
        // Lines of other formats reach this output too and are skipped without error.
        if (!(formatRefs instanceof NUBASE_Refs))
        {
            return;
        }
        if (!(data instanceof NubaseLine))
        {
            // Null data is only logged and skipped, while data of another class stops the import.
            if (data != null)
            {
                throw new FormatFilterOutputException("Can't handle " + data.getClass());
            }
            logger.warn("format=[" + formatRefs + "] -> data is null");
            return;
        }
        DataSetId datasetId = refs.getDatasetId();
        if (datasetId == null)
        {
            throw new FormatFilterOutputException("No dataset (NUBASE version) for [" + formatRefs + "]");
        }
        NUBASE_Refs nubaseRefs = (NUBASE_Refs) formatRefs;
        // A, Z and state are unboxed into the int parameters of addMaterial, so a null would fail
        // there; checking here gives a clearer message.
        if (nubaseRefs.getA() == null || nubaseRefs.getZ() == null || nubaseRefs.getState() == null)
        {
            throw new FormatFilterOutputException("A, Z or state unknown [" + formatRefs + "]");
        }
        try
        {
            // A SQLException from either step is wrapped, so callers see only
            // FormatFilterOutputException.
            int versionKey = getOrCreateVersionKey(datasetId.getName());
            addMaterial(versionKey, nubaseRefs.getA(), nubaseRefs.getZ(), nubaseRefs.getState(), (NubaseLine) data);
        }
        catch (SQLException e)
        {
            throw new FormatFilterOutputException(e);
        }
    }

    private int getOrCreateVersionKey(String versionName) throws SQLException
    {
        // Only the last name is remembered, so lines alternating between two datasets repeat the
        // lookup each time.
        if (versionName.equals(lastVersionName))
        {
            return lastVersionKey;
        }
        ObjectPreparedStatement pst = getOrCreatePreparedStatement("SELECT version_key FROM nubase_versions WHERE version_name = ?");
        ResultSet rs = null;
        int versionKey;
        try
        {
            // The statement may be reused from an earlier call, so old parameters are cleared
            // first.
            pst.clearParameters();
            pst.setString(1, versionName);
            rs = pst.executeQuery();
            if (rs.next())
            {
                versionKey = rs.getInt(1);
            }
            else
            {
                // The result set is closed and set to null before the insert, so the finally block
                // does not close it a second time.
                rs.close();
                rs = null;
                // The key comes from the sequence and is written explicitly in the INSERT below.
                versionKey = nextvalForTable("nubase_versions", "version_key");
                ObjectPreparedStatement pstInsert = getOrCreatePreparedStatement("INSERT INTO nubase_versions (version_key, version_name) VALUES (?, ?)");
                pstInsert.clearParameters();
                pstInsert.setInt(1, versionKey);
                pstInsert.setString(2, versionName);
                int nbRows = pstInsert.executeUpdate();
                if (nbRows != 1)
                {
                    throw new SQLException("Insert into nubase_versions table failed [" + nbRows + " rows updated] (1 expected)");
                }
            }
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
        }
        // The cache is updated only after a successful lookup or insert, so a failure leaves the
        // previous version cached.
        lastVersionName = versionName;
        lastVersionKey = versionKey;
        return versionKey;
    }

    private void addMaterial(int versionKey, int a, int z, int state, NubaseLine line) throws SQLException
    {
        ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO nubase_materials (version_key, a, z, state, mass_excess, mass_excess_uncertainty, "
                + "excitation_energy, excitation_energy_uncertainty, flags, halflife, halflife_unit, halflife_uncertainty, spin_parity, "
                + "isospin_multiplet, ensdf_archival_year, nubase_references, discovery_year, decay_modes) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        // Parameter positions run from 1 to 18 in the order of the column list: version_key is 1,
        // mass_excess is 5, decay_modes is 18. Adding a column needs a new placeholder and a new
        // set call at the same position.
        int i = 1;
        pst.clearParameters();
        pst.setInt(i++, versionKey);
        pst.setInt(i++, a);
        pst.setInt(i++, z);
        pst.setInt(i++, state);
        setString(pst, i++, line.getMassExcess().getNubaseString());
        setString(pst, i++, line.getMassExcessUncertainty().getNubaseString());
        setString(pst, i++, line.getExcitationEnergy().getNubaseString());
        setString(pst, i++, line.getExcitationEnergyUncertainty().getNubaseString());
        setString(pst, i++, line.getExcitationEnergyFlags().getNubaseString());
        setString(pst, i++, line.getHalfLife().getNubaseString());
        setString(pst, i++, line.getHalfLifeUnit().getNubaseString());
        setString(pst, i++, line.getHalfLifeUncertainty().getNubaseString());
        setString(pst, i++, line.getSpinParity().getNubaseString());
        // The isospin multiplet is read from the spin-parity field and stored in its own column.
        setString(pst, i++, line.getSpinParity().getIsospinMultiplet());
        // Years are Integer values; a missing year is stored as NULL by setInteger.
        setInteger(pst, i++, line.getENSDFArchivalYear().getYear());
        setString(pst, i++, line.getReference().getNubaseString());
        setInteger(pst, i++, line.getDiscoveryYear().getYear());
        setString(pst, i++, line.getDecayModes().getNubaseString());
        int nbRows = pst.executeUpdate();
        if (nbRows != 1)
        {
            throw new SQLException("Insert into nubase_materials table failed [" + nbRows + " rows updated] (1 expected)");
        }
    }

    /**
     * An empty field is stored as NULL.
     */
    private static void setString(ObjectPreparedStatement pst, int i, String value) throws SQLException
    {
        // For example, a blank mass-excess field ("") is stored as NULL, not as an empty string.
        if (value == null || value.length() == 0)
        {
            pst.setNull(i, Types.VARCHAR);
        }
        else
        {
            pst.setString(i, value);
        }
    }

    private static void setInteger(ObjectPreparedStatement pst, int i, Integer value) throws SQLException
    {
        if (value == null)
        {
            // A null year is bound as NULL with type NUMERIC.
            pst.setNull(i, Types.NUMERIC);
        }
        else
        {
            pst.setInt(i, value.intValue());
        }
    }

    /**
     * NUBASE needs no dictionary.
     */
    @Override
    public ArcDicProvider getDicProvider()
    {
        // The shared resource provider is returned, even though NUBASE does not use a dictionary.
        return ArcDicResourceProvider.INSTANCE;
    }

    @Override
    public void doCommitOperations() throws BaseException
    {
        // nothing to rebuild : NUBASE has no lookup table
        logger.debug("NUBASE commit");
    }
}
