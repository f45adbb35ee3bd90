/*
 * Builds a four-page wizard (a radio choice, a name field, a copy task and an end text page) and
 * walks it through next, back and finish, each call made on the event thread. setUp moves
 * user.home to a temporary folder, initializes the settings and shows the wizard; tearDown
 * disposes it and restores the home. A modal message dialog that the wizard opens is closed by a
 * polling thread, which is started before the step that opens it. The end of the task is awaited
 * by polling getCurrentPage from the test thread.
 */
package org.brametro.janis.app.gui.wizard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.brametro.janis.JanisSettingsInitializer;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The page flow of a wizard: a refused answer keeps the page, a task page goes on by itself
 * when its task ends, Back does not run a task again, only an end page confirms.
 * Needs a display (run under xvfb-run).
 */
public class WizardDialogTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String oldHome;

    private TryWizard wizard;

    /** name typed, choice -> name page -> copy task -> done */
    private static class TryWizard extends WizardDialog {
        /**
         * Set by the name page to the trimmed text; read by the end page's text and by the final
         * assertion.
         */
        String name;
        /**
         * volatile, so a write made on whatever thread runs the task is seen by the test thread
         * and by getProgression.
         */
        volatile boolean copied;
        WizardPageRadioButtons choice;
        WizardPageTextField namePage;
        WizardPageTask taskPage;
        WizardPageText done;

        TryWizard() {
            super((Frame) null, "Try", false);
        }

        @Override
        protected String getDialogName() {
            return "TryWizard";
        }

        @Override
        protected WizardPage getStartPage() {
            // Only this page is built with true; the test expects finish to confirm here and
            // nowhere else. Its nextButton throws, so the wizard must never ask it for a next
            // page.
            done = new WizardPageText(true) {
                public String getText() {
                    return "Done " + name;
                }

                public WizardPage nextButton() {
                    throw new IllegalStateException();
                }
            };
            taskPage = new WizardPageTask(false, new WizardTask("copy") {
                public boolean checkedRun() throws Exception {
                    // The sleep makes the task take a while, so the test polls for the end page
                    // instead of checking right after next.
                    Thread.sleep(100);
                    copied = true;
                    return true;
                }

                public int getLength() {
                    return 1;
                }

                // Progress is 0 of 1 until the copy flag is set, then 1 of 1.
                public int getProgression() {
                    return copied ? 1 : 0;
                }
            }) {
                public String getText() {
                    return "Copying";
                }

                // The end page follows whether the task succeeded or not.
                public WizardPage nextButton(boolean successfull, Throwable exception) {
                    return done;
                }
            };
            namePage = new WizardPageTextField(false) {
                public String getQuestion() {
                    return "Name?";
                }

                public String getExplanation() {
                    return "";
                }

                // Blank or whitespace-only text raises a WizardPageException naming this page, and
                // the wizard stays on it; otherwise the trimmed name is stored, so "  base1 "
                // becomes "base1".
                public WizardPage nextButton(String text) throws WizardPageException {
                    if (text.trim().length() == 0) {
                        throw new WizardPageException("Please enter a name", this);
                    }
                    name = text.trim();
                    return taskPage;
                }
            };
            choice = new WizardPageRadioButtons(false) {
                public String getQuestion() {
                    return "Which?";
                }

                public Object[] getChoices() {
                    return new Object[] { "a", "b" };
                }

                public String getExplanation() {
                    return "";
                }

                // Every choice index leads to the name page.
                public WizardPage nextButton(int index) {
                    return namePage;
                }
            };
            return choice;
        }
    }

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        JanisSettingsInitializer.setupSettings();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                wizard = new TryWizard();
                wizard.setVisible(true);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        if (wizard != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    wizard.dispose();
                }
            });
        }
        if (oldHome != null) {
            System.setProperty("user.home", oldHome);
        }
    }

    private void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Closes the message dialog the wizard shows (modal, so shown from a later event). */
    private void closeMessageLater(final AtomicReference<String> message) {
        // Polls the open windows up to 100 times, 50 ms apart (about 5 s in all), looking for a
        // showing JDialog other than the wizard. It records the message of any JOptionPane inside,
        // disposes the dialog and stops. It runs on its own thread because the modal dialog keeps
        // the event-thread call that opened it from returning until the dialog is closed.
        new Thread() {
            public void run() {
                for (int i = 0; i < 100; i++) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing() && w != wizard) {
                            JOptionPane pane = findPane(((JDialog) w).getContentPane());
                            if (pane != null) {
                                message.set(String.valueOf(pane.getMessage()));
                            }
                            w.dispose();
                            return;
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    /**
     * Depth-first search of the component tree for the first JOptionPane; returns null when there
     * is none.
     */
    private static JOptionPane findPane(java.awt.Container c) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JOptionPane) {
                return (JOptionPane) child;
            }
            if (child instanceof java.awt.Container) {
                JOptionPane p = findPane((java.awt.Container) child);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    public void refusedAnswerStaysTaskGoesOnBackSkipsTaskFinishConfirms() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The choice page sends any selection on to the name page.
                wizard.next();
            }
        });
        assertSame(wizard.namePage, wizard.getCurrentPage());

        // an empty name is refused with its message, the page stays
        AtomicReference<String> message = new AtomicReference<String>();
        // Started before next, because next does not return until the modal message is closed.
        closeMessageLater(message);
        onEdt(new Runnable() {
            public void run() {
                wizard.next();
            }
        });
        assertSame(wizard.namePage, wizard.getCurrentPage());
        // String.valueOf turns a missing message into "null", so the assertion fails with readable
        // text instead of throwing.
        assertTrue(String.valueOf(message.get()), String.valueOf(message.get()).contains("Please enter a name"));

        // a name: the task runs and the wizard goes on to the end page by itself
        onEdt(new Runnable() {
            public void run() {
                wizard.namePage.getJTextField().setText("  base1 ");
                wizard.next();
            }
        });
        // Polls up to 100 times, 50 ms apart, since the task page moves on without any call from
        // the test.
        for (int i = 0; i < 100 && wizard.getCurrentPage() != wizard.done; i++) {
            Thread.sleep(50);
        }
        assertSame(wizard.done, wizard.getCurrentPage());
        assertTrue(wizard.copied);
        // Reaching the end page does not confirm by itself; only finish on that page does.
        assertFalse(wizard.isConfirmed());

        // back goes to the name page, not to the task page
        onEdt(new Runnable() {
            public void run() {
                wizard.back();
            }
        });
        // The task page is skipped on the way back, so its task is not run a second time.
        assertSame(wizard.namePage, wizard.getCurrentPage());

        // finish is refused out of an end page
        onEdt(new Runnable() {
            public void run() {
                wizard.finish();
            }
        });
        assertFalse(wizard.isConfirmed());
        // The wizard is still not disposed, which shows that finish did not close it.
        assertTrue(wizard.isDisplayable());

        // forward again, then finish on the end page confirms and closes
        onEdt(new Runnable() {
            public void run() {
                // copied is already true, so only the page change is awaited this time.
                wizard.next();
            }
        });
        for (int i = 0; i < 100 && wizard.getCurrentPage() != wizard.done; i++) {
            Thread.sleep(50);
        }
        onEdt(new Runnable() {
            public void run() {
                wizard.finish();
            }
        });
        assertTrue(wizard.isConfirmed());
        // A confirmed finish disposes the dialog, so it is no longer displayable.
        assertFalse(wizard.isDisplayable());
        // The stored name is the trimmed text; the message shows it if the check fails.
        assertTrue(wizard.name, "base1".equals(wizard.name));
    }
}
