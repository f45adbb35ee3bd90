/*
 * Exposes a weighting node's spectrum function as a data leaf. The function comes from the node,
 * the title from the node's spectrum parameters, and the unit is arbitrary. All instances share
 * one Id, whose equality and hashing treat every Id as the same.
 */
package org.brametro.janis.format.endf.data.weighting;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Function;
import org.brametro.math.units.Unit;

/**
 * The spectrum used by a weighting, over the range of its groups.
 */
public class SpectrumData extends AbstractWeightingData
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
            // Any Id equals any other, so any other Id instance still matches ID.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            // Constant, because equals treats all Id instances as equal.
            return 367;
        }

        @Override
        public String toString()
        {
            return "Weighting spectrum";
        }

        @Override
        public String code()
        {
            return "spectrum_data";
        }

        public static DataId decode(String code)
        {
            // Returns the shared ID only for its own code; any other code, or null, gives null.
            return "spectrum_data".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    /**
     * Package-private: instances are created only within this package.
     */
    SpectrumData(WeightingDataNode weightingDataNode)
    {
        super(ID, weightingDataNode, "weightingSpectrum");
    }

    @Override
    public Function getFunction()
    {
        return getWeightingDataNode().getSpectrumFunction();
    }

    @Override
    public Unit getYUnit()
    {
        return Unit.ARBITRARY;
    }

    @Override
    protected String buildTitle()
    {
        return getWeightingDataNode().getWeightingParameters().getSpectrumParameters().buildName();
    }
}
