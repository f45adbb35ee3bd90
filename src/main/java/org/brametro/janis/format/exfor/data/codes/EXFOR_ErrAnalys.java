package org.brametro.janis.format.exfor.data.codes;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * Coded information of ERR-ANALYS: "(heading,min,max,correlation)", e.g. "(ERR-1,0.5,1.5,F)".
 * Minimum and maximum are percentages.
 */
public class EXFOR_ErrAnalys extends EXFOR_AbstractColumnDescription
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Correlation property of an uncertainty: a code (F, P, U) or a correlation coefficient.
     */
    public static class Correlation implements Serializable
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * Exactly one of code and coefficient is non-null, as the two constructors set it.
         * toGUIString and toString rely on this.
         */
        private final Character code;
        private final BigDecimal coefficient;

        public Correlation(char code)
        {
            this.code = Character.valueOf(code);
            this.coefficient = null;
        }

        public Correlation(BigDecimal coefficient)
        {
            this.code = null;
            this.coefficient = coefficient;
        }

        /**
         * @return the correlation code, <code>null</code> for a coefficient
         */
        public Character getCode()
        {
            return code;
        }

        public String toGUIString()
        {
            if (coefficient != null)
            {
                return "correlation coefficient " + coefficient.toPlainString();
            }
            switch (code.charValue())
            {
                case 'F':
                    return "fully correlated";
                case 'P':
                    return "partially correlated";
                case 'U':
                    return "uncorrelated";
                default:
                    // Reached for letters other than F, P and U, which EXFOR_ErrAnalysParser keeps
                    // with a warning.
                    return "correlation " + code;
            }
        }

        @Override
        public String toString()
        {
            // Gives the field back as coded. The coefficient uses plain notation, e.g. 0.5 rather
            // than 5E-1.
            return coefficient != null ? coefficient.toPlainString() : code.toString();
        }
    }

    private final BigDecimal min;
    private final BigDecimal max;
    private final Correlation correlationCoef;

    public EXFOR_ErrAnalys(String exforString, DataHeadingCode heading, BigDecimal min, BigDecimal max, Correlation correlationCoef)
    {
        super(exforString, heading);
        // min and max are null both for empty fields and for fields left out after the heading.
        this.min = min;
        this.max = max;
        this.correlationCoef = correlationCoef;
    }

    /**
     * @return the minimum value (%), <code>null</code> when not given
     */
    public BigDecimal getMin()
    {
        return min;
    }

    /**
     * @return the maximum value (%), <code>null</code> when not given
     */
    public BigDecimal getMax()
    {
        return max;
    }

    /**
     * @return the correlation property, <code>null</code> when not given
     */
    public Correlation getCorrelationCoef()
    {
        return correlationCoef;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitErrAnalys(this);
    }
}
