package org.brametro.janis.view.plot;

import java.util.EnumSet;
import java.util.Set;

import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.data.Variable;
import org.brametro.janis.view.RenderType2D;

/**
 * Unité de rendu.
 */
public class PlotType extends RenderType2D
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final PhysDimension yDimension;
    private ScaleType xScaleType;
    private ScaleType yScaleType;

    private final EnumSet<ScaleType> allowedXScaleTypes;
    private final EnumSet<ScaleType> allowedYScaleTypes;


    /**
     * Constructeur
     */
    public PlotType(Variable[] xVariables, PhysDimension yDimension)
    {
        // Both axes start linear, with linear and logarithmic scales allowed on each. The allowed
        // sets are mutable.
        super(xVariables);
        this.yDimension = yDimension;
        this.xScaleType = ScaleType.LIN_SCALE;
        this.yScaleType = ScaleType.LIN_SCALE;

        allowedXScaleTypes = EnumSet.of(ScaleType.LIN_SCALE, ScaleType.LOG_SCALE);
        allowedYScaleTypes = EnumSet.of(ScaleType.LIN_SCALE, ScaleType.LOG_SCALE);
    }

    /**
     * Convenience form for a single X variable, wrapped in a one-element array.
     */
    public PlotType(Variable xVariable, PhysDimension yDimension)
    {
        this(new Variable[]
        {
            xVariable
        }, yDimension);
    }

    /**
     * Deux PlotType sont identiques si toutes leurs propriétés sont identiques
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof PlotType))
        {
            return false;
        }
        PlotType other = (PlotType) o;
        if (!super.equals(o))
        {
            return false;
        }

        // Equality includes the mutable scale types and allowed sets. Changing them after
        // insertion into a hash set or map makes the entry unreachable.
        return allowedXScaleTypes.equals(other.allowedXScaleTypes)
                && allowedYScaleTypes.equals(other.allowedYScaleTypes)
                && xScaleType.equals(other.xScaleType)
                && yScaleType.equals(other.yScaleType)
                && yDimension.equals(other.yDimension);
    }

    /**
     * Deux PlotType sont identiques si toutes leurs propriétés sont identiques
     */
    @Override
    public int hashCode()
    {
        // Folds the same fields as equals() with factor 37, so equal objects get equal hashes.
        int result = super.hashCode();
        result = 37 * result + allowedXScaleTypes.hashCode();
        result = 37 * result + allowedYScaleTypes.hashCode();
        result = 37 * result + xScaleType.hashCode();
        result = 37 * result + yScaleType.hashCode();
        result = 37 * result + yDimension.hashCode();
        return result;
    }

    /**
     * Teste si un autre PlotType est compatible (compatibilité des échelles et des dimensions des axes Y) avec celui-ci.
     * 
     * @param pt
     *            autre PlotType
     * @return true si pt est compatible avec le PlotType, false dans le cas contraire
     */
    public boolean isCompatible(PlotType pt)
    {
        // Current scale types are not compared. Two plots on different scales stay compatible if
        // their allowed sets match and their Y dimensions are compatible.
        if (!allowedXScaleTypes.equals(pt.allowedXScaleTypes) ||
                !allowedYScaleTypes.equals(pt.allowedYScaleTypes) ||
                !yDimension.isCompatible(pt.yDimension))
        {
            return false;
        }

        if (!super.isCompatible(pt))
        {
            return false;
        }

        return true;
    }

    /**
     * Retourne l'ensemble des échelles possibles pour l'axe des X.
     * 
     * @return ensemble des échelles possibles pour l'axe des X.
     */
    public Set<ScaleType> getAllowedXScaleTypes()
    {
        // Returns the live internal set. Changes made through it alter equals() and hashCode().
        return allowedXScaleTypes;
    }

    /**
     * Retourne l'ensemble des échelles possibles pour l'axe des Y.
     * 
     * @return ensemble des échelles possibles pour l'axe des Y.
     */
    public Set<ScaleType> getAllowedYScaleTypes()
    {
        return allowedYScaleTypes;
    }

    /**
     * Getter de l'échelle de l'axe des X
     * 
     * @return l'échelle de l'axe des X
     */
    public ScaleType getXScaleType()
    {
        return xScaleType;
    }

    /**
     * Getter de l'échelle de l'axe des Y
     * 
     * @return l'échelle de l'axe des Y
     */
    public ScaleType getYScaleType()
    {
        return yScaleType;
    }

    /**
     * Getter de la dimension physique de la datagrandeur représentée en Y.<BR>
     * La dimension physique peut être un mappating (ex: longueur d'onde à sécante de l'angle des rayons etc...) si le
     * rendu est une image 2D.<BR>
     * 
     * @return la dimension physique de la datagrandeur représentée en Y
     */
    public PhysDimension getYDimension()
    {
        return yDimension;
    }

    /**
     * Setter des échelles possibles pour l'axe des X
     */
    public void setAllowedXScaleTypes(ScaleType[] newAllowedXScaleTypes)
    {
        // The set is cleared first. An empty array leaves no allowed scale, and duplicates
        // collapse to one entry.
        this.allowedXScaleTypes.clear();
        for (ScaleType st : newAllowedXScaleTypes)
        {
            this.allowedXScaleTypes.add(st);
        }
    }

    /**
     * Setter des échelles possibles pour l'axe des Y
     */
    public void setAllowedYScaleTypes(ScaleType[] newAllowedYScaleTypes)
    {
        this.allowedYScaleTypes.clear();
        for (ScaleType st : newAllowedYScaleTypes)
        {
            this.allowedYScaleTypes.add(st);
        }
    }

    /**
     * Setter de la nouvelle échelle de l'axe des X
     */
    public void setXScaleType(ScaleType newXScaleType)
    {
        // The new scale is not checked against the allowed X scale types.
        xScaleType = newXScaleType;
    }

    /**
     * Setter de la nouvelle échelle de l'axe des Y
     */
    public void setYScaleType(ScaleType newYScaleType)
    {
        yScaleType = newYScaleType;
    }

    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("PlotType\n");
        buffer.append(super.toString());
        buffer.append("xScaleType : " + xScaleType + "\n");
        buffer.append("yScaleType :" + yScaleType + "\n");
        buffer.append("yDimension : " + yDimension + "\n");
        return buffer.toString();
    }
}
