/*
 * Base class for base outputs: put rewrites each incoming reference with the stored relative refs,
 * then hands it to the subclass's putImpl.
 */
package org.brametro.janis.database;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;

public abstract class AbstractBaseFormatFilterOutput implements BaseFormatFilterOutput {

	private final static Logger logger = Logger.getLogger(AbstractBaseFormatFilterOutput.class);

	/**
	 * Applied by put to every reference; null until setOverwriteRelativesRefs runs, and passed to
	 * overwriteWith as it is.
	 */
	private RelativesRefs overwriteRelativesRefs;

	public AbstractBaseFormatFilterOutput() { }

	@Override
	public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException {
		AbsoluteRefs overwrittenRefs = refs.overwriteWith(overwriteRelativesRefs);
		// The debug line shows the refs as received, not the rewritten ones.
		if (logger.isDebugEnabled()) {
			logger.debug("put(refs=" + refs.toCodeString() + ", data, " + formatRefs + ", " + location + ")");
		}
		putImpl(overwrittenRefs, data, formatRefs, location);
	}
	public abstract void putImpl(AbsoluteRefs overwrittenRefs, Data data, FormatRefs refs, Location location) throws FormatFilterOutputException;
	@Override
	public void setOverwriteRelativesRefs(RelativesRefs relRefs) {
		this.overwriteRelativesRefs = relRefs;
	}

}
