/*
 * Keys GENDF data blocks by temperature in kelvin, orders them numerically, and converts them to
 * and from the text code "T=<value>".
 */
package org.brametro.janis.database.gendf;

import org.brametro.janis.database.DataBlockId;

public class TemperatureId extends DataBlockId {

    public static final long serialVersionUID = 5350643909130537284L;

    private final double temp;

    /**
     * Constructor of TemperatureId
     * Set temperature for GENDF data 
     * 
     * @param temp the temperature in Kelvin
     */
    public TemperatureId(double temp) {
        this.temp = temp;
    }

    @Override
    public Type getType() {
        return Type.GENDF;
    }

    @Override
    protected int compareToDataBlockId(DataBlockId o) {
        // The argument must be a TemperatureId, or the cast throws ClassCastException; lower
        // temperatures sort first.
        TemperatureId other = (TemperatureId) o;
        if (temp > other.temp) {
            return 1;
        }
        if (temp < other.temp) {
            return -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "T=" + Double.toString(temp) + "\u00b0K";
    }

    @Override
    public String toShortString() {
        // The display forms add a degree-K suffix, and the short form also drops the "T=" prefix,
        // so neither can be passed to decodeTemperatureId; only code() output decodes.
        return Double.toString(temp) + "\u00b0K";
    }

    public double getTemperature() {
        return temp;
    }

    @Override
    public String code() {
        return "T=" + Double.toString(temp);
    }

    public static TemperatureId decodeTemperatureId(String str) {
        if (!str.startsWith("T=")) {
            throw new IllegalArgumentException("TemperatureId must starts with 'T='");
        }
        // Parses what follows "T=", e.g. "T=293.6" gives 293.6; a missing or unparsable number
        // becomes an IllegalArgumentException naming the input.
        String tempStr = str.substring("T=".length());
        try {
            double temp = Double.parseDouble(tempStr);
            return new TemperatureId(temp);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad TemperatureId : [" + str + "], cannot parse temperature");
        }
    }
}
