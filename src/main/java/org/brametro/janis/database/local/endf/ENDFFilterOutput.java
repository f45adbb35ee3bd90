/*
 * Indexes parsed nuclear data into a local relational database as each item arrives. putImpl
 * routes every item by the class of its format references to an ENDF, INTER, BOXER or ERRORR
 * handler. Each handler resolves library, material, file and section or covariance keys through
 * get-or-insert helpers, which look in an in-memory cache, then query, and insert only when
 * nothing matches. It then writes location rows and search rows. The constructor must create the
 * schema and probe its optional columns before any insert, and doCommitOperations rebuilds lookup
 * tables once storing is done.
 */
package org.brametro.janis.database.local.endf;

import java.io.File;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.local.AbstractLocalFilterOutput;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.boxer.BOXER_DatabaseIdConverter;
import org.brametro.janis.format.boxer.BOXER_Refs;
import org.brametro.janis.format.endf.ENDF_Refs;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceAxis;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrix;
import org.brametro.janis.format.endf.data.cross.covariances.ENDF_CovariancesData;
import org.brametro.janis.format.endf.data.decay.DecayDiscreteSpectrum;
import org.brametro.janis.format.endf.data.decay.DecayGeneralInfo;
import org.brametro.janis.format.endf.data.decay.DecayLine;
import org.brametro.janis.format.endf.data.decay.DecayMode;
import org.brametro.janis.format.endf.data.decay.RadiationSpectra;
import org.brametro.janis.format.endf.data.fission.ENDF_FissionYields;
import org.brametro.janis.format.endf.data.fission.ENDF_ParentFissionYields;
import org.brametro.janis.format.endf.data.fission.ParentFissionYields;
import org.brametro.janis.format.endf.data.resonances.IsotopeResonancesData;
import org.brametro.janis.format.endf.data.resonances.MaterialResonancesData;
import org.brametro.janis.format.endf.data.resonances.RangeResonancesData;
import org.brametro.janis.format.errorr.ERRORR_Refs;
import org.brametro.janis.format.errorr.data.ERRORR_AveragedSection;
import org.brametro.janis.format.errorr.data.ERRORR_DataNode;
import org.brametro.janis.format.errorr.data.ERRORR_GroupsData;
import org.brametro.janis.format.errorr.data.ERRORR_Matrices;
import org.brametro.janis.format.errorr.data.ERRORR_MatrixAxis;
import org.brametro.janis.format.inter.INTER_Refs;
import org.brametro.janis.format.inter.data.INTER_Line;
import org.brametro.jdbc.ObjectPreparedStatement;
import org.brametro.math.JMath;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.SoftHashMap;

/**
 * Relies on getRootPath, getOrCreatePreparedStatement and nextvalForTable from the parent class;
 * every statement is fetched by its SQL text, so each distinct query string maps to one statement
 * reused across calls.
 */
public class ENDFFilterOutput extends AbstractLocalFilterOutput {

    private static final Logger logger =
        Logger.getLogger(ENDFFilterOutput.class);

    /**
     * Cut-off value for fission yields products. The lower the value, the more minimaterials.
     */
    private static final Double FISSION_YIELDS_PRODUCT_CUTOFF = new Double(0);

    /**
     * Created in the constructor; used there to build the schema and again in doCommitOperations
     * to rebuild lookup tables.
     */
    private final ENDFSchema schemaCreator;

    /**
     * Fixed at construction; selects whether addMatrixDecay binds each decay mode as a decimal
     * RTYP or as a short taken from the first decay type, and which SQL type its NULL padding
     * uses.
     */
    private final boolean isTableMatrixDecayModesColumnsAcceptFloats;
    /**
     * Fixed at construction; selects the eight-column insert with energy and intensity errors or
     * the four-column insert in indexSpectrum.
     */
    private final boolean isTableSearchDecayLinesErrorColumnsPresent;
    
    // [file_name, zip_entry] file key
    private static class FileKeyCacheEntry {
        /**
         * Path as passed by the put handlers, relative to the root path and not yet
         * slash-normalized; zip_entry is null for a plain file.
         */
        private final String file_name;
        private final String zip_entry;
        public FileKeyCacheEntry(String file_name, String zip_entry) {
            this.file_name = file_name;
            this.zip_entry = zip_entry;
        }
        @Override
        public boolean equals(Object o) {
            if(o == this) {
                return true;
            }
            if(!(o instanceof FileKeyCacheEntry)) {
                return false;
            }
            FileKeyCacheEntry other = (FileKeyCacheEntry)o;
            // A null zip_entry equals only another null, so a plain file and an archive entry
            // under the same file name stay distinct keys.
            return file_name.equals(other.file_name) && (zip_entry == null ? (other.zip_entry == null) : zip_entry.equals(other.zip_entry));
        }
        @Override
        public int hashCode() {
            // With no zip entry the hash is the file name's hash alone, otherwise 37*h plus the
            // entry's hash; equal keys therefore hash equally, since equals also requires both
            // entries to be null together.
            int result = file_name.hashCode();
            if(zip_entry != null) {
                result = 37*result + zip_entry.hashCode();
            }
            return result;
        }
    }
    private final Map<FileKeyCacheEntry, Integer> fileKeyCache =
        new HashMap<FileKeyCacheEntry, Integer>();

    // [mat_key, mf, mt] section key
    private static class SecKeyCacheEntry {
        /**
         * Section identity: the owning material key plus the MF and MT numbers.
         */
        private final int mat_key;
        private final int mf;
        private final int mt;
        public SecKeyCacheEntry(int mat_key, int mf, int mt) {
            this.mat_key = mat_key;
            this.mf = mf;
            this.mt = mt;
        }
        @Override
        public boolean equals(Object o) {
            if(o == this) {
                return true;
            }
            if(!(o instanceof SecKeyCacheEntry)) {
                return false;
            }
            SecKeyCacheEntry other = (SecKeyCacheEntry)o;
            return mat_key == other.mat_key && mf == other.mf && mt == other.mt;
        }
        /**
         * Mixes the three ints with factor 37; for mat_key 1, mf 3, mt 102 it gives
         * (1*37+3)*37+102 = 1582.
         */
        @Override
        public int hashCode() {
            int result = mat_key;
            result = 37*result + mf;
            return 37*result + mt;
        }
    }
    // Values are soft-referenced
    private final SoftHashMap<SecKeyCacheEntry, Integer> secKeyCache =
        new SoftHashMap<SecKeyCacheEntry, Integer>(0);

    // [lib_key, nsub, mat, z, a, state] material key
    private static class MatKeyCacheEntry {
        /**
         * mat may be null, as for the fission-product materials built by
         * generateFissionProductsMinimaterials.
         */
        private final int lib_key;
        private final int nsub;
        private final Integer mat;
        private final int z;
        private final String a;
        private final int state;
        public MatKeyCacheEntry(int lib_key, int nsub, Integer mat, int z, String a, int state) {
            this.lib_key = lib_key;
            this.nsub = nsub;
            this.mat = mat;
            this.z = z;
            this.a = a;
            this.state = state;
        }
        @Override
        public boolean equals(Object o) {
            if(o == this) {
                return true;
            }
            if(!(o instanceof MatKeyCacheEntry)) {
                return false;
            }
            MatKeyCacheEntry other = (MatKeyCacheEntry)o;
            // mat compares null-safely but a is dereferenced, so a must be non-null; the three
            // callers pass either a checked A or a String.valueOf result.
            return lib_key == other.lib_key && nsub == other.nsub && (mat==null ? other.mat == null : mat.equals(other.mat)) && z == other.z && a.equals(other.a) && state == other.state;
        }
        @Override
        public int hashCode() {
            int result = lib_key;
            result = 37*result + nsub;
            // A null mat hashes as 0, in line with equals treating all null mats as equal.
            result = 37*result + (mat==null ? 0 : mat.intValue());
            result = 37*result + z;
            result = 37*result + a.hashCode();
            return 37*result + state;
        }
    }
    /**
     * The key includes MAT while getMatKey's query does not, so entries that differ only in MAT
     * are separate here but resolve to the same database row.
     */
    private final Map<MatKeyCacheEntry, Integer> matKeyCache =
        new HashMap<MatKeyCacheEntry, Integer>();
    
    // [lib_name] library key
    private static class LibKeyCacheEntry {
        /**
         * The dataset name is the only component of a library key.
         */
        private final String nlib_nver;
        public LibKeyCacheEntry(String nlib_nver) {
            this.nlib_nver = nlib_nver;
        }
        @Override
        public boolean equals(Object o) {
            if(o == this) {
                return true;
            }
            if(!(o instanceof LibKeyCacheEntry)) {
                return false;
            }
            LibKeyCacheEntry other = (LibKeyCacheEntry)o;
            return nlib_nver.equals(other.nlib_nver);
        }
        @Override
        public int hashCode() {
            return nlib_nver.hashCode();
        }
    }
    /**
     * Filled by getLibKey; nothing in this class removes entries, so each name is queried at most
     * once per object.
     */
    private final Map<LibKeyCacheEntry, Integer> libKeyCache =
        new HashMap<LibKeyCacheEntry, Integer>();
    
    /**
     * The schema is created first because the two column probes that follow read it. A probe
     * failure is rethrown as ENDFBaseException.
     */
    public ENDFFilterOutput(LocalConnection connection, File logDirectory) throws BaseException {
        super(connection, logDirectory);
        schemaCreator = new ENDFSchema(connection);
        schemaCreator.createSchema();
        try {
            isTableMatrixDecayModesColumnsAcceptFloats = ENDFSchema.isTableMatrixDecayModesColumnsAcceptFloats(connection);
            isTableSearchDecayLinesErrorColumnsPresent = ENDFSchema.isTableSearchDecayLinesErrorColumnsPresent(connection);
        } catch (SQLException e) {
            throw new ENDFBaseException(e);
        }
    }

    /**
     * Dictionaries always come from the shared ArcDicResourceProvider instance, whatever the
     * connection.
     */
    @Override
    public ArcDicProvider getDicProvider() {
        return ArcDicResourceProvider.INSTANCE;
    }    
    
    /**
     * Dispatches on the runtime class of formatRefs, tested in order ENDF, INTER, BOXER, ERRORR.
     * Any other class raises FormatFilterOutputException naming that class. All handlers share
     * this object's key caches and statements.
     */
    @Override
    public void putImpl(AbsoluteRefs refs, Data data,
        FormatRefs formatRefs, Location location) throws FormatFilterOutputException {

        logger.debug("format=[" + formatRefs + "] location=[" + location + "]");

        if(formatRefs instanceof ENDF_Refs) {
            putENDF(refs, data, (ENDF_Refs)formatRefs, location);
        } else if(formatRefs instanceof INTER_Refs) {
            putINTER(refs, data, (INTER_Refs)formatRefs, location);
        } else if(formatRefs instanceof BOXER_Refs) {
            putBOXER(refs, data, (BOXER_Refs)formatRefs, location);
        } else if(formatRefs instanceof ERRORR_Refs) {
            putERRORR(refs, data, (ERRORR_Refs)formatRefs, location);
        } else {
            throw new FormatFilterOutputException("Can't handle " + formatRefs.getClass());
        }
    }

    /**
     * Its only work is the schema's lookup-table rebuild, with SQLException wrapped as
     * ENDFBaseException.
     */
    @Override
    public void doCommitOperations() throws BaseException {
        try {
            schemaCreator.rebuildLookupTables();
        } catch (SQLException e) {
            throw new ENDFBaseException(e);
        }
    }

    /**
     * Indexes one ENDF section. Keys are resolved library, material, file, section, since each
     * later key needs an earlier one. The section's span in its file is then recorded, and search
     * rows are added according to the data class.
     */
    private void putENDF(AbsoluteRefs refs, Data data, ENDF_Refs endfRefs, Location location) throws FormatFilterOutputException {
        // All reference checks run before the try, so a rejected item reaches the database not at
        // all.
        if(endfRefs.getNSUB() == null) {
            throw new FormatFilterOutputException("NSUB unknown");
        }
        if(endfRefs.getZ() == null) {
            throw new FormatFilterOutputException("Z unknown");
        }
        if(endfRefs.getA() == null) {
            throw new FormatFilterOutputException("A unknown");
        }
        if(endfRefs.getState() == null) {
            throw new FormatFilterOutputException("state unknown");
        }
        if(endfRefs.getMF() == null) {
            throw new FormatFilterOutputException("MF unknown");
        }
        if(endfRefs.getMT() == null) {
            throw new FormatFilterOutputException("MT unknown");
        }

        String libraryName = refs.getDatasetId().getName();
        int NSUB = endfRefs.getNSUB();
        int MAT = endfRefs.getMAT();
        int Z = endfRefs.getZ();
        String A = endfRefs.getA();
        int State = endfRefs.getState();
        int MF = endfRefs.getMF();
        int MT = endfRefs.getMT();

        if(location.getFile() == null) {
            throw new FormatFilterOutputException(
            "Cannot store result in database : no filename");
        }
        // Names are stored relative to the parent's root path; backslashes are turned into slashes
        // later, in getFileKey and addFile.
        String file_name = FileToolbox.getRelativePath(getRootPath(), location.getFile());
        String zip_entry = location.getZipEntry() != null ? location.getZipEntry().getName() : null;
        long offset = location.getOffset();
        long length = location.getLength();

        try {
            int lib_key = getLibKey(libraryName);
            int mat_key = getMatKey(lib_key, NSUB, MAT, Z, A, State);
            int file_key = getFileKey(file_name, zip_entry);
            int sec_key = getSecKey(mat_key, MF, MT);

            // Only the first location seen for a section is kept; a later copy of the same
            // material, MF and MT in another file leaves the stored span unchanged.
            if(!isLocationPresent(sec_key)) {
                addLocation(sec_key, file_key, offset, length);
            }

            // A null data still gets its section and location rows; only the search rows below are
            // skipped.
            if(data != null) {

                // These tests are separate ifs, so one item may feed several indexes; only the two
                // spectrum branches exclude each other.
                if(data.getDataId().equals(DecayGeneralInfo.ID)) {
                    addMatrixDecay(mat_key, (DecayGeneralInfo)data);
                }
                // The parent is flagged as non-product before its products are added. If a product
                // resolves to the parent's own material key, isMatrixFissionPresent then throws
                // because the flags differ.
                if(data.getDataId().equals(ENDF_FissionYields.PARENT_CUMULATIVE) || data.getDataId().equals(ENDF_FissionYields.PARENT_INDEPENDANT)) {
                    if(!isMatrixFissionPresent(mat_key, false)) {
                        addMatrixFission(mat_key, false);
                    }
                    generateFissionProductsMinimaterials(lib_key, NSUB, (ENDF_ParentFissionYields)data);
                }
                if(data.getDataId().equals(MaterialResonancesData.ID)) {
                    indexResonances(mat_key, (MaterialResonancesData)data);
                }
                // A lone discrete spectrum is indexed directly; a RadiationSpectra container is
                // scanned one level deep, and only its DecayDiscreteSpectrum children are indexed.
                if(data instanceof DecayDiscreteSpectrum) {
                    DecayDiscreteSpectrum spectrum = (DecayDiscreteSpectrum)data;
                    indexSpectrum(mat_key, spectrum);
                } else if(data instanceof RadiationSpectra) {
                    RadiationSpectra spectra = (RadiationSpectra)data;
                    Data[] subdatas = spectra.getDatas();
                    for(int i=0; i<subdatas.length; i++) {
                        if(subdatas[i] instanceof DecayDiscreteSpectrum) {
                            DecayDiscreteSpectrum spectrum = (DecayDiscreteSpectrum)subdatas[i];
                            indexSpectrum(mat_key, spectrum);
                        }
                    }
                }
                // Each CovarianceMatrix child adds a covariance row in ENDF format with content
                // code 5. The y axis becomes side 1 and the x axis side 2, and the row points at
                // this section's file span.
                if(data instanceof ENDF_CovariancesData)
                {
                    ENDF_CovariancesData covariancesData = (ENDF_CovariancesData)data;
                    JanisIdSet childIds = data.getChildrenIds();
                    // Each child is fetched through a one-element id path; children of any other
                    // class are ignored.
                    for (Iterator<JanisId> it = childIds.iterator(); it.hasNext(); ) {
                        DataId childId = (DataId)it.next();
                        Data child = covariancesData.getData(new DataId[]{childId});
                        if(child instanceof CovarianceMatrix)
                        {
                            CovarianceMatrix covarianceMatrix = (CovarianceMatrix)child;
                            CovarianceAxis xAxis = covarianceMatrix.getXAxis();
                            CovarianceAxis yAxis = covarianceMatrix.getYAxis();
                            int cov_key = addCovariance(NSUB, lib_key, CovariancesFormat.ENDF, 5,
                                yAxis.getMAT(), yAxis.getMF(), yAxis.getMT(),
                                xAxis.getMAT(), xAxis.getMF(), xAxis.getMT()
                            );
                            if(!isCovLocationPresent(cov_key)) {
                                addCovLocation(cov_key, file_key, offset, length);
                            }
                        }
                    }

                }
            }
        } catch(SQLException e) {
            throw new FormatFilterOutputException(e);
        }
    }

    /**
     * Stores one INTER listing line. No section or location rows are written; the material row
     * plus an endf_inter row carrying file key and line number are all that is stored.
     */
    private void putINTER(AbsoluteRefs refs, Data data, INTER_Refs interRefs, Location location) throws FormatFilterOutputException {
        if(interRefs.getZ() == null) {
            throw new FormatFilterOutputException("Z unknown");
        }
        if(interRefs.getA() == null) {
            throw new FormatFilterOutputException("A unknown");
        }
        if(interRefs.getLISO() == null) {
            throw new FormatFilterOutputException("LISO unknown");
        }
        if(interRefs.getMT() == null) {
            throw new FormatFilterOutputException("MT unknown");
        }

        String libraryName = refs.getDatasetId().getName();
        // NSUB is fixed at 10, as in putBOXER and putERRORR, since no NSUB is read from these
        // references; LISO fills the material's state column.
        int NSUB = 10;
        int MAT = interRefs.getMAT();
        int Z = interRefs.getZ();
        // getMatKey takes A as text, so the value is converted with String.valueOf, e.g. 56
        // becomes "56".
        String A = String.valueOf(interRefs.getA());
        int LISO = interRefs.getLISO();

        if(location.getFile() == null) {
            throw new FormatFilterOutputException(
            "Cannot store result in database : no filename");
        }
        String file_name = FileToolbox.getRelativePath(getRootPath(), location.getFile());
        String zip_entry = location.getZipEntry() != null ? location.getZipEntry().getName() : null;
        // INTER rows point to a single line number instead of an offset and length.
        long line_number = location.getLineNumber();

        try {
            int lib_key = getLibKey(libraryName);
            int mat_key = getMatKey(lib_key, NSUB, MAT, Z, A, LISO);
            int file_key = getFileKey(file_name, zip_entry);

            if(data != null) {
                // The cast is unchecked, so any non-null INTER data must be an INTER_Line.
                INTER_Line interLine = (INTER_Line)data;
                addInter(interLine, mat_key, file_key, line_number);
            }
        } catch(SQLException e) {
            throw new FormatFilterOutputException(e);
        }
    }

    /**
     * Registers one BOXER covariance block. ITYPE picks the content code, the key is found or
     * created through getCovKey, and the block's span is recorded once per key. The data object
     * itself is not read.
     */
    private void putBOXER(AbsoluteRefs refs, Data data, BOXER_Refs boxerRefs, Location location) throws FormatFilterOutputException {
        if(boxerRefs.getITYPE() == null) {
            throw new FormatFilterOutputException("TYPE unknown");
        }
        if(boxerRefs.getMAT() == null) {
            throw new FormatFilterOutputException("MAT unknown");
        }
        if(boxerRefs.getMAT1() == null) {
            throw new FormatFilterOutputException("MAT1 unknown");
        }
        if(boxerRefs.getMT() == null) {
            throw new FormatFilterOutputException("MT unknown");
        }
        if(boxerRefs.getMT1() == null) {
            throw new FormatFilterOutputException("MT1 unknown");
        }

        int nsub = 10;
        String libraryName = refs.getDatasetId().getName();
        if(location.getFile() == null) {
            throw new FormatFilterOutputException(
            "Cannot store result in database : no filename");
        }
        String file_name = FileToolbox.getRelativePath(getRootPath(), location.getFile());
        String zip_entry = location.getZipEntry() != null ? location.getZipEntry().getName() : null;
        long offset = location.getOffset();
        long length = location.getLength();

        try {
            int lib_key = getLibKey(libraryName);
            CovariancesFormat format = CovariancesFormat.BOXER;
            int content;
            // ITYPE values 0 to 4 map one-to-one onto content constants. Any other value throws,
            // after getLibKey has already run and possibly inserted a library row.
            switch (boxerRefs.getITYPE()) {
            case 0:
                content = ENDFSchema.COVARIANCES_CONTENT_GROUPS;
                break;
            case 1:
                content = ENDFSchema.COVARIANCES_CONTENT_CROSSSECTION;
                break;
            case 2:
                content = ENDFSchema.COVARIANCES_CONTENT_REL_STDDEV;
                break;
            case 3:
                content = ENDFSchema.COVARIANCES_CONTENT_REL_COVARIANCE_MATRIX;
                break;
            case 4:
                content = ENDFSchema.COVARIANCES_CONTENT_CORRELATION_MATRIX;
                break;
            default:
                throw new FormatFilterOutputException("Unexpected BOXER ITYPE : " + boxerRefs.getITYPE());
            }
            // MAT and MT describe side 1 of the pair, MAT1 and MT1 side 2.
            Integer mat1 = boxerRefs.getMAT();
            Integer mat2 = boxerRefs.getMAT1();
            // The MF of each side is not read from the references but inferred from its MT.
            Integer mf1 = BOXER_DatabaseIdConverter.infer_MF_from_MT(boxerRefs.getMT());
            Integer mf2 = BOXER_DatabaseIdConverter.infer_MF_from_MT(boxerRefs.getMT1());
            Integer mt1 = boxerRefs.getMT();
            Integer mt2 = boxerRefs.getMT1();

            int cov_key = getCovKey(nsub, lib_key, format, content,
                mat1, mf1, mt1,
                mat2, mf2, mt2
            );
            int file_key = getFileKey(file_name, zip_entry);
            if(!isCovLocationPresent(cov_key)) {
                addCovLocation(cov_key, file_key, offset, length);
            }
        } catch(SQLException e) {
            throw new FormatFilterOutputException(e);
        }
    }

    /**
     * Registers ERRORR content under format COVFILS with NSUB 10. Group structures and averaged
     * cross sections key on the references' single MAT, MF and MT used on both sides. Covariance
     * nodes add one row per matrix child from its axes. Data of any other class stores nothing and
     * raises no error.
     */
    private void putERRORR(AbsoluteRefs refs, Data data, ERRORR_Refs errorrRefs, Location location) throws FormatFilterOutputException {
        if(errorrRefs.getMat1() == null) {
            throw new FormatFilterOutputException("MAT unknown");
        }
        if(errorrRefs.getMf1() == null) {
            throw new FormatFilterOutputException("MF unknown");
        }
        if(errorrRefs.getMt1() == null) {
            throw new FormatFilterOutputException("MT unknown");
        }

        int nsub = 10;
        String libraryName = refs.getDatasetId().getName();
        Integer mat1 = errorrRefs.getMat1();
        Integer mf1 = errorrRefs.getMf1();
        Integer mt1 = errorrRefs.getMt1();

        if(location.getFile() == null) {
            throw new FormatFilterOutputException(
            "Cannot store result in database : no filename");
        }
        String file_name = FileToolbox.getRelativePath(getRootPath(), location.getFile());
        String zip_entry = location.getZipEntry() != null ? location.getZipEntry().getName() : null;
        long offset = location.getOffset();
        long length = location.getLength();

        try {
            int lib_key = getLibKey(libraryName);
            CovariancesFormat format = CovariancesFormat.COVFILS;
            // Groups and averaged sections build the same ten-field key shape: both sides carry
            // the identical triple.
            if(data instanceof ERRORR_GroupsData) {
                int content = ENDFSchema.COVARIANCES_CONTENT_GROUPS;

                int cov_key = getCovKey(nsub, lib_key, format, content,
                    mat1, mf1, mt1,
                    mat1, mf1, mt1
                );
                int file_key = getFileKey(file_name, zip_entry);
                if(!isCovLocationPresent(cov_key)) {
                    addCovLocation(cov_key, file_key, offset, length);
                }
            } else if(data instanceof ERRORR_AveragedSection) {
                int content = ENDFSchema.COVARIANCES_CONTENT_CROSSSECTION;

                int cov_key = getCovKey(nsub, lib_key, format, content,
                    mat1, mf1, mt1,
                    mat1, mf1, mt1
                );
                int file_key = getFileKey(file_name, zip_entry);
                if(!isCovLocationPresent(cov_key)) {
                    addCovLocation(cov_key, file_key, offset, length);
                }
            } else if(data instanceof ERRORR_DataNode) {
                int content = ENDFSchema.COVARIANCES_CONTENT_COVARIANCE_MATRIX;
                ERRORR_DataNode datanode = (ERRORR_DataNode)data;
                JanisIdSet childIds = data.getChildrenIds();
                for (Iterator<JanisId> it = childIds.iterator(); it.hasNext(); ) {
                    DataId childId = (DataId)it.next();
                    Data child = datanode.getData(new DataId[]{childId});
                    if(child instanceof ERRORR_Matrices)
                    {
                        ERRORR_Matrices matrices = (ERRORR_Matrices)child;
                        ERRORR_MatrixAxis xAxis = matrices.getXAxis();
                        ERRORR_MatrixAxis yAxis = matrices.getYAxis();
                        // Matrix children go straight to addCovariance instead of getCovKey, with
                        // the y axis as side 1 and the x axis as side 2, the same layout as
                        // putENDF.
                        int cov_key = addCovariance(
                            nsub, lib_key, format, content,
                            yAxis.getMAT(), yAxis.getMF(), yAxis.getMT(),
                            xAxis.getMAT(), xAxis.getMF(), xAxis.getMT()
                        );
                        // Called once per matrix, but every call after the first is answered from
                        // fileKeyCache.
                        int file_key = getFileKey(file_name, zip_entry);
                        if(!isCovLocationPresent(cov_key)) {
                            addCovLocation(cov_key, file_key, offset, length);
                        }
                    }
                }
            }
        } catch(SQLException e) {
            throw new FormatFilterOutputException(e);
        }
    }

    /**
     * Asks each parent for its product ids under the cutoff and merges them into one set. Each
     * product then gets a material in the same library and NSUB with no MAT number, flagged as a
     * fission product unless it already has a fission row.
     */
    private void generateFissionProductsMinimaterials(int lib_key, int NSUB, ENDF_ParentFissionYields endfFissionYields)
        throws SQLException, FormatFilterOutputException {
        logger.info("generateFissionProductsMinimaterials(" + lib_key + ", " + NSUB + ", FY)");
        logger.debug("get products set");
        Set<IsotopeMaterialId> productsSet = new HashSet<IsotopeMaterialId>();
        ParentFissionYields[] fissionYields = endfFissionYields.getParentFissionYields();
        for(int i=0; i<fissionYields.length; i++) {
            Set<IsotopeMaterialId> set = fissionYields[i].getProductsIsotopeMaterialIdSet(FISSION_YIELDS_PRODUCT_CUTOFF);
            productsSet.addAll(set);
        }
        logger.debug("for each product...");
        for(Iterator<IsotopeMaterialId> it = productsSet.iterator(); it.hasNext();) {
            IsotopeMaterialId isotopeId = it.next();
            int z = isotopeId.getZ();
            // A is stored as text, so the integer A is converted, e.g. 135 becomes "135".
            String a = String.valueOf(isotopeId.getA());
            int state = isotopeId.getState();
            // A null MAT leaves the mat column NULL on insert; an existing material with the same
            // library, NSUB, Z, A and state is reused whatever its MAT.
            int product_mat_key = getMatKey(lib_key, NSUB, null, z, a, state);
            if(!isMatrixFissionPresent(product_mat_key, true)) {
                addMatrixFission(product_mat_key, true);
            }
        }
    }
    
    /**
     * Reports whether the material already has a fission row and checks that its stored product
     * flag agrees with the one asked for. A mismatch raises FormatFilterOutputException, so one
     * material cannot be recorded both as parent and as product.
     */
    private boolean isMatrixFissionPresent(int mat_key, boolean isProduct) throws SQLException, FormatFilterOutputException {
        String sql = "SELECT product FROM endf_matrix_fission WHERE mat_key=?";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setInt(1, mat_key);
        ResultSet rs = null;
        try {
            // Only existence and the first row's flag matter, so the result is capped at one row;
            // the cap stays on this statement, which only this method uses.
            pst.setMaxRows(1);
            rs=pst.executeQuery();
            boolean present = rs.next();
            if(present) {
                boolean isProductStored = rs.getBoolean(1);
                if(isProductStored != isProduct) {
                    throw new FormatFilterOutputException("mat_key [" + mat_key + "] already stored with product flag [" + isProductStored + "]");
                }
            }
            return present;
        } finally {
            if(rs != null) {
                rs.close();
            }
        }
    }

    /**
     * The two callers check isMatrixFissionPresent first, so they give each material at most one
     * fission row.
     */
    private void addMatrixFission(int mat_key, boolean isProduct) throws SQLException {
        logger.info("addMatrixFission(" + mat_key + ", " + isProduct + ")");
        String sql = "INSERT INTO endf_matrix_fission (mat_key, product) VALUES (?,?)";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setInt(1, mat_key);
        pst.setBoolean(2, isProduct);
        pst.executeUpdate();
    }

    /**
     * Writes one decay row of twelve slots: material key, eex, three mode/branching pairs, spin,
     * parity, half-life and the stable flag. iRs advances one slot per bind, so the order of the
     * binds below must follow the column list.
     */
    private void addMatrixDecay(int mat_key, DecayGeneralInfo dgi) throws SQLException {
        String sql = "INSERT INTO endf_matrix_decay (mat_key, eex, decaymode1, branching1, decaymode2, branching2, decaymode3, branching3, spin, parity, halflife, stable) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        DecayMode[] decayModes = dgi.getDecayModes();
        // The sort with ComparatorDecreasingBranching decides which modes fill the three column
        // pairs; modes past the third are not stored.
        Arrays.sort(decayModes, DecayMode.ComparatorDecreasingBranching.getInstance());
        pst.clearParameters();
        int iRs = 1;
        pst.setInt(iRs++, mat_key);
        // eex is always written as 0.
        pst.setDouble(iRs++, 0);
        // Each stored mode uses two slots, decay mode then branching, so after k modes iRs is
        // 3+2k.
        for(int i=0; i<Math.min(3, decayModes.length); i++) {
            // Decimal-capable columns take the RTYP value; otherwise the first entry of
            // getDecayTypes() is narrowed to short.
            if(isTableMatrixDecayModesColumnsAcceptFloats) {
                pst.setBigDecimalAndScale(iRs++, -1, decayModes[i].getRTYP());
            } else {
                pst.setShort(iRs++, (short)decayModes[i].getDecayTypes()[0]);
            }
            pst.setBigDecimalAndScale(iRs++, -1, decayModes[i].getBR());
        }
        // Unused pairs get typed NULLs, so all twelve slots are bound on every insert; with one
        // mode, slots 5 to 8 are NULL and spin lands in slot 9.
        for(int i=Math.min(3, decayModes.length); i<3; i++) {
            pst.setNull(iRs++, isTableMatrixDecayModesColumnsAcceptFloats ? Types.NUMERIC : Types.SMALLINT);
            pst.setNull(iRs++, Types.DOUBLE);
        }
        pst.setBigDecimalAndScale(iRs++, -1, dgi.getSpin());
        pst.setShort(iRs++, (short)dgi.getParity());
        // A stable material gets a NULL half-life; the stable flag itself goes in the last slot.
        if(!dgi.isStable()) {
            pst.setBigDecimalAndScale(iRs++, -1, dgi.getHalfLife());
        } else {
            pst.setNull(iRs++, Types.DOUBLE);
        }
        pst.setBoolean(iRs++, dgi.isStable());
        pst.executeUpdate();
    }

    /**
     * A value the INTER listing does not give (NaN) is stored as NULL, which ENDFMaterialIntegralData
     * reads back as no value (a DOUBLE column of Derby does not take NaN).
     */
    private static Double givenOrNull(Double value) {
        return value == null || value.isNaN() ? null : value;
    }

    /**
     * Each of the seven cross-section values passes through givenOrNull; file_key and the line
     * number point back to the source text.
     */
    private void addInter(INTER_Line interLine, int mat_key, int file_key, long line) throws SQLException {
        String sql = "INSERT INTO endf_inter (mat_key, mt, sig2200, sige0, avgsig, gfact, resinteg, sigfiss, sige14, file_key, line) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setInt(1, mat_key);
        pst.setInt(2, interLine.getMT());
        pst.setDoubleObj(3, givenOrNull(interLine.getSig2200()));
        pst.setDoubleObj(4, givenOrNull(interLine.getSigE0()));
        pst.setDoubleObj(5, givenOrNull(interLine.getAvgSigma()));
        pst.setDoubleObj(6, givenOrNull(interLine.getGFact()));
        pst.setDoubleObj(7, givenOrNull(interLine.getResInteg()));
        pst.setDoubleObj(8, givenOrNull(interLine.getSigFiss()));
        pst.setDoubleObj(9, givenOrNull(interLine.getSigE14()));
        pst.setInt(10, file_key);
        pst.setLong(11, line);
        pst.executeUpdate();
    }

    /**
     * Adds one search row per resonance energy of every range of every isotope. The material key
     * and isotope A are bound once per scope and remain set across executeUpdate calls, because
     * JDBC keeps parameter values until they are changed or cleared.
     */
    private void indexResonances(int mat_key, MaterialResonancesData materialData) throws SQLException {
        String sql = "INSERT INTO endf_search_resonances (mat_key, isotope_a, energy, energy_scale) VALUES (?,?,?,?)";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setInt(1, mat_key);
        IsotopeResonancesData[] isotopesDatas = materialData.getIsotopesResonancesDatas();
        for(int i=0; i<isotopesDatas.length; i++) {
            IsotopeMaterialId isotopeId = isotopesDatas[i].getIsotopeId();
            int isotope_a = isotopeId.getA();
            pst.setInt(2, isotope_a);
            RangeResonancesData[] rangesDatas = isotopesDatas[i].getRangesResonancesDatas();
            for(int j=0; j<rangesDatas.length; j++) {
                // Energies arrive as a set, so each value yields one row within a range; the same
                // energy in two ranges yields two rows.
                Set<BigDecimal> energies = rangesDatas[j].getEValues();
                for(Iterator<BigDecimal> it = energies.iterator(); it.hasNext();) {
                    BigDecimal bd = it.next();
                    // Energy and its scale are bound as a pair to slots 3 and 4 before each
                    // insert.
                    pst.setBigDecimalAndScale(3,4, bd);
                    pst.executeUpdate();
                }
            }
        }
    }

    /**
     * Adds one search row per line of a discrete spectrum of an accepted radiation type.
     * Intensities are scaled by the spectrum's normalization factor. Which insert is used depends
     * on whether the table has error columns.
     */
    private void indexSpectrum(int mat_key, DecayDiscreteSpectrum spectrum) throws SQLException {
        // styp is read once for the filter; slot 2 below reads the same type again.
        int styp = spectrum.getDecayRadiationType();
        // only these radiation types are indexed
        if(styp != 4 && styp != 0 && styp != 9) {
            return;
        }
        String sql;
        if(isTableSearchDecayLinesErrorColumnsPresent) {
            sql = "INSERT INTO endf_search_decaylines (mat_key, styp, energy, energy_scale, intensity, energy_error, energy_error_scale, intensity_error) VALUES (?,?,?,?,?,?,?,?)";
        } else {
            sql = "INSERT INTO endf_search_decaylines (mat_key, styp, energy, intensity) VALUES (?,?,?,?)";
        }
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setInt(1, mat_key);
        pst.setInt(2, spectrum.getDecayRadiationType());
        DecayLine[] lines = spectrum.getDecayLines();
        for(int i=0; i<lines.length; i++) {
            DecayLine l = lines[i];
            BigDecimal energy = l.getER();
            // ri is RI times the normalization factor, e.g. RI 0.5 with factor 2 stores 1.0.
            double ri = l.getRI().doubleValue()*spectrum.getNormalizationFactor().doubleValue();
            BigDecimal energyError = l.getDeltaER();
            // Combines both uncertainties of the product RI*NF as sqrt((dRI*NF)^2 + (dNF*RI)^2);
            // with RI 0.5, dRI 0.1, NF 2, dNF 0.2 this is sqrt(0.04+0.01) ≈ 0.224. It is computed
            // for every line, so the delta values must be present even when the error columns are
            // absent.
            double riError = Math.sqrt(JMath.sqr(l.getDeltaRI().doubleValue())*JMath.sqr(spectrum.getNormalizationFactor().doubleValue())+JMath.sqr(spectrum.getDeltaNormalizationFactor().doubleValue())*JMath.sqr(l.getRI().doubleValue()));
            // With the error columns, energy and its scale are bound as a pair to slots 3 and 4,
            // as setBigDecimalAndScale is used throughout for value/scale columns.
            if(isTableSearchDecayLinesErrorColumnsPresent) {
                pst.setBigDecimalAndScale(3,4, energy);
                pst.setDouble(5,ri);
                pst.setBigDecimalAndScale(6,7, energyError);
                pst.setDouble(8, riError);
            } else {
                // Without error columns the energy is bound as a plain double, dropping the scale
                // that the BigDecimal form keeps.
                pst.setDouble(3, energy.doubleValue());
                pst.setDouble(4, ri);
            }
            pst.executeUpdate();
        }
    }

    /**
     * Looks up the cache first, then the name in endf_libraries, and inserts the library when
     * absent. Whichever key results is cached, so later calls with the same name skip the
     * database.
     */
    private int getLibKey(String NLIB_NVER) throws SQLException {
        LibKeyCacheEntry cacheKey = new LibKeyCacheEntry(NLIB_NVER);
        {
            Integer cached = libKeyCache.get(cacheKey);
            if(cached != null) {
                return cached.intValue();
            }
        }
        String sql = "SELECT lib_key FROM endf_libraries WHERE lib_name=?";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setString(1, NLIB_NVER);
        ResultSet rs = null;
        try {
        rs=pst.executeQuery();
        {
            int lib_key;
            boolean exist = rs.next();
            if(exist) {
                lib_key = rs.getInt(1);
                // rs is nulled right after closing so the finally block does not close it a second
                // time.
                rs.close();rs=null;
            } else {
                rs.close();rs=null;
                lib_key = addLibrary(NLIB_NVER);
            }
            libKeyCache.put(cacheKey, lib_key);
            return lib_key;
        }
        } finally {
            if(rs != null) {
                rs.close();
            }
        }
    }

    private int addLibrary(String NLIB_NVER) throws SQLException {
        // The key is allocated before the insert and returned, so the caller can cache it without
        // reading it back.
        int lib_key = nextvalForTable("endf_libraries", "lib_key");
        String sql = "INSERT INTO endf_libraries (lib_key, lib_name) VALUES (?,?)";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setInt(1, lib_key);
        pst.setString(2, NLIB_NVER);
        pst.executeUpdate();
        return lib_key;
    }

    /**
     * Matches materials on library, NSUB, Z, A and state only. MAT is written on insert but never
     * queried, so a material first stored with a null MAT is reused later even when a MAT is
     * given.
     */
    private int getMatKey(int lib_key, int NSUB, Integer MAT, int Z, String A, int State) throws SQLException {
        MatKeyCacheEntry cacheKey = new MatKeyCacheEntry(lib_key, NSUB, MAT, Z, A, State);
        {
            Integer cached = matKeyCache.get(cacheKey);
            if(cached != null) {
                return cached.intValue();
            }
        }

        String sql = "SELECT mat_key FROM endf_materials WHERE lib_key=? AND nsub=? AND z=? AND a=? AND state=?";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setInt(1, lib_key);
        pst.setInt(2, NSUB);
        pst.setInt(3, Z);
        pst.setString(4, A);
        pst.setInt(5, State);
        ResultSet rs = null;
        try {
            rs=pst.executeQuery();
            int mat_key;
            boolean exist = rs.next();
            if(exist) {
                mat_key = rs.getInt(1);
                // Unlike the other lookups rs is not nulled here, so finally closes it again; JDBC
                // defines a second close on a ResultSet as a no-op.
                rs.close();
            } else {
                rs.close();
                mat_key = addMaterial(lib_key, NSUB, MAT, Z, A, State);
            }
            matKeyCache.put(cacheKey, mat_key);
            return mat_key;
        } finally {
            if(rs != null) {
                rs.close();
            }
        }
    }

    /**
     * A null MAT is bound as SQL NULL of type SMALLINT; every other field is required.
     */
    private int addMaterial(int lib_key, int NSUB, Integer MAT, int Z, String A, int State) throws SQLException {
        int mat_key = nextvalForTable("endf_materials", "mat_key");
        String sql = "INSERT INTO endf_materials (mat_key, lib_key, nsub, mat, z, a, state) VALUES (?,?,?,?,?,?,?)";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setInt(1, mat_key);
        pst.setInt(2, lib_key);
        pst.setInt(3, NSUB);
        if(MAT == null) {
            pst.setNull(4, Types.SMALLINT);
        } else {
            pst.setInt(4, MAT.intValue());
        }
        pst.setInt(5, Z);
        pst.setString(6, A);
        pst.setInt(7, State);
        pst.executeUpdate();
        return mat_key;
    }

    /**
     * Column and parameter are both negated, which selects the same rows as mf=? AND mt=?; e.g. mf
     * 3 matches as -3 = -3.
     */
    private int getSecKey(int mat_key, int mf, int mt) throws SQLException {
        SecKeyCacheEntry cacheKey = new SecKeyCacheEntry(mat_key, mf, mt);
        {
            // Any miss, including a value dropped from the soft-valued map, falls back to the
            // query below and re-caches the result.
            Integer cached = secKeyCache.get(cacheKey);
            if(cached != null) {
                return cached.intValue();
            }
        }
        String sql = "SELECT sec_key FROM endf_sections WHERE mat_key=? AND -mf=? AND -mt=?";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setInt(1, mat_key);
        pst.setInt(2, -mf);
        pst.setInt(3, -mt);
        ResultSet rs = null;
        try {
            rs=pst.executeQuery();
            int sec_key;
            boolean exist = rs.next();
            if(exist) {
                sec_key = rs.getInt(1);
                rs.close();rs=null;
            } else {
                rs.close();rs=null;
                sec_key = addSection(mat_key, mf, mt);
            }
            secKeyCache.put(cacheKey, sec_key);
            return sec_key;
        } finally {
            if(rs != null) {
                rs.close();
            }
        }
    }

    private int addSection(int mat_key, int mf, int mt) throws SQLException {
        int sec_key = nextvalForTable("endf_sections", "sec_key");
        String sql = "INSERT INTO endf_sections (sec_key, mat_key, mf, mt) VALUES (?,?,?,?)";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setInt(1, sec_key);
        pst.setInt(2, mat_key);
        pst.setInt(3, mf);
        pst.setInt(4, mt);
        pst.executeUpdate();
        return sec_key;
    }

    /**
     * A NULL parameter in "= ?" matches no row in SQL, so a separate IS NULL query handles plain
     * files. Names are normalized to forward slashes before matching, as addFile stores them.
     */
    private int getFileKey(String file_name, String zip_entry) throws SQLException {
        FileKeyCacheEntry cacheKey = new FileKeyCacheEntry(file_name, zip_entry);
        {
            Integer cached = fileKeyCache.get(cacheKey);
            if(cached != null) {
                return cached.intValue();
            }
        }
        final String sqlFileKeyFlat = "SELECT file_key FROM endf_files WHERE file_name=?  AND zip_entry IS NULL";
        final String sqlFileKeyZip = "SELECT file_key FROM endf_files WHERE file_name=?  AND zip_entry=?";
        ObjectPreparedStatement pst;
        if(zip_entry == null) {
            pst = getOrCreatePreparedStatement(sqlFileKeyFlat);
            pst.setString(1, file_name.replace('\\','/')); // platform independent presentation
        } else {
            pst = getOrCreatePreparedStatement(sqlFileKeyZip);
            pst.setString(1, file_name.replace('\\','/')); // platform independent presentation
            pst.setString(2, zip_entry.replace('\\','/'));
        }
        ResultSet rs = null;
        try {
            rs=pst.executeQuery();
            boolean exist = rs.next();
            int file_key;
            if(exist) {
                file_key = rs.getInt(1);
                rs.close();rs=null;
            } else {
                rs.close();rs=null;
                file_key = addFile(file_name, zip_entry);
            }
            fileKeyCache.put(cacheKey, file_key);
            return file_key;
        } finally {
            if(rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Stores names with forward slashes so that paths built with backslashes match the same row; a
     * missing zip entry is stored as NULL, which getFileKey's IS NULL query finds.
     */
    private int addFile(String file_name, String zip_entry) throws SQLException {
        int file_key = nextvalForTable("endf_files", "file_key");
        String sql = "INSERT INTO endf_files (file_key, file_name, zip_entry) VALUES (?,?,?)";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setInt(1, file_key);
        pst.setString(2, file_name.replace('\\','/'));
        if(zip_entry != null) {
            pst.setString(3, zip_entry.replace('\\','/'));
        } else {
            pst.setNull(3, Types.VARCHAR);
        }
        pst.executeUpdate();
        return file_key;
    }

    /**
     * Finds a covariance row matching all ten fields or inserts one through addCovariance. Unlike
     * the other lookups it has no cache, so every call queries.
     */
    private int getCovKey(int nsub, int lib_key,
        CovariancesFormat format, int content,
        Integer mat1, Integer mf1, Integer mt1,
        Integer mat2, Integer mf2, Integer mt2
    ) throws SQLException {

        String sql = "SELECT cov_key FROM endf_covariances WHERE nsub=? AND lib_key=? AND format=? AND content=? AND mat1=? AND mf1=? AND mt1=? AND mat2=? AND mf2=? AND mt2=?";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        int c=1;
        pst.setInt(c++, nsub);
        pst.setInt(c++, lib_key);
        // format is compared through getDbValue(), the same value addCovariance writes.
        pst.setInt(c++, format.getDbValue());
        pst.setInt(c++, content);
        pst.setIntObj(c++, mat1);
        pst.setIntObj(c++, mf1);
        pst.setIntObj(c++, mt1);
        pst.setIntObj(c++, mat2);
        pst.setIntObj(c++, mf2);
        pst.setIntObj(c++, mt2);
        ResultSet rs = null;
        try {
            rs = pst.executeQuery();
            int cov_key;
            boolean exist = rs.next();
            if(exist) {
                cov_key = rs.getInt(1);
                rs.close();rs=null;
            } else {
                rs.close();rs=null;
                cov_key = addCovariance(nsub, lib_key, format, content, mat1, mf1, mt1, mat2,mf2, mt2);
            }
            return cov_key;
        } finally {
            if(rs != null) {
                rs.close();
            }
        }
    }

    /**
     * True when the section already has any location row; only existence matters, so the query
     * selects a constant and stops after one row.
     */
    private boolean isLocationPresent(int sec_key) throws SQLException {
        String sql = "SELECT 1 FROM endf_locations WHERE sec_key=?";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setInt(1, sec_key);
        ResultSet rs = null;
        try {
            pst.setMaxRows(1);
            rs=pst.executeQuery();
            return rs.next();
        } finally {
            if(rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Same existence test as isLocationPresent, for covariance spans.
     */
    private boolean isCovLocationPresent(int cov_key) throws SQLException {
        String sql = "SELECT 1 FROM endf_cov_locations WHERE cov_key=?";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        pst.clearParameters();
        pst.setInt(1, cov_key);
        ResultSet rs = null;
        try {
            pst.setMaxRows(1);
            rs=pst.executeQuery();
            return rs.next();
        } finally {
            if(rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Section and covariance location tables share one four-column layout, so binding and
     * execution are shared in addLocationImpl.
     */
    private void addLocation(int sec_key, int file_key, long offset, long length) throws SQLException {
        String sql = "INSERT INTO endf_locations (sec_key, file_key, loc_offset, loc_length) VALUES (?,?,?,?)";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        addLocationImpl(pst, sec_key, file_key, offset, length);
    }

    private void addCovLocation(int cov_key, int file_key, long offset, long length) throws SQLException {
        String sql = "INSERT INTO endf_cov_locations (cov_key, file_key, loc_offset, loc_length) VALUES (?,?,?,?)";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        addLocationImpl(pst, cov_key, file_key, offset, length);
    }

    /**
     * loc_key is a section key or a covariance key depending on the statement passed; offset and
     * length are bound as longs.
     */
    private void addLocationImpl(ObjectPreparedStatement pst, int loc_key, int file_key, long offset, long length) throws SQLException {
        pst.clearParameters();
        pst.setInt(1, loc_key);
        pst.setInt(2, file_key);
        pst.setLong(3, offset);
        pst.setLong(4, length);
        pst.executeUpdate();
    }

    /**
     * Inserts without checking for an existing row. getCovKey checks first, while putENDF and
     * putERRORR call this directly for matrix children. Eleven parameters are bound in column
     * order through the counter i.
     */
    private int addCovariance(int nsub, int lib_key,
        CovariancesFormat format, int content,
        Integer mat1, Integer mf1, Integer mt1,
        Integer mat2, Integer mf2, Integer mt2
    ) throws SQLException {

        int cov_key = nextvalForTable("endf_covariances", "cov_key");

        String sql = "INSERT INTO endf_covariances (cov_key, nsub, lib_key, format, content, mat1, mf1, mt1, mat2, mf2, mt2) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
        int i=1;
        pst.clearParameters();
        pst.setInt(i++, cov_key);
        pst.setInt(i++, nsub);
        pst.setInt(i++, lib_key);
        pst.setInt(i++, format.getDbValue());
        pst.setInt(i++, content);
        pst.setIntObj(i++, mat1);
        pst.setIntObj(i++, mf1);
        pst.setIntObj(i++, mt1);
        pst.setIntObj(i++, mat2);
        pst.setIntObj(i++, mf2);
        pst.setIntObj(i++, mt2);
        pst.executeUpdate();

        return cov_key;
    }
}
