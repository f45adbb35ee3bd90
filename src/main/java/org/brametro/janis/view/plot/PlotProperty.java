package org.brametro.janis.view.plot;

import java.awt.Color;
import java.math.BigDecimal;

import org.brametro.janis.view.RenderProperty;

/**
 * Super-classe des propriétés associées à un rendu de type 2D (RenderType2D)
 */
public abstract class PlotProperty extends RenderProperty
{
    public static final long serialVersionUID = 5350643909130537284L;

    private Color color;
    private BigDecimal normalizationFactor;


    /**
     * 
     * @param enlargeXRange
     *            si true, la plage des positions en x doit être élargie
     */
    public PlotProperty(boolean enlargeXRange)
    {
        // Defaults are black and a factor of exactly one, which isNormalized() reports as not
        // normalized.
        this.color = Color.black;
        this.normalizationFactor = BigDecimal.ONE;
    }

    /**
     * Constructeur par copie
     */
    public PlotProperty(PlotProperty toCopy)
    {
        super(toCopy);
        // The Color and BigDecimal references are shared. Both types are immutable, so the copy
        // cannot alter the original.
        color = toCopy.color;
        normalizationFactor = toCopy.normalizationFactor;
    }

    /**
     * To build the list of plot property for the specific plot type.
     */
    public abstract void accept(PlotPropertyVisitor visitor);

    public abstract boolean isEnlargeXRange();

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color newColor)
    {
        // Listeners are notified only on an actual change. Setting an equal color fires nothing.
        if (!color.equals(newColor))
        {
            color = newColor;

            // Broadcasting
            getEventSender().fireColorChanged(newColor);
        }
    }

    /**
     * getter du normalizationFactor de la courbe
     * 
     * @return normalizationFactor
     */
    public BigDecimal getNormalizationFactor()
    {
        return normalizationFactor;
    }

    /**
     * booléen indiquant si la courbe est normalisé
     * 
     * @return booléen indiquant si la courbe est normalisé
     */
    public boolean isNormalized()
    {
        // compareTo ignores scale, so a factor of 1.00 still counts as not normalized.
        return normalizationFactor.compareTo(BigDecimal.ONE) != 0;
    }

    /**
     * Setter du facteur de normalisation de la courbe
     * 
     * @param normalizationFactor
     *            le nouveau facteur de normalisation de la courbe
     */
    public void setNormalizationFactor(BigDecimal normalizationFactor)
    {
        // This test ignores scale: replacing 1 by 1.0 keeps the old instance and fires no event.
        if (this.normalizationFactor.compareTo(normalizationFactor) != 0)
        {
            this.normalizationFactor = normalizationFactor;

            getEventSender().fireSpecificPropertyChanged();
        }
    }
}
