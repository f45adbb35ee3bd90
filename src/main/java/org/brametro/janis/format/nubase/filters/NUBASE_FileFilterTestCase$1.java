/*
 * Test output sink that gathers each parsed NubaseLine into a caller-supplied list during a filter
 * run. Any other output fails the running JUnit test.
 */
package org.brametro.janis.format.nubase.filters;

import java.util.List;

import junit.framework.Assert;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.nubase.data.NubaseLine;

final class NUBASE_FileFilterTestCase$1
implements FormatFilterOutput
{
    final List result;

    NUBASE_FileFilterTestCase$1(List result) {
        this.result = result;
    }

    /**
     * Dictionaries always come from the shared resource provider instance, whatever the filter
     * asks for.
     */
    public ArcDicProvider getDicProvider() {
        return ArcDicResourceProvider.INSTANCE;
    }

    /**
     * Null data and non-NubaseLine data each call Assert.fail, which throws, so the test stops at
     * the first unexpected output. The refs and location arguments are ignored.
     */
    public void put(AbsoluteRefs ar, Data data, FormatRefs fr, Location loc) {
        if (data instanceof NubaseLine) {
            result.add((NubaseLine) data);
        } else if (data != null) {
            Assert.fail("Unexpected data class : " + data.getClass());
        } else {
            Assert.fail("data == null");
        }
    }
}
