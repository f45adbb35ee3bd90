/*
 * Keeps, for each variable, a history of earlier x and y scale types and ranges, so they can be
 * restored newest first. pushOld records an entry on that variable's stack, creating the stack on
 * first use and skipping the push when the entry equals the current top. peekOld reads the top
 * without removing it and popOld removes it; both return null when the variable has no stack or
 * its stack is empty. reset discards every history at once.
 */
package org.brametro.janis.ui.viewer.plotter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Stack;

import org.brametro.janis.data.Variable;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;

/**
 * Remembers previous X and Y scale types and ranges for each variable,
 * as a stack of entries per variable.
 */
public class PlotterScalesStacks implements Serializable{

    public static final long serialVersionUID = 5350643909130537284L;
    
    /**
     * A unique element of the list stack.
     */
    public static class Entry implements Serializable{
        
        public static final long serialVersionUID = 5350643909130537284L;
        
        //remember scale type attribute
        //==============================
        final private ScaleType xScaleType;
        final private ValueRange xRange;
        final private ScaleType yScaleType;
        final private ValueRange yRange;
         
        public Entry(ScaleType xScaleType,
                ValueRange xRange,
                ScaleType yScaleType,
                ValueRange yRange){
            
            this.xScaleType = xScaleType;
            this.xRange = xRange;
            this.yScaleType = yScaleType;
            this.yRange = yRange;
        }
        
        public ScaleType getXScaleType(){
            return xScaleType;
        }

        public ValueRange getXRange(){
            return xRange;
        }

        public ScaleType getYScaleType(){
            return yScaleType;
        }
        
        public ValueRange getYRange(){
            return yRange;
        }
        
        public boolean equals(Object o){
            
            if (!(o instanceof Entry)){
                return false;
            }
            
            Entry other = (Entry)o;
            
            // Two entries are equal only when all four settings match; the calls go through this
            // entry's fields, so each of them must be non-null.
            return xScaleType.equals(other.xScaleType) &&
                xRange.equals(other.xRange) &&
                yScaleType.equals(other.yScaleType) &&
                yRange.equals(other.yRange);
        }

        public int hashCode(){
            // Built from the same four fields that equals compares, so equal entries give equal
            // hash codes, as hash-based collections require.
            return xScaleType.hashCode() +
                xRange.hashCode()*27 +
                yScaleType.hashCode()*27 +
                yRange.hashCode()*27;
        }
    }

    //=================================================
    //map:
    //key: variable
    //value: stack of entry 
    //=================================================
    private HashMap<Variable,Stack<Entry>> stacksMap = new HashMap<Variable, Stack<Entry>> ();
    
    public Entry peekOld(Variable v){
        
        if (!stacksMap.containsKey(v)){
            return null;
        }
        
        Stack<Entry> s = stacksMap.get(v);
        
        // Null covers both a variable never pushed and one whose stack was emptied by popOld,
        // since an emptied stack stays in the map.
        return s.isEmpty() ? null : s.peek();
    }
    
    public Entry popOld(Variable v){
        
        if (!stacksMap.containsKey(v)){
            return null;
        }
        
        Stack<Entry> s = stacksMap.get(v);
        
        return s.isEmpty() ? null : s.pop();
    }
    
    public void pushOld(Variable v,
            ScaleType oldXScaleType,
            ValueRange oldXRange,
            ScaleType oldYScaleType,
            ValueRange oldYRange){
        
        //create a new stack for this variable
        Stack<Entry> s = stacksMap.get(v);
        
        if (s == null){
            // The assignment inside put makes s refer to the new stack, so the push below lands in
            // the stack stored for v.
            stacksMap.put(v,(s=new Stack<Entry>()));
        }

        Entry scalesToPush = new Entry(oldXScaleType,oldXRange,oldYScaleType,oldYRange);

        //push only if different from the top entry
        if (!s.isEmpty()){
            Entry ranges = s.peek(); 
            
            // Only the top is compared: pushing A, A, B, A leaves the stack A, B, A, because the
            // last A differs from the B below it.
            if (!ranges.equals(scalesToPush)){
                s.push(scalesToPush); 
            }
        }
        else{
            s.push(scalesToPush); 
        }
    }

    public void reset(){
        // Replaces the whole map, so every variable's history is lost, not just one.
        stacksMap = new HashMap<Variable,Stack<Entry>> ();
    }
}
