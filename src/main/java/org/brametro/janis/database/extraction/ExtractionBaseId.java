/*
 * Identifies a base that exists only as a wrapper around an existing FormatFilterOutput. Opening
 * its output yields an adapter that forwards dictionary lookups and every put to that wrapped
 * output, while close, commit, rollback and reference overwriting do nothing. Two ids are equal
 * only when they wrap the very same output object. Ordering, external form, properties, visitors
 * and opening a Base all throw UnsupportedOperationException.
 */
package org.brametro.janis.database.extraction;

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

    private final FormatFilterOutput ffo;

    public ExtractionBaseId(String label, FormatFilterOutput ffo) {
	super(ExtractionBaseType.instance, label);
	this.ffo = ffo;
    }

    @Override
    public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException {
	// Each call builds a new adapter, but all adapters share the one wrapped output, so data put
	// through any of them lands in the same place; because the transaction methods do nothing,
	// nothing is buffered or undone at this level.
	return new BaseFormatFilterOutput() {

	    @Override
	    public void close() {
	    }

	    @Override
	    public void commit() {
	    }

	    @Override
	    public File getLogPath() {
		// Logs go to the JVM temporary directory named by the java.io.tmpdir system property.
		return new File(System.getProperty("java.io.tmpdir"));
	    }

	    @Override
	    public void rollback() {
	    }

	    @Override
	    public void setOverwriteRelativesRefs(RelativesRefs relRefs) {
		// Nothing to do here
	    }

	    @Override
	    public ArcDicProvider getDicProvider() throws FormatFilterOutputException {
		return ffo.getDicProvider();
	    }

	    @Override
	    public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException {
		ffo.put(refs, data, formatRefs, location);
	    }
	};
    }

    @Override
    protected int compareToImpl(JanisConnectionId id) {
	throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object o) {
	if (!(o instanceof ExtractionBaseId)) {
	    return false;
	}
	ExtractionBaseId other = (ExtractionBaseId) o;
	// Compares by reference, not by the wrapped output's equals; hashCode uses the output's own
	// hashCode, which identical references always share, so equal ids hash alike.
	return ffo == other.ffo;
    }

    @Override
    public int hashCode() {
	return ffo.hashCode();
    }

    @Override
    public String getExternalFormPrefix() {
	throw new UnsupportedOperationException();
    }

    @Override
    public Properties getProperties() {
	throw new UnsupportedOperationException();
    }

    @Override
    public void accept(BaseIdVisitor visitor) {
	throw new UnsupportedOperationException();
    }

    @Override
    public void accept(JanisConnectionIdVisitor visitor) {
	throw new UnsupportedOperationException();
    }

    @Override
    public Base openBase() throws BaseException {
	throw new UnsupportedOperationException();
    }
}
