/*
 * Turns a pair of text entries, a min and a max, into a ValueRange, and reports every rejected
 * entry as a UserInputException that names the monitor or monitors to flag. Each bound goes
 * through the same steps in turn: a null check, trimming, a blank check, and then parsing by
 * ValueFormat.parse. After that, the two parsed values are checked against each other for units,
 * order and sign, and optionally against an expected unit. The first failing check stops the
 * build, so the user only ever sees one error at a time.
 */
package org.brametro.janis.ui;

import org.brametro.math.units.Unit;
import org.brametro.math.units.UnitException;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;
import org.brametro.math.units.ValueRange;

public class ValueRangeUI {
    private ValueRangeUI() {
    
    }

    public static ValueRange buildValueRange(
            String leftMonitorName,
            String leftEntry,
            String rightMonitorName,
            String rightEntry,
            boolean allowNegatives,
            Unit expectedUnit) throws UserInputException {

        // On récupère la borne gauche
        if (leftEntry == null) {
            throw new UserInputException(
                "enter a 'min' value",
                leftMonitorName);
        }
        // Trimming before the length test makes an all-blank entry count as missing, so "   "
        // becomes "" and gets "enter a 'min' value".
        leftEntry = leftEntry.trim();
        if (leftEntry.length() <= 0) {
            throw new UserInputException(
                "enter a 'min' value",
                leftMonitorName);
        }
        Value min;
        try {
            // A NumberFormatException gets a generic message, while a UnitException passes its own
            // message on, prefixed with the bound it concerns.
            min = ValueFormat.parse(leftEntry);
        } catch (NumberFormatException nfe) {
            throw new UserInputException(
                "invalid 'min' value",
                nfe,
                leftMonitorName);
        } catch (UnitException nfe) {
            throw new UserInputException(
                "'min' value : " + nfe.getMessage(),
                nfe,
                leftMonitorName);
        }

        
        // On récupère la borne droite
        if (rightEntry == null) {
            throw new UserInputException(
                "enter a 'max' value",
                rightMonitorName);
        }
        
        rightEntry = rightEntry.trim();
        if (rightEntry.length() <= 0) {
            throw new UserInputException(
                "enter a 'max' value",
                rightMonitorName);
        }
        Value max;
        try {
            max = ValueFormat.parse(rightEntry);
        } catch (NumberFormatException nfe) {
            throw new UserInputException(
                "invalid 'max' value",
                nfe,
                rightMonitorName);
        } catch (UnitException nfe) {
            throw new UserInputException(
                "'max' value : " + nfe.getMessage(),
                nfe,
                rightMonitorName);
        }
        
        // Interlock sur homogénéité, ordre des bornes et négatifs
        if (!min.getUnit().isHomogeneous(max.getUnit()))
            throw new UserInputException(
                "non homogeneous units",
                leftMonitorName,
                rightMonitorName);
        // This runs after the unit check, so the two values are comparable here; equal bounds have
        // compareTo 0 and are accepted.
        if (min.compareTo(max) > 0)
            throw new UserInputException("min > max", leftMonitorName, rightMonitorName);
        // A min whose sign is zero or below is rejected. Only min is tested, since max is already
        // known to be at least min.
        if (!allowNegatives && min.getSign() <= 0)
            throw new UserInputException("min is negative", leftMonitorName);
        // Interlock sur l'unité si précisee
        if (expectedUnit != null) {
            if (!min.getUnit().isHomogeneous(expectedUnit)) {
                throw new UserInputException(
                    "except a value in " + expectedUnit.getSymbol(),
                    leftMonitorName);
            }
            if (!max.getUnit().isHomogeneous(expectedUnit)) {
                throw new UserInputException(
                    "except a value in " + expectedUnit.getSymbol(),
                    rightMonitorName);
            }
        }
        return new ValueRange(min, max);
    }
}
