/*
 * Test logger that stores filter diagnostics as plain strings in two caller-supplied lists, errors
 * and warnings, so a test can assert on them after the run. Informational messages are dropped.
 */
package org.brametro.janis.format.nubase.filters;

import java.util.List;

import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.nubase.NUBASE_Exception;

final class NUBASE_FileFilterTestCase$2
implements FormatFilterLogger
{
    final List errors;
    final List warnings;

    NUBASE_FileFilterTestCase$2(List errors, List warnings) {
        this.errors = errors;
        this.warnings = warnings;
    }

    public void error(String errMsg, FormatRefs fr, Position pos) {
        errors.add(errMsg);
    }
    /**
     * Delegates so that exceptions reported with refs and position land in the errors list exactly
     * like unpositioned ones.
     */
    public void exception(Throwable ex, FormatRefs fr, Position pos) {
        exception(ex);
    }
    public void exception(Throwable ex) {
        // A NUBASE_Exception contributes only its message. Any other throwable contributes
        // toString, which also carries its class name.
        if (ex instanceof NUBASE_Exception) {
            errors.add(((NUBASE_Exception) ex).getMessage());
        } else {
            errors.add(ex.toString());
        }
    }
    public void message(String msg) {
    }
    /**
     * Short and long texts are joined with one space into a single warning string.
     */
    public void warning(String shortMsg, String longMsg, FormatRefs fr, Position pos) {
        warnings.add(shortMsg + " " + longMsg);
    }
}
