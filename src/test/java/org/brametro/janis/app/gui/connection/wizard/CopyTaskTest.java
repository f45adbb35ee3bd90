package org.brametro.janis.app.gui.connection.wizard;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The copy of the connection wizards, from a drive folder to a hard drive folder.
 */
public class CopyTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesAnEmptyFileIntoANewFolderAndRunsAgain() throws Exception {
        File drive = tmp.newFolder("drive");
        File hd = tmp.newFolder("hd");
        assertTrue(new File(drive, "empty.txt").createNewFile());
        // The target sits in a folder that does not yet exist under hd, so the copy must create
        // it. The empty source checks that a zero-length file is still copied.
        List<CopyTask.Pair> pairs = Arrays.asList(new CopyTask.Pair("empty.txt", "database/empty.txt"));

        assertTrue(new CopyTask(drive, hd, pairs).checkedRun());
        // a second run, as after going Back in the wizard, keeps the copied file
        assertTrue(new CopyTask(drive, hd, pairs).checkedRun());
        // Checked after the second run, so the re-run must leave the first copy in place.
        assertTrue(new File(hd, "database/empty.txt").isFile());
    }
}
