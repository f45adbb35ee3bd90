package org.brametro.janis.app.gui.wizard;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.Timer;

/**
 * A page running a {@link WizardTask} when it is shown: a text and a progress bar. The wizard
 * waits for the task (Next and Back disabled), then goes on by itself to the page
 * {@link #nextButton(boolean, Throwable)} answers with.
 */
@SuppressWarnings("serial")
public abstract class WizardPageTask extends WizardPage {

    /** Refresh period of the progress bar, in ms. */
    private static final int REFRESH_PERIOD = 200;

    private final boolean endPage;

    private final WizardTask task;

    private JTextArea jTextArea;

    private JProgressBar jProgressBar;

    /**
     * Kept after the run ends, so refresh can see that it ended.
     */
    private Thread thread;

    private Timer timer;

    /**
     * @param endPage whether the wizard finishes on this page
     * @param task the work to do
     */
    public WizardPageTask(boolean endPage, WizardTask task) {
        super();
        this.endPage = endPage;
        this.task = task;
        setName("WizardPageTask");
        setLayout(new BorderLayout());
        add(getJTextArea(), BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        south.add(getJProgressBar(), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    /**
     * The text shown while the task runs.
     */
    public abstract String getText();

    /**
     * Called when the task has ended.
     *
     * @param successfull whether it succeeded
     * @param exception its failure, or null
     * @return the page that follows
     */
    public abstract WizardPage nextButton(boolean successfull, Throwable exception) throws WizardPageException;

    public boolean isEndPage() {
        return endPage;
    }

    public boolean isTaskPage() {
        return true;
    }

    /**
     * Whether the task is running.
     */
    public boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    /**
     * Shows the text and starts the task, unless it is already running.
     */
    public void display() {
        String text = getText();
        getJTextArea().setText(text == null ? "" : text);
        // Showing the page again while the task runs only updates the text; no second thread is
        // started.
        if (isRunning()) {
            return;
        }
        // Indeterminate until the task reports a positive length.
        getJProgressBar().setIndeterminate(true);
        getJProgressBar().setValue(0);
        // A null string makes the bar paint its percentage.
        getJProgressBar().setString(null);
        // After a run has ended, showing the page again runs the same task once more in a new
        // thread.
        thread = new Thread(task, task.getName());
        // Daemon, so a task still running does not keep the JVM alive once everything else has
        // ended.
        thread.setDaemon(true);
        thread.start();
        // A Swing timer fires on the event dispatch thread, so refresh may touch the components.
        // The task's getters are then called from a thread other than its own.
        timer = new Timer(REFRESH_PERIOD, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        timer.start();
    }

    public void backButton() {
    }

    /**
     * Meaningful only once the thread has ended; during a run it gives the values that run has
     * reset.
     */
    public WizardPage nextButton() throws WizardPageException {
        return nextButton(task.isSuccessful(), task.getException());
    }

    /**
     * Stops waiting for the task (the wizard is closed); the task is interrupted.
     */
    public void cancel() {
        if (timer != null) {
            timer.stop();
        }
        if (isRunning()) {
            // Interrupting only asks the task to stop; it ends only if it checks for interruption.
            // Stopping the timer means taskFinished is never called.
            thread.interrupt();
        }
    }

    /**
     * Updates the bar; once the task has ended, tells the wizard.
     */
    private void refresh() {
        int length = task.getLength();
        int progression = task.getProgression();
        JProgressBar bar = getJProgressBar();
        if (length > 0 && progression >= 0) {
            bar.setIndeterminate(false);
            bar.setMaximum(length);
            // Clamped: with length 100 and progression 130 the bar shows 100.
            bar.setValue(Math.min(progression, length));
            String progressionString = task.getProgressionString();
            bar.setString(progressionString);
        }
        // Checked after the update, so the last progress is painted before handing over.
        if (thread != null && !thread.isAlive()) {
            timer.stop();
            bar.setIndeterminate(false);
            if (task.isSuccessful()) {
                // On success the bar is filled even if the length was never known or the
                // progression lagged.
                bar.setValue(bar.getMaximum());
            }
            WizardDialog wizard = getWizardDialog();
            // With no wizard attached, the page only stops its timer.
            if (wizard != null) {
                wizard.taskFinished(this);
            }
        }
    }

    private JTextArea getJTextArea() {
        if (jTextArea == null) {
            jTextArea = createReadOnlyTextArea("JTextArea");
        }
        return jTextArea;
    }

    private JProgressBar getJProgressBar() {
        if (jProgressBar == null) {
            jProgressBar = new JProgressBar();
            jProgressBar.setName("JProgressBar");
            jProgressBar.setStringPainted(true);
        }
        return jProgressBar;
    }
}
