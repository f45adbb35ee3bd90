package org.brametro.janis.format;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.db.AbsoluteRefs;

/**
 * State shared by the filters of a format during one parse: where the results go, where the
 * problems and counts go, and the refs of what is being read. Subclasses hold the stream and the
 * format references.
 */
public abstract class FormatFilterContext {

	/**
	 * The output, logger and statistics may be null; each report below is then dropped.
	 */
	public FormatFilterOutput output;

	public FormatFilterLogger logger;

	public FormatFilterStatistics statistics;

	/** Refs of the node being read; the filters fill its levels as they read them */
	public AbsoluteRefs currentRefs = new AbsoluteRefs();

	/** May stay null */
	protected FormatFilterNotification notification;

	/** Dictionaries, set by the filter from its output */
	private ArcDicProvider dicProvider;

	public abstract FormatRefs getCurrentFormatRefs();

	public abstract Position getCurrentFormatStreamPosition();

	public void setNotification(FormatFilterNotification notification) {
		this.notification = notification;
	}

	public void setDicProvider(ArcDicProvider dicProvider) {
		this.dicProvider = dicProvider;
	}

	/**
	 * @return the dictionaries the filter set (those of its output), or null
	 */
	public ArcDicProvider getDicProvider() {
		return dicProvider;
	}

	public void warning(String messageType) {
		warning(messageType, null);
	}

	/**
	 * The refs and stream position are those at the moment of the report.
	 */
	public void warning(String messageType, String messageDetail) {
		if (logger != null) {
			logger.warning(messageType, messageDetail, getCurrentFormatRefs(), getCurrentFormatStreamPosition());
		}
	}

	/**
	 * Reports each of the warnings met while decoding a field.
	 */
	public void warning(FormatWarnings warnings) {
		// Each warning is reported with the same current refs and position.
		for (FormatWarning warning : warnings) {
			warning(warning.getMessageType(), warning.getMessageDetail());
		}
	}

	public void error(String message) {
		if (logger != null) {
			logger.error(message, getCurrentFormatRefs(), getCurrentFormatStreamPosition());
		}
	}

	public void exception(Throwable t) {
		if (logger != null) {
			logger.exception(t, getCurrentFormatRefs(), getCurrentFormatStreamPosition());
		}
	}

	public void message(String message) {
		if (logger != null) {
			logger.message(message);
		}
	}

	public void statistic(String keyType, String keyDetail) {
		if (statistics != null) {
			statistics.statistic(keyType, keyDetail, getCurrentFormatRefs());
		}
	}

	public void extrema(String key, double value) {
		if (statistics != null) {
			statistics.extrema(key, value, getCurrentFormatRefs());
		}
	}

	/**
	 * Unlike the other counts, a sum carries no refs.
	 */
	public void sum(String key, int nb) {
		if (statistics != null) {
			statistics.sum(key, nb);
		}
	}

	/**
	 * Material notices are sent only when a notification was set.
	 */
	public void newMaterial(MaterialId materialId) {
		if (notification != null) {
			notification.newMaterial(materialId);
		}
	}

	public void endMaterial() {
		if (notification != null) {
			notification.endMaterial();
		}
	}

}
