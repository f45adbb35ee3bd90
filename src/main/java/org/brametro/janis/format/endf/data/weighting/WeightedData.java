/*
 * Exposes a weighting node's group-averaged function as a data leaf. The function and the title
 * come from the node, and the y unit is that of the node's source data. All instances share one Id
 * that equals every other Id.
 */
package org.brametro.janis.format.endf.data.weighting;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Function;
import org.brametro.math.units.Unit;

/**
 * The group averages of a weighting.
 */
public class WeightedData extends AbstractWeightingData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            // Any Id instance matches, so equality does not depend on identity.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            // Constant, to match equals, and distinct from the hash of the SpectrumData id.
            return 359;
        }

        @Override
        public String toString()
        {
            return "Weighted data";
        }

        @Override
        public String code()
        {
            return "weighted_data";
        }

        public static DataId decode(String code)
        {
            // Maps only its own code back to ID; other codes and null give null.
            return "weighted_data".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    WeightedData(WeightingDataNode weightingDataNode)
    {
        super(ID, weightingDataNode, "weightedData");
    }

    @Override
    public Function getFunction()
    {
        return getWeightingDataNode().getWeightedFunction();
    }

    @Override
    public Unit getYUnit()
    {
        // The averages keep the unit of the data being averaged, unlike the arbitrary unit of
        // SpectrumData.
        return getWeightingDataNode().getSourceData().getYUnit();
    }

    @Override
    protected String buildTitle()
    {
        return getWeightingDataNode().getLabel();
    }
}
