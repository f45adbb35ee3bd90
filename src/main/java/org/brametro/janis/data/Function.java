/*
 * Base class for a function of several variables that yields one double. Subclasses supply
 * evaluation, the definedness test, the definition range and the available values, and this class
 * builds sampling, Y-range estimation, plotting and tabulation on top of them. getPlot fixes every
 * non-plotted variable from the rendering parameters, converted into the unit of its
 * VariableDimension, and samples the plotted variable over the part of the requested x range where
 * the function is defined. It then drops runs that lie off the vertical pixel range, inserts
 * midpoints where the curve bends, removes nearly collinear points, and turns the result into a
 * path that breaks at NaN values. The table methods pin the other variables the same way and
 * evaluate one row per combination. The getDefinedXs, getLocalExtrema and getDiscontinuities hooks
 * return empty arrays by default and supply extra sample points.
 */
package org.brametro.janis.data;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.brametro.janis.data.calculus.Integral;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.plot.ContinuousPlot2;
import org.brametro.janis.view.plot.Plot;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.Scale;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.table.TablingException;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.ArraysToolbox;

/** Function of 0 to n variables, yielding 1 double value result.
 * 
 * */

public abstract class Function implements Serializable {
	
	public static final long serialVersionUID = 5350643909130537284L;
	
	private static final Logger logger = Logger.getLogger(Function.class);
	
	/**
	 * Shared with subclasses. Its order is the layout used by the Parameters, ParametersSet and
	 * query objects built here. The constructor stores the caller's array itself, and getVariables
	 * hands that same array back.
	 */
	protected Variable[] variables;
	
	public Function(Variable[] variables) {
		
		this.variables = variables;
		
	}
	
	/** Number of variables of this Function. */
	
	public int getNbVariables() {
		return variables.length;
	}
	
	/** Variables of this Function. */
	
	public Variable[] getVariables() {
		return variables;
	}
	
	/** Returns true if variable v is one of the variables of this Function. */
	
	public boolean hasVariable(Variable v) {
		for (int i = 0 ; i < variables.length ; i++) {
			if (variables[i].equals(v)) {
				return true;
			}
		}
		return false;
	}
	
	/** Returns true if this Function is defined for given Parameters. */
	
	public abstract boolean isDefined(Parameters parameters);
	
	/** Returns the value of this Function for a given set of variable values. */
	
	public abstract double getY(Parameters parameters);
	
	/** Returns the values of this Function for every combination of a given set of variable values. */
	
	public double[] getYs(ParametersSet ps) {
		// Results follow the iterator's order. The array is sized from getCombinationsCount, so
		// the iterator must yield exactly that many Parameters.
		double[] result = new double[ps.getCombinationsCount()];
		int i = 0;
		ParametersSet.ParametersSetIterator it = ps.iteratorParameters();
		while (it.hasNext()) {
			Parameters p = it.next();
			result[i++] = getY(p);
		}
		return result;
	}
	
	/** Returns the definition range of a Function for a given query. */
	
	public abstract DoubleRange getVariableRange(VariableValuesFunctionQuery query);
	
	/** Returns the definition range of a variable for a given query, optionally restricted to its positive part. */
	
	public DoubleRange getAutomaticVariableRange(VariableValuesFunctionQuery query, boolean onlyPositiveValues) {
		DoubleRange dr = this.getVariableRange(query);
		if (onlyPositiveValues) {
			return dr.positivePart();
		}
		return dr;
	}
	
	public double getIntegral(VariableValuesFunctionQuery query, DoubleRange integrationRange, double precision) {
		// Passes this function to Integral with the default method, so the query's requested
		// variable is the one integrated over integrationRange.
		return Integral.nonMonotonousFunction(this, query, integrationRange, Integral.DEFAULT_METHOD, precision);
	}
	
	/** Returns the available values of the requested variable for a given query. */
	
	public abstract FunctionVariableValues getVariableAvailableValues(VariableValuesFunctionQuery query);

	/** Gives the definition range of the Y values of this function, according to a supposed definition range of
	 * a given variable. 
	 * 
	 */
	
	public DoubleRange getAutomaticYRange(VariableValuesFunctionQuery query, DoubleRange xRange, boolean onlyPositiveValues) {
		// With onlyPositiveValues, getYRange already skips non-positive samples. positivePart then
		// clips the resulting range to its positive part as well.
		DoubleRange dr = getYRange(query, xRange, onlyPositiveValues);
		if (onlyPositiveValues) {
			return dr.positivePart();
		}
		return dr;
	}
	
	/** Gives particular values of the requested variable within xRange at which this Function is defined.
	 * By default, none.
	 */
	
	public double[] getDefinedXs(VariableValuesFunctionQuery query, DoubleRange xRange) {
		// Results are merged with the sampled x values through ArraysToolbox.mergeSortedArrays,
		// together with the ends of the definition range in getDataXValues.
		return new double[0];
	}
	
	/**
	 * Overrides add these x values to the samples in getYRange and getPlot, so a peak that falls
	 * between evenly spaced samples is still evaluated exactly.
	 */
	public double[] getLocalExtrema(VariableValuesFunctionQuery query, DoubleRange xRange) {
		return new double[0];
	}
	
	public double[] getDiscontinuities(VariableValuesFunctionQuery query, DoubleRange xRange) {
		// In getPlot these points are merged into the samples, so a jump is evaluated at its own
		// x.
		return new double[0];
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Appending the Class object gives the text of Class.toString, such as "class " followed
		// by the full name.
		sb.append(this.getClass());
		return sb.toString();
	}
	
	/** Returns the Y range of this Function by sampling a given range of the requested variable. */
	
	private DoubleRange getYRange(VariableValuesFunctionQuery query, DoubleRange xRange, boolean onlyPositive) {
		
		// Only the requested variable is sampled. Every other variable stays at the query's fixed
		// value.
		Variable xVariable = query.getRequestedVariable();
		
		double[] xExtrema = getLocalExtrema(query, xRange);
		
		// Uses 100 linear and 100 log-spaced samples. Log spacing adds points near the low end of
		// a wide range, where linear samples are sparse, and the extrema are merged in as well.
		int nbLinSpacedXValues = 100;
		int nbLogSpacedXValues = 100;
		double[] linSpaced = xRange.buildLinSpacedValues(nbLinSpacedXValues);
		double[] logSpaced = xRange.buildLogSpacedValues(nbLogSpacedXValues);
		
		double[] xs = ArraysToolbox.mergeSortedArrays(xExtrema, linSpaced);
		xs = ArraysToolbox.mergeSortedArrays(xs, logSpaced);
		
		// Every variable except x gets a single value, so the combinations of this set differ only
		// in x.
		ParametersSet values = new ParametersSet(this.variables);
		for (int i=0 ; i<variables.length ; i++) {
			Variable v = variables[i];
			if (! v.equals(xVariable)) {
				double d = query.getFixedValue(v);
				values.setSingleValue(v, d);
			}
		}
		values.setMultipleValues(xVariable, xs);
		
		double[] ys = getYs(values);

		DoubleRange.Builder builder = new DoubleRange.Builder();
		
		for (int i=0 ; i<ys.length ; i++) {
			// With onlyPositive, zero and negative y values are left out of the range entirely
			// rather than clipped.
			if (ys[i] > 0 || ! onlyPositive) {
				builder.addInRange(ys[i]);
			}
		}
		
		return builder.getResult();
		
	}
	
	/** Gives the definition range of the Y values of this function, according to a supposed definition range of
	 * a given variable. 
	 * 
	 */
		
	public DoubleRange getYRange(VariableValuesFunctionQuery query, DoubleRange xRange) {
		// Public form with no positive filtering. The private overload does the sampling.
		return getYRange(query, xRange, false);
	}
	
	// ============================= Stuff to draw graphs ===================================================
	
	/** Builds a ParametersSet using variables and values that comply to a given Unit system. */
	
	private static ParametersSet buildParameterSet(VariableDimension[] xDimensions,
											Variable xVariable,
											RenderingDataParameters dataParameters,
											double[] xs) {
		
		// Variable order follows xDimensions, not this.variables. Each fixed value is converted
		// into its own dimension's unit.
		Variable[] variables = new Variable[xDimensions.length];
		for (int i=0 ; i<xDimensions.length ; i++) {
			variables[i] = xDimensions[i].getVariable();
		}
		
		ParametersSet parametersSet = new ParametersSet(variables);
		for (int i=0 ; i<xDimensions.length ; i++) {
			Variable v = xDimensions[i].getVariable();
			Unit unit = xDimensions[i].getUnit();
			// When xs is null, the x variable is treated like the others and takes its fixed value
			// from dataParameters.
			if (v.equals(xVariable) && xs != null) {
				parametersSet.setMultipleValues(v, xs);
			} else {
				double d = dataParameters.getVariableFixedValue(v).getValue().doubleValue(unit);
				parametersSet.setSingleValue(v, d);
			}
		}
		
		return parametersSet;
		
	}
	
	/** Builds a VariableValuesFunctionQuery using UnitSystem-compliant variables and values. */
	
	private static VariableValuesFunctionQuery buildVariableValuesFunctionQuery(VariableDimension[] xDimensions,
											Variable xVariable,
											RenderingDataParameters dataParameters) {
		
		// Built like buildParameterSet, except that the x variable is marked as requested instead
		// of receiving values.
		Variable[] variables = new Variable[xDimensions.length];
		for (int i=0 ; i<xDimensions.length ; i++) {
			variables[i] = xDimensions[i].getVariable();
		}
		
		VariableValuesFunctionQuery query = new VariableValuesFunctionQuery(variables);
		for (int i=0 ; i<xDimensions.length ; i++) {
			Variable v = xDimensions[i].getVariable();
			Unit unit = xDimensions[i].getUnit();
			if (v.equals(xVariable)) {
				query.setRequestedVariable(v);
			} else {
				double d = dataParameters.getVariableFixedValue(v).getValue().doubleValue(unit);
				query.setFixedValue(v, d);
			}
		}
		
		return query;
		
	}
	
	private double midpoint(ScaleType scaleType, double left, double right) {
		// On a log scale this returns the geometric mean, so the midpoint sits halfway in pixels:
		// left 1 and right 100 give exp((0+4.605)/2)=10, against 50.5 on a linear scale.
		if (left==right) return left;
		if (scaleType.equals(ScaleType.LOG_SCALE)) {
			double lnLeft = Math.log(left);
			double lnRight = Math.log(right);
			return Math.exp((lnLeft+lnRight)/2);
		} else {
			return (left+right)/2;
		}
	}
	
	private float deltaY(float xb, float xm, float xa, float yb, float ym, float ya) {
		
		// Finds the line through (xb,yb) and (xa,ya) and returns the vertical distance of (xm,ym)
		// from it. For example, ends (0,0) and (2,4) with middle (1,3) give a=2, b=0, chord 2 and
		// result 1.
		float a = (ya-yb)/(xa-xb);
		float b = (yb*xa-ya*xb)/(xa-xb);
		
		float ym_ab = a*xm + b;
		
		return Math.abs(ym_ab-ym);
		
	}
	
	/** Returns a ContinuousPlot representing this function according to given PlotterParameters, RenderingDataParameters and VariableDimension.
	 */
	
	public Plot getPlot(PlottingPlotterParameters plotterParams,
						RenderingDataParameters dataParams,
						VariableDimension[] xDimensions,
						Unit yUnit) {
		
		Variable xVariable = plotterParams.getXVariable();
		// The x unit is looked up among the dimensions, while yUnit is given. Both transforms map
		// values in those units to pixel coordinates, which is where all thresholds below are
		// measured.
		Unit xUnit = VariableDimension.getUnit(xDimensions, xVariable);
		
		ValueRange xRange = plotterParams.getXRange();
		ValueRange yRange = plotterParams.getYRange();
		
		DoubleRange xRangeDouble = xRange.doubleRange(xUnit);
		
		int nbXPixels = plotterParams.getPixelsWidth();
		int nbYPixels = plotterParams.getPixelsHeight();
		
		// Used by midpoint during refinement, so inserted x values are centred in pixels on log
		// axes too.
		ScaleType xScaleType = plotterParams.getXScaleType();

		Scale xScale = Scale.createScale(plotterParams.getXScaleType(), xRange);
		Scale.Transform xTransform = xScale.getTransform(nbXPixels, xUnit);
		Scale yScale = Scale.createScale(plotterParams.getYScaleType(), yRange);
		Scale.Transform yTransform = yScale.getTransform(nbYPixels, yUnit);
		
		
		
		if (logger.isDebugEnabled()) {
			logger.debug("Function.getPlot");
			logger.debug(" xRange="+xRange + " yRange="+yRange);
			logger.debug(" nbXPixels="+nbXPixels + " nbYPixels="+nbYPixels);
		}
		
		// ==========================================================================
		//                Fixe les valeurs des autres variables
		// ==========================================================================
		
		Parameters parameters = new Parameters(this.variables);
		ParametersSet parametersSet = new ParametersSet(this.variables);
		VariableValuesFunctionQuery query = new VariableValuesFunctionQuery(variables);
		// Three holders receive the same fixed values. The query feeds the range hooks,
		// parametersSet the batch evaluation, and parameters the single evaluations of refinement
		// midpoints.
		for (int i=0 ; i<this.variables.length ; i++) {
			Variable v = this.variables[i];
			if (v.equals(xVariable)) {
				query.setRequestedVariable(v);
			} else {
				Unit unit = VariableDimension.getUnit(xDimensions, v);
				double d = dataParams.getVariableFixedValue(v).getValue().doubleValue(unit);
				query.setFixedValue(v, d);
				parameters.setValue(v, d);
				parametersSet.setSingleValue(v, d);
			}
		}

		// =======================================================================
		//        Etablit les valeurs de X pour lesquelles on va calculer y
		// =======================================================================
		
		DoubleRange functionXDefinitionRange = getVariableRange(query);
		// Samples cover only the part of the requested x range where the function is defined. An
		// empty overlap yields a plot with an empty path.
		DoubleRange senseXRange = functionXDefinitionRange.intersection(xRangeDouble);

		if (logger.isDebugEnabled()) {
			logger.debug(" senseXRange="+senseXRange);
		}
		
		if (senseXRange.isEmpty()) {
			return new ContinuousPlot2(xUnit, yUnit,new ContinuousPlot2.Path(0));
		}
		
		// Uses one sample per horizontal pixel, with at least 100: 640 pixels give 640 samples,
		// and 50 pixels give 100.
		int nbSense = Math.max(plotterParams.getPixelsWidth(), 100);
		
		double[] xSense;
		// Spacing follows the x scale so that samples are spread evenly in pixels.
		if (plotterParams.getXScaleType().equals(ScaleType.LOG_SCALE)) {
			xSense = senseXRange.buildLogSpacedValues(nbSense);
		} else {
			xSense = senseXRange.buildLinSpacedValues(nbSense);
		}
		
		double[] xLocalExtrema = getLocalExtrema(query, senseXRange);
		double[] xDiscontinuities = getDiscontinuities(query, senseXRange);
		
		double[] xs;

		// Extrema and discontinuities are merged in so that peaks and jumps are sampled at their
		// exact x.
		xs = ArraysToolbox.mergeSortedArrays(xSense, xLocalExtrema);
		xs = ArraysToolbox.mergeSortedArrays(xs, xDiscontinuities);
		
		parametersSet.setMultipleValues(xVariable, xs);
		
		double[] ys = getYs(parametersSet);
		
		if (logger.isDebugEnabled()) {
			logger.debug(" getYs("+xs.length+" values, from "+xs[0]+" to "+xs[xs.length-1]);
		}
		
		// ==================================================================
		//              Supprime les segments non affichables
		// ==================================================================
		
		final boolean REMOVE_OUT_OF_Y_RANGE_SEGMENTS = true;
		
		if (REMOVE_OUT_OF_Y_RANGE_SEGMENTS) {
			
			// A point is off-screen when its y pixel is below 0 or above nbYPixels.
			float[] yPixels = yTransform.doublesToPixels(ys, yUnit);
			
			int iNew = 0;
			
			double[] newXs = new double[xs.length];
			double[] newYs = new double[ys.length];
			
			int nbRemoved = 0;
			
			// The first point is kept only if it is on-screen. Afterwards the flag means "previous
			// segment removed".
			boolean previousOutOfYRange = (yPixels[0] < 0 || yPixels[0] > nbYPixels);
			if (! previousOutOfYRange) {
				newXs[iNew] = xs[0];
				newYs[iNew] = ys[0];
				iNew++;
			}

			for (int i=1 ; i<xs.length ; i++) {
				// A segment is dropped only when both its ends lie beyond the same edge. One that
				// crosses from below to above still passes through the frame, so it is kept.
				// Example with height 100 and yPixels [-5,-3,10,-2,-4]: segments 0-1 and 3-4 are
				// dropped, and points 1, 2 and 3 survive.
				boolean outOfYRange = (yPixels[i-1] < 0 && yPixels[i] < 0) || (yPixels[i-1] > nbYPixels && yPixels[i] > nbYPixels);
				if (! outOfYRange) {
					// After a dropped segment, its far end is re-added so the kept segment has
					// both of its points.
					if (previousOutOfYRange) {
						newXs[iNew] = xs[i-1];
						newYs[iNew] = ys[i-1];
						iNew++;
					}
					newXs[iNew] = xs[i];
					newYs[iNew] = ys[i];
					iNew++;
				} else {
					nbRemoved++;
				}
				previousOutOfYRange = outOfYRange;
			}
			
			// If every segment is dropped, nothing would be visible, so an empty path is returned.
			if (nbRemoved == xs.length-1) {
				if (logger.isDebugEnabled()) {
					logger.warn(" all segments out of Y range");
				}
				return new ContinuousPlot2(xUnit, yUnit, new ContinuousPlot2.Path());
			} else
			if (nbRemoved > 0) {
				
				if (logger.isDebugEnabled()) {
					logger.debug(" removed "+nbRemoved+" segments out of Y range");
				}
				
				xs = new double[iNew];
				ys = new double[iNew];
				
				System.arraycopy(newXs, 0, xs, 0, iNew);
				System.arraycopy(newYs, 0, ys, 0, iNew);
				
			}
			
		}
		
		// All thresholds are in pixels.
		final float THRESHOLD_SIMP = 0.3f;
		
		final float THRESHOLD_REF_X = 0.1f;
		final float THRESHOLD_REF_Y = 0.3f;
		
		int nbRefined;
		// Refine sampling by inserting midpoints wherever a point deviates from the chord of its
		// neighbours by more than THRESHOLD_REF_Y pixels on the current xTransform/yTransform scales.
		do {
			
			nbRefined = 0;
			
			float[] xPixels = xTransform.doublesToPixels(xs, xUnit);
			float[] yPixels = yTransform.doublesToPixels(ys, yUnit);
			
			int iNew = 0;
			
			// Each interior point can emit itself plus two midpoints, so three times the length is
			// enough.
			double[] newXs = new double[xs.length*3];
			double[] newYs = new double[ys.length*3];
			
			newXs[0] = xs[0];
			newYs[0] = ys[0];
			iNew++;

			for (int i=1 ; i<xs.length-1 ; i++) {
				// When a neighbour is undefined, the point is copied unchanged, so no refinement
				// reaches across a gap.
				if (Double.isNaN(ys[i-1]) || Double.isNaN(ys[i]) || Double.isNaN(ys[i+1])) {
					newXs[iNew] = xs[i];
					newYs[iNew] = ys[i];
					iNew++;
				} else {
					
					int ib = i-1;
					int im = i;
					int ia = i+1;
					
					// Bends are only examined while the neighbours are more than 0.1 px apart
					// horizontally. As midpoints halve the gaps, this stops further refinement at
					// sub-pixel density.
					if (xPixels[ia] - xPixels[ib] > THRESHOLD_REF_X) {
						
						float dy = deltaY(xPixels[ib], xPixels[im], xPixels[ia], yPixels[ib], yPixels[im], yPixels[ia]);
						
						if (dy > THRESHOLD_REF_Y) {
							
							if (xPixels[im] - xPixels[ib] > THRESHOLD_REF_X) {
								
								double xm = midpoint(xScaleType, xs[ib], xs[im]);
								
								// Only x changes here. The fixed values were set before the loop.
								parameters.setValue(xVariable, xm);
								double ym = this.getY(parameters);
								
								float xmPixel = xTransform.doubleToPixel(xm, xUnit);
								float ymPixel = yTransform.doubleToPixel(ym, yUnit);
								
								float dym = deltaY(xPixels[ib], xmPixel, xPixels[im], yPixels[ib], ymPixel, yPixels[im]);
								
								// The midpoint is kept only if it still deviates from the chord of
								// its half-interval. A half that is already straight on screen
								// gets no new point.
								if (dym > THRESHOLD_REF_Y) {
									
									newXs[iNew] = xm;
									newYs[iNew] = ym;
									iNew++;

									nbRefined++;
								
								}
								
							}
							
							// The middle point is kept between the two possible midpoints, which
							// keeps the x values in ascending order.
							newXs[iNew] = xs[im];
							newYs[iNew] = ys[im];
							iNew++;

							if (xPixels[ia] - xPixels[im] > THRESHOLD_REF_X) {
								
								double xm = midpoint(xScaleType, xs[im], xs[ia]);
								
								parameters.setValue(xVariable, xm);
								double ym = this.getY(parameters);
								
								float xmPixel = xTransform.doubleToPixel(xm, xUnit);
								float ymPixel = yTransform.doubleToPixel(ym, yUnit);
								
								float dym = deltaY(xPixels[im], xmPixel, xPixels[ia], yPixels[im], ymPixel, yPixels[ia]);
								
								if (dym > THRESHOLD_REF_Y) {
									
									newXs[iNew] = xm;
									newYs[iNew] = ym;
									iNew++;

									nbRefined++;
								
								}
								
							}
							
						
						} else {							
							newXs[iNew] = xs[i];
							newYs[iNew] = ys[i];
							iNew++;
						}
						
					} else {
						newXs[iNew] = xs[i];
						newYs[iNew] = ys[i];
						iNew++;
					}
									
				}
			}
		
			if (logger.isDebugEnabled() && nbRefined>0) {
				logger.debug(" refined "+nbRefined+" ranges");
			}
			

			// The scan covers only interior points, so the first and last samples always survive
			// every pass.
			newXs[iNew] = xs[xs.length-1];
			newYs[iNew] = ys[ys.length-1];
			iNew++;
			
			// The do loop repeats on the enlarged arrays until a pass inserts no midpoint.
			xs = new double[iNew];
			ys = new double[iNew];
			
			System.arraycopy(newXs, 0, xs, 0, iNew);
			System.arraycopy(newYs, 0, ys, 0, iNew);
			

			if (logger.isDebugEnabled()) {
				logger.debug(" xs : "+xs.length+" values, from "+xs[0]+" to "+xs[xs.length-1]);
			}
			
		} while (nbRefined > 0);
		
		
		int nbSimplified;
		
		// Drop intermediate points that deviate from the chord by less than THRESHOLD_SIMP pixels.
		do {
			
			nbSimplified = 0;
			
			float[] xPixels = xTransform.doublesToPixels(xs, xUnit);
			float[] yPixels = yTransform.doublesToPixels(ys, yUnit);
			
			
			int iNew = 0;
			
			double[] newXs = new double[xs.length*3];
			double[] newYs = new double[ys.length*3];
			
			newXs[0] = xs[0];
			newYs[0] = ys[0];
			iNew++;

			for (int i=1 ; i<xs.length-1 ; i++) {
				if (Double.isNaN(ys[i-1]) || Double.isNaN(ys[i]) || Double.isNaN(ys[i+1])) {
					newXs[iNew] = xs[i];
					newYs[iNew] = ys[i];
					iNew++;
				} else {
					
					int ib = i-1;
					int im = i;
					int ia = i+1;

					float dy = deltaY(xPixels[ib], xPixels[im], xPixels[ia], yPixels[ib], yPixels[im], yPixels[ia]);
					
					// The window starting at ib is widened one point at a time while every point
					// inside stays within THRESHOLD_SIMP of the chord from ib to ia.
					if (dy < THRESHOLD_SIMP) {
						
						float[] dys = new float[] {dy};
						float maxDy = dy;
						
						while (maxDy < THRESHOLD_SIMP && ia+1 < xs.length) {
							
							ia++;
							
							dys = new float[ia-ib-1]; 
							
							for (int j=0 ; j<dys.length ; j++) {
								
								im = ib+1+j;
								dys[j] = deltaY(xPixels[ib], xPixels[im], xPixels[ia], yPixels[ib], yPixels[im], yPixels[ia]);
								// maxDy is recomputed over the whole window for each new end, not
								// just for the added point.
								maxDy = (j==0) ? dys[0] : Math.max(maxDy, dys[j]);
								
							}
							
						}
						
						// Backs off from the end where the scan stopped. For example, with ib=4,
						// if chord 4–7 fits but chord 4–8 exceeds the threshold, ia ends at 8 and
						// returns to 7, dropping points 5 and 6.
						ia--;
						
																		
						// Setting i to ia makes the for increment resume just after ia, which
						// becomes the start of the next chord.
						i = ia; newXs[iNew] = xs[ia]; newYs[iNew] = ys[ia]; iNew++;
						
						// Counts the points dropped. The loop repeats until a pass drops none.
						nbSimplified += (ia-ib-1);

					
					} else {
						newXs[iNew] = xs[i];
						newYs[iNew] = ys[i];
						iNew++;
					}
									
				}
			}
		
			if (logger.isDebugEnabled() && nbSimplified>0) {
				logger.debug(" simplified "+nbSimplified+" ranges");
			}

			newXs[iNew] = xs[xs.length-1];
			newYs[iNew] = ys[ys.length-1];
			iNew++;
			
			xs = new double[iNew];
			ys = new double[iNew];
			
			System.arraycopy(newXs, 0, xs, 0, iNew);
			System.arraycopy(newYs, 0, ys, 0, iNew);
			

			if (logger.isDebugEnabled()) {
				logger.debug(" xs : "+xs.length+" values, from "+xs[0]+" to "+xs[xs.length-1]);
			}
			
		} while (nbSimplified > 0);

		// Transforme les valeurs de x et de y en Path.
		int iPoint = 0;
		// Leading undefined samples are skipped so the path opens at the first defined point. If
		// every sample is NaN, the path stays empty.
		while (iPoint < xs.length && Double.isNaN(ys[iPoint])) { iPoint++; }
		
		ContinuousPlot2.Path path = new ContinuousPlot2.Path(xs.length-iPoint+10);
				
		if (iPoint < xs.length) {
			
			path.moveTo(xs[iPoint], ys[iPoint]);

			boolean pathBroken = false;
			
			// A NaN marks the path as broken. The next defined point starts with moveTo, so
			// undefined stretches show as gaps rather than lines.
			for (int i = iPoint+1 ; i<xs.length ; i++) {
				if (Double.isNaN(ys[i])) {
					pathBroken = true;
				} else {
					if (pathBroken) {
						path.moveTo(xs[i], ys[i]);
					} else {
						path.lineTo(xs[i], ys[i]);
					}
					pathBroken = false;
				}
			}
			
		}
					
		return new ContinuousPlot2(xUnit, yUnit, path);
		
	}
	
	/** All Function X values are coded as Values.  */
	
	public Value[] getDataXValues(TablingTablerParameters tablerParams,
											RenderingDataParameters dataParameters,
											VariableDimension[] xDimensions) {

		if (logger.isDebugEnabled()) {
			logger.debug("getDataXValues("+tablerParams+", dataParams="+dataParameters+")");
		}
		
		Variable xVariable = tablerParams.getXVariable();
		
		ValueRange xValueRange = tablerParams.getRange();
		
		Unit xUnit = VariableDimension.getUnit(xDimensions, xVariable);
		
		// The fixed values of the other variables are in their dimension units, as in getPlot.
		VariableValuesFunctionQuery query = buildVariableValuesFunctionQuery(xDimensions, xVariable, dataParameters);
		
		// =======================================================================
		//        Etablit les valeurs de X pour lesquelles on va calculer y
		// =======================================================================
		
		DoubleRange xRange = xValueRange.doubleRange(xUnit);

		DoubleRange definitionRange = getVariableRange(query);
		
		double[] definedXs = getDefinedXs(query, xRange);
		
		// Each end of the definition range is listed only if it lies inside xRange. Definition
		// [0,10] with xRange [5,20] keeps only 10, and that is merged with getDefinedXs.
		int xsLength = 0;
		if (xRange.isInRange(definitionRange.getMin())) { xsLength++; }
		if (xRange.isInRange(definitionRange.getMax())) { xsLength++; }
		
		double[] xs = new double[xsLength];
		
		int iXs = 0;
		if (xRange.isInRange(definitionRange.getMin())) { xs[iXs++] = definitionRange.getMin(); }
		if (xRange.isInRange(definitionRange.getMax())) { xs[iXs++] = definitionRange.getMax(); }
		
		xs = ArraysToolbox.mergeSortedArrays(definedXs, xs);
		
		Value[] result = new Value[xs.length];

		for (int i=0 ; i<result.length ; i++) {
			// Each x is wrapped with the unit of the x dimension.
			result[i] = new DoubleValue(xs[i], xUnit);
		}
			
		return result;
		
	}
	
	/** Produces the TableColumns */
	
	public TableColumns getTableColumns(TablingTablerParameters tablerParams,
			RenderingDataParameters dataParams, 
			PhysDimension physDimension) {
		
		Variable xVariable = tablerParams.getXVariable();
		
		// Has two Double columns, headed by the x variable's text and the dimension's symbol,
		// matching the cells built by getTable.
		return new TableColumns(new String[] {xVariable.toString(), physDimension.getSymbol()}, new Class[] {Double.class, Double.class});
		
	}
	
	public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParameters,
			AbstractValue[] tablerXValues,
			VariableDimension[] xDimensions) throws TablingException {
	
		if (logger.isDebugEnabled()) {
			logger.debug("getTable("+tablerParams+", dataParams="+dataParameters+")");
		}
		
		Variable xVariable = tablerParams.getXVariable();
		Unit xUnit = VariableDimension.getUnit(xDimensions, xVariable);
		// The tabler's x values are converted into the x dimension's unit before evaluation.
		double[] xs = tablerParams.getAllXValues(tablerXValues, xUnit);
		
		// Other variables are fixed from dataParameters in their dimension units, and x takes the
		// listed values.
		ParametersSet parametersSet = buildParameterSet(xDimensions, xVariable, dataParameters, xs);
		
		int nbCombinations = parametersSet.getCombinationsCount();
		
		// One row per combination, holding x and y.
		Object[][] cells = new Object[nbCombinations][2];
		
		int iRow = 0;
		ParametersSet.ParametersSetIterator it = parametersSet.iteratorParameters();
		while (it.hasNext()) {
			Parameters parameters = it.next();
			// x is read back from each Parameters, so rows follow the iterator's order.
			Double xValue = new Double(parameters.getValue(xVariable));
			double y = this.getY(parameters);
			cells[iRow][0] = xValue;
			// An undefined (NaN) y is stored as a null cell.
			cells[iRow][1] = Double.isNaN(y) ? null : new Double(y);
			iRow++;
		}
		
		return new Table(cells);
		
	}
	
}
