package org.brametro.janis.format.exfor;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatFilterLoggerDebug;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileLoggerTXT;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.jdbc.JDBCConnectionProperties;

/**
 * Shared by the tests of the EXFOR, CINDA and NUBASE formats: the hand-made files of the test
 * resources, an embedded (H2) local base in a temporary folder, and the import of a file into it.
 */
public final class ExforFamilyFixture
{
    private ExforFamilyFixture()
    {
    }

    /**
     * Copies a test resource into a folder.
     */
    public static File copyResource(String resourcePath, File folder) throws IOException
    {
        // The copy takes the resource's file name, the part after the last '/', and replaces any
        // existing file of that name.
        File target = new File(folder, resourcePath.substring(resourcePath.lastIndexOf('/') + 1));
        try (InputStream is = ExforFamilyFixture.class.getResourceAsStream(resourcePath))
        {
            // getResourceAsStream returns null for a missing resource. Failing here names the path
            // instead of failing inside Files.copy.
            assertTrue("missing test resource " + resourcePath, is != null);
            Files.copy(is, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return target;
    }

    /**
     * The properties of an embedded H2 database in the folder.
     */
    public static JDBCConnectionProperties h2Properties(File folder)
    {
        JDBCConnectionProperties props = new JDBCConnectionProperties();
        // A database file named db inside the given folder, so each temporary folder has its own
        // database.
        props.setProperty(JDBCConnectionProperties.KEY_URL, "jdbc:h2:" + new File(folder, "db").getAbsolutePath());
        props.setProperty(JDBCConnectionProperties.KEY_USER, "janis");
        props.setProperty(JDBCConnectionProperties.KEY_PASSWORD, "janis");
        return props;
    }

    /**
     * Imports one file into the base with format.tools.Import, in the calling thread.
     *
     * @param evaluationName the dataset of the formats that need one, else ignored
     */
    public static void importFile(BaseId baseId, File file, FormatId formatId, String evaluationName)
    {
        ImportParameters parameters = new ImportParameters();
        parameters.setBaseId(baseId);
        // Mono-threaded, so run() returns only after the import and wasSuccessfull can be checked
        // straight after.
        parameters.setMonoThreaded(true);
        // The logger closes its stream at the end of the import: System.out must stay open.
        OutputStream console = new FilterOutputStream(System.out)
        {
            @Override
            public void close() throws IOException
            {
                // Whatever was written still reaches the console.
                flush();
            }
        };
        parameters.setImportLogger(new ImportFileLoggerTXT(console, false));
        ImportFileParametersFile fileParameters = new ImportFileParametersFile(file);
        fileParameters.setFormat(formatId);
        // Set only when given, because formats that need no dataset name get none.
        if (evaluationName != null)
        {
            fileParameters.setEvaluationLongName(evaluationName);
        }
        parameters.addFile(fileParameters);
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.run();
        assertTrue("import of " + file + " failed", engine.wasSuccessfull());
    }

    /**
     * Keeps what a filter outputs.
     */
    public static class CollectingOutput implements FormatFilterOutput
    {
        public final List<Data> datas = new ArrayList<Data>();

        public final List<FormatRefs> formatRefs = new ArrayList<FormatRefs>();

        @Override
        public void put(AbsoluteRefs refs, Data data, FormatRefs formatRef, Location location)
        {
            datas.add(data);
            // Cloned, so later changes to the filter's object do not alter the kept refs; null is
            // kept as null.
            formatRefs.add(formatRef == null ? null : formatRef.clone());
        }

        @Override
        public ArcDicProvider getDicProvider()
        {
            // Dictionaries come from the shipped resources, so parsing needs no base.
            return ArcDicResourceProvider.INSTANCE;
        }
    }

    /**
     * Parses a file with a format, the data going to a collecting output.
     */
    public static CollectingOutput parse(FormatId formatId, File file) throws IOException, FormatFilterOutputException
    {
        CollectingOutput output = new CollectingOutput();
        FormatFilterLoggerDebug logger = new FormatFilterLoggerDebug();
        FormatFilter<?> filter = formatId.getFormat().open(file);
        try
        {
            filter.parse(output, logger, logger, null);
        }
        finally
        {
            // Closed even when parsing throws.
            filter.getFormatInputStream().close();
        }
        return output;
    }
}
