/*
 * Runs the Import engine end to end on command-line style parameters, into an embedded H2 local
 * base in a temporary folder. One test imports an ENDF tape and looks for its material node in the
 * base. The other imports a zip of two INTER entries and expects each entry to be reported as a
 * file begun. Listeners are added before run and collect the events they need. With
 * setMonoThreaded(true), run carries out the import in the calling thread, so the results can be
 * checked right after it.
 */
package org.brametro.janis.format.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The import as the command line gives it: the base, format, evaluation and files of the
     * arguments (the values read back: LocalBaseImportTest).
     */
    @Test
    public void anEndfFileIsImportedIntoAnEmbeddedBase() throws Exception {
        File root = tmp.newFolder("base");
        File tape = copyResource("fe56.endf", new File(root, "fe56.endf"));
        // The base argument is one string: a LOCAL prefix, then semicolon-separated key=value
        // pairs for the label, credentials, root folder and H2 URL, with the database placed under
        // root/db.
        String base = "LOCAL:label=Test;password=janis;root=" + root.getPath() + ";url=jdbc:h2:"
                + new File(root, "db").getPath() + ";user=janis";

        // as the command line gives it: <base> <format> <evaluation> <files>
        ImportParameters parameters = ImportParametersFactory.parseCmdLine(new String[] { base, "ENDF", "TEST-1",
                tape.getPath() });
        // Logs go to a temporary folder of their own, away from the base root.
        parameters.setLogPath(tmp.newFolder("log").getPath());
        parameters.setMonoThreaded(true);
        assertTrue(parameters.getBaseId() instanceof LocalBaseId);

        final List<String> problems = new ArrayList<String>();
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.addListener(new ImportListener() {
            public void onImportEvent(ImportEvent e) {
                if (e.getType() == ImportEvent.IMPORT_ERROR || e.getType() == ImportEvent.IMPORT_WARNING) {
                    problems.add(String.valueOf(e.getMessage()));
                }
            }
        });
        engine.run();

        assertTrue(engine.wasSuccessfull());
        assertEquals(new ArrayList<String>(), problems);

        BaseId baseId = parameters.getBaseId();
        JanisReadConnection connection = baseId.openConnection();
        try {
            // Node path: base, then INTER_NEUTRON, dataset TEST-1, CROSS and Fe-56 (Z 26, N 30,
            // ground state).
            AbsoluteRefs material = refs(new AbsoluteRefs(baseId), DataTypeId.INTER_NEUTRON, new DataSetId("TEST-1"),
                    CategoryId.CROSS, new IsotopeMaterialId(26, 30, 0));
            assertTrue(connection.isJanisNodePresent(material));
        } finally {
            // Closed in finally, so the connection is released even when the assertion fails.
            connection.shutdown();
        }
    }

    /**
     * Every entry of a zip is imported, also in an archive small enough to be read whole with its
     * first entry.
     */
    @Test
    public void everyEntryOfASmallZipIsImported() throws Exception {
        File root = tmp.newFolder("base");
        File inter = copyResource("/org/brametro/janis/database/local/al27.inter", new File(root, "al27.inter"));
        File zip = new File(root, "inter.zip");
        // Read as US-ASCII so that replace matches the exact characters of the MAT/ZA header.
        String text = new String(Files.readAllBytes(inter.toPath()), StandardCharsets.US_ASCII);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("a"));
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.putNextEntry(new ZipEntry("b"));
        // The second entry is the same text with MAT and ZA changed to another material, so the
        // two entries do not import as the same material.
        out.write(text.replace("MAT= 1325  ZA= 13027", "MAT= 2631  ZA= 26056").getBytes(StandardCharsets.US_ASCII));
        // Closing writes the zip's central directory; the archive cannot be read before that.
        out.close();
        String base = "LOCAL:label=Test;password=janis;root=" + root.getPath() + ";url=jdbc:h2:"
                + new File(root, "db").getPath() + ";user=janis";
        ImportParameters parameters = ImportParametersFactory.parseCmdLine(new String[] { base, "INTER", "TEST-1",
                zip.getPath() });
        parameters.setLogPath(tmp.newFolder("log").getPath());
        parameters.setMonoThreaded(true);

        final List<String> files = new ArrayList<String>();
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.addListener(new ImportListener() {
            public void onImportEvent(ImportEvent e) {
                // A zip entry is reported as the zip path followed by the entry name in brackets,
                // for example …/inter.zip[a].
                if (e.getType() == ImportEvent.BEGIN_FILE) {
                    files.add(String.valueOf(e.getMessage()));
                }
            }
        });
        engine.run();

        assertEquals(Arrays.asList(zip.getPath() + "[a]", zip.getPath() + "[b]"), files);
    }

    /**
     * Each id nests one level deeper around the previous refs: refs(base, a, b) builds
     * AbsoluteRefs(AbsoluteRefs(base, a), b).
     */
    private static AbsoluteRefs refs(AbsoluteRefs refs, JanisId... ids) {
        for (JanisId id : ids) {
            refs = new AbsoluteRefs(refs, id);
        }
        return refs;
    }

    /**
     * Copies through a 4096-byte buffer until read returns no bytes. Both streams are closed in
     * finally, so the target file is released even when a read fails.
     */
    private File copyResource(String name, File target) throws Exception {
        InputStream in = getClass().getResourceAsStream(name);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return target;
    }

}
