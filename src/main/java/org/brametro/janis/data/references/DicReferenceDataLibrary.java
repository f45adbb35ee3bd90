/*
 * Data library reference built for type 3: the library's dictionary entry plus an optional version
 * and MAT field, each null when the coded string leaves it out. Visitors are routed to
 * visitReferenceDataLibrary.
 */
package org.brametro.janis.data.references;

import org.brametro.janis.data.dictionaries.codes.DataLibraryCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;

/**
 * Reference to an evaluated data library: its code, version and MAT number (null when not
 * given).
 */
public class DicReferenceDataLibrary extends AbstractDicReference {

    public static final long serialVersionUID = 5350643909130537284L;

    private final DataLibraryCode dataLibrary;
    private final String version;
    private final String matId;

    public DicReferenceDataLibrary(ReferenceType referenceType, String referenceString, DataLibraryCode dataLibrary,
            String version, String matId) {
        super(referenceType, referenceString);
        // The parser passes in a library it has already found in the data libraries dictionary;
        // version and MAT are kept as raw text.
        this.dataLibrary = dataLibrary;
        this.version = version;
        this.matId = matId;
    }

    public DataLibraryCode getDataLibrary() {
        return dataLibrary;
    }

    public String getVersion() {
        return version;
    }

    public String getMatId() {
        return matId;
    }

    @Override
    public void accept(DicReferenceVisitor visitor) {
        visitor.visitReferenceDataLibrary(this);
    }
}
