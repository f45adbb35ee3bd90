package org.brametro.janis.format.exfor;

import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.FormatRefsVisitor;
import org.brametro.tools.StringToolbox;

/**
 * The EXFOR data references: accession and subaccession numbers of the subentry being read.
 * Both start null and mean unknown until set.
 */
public final class EXFOR_Refs extends FormatRefs
{
    private String accessionNumber = null;

    private Integer subaccessionNumber = null;

    public EXFOR_Refs()
    {
    }

    @Override
    public void accept(FormatRefsVisitor visitor)
    {
        visitor.visitEXFOR(this);
    }

    /**
     * String and Integer cannot change, so a shallow copy is enough.
     */
    @Override
    public EXFOR_Refs clone()
    {
        EXFOR_Refs result = new EXFOR_Refs();
        result.accessionNumber = accessionNumber;
        result.subaccessionNumber = subaccessionNumber;
        return result;
    }

    public String getAccessionNumber()
    {
        return accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber)
    {
        this.accessionNumber = accessionNumber;
    }

    public Integer getSubaccessionNumber()
    {
        return subaccessionNumber;
    }

    public void setSubaccessionNumber(Integer subaccessionNumber)
    {
        this.subaccessionNumber = subaccessionNumber;
    }

    /**
     * Accession and subaccession as "12345.003"; an unknown part is shown as "?".
     */
    public String getAccSubacc()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(accessionNumber == null ? "?" : accessionNumber);
        sb.append('.');
        // Pads the subaccession to three digits with '0', so 3 becomes "003" and the whole string
        // "12345.003".
        sb.append(subaccessionNumber == null ? "?" : StringToolbox.rightJustisfy(subaccessionNumber.intValue(), 3, '0'));
        return sb.toString();
    }

    @Override
    public String toString()
    {
        // A half-known reference still goes through getAccSubacc and prints as, e.g., "12345.?".
        // Only when both parts are unknown is "<empty>" returned.
        if (accessionNumber == null && subaccessionNumber == null)
        {
            return "<empty>";
        }
        return getAccSubacc();
    }
}
