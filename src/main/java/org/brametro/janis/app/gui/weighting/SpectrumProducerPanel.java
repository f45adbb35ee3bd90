/*
 * Lets the user pick a spectrum type from a combo box and edit it in the matching form below. Each
 * of the six SpectrumProducers is built once through SpectrumProducerFactory and kept in step in
 * three places: an EnumMap keyed by type, a combo item, and a CardLayout card named by the type's
 * name(). Selecting a combo item shows that card. setEditedSpectrumParameters loads parameters
 * into the matching producer and selects its type, and getSelectedSpectrumProducer hands the
 * caller the producer whose card is showing.
 */
package org.brametro.janis.app.gui.weighting;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EnumMap;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.SpectrumType;

public class SpectrumProducerPanel extends JPanel {

    //<editor-fold defaultstate="collapsed" desc=" EventHandler ">
    private class EventHandler implements ItemListener {

        public EventHandler() {
        }

        @Override
        public void itemStateChanged(final ItemEvent e) {
            // Only events from the type combo are routed on, and events from any other source are
            // ignored.
            if (e.getSource() == getJComboBoxSpectrumType()) {
                onComboBoxSpectrumType(e);
            }
        }
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" variables ">
    private JPanel jPanelSpectrumType;
    private JLabel jLabelSpectrumChoose;
    private JComboBox jComboBoxSpectrumType;
    private JPanel jPanelSeparatorSpectrum;
    private JPanel jPanelSpectrumPageContent;
    private CardLayout jPanelSpectrumCardLayout;
    private JPanel jPanelSpectrumCards;
    /**
     * Set up with the declaration, so it already exists when initialize creates the combo box and
     * registers it.
     */
    private final EventHandler eventHandler = new EventHandler();
    /**
     * True while items are being added. Adding the first item to an empty combo model selects it
     * and fires a SELECTED event, which onComboBoxSpectrumType then ignores. The card panel shows
     * its first-added card by default, so the combo and the cards both start on CONSTANT without
     * that event.
     */
    private boolean disableComboBoxEvents;
    private final EnumMap<SpectrumType, SpectrumProducer<?>> spectrumProducersMap =
            new EnumMap<SpectrumType, SpectrumProducer<?>>(SpectrumType.class);
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Constructor ">
    public SpectrumProducerPanel() {
        disableComboBoxEvents = false;
        // Layout comes first, then the types, which fill the combo and card panel that initialize
        // has placed.
        initialize();
        initSpectrumsTypes();
    }

    /**
     * The call order sets the combo order and so the indices used by
     * get/setSelectedSpectrumProducerIndex: CONSTANT is 0, XY 1, PWR 2, GENERAL 3, MAXWELL 4 and
     * FISSION 5.
     */
    private void initSpectrumsTypes() {
        disableComboBoxEvents = true;

        //force order of display
        addSpectrumType(SpectrumType.CONSTANT);
        addSpectrumType(SpectrumType.XY);
        addSpectrumType(SpectrumType.PWR);
        addSpectrumType(SpectrumType.GENERAL);
        addSpectrumType(SpectrumType.MAXWELL);
        addSpectrumType(SpectrumType.FISSION);
        disableComboBoxEvents = false;
    }


    /**
     * The producer must be a JPanel to serve as a card, or IllegalArgumentException is thrown
     * before anything is stored. The card key st.name() is the same string onComboBoxSpectrumType
     * passes to show, so the two must stay in step.
     */
    private void addSpectrumType(final SpectrumType st) {
        final SpectrumProducer<?> spectrumProducer = SpectrumProducerFactory.buildSpectrumProducer(st);
        if  (!(spectrumProducer instanceof JPanel))
            throw new IllegalArgumentException("spectrumProducer is not a JPanel");

        spectrumProducersMap.put(st, spectrumProducer);
        getJComboBoxSpectrumType().addItem(st);
        getJPanelSpectrumCards().add((JPanel)spectrumProducer, st.name());
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" on combo box action ">
    @SuppressWarnings({"ThrowableResultOfMethodCallIgnored"})
    private void onComboBoxSpectrumType(final ItemEvent itemEvent) {
        try {
            if (disableComboBoxEvents)
                return;

            // A selection change fires DESELECTED for the old item and SELECTED for the new one,
            // and only the latter switches the card.
            if (itemEvent.getStateChange() != ItemEvent.SELECTED)
                return;

            // Every combo item is a SpectrumType added by addSpectrumType, so the cast holds.
            final SpectrumType st = (SpectrumType) itemEvent.getItem();

            getJPanelSpectrumCardLayout().show(getJPanelSpectrumCards(), st.name());

        } catch (Throwable exception) {
            // Errors go to the shared error handler instead of propagating into Swing's event
            // dispatch.
            handleException(exception);
        }
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" setter / getter ">
    public void setEditedSpectrumParameters(final SpectrumParameters<?> spectrumParameters) {
        // Null is ignored, leaving the current type and form as they are.
        if (spectrumParameters == null)
            return;

        final SpectrumType st = spectrumParameters.getType();
        // The type must be one of the six registered in initSpectrumsTypes, since for any other
        // the map returns null.
        final SpectrumProducer<?> sp = spectrumProducersMap.get(st);
        sp.setEditedSpectrumParameters(spectrumParameters);
        // Parameters are loaded before the type is selected. Selecting fires the item event that
        // shows the card. If the type was already selected no event fires, but its card is already
        // the one showing.
        getJComboBoxSpectrumType().setSelectedItem(st);
    }

    public SpectrumProducer<?> getSelectedSpectrumProducer() {
        // If the selection was cleared with setSelectedSpectrumProducerIndex(-1), getSelectedItem
        // is null and EnumMap.get(null) returns null.
        final SpectrumType st = (SpectrumType) getJComboBoxSpectrumType().getSelectedItem();
        return spectrumProducersMap.get(st);
    }

    public int getSelectedSpectrumProducerIndex() {
        return getJComboBoxSpectrumType().getSelectedIndex();
    }

    /**
     * The index follows the initSpectrumsTypes order, so 4 selects MAXWELL and shows its card
     * through the item listener. -1 clears the selection, and JComboBox rejects indices outside -1
     * to 5 with IllegalArgumentException.
     */
    public void setSelectedSpectrumProducerIndex(final int index) {
        getJComboBoxSpectrumType().setSelectedIndex(index);
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" initialize ">
    private void initialize() {
        try {
            setName("SpectrumProducerPanel");
            // Stacks the type row, a separator and the card area top to bottom in that order.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(getJPanelSpectrumType(), getJPanelSpectrumType().getName());
            add(getJPanelSeparatorSpectrum(), getJPanelSeparatorSpectrum().getName());
            add(getJPanelSpectrumPageContent(), getJPanelSpectrumPageContent().getName());
        } catch (Throwable t) {
            handleException(t);
        }
    }

    @SuppressWarnings({"ThrowableResultOfMethodCallIgnored"})
    private void handleException(final Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" children handle ">
    private JPanel getJPanelSpectrumType() {
        if (jPanelSpectrumType == null) {
            try {
                final java.awt.FlowLayout flowLayout1 = new java.awt.FlowLayout();
                jPanelSpectrumType = new JPanel();
                jPanelSpectrumType.setName("JPanelSpectrumType");
                flowLayout1.setAlignment(java.awt.FlowLayout.LEFT);
                jPanelSpectrumType.setLayout(flowLayout1);
                // Minimum, preferred and maximum are all 460x35, so BoxLayout keeps the row at
                // that height instead of stretching it.
                jPanelSpectrumType.setMaximumSize(new java.awt.Dimension(460, 35));
                jPanelSpectrumType.setPreferredSize(new java.awt.Dimension(460, 35));
                jPanelSpectrumType.setAlignmentX(0.5F);
                jPanelSpectrumType.setMinimumSize(new java.awt.Dimension(460, 35));
                jPanelSpectrumType.add(getJLabelSpectrumChoose(), getJLabelSpectrumChoose().getName());
                jPanelSpectrumType.add(getJComboBoxSpectrumType());
            } catch (Throwable exception) {
                handleException(exception);
            }
        }
        return jPanelSpectrumType;
    }

    private JLabel getJLabelSpectrumChoose() {
        if (jLabelSpectrumChoose == null) {
            try {
                jLabelSpectrumChoose = new JLabel();
                jLabelSpectrumChoose.setName("JLabelSpectrumChoose");
                jLabelSpectrumChoose.setPreferredSize(new java.awt.Dimension(92, 25));
                jLabelSpectrumChoose.setText("Spectrum type : ");
                jLabelSpectrumChoose.setMaximumSize(new java.awt.Dimension(92, 25));
                jLabelSpectrumChoose.setMinimumSize(new java.awt.Dimension(92, 25));
            } catch (Throwable exception) {
                handleException(exception);
            }
        }
        return jLabelSpectrumChoose;
    }

    private JComboBox getJComboBoxSpectrumType() {
        if (jComboBoxSpectrumType == null) {
            try {
                jComboBoxSpectrumType = new JComboBox<Object>();
                jComboBoxSpectrumType.setName("JComboBoxSpectrumType");
                jComboBoxSpectrumType.setPreferredSize(new java.awt.Dimension(140, 25));
                jComboBoxSpectrumType.setMaximumSize(new java.awt.Dimension(32767, 25));
                jComboBoxSpectrumType.setMinimumSize(new java.awt.Dimension(140, 25));
                jComboBoxSpectrumType.setRenderer(new SpectrumTypeItemRenderer());
                // The listener is attached at creation, before any item is added, which is why
                // initSpectrumsTypes must mute the handler.
                jComboBoxSpectrumType.addItemListener(eventHandler);
            } catch (Throwable exception) {
                handleException(exception);
            }
        }
        return jComboBoxSpectrumType;
    }

    private JPanel getJPanelSeparatorSpectrum() {
        if (jPanelSeparatorSpectrum == null) {
            try {
                jPanelSeparatorSpectrum = new JPanel();
                jPanelSeparatorSpectrum.setName("JPanelSeparatorSpectrum");
                jPanelSeparatorSpectrum.setBorder(new EtchedBorder());
                // With no layout and no children, the panel only draws its etched border as a
                // 2-pixel strip sized to the 460-pixel rows.
                jPanelSeparatorSpectrum.setLayout(null);
                jPanelSeparatorSpectrum.setAlignmentY(0.5F);
                jPanelSeparatorSpectrum.setMaximumSize(new java.awt.Dimension(460, 2));
                jPanelSeparatorSpectrum.setPreferredSize(new java.awt.Dimension(460, 2));
                jPanelSeparatorSpectrum.setAlignmentX(0.5F);
                jPanelSeparatorSpectrum.setMinimumSize(new java.awt.Dimension(460, 2));
            } catch (Throwable exception) {
                handleException(exception);
            }
        }
        return jPanelSeparatorSpectrum;
    }


    private JPanel getJPanelSpectrumPageContent() {
        if (jPanelSpectrumPageContent == null) {
            try {
                final java.awt.FlowLayout flowLayout1 = new java.awt.FlowLayout();
                jPanelSpectrumPageContent = new JPanel();
                jPanelSpectrumPageContent.setName("JPanelSpectrumPageContent");
                jPanelSpectrumPageContent.setAlignmentX(0.5F);
                flowLayout1.setAlignment(java.awt.FlowLayout.LEFT);
                flowLayout1.setVgap(5);
                // A zero horizontal gap lets the card panel sit flush left.
                flowLayout1.setHgap(0);
                jPanelSpectrumPageContent.setLayout(flowLayout1);
                jPanelSpectrumPageContent.add(getJPanelSpectrumCards(), getJPanelSpectrumCards().getName());
            } catch (Throwable exception) {
                handleException(exception);
            }
        }
        return jPanelSpectrumPageContent;
    }

    /**
     * One shared instance is needed because CardLayout.show rejects a container whose layout is
     * not this same object. The cards panel and onComboBoxSpectrumType must both get it here.
     */
    private CardLayout getJPanelSpectrumCardLayout() {
        if (jPanelSpectrumCardLayout == null) {
            jPanelSpectrumCardLayout = new java.awt.CardLayout();
        }
        return jPanelSpectrumCardLayout;
    }

    /**
     * Cards are added by addSpectrumType under each type's name, and the first one added is
     * visible before any selection.
     */
    private JPanel getJPanelSpectrumCards() {
        if (jPanelSpectrumCards == null) {
            try {
                jPanelSpectrumCards = new JPanel();
                jPanelSpectrumCards.setName("JPanelSpectrumCards");
                jPanelSpectrumCards.setLayout(getJPanelSpectrumCardLayout());
            } catch (Throwable exception) {
                handleException(exception);
            }
        }
        return jPanelSpectrumCards;
    }
//</editor-fold>

}
