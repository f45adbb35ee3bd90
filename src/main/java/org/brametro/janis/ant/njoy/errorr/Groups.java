/*
 * Adds a checked ign option to an energy set; Errorr reads both the option and the bounds from it.
 */
package org.brametro.janis.ant.njoy.errorr;

import org.apache.tools.ant.BuildException;
import org.brametro.janis.ant.njoy.common.EnergiesSet;
import org.brametro.tools.StringToolbox;

public class Groups extends EnergiesSet {

	// Card 2
	private IGNOption ign;

	public void setIgn(String ignStr) {
		IGNOption ign;
		try {
			// valueOf needs the exact constant name, such as "lanl_30"; any other text gives a
			// BuildException that lists every valid name.
			ign = IGNOption.valueOf(ignStr);
		} catch (IllegalArgumentException e) {
			throw new BuildException("Illegal value for 'ign' [Card 2 ign], valid values are "
					+ StringToolbox.join(",", IGNOption.values()));
		}
		this.ign = ign;
	}

	public IGNOption getIgn() {
		return ign;
	}
}
