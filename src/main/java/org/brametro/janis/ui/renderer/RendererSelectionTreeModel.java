package org.brametro.janis.ui.renderer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.BitSet;

import org.apache.log4j.Logger;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.ui.selection.SelectionTreeTableModel;
import org.brametro.janis.ui.viewer.RenderData;
import org.brametro.janis.ui.viewer.ViewerStateEvent;
import org.brametro.janis.ui.viewer.ViewerStateListener;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.view.ProducerBit;

/**
 * Le model associé au panneau De sélection Renderer. Chaque noeud porte un
 * DisplayedData (colonne Settings) et un ThreeState (colonne Display).
 */
public class RendererSelectionTreeModel extends SelectionTreeTableModel
        implements ViewerStateListener {

    // =========================================================================
    // CONSTANTS AND STATIC VALUES
    // =========================================================================

    /** version pour serialisation */
    public static final long serialVersionUID = 5350643909130537284L;

    /** le logger natif */
    private static final Logger logger = Logger.getLogger(RendererSelectionTreeModel.class);

    /**
     * Index order must match columnsClasses and COLUMN_SETTINGS/COLUMN_CHECKBOX.
     */
    private static final String[] columnsNames =
        new String[] { "Settings", "Display" };

    private static final Class<?>[] columnsClasses =
        new Class<?>[] { DisplayedData.class, ThreeState.class };

    // on conserve tout dans cet ordre
    private static final int COLUMN_SETTINGS = 0;

    private static final int COLUMN_CHECKBOX = 1;

    // =========================================================================
    // INSTANCE VALUES
    // =========================================================================

    /** les listeners des changement de selection */
    protected transient RendererSelectionEventSender rendererSelectionEventSender =
        new RendererSelectionEventSender(this);

    // =========================================================================
    // CONSTRUCTORS AND UTILITIES
    // =========================================================================

    /**
     * Recrée l'émetteur d'événements, non sérialisé.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The sender is transient, so it is rebuilt empty after deserialization; listeners must
        // register again.
        rendererSelectionEventSender = new RendererSelectionEventSender(this);
    }

    // =========================================================================
    // INSTANCE PUBLIC API
    // =========================================================================

    // /////////////////////////////////////////////////////////////////////////
    // OVERRIDE DE L'INTERFACE
    // =========================================================================
    /*
     * (non-Javadoc)
     * 
     * @see
     * org.brametro.janis.ui.selection.SelectionTreeTableModel#createCustomValues
     * (org.brametro.janis.db.AbsoluteRefsProducerBits)
     */
    @Override
    protected Serializable[] createCustomValues(AbsoluteRefsProducerBits arpb) {
        // Every node gets a fresh DisplayedData and a ThreeState built from the node's producer
        // bits.
        return new Serializable[] {
            new DisplayedData(),
            new ThreeState(arpb.getProducerBits().getBitSet()) };
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.brametro.janis.ui.selection.SelectionTreeTableModel#getCustomColumnCount()
     */
    @Override
    protected int getCustomColumnCount() {
        return 2;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.brametro.janis.ui.selection.SelectionTreeTableModel#getCustomColumnClass(int)
     */
    @Override
    protected Class<?> getCustomColumnClass(int column) {
        return columnsClasses[column];
    }

    /**
     * Returns the name for a column.
     * 
     * @param column
     * @return String
     */
    @Override
    protected String getCustomColumnName(int column) {
        return columnsNames[column];
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.brametro.janis.ui.selection.SelectionTreeTableModel#isCustomCellEditable(java.lang.Object,
     * int)
     */
    @Override
    protected boolean isCustomCellEditable(Object node, int column) {
        // Settings are only editable when at least one producer is displayed; the checkbox only
        // when enabled and visible.
        ThreeState ts = (ThreeState) getCustomValueAt(node, COLUMN_CHECKBOX);
        switch (column) {
            case COLUMN_SETTINGS:
                // pas la peine d'aller plus loin ...
                return (ts != null && ts.atLeastOneSet());
            case COLUMN_CHECKBOX:
                // colomne affichée éditable et enabled
                return (ts != null && ts.isEnabled() && ts.isVisible());
            default:
                throw new IllegalArgumentException("Unexpected column : "
                        + column);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.brametro.janis.ui.selection.SelectionTreeTableModel#customValueChanged(org.brametro.janis.db.AbsoluteRefs,
     * int, java.lang.Object, java.lang.Object)
     */
    @Override
    protected void customValueChanged(AbsoluteRefs refs,
                                      int column,
                                      Object oldValue,
                                      Object newValue) {
        switch (column) {
            case COLUMN_SETTINGS:
                // on ne fait rien
                break;
            case COLUMN_CHECKBOX:
                notifyThreeStateChange(refs, (ThreeState) oldValue,
                    (ThreeState) newValue);
                break;
            default: {
                throw new IllegalArgumentException("Unexpected column : "
                        + column);
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // INTERFACE DE MODIFIABLE
    // =========================================================================
    /**
     * Ajout d'un Renderer Selection Listener...
     * 
     * @param aListener
     */
    public void addRendererSelectionListener(RendererSelectionListener aListener) {
        rendererSelectionEventSender.addListener(aListener);
    }

    /**
     * Désinscription d'un Renderer Selection Listener...
     * 
     * @param aListener
     */
    public void removeRendererSelectionListener(RendererSelectionListener aListener) {
        rendererSelectionEventSender.removeListener(aListener);
    }

    /**
     * Porpagation du changement de selection.
     */
    private void notifyThreeStateChange(AbsoluteRefs refs,
                                        ThreeState oldTs,
                                        ThreeState newTs) {
        // Equal states fire nothing, so setting the same value twice is silent.
        if (oldTs.equals(newTs))
            return;

        BitSet oldBs = oldTs.getSelectedProducerBitSet();
        BitSet newBs = newTs.getSelectedProducerBitSet();
        // Hidden = old minus new, shown = new minus old. Example old {0,1}, new {1,2}: unshow {0},
        // show {2}. Unshow is fired before show.
        BitSet unshowBs = (BitSet) oldBs.clone();
        unshowBs.andNot(newBs);
        if (unshowBs.length() > 0)
            rendererSelectionEventSender.fireDataUnShowed(refs, unshowBs);
        BitSet showBs = (BitSet) newBs.clone();
        showBs.andNot(oldBs);
        if (showBs.length() > 0)
            rendererSelectionEventSender.fireDataShowed(refs, showBs);
    }

    public ThreeState getThreeState(AbsoluteRefs refs) {
        return (ThreeState) getCustomValue(refs, COLUMN_CHECKBOX);
    }

    /**
     * true ssi on a au moins un ProducerBit de positionné pour le noeud
     * demandé.
     * 
     * @param refs
     * @return
     */
    public boolean producerBitsAtLeastOneSet(AbsoluteRefs refs) {
        ThreeState ts = (ThreeState) getCustomValue(refs, COLUMN_CHECKBOX);
        return ts != null ? ts.atLeastOneSet() : false;
    }

    /**
     * true ssi on a au moins un ProducerBit de positionné pour l'ensemble des
     * noeuds demandé.
     * 
     * @param refsSet
     * @return
     */
    public boolean producerBitsAtLeastOneSet(AbsoluteRefsSet refsSet) {
        for (AbsoluteRefsSet.AbsoluteRefsIterator it = refsSet.iteratorAbsoluteRefs(); it.hasNext();) {
            AbsoluteRefs refs = it.nextAbsoluteRefs();
            if (producerBitsAtLeastOneSet(refs)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Positionne à newState n ProducerBit pour un AbsoluteRefs donné.
     * 
     * @param refs
     * @param producerBit
     *            le ProducerBit concerné
     * @param newState
     * @param notify
     *            si true on lance l'event change.
     */
    public void producerBitsChange(AbsoluteRefs refs,
                                   ProducerBit producerBit,
                                   boolean newState,
                                   boolean notify) {
        // Does nothing for unknown nodes or producers the node lacks. A copy is always stored,
        // even if unchanged, because setCustomValue compares old and new.
        ThreeState oldTs =
            (ThreeState) getCustomValue(refs, COLUMN_CHECKBOX);
        // checks
        if (oldTs == null || !oldTs.hasProducerBit(producerBit))
            return;
        // equals, on en force un autre
        ThreeState newTs = new ThreeState(oldTs);
        boolean oldState = oldTs.isSelected(producerBit);
        if (newState && !oldState)
            newTs.set(producerBit);
        else if (!newState && oldState)
            newTs.clear(producerBit);
        // The notify flag is passed through so callers can update silently.
        setCustomValue(refs, COLUMN_CHECKBOX, newTs, notify);
    }

    /**
     * Positionne à newState n ProducerBit pour l'ensemble des AbsoluteRefs
     * d'un AbsoluteRefsSet.
     * 
     * @param refsSet
     *            le set de AbsoluteRefs
     * @param producerBit
     *            le ProducerBit concerné
     * @param newState
     * @param notify
     *            si true on lance l'event change.
     */
    public void producerBitsChange(AbsoluteRefsSet refsSet,
                                   ProducerBit producerBit,
                                   boolean newState,
                                   boolean notify) {
        for (AbsoluteRefsSet.AbsoluteRefsIterator it = refsSet.iteratorAbsoluteRefs(); it.hasNext();) {
            AbsoluteRefs refs = it.nextAbsoluteRefs();
            producerBitsChange(refs, producerBit, newState, notify);
        }
    }

    /**
     * change tous les ProducerBits d'un data à newState.
     * 
     * @param refs
     *            la ref
     * @param newState
     *            le new State
     */
    public void producerBitsChangeAll(AbsoluteRefs refs, boolean newState) {
        // Unlike producerBitsChange this always notifies.
        ThreeState oldTs =
            (ThreeState) getCustomValue(refs, COLUMN_CHECKBOX);
        if(oldTs == null)
            return;
        ThreeState newTs = new ThreeState(oldTs);
        if(newState)
            newTs.setAll();
        else
            newTs.clearAll();
        setCustomValue(refs, COLUMN_CHECKBOX, newTs);
    }

    /**
     * change tous les ProducerBits d'un set de données à newState.
     * 
     * @param refsSet
     *            le set de refs
     * @param newState
     *            le new State
     */
    public void producerBitsChangeAll(AbsoluteRefsSet refsSet, boolean newState) {
        for (AbsoluteRefsSet.AbsoluteRefsIterator it = refsSet.iteratorAbsoluteRefs(); it.hasNext();) {
            AbsoluteRefs refs = it.nextAbsoluteRefs();
            producerBitsChangeAll(refs, newState);
        }
    }

    /**
     * Nettoyage Total des ProducerBits de Affichage.
     */
    public void producerBitsClearFullModel() {
        producerBitsClearNonSelected(null);
    }

    /**
     * Clear des ProducerBits.
     * Tous les ProducerBits du modèle sont "cleared" sauf ceux des AbsoluteRefs passés en paramètre.
     * @param selectedRefs Les AbsoluteRefs pour lesquels la selection ne sera pas clearé.
     */
    public void producerBitsClearNonSelected(AbsoluteRefsSet selectedRefs) {
        
        // Clears every node not in selectedRefs; null clears the whole model. Nodes with nothing
        // set are left untouched to avoid needless events.
        AbsoluteRefsProducerBitsSet arpbSet = this.getAllRefs();
        
        for(AbsoluteRefsProducerBits arpb : arpbSet) {
            AbsoluteRefs refs = arpb.getAbsRefs();
            // Si cette bte ne fait pas parti des refs passées on la traite
            if(selectedRefs == null || !selectedRefs.contains(refs)) {
                ThreeState oldTs =
                    (ThreeState) getCustomValue(refs, COLUMN_CHECKBOX);
                // checks
                if (oldTs != null && oldTs.atLeastOneSet()) {
                    // equals, on en force un autre
                    ThreeState newTs = new ThreeState(oldTs);
                    newTs.clearAll();
                    setCustomValue(refs, COLUMN_CHECKBOX, newTs);
                }
            }
        }
    }

    /**
     * Toggle le ProducerBit.
     * 
     * @param refs
     * @param producerBit
     */
    public void producerBitsToggle(AbsoluteRefs refs,
                                   ProducerBit producerBit) {
        ThreeState oldTs =
            (ThreeState) getCustomValue(refs, COLUMN_CHECKBOX);
        // equals, on en force un autre
        if (oldTs != null) {
            ThreeState newTs = new ThreeState(oldTs);
            // Stored only if the toggle succeeded; a failed toggle leaves the model unchanged.
            boolean success = newTs.toggle(producerBit);
            if (success)
                setCustomValue(refs, COLUMN_CHECKBOX, newTs);
        }
    }

    /**
     * Toggle un set de ProducerBit.
     * 
     * @param refsSet
     * @param producerBit
     */
    public void producerBitsToggle(AbsoluteRefsSet refsSet,
                                   ProducerBit producerBit) {
        for (AbsoluteRefsSet.AbsoluteRefsIterator it = refsSet.iteratorAbsoluteRefs(); it.hasNext();) {
            AbsoluteRefs refs = it.nextAbsoluteRefs();
            producerBitsToggle(refs, producerBit);
        }

    }

    /**
     * Toggle all ProducerBits.
     * 
     * @param refs
     */
    public void producerBitsToggleAll(AbsoluteRefs refs) {
        ThreeState oldTs =
            (ThreeState) getCustomValue(refs, COLUMN_CHECKBOX);
        // equals, on en force un autre
        if (oldTs != null) {
            ThreeState newTs = new ThreeState(oldTs);
            newTs.toggleAll();
            setCustomValue(refs, COLUMN_CHECKBOX, newTs);
        }
    }

    /**
     * Toggle all Producer Bits pour ui set de AbsoluteRefs
     * 
     * @param refsSet
     */
    public void producerBitsToggleAll(AbsoluteRefsSet refsSet) {
        for (AbsoluteRefsSet.AbsoluteRefsIterator it = refsSet.iteratorAbsoluteRefs(); it.hasNext();) {
            AbsoluteRefs refs = it.nextAbsoluteRefs();
            producerBitsToggleAll(refs);
        }
    }

    /**
     * Recoit les events changement de state ou de data, mets à jour le model
     * selon événement reçu.
     * 
     * @param e
     */
    @Override
    public void onViewerStateEvent(ViewerStateEvent e) {
        // Types 1 and 3 carry a RenderData that is stored; type 2 carries refs and removes that
        // viewer's data. Other types are ignored.
        switch (e.getType()) {
            // types 1 et 3 : le message est le RenderData
            case ViewerStateEvent.RENDER_DATA_ADDED:
            case ViewerStateEvent.RENDER_DATA_CHANGED: {
                RenderData renderData = (RenderData) e.getMessage();
                AbsoluteRefs refs = renderData.getDataRefs();
                setRenderData(refs, e.getViewerState().getViewerType(), renderData);
                break;
            }
            // type 2 : le message est l'AbsoluteRefs, on retire le RenderData
            case ViewerStateEvent.RENDER_DATA_REMOVED: {
                AbsoluteRefs refs = (AbsoluteRefs) e.getMessage();
                setRenderData(refs, e.getViewerState().getViewerType(),
                    null);
                break;
            }
            default:
                break;
        }
    }

    /**
     * met à jour le renderData correspondant à un AbsoluteRefs et un
     * ViewerType donnés dans le noeud DisplayedData correspondant.
     * 
     * @param refs
     * @param viewerType
     * @param newRenderData
     */
    public void setRenderData(AbsoluteRefs refs,
                              ViewerType viewerType,
                              RenderData newRenderData) {

        // A node without DisplayedData is logged and skipped rather than created.
        DisplayedData dd = (DisplayedData) getCustomValue(refs, COLUMN_SETTINGS);
        if (dd == null) {
            logger.error("setRenderData("
                    + refs.toCodeString()
                    + ",,) : DisplayedData not found!");
            return;
        }

        // The DisplayedData is mutated in place and then written back so the model fires its
        // change for the same object.
        dd.setRenderData(viewerType, newRenderData);

        // on propage le changement du DisplayedData dans le model
        setCustomValue(refs, COLUMN_SETTINGS, dd);
    }

    /**
     * Appelé quand le state du renderer change.
     * 
     * @param refs
     * @param newState
     */
    public void dataEventStateChanged(AbsoluteRefs refs, int newState) {
        // le noeud est désactivé pour l'état 3, activé pour les autres
        ThreeState ts =
            (ThreeState) getCustomValue(refs, COLUMN_CHECKBOX);
        if (ts == null) {
            logger.error("dataEventStateChanged(" + refs.toCodeString()
                    + ") : ThreeState not found!");
            return;
        } else {
            // State 3 disables the checkbox; any other state enables it. The ThreeState is
            // modified in place before being written back, so old and new values in the change are
            // the same object.
            ts.setEnabled(newState != 3);
            setCustomValue(refs, COLUMN_CHECKBOX, ts);
        }
    }
    
}
