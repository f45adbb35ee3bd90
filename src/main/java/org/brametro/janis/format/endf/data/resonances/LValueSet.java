package org.brametro.janis.format.endf.data.resonances;

/**
 * The parameters of one orbital angular momentum (l-value) of a range.
 */
public interface LValueSet
{
    /**
     * Shown in info pages and used as the first column of table rows.
     */
    int getLValue();
}
