/*
 * Runs the njoy and prepro targets of examples/build.xml against a copy in a temporary folder that
 * contains two of the example tapes. The external programs come from stubs/bin. The build file and
 * tapes are read through paths relative to the JVM's working directory, so the tests expect to run
 * from the project root. A further test calls Covr.generateNJOYInput directly, without Ant.
 */
package org.brametro.janis.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.brametro.janis.ant.njoy.Covr;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The NJOY and PREPRO tasks of the example build file (examples/build.xml), run by Ant with the
 * stand-ins of stubs/bin, on a copy of the example in a temporary folder.
 */
public class ExampleBuildFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;

    private Project project;

    @Before
    public void setUp() throws Exception {
        dir = tmp.newFolder("examples");
        File data = new File(dir, "data");
        data.mkdir();
        // Relative paths, so they resolve against the working directory, not against the temporary
        // folder.
        Files.copy(new File("examples/build.xml").toPath(), new File(dir, "build.xml").toPath());
        for (String tape : new String[] {"al27.endf", "h1.endf"}) {
            Files.copy(new File("examples/data", tape).toPath(), new File(data, tape).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        }
        project = new Project();
        // the folder of the copy (surefire's "basedir" system property would name the project's)
        project.setUserProperty("basedir", dir.getAbsolutePath());
        // An absolute path, so the build file finds the programs from inside the temporary copy.
        project.setUserProperty("stubs.bin", new File("stubs/bin").getAbsolutePath());
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream(System.out);
        logger.setErrorPrintStream(System.err);
        // Only warnings and errors reach the console, which keeps the test output short.
        logger.setMessageOutputLevel(Project.MSG_WARN);
        project.addBuildListener(logger);
        project.init();
        ProjectHelper.configureProject(project, new File(dir, "build.xml"));
    }

    private List<String> lines(String path) throws Exception {
        return Files.readAllLines(new File(dir, path).toPath(), StandardCharsets.US_ASCII);
    }

    @Test
    public void njoyWritesThePendfTheHendfAndTheStats() throws Exception {
        project.executeTarget("njoy");

        // reconr's label, kept by broadr and moder, is the TPID of the kept PENDF
        List<String> pendf = lines("work/pendf/al27.pendf");
        // Only the start of the label is checked, because the line carries more fields after it.
        assertTrue(pendf.get(0), pendf.get(0).startsWith("PENDF of al27.endf"));
        List<String> hendf = lines("work/hendf/al27.hendf");
        assertEquals("HENDF of data/al27.endf", hendf.get(0).trim());
        List<String> stats = lines("work/njoy-stats.txt");
        // The stats file is tab-separated with a header line. The al27 row must show exit status 0
        // and a last line that is OK.
        assertTrue(stats.get(0), stats.get(0).startsWith("Input\tExitStatus\tLastLineOK\t"));
        assertTrue(stats.get(1), stats.get(1).startsWith("al27\t0\ttrue\t"));
        assertTrue(new File(dir, "work/njoy-outputs/al27.njoy-output").isFile());
    }

    @Test
    public void njoyTakesATapeEndingWithABlankLine() throws Exception {
        // Appends one blank line after the tape's last record. The target must still write the
        // PENDF.
        Files.write(new File(dir, "data/al27.endf").toPath(), "\n".getBytes(StandardCharsets.US_ASCII),
            StandardOpenOption.APPEND);
        project.executeTarget("njoy");

        assertTrue(new File(dir, "work/pendf/al27.pendf").isFile());
    }

    @Test
    public void covrWritesTheNestedCaseInPlaceOfTheAllZeroOne() {
        Covr covr = new Covr();
        covr.createCase().setMt(102);
        // The nested case gives MT 102 for material 1325, and it takes the place of the card of
        // zeros that would otherwise follow "0 0 0".
        assertEquals("covr\n0 0 0\n1325 102 0 0\n",
            covr.generateNJOYInput(null, new TreeSet<Integer>(Arrays.asList(1325)), new TreeSet<Integer>()));
    }

    @Test
    public void preproMergesAndRebuildsTheDictionary() throws Exception {
        project.executeTarget("prepro");

        List<String> tape = lines("work/prepro/al27.endf");
        // Strips the trailing MAT -1 and zero fields from the label line, leaving only the label
        // text to compare.
        assertEquals("Al-27 up to MF3/MT1, and H-1", tape.get(0).trim().replaceAll(" +1 0  0    0$", ""));
        // the ranges of the task: H-1 comes first, whole; Al-27 without MF3/MT2
        assertTrue(tape.get(1).endsWith(" 125 1451    1"));
        for (String line : tape) {
            // No line anywhere on the tape may be a MAT 1325, MF 3, MT 2 record, because the
            // task's range excludes that section.
            assertFalse(line, line.startsWith("1325 3  2", 66));
        }
        // The listing files of both programs are kept under prepro-outputs, named after the input
        // tape.
        assertTrue(new File(dir, "work/prepro-outputs/al27.MERGER.LST").isFile());
        assertTrue(new File(dir, "work/prepro-outputs/al27.DICTIN.LST").isFile());
    }
}
