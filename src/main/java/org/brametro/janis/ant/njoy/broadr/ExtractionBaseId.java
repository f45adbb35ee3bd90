/*
 * Serves as a base identifier whose only job is to route the import engine's output into a given
 * FormatFilterOutput. openBaseFormatFilterOutput returns an adapter that forwards put and
 * getDicProvider to that filter; its close, commit, rollback and overwrite hooks do nothing, so no
 * data is stored anywhere else. Identity rests on the filter instance, and the remaining BaseId
 * operations throw UnsupportedOperationException, so this identifier supports only the output
 * path.
 */
package org.brametro.janis.ant.njoy.broadr;

import java.io.File;
import java.util.Properties;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseIdVisitor;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;

public class ExtractionBaseId extends BaseId {

    public static final long serialVersionUID = 5350643909130537284L;
    
    /**
     * Filter to use to extract data
     */
    private final FormatFilterOutput ffo;
    
    
    /**
     * Create a new ExtractionBaseId from a Label and a Filter 
     * to extract datas with
     * @param label Label of the temporary base
     * @param ffo Filter used to extract data with
     */
    public ExtractionBaseId(String label, FormatFilterOutput ffo) {
        // All instances share the single ExtractionBaseType instance; the label is only
        // descriptive.
        super(ExtractionBaseType.instance, label);
        this.ffo = ffo;
    }

    public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException {
        // Each call returns a new adapter, but all of them forward to the same filter, so data
        // from several outputs accumulates in one place.
        return new BaseFormatFilterOutput() {
            public void close() throws BaseException {
            }
    
            public void commit() throws BaseException {
            }
    
            public File getLogPath() {
                // Logs go to the JVM temporary directory given by java.io.tmpdir.
                return new File(System.getProperty("java.io.tmpdir"));
            }
    
            public void rollback() throws BaseException {
            }
            
            public void setOverwriteRelativesRefs(RelativesRefs relRefs) {
            }

            public ArcDicProvider getDicProvider() throws FormatFilterOutputException {
                return ffo.getDicProvider();
            }
    
            public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException {
                ffo.put(refs, data, formatRefs, location);
            }
        };    
    }

    protected int compareToImpl(JanisConnectionId id) {
        throw new UnsupportedOperationException();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ExtractionBaseId)) {
            return false;
        }
        
        ExtractionBaseId other = (ExtractionBaseId) o;
        // Compares filters by reference, so two identifiers with the same label but different
        // filter objects are unequal.
        return this.ffo == other.ffo;
    }

    public int hashCode() {
        // Consistent with equals, because equal identifiers share the very same filter object.
        return this.ffo.hashCode();
    }

    public String getExternalFormPrefix() {
        throw new UnsupportedOperationException();
    }

    public Properties getProperties() {
        throw new UnsupportedOperationException();
    }

    public void accept(BaseIdVisitor visitor) {
        throw new UnsupportedOperationException();
    }

    public void accept(JanisConnectionIdVisitor visitor) {
        throw new UnsupportedOperationException();
    }

    public Base openBase() throws BaseException {
        throw new UnsupportedOperationException();
    }

}
