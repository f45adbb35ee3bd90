package org.brametro.janis.database;

/**
 * Formats of covariance data in a base: ENDF files, BOXER and COVFILS (ERRORR output) matrices,
 * COVERX libraries. Each has a value stored in the local bases.
 */
public enum CovariancesFormat {

	/**
	 * The numbers are what the bases store and what valueOfDb reads back, so an existing value
	 * must keep its format and never be reused for another.
	 */
	ENDF(0, "ENDF"),
	BOXER(1, "BOXER"),
	COVFILS(2, "COVFILS"),
	COVERX(3, "COVERX");

	private final int dbValue;

	private final String label;

	private CovariancesFormat(int dbValue, String label) {
		this.dbValue = dbValue;
		this.label = label;
	}

	/**
	 * @return the value stored in the bases
	 */
	public int getDbValue() {
		return dbValue;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @exception IllegalArgumentException
	 *                if no format has this stored value
	 */
	public static CovariancesFormat valueOfDb(int dbValue) {
		for (CovariancesFormat format : values()) {
			if (format.dbValue == dbValue) {
				return format;
			}
		}
		throw new IllegalArgumentException("Unknown covariances format : " + dbValue);
	}

	@Override
	public String toString() {
		return label;
	}

}
