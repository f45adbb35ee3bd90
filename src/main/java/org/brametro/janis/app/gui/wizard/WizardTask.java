package org.brametro.janis.app.gui.wizard;

import org.apache.log4j.Logger;

/**
 * A long work done by a {@link WizardPageTask} in a thread of its own, such as copying a CD.
 * The page shows a progress bar from {@link #getLength()} and {@link #getProgression()} while
 * the task runs, and goes on when it ends.
 */
public abstract class WizardTask implements Runnable {

    private static final Logger logger = Logger.getLogger(WizardTask.class);

    private final String name;

    /**
     * Volatile because the task thread writes these fields while the event dispatch thread reads
     * them.
     */
    private volatile boolean successful;

    private volatile Throwable exception;

    /**
     * @param name short name of the task, also the name of its thread
     */
    public WizardTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Does the work.
     *
     * @return whether it succeeded
     * @throws Exception the failure, kept for {@link #getException()}
     */
    public abstract boolean checkedRun() throws Exception;

    /**
     * The amount of work, in the unit of {@link #getProgression()}; 0 or less while unknown.
     */
    public abstract int getLength();

    /**
     * The work done so far.
     */
    public abstract int getProgression();

    /**
     * A text of the progression for the progress bar ("12 MB"), or null for the percentage.
     */
    public String getProgressionString() {
        return null;
    }

    /**
     * Runs {@link #checkedRun()}, keeping its result and its failure. A task may be run again.
     */
    public final void run() {
        // Reset before each run, so a second run does not report the previous result while it
        // works.
        successful = false;
        exception = null;
        try {
            successful = checkedRun();
        } catch (Throwable t) {
            logger.error("Wizard task " + name + " failed", t);
            exception = t;
            // A failed run is never reported as successful.
            successful = false;
        }
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * The failure of the last run, or null.
     */
    public Throwable getException() {
        return exception;
    }
}
