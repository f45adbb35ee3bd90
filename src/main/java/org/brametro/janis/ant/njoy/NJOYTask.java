/*
 * Ant task that runs NJOY through the NuclearTask base class, creating one NJOYWorker per worker
 * slot. Nested elements build the shared configuration: the modules, the tapes to keep and the
 * HENDF entries, each list in the order its elements appear, readable through the getters. execute
 * opens the optional stats writer before the base class runs and closes it afterwards, so
 * getStatsWriter returns it for the whole run.
 */
package org.brametro.janis.ant.njoy;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.tools.ant.BuildException;
import org.brametro.janis.ant.njoy.broadr.Broadr;
import org.brametro.janis.ant.njoy.errorr.Errorr;
import org.brametro.janis.ant.njoy.reconr.Reconr;
import org.brametro.janis.ant.njoy.thermr.Thermr;
import org.brametro.janis.ant.nuclearcode.NuclearTask;

public class NJOYTask extends NuclearTask<NJOYWorker>
{
    private File                            statsFile;
    /**
     * Starts at DEFAULT_KILL_TIMEOUT_MINUTES, which is 360 minutes, or six hours, unless
     * setTimeoutMinutes changes it.
     */
    private long                            timeoutMinutes;
    private final List<NJOYModule>   modules                   = new ArrayList<NJOYModule>();
    private final List<Keep>         keepTapes                 = new ArrayList<Keep>();
    private final List<NJOYHendf>    hendfs                    = new ArrayList<NJOYHendf>();
    /**
     * Null when no stats file is set, in which case getStatsWriter returns null.
     */
    private NJOYStatsWriter          statsWriter;
    private static final long               DEFAULT_KILL_TIMEOUT_MINUTES = 360;

    public NJOYTask()
    {
        this.timeoutMinutes = DEFAULT_KILL_TIMEOUT_MINUTES;
    }

    @Override
    protected String getName()
    {
        return "NJOY";
    }

    @Override
    protected NJOYWorker createWorker(final BlockingQueue<File> workQueue, final int workerIndex, final boolean verbose)
    {
        return new NJOYWorker(this, workQueue, workerIndex, verbose);
    }

    public void setStatsFile(final File statsFile)
    {
        this.statsFile = statsFile;
    }

    public long getTimeoutMinutes()
    {
        return this.timeoutMinutes;
    }

    public void setTimeoutMinutes(final long timeoutMinutes)
    {
        this.timeoutMinutes = timeoutMinutes;
    }

    @Override
    public void execute() throws BuildException
    {
        if (this.statsFile != null)
        {
            // The writer is created before super.execute so that it is in place for the whole run.
            // A path that cannot be opened for writing becomes a BuildException.
            try
            {
                this.statsWriter = new NJOYStatsWriter(this.statsFile);
            }
            catch (FileNotFoundException e)
            {
                throw new BuildException(e);
            }
        }
        super.execute();
        // The test is on statsFile rather than statsWriter. Both are set together above, so the
        // writer is non-null here.
        if (this.statsFile != null)
        {
            this.statsWriter.close();
        }
    }

    /**
     * Ant calls createX for each nested x element. The returned module is already in the list, and
     * Ant then configures it through its setters.
     */
    public Moder createModer()
    {
        final Moder module = new Moder();
        this.modules.add(module);
        return module;
    }

    public Reconr createReconr()
    {
        final Reconr module = new Reconr();
        this.modules.add(module);
        return module;
    }

    public Broadr createBroadr()
    {
        final Broadr module = new Broadr();
        this.modules.add(module);
        return module;
    }

    public Unresr createUnresr()
    {
        final Unresr module = new Unresr();
        this.modules.add(module);
        return module;
    }

    public Thermr createThermr()
    {
        final Thermr module = new Thermr();
        this.modules.add(module);
        return module;
    }

    public Groupr createGroupr()
    {
        final Groupr module = new Groupr();
        this.modules.add(module);
        return module;
    }

    public Errorr createErrorr()
    {
        final Errorr module = new Errorr();
        this.modules.add(module);
        return module;
    }

    public Covr createCovr()
    {
        final Covr module = new Covr();
        this.modules.add(module);
        return module;
    }

    public NJOYIf createIf()
    {
        final NJOYIf module = new NJOYIf();
        this.modules.add(module);
        return module;
    }

    public Keep createKeep()
    {
        final Keep keep = new Keep();
        this.keepTapes.add(keep);
        return keep;
    }

    public NJOYHendf createHendf()
    {
        final NJOYHendf hendf = new NJOYHendf();
        this.hendfs.add(hendf);
        return hendf;
    }

    /**
     * Returns the live list, not a copy, in element order.
     */
    public List<NJOYModule> getModules()
    {
        return this.modules;
    }

    public List<Keep> getKeepTapes()
    {
        return this.keepTapes;
    }

    public List<NJOYHendf> getHENDFs()
    {
        return this.hendfs;
    }

    public NJOYStatsWriter getStatsWriter()
    {
        return this.statsWriter;
    }

}
