package org.brametro.janis.view.plot;

import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.janis.view.RenderingViewerParameters;
import org.brametro.math.units.ValueRange;

/**
 * Paramètres de rendu pour le cas d'un Plotter produisant des courbes.
 * Les échelles définissent la forme de la transformation appliquée à l'image en entrée pour
 * obtenir sa représentation à l'écran.
 * Les plages réelles définissent "l'ouverture" des axes à l'écran : valeurs minimales et maximales
 * sur les axes sur lesquels seront projetés les zones de valeurs.
 */
public class PlottingPlotterParameters extends RenderingViewer2DParameters
{
    public static final long serialVersionUID = 5350643909130537284L;
    
	/**
	 * Type d'échelle pour l'axe des X
	 */
	private ScaleType xScaleType;
	
	/**
	 * Plage de valeurs pour l'abscisse (les bornes non définies peuvent être null)
	 */
	private ValueRange xRange;
	
	/**
	 * Type d'échelle pour l'axe des Y
	 */
	private ScaleType yScaleType;

	/**
	 * Plage de valeurs pour l'ordonnée (les bornes non définies peuvent être null)
	 */
	private ValueRange yRange;

	/**
	 * Nombre de pixels sur la largeur
	 */
	private int pixelsWidth;
	
	/**
	 * Nombre de pixels sur la hauteur
	 */
	private int pixelsHeight;

	/**
	 * Constructeur
	 */
	public PlottingPlotterParameters()
	{
		// Scale types and ranges start null, and pixel sizes start at 0.
		// displayOnlyPositive*Values() throws NullPointerException until the scale types are set.
		xScaleType = null;
		xRange = null;
		yScaleType = null;
		yRange = null;
	}

	/**
	 * Constructeur par copie. Les objets membres doivent être immutables.
	 */
	public PlottingPlotterParameters(PlottingPlotterParameters toCopy)
	{
		// Only references are copied, so ranges must not be mutated once shared.
		super(toCopy);
		xScaleType = toCopy.xScaleType;
		xRange = toCopy.xRange;
		yScaleType = toCopy.yScaleType;
		yRange = toCopy.yRange;
		pixelsWidth = toCopy.pixelsWidth;
		pixelsHeight = toCopy.pixelsHeight;
	}

	@Override
	public RenderingViewerParameters newInstance()
	{
		// Subclasses must override this, or they are copied as a plain PlottingPlotterParameters.
		return new PlottingPlotterParameters(this);
	}

	/**
	 * Teste si les propriétés de la clé sont identiques (toutes sauf la PlottingRegion).
	 * Les propriétés communes sont comparées avec equals().
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof PlottingPlotterParameters))
		{
			return false;
		}
		PlottingPlotterParameters other = (PlottingPlotterParameters)o;
		// Every field is compared null-safely. Pixel sizes and scales take part, and the
		// superclass comparison runs last.
		return (pixelsWidth == other.pixelsWidth) && (pixelsHeight == other.pixelsHeight) &&
			((xScaleType == null) ? other.xScaleType == null : xScaleType.equals(other.xScaleType)) &&
			((xRange == null) ? other.xRange == null : xRange.equals(other.xRange)) &&
			((yScaleType == null) ? other.yScaleType == null : yScaleType.equals(other.yScaleType)) &&
			((yRange == null) ? other.yRange == null : yRange.equals(other.yRange)) &&
			super.equals(o);
	}

	@Override
	public int hashCode()
	{
		// Null fields hash to 0, matching equals(), which treats two nulls as equal.
		int result = 37 * super.hashCode();
		result = 37 * result + ((xScaleType == null) ? 0 : xScaleType.hashCode());
		result = 37 * result + ((xRange == null) ? 0 : xRange.hashCode());
		result = 37 * result + ((yScaleType == null) ? 0 : yScaleType.hashCode());
		result = 37 * result + ((yRange == null) ? 0 : yRange.hashCode());
		result = 37 * result + pixelsWidth;
		result = 37 * result + pixelsHeight;
		return result;
	}

	/**
	 * Getter de l'échelle de l'axe des X
	 * @return l'échelle de l'axe des X
	 */
	public ScaleType getXScaleType()
	{
		return xScaleType;
	}
	
	public ValueRange getXRange()
	{
		return xRange;
	}
	
	public ScaleType getYScaleType()
	{
		return yScaleType;
	}
	
	public ValueRange getYRange()
	{
		return yRange;
	}
	
	public void setXScaleType(ScaleType newXScaleType)
	{
		xScaleType = newXScaleType;
	}
	
	public void setXRange(ValueRange newXRange)
	{
		xRange = newXRange;
	}
	
	public void setYScaleType(ScaleType newYScaleType)
	{
		yScaleType = newYScaleType;
	}
	
    public void setYRange(ValueRange newYRange)
    {
        yRange = newYRange;
    }

    /**
	 * Retourne la hauteur de la zone de rendu, en pixels.
	 * @return la hauteur de la zone de rendu, en pixels.
	 */
    public int getPixelsHeight()
    {
        return pixelsHeight;
    }

    /**
	 * Spécifie la hauteur de la zone de rendu, en pixels.
	 */
    public void setPixelsHeight(int pixelsHeight)
    {
        // There is no range check: zero or negative sizes are stored as given.
        this.pixelsHeight = pixelsHeight;
    }

    /**
	 * Retourne la largeur de la zone de rendu, en pixels.
	 * @return la largeur de la zone de rendu, en pixels.
	 */
    public int getPixelsWidth()
    {
        return pixelsWidth;
    }

    /**
	 * Spécifie la largeur de la zone de rendu, en pixels.
	 */
    public void setPixelsWidth(int pixelsWidth)
    {
        this.pixelsWidth = pixelsWidth;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // getXVariable() comes from the superclass. No other superclass field is printed.
        sb.append("xVariable=").append(getXVariable());
        sb.append(" xScaleType=").append(xScaleType);
        sb.append(" xRange=").append(xRange);
        sb.append(" yScaleType=").append(yScaleType);
        sb.append(" yRange=").append(yRange);
        sb.append(" pixelsWidth=").append(pixelsWidth);
        sb.append(" pixelsHeight=").append(pixelsHeight);
        return sb.toString();
    }
    
    /**
     * Indique si l'échelle est logarithmique ou non sur l'axe des X,
     * c'est-à-dire si seules les valeurs positives sont représentées.
     */
    public boolean displayOnlyPositiveXValues()
    {
        // A null X scale type throws here. A linear scale returns false.
        return xScaleType.equals(ScaleType.LOG_SCALE);
    }

    /**
     * Indique si l'échelle est logarithmique ou non sur l'axe des Y.
     */
    public boolean displayOnlyPositiveYValues()
    {
        // Same rule as for X: a non-null Y scale type is required.
        return yScaleType.equals(ScaleType.LOG_SCALE);
    }
}
