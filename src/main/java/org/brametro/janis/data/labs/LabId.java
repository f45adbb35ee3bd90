package org.brametro.janis.data.labs;

/**
 * A laboratory (institute) known by its code.
 */
public interface LabId
{
    /**
     * @return the code of the laboratory, e.g. 2FR SAC
     */
    public String getLabCode();
}
