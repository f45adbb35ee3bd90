/*
 * Imports one ENDF tape twice, into bases A and B under the library names LIB-A and LIB-B, then
 * runs BasesDiff's main in a child java process with the two external forms as arguments. The
 * child gets headless AWT, its own user.home and the test's class path. Its merged output is read
 * to the end before waiting for the exit code. The test expects exit 0, a two-diff summary and a
 * missing-ids line, and checks that no settings file appears in the child's home.
 */
package org.brametro.janis.connection.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The BasesDiff command line on two local bases holding the same tape under two library names:
 * each base misses the data set of the other. Its main ends the JVM, so it runs in a child JVM.
 */
public class BasesDiffTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LocalBaseId importedBase(String name, File tape) throws Exception {
		JDBCConnectionProperties props = new JDBCConnectionProperties();
		props.setProperty(JDBCConnectionProperties.KEY_URL, "jdbc:h2:" + new File(tmp.getRoot(), name).getAbsolutePath());
		props.setProperty(JDBCConnectionProperties.KEY_USER, AbstractLocalBaseId.RW_USER);
		props.setProperty(JDBCConnectionProperties.KEY_PASSWORD, AbstractLocalBaseId.RW_PASSWORD);
		// Both bases use the tape's folder as their root, while each H2 file sits under the
		// temporary root, named after its base.
		LocalBaseId baseId = new LocalBaseId(name, props, tape.getParentFile().getAbsolutePath());
		ImportParameters parameters = new ImportParameters();
		parameters.setBaseId(baseId);
		parameters.setCommonFormat(ENDF_FormatId.INSTANCE);
		// The library name differs per base, so the same tape lands in a different data set in
		// each one.
		parameters.setCommonEvaluationsName("LIB-" + name);
		parameters.setMonoThreaded(true);
		parameters.setLogPath(new File(tmp.getRoot(), name + ".xml").getAbsolutePath());
		parameters.addFile(new ImportFileParametersFile(tape));
		Import engine = new Import();
		engine.setParameters(parameters);
		engine.run();
		assertTrue(engine.wasSuccessfull());
		// the database is left open by the import; shutting it down lets the child JVM open it
		baseId.openBase().shutdown();
		return baseId;
	}

	@Test
	public void basesOfTwoLibrariesDifferByTheirDataSets() throws Exception {
		File tape = new File(tmp.newFolder("data"), "al27.endf");
		try (InputStream is = getClass().getResourceAsStream("/org/brametro/janis/database/local/al27.endf")) {
			Files.copy(is, tape.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		LocalBaseId a = importedBase("A", tape);
		LocalBaseId b = importedBase("B", tape);
		File home = tmp.newFolder("home");

		// The child uses the java binary of the running JRE and the same class path, so it loads
		// the same classes as this test.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-Duser.home=" + home.getAbsolutePath(),
				"-cp", System.getProperty("java.class.path"), BasesDiff.class.getName(),
				a.toExternalForm(), b.toExternalForm());
		// stderr is merged into stdout so one stream carries all the output. Reading it fully
		// before waitFor keeps the child from blocking on a full pipe.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream is = p.getInputStream()) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
		}
		String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
		assertEquals(text, 0, p.waitFor());
		// The leading newline ties the count to the start of a line, so text such as "12 diffs"
		// does not match.
		assertTrue(text, text.contains("\n2 diffs"));
		assertTrue(text, text.contains("1 missing ids in"));
		// the saved connections of the user are not touched
		for (String name : home.list()) {
			// Any file in the child's home whose name ends in _settings.txt fails the test, with
			// that name as the message.
			assertFalse(name, name.endsWith("_settings.txt"));
		}
	}
}
