/*
 * Base of the analytic weighting spectra. It fixes the variable to E and keeps the definition
 * range that subclasses use to clip evaluation, value ranges and integrals. isDefined, the x range
 * and the available x values all come from that range.
 */
package org.brametro.janis.format.endf.data.weighting;

import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.data.Variable;
import org.brametro.math.DoubleRange;

/**
 * A weighting spectrum phi(E), defined on a range of incident energies.
 */
public abstract class SpectrumFunction extends SingleVarFunction
{
    public static final long serialVersionUID = 5350643909130537284L;

    protected final DoubleRange definitionRange;

    protected SpectrumFunction(DoubleRange definitionRange)
    {
        super(Variable.E);
        this.definitionRange = definitionRange;
    }

    public DoubleRange getDefinitionRange()
    {
        return definitionRange;
    }

    @Override
    public boolean isDefined(double xValue)
    {
        return definitionRange.isInRange(xValue);
    }

    @Override
    public DoubleRange getXRange(boolean onlyPositiveValues)
    {
        if (onlyPositiveValues && definitionRange.getMin() <= 0)
        {
            // Example: [0, 2e7] becomes [Double.MIN_VALUE, 2e7], with the smallest positive double
            // as the lower bound, while [-5, 0] becomes empty.
            return definitionRange.getMax() > 0 ? new DoubleRange(Double.MIN_VALUE, definitionRange.getMax()) : DoubleRange.EMPTY;
        }
        return definitionRange;
    }

    @Override
    public FunctionVariableValues getXAvailableValues()
    {
        return new FunctionVariableValues(definitionRange);
    }
}
