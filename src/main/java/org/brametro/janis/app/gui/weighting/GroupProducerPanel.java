/*
 * Panel that offers one group producer per GroupSetType: a combo box of types sits above a
 * CardLayout that holds one editor card per type. At construction, GroupProducerFactory builds
 * each producer, and each one is stored in an EnumMap, added to the combo box and added as a card
 * named after its type. Selecting a type in the combo box shows the matching card.
 * getSelectedGroupProducer looks up the producer for the current selection, which the dialog then
 * asks to create the group set. setEditedGroupSet loads an existing set into the producer for its
 * type and selects that type.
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
import org.brametro.janis.format.endf.data.weighting.GroupSet;
import org.brametro.janis.format.endf.data.weighting.GroupSetType;

/**
 * List of available GroupProducers & their screens
 */
public class GroupProducerPanel extends JPanel {
    private JPanel jPanelGroupType;
    private JLabel jLabelGroupChoose;
    private JComboBox jComboBoxGroupSetType;
    private JPanel jPanelSeparatorGroup;
    private JPanel jPanelGroupPageContent;
    private CardLayout jPanelGroupCardLayout;
    private JPanel jPanelGroupCards;


    /**
     * Filters on the source, so only events coming from the type combo box flip the cards.
     */
    private class EventHandler implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getSource() == GroupProducerPanel.this.getJComboBoxGroupSetType()) {
                onComboBoxGroupSetType(e);
            }
        }
    }

    private final EventHandler eventHandler = new EventHandler();
    /**
     * True while the combo box is being filled. Adding the first item to an empty combo box
     * selects it and fires SELECTED. That needs no card switch, because CardLayout already shows
     * the first card added, which belongs to the same first type.
     */
    private boolean disableComboBoxEvents = false;

    /**
     * Holds the same producer instances that were added as cards. They are keyed by type and
     * iterated in enum declaration order.
     */
    private final EnumMap<GroupSetType, GroupProducer> groupProducersMap;

    public GroupProducerPanel() {
        groupProducersMap = new EnumMap<GroupSetType, GroupProducer>(GroupSetType.class);
        initialize();
        initGroupSetTypes();
    }

    private void initGroupSetTypes() {
        disableComboBoxEvents = true;
        // Items and cards are added in values() order, so a combo box index equals the type's
        // ordinal position.
        for (GroupSetType gst : GroupSetType.values()) {
            addGroupSetType(gst);
        }
        disableComboBoxEvents = false;
    }

    private void addGroupSetType(GroupSetType gst) {
        // A failure here, or the check below, propagates out of the constructor, because this loop
        // is not wrapped in a try.
        GroupProducer groupProducer = GroupProducerFactory.builtGroupProducer(gst);
        // A producer must also be a JPanel so it can be added as a card.
        if (!(groupProducer instanceof JPanel)) {
            throw new IllegalArgumentException("groupProducer is not a JPanel");
        }
        groupProducersMap.put(gst, groupProducer);
        getJComboBoxGroupSetType().addItem(gst);
        // The card key is gst.name(), the same key that onComboBoxGroupSetType passes to show.
        getJPanelGroupCards().add((JPanel) groupProducer, gst.name());
    }

    private void onComboBoxGroupSetType(ItemEvent itemEvent) {
        try {
            if (disableComboBoxEvents) {
                return;
            }
            // A selection change fires DESELECTED for the old item and SELECTED for the new one,
            // and only the second is acted on.
            if (itemEvent.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            final GroupSetType gst = (GroupSetType) itemEvent.getItem();
            getJPanelGroupCardLayout().show(getJPanelGroupCards(), gst.name());
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * The producer is filled first, and the type is then selected. A change of selection fires the
     * item event that shows that card. If the type was already selected, no event fires, and its
     * card is already the visible one.
     */
    public void setEditedGroupSet(GroupSet groupSet) {
        if (groupSet == null) {
            return;
        }
        final GroupSetType gst = groupSet.getType();
        // Every GroupSetType value was registered at construction, so each type has an entry here.
        GroupProducer gp = groupProducersMap.get(gst);
        gp.setEditedGroupSet(groupSet);
        getJComboBoxGroupSetType().setSelectedItem(gst);
    }

    public GroupProducer getSelectedGroupProducer() {
        // Right after construction, the first type in declaration order is selected.
        final GroupSetType gst = (GroupSetType) getJComboBoxGroupSetType().getSelectedItem();
        return groupProducersMap.get(gst);
    }

    public int getSelectedGroupProducerIndex() {
        return getJComboBoxGroupSetType().getSelectedIndex();
    }

    /**
     * Selecting by index fires the same item event and shows the matching card. JComboBox rejects
     * an index below -1 or at or beyond the item count with IllegalArgumentException.
     */
    public void setSelectedGroupProducerIndex(int index) {
        getJComboBoxGroupSetType().setSelectedIndex(index);
    }

    private void initialize() {
        try {
            setName("GroupProducerPanel");
            // The panel stacks three parts vertically: the type row, a thin etched separator and
            // the card area. BoxLayout ignores the name strings passed as constraints.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(getJPanelGroupType(), getJPanelGroupType().getName());
            add(getJPanelSeparatorGroup(), getJPanelSeparatorGroup().getName());
            add(getJPanelGroupPageContent(), getJPanelGroupPageContent().getName());
        } catch (Throwable t) {
            handleException(t);
        }
    }

    private void handleException(Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }

    private JPanel getJPanelGroupType() {
        if (jPanelGroupType == null) {
            try {
                jPanelGroupType = new JPanel();
                jPanelGroupType.setName("JPanelGroupType");
                jPanelGroupType.setLayout(new FlowLayout(FlowLayout.LEFT));
                // Equal minimum, preferred and maximum sizes keep BoxLayout from stretching this
                // row to fill the height.
                jPanelGroupType.setMaximumSize(new Dimension(460, 35));
                jPanelGroupType.setPreferredSize(new Dimension(460, 35));
                jPanelGroupType.setMinimumSize(new Dimension(460, 35));
                jPanelGroupType.add(getJLabelGroupChoose(), getJLabelGroupChoose().getName());
                jPanelGroupType.add(getJComboBoxGroupSetType());
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelGroupType;
    }

    private JLabel getJLabelGroupChoose() {
        if (jLabelGroupChoose == null) {
            try {
                jLabelGroupChoose = new JLabel();
                jLabelGroupChoose.setName("JLabelGroupChoose");
                jLabelGroupChoose.setPreferredSize(new Dimension(70, 25));
                jLabelGroupChoose.setText("Group type : ");
                jLabelGroupChoose.setMaximumSize(new Dimension(70, 25));
                jLabelGroupChoose.setMinimumSize(new Dimension(70, 25));
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jLabelGroupChoose;
    }

    private JComboBox getJComboBoxGroupSetType() {
        if (jComboBoxGroupSetType == null) {
            try {
                jComboBoxGroupSetType = new JComboBox();
                jComboBoxGroupSetType.setName("JComboBoxGroupSetType");
                jComboBoxGroupSetType.setPreferredSize(new Dimension(120, 25));
                jComboBoxGroupSetType.setMaximumSize(new Dimension(32767, 25));
                jComboBoxGroupSetType.setMinimumSize(new Dimension(120, 25));
                jComboBoxGroupSetType.setRenderer(new GroupSetTypeItemRenderer());
                // The lazy getter creates the combo box only once, so the listener is attached
                // exactly once.
                jComboBoxGroupSetType.addItemListener(eventHandler);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jComboBoxGroupSetType;
    }

    private JPanel getJPanelSeparatorGroup() {
        if (jPanelSeparatorGroup == null) {
            try {
                jPanelSeparatorGroup = new JPanel();
                jPanelSeparatorGroup.setName("JPanelSeparatorGroup");
                jPanelSeparatorGroup.setBorder(new EtchedBorder());
                // The separator has no children, so a null layout is enough. Its 2-pixel height
                // shows only the etched border as a line.
                jPanelSeparatorGroup.setLayout(null);
                jPanelSeparatorGroup.setAlignmentY(0.5F);
                jPanelSeparatorGroup.setMaximumSize(new Dimension(460, 2));
                jPanelSeparatorGroup.setPreferredSize(new Dimension(460, 2));
                jPanelSeparatorGroup.setAlignmentX(0.5F);
                jPanelSeparatorGroup.setMinimumSize(new Dimension(460, 2));
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelSeparatorGroup;
    }

    private JPanel getJPanelGroupPageContent() {
        if (jPanelGroupPageContent == null) {
            try {
                jPanelGroupPageContent = new JPanel();
                jPanelGroupPageContent.setName("JPanelGroupPageContent");
                jPanelGroupPageContent.setAlignmentX(0.5F);
                // FlowLayout gives the card panel its preferred size, which CardLayout takes as
                // the largest card's preferred size. The 5-pixel vertical gap separates it from
                // the separator.
                jPanelGroupPageContent.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
                jPanelGroupPageContent.add(getJPanelGroupCards(), getJPanelGroupCards().getName());
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelGroupPageContent;
    }

    /**
     * The same CardLayout instance must both serve as the cards panel's layout and receive the
     * show calls, hence this cached getter.
     */
    private CardLayout getJPanelGroupCardLayout() {
        if (jPanelGroupCardLayout == null) {
            jPanelGroupCardLayout = new CardLayout();
        }
        return jPanelGroupCardLayout;
    }

    private JPanel getJPanelGroupCards() {
        if (jPanelGroupCards == null) {
            try {
                jPanelGroupCards = new JPanel();
                jPanelGroupCards.setName("JPanelGroupCards");
                jPanelGroupCards.setLayout(getJPanelGroupCardLayout());
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelGroupCards;
    }


}
