/*
 * Limits this Ant attribute's accepted values to the format codes listed by AvailableFormatIds.
 */
package org.brametro.janis.ant;

import org.apache.tools.ant.types.EnumeratedAttribute;
import org.brametro.janis.format.tools.AvailableFormatIds;

public class FormatAttribute extends EnumeratedAttribute {

  public String[] getValues() {
    return AvailableFormatIds.getFormatIdsCodes();
  }

}
