package org.brametro.janis.ui.viewer.plotter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Variable;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.ui.viewer.RenderDataEvent;
import org.brametro.janis.ui.viewer.RenderDataLayerEvent;
import org.brametro.janis.ui.viewer.RenderDataLayered;
import org.brametro.janis.ui.viewer.RenderDataLayeredEvent;
import org.brametro.janis.ui.viewer.ViewerAxesState;
import org.brametro.janis.ui.viewer.ViewerAxesStateEventSender;
import org.brametro.janis.ui.viewer.ViewerAxesStateListener;
import org.brametro.janis.ui.viewer.ViewerStateEventSender;
import org.brametro.janis.ui.viewer.ViewerStateListener;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.common.ScalesSupport;
import org.brametro.janis.ui.viewer.plotter.layers.PlotDataLayer;
import org.brametro.janis.ui.viewer.plotter.settings.PlotterAvailableSettings;
import org.brametro.janis.ui.viewer.plotter.settings.PlotterSettings;
import org.brametro.janis.view.Producer;
import org.brametro.janis.view.plot.CachedPlotProducer;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.PlottingException;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.Scale;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;

public class PlotterState implements ViewerAxesState, PropertyChangeListener {

	public static final long serialVersionUID = 5350643909130537284L;

	private static final Logger logger = Logger.getLogger(PlotterState.class);

	// Le type de trace en cours
	private PlotType plotType = null;

	// Les dataRefs et les plotProducers correspondant
	private final Map<AbsoluteRefs, PlotData> plotDatas =
			new HashMap<AbsoluteRefs, PlotData>();

	// L'ordre de dataRefs des dataRefs et plotProducers affichés
	private List<AbsoluteRefs> plotProducersRefsOrder = new ArrayList<AbsoluteRefs>();

	// Tous les parametres du plotter. Utilises pour tracer.
	private final PlottingPlotterParameters plotterParameters;

	// Les settings du Plotter
	private PlotterSettings settings;

	// Informations concernant les echelles
	private final PlotterScales plotterScales;

	private final PlotterScalesStacks scalesStacks;

	// Le gestionnaire de String de ce viewer
	private final PlotterStringsManager stringsManager;

	// Les proprietes (couleurs, seiries...) de tous les plots
	private final PlotsPropertiesManager plotsPropertiesManager;

	// Le producteur d'evenements ViewerStateEvent a destination des viewers
	private transient ViewerStateEventSender viewerStateEventSender = new ViewerStateEventSender(this);

	// Le producteur d'evenements ViewerAxesStateEvent a destination des viewers
	private transient ViewerAxesStateEventSender viewerAxesStateEventSender = new ViewerAxesStateEventSender(this);

	// Le producteur d'evenements PlotterEvent a destination du viewer pricipal
	private transient PlotterEventSender plotterEventSender = new PlotterEventSender(this);

	public PlotterState() {
		plotterParameters = new PlottingPlotterParameters();
		plotterScales = new PlotterScales();
		scalesStacks = new PlotterScalesStacks();
		stringsManager = new PlotterStringsManager(this);
		this.settings = PlotterAvailableSettings.getInstance().getLastSelectedSettings();
		// The state listens to its settings so that any property change is relayed as a
		// settings-changed plotter event.
		this.settings.addPropertyChangeListener(this);

		plotsPropertiesManager = new PlotsPropertiesManager(this, this.settings.getPlotsPropertiesScheme());
	}

	@Override
	public ViewerType getViewerType() {
		return ViewerType.PLOTTER;
	}

	public PlotType getPlotType() {
		return plotType;
	}

	private void initWithFirstProducer(PlotType plotType) {
		this.plotType = plotType;
		Variable xVariable = plotType.getPreferedXVariable();
		plotterParameters.setXVariable(xVariable);
		stringsManager.init(xVariable, plotType.getYDimension());
	}

	public PlottingPlotterParameters getPlotterParameters() {
		return plotterParameters;
	}

	public PlotterStringsManager getStringsManager() {
		return stringsManager;
	}

	public PlotsPropertiesManager getPlotsPropertiesManager() {
		return plotsPropertiesManager;
	}

	/**
	 * Donne les settings en cours.
	 * 
	 * @return the settings
	 */
	public PlotterSettings getSettings() {
		return settings;
	}

	/**
	 * Definit les Settings de ce plotter. Declenche un PlotterEvent de type SETTINGS_CHANGED.
	 * 
	 * @param settings
	 *            The settings to set.
	 */
	public void setSettings(PlotterSettings settings) {
		if (this.settings != null) {
			this.settings.removePropertyChangeListener(this);
		}
		this.settings = settings;
		// A null argument is refused by this call only after the old listener has already been
		// removed.
		this.settings.addPropertyChangeListener(this);
		plotterEventSender.fireSettingsChanged();
	}

	public PlotterScales getPlotterScales() {
		return plotterScales;
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// ViewerAxesState methods
	// ///////////////////////

	@Override
	public Variable[] getVariables() {
		// This needs plotType, which stays null until the first data is added.
		return plotType.getXAxisVariables();
	}

	@Override
	public Variable[] getAxesVariables() {
		return new Variable[] { plotterParameters.getXVariable() };
	}

	public boolean isDisplaying(AbsoluteRefs refs) {
		return plotDatas.containsKey(refs);
	}

	@Override
	public Set<AbsoluteRefs> getDisplayedRefs() {
		// This is the live key set of the map, so it changes as data is added or removed.
		return plotDatas.keySet();
	}

	@Override
	public Map<AbsoluteRefs, ? extends Producer> getDisplayedProducers() {
		// A new map is built on each call, with the cached producers stored in PlotData.
		Map<AbsoluteRefs, PlotProducer> result = new HashMap<AbsoluteRefs, PlotProducer>();
		for (var entry : plotDatas.entrySet()) {
			result.put(entry.getKey(), entry.getValue().getPlotProducer());
		}
		return result;
	}

	public PlotData getPlotData(AbsoluteRefs refs) {
		return plotDatas.get(refs);
	}

	public PlotData addPlotProducer(AbsoluteRefs refs, PlotProducer plotProducer) throws PlottingException {
		logger.debug("addPlotProducer(" + refs.toCodeString() + ")");
		// The producer is wrapped in a CachedPlotProducer. Nothing is registered here; the
		// returned PlotData is presumably added later through addRenderDataLayered.
		PlotData newPlotData = new PlotData(refs, this, new CachedPlotProducer(plotProducer));
		newPlotData.addInitializedLayer();
		return newPlotData;
	}

	public void removePlotProducer(AbsoluteRefs refs) throws PlottingException {
		logger.debug("removePlotProducer(" + refs.toCodeString() + ")");
		removeRenderDataLayered(refs);
	}

	@Override
	public void addRenderDataLayered(RenderDataLayered renderDataLayered) {
		logger.debug("addRenderDataLayered(" + renderDataLayered + ")");
		PlotData pd = (PlotData) renderDataLayered;
		AbsoluteRefs refs = pd.getDataRefs();
		PlotProducer pp = pd.getPlotProducer();
		try {
			// 1. compute plotTypeNeeded (if needed)
			if (plotType == null) {
				// Only the first producer fixes plotType and the X variable. Later producers keep
				// it even if their own getPlotTypeNeeded differs; they only add their title to the
				// strings manager.
				initWithFirstProducer(pp.getPlotTypeNeeded());
			}
			plotDatas.put(refs, pd);
			// New refs go to the front of the order list, so the most recently added data comes
			// first in buildPaintedPlotDataList. Map and list must hold the same refs;
			// setPlotProducersRefsOrder and removeRenderDataLayered rely on that.
			plotProducersRefsOrder.add(0, refs);
			// 2. Compute the legend string according to plot type wanted
			stringsManager.addProducer(refs, pp.getPlotTypeNeeded().getTitle());
		} catch (PlottingException e) {
			logger.error("addRenderDataLayered", e);
		}
		// The added event is fired even when a PlottingException was logged. In that case the data
		// may already be in the map without its legend string, or, if the failure came before the
		// put, not in the map at all.
		viewerStateEventSender.fireRenderDataAdded(pd);
	}

	@Override
	public void removeRenderDataLayered(AbsoluteRefs refs) {
		logger.debug("removeRenderDataLayered(" + refs.toCodeString() + ")");
		if (!plotDatas.containsKey(refs)) {
			logger.error("Can't find [" + refs + "] in plotProducers map");
			return;
		}
		PlotData plotDataRemoved = plotDatas.remove(refs);
		// A missing entry in the order list is only logged; the map removal has already happened
		// at this point.
		boolean ok = plotProducersRefsOrder.remove(refs);
		if (!ok) {
			logger.error("Can't find [" + refs + "] in plotProducersRefsOrder list");
		}
		try {
			String titleToRemove = plotDataRemoved.getPlotProducer().getPlotTypeNeeded().getTitle();
			stringsManager.removeProducer(refs, titleToRemove);
		} catch (PlottingException e) {
			logger.error("removeRenderDataLayered", e);
		}
		if (plotDatas.isEmpty()) {
			// Once the last plot is removed, every range and scale-type mode goes back to 1, which
			// is the mode autoRanges sets, so the next data added starts from automatic scales and
			// not from the zoom of the removed data.
			plotterScales.setXRangeMode(PlotterScales.AUTO);
			plotterScales.setYRangeMode(PlotterScales.AUTO);
			plotterScales.setXScaleTypeMode(PlotterScales.AUTO);
			plotterScales.setYScaleTypeMode(PlotterScales.AUTO);
		}
		viewerStateEventSender.fireRenderDataRemoved(refs);
	}

	@Override
	public RenderDataLayered getRenderDataLayered(AbsoluteRefs refs) {
		// Unlike getPlotData, which returns null when the refs are unknown, this method throws
		// instead.
		RenderDataLayered layered = plotDatas.get(refs);
		if (layered == null) {
			throw new IllegalArgumentException("Data [" + refs.toCodeString() + "] not found in PlotterState");
		}
		return layered;
	}

	public List<AbsoluteRefs> getPlotProducersRefsOrder() {
		// A copy is returned, so callers cannot reorder the list without going through
		// setPlotProducersRefsOrder.
		return new ArrayList<AbsoluteRefs>(plotProducersRefsOrder);
	}

	public void setPlotProducersRefsOrder(List<AbsoluteRefs> absRefsList) {
		// The new order is accepted only when it holds the same refs as the current list; a list
		// with extra or missing refs is refused. A permutation of the current list is the expected
		// input.
		if ((plotProducersRefsOrder.containsAll(absRefsList))
				&& (absRefsList.containsAll(plotProducersRefsOrder))) {
			plotProducersRefsOrder = new ArrayList<AbsoluteRefs>(absRefsList);
			// A reorder is reported as a settings change, because the plotter events have no
			// dedicated type for it.
			plotterEventSender.fireSettingsChanged();
		} else {
			logger.error("setPlotProducersRefsOrder : arg and plotter list differs in content !");
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// Listeners registration methods
	// //////////////////////////////

	// For other viewer (and not plotter settings linked to this plotter)
	@Override
	public void addViewerStateListener(ViewerStateListener aListener) {
		viewerStateEventSender.addListener(aListener);
	}

	@Override
	public void removeViewerStateListener(ViewerStateListener aListener) {
		viewerStateEventSender.removeListener(aListener);
	}

	@Override
	public void removeAllViewerStateListeners() {
		viewerStateEventSender.removeAllListeners();
	}

	// For other viewer (and not plotter settings linked to this plotter)
	@Override
	public void addViewerAxesStateListener(ViewerAxesStateListener aListener) {
		viewerAxesStateEventSender.addListener(aListener);
	}

	@Override
	public void removeViewerAxesStateListener(ViewerAxesStateListener aListener) {
		viewerAxesStateEventSender.removeListener(aListener);
	}

	@Override
	public void removeAllViewerAxesStateListeners() {
		viewerAxesStateEventSender.removeAllListeners();
	}

	// For plotter settings linked to this plotter
	/**
	 * Ajoute un ecouteur de this.plotterEventSender.
	 * 
	 * @param aListener
	 *            le listener a ajouter
	 */
	public void addPlotterListener(PlotterListener aListener) {
		plotterEventSender.addListener(aListener);
	}

	/**
	 * Supprime un ecouteur de this.plotterEventSender.
	 * 
	 * @param aListener
	 *            le listener a supprimer
	 */
	public void removePlotterListener(PlotterListener aListener) {
		plotterEventSender.removeListener(aListener);
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// Listeners methods
	// /////////////////

	@Override
	public void onRenderDataEvent(RenderDataEvent e) {
		// Only type 1 is passed on as a render-data change; other types are ignored here.
		switch(e.getType()) {
			case RenderDataEvent.MANUAL_TITLE_CHANGED:
				viewerStateEventSender.fireRenderDataChanged((PlotData) e.getSource());
				break;
			default:
				break;
		}
	}

	@Override
	public void onRenderDataLayeredEvent(RenderDataLayeredEvent e) {
		switch(e.getType()) {
			case RenderDataLayeredEvent.LAYER_ADDED:
			case RenderDataLayeredEvent.LAYER_REMOVED:
				viewerStateEventSender.fireRenderDataChanged((PlotData) e.getSource());
				break;
			default:
				break;
		}
	}

	@Override
	public void onRenderDataLayerEvent(RenderDataLayerEvent e) {
		switch(e.getType()) {
			case RenderDataLayerEvent.DATA_PARAMETERS_CHANGED:
			case RenderDataLayerEvent.RENDER_PROPERTY_CHANGED:
				// Layer events are sent to viewers as a change of the layered data that owns the
				// layer.
				viewerStateEventSender.fireRenderDataChanged(e.getRenderDataLayer().getRenderDataLayered());
				break;
			default:
				break;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		plotterEventSender.fireSettingsChanged();
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// Methods
	// ///////

	/**
	 * Change la variable d'axe des X. Declenche un ViewerAxesStateEvent de type AXIS_VARIABLES_CHANGED a destination des
	 * viewers liés.
	 * 
	 * @param newXVariable
	 *            la nouvelle variable
	 */
	public void setXAxisVariable(Variable newXVariable) {
		Variable oldXVariable = plotterParameters.getXVariable();
		if (!newXVariable.equals(oldXVariable)) {
			// The scales of the outgoing X variable are stacked under that variable, so switching
			// back to it can restore them through popOldScales.
			scalesStacks.pushOld(oldXVariable, plotterParameters.getXScaleType(),
				plotterParameters.getXRange(), plotterParameters.getYScaleType(),
				plotterParameters.getYRange());
			plotterParameters.setXVariable(newXVariable);
			// Clearing both ranges before the events fire keeps listeners from seeing a range that
			// belongs to the previous variable.
			plotterParameters.setXRange(null); // permet l'autoscale de fonctionner
			plotterParameters.setYRange(null); // permet l'autoscale de fonctionner
			plotterEventSender.fireXAxisVariableChanged(newXVariable);
			viewerAxesStateEventSender.fireAxisVariablesChanged(new Variable[] { newXVariable });
			stringsManager.setXAxisVariable(newXVariable);
			// This pops scales saved for the new variable. If none were saved, the scale-type
			// modes go to 1 and autoRanges recomputes everything from the null ranges set above.
			popOldScales(newXVariable);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// Methodes liees a la gestion des echelles
	// /////////////////////////////////////////////////////////////////////////////////

	public boolean displayNegativeXWarning() {
		return plotterScales.displayNegativeXWarning();
	}

	public boolean displayNegativeYWarning() {
		return plotterScales.displayNegativeYWarning();
	}

	/**
	 * Autorange X et Y (declenche PlotterEvents si mise a jour). Computer passe lui meme en auto.
	 */
	public void autoRanges() {
		// 0. Passage en mode auto ranges
		plotterScales.setXRangeMode(PlotterScales.AUTO);
		plotterScales.setYRangeMode(PlotterScales.AUTO);
		scalesStacks.reset();
		// 1. Compute X range
		computeScales();
	}

	/**
	 * Autorange X (declenche PlotterEvents si mise a jour). ZoomRange et DataRange passent en mode auto.
	 */
	public void autoRangeX() {
		// 0. Passage en mode AutoRange
		plotterScales.setXRangeMode(PlotterScales.AUTO);
		// 1. Compute X range
		computeScales();
	}

	/**
	 * Autorange Y (declenche PlotterEvents si mise a jour). ZoomRange et DataRange passent en mode auto.
	 */
	public void autoRangeY() {
		// 0. Passage en mode AutoRange
		plotterScales.setYRangeMode(PlotterScales.AUTO);
		// 1. Compute Y range
		computeScales();
	}

	/**
	 * Modifie les zoomRanges en Fixed (et declenche un PlotterEvent si mise a jour).
	 * 
	 * @param newXScaleType
	 * @param newYScaleType
	 */
	public void setXYScalesTypes(ScaleType newXScaleType, ScaleType newYScaleType) {
		logger.debug("setXYScalesTypes");
		// 0. A-t-on reellement une difference ? Sinon, on doit onserver le DhisScalesMode tel quel
		boolean pushed = false;

		// 1. X: Verification des mises a jour de type et range de echelle X
		if (!newXScaleType.equals(plotterParameters.getXScaleType())) {
			// 1.A type
			if (!pushed) {
				pushOldScales();
				pushed = true;
			}
			plotterParameters.setXScaleType(newXScaleType);
			plotterScales.setXScaleType(newXScaleType);
			plotterScales.setXScaleTypeMode(PlotterScales.FIXED);
			// 1.B si plage incompatible, modification en fixed
			ValueRange newXRange =
					ScalesSupport.safeRange(plotterParameters.getXRange(), (ScaleType.LOG_SCALE.equals(newXScaleType)));
			if (!(newXRange.equals(plotterParameters.getXRange()))) {
				plotterParameters.setXRange(newXRange);
				plotterScales.setXRange(newXRange);
				plotterEventSender.fireXRangeChanged(newXRange);
			}
			// The range event fires before the scale-type event, so listeners that react to the
			// type already see the adjusted range.
			plotterEventSender.fireXScaleTypeChanged(newXScaleType);
		}

		// 2. Y: Verification des mises a jour de type de zoom de echelle Y
		if (!newYScaleType.equals(plotterParameters.getYScaleType())) {
			// 2.A type
			if (!pushed) {
				pushOldScales();
				pushed = true;
			}
			plotterParameters.setYScaleType(newYScaleType);
			plotterScales.setYScaleType(newYScaleType);
			plotterScales.setYScaleTypeMode(PlotterScales.FIXED);
			// 2.B si plage incompatible, modification en fixed
			ValueRange newYRange =
					ScalesSupport.safeRange(plotterParameters.getYRange(), (ScaleType.LOG_SCALE.equals(newYScaleType)));
			if (!(newYRange.equals(plotterParameters.getYRange()))) {
				plotterParameters.setYRange(newYRange);
				plotterScales.setYRange(newYRange);
				plotterEventSender.fireYRangeChanged(newYRange);
			}
			plotterEventSender.fireYScaleTypeChanged(newYScaleType);
		}
	}

	/**
	 * Modifie les zoomRanges en Fixed (et declenche un PlotterEvent si mise a jour). Push le type et la plage de la
	 * echelle X courant sur scalesStack si modifie.
	 * 
	 * @param newXRange
	 * @param newYRange
	 */
	public void setXYRanges(ValueRange newXRange, ValueRange newYRange) {
		setXYRanges(newXRange, newYRange, true);
	}

	/**
	 * Modifie les zoomRanges en Fixed (et declenche un PlotterEvent si mise a jour).
	 * 
	 * @param newXRange
	 * @param newYRange
	 * @param pushOldOnStack
	 *            si true, push le type et la plage de la echelle X courant sur scalesStack
	 */
	public void setXYRanges(ValueRange newXRange, ValueRange newYRange, boolean pushOldOnStack) {
		logger.debug("setXYRanges(newXRange=" + newXRange + ", newYRange=" + newYRange
										+ ", pushOldOnStack=" + pushOldOnStack + ")");
		// A. X: Verification des mises a jour de plage de echelle X
		boolean pushed = false;

		// 1. X
		if (!(newXRange.equals(plotterParameters.getXRange()))) {
			// With pushOldOnStack false, as zoomXYScales can request during continuous zooming,
			// nothing is pushed and the change cannot be popped back one step at a time.
			if (pushOldOnStack && !pushed) {
				pushOldScales();
				pushed = true;
			}
			plotterParameters.setXRange(newXRange);
			plotterScales.setXRange(newXRange);
			plotterScales.setXRangeMode(PlotterScales.FIXED);
			plotterEventSender.fireXRangeChanged(newXRange);
		}

		// 2. Y
		if (!(newYRange.equals(plotterParameters.getYRange()))) {
			if (pushOldOnStack && !pushed) {
				pushOldScales();
				pushed = true;
			}
			plotterParameters.setYRange(newYRange);
			plotterScales.setYRange(newYRange);
			plotterScales.setYRangeMode(PlotterScales.FIXED);
			plotterEventSender.fireYRangeChanged(newYRange);
		}
	}

	/**
	 * Modifie les echelles X Y (en type et en plage) et met les zoomRanges en Fixed (et declenche un PlotterEvent si
	 * mise a jour des range).
	 * 
	 * @param newXScaleType
	 * @param newXRange
	 * @param newYScaleType
	 * @param newYRange
	 * @param pushOldOnStack
	 *            si true, push le type et la plage de la echelle X courant sur scalesStack
	 */
	public void setXYScales(ScaleType newXScaleType, ValueRange newXRange,
													ScaleType newYScaleType, ValueRange newYRange,
													boolean pushOldOnStack) {
		logger.debug("setXYScales(newXScaleType=" + newXScaleType + ", newXRange=" + newXRange
										+ ", newYScaleType=" + newYScaleType + ", newYRange=" + newYRange
										+ ", pushOldOnStack=" + pushOldOnStack + ")");
		ScaleType oldXScaleType = plotterParameters.getXScaleType();
		ValueRange oldXRange = plotterParameters.getXRange();
		ScaleType oldYScaleType = plotterParameters.getYScaleType();
		ValueRange oldYRange = plotterParameters.getYRange();

		// Parameters and scales are overwritten before any event is sent, so every listener sees
		// all four new values at once. The comparisons below use the old values captured above.
		plotterParameters.setXScaleType(newXScaleType);
		plotterParameters.setXRange(newXRange);
		plotterParameters.setYScaleType(newYScaleType);
		plotterParameters.setYRange(newYRange);

		plotterScales.setXRange(newXRange);
		plotterScales.setXRangeMode(PlotterScales.FIXED);
		plotterScales.setYRange(newYRange);
		plotterScales.setYRangeMode(PlotterScales.FIXED);
		plotterScales.setXScaleType(newXScaleType);
		plotterScales.setXScaleTypeMode(PlotterScales.FIXED);
		plotterScales.setYScaleType(newYScaleType);
		plotterScales.setYScaleTypeMode(PlotterScales.FIXED);

		boolean modified = false;
		if (!(newXScaleType.equals(oldXScaleType))) {
			plotterEventSender.fireXScaleTypeChanged(newXScaleType);
			modified = true;
		}
		if (!(newYScaleType.equals(oldYScaleType))) {
			plotterEventSender.fireYScaleTypeChanged(newYScaleType);
			modified = true;
		}
		if (!(newXRange.equals(oldXRange))) {
			plotterEventSender.fireXRangeChanged(newXRange);
			modified = true;
		}
		if (!(newYRange.equals(oldYRange))) {
			plotterEventSender.fireYRangeChanged(newYRange);
			modified = true;
		}
		// The pushed entry holds the old values under the current X variable, and it is only
		// pushed when at least one of the four values changed. popOldScales passes false here, so
		// restoring an entry never pushes a new one.
		if (modified && pushOldOnStack) {
			scalesStacks.pushOld(plotterParameters.getXVariable(), oldXScaleType, oldXRange,
				oldYScaleType, oldYRange);
		}
	}

	/**
	 * Modifie la zoomRange de X en Fixed (et declenche un PlotterEvent si mise a jour).
	 * 
	 * @param newXRange
	 */
	public void setXRange(ValueRange newXRange) {
		logger.debug("setXRange(newXRange=" + newXRange + ")");
		if (!(newXRange.equals(plotterParameters.getXRange()))) {
			// Unlike setXYRanges, the single-axis setters always push onto the stack, so each
			// extend or scroll step can be undone on its own.
			pushOldScales();
			plotterParameters.setXRange(newXRange);
			plotterScales.setXRange(newXRange);
			plotterScales.setXRangeMode(PlotterScales.FIXED);
			plotterEventSender.fireXRangeChanged(newXRange);
		}
	}

	/**
	 * Modifie la zoomRange de Y en Fixed (et declenche un PlotterEvent si mise a jour).
	 * 
	 * @param newYRange
	 */
	public void setYRange(ValueRange newYRange) {
		logger.debug("setYRange(newYRange=" + newYRange + ")");
		if (!(newYRange.equals(plotterParameters.getYRange()))) {
			pushOldScales();
			plotterParameters.setYRange(newYRange);
			plotterScales.setYRange(newYRange);
			plotterScales.setYRangeMode(PlotterScales.FIXED);
			plotterEventSender.fireYRangeChanged(newYRange);
		}
	}

	/**
	 * Modifie le type de echelle de echelle X et met la zoomRange de X en fixed (et declenche un PlotterEvent si mise
	 * a jour).
	 * 
	 * @param newXScaleType
	 */
	public void setXScaleType(ScaleType newXScaleType) {
		logger.debug("setXScaleType(newXScaleType=" + newXScaleType + ")");
		if (!newXScaleType.equals(plotterParameters.getXScaleType())) {
			pushOldScales();
			plotterParameters.setXScaleType(newXScaleType);
			plotterScales.setXScaleType(newXScaleType);
			plotterScales.setXScaleTypeMode(PlotterScales.FIXED);
			// si plage incompatible, modification de la plage
			ValueRange newXRange =
					ScalesSupport.safeRange(plotterParameters.getXRange(), (ScaleType.LOG_SCALE.equals(newXScaleType)));
			if (!(newXRange.equals(plotterParameters.getXRange()))) {
				plotterParameters.setXRange(newXRange);
				plotterScales.setXRange(newXRange);
				plotterEventSender.fireXRangeChanged(newXRange);
			}
			plotterEventSender.fireXScaleTypeChanged(newXScaleType);
		}
	}

	/**
	 * Modifie le type de echelle de echelle Y et met la zoomRange de Y en fixed (et declenche un PlotterEvent si mise
	 * a jour).
	 * 
	 * @param newYScaleType
	 */
	public void setYScaleType(ScaleType newYScaleType) {
		logger.debug("setYScaleType(newYScaleType=" + newYScaleType + ")");
		if (!newYScaleType.equals(plotterParameters.getYScaleType())) {
			pushOldScales();
			plotterParameters.setYScaleType(newYScaleType);
			plotterScales.setYScaleType(newYScaleType);
			plotterScales.setYScaleTypeMode(PlotterScales.FIXED);
			// si plage incompatible, modification de la plage
			ValueRange newYRange =
					ScalesSupport.safeRange(plotterParameters.getYRange(), (ScaleType.LOG_SCALE.equals(newYScaleType)));
			if (!(newYRange.equals(plotterParameters.getYRange()))) {
				plotterParameters.setYRange(newYRange);
				plotterScales.setYRange(newYRange);
				plotterEventSender.fireYRangeChanged(newYRange);
			}
			plotterEventSender.fireYScaleTypeChanged(newYScaleType);
		}
	}

	public void centerXYScales(DoublePoint p) {
		setXYRanges(Scale.center(plotterParameters.getXScaleType(), plotterParameters.getXRange(), p.x),
			Scale.center(plotterParameters.getYScaleType(), plotterParameters.getYRange(), p.y));
	}

	public void zoomXYScales(DoublePoint p, double zoom, boolean pushOldOnStack) {
		setXYRanges(Scale.zoom(plotterParameters.getXScaleType(), plotterParameters.getXRange(), p.x, zoom),
			Scale.zoom(plotterParameters.getYScaleType(), plotterParameters.getYRange(), p.y, zoom),
			pushOldOnStack);
	}

	public void extendMaxXScale(double proportion) {
		setXRange(Scale.extendMax(plotterParameters.getXScaleType(), plotterParameters.getXRange(), proportion));
	}

	public void extendMaxYScale(double proportion) {
		setYRange(Scale.extendMax(plotterParameters.getYScaleType(), plotterParameters.getYRange(), proportion));
	}

	public void extendMinXScale(double proportion) {
		setXRange(Scale.extendMin(plotterParameters.getXScaleType(), plotterParameters.getXRange(),
			proportion));
	}

	public void extendMinYScale(double proportion) {
		setYRange(Scale.extendMin(plotterParameters.getYScaleType(), plotterParameters.getYRange(),
			proportion));
	}

	public void scrollXScale(double proportion) {
		setXRange(Scale.scroll(plotterParameters.getXScaleType(), plotterParameters.getXRange(),
			proportion));
	}

	public void scrollYScale(double proportion) {
		setYRange(Scale.scroll(plotterParameters.getYScaleType(), plotterParameters.getYRange(),
			proportion));
	}

	/**
	 * This uses the current scale types together with ranges supplied by the caller, for a caller
	 * that has already changed the ranges and still holds the earlier ones.
	 */
	public void pushOldRanges(ValueRange oldXRange, ValueRange oldYRange) {
		scalesStacks.pushOld(plotterParameters.getXVariable(),
			plotterParameters.getXScaleType(), oldXRange, plotterParameters.getYScaleType(),
			oldYRange);
	}

	public void pushOldScales() {
		scalesStacks.pushOld(plotterParameters.getXVariable(),
			plotterParameters.getXScaleType(), plotterParameters.getXRange(),
			plotterParameters.getYScaleType(), plotterParameters.getYRange());
	}

	/**
	 * Met les echelles X et Y en Fixed. Si tries X et Y current existent sur la stack, utilisation. Sinon, Auto.
	 * Declenche des PlotterEvent eventuels.
	 */
	public void popOldScales() {
		popOldScales(plotterParameters.getXVariable());
	}

	/**
	 * Met les echelles X et Y en Fixed. Si tries X et Y current existent sur la stack, utilisation. Sinon, Auto.
	 * Declenche des PlotterEvent eventuels.
	 */
	public void popOldScales(Variable xVariable) {
		// popOld is called with the X variable, so only entries saved for that variable apply. A
		// null result means nothing is saved for it, and the code falls back to full auto scaling.
		PlotterScalesStacks.Entry entry = scalesStacks.popOld(xVariable);
		if (entry != null) {
			ScaleType newXScaleType = entry.getXScaleType();
			ScaleType newYScaleType = entry.getYScaleType();
			ValueRange newXRange = entry.getXRange();
			ValueRange newYRange = entry.getYRange();
			setXYScales(newXScaleType, newXRange, newYScaleType, newYRange, false);
		} else {
			// The scale types are set back to auto before autoRanges, so computeScales may pick
			// them again as well as the ranges.
			plotterScales.setXScaleTypeMode(PlotterScales.AUTO);
			plotterScales.setYScaleTypeMode(PlotterScales.AUTO);
			autoRanges();
		}
	}

	public List<PlotProperty> getAssignedPlotProperties() {
		List<PlotProperty> result = new ArrayList<PlotProperty>();
		for (var plotData : plotDatas.values()) {
			for (int i = 0; i < plotData.getLayersCount(); i++) {
				PlotDataLayer layer = plotData.getPlotDataLayer(i);
				PlotProperty plotProperty = layer.getPlotProperty();
				if (plotProperty != null) result.add(plotProperty);
			}
		}
		return result;
	}

	/**
	 * Computes the scales from the valid layers.
	 */
	public void computeScales() {
		logger.debug("computeScales");
		List<PlotterScales.Layer> layers = new ArrayList<PlotterScales.Layer>();
		for (PlotData plotData : plotDatas.values()) {
			for (int i = 0; i < plotData.getLayersCount(); i++) {
				PlotDataLayer layer = plotData.getPlotDataLayer(i);
				// Only valid layers count toward the scales; invalid ones would make the computed
				// ranges wider or fail.
				if (layer.isValid()) {
					layers.add(new PlotterScales.Layer(plotData.getPlotProducer(), layer
																									.getRenderingDataParameters(),
							layer.getPlotProperty()));
				}
			}
		}
		boolean ok = plotterScales.computeScales(plotType, layers, plotterParameters);
		// When the computation fails, parameters, modes and warnings stay as they were and no
		// event is fired.
		if (!ok) return;

		// Once computed, the scale types are fixed and no longer auto.
		plotterScales.setXScaleTypeMode(PlotterScales.FIXED);
		plotterScales.setYScaleTypeMode(PlotterScales.FIXED);
		ScaleType xScaleType = plotterScales.getXScaleType();
		if (!(xScaleType.equals(plotterParameters.getXScaleType()))) {
			plotterParameters.setXScaleType(xScaleType);
			plotterEventSender.fireXScaleTypeChanged(xScaleType);
		}
		ScaleType yScaleType = plotterScales.getYScaleType();
		if (!(yScaleType.equals(plotterParameters.getYScaleType()))) {
			plotterParameters.setYScaleType(yScaleType);
			plotterEventSender.fireYScaleTypeChanged(yScaleType);
		}
		ValueRange xRange = plotterScales.getXRange();
		// The values are copied into the parameters and fired one by one, each only when it
		// changed, so a recomputation that changes nothing fires no range or type event.
		if (!(xRange.equals(plotterParameters.getXRange()))) {
			plotterParameters.setXRange(xRange);
			plotterEventSender.fireXRangeChanged(xRange);
		}
		ValueRange yRange = plotterScales.getYRange();
		if (!(yRange.equals(plotterParameters.getYRange()))) {
			plotterParameters.setYRange(yRange);
			plotterEventSender.fireYRangeChanged(yRange);
		}

		// The warning events are fired on every successful computation, even when their value has
		// not changed.
		plotterEventSender.fireShowNegativeXValuesWarning(plotterScales.displayNegativeXWarning());
		plotterEventSender.fireShowNegativeYValuesWarning(plotterScales.displayNegativeYWarning());
	}

	public List<PlotterPainter2.PaintedPlotData> buildPaintedPlotDataList(PlottingPlotterParameters renderingParameters) {
		List<PlotterPainter2.PaintedPlotData> paintedPlotDataList = new ArrayList<PlotterPainter2.PaintedPlotData>();

		for (AbsoluteRefs dataRefs : plotProducersRefsOrder) {
			// The order list is used as the source, so the paint order follows
			// plotProducersRefsOrder. Every ref in that list has to exist in the map, or
			// getValidLayersCount fails on null.
			PlotData plotData = plotDatas.get(dataRefs);
			if (plotData.getValidLayersCount() > 0) {
				PlotterPainter2.PaintedPlotData ppd = new PlotterPainter2.PaintedPlotData();
				ppd.setLegendeString(stringsManager.getLegendForData(plotData));

				for (int i = 0; i < plotData.getLayersCount(); i++) {
					PlotDataLayer layer = plotData.getPlotDataLayer(i);
					if (layer.isValid()) {
						PlotterPainter2.PaintedPlotDataLayer ppdl = new PlotterPainter2.PaintedPlotDataLayer();
						ppdl.setLegendeString(stringsManager.getLegendForRenderDataLayer(layer,
								renderingParameters.getXVariable()));
						ppdl.setPlotProperty(layer.getPlotProperty());
						ppdl.setPlotProducer(layer.getPlotData().getPlotProducer());
						ppdl.setPlotterParameters(renderingParameters);
						ppdl.setDataParameters(layer.getRenderingDataParameters());
						ppd.addLayer(ppdl);
					}
				}

				// This check is defensive: a data entry is skipped if none of its layers turned
				// out valid while the painted layers were built.
				if (ppd.getLayersCount() > 0) {
					paintedPlotDataList.add(ppd);
				}
			}
		}

		return paintedPlotDataList;
	}

	/**
	 * Restores the plotScales with the given complete or partial "knots".
	 * 
	 * @param xScaleType
	 * @param xRange
	 * @param yScaleType
	 * @param yRange
	 */
	protected void restoreScales(ScaleType xScaleType,
																ValueRange xRange,
																ScaleType yScaleType,
																ValueRange yRange) {
		logger.debug("restoreScales(xScaleType=" + xScaleType + ", xRange=" + xRange
									+ ", yScaleType=" + yScaleType + ", yRange="
									+ yRange + ")");
		if (xScaleType != null) {
			// 1.A type
			plotterParameters.setXScaleType(xScaleType);
			plotterScales.setXScaleType(xScaleType);
			plotterScales.setXScaleTypeMode(PlotterScales.FIXED);
		}
		if (yScaleType != null) {
			// 1.A type
			plotterParameters.setYScaleType(yScaleType);
			plotterScales.setYScaleType(yScaleType);
			plotterScales.setYScaleTypeMode(PlotterScales.FIXED);
		}
		if (xRange != null) {
			plotterParameters.setXRange(xRange);
			plotterScales.setXRange(xRange);
			plotterScales.setXRangeMode(PlotterScales.FIXED);
		}
		if (yRange != null) {
			plotterParameters.setYRange(yRange);
			plotterScales.setYRange(yRange);
			plotterScales.setYRangeMode(PlotterScales.FIXED);
		}
	}

}
