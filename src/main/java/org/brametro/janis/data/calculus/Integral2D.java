package org.brametro.janis.data.calculus;

import org.brametro.janis.data.Function;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.math.DoubleRange;

public class Integral2D {
    
    private Integral2D() {}
    
    /**
     * Approximates the integral of a 2-variables function
     * over a given rectangle in the xy-plane using a
     * Gaussian quadrature.
     * <p>
     * The abscissas and weights of the quadrature are computed
     * for a rectangle [-1,1]x[-1,1] and are rescaled to the
     * given rectangle.
     * <p>
     * The given rectangle is subdivided into a 50x50 grid of
     * small rectangles and a Gaussian quadrature is applied
     * to each. The sum of the results over all the small
     * rectangles represents the approximation to be returned.
     * Let NB_CELLS=50, NB_POINTS=5, then the approximation
     * requires to compute NB_CELLS^2 * NB_POINTS^2 = 62,500
     * values of f(x,y).
     * 
     * @param function function to integrate
     * @param xVar variable to use as x coordinate
     * @param xRange function domain
     * @param yVar variable to use as y coordinate
     * @param yRange function domain
     * @param fixedValues Query values for the fixed variables of the
     * function; its <code>requestedVariable</code> property
     * is ignored
     * @return integral approximation
     */
    public static double compute(Function function, Variable xVar, DoubleRange xRange, Variable yVar, DoubleRange yRange, VariableValuesFunctionQuery fixedValues) {
        // A 5-point rule on a 50x50 grid: 2,500 cells × 25 evaluations = 62,500 calls to f.
        return gridGaussianQuadrature(function, xVar, xRange, yVar, yRange, fixedValues, 5);
    }
    
    /**
     * Subdivides the rectangle into an N x N grid and sums the
     * Gaussian quadratures computed over each cell.
     * @param function The function to calculate the integral of
     * @param xVar X Variable as taken directly from the function's variables which is what the function uses to data fetch for this particular independent variable
     * @param xRange The DoubleRange of the X axis
     * @param yVar Y Variable as taken directly from the function's variables which is what the function uses to data fetch for this particular independent variable
     * @param yRange The DoubleRange of the Y axis
     * @param fixedValues The fixed values of the function being integrated.
     * @param nbGaussPoints Number of Gaussian Points
     * @return The approximation for the integral of the region
     */
	public static double gridGaussianQuadrature(Function function, Variable xVar, DoubleRange xRange, Variable yVar, DoubleRange yRange, VariableValuesFunctionQuery fixedValues, int nbGaussPoints) {
		final int N = 50; // number of grid cells per axis
		// N+1 boundaries give N cells per axis.
		double[] xGrid = xRange.buildSpacedValues(N+1, false);
		double[] yGrid = yRange.buildSpacedValues(N+1, false);

		double sum = 0.0;

		for(int i = 0; i < N; i++) {
			DoubleRange xCellRange = new DoubleRange(xGrid[i], xGrid[i+1]);
			for(int j = 0; j < N; j++) {
				DoubleRange yCellRange = new DoubleRange(yGrid[j], yGrid[j+1]);
				sum += gaussianQuadrature(function, xVar, xCellRange, yVar, yCellRange, fixedValues, nbGaussPoints);
			}
		}

		return sum;
	}
    
    /**
     * Approximates the integral of a 2-variables function
     * over a given rectangle in the xy-plane using a
     * Gaussian quadrature for 2 dimensions.
     * 
     * @param function function to integrate
     * @param xVar variable to use as x coordinate
     * @param xRange function domain
     * @param yVar variable to use as y coordinate
     * @param yRange function domain
     * @param fixedValues Query values for the fixed variables of the
     * function; its <code>requestedVariable</code> property
     * is ignored
     * @param nbGaussPoints number of Gaussian points
     * @return integral approximation
     */
	public static double gaussianQuadrature(Function function, Variable xVar, DoubleRange xRange, Variable yVar, DoubleRange yRange, VariableValuesFunctionQuery fixedValues, int nbGaussPoints) {
        // abscissas and weights definitions
		if(1 <= nbGaussPoints && nbGaussPoints < GAUSS_ABSCISSAS.length) {
	        // Only the non-negative nodes are stored, smallest first, with 0 first for odd counts.
	        // The negative nodes are their mirror images.
	        double[] zh = GAUSS_ABSCISSAS[nbGaussPoints];
	        double[] wh = GAUSS_WEIGHTS[nbGaussPoints];
	        
	        // xVar and yVar are overwritten at every node, so any fixed value the query holds for
	        // them has no effect.
	        Parameters p = new Parameters(function.getVariables());
	        // fixes all variables that are fixed in query
	        Variable[] functionVariables = function.getVariables();
	        for (Variable v : functionVariables) {
	        	if(fixedValues.isFixed(v)) {
	            	p.setValue(v, fixedValues.getFixedValue(v));
	        	}
	        }
	        
	        // now let's compute the integral 
	        double a = yRange.getMin();
	        double b = yRange.getMax();
	        double c = xRange.getMin();
	        double d = xRange.getMax();
	        
	        double sum = 0.0;
	        for(int i = 0; i < nbGaussPoints; i++) {
	        	// Walks the nodes from the most negative to the most positive. For n=5, i=0..4
	        	// reads indices 2,1,0,1,2 with signs -,-,+,+,+. For even n the mirror skips no
	        	// slot, e.g. n=4 reads 1,0,0,1.
	        	int idx_i = zh.length - 1 - i;
	        	if(idx_i < 0) {
		        	idx_i = nbGaussPoints % 2 == 0 ? -idx_i -1 : -idx_i;
	        	}
	        	
	        	double zi = i < nbGaussPoints / 2 ? -zh[idx_i] : zh[idx_i];
	        	double wi = wh[idx_i];
	        	
	        	// values of y
	        	double y = (a + b) / 2.0 + (b - a)/2.0 * zi;
	            p.setValue(yVar, y);
	            
	            // computation of the sum over x (inner sum)
	            double xSum = 0.0;
	            for(int j = 0; j < nbGaussPoints; j++) {
	            	int idx_j = zh.length - 1 - j;
	            	if(idx_j < 0) {
	    	        	idx_j = nbGaussPoints % 2 == 0 ? -idx_j -1 : -idx_j;
	            	}
	            	
	            	double zj = j < nbGaussPoints / 2 ? -zh[idx_j] : zh[idx_j];
	            	double wj = wh[idx_j];
		            
		            // values of x
		            double x = (c + d) / 2.0 + (d - c)/2.0 * zj;
		            p.setValue(xVar, x);
		            
	            	// calculations based on (x,y)
	            	double fxy = function.getY(p);            	
	            	
	            	// adds value
	            	xSum += wj * fxy;
	            }
	            // Jacobian of the x substitution. The (b−a)/2 below is the one for y.
	            xSum *= (d - c) / 2.0;
	            
	            // adds intermediate xSum to global sum
	            sum += wi * xSum;
	        }
	        
			// multiplies everything by (b-a)/2
			sum *= (b - a)/2.0;
			
			return sum;
		}
		else {
			throw new IllegalArgumentException("nbGaussianPoints must be in [1,"+(GAUSS_ABSCISSAS.length-1)+"]");
		}
	}

	private static final double[][] GAUSS_ABSCISSAS;
	static {
		double[][] a = new double[][] {
			{},
			{0.0},
			{Math.sqrt(1.0/3.0)},
			{0.0, Math.sqrt(3.0/5.0)},
			{
				Math.sqrt(3.0/7.0 - 2.0/7.0*Math.sqrt(6.0/5.0)),
				Math.sqrt(3.0/7.0 + 2.0/7.0*Math.sqrt(6.0/5.0))
			},
			{
				0.0,
				1.0/3.0*Math.sqrt(5.0-2.0*Math.sqrt(10.0/7.0)),
				1.0/3.0*Math.sqrt(5.0+2.0*Math.sqrt(10.0/7.0))
			}
		};
		GAUSS_ABSCISSAS = a;
	}
	private static final double[][] GAUSS_WEIGHTS;
	static {
		// Each row's weights, counted once per mirrored node, sum to 2, the length of [-1,1]. For
		// example, 8/9 + 2·5/9 = 2 for n=3.
		double[][] a = new double[][] {
			{},
			{2.0},
			{1.0},
			{8.0/9.0, 5.0/9.0},
			{(18.0+Math.sqrt(30.0))/36.0, (18.0-Math.sqrt(30.0))/36.0},
			{128/225.0, (322.0+13.0*Math.sqrt(70.0))/900, (322.0-13.0*Math.sqrt(70.0))/900}
		};
		GAUSS_WEIGHTS = a;
	}
	
    /**
     * Approximates the integral of a 2-variables function
     * over a given rectangle in the xy-plane using
     * trapezium rule.
     * 
     * @param function function to integrate
     * @param xVar variable to use as x coordinate
     * @param xRange function domain
     * @param yVar variable to use as y coordinate
     * @param yRange function domain
     * @param fixedValues Query values for the fixed variables of the
     * function; its <code>requestedVariable</code> property
     * is ignored
     * @return integral approximation
     */
	public static double trapeziumRule(Function function, Variable xVar, DoubleRange xRange, Variable yVar, DoubleRange yRange, VariableValuesFunctionQuery fixedValues) {
		// Composite trapezium rule on a 100x100 grid, which takes (N+1)² = 10,201 evaluations of
		// f.
		final int N = 100;
		
        double[] xGrid = xRange.buildSpacedValues(N+1, false);
        double[] yGrid = yRange.buildSpacedValues(N+1, false);	
        
        // Cell widths. For example, xRange [0,1] gives h1 = 0.01.
        double h1 = (xRange.getMax()-xRange.getMin())/N;
        double h2 = (yRange.getMax()-yRange.getMin())/N;
        
        Parameters p = new Parameters(function.getVariables());
        // fixes all variables that are fixed in query
        Variable[] functionVariables = function.getVariables();
        for (Variable v : functionVariables) {
        	if(fixedValues.isFixed(v)) {
            	p.setValue(v, fixedValues.getFixedValue(v));
        	}
        }
        
        // Interior points are weighted 4, edge points 2 and corners 1. Multiplying by h1*h2/4
        // gives each cell's four corners a quarter of its area.
        double sum = 0;
        
        // M_1
        for (int i1 = 1; i1 < N; i1++) {
        	for (int i2 = 1; i2 < N; i2++) {
				p.setValue(xVar, xGrid[i1]);
				p.setValue(yVar, yGrid[i2]);
				double y = function.getY(p);
				sum += 4*y;
			}
		}
        
        // M_2
		for (int i1 = 1; i1 < N; i1++) {
			// bottom part
			p.setValue(xVar, xGrid[i1]);
			// Edges use the exact range bounds rather than the end grid values.
			p.setValue(yVar, yRange.getMin());
			double y1 = function.getY(p);
			sum += 2*y1;
			
			// top part
			p.setValue(xVar, xGrid[i1]);
			p.setValue(yVar, yRange.getMax());
			double y2 = function.getY(p);
			sum += 2*y2;
		}
		
		// M_3
		for (int i2 = 1; i2 < N; i2++) {
			// left part
			p.setValue(xVar, xRange.getMin());
			p.setValue(yVar, yGrid[i2]);
			double y1 = function.getY(p);
			sum += 2*y1;
			
			// right part
			p.setValue(xVar, xRange.getMax());
			p.setValue(yVar, yGrid[i2]);
			double y2 = function.getY(p);
			sum += 2*y2;
		}
		
		// M_4
		// bottom left part
		p.setValue(xVar, xRange.getMin());
		p.setValue(yVar, yRange.getMin());
		double y1 = function.getY(p);
		sum += y1;
		
		// bottom right part
		p.setValue(xVar, xRange.getMax());
		p.setValue(yVar, yRange.getMin());
		double y2 = function.getY(p);
		sum += y2;
		
		// top left part
		p.setValue(xVar, xRange.getMin());
		p.setValue(yVar, yRange.getMax());
		double y3 = function.getY(p);
		sum += y3;
		
		// top right part
		p.setValue(xVar, xRange.getMax());
		p.setValue(yVar, yRange.getMax());
		double y4 = function.getY(p);
		sum += y4;
		
		return h1*h2/4.0*sum;
	}
}
