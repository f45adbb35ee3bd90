package org.brametro.janis.app.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;

/**
 * A dialog leading the user through pages, one at a time, with Back, Next, Finish and Cancel.
 * Each page says which page follows it (see {@link WizardPage#nextButton()}); the pages already
 * passed are kept so Back returns to them. Finish is offered on the end pages and confirms the
 * wizard; the subclasses give their results only when {@link #isConfirmed()}.
 * <p>
 * The first page is asked for ({@link #getStartPage()}) when the dialog is first shown, once the
 * subclass is fully built.
 * </p>
 */
@SuppressWarnings("serial")
public abstract class WizardDialog extends JDialog {

    private static final Logger logger = Logger.getLogger(WizardDialog.class);

    /**
     * Pages passed, most recent first: push and pop both work on the head.
     */
    private final Deque<WizardPage> history = new ArrayDeque<WizardPage>();

    private WizardPage currentPage;

    private boolean confirmed;

    /**
     * Set by the first setVisible(true), so the name, saved bounds and centering are applied only
     * once.
     */
    private boolean initialized;

    private JLabel jLabelTitle;

    private JPanel jPanelPage;

    private JButton jButtonBack;

    private JButton jButtonNext;

    private JButton jButtonFinish;

    private JButton jButtonCancel;

    private final ActionListener eventHandler = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            try {
                if (e.getSource() == jButtonBack) {
                    back();
                }
                else if (e.getSource() == jButtonNext) {
                    next();
                }
                else if (e.getSource() == jButtonFinish) {
                    finish();
                }
                else if (e.getSource() == jButtonCancel) {
                    cancel();
                }
            }
            catch (Throwable t) {
                JanisErrorHandler.catchError(t);
            }
        }
    };

    /**
     * initialize runs before the subclass constructor body, so it must not call getStartPage or
     * getDialogName; both wait for setVisible or start.
     */
    protected WizardDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        initialize();
    }

    protected WizardDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        initialize();
    }

    /**
     * The first page.
     */
    protected abstract WizardPage getStartPage();

    /**
     * The name of the dialog, under which its size and position are kept.
     */
    protected abstract String getDialogName();

    /**
     * Whether the user ended the wizard with Finish.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * The page shown, null before the dialog is first shown.
     */
    public WizardPage getCurrentPage() {
        return currentPage;
    }

    /**
     * Shows the first page, if not done yet. Called when the dialog is first shown; may be called
     * before to drive the wizard without showing it.
     */
    public void start() {
        // Only the first call shows a page; later calls, such as each setVisible(true), keep the
        // page the user is on.
        if (currentPage == null) {
            showPage(getStartPage());
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            if (!initialized) {
                initialized = true;
                // The name is set before Frames.initializeJDialog, since it is the key under which
                // size and position are kept.
                setName(getDialogName());
                Frames.initializeJDialog(this);
                // Centering on an owner that is not showing is skipped; the dialog then keeps its
                // location.
                if (getOwner() != null && getOwner().isShowing()) {
                    setLocationRelativeTo(getOwner());
                }
            }
            // start comes before super.setVisible, because for a modal dialog that call returns
            // only once the dialog is closed.
            start();
        }
        super.setVisible(visible);
    }

    /**
     * Goes to the page following the current one, unless it refuses.
     */
    public void next() {
        // Next with no page shown starts the wizard instead of moving on.
        if (currentPage == null) {
            start();
            return;
        }
        // On an end page that is not a task page, Next does nothing; Finish is the way out.
        if (currentPage.isEndPage() && !currentPage.isTaskPage()) {
            return;
        }
        WizardPage nextPage;
        try {
            nextPage = currentPage.nextButton();
        }
        catch (WizardPageException e) {
            // The page refused to go on: the reason is logged and shown, the page stays, and the
            // component it names gets the focus.
            Trace.user.info("Wizard " + getDialogName() + " : " + e.getMessage());
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            Component focus = e.getFocus();
            if (focus != null) {
                focus.requestFocusInWindow();
            }
            return;
        }
        // A null next page also keeps the current page, with nothing pushed on the history.
        if (nextPage == null) {
            return;
        }
        // The current page is pushed before the next one is shown, so Back returns to it.
        history.push(currentPage);
        showPage(nextPage);
    }

    /**
     * Goes back to the previous page.
     */
    public void back() {
        if (currentPage == null || history.isEmpty()) {
            return;
        }
        // Back is refused while a task is running.
        if (currentPage.isTaskPage() && currentPage instanceof WizardPageTask
                && ((WizardPageTask) currentPage).isRunning()) {
            return;
        }
        // The page being left is told first, before the previous page is taken from the history.
        currentPage.backButton();
        WizardPage previous = history.pop();
        // a task page is not gone back to: its task would run again
        while (previous.isTaskPage() && !history.isEmpty()) {
            previous = history.pop();
        }
        // If only task pages were left, the oldest of them is shown all the same, and the history
        // is then empty.
        showPage(previous);
    }

    /**
     * Ends the wizard, confirmed, on an end page.
     */
    public void finish() {
        if (currentPage == null || !currentPage.isEndPage()) {
            return;
        }
        Trace.user.info("Wizard " + getDialogName() + " : finish");
        // confirmed is set before dispose, so isConfirmed is true once the modal setVisible
        // returns.
        confirmed = true;
        dispose();
    }

    /**
     * Ends the wizard without confirming it.
     */
    public void cancel() {
        Trace.user.info("Wizard " + getDialogName() + " : cancel");
        // A task page is told to cancel, whether it is running or not, before the dialog goes.
        if (currentPage instanceof WizardPageTask) {
            ((WizardPageTask) currentPage).cancel();
        }
        confirmed = false;
        dispose();
    }

    @Override
    public void dispose() {
        // Size and position are saved on every way out: Finish, Cancel and closing the window.
        Frames.saveValues(this);
        super.dispose();
    }

    /**
     * Called by a task page when its task has ended: the wizard goes on.
     */
    void taskFinished(WizardPageTask page) {
        // Notices from a page no longer shown, or after the dialog is gone, are ignored.
        if (page != currentPage || !isDisplayable()) {
            return;
        }
        // Buttons are updated first, as the task no longer runs; a task page that is not an end
        // page then moves on by itself.
        updateButtons();
        if (!page.isEndPage()) {
            next();
        }
    }

    private void showPage(WizardPage page) {
        currentPage = page;
        // The page gets its dialog before display, so it can reach back to it from there.
        page.setWizardDialog(this);
        getJPanelPage().removeAll();
        getJPanelPage().add(page, BorderLayout.CENTER);
        try {
            // currentPage is already the new page; if display throws, the error is logged and
            // rethrown, and the finally block still sets the buttons and lays the page out.
            page.display();
        }
        catch (RuntimeException e) {
            logger.error("Wizard page display", e);
            throw e;
        }
        finally {
            updateButtons();
            getJPanelPage().revalidate();
            getJPanelPage().repaint();
        }
    }

    private void updateButtons() {
        // While a task runs only Cancel is enabled. Back needs a history, Next is never offered on
        // end or task pages, and Finish only on end pages.
        boolean running = currentPage instanceof WizardPageTask && ((WizardPageTask) currentPage).isRunning();
        boolean end = currentPage != null && currentPage.isEndPage();
        getJButtonBack().setEnabled(!running && !history.isEmpty());
        getJButtonNext().setEnabled(!running && !end && currentPage != null && !currentPage.isTaskPage());
        getJButtonFinish().setEnabled(!running && end);
        // Enter presses Finish on end pages and Next elsewhere.
        getRootPane().setDefaultButton(end ? getJButtonFinish() : getJButtonNext());
    }

    private void initialize() {
        // Closing the window goes through cancel, so it confirms nothing and tells a task page to
        // cancel.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        JPanel content = new JPanel(new BorderLayout());
        content.add(getJLabelTitle(), BorderLayout.NORTH);
        content.add(getJPanelPage(), BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JSeparator(), BorderLayout.NORTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(getJButtonBack());
        buttons.add(getJButtonNext());
        buttons.add(getJButtonFinish());
        buttons.add(getJButtonCancel());
        south.add(buttons, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        setContentPane(content);
        setSize(540, 400);
        WindowToolbox.addESCHandler(this);
        // With no page yet, only Cancel is enabled.
        updateButtons();
    }

    private JLabel getJLabelTitle() {
        if (jLabelTitle == null) {
            // The label takes the title when it is made; setTitle keeps it in step afterwards.
            jLabelTitle = new JLabel(getTitle());
            jLabelTitle.setName("JLabelTitle");
            Font font = jLabelTitle.getFont();
            jLabelTitle.setFont(font.deriveFont(Font.BOLD, font.getSize2D() + 4f));
            jLabelTitle.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        }
        return jLabelTitle;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // setTitle may come before the label exists; the label then picks up the title when it is
        // made.
        if (jLabelTitle != null) {
            jLabelTitle.setText(title);
        }
    }

    private JPanel getJPanelPage() {
        if (jPanelPage == null) {
            jPanelPage = new JPanel(new BorderLayout());
            jPanelPage.setName("JPanelPage");
            jPanelPage.setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 12));
        }
        return jPanelPage;
    }

    private JButton createButton(String text, String name, char mnemonic) {
        JButton button = new JButton(text);
        button.setName(name);
        button.setMnemonic(mnemonic);
        button.addActionListener(eventHandler);
        return button;
    }

    private JButton getJButtonBack() {
        if (jButtonBack == null) {
            jButtonBack = createButton("< Back", "JButtonBack", 'B');
        }
        return jButtonBack;
    }

    private JButton getJButtonNext() {
        if (jButtonNext == null) {
            jButtonNext = createButton("Next >", "JButtonNext", 'N');
        }
        return jButtonNext;
    }

    private JButton getJButtonFinish() {
        if (jButtonFinish == null) {
            jButtonFinish = createButton("Finish", "JButtonFinish", 'F');
        }
        return jButtonFinish;
    }

    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = createButton("Cancel", "JButtonCancel", 'C');
        }
        return jButtonCancel;
    }
}
