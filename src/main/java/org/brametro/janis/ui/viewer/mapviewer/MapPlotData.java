/*
 * Pairs the refs of a map viewer's data with the property that says how the map is colored.
 * Visitors reach it through accept, which dispatches to the map-specific visit method.
 */
package org.brametro.janis.ui.viewer.mapviewer;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.ui.viewer.RenderData;
import org.brametro.janis.ui.viewer.RenderDataVisitor;
import org.brametro.janis.view.map.MapPlotProperty;

/**
 * The data shown by a map viewer, with how its map is colored.
 */
public class MapPlotData extends RenderData {

    public static final long serialVersionUID = 5350643909130537284L;

    private MapPlotProperty mapPlotProperty;

    public MapPlotData(AbsoluteRefs refs, MapViewerState state, MapPlotProperty mapPlotProperty) {
        super(refs, state);
        this.mapPlotProperty = mapPlotProperty;
    }

    @Override
    public void accept(RenderDataVisitor visitor) {
        // Double dispatch: the visitor's map plot data method is chosen here, not by the caller.
        visitor.visitMapPlotData(this);
    }

    public MapPlotProperty getMapPlotProperty() {
        return mapPlotProperty;
    }
}
