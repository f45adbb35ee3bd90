/*
 * Checks that the free-text material Fe-Nat parses to criteria with Z 26 and A 0.
 */
package org.brametro.janis.search;

import static org.junit.Assert.assertEquals;

import org.brametro.janis.database.search.MaterialIdCriteria;
import org.junit.Test;

public class JSParserMaterialTest {

    @Test
    public void aNaturalElementIsAMaterial() {
        MaterialIdCriteria crit = JSParserMaterial.parseFreeTextMaterialIdCriteria("Fe-Nat");
        assertEquals("26", crit.getZString());
        assertEquals("0", crit.getAString());
    }
}
