package org.brametro.janis.format.exfor.data.reaction;

import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.dictionaries.quantities.NewQuantityCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * A single reaction "SF1(SF2,SF3)SF4,SF5,SF6,SF7,SF8,SF9", with its target and product materials
 * and its quantity looked up in dictionary 236.
 */
public class EXFOR_ReactionImpl extends EXFOR_Reaction
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Subfields 1 to 9 at indexes 0 to 8; an empty subfield is <code>null</code>.
     */
    private final String[] subfields;

    private final MaterialId targetMaterialId;

    private final MaterialId productMaterialId;

    private final NewQuantityCode dic236Quantity;

    private final String dic236QuantityExpandedStr;

    private final String generalModifiers;

    /**
     * @param subfields SF1 to SF9, empty ones <code>null</code>
     * @param productMaterialId <code>null</code> when SF4 is empty
     * @param dic236Quantity <code>null</code> when the quantity is not in dictionary 236
     * @param dic236QuantityExpandedStr the quantity as ",SF5,SF6,SF7,SF8" without the general
     *            modifiers
     * @param generalModifiers the SF8 modifiers that are not part of the quantity, separated by
     *            '/', empty when none
     */
    public EXFOR_ReactionImpl(String exforString, String[] subfields, MaterialId targetMaterialId, MaterialId productMaterialId,
            NewQuantityCode dic236Quantity, String dic236QuantityExpandedStr, String generalModifiers)
    {
        super(exforString);
        // Exactly nine slots, SF1 at index 0; getSF relies on this.
        if (subfields.length != 9)
        {
            throw new IllegalArgumentException("9 subfields expected, got " + subfields.length);
        }
        // Copied so the caller can't change the subfields afterwards.
        this.subfields = subfields.clone();
        this.targetMaterialId = targetMaterialId;
        this.productMaterialId = productMaterialId;
        this.dic236Quantity = dic236Quantity;
        this.dic236QuantityExpandedStr = dic236QuantityExpandedStr;
        // Null general modifiers are stored as empty, so the getter never returns null.
        this.generalModifiers = generalModifiers == null ? "" : generalModifiers;
    }

    /**
     * A reaction rebuilt from its stored subfields (a search of a local base): its EXFOR string is
     * written back as "SF1(SF2,SF3)SF4,SF5,SF6,SF7,SF8,SF9", the empty subfields after SF6
     * dropped.
     *
     * @param subfields SF1 to SF9, empty ones <code>null</code> or ""
     * @throws EXFOR_Exception when there are not 9 subfields or SF1, SF2, SF3 or SF6 is empty
     */
    public EXFOR_ReactionImpl(MaterialId targetMaterialId, MaterialId productMaterialId, String[] subfields,
            NewQuantityCode dic236Quantity, String dic236QuantityExpandedStr, String generalModifiers) throws EXFOR_Exception
    {
        // buildExforString runs first and rejects a null or wrong-length array before normalize
        // would touch it.
        this(buildExforString(subfields), normalize(subfields), targetMaterialId, productMaterialId, dic236Quantity,
                dic236QuantityExpandedStr, generalModifiers);
    }

    /**
     * @return the subfields, trimmed, the empty ones <code>null</code>
     */
    private static String[] normalize(String[] subfields)
    {
        String[] result = new String[subfields.length];
        for (int i = 0; i < subfields.length; i++)
        {
            // Blank-only subfields become null, the same convention the parser uses.
            String sf = subfields[i] == null ? null : subfields[i].trim();
            result[i] = sf == null || sf.length() == 0 ? null : sf;
        }
        return result;
    }

    private static String buildExforString(String[] subfields) throws EXFOR_Exception
    {
        if (subfields == null || subfields.length != 9)
        {
            throw new EXFOR_Exception("9 subfields expected", subfields == null ? "null" : Integer.toString(subfields.length));
        }
        String[] sf = normalize(subfields);
        // SF1, SF2, SF3 and SF6 are required; SF4, SF5 and SF7 to SF9 may be empty.
        if (sf[0] == null || sf[1] == null || sf[2] == null || sf[5] == null)
        {
            throw new EXFOR_Exception("Reaction without SF1, SF2, SF3 or SF6", java.util.Arrays.toString(subfields));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(sf[0]).append('(').append(sf[1]).append(',').append(sf[2]).append(')');
        sb.append(sf[3] == null ? "" : sf[3]);
        // Only SF9, SF8 and SF7 are dropped when empty at the end; SF5 and SF6 are always written,
        // so an empty SF5 leaves a double comma.
        int last = 8;
        while (last > 5 && sf[last] == null)
        {
            last--;
        }
        // Example: 92-U-235, N, F, SF4 and SF5 empty, SIG gives "92-U-235(N,F),,SIG".
        for (int i = 4; i <= last; i++)
        {
            sb.append(',').append(sf[i] == null ? "" : sf[i]);
        }
        return sb.toString();
    }

    /**
     * @param i subfield number, 1 to 9
     * @return the subfield, <code>null</code> when empty
     */
    public String getSF(int i)
    {
        if (i < 1 || i > 9)
        {
            throw new IllegalArgumentException("SF" + i);
        }
        // Subfield numbers are 1-based, storage 0-based.
        return subfields[i - 1];
    }

    /**
     * Material of SF1.
     */
    public MaterialId getTargetMaterialId()
    {
        return targetMaterialId;
    }

    /**
     * Material of SF4, <code>null</code> when SF4 is empty.
     */
    public MaterialId getProductMaterialId()
    {
        return productMaterialId;
    }

    public NewQuantityCode getDic236Quantity()
    {
        return dic236Quantity;
    }

    public String getDic236QuantityExpandedStr()
    {
        // Example: ",,SIG" for an empty SF5 and SF6 SIG.
        return dic236QuantityExpandedStr;
    }

    public String getGeneralModifiers()
    {
        return generalModifiers;
    }

    /**
     * A single reaction is its own only component.
     */
    @Override
    public List<EXFOR_ReactionImpl> getComponents()
    {
        // An immutable one-element list; callers can't add to it.
        return Collections.singletonList(this);
    }

    @Override
    public void acceptInfix(EXFOR_ReactionVisitor visitor)
    {
        // Infix and postfix are the same for a single reaction: one component visit.
        visitor.visitComponent(this);
    }

    @Override
    public void acceptPostfix(EXFOR_ReactionVisitor visitor)
    {
        visitor.visitComponent(this);
    }
}
