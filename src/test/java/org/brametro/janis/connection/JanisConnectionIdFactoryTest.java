/*
 * Checks that JanisConnectionIdFactory.buildFromString turns the external form of a connection id
 * back into an id of the same class and value, and returns null for strings it cannot read. The
 * strings start with a kind prefix and a colon, followed by key=value pairs separated by
 * semicolons. The union case nests the whole external forms of other ids inside its own.
 */
package org.brametro.janis.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Arrays;

import org.brametro.janis.connection.http.client.HttpConnectionId;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.dummy.DummyBaseId;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.database.local.endf.ENDFBaseId;
import org.brametro.janis.database.union.UnionBaseId;
import org.junit.Test;

public class JanisConnectionIdFactoryTest {

    @Test
    public void idStringsBuildTheRightKindAndPrintBack() throws Exception {
        // as JanisConnectionsPool saves a server in the settings and reads it back
        HttpConnectionId server = new HttpConnectionId("Server; A=1", new URL("http://localhost:8080/janis/"));
        JanisConnectionId back = JanisConnectionIdFactory.buildFromString(server.toExternalForm());
        assertTrue(back instanceof HttpConnectionId);
        assertEquals(server, back);
        // The label contains a semicolon and an equals sign, the separators of the external form,
        // yet it comes back unchanged.
        assertEquals("Server; A=1", back.getLabel());

        String local = "LOCAL:label=Base 1;password=janis;root=/data/b1;url=jdbc:h2:/data/b1/db;user=janis";
        JanisConnectionId localId = JanisConnectionIdFactory.buildFromString(local);
        assertEquals(LocalBaseId.class, localId.getClass());
        assertEquals("/data/b1", ((AbstractLocalBaseId) localId).getRootPathString());
        // A LOCAL string reads back to exactly the same text, so the keys are written in this
        // order: label, password, root, url, user.
        assertEquals(local, localId.toExternalForm());

        // Only the prefix changes, and the factory builds an ENDFBaseId instead of a LocalBaseId.
        JanisConnectionId endfId = JanisConnectionIdFactory.buildFromString(local.replace("LOCAL:", "ENDF:"));
        assertEquals(ENDFBaseId.class, endfId.getClass());

        // a union holds the external forms of its bases, separators and all
        UnionBaseId union = new UnionBaseId("Both", Arrays.asList((BaseId) localId, new DummyBaseId("Console")));
        JanisConnectionId unionBack = JanisConnectionIdFactory.buildFromString(union.toExternalForm());
        assertEquals(union, unionBack);
        assertEquals(union.toExternalForm(), unionBack.toExternalForm());
    }

    @Test
    public void malformedOrUnknownStringsGiveNoId() {
        // null is expected for an unknown prefix, a key with no value, a url with no protocol, a
        // LOCAL string missing the JDBC keys, and text with no prefix.
        assertNull(JanisConnectionIdFactory.buildFromString("FOO:label=x"));
        assertNull(JanisConnectionIdFactory.buildFromString("HTTP:label=x;url"));
        assertNull(JanisConnectionIdFactory.buildFromString("HTTP:label=x;url=nowhere"));
        assertNull(JanisConnectionIdFactory.buildFromString("LOCAL:label=x;root=/r"));
        assertNull(JanisConnectionIdFactory.buildFromString("no prefix"));
    }

}
