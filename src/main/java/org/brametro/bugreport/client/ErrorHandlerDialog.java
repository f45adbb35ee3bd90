/*
 * A Swing frame that queues reported problems (failed assertions and exceptions) and shows them
 * one at a time in a styled text pane, where the user can send each one as a bug report or move
 * on. catchError and assertionFailed may be called from any thread; they pass the work to the
 * event thread with invokeLater. There, pushAssertion or pushException builds a
 * ProblemInformations and pushProblem appends it to problemsInformationsList. The head of that
 * list is the problem on display; nextProblem drops it and shows the next one, or hides the frame
 * once the queue is empty. Sending builds a BugReport, starts a daemon BugReportSender thread, and
 * then advances the same way.
 */
package org.brametro.bugreport.client;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.brametro.bugreport.Application;
import org.brametro.bugreport.BugReport;
import org.brametro.bugreport.ErrorHandler;
import org.brametro.bugreport.ProblemInformations;
import org.brametro.bugreport.Trace;
import org.brametro.bugreport.VoluntaryInformations;
import org.brametro.tools.JavaInfo;
import org.brametro.tools.WindowToolbox;

/**
 * Error handler UI
 */
public class ErrorHandlerDialog extends javax.swing.JFrame implements ErrorHandler
{
    /**
     * Used in the frame title, in the versions section of the displayed text and in the
     * Application sent with each report.
     */
    private String applicationName;
    private String applicationVersion;
    /**
     * Supplies the icon, the server URL and the stored user details; read while the frame is built
     * and again each time a report is sent.
     */
    private ApplicationPreferences applicationPreferencesImpl;
    /**
     * True while a problem is on display; pushProblem redraws only when it is false, and
     * nextProblem clears it when the queue empties.
     */
    private boolean errorShowed = false;

    /**
     * Small interface to externalize persistence
     */
    public static interface ApplicationPreferences
    {
        ImageIcon getApplicationIcon();
        String getBugReportServerUrlStr();
        boolean retrievePromptUser();
        void storePromptUser(boolean promptUser);
        String retrieveUserName();
        void storeUserName(String userName);
        String retrieveUserEmail();
        void storeUserEmail(String userEmail);
    }
    
    private javax.swing.JPanel ivjJFrameContentPane = null;

    private java.awt.BorderLayout ivjJFrameContentPaneBorderLayout = null;

    private javax.swing.JPanel ivjJPanelButtons = null;

    private java.awt.FlowLayout ivjJPanelButtonsFlowLayout = null;

    private javax.swing.JScrollPane ivjJScrollPane = null;

    private javax.swing.JButton ivjJButtonNextClose = null;
    
    private javax.swing.JTextPane myJTextPane = null;

    /**
     * Dispatches clicks by comparing the event source with the two lazily built buttons; a source
     * matching neither is ignored.
     */
    class IvjEventHandler implements java.awt.event.ActionListener
    {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
            if (e.getSource() == ErrorHandlerDialog.this.getJButtonNextClose()) 
                connEtoC1(e);
            if (e.getSource() == ErrorHandlerDialog.this.getJButtonSendBugReport()) 
                connEtoC2();
        };
    };

    /**
     * One handler instance is registered on both buttons by initConnections.
     */
    private IvjEventHandler ivjEventHandler = new IvjEventHandler();

    private javax.swing.JButton ivjJButtonSendBugReport = null;

    private static final String STYLE_TITLE = "Title";
    private static final String STYLE_NORMAL = "Normal";
    private static final String STYLE_STACK_TRACE = "StackTrace";

    /**
     * Filled by createStyles at the start of initialize; updateDocument reads all three keys from
     * it.
     */
    private Map<String, AttributeSet> mapStyles = null;

    /**
     * Queue of pending problems in arrival order; its size decides the button label (Next or
     * Close) and the title.
     */
    private LinkedList<ProblemInformations> problemsInformationsList;
    
    /**
     * The frame is built hidden; it first appears when pushProblem queues a problem.
     */
    public ErrorHandlerDialog(String applicationName, String applicationVersion, ApplicationPreferences applicationPreferencesImpl)
    {
        this.applicationName = applicationName;
        this.applicationVersion = applicationVersion;
        this.applicationPreferencesImpl = applicationPreferencesImpl;
        this.problemsInformationsList = new LinkedList<ProblemInformations>();
        initialize();
    }

    /**
     * Publish an assertion failed
     * @param stackTrace 
     * @param message 
     * @see org.brametro.bugreport.ErrorHandler#assertionFailed(java.lang.String, java.lang.String)
     */
    public void assertionFailed(String stackTrace, String message)
    {
    	// Final copies let the anonymous Runnable capture the arguments.
    	final String stackTraceCopy = stackTrace;
    	final String messageCopy = message;
        // This method can be called from another thread
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                pushAssertion(stackTraceCopy, messageCopy);
            }
        });
        // The beep sounds at once on the calling thread, before the queued problem is displayed.
        getToolkit().beep();
    }

    /**
     * Publish an exception
     * @param throwable exception
     * @see org.brametro.bugreport.ErrorHandler#catchError(java.lang.Throwable)
     */
    public void catchError(final Throwable throwable)
    {
        // Logged on the calling thread, while display is deferred to the event thread.
        Trace.user.error("catchError:" + throwable.toString());
        // This method can be called from another thread
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                pushException(throwable);
            }
        });
        getToolkit().beep();
    }

    /**
     * Wraps the button handler so that any Throwable is printed by handleException instead of
     * escaping into the event thread.
     */
    private void connEtoC1(java.awt.event.ActionEvent arg1)
    {
        try
        {
            jButtonNextClose_ActionPerformed(arg1);
        }
        catch (java.lang.Throwable ivjExc)
        {
            handleException(ivjExc);
        }
    }

    /**
     * Same wrapping for the send action, which also covers errors from the user-information dialog
     * and from starting the sender thread.
     */
    private void connEtoC2()
    {
        try
        {
            onButtonSendBugReport();
        }
        catch (java.lang.Throwable ivjExc)
        {
            handleException(ivjExc);
        }
    }

    /**
     * Construit la liste des styles
     */
    private void createStyles()
    {
        // Title is 20-point bold, Normal keeps the pane's defaults, and StackTrace is 12-point
        // blue; updateDocument uses StackTrace for the versions section and the trace text as
        // well.
        mapStyles = new HashMap<String, AttributeSet>();
        SimpleAttributeSet attr;
        // Title
        attr = new SimpleAttributeSet();
        StyleConstants.setFontSize(attr, 20);
        StyleConstants.setBold(attr, true);
        mapStyles.put(STYLE_TITLE, attr);
        // Normal
        attr = new SimpleAttributeSet();
        mapStyles.put(STYLE_NORMAL, attr);
        // StackTrace
        attr = new SimpleAttributeSet();
        StyleConstants.setFontSize(attr, 12);
        StyleConstants.setForeground(attr, Color.BLUE);
        mapStyles.put(STYLE_STACK_TRACE, attr);
    }

    /**
     * Return the JButtonNextClose property value.
     * @return javax.swing.JButton
     */
    private javax.swing.JButton getJButtonNextClose()
    {
        // Starts labelled Close; pushProblem and nextProblem relabel it Next while more than one
        // problem is queued.
        if (ivjJButtonNextClose == null)
        {
            try
            {
                ivjJButtonNextClose = new javax.swing.JButton();
                ivjJButtonNextClose.setName("JButtonNextClose");
                ivjJButtonNextClose.setText("Close");
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjJButtonNextClose;
    }

    /**
     * Return the JButtonSendBugReport property value.
     * @return javax.swing.JButton
     */
    private javax.swing.JButton getJButtonSendBugReport()
    {
        // initialize makes this the frame's default button and gives it the mnemonic s.
        if (ivjJButtonSendBugReport == null)
        {
            try
            {
                ivjJButtonSendBugReport = new javax.swing.JButton();
                ivjJButtonSendBugReport.setName("JButtonSendBugReport");
                ivjJButtonSendBugReport.setText("Send bug report");
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjJButtonSendBugReport;
    }

    /**
     * Return the JFrameContentPane property value.
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJFrameContentPane()
    {
        // Building the pane also builds the button panel and the scroll pane, which in turn create
        // both buttons and the text pane.
        if (ivjJFrameContentPane == null)
        {
            try
            {
                ivjJFrameContentPane = new javax.swing.JPanel();
                ivjJFrameContentPane.setName("JFrameContentPane");
                ivjJFrameContentPane.setPreferredSize(new java.awt.Dimension(403, 300));
                ivjJFrameContentPane.setLayout(getJFrameContentPaneBorderLayout());
                ivjJFrameContentPane.setMaximumSize(new java.awt.Dimension(2147483647,2147483647));
                ivjJFrameContentPane.setMinimumSize(new java.awt.Dimension(403, 300));
                // The field is already assigned, so this getter call returns it instead of
                // building again.
                getJFrameContentPane().add(getJPanelButtons(), "South");
                getJFrameContentPane().add(getJScrollPane(), "Center");
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjJFrameContentPane;
    }

    /**
     * Return the JFrameContentPaneBorderLayout property value.
     * @return java.awt.BorderLayout
     */
    private java.awt.BorderLayout getJFrameContentPaneBorderLayout()
    {
        // Builds a border layout with no gaps between the regions.
        java.awt.BorderLayout ivjJFrameContentPaneBorderLayout = null;
        try
        {
            ivjJFrameContentPaneBorderLayout = new java.awt.BorderLayout();
            ivjJFrameContentPaneBorderLayout.setVgap(0);
            ivjJFrameContentPaneBorderLayout.setHgap(0);
        }
        catch (java.lang.Throwable ivjExc)
        {
            handleException(ivjExc);
        }
        return ivjJFrameContentPaneBorderLayout;
    }

    /**
     * Return the JPanelButtons property value.
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJPanelButtons()
    {
        // Send bug report is added first, so it sits left of Close in the right-aligned row.
        if (ivjJPanelButtons == null)
        {
            try
            {
                ivjJPanelButtons = new javax.swing.JPanel();
                ivjJPanelButtons.setName("JPanelButtons");
                ivjJPanelButtons.setLayout(getJPanelButtonsFlowLayout());
                ivjJPanelButtons.add(getJButtonSendBugReport());
                getJPanelButtons().add(getJButtonNextClose(), getJButtonNextClose().getName());
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjJPanelButtons;
    }

    /**
     * Return the JPanelButtonsFlowLayout property value.
     * @return java.awt.FlowLayout
     */
    private java.awt.FlowLayout getJPanelButtonsFlowLayout()
    {
        // Right alignment keeps the buttons at the right edge of the frame.
        java.awt.FlowLayout ivjJPanelButtonsFlowLayout = null;
        try
        {
            ivjJPanelButtonsFlowLayout = new java.awt.FlowLayout();
            ivjJPanelButtonsFlowLayout.setAlignment(java.awt.FlowLayout.RIGHT);
        }
        catch (java.lang.Throwable ivjExc)
        {
            handleException(ivjExc);
        }
        return ivjJPanelButtonsFlowLayout;
    }

    /**
     * Return the JScrollPane property value.
     * @return javax.swing.JScrollPane
     */
    private javax.swing.JScrollPane getJScrollPane()
    {
        // The scroll pane hosts the text pane so that long traces can be scrolled.
        if (ivjJScrollPane == null)
        {
            try
            {
                ivjJScrollPane = new javax.swing.JScrollPane();
                ivjJScrollPane.setName("JScrollPane");
                ivjJScrollPane.setPreferredSize(new java.awt.Dimension(403, 300));
                ivjJScrollPane.setMinimumSize(new java.awt.Dimension(403, 300));
                getJScrollPane().setViewportView(getMyJTextPane());
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjJScrollPane;
    }

    /**
     * Return the JTextPane	property value.
     * @return javax.swing.JTextPane
     */
    private javax.swing.JTextPane getMyJTextPane()
    {
        // The subclass lets the pane fill the viewport but grow wider than it. It tracks viewport
        // width only while it is narrower than its parent, and setSize raises any narrower width
        // to the parent's. With a parent 600 wide, a requested width of 400 becomes 600, while 900
        // stays 900 and scrolls horizontally.
        if (myJTextPane == null)
        {
            try
            {
                myJTextPane = new javax.swing.JTextPane()
                {
                    public boolean getScrollableTracksViewportWidth()
                    {
                        return getSize().width < getParent().getSize().width;
                    }
                    public void setSize(Dimension d)
                    {
                        if (d.width < getParent().getSize().width)
                        {
                            d.width = getParent().getSize().width;
                        }
                        super.setSize(d);
                    }
                };
                myJTextPane.setName("JTextPane");
                myJTextPane.setDocument(new javax.swing.text.DefaultStyledDocument());
                myJTextPane.setPreferredSize(new java.awt.Dimension(1500, 300));
                myJTextPane.setBounds(0, 0, 1500, 118);
                // Read-only, since the pane only displays problem details.
                myJTextPane.setEditable(false);
                myJTextPane.setMinimumSize(new java.awt.Dimension(1500, 300));
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return myJTextPane;
    }

    /**
     * Handle an exception
     * @param exception exception
     */
    private void handleException(java.lang.Throwable exception)
    {
        // Prints to standard error rather than logging, and is used by every getter and wrapper in
        // this class.
        System.err.println("--------- UNCAUGHT EXCEPTION ---------");
        System.err.println(exception);
        exception.printStackTrace(System.err);
    }

    /**
     * Initializes connections
     */
    private void initConnections() throws java.lang.Exception
    {
        // The getters create the buttons if needed, so this works in any order relative to
        // building the content pane.
        getJButtonNextClose().addActionListener(ivjEventHandler);
        getJButtonSendBugReport().addActionListener(ivjEventHandler);
    }

    /**
     * Initializes the class.
     */
    private void initialize()
    {
        try
        {
            createStyles();
            setName("ErrorHandlerDialog");
            // Closing from the title bar disposes the frame, while the Close button only hides it
            // through nextProblem.
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            setVisible(false);
            if (applicationPreferencesImpl != null && applicationPreferencesImpl.getApplicationIcon() != null)
            {
                setIconImage(applicationPreferencesImpl.getApplicationIcon().getImage());
            }
            setBounds(new java.awt.Rectangle(0, 0, 460, 300));
            setSize(632, 300);
            setTitle(applicationName+" error");
            setContentPane(getJFrameContentPane());
            getRootPane().setDefaultButton(ivjJButtonSendBugReport);
            ivjJButtonSendBugReport.setMnemonic('s');
            initConnections();
        }
        catch (java.lang.Throwable ivjExc)
        {
            handleException(ivjExc);
        }
        WindowToolbox.centerWindowOnScreen(this);
        /* Add support for the Esc key */
        WindowToolbox.addESCHandler(this);
    }

    /**
     * Both Next and Close lead here; the label only reflects how many problems remain.
     */
    public void jButtonNextClose_ActionPerformed(java.awt.event.ActionEvent actionEvent)
    {
        nextProblem();
    }

    /**
     * Entry point for test
     * 
     * @param args
     *            an array of command-line arguments
     */
    public static void main(java.lang.String[] args)
    {
        // Demonstration run with stub preferences that never store anything and always ask the
        // user for details. The process exits on windowClosed, which follows disposal from the
        // title bar, since the Close button only hides the frame.
        try
        {
            // Set System L&F
            javax.swing.UIManager
                    .setLookAndFeel(javax.swing.UIManager
                            .getSystemLookAndFeelClassName());
            ApplicationPreferences emptyAppPrefImpl = new ApplicationPreferences()
            {
                public ImageIcon getApplicationIcon()
                {
                    return null;
                }
                public String getBugReportServerUrlStr()
                {
                    return "http://localhost:8080/bugs";
                }
                public boolean retrievePromptUser()
                {
                    return true;
                }
                public void storePromptUser(boolean promptUser)
                {
                }
                public String retrieveUserName()
                {
                    return "Jane Doe";
                }
                public void storeUserName(String userName)
                {
                }
                public String retrieveUserEmail()
                {
                    return "no@mail.example";
                }
                public void storeUserEmail(String userEmail)
                {
                }
            };
            ErrorHandlerDialog aErrorHandlerDialog;
            aErrorHandlerDialog = new ErrorHandlerDialog("TestApplication",
                    "1.0", emptyAppPrefImpl);
            aErrorHandlerDialog.pack();
            WindowToolbox.centerWindowOnScreen(aErrorHandlerDialog);
            aErrorHandlerDialog.addWindowListener(new java.awt.event.WindowAdapter()
            {
                public void windowClosed(java.awt.event.WindowEvent e)
                {
                    System.exit(0);
                }
            });
            // Queues a sample exception, which makes the frame appear.
            aErrorHandlerDialog.catchError(new javax.swing.text.BadLocationException("test", -1));
        }
        catch (Throwable exception)
        {
            exception.printStackTrace(System.out);
        }
    }

    /**
     * Requires a non-empty queue. With three queued, the head is dropped, the new head is shown
     * and two remain, so the label reads Next; with two queued, one remains and it reads Close.
     * With one queued it is dropped and the frame is hidden.
     */
    private void nextProblem()
    {
        if (problemsInformationsList.size()>1)
        {
            problemsInformationsList.removeFirst();
            updateDocument(problemsInformationsList.getFirst());
            if (problemsInformationsList.size() == 1)
            {
                getJButtonNextClose().setText("Close");
            }
            else
            {
                getJButtonNextClose().setText("Next");
            }
        }
        else
        {
            problemsInformationsList.removeFirst();
            // Cleared so that the next pushProblem redraws the pane with the new head.
            errorShowed = false;
            setVisible(false);
        }
        updateTitle();
    }
    
    /**
     * Action called when user press Send Bug Report button
     */
    public void onButtonSendBugReport()
    {
        // Does nothing when the queue is empty. The stored name and email are the defaults, and
        // they are replaced only when the prompt dialog returns a non-null result.
        if (problemsInformationsList.isEmpty() == false)
        {
        	boolean promptUser = applicationPreferencesImpl.retrievePromptUser();
            VoluntaryInformations userInformations = new VoluntaryInformations();
            userInformations.setName(applicationPreferencesImpl.retrieveUserName());
            userInformations.setEmail(applicationPreferencesImpl.retrieveUserEmail());
            if (promptUser)
            {
                try
                {
                    // Display prompt panel
                    UserInformationsDialog aUserInformationsDlg = new UserInformationsDialog(this, true, applicationPreferencesImpl);
                    java.awt.Insets insets = aUserInformationsDlg.getInsets();
                    // Grows the dialog by its border insets so the content keeps its size; 300 by
                    // 200 with insets top 30 and 5 elsewhere becomes 310 by 235.
                    aUserInformationsDlg.setSize(aUserInformationsDlg.getWidth() + insets.left + insets.right, aUserInformationsDlg.getHeight() + insets.top + insets.bottom);
                    aUserInformationsDlg.setVisible(true);
                    VoluntaryInformations newUserInformations = aUserInformationsDlg.getResult();
                    if (newUserInformations != null)
                    {
                        // let user cancel
                        userInformations = newUserInformations;
                    }
                }
                catch (java.lang.Throwable ivjExc)
                {
                    handleException(ivjExc);
                }
            }
            // Send the current bugReport
            ProblemInformations problemInformations = problemsInformationsList.getFirst();
            sendBugReport(problemInformations, userInformations);
        }
    }
        
    /**
     * An assertion has no Throwable, so each field is set separately, including a snapshot of the
     * trace buffer and the system properties taken now.
     */
    private void pushAssertion(String stackTrace, String message)
    {
        // Retrieve informations
        String title = "Assertion failed !";
        String traceBuffer = Trace.getBufferContent();
        // Build a new problem informations element
        ProblemInformations newElement = new ProblemInformations();
        newElement.setTitle(title);
        newElement.setMessage(message);
        newElement.setStackTrace(stackTrace);
        newElement.setTraceBuffer(traceBuffer);
        newElement.setSystemProperties(ProblemInformations.retrieveSystemProperties());
        // Push it
        pushProblem(newElement);
    }

    /**
     * The ProblemInformations constructor takes its details from the throwable, along with the
     * current trace buffer.
     */
    private void pushException(Throwable throwable)
    {
        // Build a new problem informations element
        ProblemInformations newElement = new ProblemInformations(throwable, Trace.getBufferContent());
        // Push it
        pushProblem(newElement);
    }
    
    /**
     * New problems go to the tail, and the pane is redrawn only when nothing is shown, so a
     * problem arriving while another is displayed waits its turn. The frame is made visible on
     * every push.
     */
    private void pushProblem(ProblemInformations newElement)
    {
        // Push the new element
        problemsInformationsList.addLast(newElement);
        // Update user interface
        updateTitle();
        if (errorShowed == false)
        {
            updateDocument(problemsInformationsList.getFirst());
            errorShowed = true;
        }
        if (problemsInformationsList.size() > 1)
        {
            getJButtonNextClose().setText("Next");
        }
        else
        {
            getJButtonNextClose().setText("Close");
        }
        setVisible(true);
    }
    
    /**
     * Daemon status keeps a slow upload from holding the JVM open. The dialog advances at once
     * without waiting for the server's reply, which BugReportSender shows on its own.
     */
    private void sendBugReport(ProblemInformations pbInfos, 
    		VoluntaryInformations userInfos)
    {
    	BugReport bugReport = new BugReport();
    	Application application = new Application();
        application.setName(applicationName);
        application.setVersion(applicationVersion);
        bugReport.setApplication(application);
        bugReport.setProblemInfos(pbInfos);
        bugReport.setVoluntaryInfos(userInfos);
        String bugReportServerUrlStr = applicationPreferencesImpl.getBugReportServerUrlStr(); 
    	Thread senderThread = new Thread(new BugReportSender(bugReportServerUrlStr, bugReport), "BugReportSender");
        senderThread.setDaemon(true);
        senderThread.start();
        nextProblem();
    }

    /**
     * Update the error pane with informations
     * 
     * @param info details to add to the document style
     */
    private void updateDocument(ProblemInformations info)
    {
        // A fresh document replaces the old one on each call. Sections run in order: title,
        // message and a blank line if there is a message, versions, stack trace, and execution
        // trace if there is one.
        AttributeSet titleStyle = mapStyles.get(STYLE_TITLE);
        AttributeSet normalStyle = mapStyles.get(STYLE_NORMAL);
        AttributeSet stackTraceStyle = mapStyles.get(STYLE_STACK_TRACE);
        
  
        DefaultStyledDocument doc = new DefaultStyledDocument();
        String versions = applicationName+" "+applicationVersion+"\n"+
        	JavaInfo.getJavaString()+"\n"+
        	JavaInfo.getOSString()+"\n"+
            JavaInfo.getVirtualMachineString();
        try
        {
            doc.insertString(doc.getLength(), info.getTitle() + "\n", titleStyle);
            if (info.getMessage() != null)
            {
                doc.insertString(doc.getLength(), info.getMessage() + "\n\n", normalStyle);
            }
            doc.insertString(doc.getLength(), "Versions :\n", normalStyle);
            // Versions text joins the application name and version with the Java, operating system
            // and virtual machine strings, one per line.
            doc.insertString(doc.getLength(), versions+"\n\n", stackTraceStyle);
            doc.insertString(doc.getLength(), "Stack trace :\n", normalStyle);
            doc.insertString(doc.getLength(), info.getStackTrace(), stackTraceStyle);
            if (info.getTraceBuffer() != null)
            {
                doc.insertString(doc.getLength(), "Execution trace :\n", normalStyle);
                doc.insertString(doc.getLength(), info.getTraceBuffer(), stackTraceStyle);
            }
        }
        catch (BadLocationException e)
        {
            handleException(e);
        }
        getMyJTextPane().setStyledDocument(doc);
        errorShowed = true;
    }

    /**
     * Set title as <tt>
     * ApplicationName : <NumberErrors> errors 
     * </tt>
     * Set title to <tt>ApplicationName error</tt> if at most one error
     */
    private void updateTitle()
    {
        // For example three queued gives "App : 3 errors", while zero or one gives "App error".
        int nbErrors = problemsInformationsList.size();
        if (nbErrors <= 1)
        {
            setTitle(applicationName+" error");
        }
        else 
        {
            setTitle(applicationName+" : "+Integer.toString(nbErrors)+" errors");
        }
    }
}
