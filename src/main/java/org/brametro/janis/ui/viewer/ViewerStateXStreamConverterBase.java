/*
 * Static helpers shared by XStream converters that save and restore viewer states. When saving,
 * marshalCollectOperands walks a producer's data graph and fills a list of refs ordered so that
 * each operand comes before the data that uses it, plus a map from refs to data. When loading,
 * unmarshalData reads one stored node through unmarshalStoredData and works out which relative
 * refs it depends on. It then uses findConnectionForRelRefs to pick a connection that holds all of
 * them and registers the data there. unmarshalFindProducer instead looks up data that already
 * exists by its relative refs.
 */
package org.brametro.janis.ui.viewer;

import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.calculus.DataFunctionComputed;
import org.brametro.janis.data.calculus.DataFunctionEquation;
import org.brametro.janis.data.calculus.DataFunctionLinearCombination;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.data.calculus.DataFunctionLinkDirect;
import org.brametro.janis.data.calculus.DataFunctionProduct;
import org.brametro.janis.data.calculus.DataFunctionProductE;
import org.brametro.janis.data.calculus.DataFunctionProductSqrtE;
import org.brametro.janis.data.calculus.DataFunctionRatio;
import org.brametro.janis.data.calculus.DataFunctionUnion;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.Refs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.endf.data.weighting.SpectrumData;
import org.brametro.janis.format.endf.data.weighting.WeightedData;
import org.brametro.janis.format.endf.data.weighting.WeightingDataNode;
import org.brametro.janis.format.own.data.OwnData;
import org.brametro.janis.view.CachedProducer2D;
import org.brametro.janis.view.Producer;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLDataNotFoundException;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.janis.xml.JanisXMLUnsupportedNodeException;
import org.brametro.janis.xml.JanisXStreamConverterBase;

public abstract class ViewerStateXStreamConverterBase extends JanisXStreamConverterBase
{

    private static final Logger logger = Logger.getLogger(ViewerStateXStreamConverterBase.class);

    /**
     * Returns true only for the data kinds that can be written as a stored node: direct links,
     * computed functions, equations, weighting nodes and own data; null or any other kind gives
     * false.
     */
    public static boolean isMarshallableNode(Data data)
    {
        if (data instanceof DataFunctionLinkDirect)
            return true;
        if (data instanceof DataFunctionComputed)
            return true; // also subclasses
        if (data instanceof DataFunctionEquation)
            return true;
        if (data instanceof WeightingDataNode)
            return true;
        if (data instanceof OwnData)
            return true;
       return false;
    }

    public static void marshalCollectOperands(
                List<AbsoluteRefs> operandsRefsDependencyOrder,
                Map<AbsoluteRefs,Data> operandsMap,
                Producer producer)
    {
        // Peels one CachedProducer2D layer and recurses, so nested caches unwrap fully; a producer
        // that is neither cached nor Data adds nothing.
        if (producer instanceof CachedProducer2D)
            marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, ((CachedProducer2D)producer).getProducer());
        else if (producer instanceof Data)
            marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, (Data)producer);
    }

    public static void marshalCollectOperands(
                List<AbsoluteRefs> operandsRefsDependencyOrder,
                Map<AbsoluteRefs,Data> operandsMap,
                Data data)
    {
        // WeightedData and SpectrumData are never stored themselves; only their weighting node is
        // followed.
        if (data instanceof WeightedData)
        {
            WeightedData wd = (WeightedData)data;
            marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, wd.getWeightingDataNode());
        }
        else if (data instanceof SpectrumData)
        {
            SpectrumData sd = (SpectrumData)data;
            marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, sd.getWeightingDataNode());
        }
        else if (data instanceof WeightingDataNode)
        {
            WeightingDataNode weightingDataNode = (WeightingDataNode)data;
            // a node could be used by several functions in which case it would be stored too many times
            // so check if it has not been already stored
            AbsoluteRefs refs = weightingDataNode.getOriginRefs();
            if (!operandsMap.containsKey(refs))
            {
                // add the operands of this data function first, to ensure the unmarshalling code meets them before
                operandsRefsDependencyOrder.add(0, refs);
                operandsMap.put(refs, weightingDataNode);
                // The source data is walked only the first time a node is seen, so the
                // dependencies of a shared node are also collected once.
                DataFunction sourceData = weightingDataNode.getSourceData();
                // sourceData has static type DataFunction, so this call binds to the private
                // DataFunction overload rather than to this method.
                marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, sourceData);
            }
        }
        else if (data instanceof DataFunction)
        {
            DataFunction df = (DataFunction)data;
            // The cast makes the call bind to the private DataFunction overload, which handles
            // each function kind and its operands.
            marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, df);
        }
        else
        {
            // Any other Data is a leaf: it is stored under its origin refs and nothing further is
            // walked.
            AbsoluteRefs refs = data.getOriginRefs();
            operandsRefsDependencyOrder.add(0, refs);
            operandsMap.put(refs, data);
        }
    }

    private static void marshalCollectOperands(
                List<AbsoluteRefs> operandsRefsDependencyOrder,
                Map<AbsoluteRefs,Data> operandsMap,
                DataFunction df)
    {
        // Internal links, WeightedData and SpectrumData only pass through to what they point at;
        // all other functions are stored under their own refs before their operands are walked.
        if ((!(df instanceof DataFunctionLink)) &&
            (!(df instanceof WeightedData)) &&
            (!(df instanceof SpectrumData)))
        {
            AbsoluteRefs refs = df.getOriginRefs();
            operandsRefsDependencyOrder.add(0, refs);
            operandsMap.put(refs, df);
        }

        // Front insertion gives dependency order. Example: computed C with operands A then B gives
        // [C], then [A, C], then [B, A, C], so both operands precede C, and sibling operands end
        // up in reverse array order.
        if (df instanceof DataFunctionComputed)
        {
            DataFunctionComputed dfc = (DataFunctionComputed)df;
            DataFunction[] operands = dfc.getOperands();
            for (int i = 0; i < operands.length; i++)
            {
                // add the operands of this data function first, to ensure the unmarshalling code meets them before
                marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, operands[i]);
            }
        }
        else if (df instanceof DataFunctionEquation)
        {
            DataFunctionEquation dfe = (DataFunctionEquation)df;
            // The order in which equation operands are visited follows the iteration order of this
            // map.
            Map<AbsoluteRefs,DataFunction> m = dfe.getOperandsMap();
            for (DataFunction op : m.values())
            {
                // add the operands of this data function first, to ensure the unmarshalling code meets them before
                marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, op);
            }
        }
        else if (df instanceof DataFunctionLink)
        {
            DataFunctionLink dfl = (DataFunctionLink)df;
            DataFunction target = dfl.getTargetData();
            // add the operands of this data function first, to ensure the unmarshalling code meets them before
            marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, target);
        }
        else if (df instanceof DataFunctionLinkDirect)
        {
            DataFunctionLinkDirect dfld = (DataFunctionLinkDirect)df;
            DataFunction target = dfld.getTargetData();
            // add the operands of this data function first, to ensure the unmarshalling code meets them before
            marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, target);
        }
        else if (df instanceof WeightedData)
        {
            WeightedData wd = (WeightedData)df;
            marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, wd.getWeightingDataNode());
        }
        else if (df instanceof SpectrumData)
        {
            SpectrumData sd = (SpectrumData)df;
            marshalCollectOperands(operandsRefsDependencyOrder, operandsMap, sd.getWeightingDataNode());
        }
    }

    /**
     * Resolves relative refs to Data that already exists by checking every open connection. A
     * connection whose check throws is reported as an error and skipped. The first match wins,
     * with a warning when several match. No match, or a node that is not Data, raises
     * JanisXMLDataNotFoundException.
     */
    public static Data unmarshalFindProducer(UnmarshallingContext context, RelativesRefs relRefs)
         throws JanisXMLException
    {
        // context
        JanisXMLContext janisContext = (JanisXMLContext)context.get("janisContext");
        // The pool is stored under the writable-connections key but is used here only for reading.
        JanisReadConnections readConnections = (JanisReadConnections)context.get("janisWritableConnections");
        // This check comes first so that an empty pool is reported as "no connection" rather than
        // as data not found.
        if (readConnections.getConnectionsIds().isEmpty())
            throw new JanisXMLException("No available connection");
        // try to find absolute refs matching these relative refs
        List<AbsoluteRefs> absRefsList = new ArrayList<AbsoluteRefs>();
        for (JanisConnectionId connId : readConnections.getConnectionsIds())
        {
            // The same relative path is paired with each connection id in turn, so the same data
            // location is tested in every database.
            AbsoluteRefs r = new AbsoluteRefs(connId, relRefs);
            try
            {
                if (readConnections.isJanisNodePresent(r))
                    absRefsList.add(r);
            }
            catch(JanisConnectionException e)
            {
                janisContext.addErrorMessage(e.getMessage());
                logger.error("JanisConnectionException while looking for [" + r.toShortString() + "]", e);
            }
        }
        // handle
        if (absRefsList.isEmpty())
            throw new JanisXMLDataNotFoundException(relRefs);
        // "First" follows the order in which getConnectionsIds yields the ids.
        if (absRefsList.size() > 1)
            janisContext.addWarningMessage("Data [" + relRefs.toShortString() + "] found in several databases, taken from " + absRefsList.get(0).getConnectionId().getLabel());
        // Take the Data from the connection.
        AbsoluteRefs absRefs = absRefsList.get(0);
        try
        {
            // A node that is present but is not Data makes this cast fail, which is reported as
            // not found, the same as a connection failure.
            return (Data) readConnections.getJanisNode(absRefs);
        } catch (ClassCastException e)
        {
            throw new JanisXMLDataNotFoundException(relRefs, e);
        } catch (JanisConnectionException e)
        {
            throw new JanisXMLDataNotFoundException(relRefs, e);
        }
    }

    /**
     * Reads one stored data node and registers it under relRefs in the database that holds
     * everything it references. The reader must be on the element that wraps a single data child.
     * That child is entered, converted and left again before the references are computed.
     */
    public static Data unmarshalData(HierarchicalStreamReader reader, UnmarshallingContext context, RelativesRefs relRefs)
        throws JanisXMLException
    {
        // context
        JanisXMLContext janisContext = (JanisXMLContext)context.get("janisContext");
        JanisReadWriteConnections rwConnections = (JanisReadWriteConnections)context.get("janisWritableConnections");

        // unmarshall
        reader.moveDown();
        String nodeName = reader.getNodeName();

        // unmarshall data
        Data data = unmarshalStoredData(context, nodeName);
        // Stepping back up leaves the reader at the level where the caller found it.
        reader.moveUp();

        // Find the operands relatives refs
        List<RelativesRefs> referencedRelRefs = new ArrayList<RelativesRefs>();
        if (data instanceof OwnData)
        {
            // find the parent's relative refs
            RelativesRefs parentRelRefs = new RelativesRefs(relRefs);
            // OwnData depends on its parent: a copy of relRefs with the id at position length() -
            // 1 cleared, so refs of length 4 keep indexes 0 to 2 and get null at index 3.
            parentRelRefs.setId(parentRelRefs.length() - 1, null);
            referencedRelRefs.add(parentRelRefs);
        }
        else if (data instanceof WeightingDataNode)
        {
            WeightingDataNode wdn = (WeightingDataNode)data;

            // A weighting node depends on the data it weights; dropping the connection id turns
            // those refs into relative ones, so every database can be tested for them.
            AbsoluteRefs weightedDataAbsRefs = wdn.getSourceData().getRefs();
            RelativesRefs weightedDataRelRefs = new RelativesRefs(weightedDataAbsRefs);
            weightedDataRelRefs.setConnectionId(null);
            referencedRelRefs.add(weightedDataRelRefs);
        }
        else if (data instanceof DataFunctionEquation)
        {
            DataFunctionEquation dfe = (DataFunctionEquation)data;
            // Operand refs may leave levels unset; combineRelRefs fills them in from the
            // equation's own relRefs.
            Iterator<Refs> it = dfe.getEquation().getOperandsRelRefs().iterator();
            while (it.hasNext())
            {
                RelativesRefs operandRelRefs = (RelativesRefs)it.next();
                RelativesRefs targetRelRef = combineRelRefs(relRefs, operandRelRefs);
                referencedRelRefs.add(targetRelRef);
            }
        }
        else
        {
            // Other data depends on every internal link in its operand tree. If it has none, the
            // list stays empty, every connection qualifies, and the first one is taken, with a
            // warning when there are several.
            List<DataFunctionLink> dfLinks = getAllDataFunctionLinks(data);
            for (DataFunctionLink link : dfLinks)
            {
                RelativesRefs linkRelRef = link.getRelativeRefs();
                RelativesRefs targetRelRef = combineRelRefs(relRefs, linkRelRef);
                referencedRelRefs.add(targetRelRef);
            }
        }

        // The chosen connection must hold all the referenced data, and the new data is stored
        // there under its own relRefs.
        JanisConnectionId connId = findConnectionForRelRefs(janisContext, rwConnections, referencedRelRefs);
        AbsoluteRefs absRefs = new AbsoluteRefs(connId, relRefs);
        try
        {
            // A failure while storing or exploring the node is wrapped as a JanisXMLException, so
            // callers see a single exception type.
            rwConnections.addAndExploreJanisNode(absRefs, data);
        } catch (JanisConnectionException e)
        {
            throw new JanisXMLException("Cannot load data", e);
        }
        return data;
    }

    /**
     * Maps the current element name to the class that XStream should build, with no parent object
     * passed to convertAnother; an unknown name throws JanisXMLUnsupportedNodeException.
     */
    public static Data unmarshalStoredData(UnmarshallingContext context, String nodeName)
         throws JanisXMLException
    {
        if ("lincomb".equals(nodeName))
            return (DataFunctionLinearCombination)context.convertAnother(null, DataFunctionLinearCombination.class);
        if ("product".equals(nodeName))
            return (DataFunctionProduct)context.convertAnother(null, DataFunctionProduct.class);
        if ("product_E".equals(nodeName))
            return (DataFunctionProductE)context.convertAnother(null, DataFunctionProductE.class);
        if ("product_sqrt_E".equals(nodeName))
            return (DataFunctionProductSqrtE)context.convertAnother(null, DataFunctionProductSqrtE.class);
        if ("ratio".equals(nodeName))
            return (DataFunctionRatio)context.convertAnother(null, DataFunctionRatio.class);
        if ("union".equals(nodeName))
            return (DataFunctionUnion)context.convertAnother(null, DataFunctionUnion.class);
        if ("internallink".equals(nodeName))
            return (DataFunctionLink)context.convertAnother(null, DataFunctionLink.class);
        if ("link".equals(nodeName))
            return (DataFunctionLinkDirect)context.convertAnother(null, DataFunctionLinkDirect.class);
        if ("equation".equals(nodeName))
            return (DataFunctionEquation)context.convertAnother(null, DataFunctionEquation.class);

        if ("weighting".equals(nodeName))
            return (WeightingDataNode)context.convertAnother(null, WeightingDataNode.class);
        if ("owndata".equals(nodeName))
            return (OwnData)context.convertAnother(null, OwnData.class);

        throw new JanisXMLUnsupportedNodeException(nodeName);
    }

    /**
     * Collects internal links depth-first through the operands of computed functions. A link is
     * returned alone without looking inside it, and any other data yields an empty list. Example:
     * computed F over link L1 and computed G, where G is over links L2 and L3, gives [L1, L2, L3].
     */
    private static List<DataFunctionLink> getAllDataFunctionLinks(Data data)
    {
        if (data instanceof DataFunctionLink)
        {
            return Collections.singletonList((DataFunctionLink)data);
        }
        else if (data instanceof DataFunctionComputed)  // also subclasses
        {
            DataFunctionComputed dfc = (DataFunctionComputed)data;
            DataFunction[] ops = dfc.getOperands();
            List<DataFunctionLink> result = new ArrayList<DataFunctionLink>();
            for (int i = 0; i < ops.length; i++)
                result.addAll(getAllDataFunctionLinks(ops[i]));
            return result;
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Fills the levels of a link target from the link where the link sets them and from the
     * producer where it does not. The result has as many dataId levels as the link. Example:
     * producer dataIds [a, b] with link [null, c] gives [a, c]. With link [null, c, null], index 2
     * is null and lies past the producer's length of 2, so it throws.
     */
    private static RelativesRefs combineRelRefs(RelativesRefs producerRelRefs, RelativesRefs linkRelRefs)
    {
        RelativesRefs result = new RelativesRefs();
        // A null level in the link means "same as the producer", which is why each field falls
        // back to producerRelRefs.
        result.setDatatypeId(linkRelRefs.getDatatypeId() != null ? linkRelRefs.getDatatypeId() : producerRelRefs.getDatatypeId());
        result.setDatasetId(linkRelRefs.getDatasetId() != null ? linkRelRefs.getDatasetId() : producerRelRefs.getDatasetId());
        result.setCategoryId(linkRelRefs.getCategoryId() != null ? linkRelRefs.getCategoryId() : producerRelRefs.getCategoryId());
        result.setMaterialId(linkRelRefs.getMaterialId() != null ? linkRelRefs.getMaterialId() : producerRelRefs.getMaterialId());
        result.setDatablockId(linkRelRefs.getDatablockId() != null ? linkRelRefs.getDatablockId() : producerRelRefs.getDatablockId());
        List<DataId> dataIdsList = new LinkedList<DataId>();
        // missing dataId levels of the link are taken from the producer
        for (int i = 0; i < linkRelRefs.getDataIds().length; i++)
        {
            if (linkRelRefs.getDataId(i) != null)
            {
                dataIdsList.add(linkRelRefs.getDataId(i));
            }
            else
            {
                // A missing level can only be inherited when the producer goes at least that deep;
                // otherwise no absolute position can be formed.
                if (i < producerRelRefs.getDataIds().length)
                    dataIdsList.add(producerRelRefs.getDataId(i));
                else
                    throw new RuntimeException("Can't compute absolute refs : a dataId level is missing");
            }
        }
        DataId[] dataIds = dataIdsList.toArray(new DataId[dataIdsList.size()]);
        result.setDataIds(dataIds);
        return result;
    }

    /**
     * Narrows the set of connections one reference at a time, keeping only those where that
     * reference exists. A connection whose check throws is dropped for that reference, and the
     * error is reported. Example: connections {X, Y, Z}; the first ref is in X and Y, the second
     * only in Y, which leaves {Y}.
     */
    private static JanisConnectionId findConnectionForRelRefs(JanisXMLContext janisContext, JanisReadConnections readConnections, Collection<RelativesRefs> relRefs)
        throws JanisXMLException
    {
        // context
        if (readConnections.getConnectionsIds().isEmpty())
            throw new JanisXMLException("No available connection");
        // try to find connections with the given refs
        Set<JanisConnectionId> testConnIds = new HashSet<JanisConnectionId>(readConnections.getConnectionsIds());
        for (RelativesRefs rr : relRefs)
        {
            Set<JanisConnectionId> keptConnIds = new HashSet<JanisConnectionId>();
            for (JanisConnectionId connId : testConnIds)
            {
                AbsoluteRefs r = new AbsoluteRefs(connId, rr);
                try
                {
                    if (readConnections.isJanisNodePresent(r))
                        keptConnIds.add(connId);
                }
                catch(JanisConnectionException e)
                {
                    janisContext.addErrorMessage(e.getMessage());
                    logger.error("JanisConnectionException while looking for [" + r.toShortString() + "]", e);
                }
            }
            // Replacing the set on each pass makes the result the intersection over all
            // references; an empty references collection leaves every connection in the set.
            testConnIds = keptConnIds;
        }
        // handle
        switch (testConnIds.size())
        {
            // No connection holds all the references, so the whole collection is reported as not
            // found.
            case 0:
                throw new JanisXMLDataNotFoundException(relRefs);
            case 1:
                return testConnIds.iterator().next();
            default:
            {
                // With several connections left, the pick depends on HashSet iteration order, not
                // on the order of the connection list.
                JanisConnectionId connId = testConnIds.iterator().next();
                janisContext.addWarningMessage("Referenced data found in several databases, taken from " + connId.getLabel());
                return connId;
            }
        }
    }

}
