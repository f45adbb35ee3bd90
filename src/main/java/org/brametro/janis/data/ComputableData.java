package org.brametro.janis.data;

import org.brametro.janis.data.calculus.MissingOperandException;

/**
 * Data that can be described by a mathematical function.
 */
public interface ComputableData {
	
	/**
	 * Build the mathematicalfunction that describes the data.
	 * @return the reachable mathematical function.
	 * @throws MissingOperandException if the function describes the data and can't be accessed or built temporarily.
	 */
	public Function getFunction() throws MissingOperandException;

}
