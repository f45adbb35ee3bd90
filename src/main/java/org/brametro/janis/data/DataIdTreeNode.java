package org.brametro.janis.data;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.view.ProducerBit;
import org.brametro.janis.view.ProducerBits;
import org.brametro.janis.view.decaypath.DecayPathProducer;
import org.brametro.janis.view.map.MapPlotProducer;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;
import org.brametro.janis.view.text.InfoProducer;

/**
 * Tree of the ids of a data and of its children, each with the producers it offers, kept by the
 * bases so that the tree can be shown without reading the data.
 */
public class DataIdTreeNode implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private final DataId dataId;
    private final ProducerBits producerBits;
    private final DataIdTreeNode[] children;

    /**
     * A leaf whose producers are given by the caller.
     */
    public DataIdTreeNode(DataId dataId, ProducerBits producerBits) {
        this.dataId = dataId;
        this.producerBits = producerBits;
        this.children = new DataIdTreeNode[0];
    }

    public DataIdTreeNode(Data data) {
        this.dataId = data.getDataId();
        this.producerBits = producerBitsOf(data);
        if (data instanceof DataNode) {
            // Only a DataNode has children. Each child builds its own subtree, so the whole data
            // is walked.
            Data[] subDatas = ((DataNode) data).getDatas();
            this.children = new DataIdTreeNode[subDatas.length];
            for (int i = 0; i < subDatas.length; i++) {
                children[i] = subDatas[i].buildDataIdTreeNode();
            }
        } else {
            this.children = new DataIdTreeNode[0];
        }
    }

    /**
     * @return the producers the data implements, and what else can be done with it
     */
    private static ProducerBits producerBitsOf(Data data) {
        // A data gets a bit for every producer interface it implements, in this order.
        List<ProducerBit> bits = new ArrayList<ProducerBit>();
        if (data instanceof PlotProducer) {
            bits.add(ProducerBit.PLOT_PRODUCER_BIT);
        }
        if (data instanceof TableProducer) {
            bits.add(ProducerBit.TABLE_PRODUCER_BIT);
        }
        if (data instanceof InfoProducer) {
            bits.add(ProducerBit.INFO_PRODUCER_BIT);
        }
        if (data instanceof DecayPathProducer) {
            bits.add(ProducerBit.DECAYPATH_PRODUCER_BIT);
        }
        if (data instanceof TableSimpleProducer) {
            bits.add(ProducerBit.TABLESIMPLE_PRODUCER_BIT);
        }
        if (data instanceof MapPlotProducer) {
            bits.add(ProducerBit.MAPPLOT_PRODUCER_BIT);
        }
        // a data function can be an operand of computations, and weighted when it depends on E
        // only
        if (data instanceof DataFunction) {
            bits.add(ProducerBit.COMPUTABLE_BIT);
            VariableDimension[] dims;
            try {
                dims = ((DataFunction) data).getXDimensions();
            } catch (RuntimeException e) {
                dims = null;
            }
            // Weightable needs exactly one dimension, and its variable must be E. Two dimensions
            // or none give no bit.
            if (dims != null && dims.length == 1 && Variable.E.equals(dims[0].getVariable())) {
                bits.add(ProducerBit.WEIGHTABLE_BIT);
            }
        }
        return new ProducerBits(bits.toArray(new ProducerBit[bits.size()]));
    }

    public DataId getDataId() {
        return dataId;
    }

    public ProducerBits getProducerBits() {
        return producerBits;
    }

    public DataIdTreeNode[] getChildren() {
        return children;
    }
}
