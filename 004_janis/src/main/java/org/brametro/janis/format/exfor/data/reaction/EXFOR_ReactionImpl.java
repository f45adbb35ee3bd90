package org.brametro.janis.format.exfor.data.reaction;

import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.dictionaries.quantities.NewQuantityCode;
import org.brametro.janis.database.MaterialId;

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
        if (subfields.length != 9)
        {
            throw new IllegalArgumentException("9 subfields expected, got " + subfields.length);
        }
        this.subfields = subfields.clone();
        this.targetMaterialId = targetMaterialId;
        this.productMaterialId = productMaterialId;
        this.dic236Quantity = dic236Quantity;
        this.dic236QuantityExpandedStr = dic236QuantityExpandedStr;
        this.generalModifiers = generalModifiers == null ? "" : generalModifiers;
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
        return Collections.singletonList(this);
    }

    @Override
    public void acceptInfix(EXFOR_ReactionVisitor visitor)
    {
        visitor.visitComponent(this);
    }

    @Override
    public void acceptPostfix(EXFOR_ReactionVisitor visitor)
    {
        visitor.visitComponent(this);
    }
}
