/*
 * Holds a set of points as parallel arrays indexed by point: X and Y positions, plus optional
 * negative and positive error bars on each axis. Data come in through one of the constructors and
 * are read back through the getters. Visitors reach this type through accept, which calls
 * visitPonctualPlot. normalize builds a new plot in which the Y positions and Y errors are scaled
 * by a coefficient, while the X data are carried over as they are.
 */
package org.brametro.janis.view.plot;

import java.util.List;

import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.Value;

public class PonctualPlot extends Plot
{
	/**
	 * The constructors store the given arrays as they are, and the getters return these same
	 * arrays. A caller that changes an array it passed in, or one it got back, changes this plot.
	 */
	private AbstractValue[] xPositions;
	private AbstractValue[] yPositions;
	/**
	 * Any of the four error arrays may be null, meaning that side has no bars. An entry inside an
	 * array may also be null. Both normalize and toString allow for either case.
	 */
	private Value[] xErrorsPositive;
	private Value[] yErrorsPositive;
	private Value[] xErrorsNegative;
	private Value[] yErrorsNegative;

	/**
	 * Class needed to give points as parameter to PonctualPlot.
	 * There are no get methods because it is only used to create a PonctualPlot.
	 */
	public static class Point
	{
	    /**
	     * Any field may be left null. The list constructor copies each one as it is, so a point
	     * without errors becomes a null entry in an allocated error array.
	     */
	    public AbstractValue xPosition;
	    public AbstractValue yPosition;
	    public Value xErrorPositive;
	    public Value yErrorPositive;
	    public Value xErrorNegative;
	    public Value yErrorNegative;
	}
	
	/**
	 * Constructeur par défaut - valeurs réservées à la fonction normalize()
	 */
    private PonctualPlot()
	{
	}
	
	/**
	 * Constructeur
	 * @param xPositions coordonnée selon X
	 * @param yPositions coordonnée selon Y
	 */
	public PonctualPlot(AbstractValue[] xPositions, AbstractValue[] yPositions)
	{
        // All four error arrays are null here, so toString reports "no" for every error set.
        this(xPositions, yPositions, null, null, null, null);
    }

	/**
	 * Constructeur
	 * @param xPositions coordonnée selon X
	 * @param yPositions coordonnée selon Y
	 * @param xErrors barres d'erreurs absolues -X et +X
	 * @param yErrors barres d'erreurs absolues -Y et +Y
	 */
	public PonctualPlot(AbstractValue[] xPositions, AbstractValue[] yPositions, Value[] xErrors, Value[] yErrors)
	{
        // The same array is passed for both the negative and positive bars, so the errors are
        // symmetric. An entry of 0.2 gives a bar of 0.2 on each side of its point.
        this(xPositions, yPositions, xErrors, xErrors, yErrors, yErrors);
    }

    /**
     * Constructeur
     * @param xPositions coordonnée selon X
     * @param yPositions coordonnée selon Y
     * @param xErrorsNegative barres d'erreurs absolues -X
     * @param xErrorsPositive barres d'erreurs absolues +X
     * @param yErrorsNegative barres d'erreurs absolues -Y
     * @param yErrorsPositive barres d'erreurs absolues +Y
     */
    public PonctualPlot(AbstractValue[] xPositions, AbstractValue[] yPositions, Value[] xErrorsNegative, Value[] xErrorsPositive, Value[] yErrorsNegative, Value[] yErrorsPositive)
	{
		// No lengths are checked here. Callers must keep every non-null array the same length as
		// xPositions, so that index i describes the same point in all of them.
		this.xPositions = xPositions;
		this.yPositions = yPositions;
		this.xErrorsNegative = xErrorsNegative;
		this.xErrorsPositive = xErrorsPositive;
		this.yErrorsNegative = yErrorsNegative;
		this.yErrorsPositive = yErrorsPositive;
	}

	/**
     * Constructeur
     * @param pointsList liste des points, avec leurs barres d'erreurs
     */
    public PonctualPlot(List<Point> pointsList)
    {
        // Every array is allocated at the list size, so the error arrays are never null on this
        // path. An empty list gives zero-length arrays, and isEmpty then returns true.
        int nbPoints = pointsList.size();
        this.xPositions = new AbstractValue[nbPoints];
        this.yPositions = new AbstractValue[nbPoints];
        this.xErrorsNegative = new Value[nbPoints];
        this.xErrorsPositive = new Value[nbPoints];
        this.yErrorsNegative = new Value[nbPoints];
        this.yErrorsPositive = new Value[nbPoints];
        // i follows the list's iteration order, so point n of the list lands at index n of all six
        // arrays.
        int i = 0;
        for (Point pt : pointsList)
        {
            this.xPositions[i] = pt.xPosition;
            this.yPositions[i] = pt.yPosition;
            this.xErrorsNegative[i] = pt.xErrorNegative;
            this.xErrorsPositive[i] = pt.xErrorPositive;
            this.yErrorsNegative[i] = pt.yErrorNegative;
            this.yErrorsPositive[i] = pt.yErrorPositive;
            ++i;
        }
    }

    @Override
    public int getType()
    {
        return PONCTUAL;
    }

    @Override
    public void accept(PlotVisitor visitor)
	{
		// This is double dispatch: the visitor receives the plot already typed as PonctualPlot.
		visitor.visitPonctualPlot(this);
	}

	public AbstractValue[] getXPositions() {
		return xPositions;
	}

	public AbstractValue[] getYPositions() {
		return yPositions;
	}

	public Value[] getXErrorsNegative() {
		return xErrorsNegative;
	}

	public Value[] getXErrorsPositive() {
		return xErrorsPositive;
	}
	
	public Value[] getYErrorsNegative() {
		return yErrorsNegative;
	}

	public Value[] getYErrorsPositive() {
		return yErrorsPositive;
	}

    @Override
    public boolean isEmpty()
    {
        // The plot counts as empty when either position array has no entries. The error arrays
        // play no part in this test.
        if (xPositions.length <= 0 || yPositions.length <= 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public Plot normalize(double coeff)
    {
        // The private constructor is used so the fields can be filled in directly below. This plot
        // is left unchanged.
        PonctualPlot result = new PonctualPlot();
        // x : aucune normalisation
        result.xPositions = new AbstractValue[xPositions.length];
        // A new array is built, but it holds the same X position objects, so the result and this
        // plot share them.
        for (int i = 0; i < xPositions.length; i++)
        {
            result.xPositions[i] = xPositions[i];
        }
        // y : normalisation
        result.yPositions = new AbstractValue[yPositions.length];
        for (int i = 0; i < yPositions.length; i++)
        {
            // Only the Y positions are scaled by coeff here. Because X is left as it is, each
            // point keeps its place along the X axis.
            result.yPositions[i] = yPositions[i].scalMult(coeff);
        }

        // xError négatif : aucune normalisation
        if (xErrorsNegative != null)
        {
            // A null array stays null in the result, and null entries stay null, so the absence of
            // an error is kept. The X error objects themselves are shared, not rebuilt.
            result.xErrorsNegative = new Value[xErrorsNegative.length];
            for (int i = 0; i < xErrorsNegative.length; i++)
            {
                if (xErrorsNegative[i] != null)
                {
                    result.xErrorsNegative[i] = xErrorsNegative[i];
                }
                else
                {
                    result.xErrorsNegative[i] = null;
                }
            }
        }
        else
        {
            result.xErrorsNegative = null;
        }

        // xError positif : aucune normalisation
        if (xErrorsPositive != null)
        {
            result.xErrorsPositive = new Value[xErrorsPositive.length];
            for (int i = 0; i < xErrorsPositive.length; i++)
            {
                if (xErrorsPositive[i] != null)
                {
                    result.xErrorsPositive[i] = xErrorsPositive[i];
                }
                else
                {
                    result.xErrorsPositive[i] = null;
                }
            }
        }
        else
        {
            result.xErrorsPositive = null;
        }

        // yError négatif : normalisation
        if (yErrorsNegative != null)
        {
            // The Y errors get the same coeff as the Y positions, so each bar stays in proportion
            // to its point. The positions use scalMult on AbstractValue, while the errors use
            // multiply on Value.
            result.yErrorsNegative = new Value[yErrorsNegative.length];
            for (int i = 0; i < yErrorsNegative.length; i++)
            {
                if (yErrorsNegative[i] != null)
                {
                    result.yErrorsNegative[i] = yErrorsNegative[i].multiply(coeff);
                }
                else
                {
                    result.yErrorsNegative[i] = null;
                }
            }
        }
        else
        {
            result.yErrorsNegative = null;
        }
        // yError positif : normalisation
        if (yErrorsPositive != null)
        {
            result.yErrorsPositive = new Value[yErrorsPositive.length];
            for (int i = 0; i < yErrorsPositive.length; i++)
            {
                if (yErrorsPositive[i] != null)
                {
                    result.yErrorsPositive[i] = yErrorsPositive[i].multiply(coeff);
                }
                else
                {
                    result.yErrorsPositive[i] = null;
                }
            }
        }
        else
        {
            result.yErrorsPositive = null;
        }
        return result;
    }

	@Override
    public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("PonctualPlot[");
		// Only array lengths are printed, not values, so the text stays short for large plots.
		sb.append(xPositions.length + " xPositions, ");
		sb.append(yPositions.length + " yPositions, ");
		// A null error array prints as "no". For example, three points without errors give
		// "PonctualPlot[3 xPositions, 3 yPositions, no -xErrors, no +xErrors, no -yErrors, no
		// +yErrors]".
		sb.append(((xErrorsNegative == null) ? "no" : Integer.toString(xErrorsNegative.length)) + " -xErrors, ");
		sb.append(((xErrorsPositive == null) ? "no" : Integer.toString(xErrorsPositive.length)) + " +xErrors, ");
		sb.append(((yErrorsNegative == null) ? "no" : Integer.toString(yErrorsNegative.length)) + " -yErrors, ");
		sb.append(((yErrorsPositive == null) ? "no" : Integer.toString(yErrorsPositive.length)) + " +yErrors");
		sb.append(']');
		return sb.toString();
	}
}
