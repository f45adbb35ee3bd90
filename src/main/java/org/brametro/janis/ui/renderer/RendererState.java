package org.brametro.janis.ui.renderer;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.ui.viewer.RenderData;
import org.brametro.janis.ui.viewer.ViewerAxesState;
import org.brametro.janis.ui.viewer.ViewerState;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.decaypathviewer.DecayPathState;
import org.brametro.janis.ui.viewer.infoviewer.InfoViewerState;
import org.brametro.janis.ui.viewer.mapviewer.MapViewerState;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.ui.viewer.tabler.TablerState;
import org.brametro.janis.ui.viewer.tablersimple.TablerSimpleState;
import org.brametro.janis.view.Producer;
import org.brametro.janis.view.ProducerBit;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.decaypath.DecayPathProducer;
import org.brametro.janis.view.map.MapPlotProducer;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;
import org.brametro.janis.view.text.InfoProducer;

/**
 * The state of a data window: the selection tree of its data, and its viewers (tabs) each with
 * its state, under a key. Showing a producer puts it in a viewer of its kind that can take it
 * (plots of compatible types share a plotter, tables of compatible types a tabler; the other
 * kinds get a viewer each), or in a new one.
 */
@XStreamAlias("renderer")
public class RendererState implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private static final Logger logger = Logger.getLogger(RendererState.class);

    private final RendererSelectionTreeModel treeModel;
    private final Map<String, ViewerState> viewerStates;
    private int viewersCount;

    public RendererState() {
        treeModel = new RendererSelectionTreeModel();
        viewerStates = new LinkedHashMap<String, ViewerState>();
        viewersCount = 0;
    }

    public RendererSelectionTreeModel getTreeModel() {
        return treeModel;
    }

    /** The keys of the viewers, in the order of their tabs. */
    public List<String> getDisplayedTabs() {
        return new ArrayList<String>(viewerStates.keySet());
    }

    public ViewerState getViewerState(String viewerKey) {
        return viewerStates.get(viewerKey);
    }

    /**
     * Adds a viewer as a new tab; the selection tree listens to it. Returns its key.
     */
    public String addViewerState(ViewerState viewerState) {
        viewersCount++;
        String key = viewerState.getViewerType().name().toLowerCase() + "-" + viewersCount;
        viewerStates.put(key, viewerState);
        viewerState.addViewerStateListener(treeModel);
        return key;
    }

    private void removeViewerState(String key) {
        ViewerState vs = viewerStates.remove(key);
        if (vs != null) vs.removeViewerStateListener(treeModel);
        // The plotter, map and decay path settings are shared by the viewers of their kind: a
        // deleted viewer's state stops listening to them, so that they no longer hold it.
        if (vs instanceof PlotterState) ((PlotterState) vs).getSettings().removePropertyChangeListener((PlotterState) vs);
        if (vs instanceof MapViewerState) ((MapViewerState) vs).getSettings().removePropertyChangeListener((MapViewerState) vs);
        if (vs instanceof DecayPathState) ((DecayPathState) vs).getSettings().removePropertyChangeListener((DecayPathState) vs);
    }

    /** Drops every viewer, as when the data window is closed. */
    public void removeAllViewerStates() {
        for (String key : getDisplayedTabs()) removeViewerState(key);
    }

    /** The key of a viewer of that type showing the refs, or null. */
    private String findViewerDisplaying(ViewerType viewerType, AbsoluteRefs refs) {
        for (Map.Entry<String, ViewerState> en : viewerStates.entrySet()) {
            ViewerState vs = en.getValue();
            if (vs.getViewerType() == viewerType && vs.getDisplayedRefs().contains(refs)) return en.getKey();
        }
        return null;
    }

    /**
     * Shows the refs' producer in a viewer of the kind of the producer bit.
     * 
     * @throws RenderingException when the producer cannot give that rendering
     */
    public RendererStateChange addProducer(ProducerBit producerBit, AbsoluteRefs refs, Producer producer)
        throws RenderingException {
        ViewerType viewerType = ViewerType.ofProducerBit(producerBit);
        String existing = findViewerDisplaying(viewerType, refs);
        if (existing != null)
            return new RendererStateChange(RendererStateChange.Type.ADD_PRODUCER_CHANGE_VIEWER, existing);
        switch (viewerType) {
            case PLOTTER: {
                if (!(producer instanceof PlotProducer)) throw new RenderingException("Data cannot be plotted");
                PlotProducer pp = (PlotProducer) producer;
                for (Map.Entry<String, ViewerState> en : viewerStates.entrySet()) {
                    if (en.getValue() instanceof PlotterState) {
                        PlotterState ps = (PlotterState) en.getValue();
                        if (ps.getPlotType() == null || ps.getPlotType().isCompatible(pp.getPlotTypeNeeded())) {
                            ps.addPlotProducer(refs, pp);
                            ps.computeScales();
                            return new RendererStateChange(RendererStateChange.Type.ADD_PRODUCER_CHANGE_VIEWER, en.getKey());
                        }
                    }
                }
                PlotterState ps = new PlotterState();
                ps.addPlotProducer(refs, pp);
                ps.computeScales();
                return created(ps);
            }
            case TABLER: {
                if (!(producer instanceof TableProducer)) throw new RenderingException("Data cannot be tabled");
                TableProducer tp = (TableProducer) producer;
                for (Map.Entry<String, ViewerState> en : viewerStates.entrySet()) {
                    if (en.getValue() instanceof TablerState) {
                        TablerState ts = (TablerState) en.getValue();
                        if (ts.canAddTableProducer(tp)) {
                            ts.addTableProducer(refs, tp);
                            return new RendererStateChange(RendererStateChange.Type.ADD_PRODUCER_CHANGE_VIEWER, en.getKey());
                        }
                    }
                }
                TablerState ts = new TablerState();
                ts.addTableProducer(refs, tp);
                return created(ts);
            }
            case INFOVIEWER:
                if (!(producer instanceof InfoProducer)) throw new RenderingException("Data has no information page");
                return created(new InfoViewerState(refs, (InfoProducer) producer));
            case DECAYPATHVIEWER:
                if (!(producer instanceof DecayPathProducer)) throw new RenderingException("Data has no decay path");
                return created(new DecayPathState(refs, (DecayPathProducer) producer));
            case TABLERSIMPLE:
                if (!(producer instanceof TableSimpleProducer)) throw new RenderingException("Data has no simple table");
                return created(new TablerSimpleState(refs, (TableSimpleProducer) producer));
            case MAPVIEWER: {
                if (!(producer instanceof MapPlotProducer)) throw new RenderingException("Data cannot be mapped");
                MapViewerState ms = new MapViewerState(refs, (MapPlotProducer) producer);
                ms.autoRanges();
                return created(ms);
            }
            default:
                throw new RenderingException("Unexpected viewer type " + viewerType);
        }
    }

    private RendererStateChange created(ViewerState vs) {
        String key = addViewerState(vs);
        // The tree hears of the data shown by a new axes viewer only now; it is told directly.
        if (vs instanceof ViewerAxesState) {
            ViewerAxesState vas = (ViewerAxesState) vs;
            for (AbsoluteRefs r : vas.getDisplayedRefs())
                treeModel.setRenderData(r, vs.getViewerType(), vas.getRenderDataLayered(r));
        }
        return new RendererStateChange(RendererStateChange.Type.ADD_PRODUCER_CREATE_VIEWER, key);
    }

    /**
     * Hides the refs from the viewer of the kind of the producer bit showing them; that viewer is
     * deleted when it shows nothing else.
     * 
     * @throws RenderingException when no viewer of that kind shows the refs
     */
    public RendererStateChange removeProducer(ProducerBit producerBit, AbsoluteRefs refs) throws RenderingException {
        ViewerType viewerType = ViewerType.ofProducerBit(producerBit);
        String key = findViewerDisplaying(viewerType, refs);
        if (key == null) throw new RenderingException("[" + refs.toShortString() + "] is not shown");
        ViewerState vs = viewerStates.get(key);
        if (vs.getDisplayedRefs().size() <= 1) {
            if (vs instanceof ViewerAxesState) {
                ((ViewerAxesState) vs).removeRenderDataLayered(refs);
            } else {
                treeModel.setRenderData(refs, viewerType, null);
            }
            removeViewerState(key);
            return new RendererStateChange(RendererStateChange.Type.REMOVE_PRODUCER_DELETE_VIEWER, key);
        }
        if (vs instanceof PlotterState) {
            ((PlotterState) vs).removePlotProducer(refs);
            ((PlotterState) vs).computeScales();
        } else if (vs instanceof TablerState) {
            ((TablerState) vs).removeTableProducer(refs);
        } else if (vs instanceof ViewerAxesState) {
            ((ViewerAxesState) vs).removeRenderDataLayered(refs);
        } else {
            throw new RenderingException("Cannot remove [" + refs.toShortString() + "] from a " + viewerType);
        }
        return new RendererStateChange(RendererStateChange.Type.REMOVE_PRODUCER_CHANGE_VIEWER, key);
    }

    /**
     * After the viewers are restored: adds the data they show to the selection tree, ticks their
     * producer bits and gives the tree their render data.
     */
    public void initTreeModelWithViewers(JanisReadWriteConnections readWriteConnections) {
        for (ViewerState vs : viewerStates.values()) {
            ProducerBit pb = vs.getViewerType().getProducerBit();
            for (AbsoluteRefs refs : vs.getDisplayedRefs()) {
                if (treeModel.getThreeState(refs) == null) {
                    try {
                        treeModel.add(readWriteConnections.getTree(refs));
                    } catch (JanisConnectionException e) {
                        logger.error("initTreeModelWithViewers : " + refs.toShortString(), e);
                    }
                }
                treeModel.producerBitsChange(refs, pb, true, false);
                if (vs instanceof ViewerAxesState) {
                    RenderData rd = ((ViewerAxesState) vs).getRenderDataLayered(refs);
                    treeModel.setRenderData(refs, vs.getViewerType(), rd);
                }
            }
        }
    }
}
