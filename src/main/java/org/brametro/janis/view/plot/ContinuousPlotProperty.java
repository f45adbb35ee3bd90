package org.brametro.janis.view.plot;

import java.awt.BasicStroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.brametro.janis.view.RenderProperty;
import org.brametro.tools.io.SerializationHelper;

/**
 * How a continuous curve is drawn: its stroke and, when the data carry them, its error band
 * (shown or not, with an opacity in percent).
 */
public class ContinuousPlotProperty extends PlotProperty {

    public static final long serialVersionUID = 5350643909130537284L;

    /** Opacity of a new error band, in percent. */
    public static final int DEFAULT_ERROR_OPACITY = 40;

    private boolean enlargeXRange;
    /**
     * Fixed at construction and copied as is. Only showYErrors can change afterwards.
     */
    private final boolean yErrorsAvailable;
    private boolean showYErrors;
    private int errorOpacity;
    /**
     * Transient because BasicStroke is not serializable. writeObject and readObject store it
     * through SerializationHelper instead.
     */
    private transient BasicStroke stroke;

    /** A curve without errors. */
    public ContinuousPlotProperty() {
        this(false);
    }

    /**
     * The error band is shown by default exactly when the errors are available. The x range of
     * a curve is not enlarged, so the curve reaches the borders.
     */
    public ContinuousPlotProperty(boolean yErrorsAvailable) {
        super(false);
        this.enlargeXRange = false;
        this.yErrorsAvailable = yErrorsAvailable;
        this.showYErrors = yErrorsAvailable;
        this.errorOpacity = DEFAULT_ERROR_OPACITY;
        this.stroke = new BasicStroke();
    }

    public ContinuousPlotProperty(ContinuousPlotProperty toCopy) {
        super(toCopy);
        enlargeXRange = toCopy.enlargeXRange;
        yErrorsAvailable = toCopy.yErrorsAvailable;
        showYErrors = toCopy.showYErrors;
        errorOpacity = toCopy.errorOpacity;
        // BasicStroke is immutable, so sharing it is safe.
        stroke = toCopy.stroke;
    }

    @Override
    public RenderProperty newInstance() {
        return new ContinuousPlotProperty(this);
    }

    @Override
    public void accept(PlotPropertyVisitor visitor) {
        visitor.visitContinuousPlotProperty(this);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The stroke is written after the default fields, and readObject must read it back in that
        // same order.
        out.defaultWriteObject();
        SerializationHelper.serializeBasicStroke(out, stroke);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // defaultReadObject leaves the transient stroke null, so it must be restored here before
        // any getter or setStroke is used.
        stroke = SerializationHelper.deserializeBasicStroke(in);
    }

    @Override
    public boolean isEnlargeXRange() {
        return enlargeXRange;
    }

    public void setEnlargeXRange(boolean enlargeXRange) {
        // An event is fired only on an actual change. Setting the current value again is silent,
        // and the same holds for the other setters.
        if (this.enlargeXRange != enlargeXRange) {
            this.enlargeXRange = enlargeXRange;
            getEventSender().fireSpecificPropertyChanged();
        }
    }

    public boolean isYErrorsAvailable() {
        return yErrorsAvailable;
    }

    public boolean isShowYErrors() {
        return showYErrors;
    }

    public void setShowYErrors(boolean newShowYErrors) {
        if (showYErrors != newShowYErrors) {
            showYErrors = newShowYErrors;
            getEventSender().fireSpecificPropertyChanged();
        }
    }

    /** Opacity of the error band, from 0 (invisible) to 100 (opaque). */
    public int getErrorOpacity() {
        return errorOpacity;
    }

    public void setErrorOpacity(int newErrorsOpacity) {
        // Both bounds are inclusive, so 0 and 100 are accepted.
        if (newErrorsOpacity < 0 || newErrorsOpacity > 100)
            throw new IllegalArgumentException("error opacity out of [0,100] : " + newErrorsOpacity);
        if (errorOpacity != newErrorsOpacity) {
            errorOpacity = newErrorsOpacity;
            getEventSender().fireSpecificPropertyChanged();
        }
    }

    public BasicStroke getStroke() {
        return stroke;
    }

    public void setStroke(BasicStroke newStroke) {
        // Strokes are compared with equals, so an equal stroke fires no event.
        if (!stroke.equals(newStroke)) {
            stroke = newStroke;
            getEventSender().fireSpecificPropertyChanged();
        }
    }
}
