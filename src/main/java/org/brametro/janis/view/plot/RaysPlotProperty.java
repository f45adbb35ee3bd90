/*
 * Holds the display settings for a point series drawn as ray-shaped marks with optional error
 * bars. These settings are which axes carry errors (fixed at construction), whether each axis's
 * bars are shown, the mark and the stroke. Each setter compares the new value with the current one
 * and fires a property-change event through the inherited event sender only when it differs, so
 * repeated calls with the same value stay silent. The stroke is transient and goes through a
 * helper after default serialization, so writeObject and readObject must stay in step.
 */
package org.brametro.janis.view.plot;

import java.awt.BasicStroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.brametro.janis.view.RenderProperty;
import org.brametro.tools.io.SerializationHelper;

/** Defines how a set of data (points) is displayed. This class knows only
 * about errorbars and points, shaped as rays. */

public class RaysPlotProperty extends PlotProperty{
    public static final long serialVersionUID = 5350643909130537284L;

    private final boolean xErrorsAvailable;
    private final boolean yErrorsAvailable;

    private boolean showXErrors;
    private boolean showYErrors;

    private PlotMark plotMark;

    private transient BasicStroke stroke;

    /** Creates new RaysPlotProperty */
    public RaysPlotProperty(boolean xErrorsAvailable, boolean yErrorsAvailable){
	super(true);
	this.xErrorsAvailable=xErrorsAvailable;
	this.yErrorsAvailable=yErrorsAvailable;
	// Each axis's error bars start shown exactly when that axis has errors available.
	showXErrors=xErrorsAvailable;
	showYErrors=yErrorsAvailable;
	stroke=new BasicStroke();
	// With no error data on either axis the mark is "Cross". As soon as either axis carries errors
	// it becomes "CrossDiag". Both are created with argument 2.
	if (!xErrorsAvailable && !yErrorsAvailable) plotMark=new PlotMark("Cross",2);
	else plotMark=new PlotMark("CrossDiag",2);
    }

    public RaysPlotProperty(RaysPlotProperty toCopy){
	super(toCopy);
	xErrorsAvailable=toCopy.xErrorsAvailable;
	yErrorsAvailable=toCopy.yErrorsAvailable;
	showXErrors=toCopy.showXErrors;
	showYErrors=toCopy.showYErrors;
	// The copy gets its own PlotMark built by the copy constructor, while the stroke reference is
	// shared as-is.
	plotMark=new PlotMark(toCopy.plotMark);
	stroke=toCopy.stroke;
    }

    public RenderProperty newInstance(){
	return new RaysPlotProperty(this);
    }

    public void accept(PlotPropertyVisitor visitor){
	visitor.visitRaysPlotProperty(this);
    }

    // for Serializable
    private void writeObject(ObjectOutputStream out) throws IOException{
	out.defaultWriteObject();
	// BasicStroke is not Serializable, so the transient stroke is written after the default fields
	// through the helper. readObject must read it back at the same position, right after
	// defaultReadObject.
	SerializationHelper.serializeBasicStroke(out,stroke);
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
	in.defaultReadObject();
	stroke=SerializationHelper.deserializeBasicStroke(in);
    }

    public boolean isEnlargeXRange(){
	return true;
    }

    public boolean isXErrorsAvailable(){
	return xErrorsAvailable;
    }

    public boolean isYErrorsAvailable(){
	return yErrorsAvailable;
    }

    public PlotMark getPlotMark(){
	return plotMark;
    }

    public boolean isShowXErrors(){
	return showXErrors;
    }

    public boolean isShowYErrors(){
	return showYErrors;
    }

    public BasicStroke getStroke(){
	return stroke;
    }

    public void setPlotMark(PlotMark newPlotMark){
	// The check uses equals, so passing an equal but distinct mark neither replaces the stored one
	// nor fires an event.
	if (!plotMark.equals(newPlotMark)){
	    plotMark=newPlotMark;
	    getEventSender().fireSpecificPropertyChanged();
	}
    }

    public void setShowXErrors(boolean newShowXErrors){
	if (showXErrors!=newShowXErrors){
	    showXErrors=newShowXErrors;
	    getEventSender().fireSpecificPropertyChanged();
	}
    }

    public void setShowYErrors(boolean newShowYErrors){
	if (showYErrors!=newShowYErrors){
	    showYErrors=newShowYErrors;
	    getEventSender().fireSpecificPropertyChanged();
	}
    }

    public void setStroke(BasicStroke newStroke){
	// As with the mark, an equal stroke is ignored and no change event is sent.
	if (!stroke.equals(newStroke)){
	    stroke=newStroke;
	    getEventSender().fireSpecificPropertyChanged();
	}
    }
}
