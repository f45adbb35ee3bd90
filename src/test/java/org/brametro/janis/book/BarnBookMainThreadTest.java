/*
 * Imports an ENDF resource into a fresh H2 local base inside a temporary folder, then runs
 * BarnBookMainThread with options for one material, one library and two reactions, and checks the
 * PDF, XML page and session outputs it writes to the working folder. run starts the thread, waits
 * at most a minute and fails if the listener reported any checker exception. tearDown restores
 * user.home and deletes those outputs. The last three tests use Graphics2DBuffer alone: they
 * record drawing, replay it onto a page Graphics and check pixels, so the recorded transforms must
 * be combined with the page's transform rather than replace it.
 */
package org.brametro.janis.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import com.lowagie.text.pdf.PdfReader;
import com.thoughtworks.xstream.XStream;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.brametro.janis.book.BarnBookOptions.Library;
import org.brametro.janis.book.BarnBookOptions.Reaction;
import org.brametro.janis.book.pdf.Graphics2DBuffer;
import org.brametro.janis.connection.pool.JanisReadConnectionsMux;
import org.brametro.janis.connection.pool.JanisWritableConnectionsPool;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.janis.ui.renderer.RendererState;
import org.brametro.janis.ui.renderer.RendererStateXStreamHelper;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.xml.JANISXStreamConfig;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The book of one material of an embedded base, a page per reaction: as a PDF, as XML pages and
 * as JANIS sessions.
 */
public class BarnBookMainThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String oldHome;
    private LocalBaseId baseId;
    private File pdf;

    /**
     * Filled by the listener's checkerException and checked to be empty after each book run.
     */
    private final List<String> errors = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        oldHome = System.getProperty("user.home");
        // user.home is moved into the temporary folder before settingsInitialization, so the
        // book's settings are kept apart from the real home.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        BarnBook.settingsInitialization();

        JDBCConnectionProperties props = new JDBCConnectionProperties();
        // The H2 URL is an absolute path inside the temporary folder, so the base's files are
        // removed with it.
        props.setProperty(JDBCConnectionProperties.KEY_URL, "jdbc:h2:" + new File(tmp.getRoot(), "base").getAbsolutePath());
        props.setProperty(JDBCConnectionProperties.KEY_USER, AbstractLocalBaseId.RW_USER);
        props.setProperty(JDBCConnectionProperties.KEY_PASSWORD, AbstractLocalBaseId.RW_PASSWORD);
        baseId = new LocalBaseId("test", props, tmp.getRoot().getAbsolutePath());

        File file = new File(tmp.getRoot(), "al27.endf");
        try (InputStream is = getClass().getResourceAsStream("/org/brametro/janis/database/local/al27.endf")) {
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ImportParameters parameters = new ImportParameters();
        parameters.setBaseId(baseId);
        parameters.setCommonFormat(ENDF_FormatId.INSTANCE);
        // The evaluations are named TEST, and the options select the library with that same
        // DataSetId.
        parameters.setCommonEvaluationsName("TEST");
        parameters.setMonoThreaded(true);
        parameters.setLogPath(new File(tmp.getRoot(), "import.xml").getAbsolutePath());
        parameters.addFile(new ImportFileParametersFile(file));
        Import engine = new Import();
        engine.setParameters(parameters);
        // run is called directly on the test thread rather than started as a thread, so the import
        // has finished when wasSuccessfull is checked.
        engine.run();
        assertTrue(engine.wasSuccessfull());
    }

    @After
    public void tearDown() {
        // oldHome is always set, because setUp stores it before anything else.
        System.setProperty("user.home", oldHome);
        // the book is written in the working folder
        if (pdf != null)
            pdf.delete();
        for (File dir : outputDirectories)
            delete(dir);
    }

    private final List<File> outputDirectories = new ArrayList<File>();

    /**
     * Children are deleted first because File.delete does nothing on a folder that is not empty;
     * listFiles returns null for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    private BarnBookOptions options(BarnBookOutputType... outputs) {
        BarnBookOptions options = new BarnBookOptions();
        options.setConnectionId(baseId);
        // EnumSet.copyOf of a collection throws on an empty list, so every call passes at least
        // one output type.
        options.setOutputTypes(EnumSet.copyOf(Arrays.asList(outputs)));
        ContinuousPlotProperty curve = new ContinuousPlotProperty();
        curve.setColor(Color.blue);
        options.setLibraries(Arrays.asList(new Library(new DataSetId("TEST"), curve, true)));
        // Two reactions give two pages, which the PDF and XML tests count.
        options.setReactions(Arrays.asList(new Reaction(1, "Total"), new Reaction(2, "Elastic")));
        options.setSingleMaterial(new IsotopeMaterialId(13027, 0));
        options.setEXFORIncluded(false);
        // The nanoTime label keeps the output names of each run apart, since the outputs go to the
        // shared working folder.
        options.setFilesystemLabel("junit-" + System.nanoTime());
        options.setDocumentTitle("Al27 test book");
        return options;
    }

    private void run(BarnBookOptions options) throws InterruptedException {
        BarnBookMainThread thread = new BarnBookMainThread(options);
        thread.setListener(new BarnBookMainThread.Listener() {
            public void message(String msg) {
            }

            public void checkProducersAchieved() {
            }

            public void checkerException(String message, Throwable t) {
                errors.add(message);
            }
        });
        thread.start();
        // join returns after 60 s even if the thread is still running, and the check then covers
        // only the errors reported so far.
        thread.join(60000);
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void bookOfOneMaterialHasAPagePerReaction() throws Exception {
        BarnBookOptions options = options(BarnBookOutputType.PDF);
        // The PDF's name is built from the filesystem label, in the working folder, and tearDown
        // deletes it.
        pdf = new File("book-" + options.getFilesystemLabel() + ".pdf");
        run(options);

        assertTrue(pdf.isFile());
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        try {
            // One page for each of the two reactions.
            assertEquals(2, reader.getNumberOfPages());
            assertEquals("Al27 test book", reader.getInfo().get("Title"));
            // PdfTextExtractor numbers pages from 1.
            String page1 = new PdfTextExtractor(reader).getTextFromPage(1);
            assertTrue(page1, page1.contains("Al"));
        } finally {
            reader.close();
        }
    }

    /**
     * A book that fails after its output thread started (here: no plotter thread) lets that
     * thread end.
     */
    @Test
    public void outputThreadEndsWhenTheBookFails() throws Exception {
        BarnBookOptions options = options(BarnBookOutputType.PDF);
        // The listener below ignores checker exceptions, since this book is expected to fail.
        options.setNbThreads(0);
        pdf = new File("book-" + options.getFilesystemLabel() + ".pdf");
        BarnBookMainThread thread = new BarnBookMainThread(options);
        thread.setListener(new BarnBookMainThread.Listener() {
            public void message(String msg) {
            }

            public void checkProducersAchieved() {
            }

            public void checkerException(String message, Throwable t) {
            }
        });
        thread.start();
        thread.join(60000);
        // The output thread is found by its name among all live threads; if it has already ended,
        // no such thread is found and the loop checks nothing.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if ("OutputPDF".equals(t.getName())) {
                // Up to 10 s more is allowed for the output thread to notice the failure and end.
                t.join(10000);
                assertFalse(t.isAlive());
            }
    }

    @Test
    public void xmlPagesLinkToEachOtherAndSessionsReopen() throws Exception {
        BarnBookOptions options = options(BarnBookOutputType.XML, BarnBookOutputType.JNS);
        // Both folders are registered for deletion before the run, so tearDown removes them even
        // if the run fails.
        File xmlDir = new File("book-" + options.getFilesystemLabel() + "-xml");
        File jnsDir = new File("book-" + options.getFilesystemLabel() + "-jns");
        outputDirectories.add(xmlDir);
        outputDirectories.add(jnsDir);
        run(options);

        XStream xstream = JANISXStreamConfig.buildXStream();
        BarnBookItemNavigator navigator;
        try (InputStream is = new FileInputStream(new File(xmlDir, "navigation.xml"))) {
            // The navigator is read without connections; only the page and the session below are
            // given the pool, which reads the plot back from the base.
            navigator = (BarnBookItemNavigator) RendererStateXStreamHelper.unmarshal(xstream, is, new JanisXMLContext(), null);
        }
        assertEquals(2, navigator.getKeys().size());
        BarnBookItemKey first = navigator.getKeys().get(0);
        BarnBookItemKey second = navigator.getKeys().get(1);

        // the pages are written without their plot data being copied: the plot is read again
        // from the base
        JanisWritableConnectionsPool connections = new JanisWritableConnectionsPool(new JanisReadConnectionsMux(baseId.openConnection()));
        try {
            BarnBookPage page;
            try (InputStream is = new FileInputStream(new File(xmlDir, "page-1.xml"))) {
                page = (BarnBookPage) RendererStateXStreamHelper.unmarshal(xstream, is, new JanisXMLContext(), connections);
            }
            assertEquals(first, page.getKey());
            // Page 1 holds the first reaction, so its next-reaction link points to page 2 and
            // carries the second key's reaction code.
            assertEquals(2, page.getNavigation().getNextReaction().getTargetPage());
            assertEquals(second.getReactionId().code(), page.getNavigation().getNextReaction().getReactionCode());
            // One library with one reaction per page gives exactly one displayed ref.
            assertEquals(1, page.getPlotterState().getDisplayedRefs().size());

            RendererState session;
            try (InputStream is = new FileInputStream(new File(jnsDir, "page-2.jns"))) {
                session = (RendererState) RendererStateXStreamHelper.unmarshal(xstream, is, new JanisXMLContext(), connections);
            }
            PlotterState plotter = (PlotterState) session.getViewerState(session.getDisplayedTabs().get(0));
            AbsoluteRefs shown = plotter.getDisplayedRefs().iterator().next();
            // The session of page 2 must show the second reaction's datablock.
            assertEquals(second.getReactionId(), shown.getDatablockId());
        } finally {
            // The pool is shut down in finally, so the base connection is closed even when an
            // assertion fails.
            connections.shutdown();
        }
    }

    @Test
    public void plotRecordedForAPageIsReplayedAtThePageScale() throws Throwable {
        // a plot moves its drawing 10 pixels right, then fills a 1-pixel square
        Graphics2DBuffer plot = new Graphics2DBuffer(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics());
        plot.setTransform(AffineTransform.getTranslateInstance(10, 0));
        plot.setColor(Color.white);
        plot.fillRect(0, 0, 1, 1);
        // the page shows it at twice its size, so the square lands 20 pixels right
        BufferedImage page = new BufferedImage(40, 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.scale(2, 2);
        plot.replay(g);
        g.dispose();
        // With the page's scale of 2 and the recorded shift of 10, the 1-pixel square becomes 2
        // pixels wide at x 20 to 21 and rows 0 to 1, so pixel (21, 1) is white.
        assertEquals(0xFFFFFF, page.getRGB(21, 1) & 0xFFFFFF);
        // If the shift of 10 were replayed without the page's scale, the square would cover x 10
        // to 11 and pixel (11, 1) would be white.
        assertEquals(0, page.getRGB(11, 1) & 0xFFFFFF);
    }

    @Test
    public void drawingOnACreatedGraphicsIsReplayed() throws Throwable {
        Graphics2DBuffer plot = new Graphics2DBuffer(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).createGraphics());
        // Drawing done on a child from create() must be recorded into the same buffer even though
        // the child is disposed before the replay.
        Graphics2D child = (Graphics2D) plot.create();
        child.setColor(Color.white);
        child.fillRect(1, 1, 1, 1);
        child.dispose();
        // this one is moved by (2,2)
        Graphics moved = plot.create(2, 2, 2, 2);
        moved.setColor(Color.white);
        moved.fillRect(0, 0, 1, 1);
        moved.dispose();
        BufferedImage page = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        plot.replay(g);
        g.dispose();
        assertEquals(0xFFFFFF, page.getRGB(1, 1) & 0xFFFFFF);
        assertEquals(0xFFFFFF, page.getRGB(2, 2) & 0xFFFFFF);
    }

    @Test
    public void transformRestoredTwiceIsReplayedTwiceAlike() throws Throwable {
        Graphics2DBuffer plot = new Graphics2DBuffer(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics());
        // saved is the buffer's starting transform; each translate is undone by setTransform, so
        // both restores must bring the drawing back to it.
        AffineTransform saved = plot.getTransform();
        plot.translate(1, 0);
        plot.setTransform(saved);
        plot.translate(1, 0);
        plot.setTransform(saved);
        plot.setColor(Color.white);
        plot.fillRect(0, 0, 1, 1);
        // the page shows the plot 2 pixels right
        BufferedImage page = new BufferedImage(8, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.translate(2, 0);
        plot.replay(g);
        g.dispose();
        // With the page shift of 2 and both translations undone, the square is at x 2; had the two
        // translations of 1 been kept, it would land at 2 + 1 + 1 = 4, which must stay black.
        assertEquals(0xFFFFFF, page.getRGB(2, 0) & 0xFFFFFF);
        assertEquals(0, page.getRGB(4, 0) & 0xFFFFFF);
    }
}
