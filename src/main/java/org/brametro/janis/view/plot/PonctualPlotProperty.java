package org.brametro.janis.view.plot;

import org.brametro.janis.view.RenderProperty;

public class PonctualPlotProperty extends PlotProperty
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final boolean xErrorsAvailable;
    private final boolean yErrorsAvailable;
    private boolean showXErrors;
    private boolean showYErrors;

    private PlotMark plotMark;

    /**
     * Cree une nouvelle PonctualPlotProperty, à partir des information sur la disponibilité des erreurs.
     * @param xErrorsAvailable les erreurs sur l'axe X sont-elles disponibles ?
     * @param yErrorsAvailable les erreurs sur l'axe Y sont-elles disponibles ?
     */
    public PonctualPlotProperty(boolean xErrorsAvailable, boolean yErrorsAvailable)
    {
        // The flag passed up is true, matching isEnlargeXRange(), which always returns true here.
        super(true);
        this.xErrorsAvailable = xErrorsAvailable;
        this.yErrorsAvailable = yErrorsAvailable;
        // Error bars are shown by default exactly when they are available.
        this.showXErrors = xErrorsAvailable;
        this.showYErrors = yErrorsAvailable;
        // The mark shape depends on whether any error bars exist: "Cross" with none, "CrossDiag"
        // otherwise, both at size 2.
        if (!xErrorsAvailable && !yErrorsAvailable)
        {
            plotMark = new PlotMark("Cross", 2.0F);
        }
        else
        {
            plotMark = new PlotMark("CrossDiag", 2.0F);
        }
    }

    /**
     * Constructeur par copie
     */
    public PonctualPlotProperty(PonctualPlotProperty toCopy)
    {
        super(toCopy);
        xErrorsAvailable = toCopy.xErrorsAvailable;
        yErrorsAvailable = toCopy.yErrorsAvailable;
        showXErrors = toCopy.showXErrors;
        showYErrors = toCopy.showYErrors;
        // The mark is copied, unlike the inherited color, so the copy holds its own PlotMark
        // instance.
        plotMark = new PlotMark(toCopy.plotMark);
    }

    @Override
    public RenderProperty newInstance()
    {
        return new PonctualPlotProperty(this);
    }

    /**
     * Indique si la plage des positions en x doit être élargie. Dans le cas des courbes ponctuelles, les marques
     * seraient sur les bordures donc on élargit la plage.<BR>
     * 
     * @return toujours true
     */
    @Override
    public boolean isEnlargeXRange()
    {
        return true;
    }

    public PlotMark getPlotMark()
    {
        return plotMark;
    }

    /**
     * @return
     * 		<code>true</code> si les erreurs sur l'axe des X seront affichée.
     */
    public boolean isShowXErrors()
    {
        return showXErrors;
    }

    /**
     * @return
     * 		<code>true</code> si les erreurs sur l'axe des Y seront affichée.
     */
    public boolean isShowYErrors()
    {
        return showYErrors;
    }

    /**
     * Fixed at construction from the constructor argument and never changed.
     */
    public boolean isXErrorsAvailable()
    {
        return xErrorsAvailable;
    }

    /**
     * @return
     * 		<code>true</code> si les erreurs sur l'axe des Y sont disponibles.
     */
    public boolean isYErrorsAvailable()
    {
        return yErrorsAvailable;
    }

    public void setPlotMark(PlotMark newPlotMark)
    {
        // A property change fires only when the new mark differs.
        if (!plotMark.equals(newPlotMark))
        {
            plotMark = newPlotMark;
            // Broadcasting
            getEventSender().fireSpecificPropertyChanged();
        }
    }

    public void setShowXErrors(boolean newShowXErrors)
    {
        // Not checked against xErrorsAvailable, so showing unavailable errors can be requested.
        if (showXErrors != newShowXErrors)
        {
            showXErrors = newShowXErrors;
            // Broadcasting
            getEventSender().fireSpecificPropertyChanged();
        }
    }

    public void setShowYErrors(boolean newShowYErrors)
    {
        if (showYErrors != newShowYErrors)
        {
            showYErrors = newShowYErrors;
            // Broadcasting
            getEventSender().fireSpecificPropertyChanged();
        }
    }

    @Override
    public void accept(PlotPropertyVisitor visitor)
    {
        visitor.visitPonctualPlotProperty(this);
    }
}
