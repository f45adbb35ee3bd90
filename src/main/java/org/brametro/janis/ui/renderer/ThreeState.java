/*
 * Tracks, for one node, which producer bits are available and which bits are selected, plus the
 * enabled, visible and tooltip values shown with it. Bits are indexed by ProducerBit.getBit(). The
 * set and clear methods change the selection without checking availability, while toggle refuses
 * unavailable bits and setAll replaces the selection with a copy of the available bits. equals and
 * hashCode cover all five fields.
 */
package org.brametro.janis.ui.renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.brametro.janis.view.ProducerBit;

/**
 * Holds the producer bits available for a node and the subset of them
 * (isSelected) selected to be tabled or plotted.
 */
public class ThreeState implements Serializable {
    public static final long serialVersionUID = 5350643909130537284L;
    /**
     * The constructor stores the BitSet it is given, so later changes the caller makes to that
     * BitSet show up here; only the copy constructor clones it.
     */
    private final BitSet availableProducerBitSet;
    private BitSet selectedProducerBitSet;
    private boolean enabled;   
    /**
     * Defaults to true; the first constructor relies on this initializer, and the copy constructor
     * overwrites it.
     */
    private boolean visible = true;
    private String toolTipText;
    
    public ThreeState(BitSet availableProducerBitSet) {
        this.availableProducerBitSet = availableProducerBitSet;
        this.selectedProducerBitSet = new BitSet();
        this.enabled = true;
        this.toolTipText = null;
    }

    /**
     * Both BitSets are cloned, so changing the copy's selection or available bits leaves the
     * original untouched.
     */
    public ThreeState(ThreeState toCopy) {
        this.visible = toCopy.visible;
        this.availableProducerBitSet = (BitSet) toCopy.availableProducerBitSet.clone();
        this.selectedProducerBitSet = (BitSet) toCopy.selectedProducerBitSet.clone();
        this.enabled = toCopy.enabled;
        this.toolTipText = toCopy.toolTipText;
    }
    
    @Override
    public String toString() {
        // Lists available bits in ProducerBit.availables() order, each followed by a space, with
        // selected ones bracketed, e.g. a selected pb prints as "[pb] ".
        StringBuilder sb = new StringBuilder();
        for (ProducerBit pb: getProducerTypes()) {
            sb.append(isSelected(pb) ? "[" : "");
            sb.append(pb);
            sb.append(isSelected(pb) ? "]" : "");            
            sb.append(' ');
        }
        return sb.toString();
    }
    
    public boolean hasProducerBit(ProducerBit bit) {
        return availableProducerBitSet.get(bit.getBit());
    }
    
    public boolean atLeastOneSet() {
        // length() is zero only when no bit is set, so this is true for any selected bit,
        // available or not.
        return (selectedProducerBitSet.length() > 0);
    }
    
    public void clear(ProducerBit bit) {
        selectedProducerBitSet.clear(bit.getBit());
    }
    
    public void clear(BitSet bitSet) {
        // andNot removes from the selection every bit set in the argument, leaving the others
        // unchanged.
        selectedProducerBitSet.andNot(bitSet);
    }
    
    /**
     * Replaces rather than clears the BitSet, so a reference obtained earlier from
     * getSelectedProducerBitSet stops tracking this state.
     */
    public void clearAll() {selectedProducerBitSet = new BitSet();
    }
    
    @Override
    public boolean equals(Object o) {
        if(! (o instanceof ThreeState)) 
            return false;
        ThreeState other = (ThreeState) o;
        return ((enabled == other.enabled) &&
                (visible == other.visible) &&
                (availableProducerBitSet.equals(other.availableProducerBitSet)) &&
                (selectedProducerBitSet.equals(other.selectedProducerBitSet)) &&
                (toolTipText == null ? other.toolTipText == null : toolTipText.equals(other.toolTipText)));
    }
    
    @Override
    public int hashCode() {
        // A sum over the same fields equals compares, so equal states always get equal hashes.
        int result = 0;
        result += availableProducerBitSet.hashCode();
        result += selectedProducerBitSet.hashCode();
        result += (enabled ? 1 : 0);
        result += (visible ? 1 : 0);
        result += (toolTipText == null ? 0 : toolTipText.hashCode());
        return result;
    }
    
    /**
     * Only bits known to ProducerBit.availables() are listed, so this list can be shorter than
     * getProducerTypesCount, which counts every set index.
     */
    public List<ProducerBit> getProducerTypes() {
        List<ProducerBit> result = new ArrayList<ProducerBit>();
        for (ProducerBit pb: ProducerBit.availables()){
            if (availableProducerBitSet.get(pb.getBit()))
                result.add(pb);
        }
        return result;
    }
    
    public int getProducerTypesCount() {
        int count = 0;
        // Counts set indices below length(), the highest set bit plus one.
        for(int i = 0; i < availableProducerBitSet.length();i++){
            if(availableProducerBitSet.get(i)) count++;
        }
        return count;
    }
    
    public BitSet getSelectedProducerBitSet() {
        // Returns the live BitSet, so changes made through it alter this state until the next
        // clearAll or setAll.
        return selectedProducerBitSet;
    }
    
    public String getToolTipText() {
        return toolTipText;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected(ProducerBit producerBit) {
        return selectedProducerBitSet.get(producerBit.getBit());
    }

    public boolean isVisible() {
        return visible;
    }

    public void set(ProducerBit bit) {
        // Unlike toggle, this selects the bit even when it is not available.
        selectedProducerBitSet.set(bit.getBit());
    }

    public void set(BitSet producerBits) {
        selectedProducerBitSet.or(producerBits);
    }

    public void setAll() {
        // copy, so that later changes to the selection leave the available bits intact
        selectedProducerBitSet = (BitSet) availableProducerBitSet.clone();
    }
    
    public void setEnabled(boolean newEnabled) {
        this.enabled = newEnabled;
    }
    
    public void setToolTipText(String newText) {
        this.toolTipText = newText;  
    }

    public void setVisible(boolean newVisible) {
        this.visible = newVisible;
    }

    /**
     * Returns false and leaves the selection unchanged for an unavailable bit.
     */
    public boolean toggle(ProducerBit bit) {
        if (availableProducerBitSet.get(bit.getBit())) {
            boolean b = selectedProducerBitSet.get(bit.getBit());
            if (b) selectedProducerBitSet.clear(bit.getBit()); else selectedProducerBitSet.set(bit.getBit());
            return true;
        }
        return false;
    }

    public void toggleAll() {
        // toggles available bits, clears unavailable ones
        for (int i= 0;i < availableProducerBitSet.length();i++){
            if (availableProducerBitSet.get(i))
                if (selectedProducerBitSet.get(i))
                    selectedProducerBitSet.clear(i);
                else
                    selectedProducerBitSet.set(i);
            else
                selectedProducerBitSet.clear(i);
        }
    }
}
