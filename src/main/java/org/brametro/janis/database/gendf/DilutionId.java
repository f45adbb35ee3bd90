/*
 * Keys GENDF data blocks by dilution in barns, orders them numerically, and converts them to and
 * from the text code "Sigma0=<value>".
 */
package org.brametro.janis.database.gendf;

import org.brametro.janis.database.DataBlockId;

public class DilutionId extends DataBlockId {

    public static final long serialVersionUID = 5350643909130537284L;

    private final double dilution;

    /**
     * Constructor of DilutionId Set dilution for GENDF data
     * 
     * @param dilution the dilution in barns
     */
    @Deprecated
    public DilutionId(double dilution) {
	this.dilution = dilution;
    }
    
    @Override
    public Type getType() {
        return Type.GENDF;
    }

    @Override
    protected int compareToDataBlockId(DataBlockId o) {
	// The argument must be a DilutionId, or the cast throws ClassCastException; smaller dilutions
	// sort first.
	DilutionId other = (DilutionId) o;
	if (dilution > other.dilution) {
	    return 1;
	}
	if (dilution < other.dilution) {
	    return -1;
	}
	return 0;
    }

    public double getDilution() {
	return dilution;
    }

    @Override
    public String toShortString() {
	return "Sigma0=" + Double.toString(dilution);
    }

    @Override
    public String toString() {
	return "Sigma0 = " + Double.toString(dilution) + " barns";
    }

    @Override
    public String code() {
	// Uses Double.toString, whose output Double.parseDouble reads back exactly, so
	// decodeDilutionId(code()) restores the same value; e.g. 10.0 gives "Sigma0=10.0" and decodes
	// back to 10.0.
	return "Sigma0=" + Double.toString(dilution);
    }

    public static DilutionId decodeDilutionId(String str) {
	if (!str.startsWith("Sigma0=")) {
	    throw new IllegalArgumentException("DilutionId must starts with 'Sigma0='");
	}
	// Everything after the prefix is parsed; an empty remainder or text such as "Sigma0=abc" fails
	// parsing and is rethrown as an IllegalArgumentException quoting the input.
	String dilutionStr = str.substring("Sigma0=".length());
	try {
	    double dilution = Double.parseDouble(dilutionStr);
	    return new DilutionId(dilution);
	} catch (NumberFormatException e) {
	    throw new IllegalArgumentException("Bad DilutionId : [" + str + "], cannot parse dilution");
	}
    }
}
