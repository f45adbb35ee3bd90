/*
 * Builds a production cross-section as the product of the operand functions passed in, and
 * supplies its plot settings. The plot uses log scales on both axes and prefers the outgoing
 * energy E_PRIME as its x variable.
 */
package org.brametro.janis.format.endf.data.energyangledistrib;

import org.brametro.janis.data.Variable;
import org.brametro.janis.data.calculus.DataFunctionProduct;
import org.brametro.janis.data.calculus.DataFunctionVirtual;
import org.brametro.janis.data.calculus.MissingOperandException;
import org.brametro.janis.format.endf.data.ENDF_PhysDimensionFactory;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.PlottingException;
import org.brametro.janis.view.plot.ScaleType;

public class ProductionCrossSection extends DataFunctionProduct {
	// SERIALVERSIONUID
	public static final long serialVersionUID = 5350643909130537284L;

	public ProductionCrossSection(final DataFunctionVirtual[] operands) {
		super("Production cross-section", operands, 1.0);
	}

	@Override
	public PlotType getPlotTypeNeeded() throws PlottingException {
		// getFunction can fail with MissingOperandException when an operand is absent; that
		// failure is wrapped as a PlottingException so callers only deal with plotting errors.
		try {
			final PlotType result = new PlotType(getFunction().getVariables(),
					ENDF_PhysDimensionFactory.get("productionCrossSection", getYUnit())
			);
			result.setTitle("Production cross-section");
			result.setXScaleType(ScaleType.LOG_SCALE);
			result.setYScaleType(ScaleType.LOG_SCALE);
			result.setPreferedXVariable(Variable.E_PRIME);
			return result;
		}
		catch (final MissingOperandException e) {
			throw new PlottingException(e);
		}
	}
}
