/*
 * Holds one number parsed from an element's text after Ant property expansion; getValue returns
 * null until addText has run.
 */
package org.brametro.janis.ant.njoy.common;

import java.math.BigDecimal;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.ProjectComponent;

public class Value extends ProjectComponent {
	private BigDecimal value;

	public void addText(String text) {
		try {
			// Expanding properties before parsing lets text such as "${t}" work; a parse failure
			// becomes a BuildException that quotes the expanded text.
			text = this.getProject().replaceProperties(text);
			value = new BigDecimal(text);
		} catch (NumberFormatException e) {
			throw new BuildException("Bad energy value : ["
					+ text + "]");
		}
	}

	public BigDecimal getValue() {
		return value;
	}
	
}
