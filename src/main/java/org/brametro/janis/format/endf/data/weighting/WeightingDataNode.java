package org.brametro.janis.format.endf.data.weighting;

import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;
import org.brametro.janis.data.HistogramFunction;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.data.calculus.MissingOperandException;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;

/**
 * A weighting of a data function: the data (source), the parameters, and as children the
 * group-averaged data (WeightedData) and the spectrum used (SpectrumData). A node read back from
 * a saved session holds a link to its source and computes the averages when first asked.
 */
public class WeightingDataNode extends DataNode
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of a weighting, keyed by its label.
     */
    public static class Id extends DataNodeId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final String label;

        public Id(String label)
        {
            this.label = label;
        }

        public String getLabel()
        {
            return label;
        }

        @Override
        public boolean equals(Object o)
        {
            // The label must not be null, because equals, hashCode and compareTo dereference it.
            return o == this || ((o instanceof Id) && ((Id) o).label.equals(label));
        }

        @Override
        public int hashCode()
        {
            return 353 + label.hashCode();
        }

        @Override
        public int compareTo(JanisId o)
        {
            if (o instanceof Id)
            {
                return label.compareTo(((Id) o).label);
            }
            // Ids of other kinds are ordered by the base class.
            return super.compareTo(o);
        }

        @Override
        public String toString()
        {
            return label;
        }

        @Override
        public String code()
        {
            return "weighting(" + label + ")";
        }

        public static DataId decode(String str)
        {
            if (str.startsWith("weighting(") && str.endsWith(")"))
            {
                // 10 is the length of "weighting(", so "weighting(U235 flux)" decodes to the label
                // "U235 flux". This undoes code().
                return new Id(str.substring(10, str.length() - 1));
            }
            return null;
        }
    }

    private final DataFunction sourceData;
    private final WeightingParameters parameters;
    /**
     * Transient, so it is not serialized with the node; getWeightedFunction rebuilds it when next
     * asked.
     */
    private transient HistogramFunction weightedFunction;
    private final WeightedData weightedData;
    private final SpectrumData spectrumData;

    /**
     * @param sourceData the data weighted, or a link to it
     * @param weightedFunction the group averages, null to compute them when first asked
     */
    public WeightingDataNode(String label, DataFunction sourceData, WeightingParameters parameters, HistogramFunction weightedFunction)
    {
        super(new Id(label));
        this.sourceData = sourceData;
        this.parameters = parameters;
        this.weightedFunction = weightedFunction;
        // The children read everything through this node, so they are created only after the
        // fields are set.
        this.weightedData = new WeightedData(this);
        this.spectrumData = new SpectrumData(this);
        addData(weightedData);
        addData(spectrumData);
    }

    public String getLabel()
    {
        return ((Id) getDataId()).getLabel();
    }

    public WeightingParameters getWeightingParameters()
    {
        return parameters;
    }

    /**
     * @return the data weighted (the target of the link for a node read back from a session)
     */
    public DataFunction getSourceData()
    {
        // Until setOrigin has given the link an origin, the link itself is returned.
        if (sourceData instanceof DataFunctionLink && sourceData.getOrigin() != null)
        {
            return ((DataFunctionLink) sourceData).getTargetData();
        }
        return sourceData;
    }

    public WeightedData getWeightedData()
    {
        return weightedData;
    }

    /**
     * A link to the source resolves against the refs of this node.
     */
    @Override
    public void setOrigin(JanisReadConnections connections, AbsoluteRefs refs)
    {
        // The node's own origin is set first, and the link is then resolved against the same
        // connections and refs.
        super.setOrigin(connections, refs);
        if (sourceData instanceof DataFunctionLink)
        {
            sourceData.setOrigin(connections, refs);
        }
    }

    /**
     * @return the group averages, computed from the source when needed
     */
    public synchronized HistogramFunction getWeightedFunction()
    {
        if (weightedFunction == null)
        {
            try
            {
                // Only the result of a successful call is kept, so after a failure the next call
                // tries again. NonConvergentIntegralException is not caught here and propagates as
                // it is.
                weightedFunction = Weighting.weigth(getSourceData().getFunction(), parameters, null);
            }
            catch (BadSpectrumException e)
            {
                // The checked weighting errors become MissingOperandException, because this getter
                // declares none.
                throw new MissingOperandException("Cannot weight " + getLabel() + " : " + e.getMessage(), e);
            }
            catch (BadGroupException e)
            {
                throw new MissingOperandException("Cannot weight " + getLabel() + " : " + e.getMessage(), e);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag before turning the cancellation into an unchecked
                // exception.
                Thread.currentThread().interrupt();
                throw new MissingOperandException("Weighting of " + getLabel() + " interrupted", e);
            }
        }
        return weightedFunction;
    }

    /**
     * @return the spectrum over the range of the groups
     */
    public SpectrumFunction getSpectrumFunction()
    {
        // A new spectrum function is built from the parameters on every call.
        return parameters.getSpectrumParameters().buildSpectrumFunction(parameters.getGroupSet().getDefinitionRange());
    }
}
