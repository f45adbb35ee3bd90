/*
 * Holds one reaction number, read from the text of an mt element.
 */
package org.brametro.janis.ant.njoy.errorr;

import org.apache.tools.ant.BuildException;

public class MT {
	private Integer value;

	public void addText(String str) {
		try {
			// Integer.parseInt does not trim, so text like " 102 " ends in a BuildException.
			this.value = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			throw new BuildException("Bad 'mt' element : [" + str + "]");
		}
	}

	public int getValue() {
		// The value stays null until addText succeeds.
		if (value == null) {
			throw new BuildException("Empty 'mt' element");
		}
		return value;
	}

}
