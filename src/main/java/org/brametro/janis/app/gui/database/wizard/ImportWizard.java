/*
 * Runs a multi-page dialog that collects what a data import needs and turns it into an
 * ImportParameters. Pages are created lazily by their getters and chained through nextButton:
 * welcome, source files, format, then a library name only for formats that need an evaluation.
 * Next comes an existing base, or a new base whose directory, base root and label are asked in
 * turn, and finally a summary page. Each page writes its choice into wizard fields that later
 * pages read, so the page order is what guarantees those fields are set when used. The summary
 * page builds the result, getResult exposes it only after confirmation, and launchImport validates
 * it and runs the import on a background thread with a progress window.
 */
package org.brametro.janis.app.gui.database.wizard;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.brametro.janis.app.gui.database.ImportProgressFrame;
import org.brametro.janis.app.gui.wizard.WizardDialog;
import org.brametro.janis.app.gui.wizard.WizardPage;
import org.brametro.janis.app.gui.wizard.WizardPageDirectory;
import org.brametro.janis.app.gui.wizard.WizardPageException;
import org.brametro.janis.app.gui.wizard.WizardPageRadioButtons;
import org.brametro.janis.app.gui.wizard.WizardPageText;
import org.brametro.janis.app.gui.wizard.WizardPageTextField;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.tools.AvailableFormatIds;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParameters;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.janis.format.tools.ImportParametersChecker;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.brametro.tools.FileToolbox;

public class ImportWizard extends WizardDialog
{
    private WizardPage                   pageWelcome           = null;
    private WizardPage                   pageSourceFiles       = null;
    private WizardPage                   pageFormat            = null;
    private WizardPage                   pageEvaluationName    = null;
    private WizardPage                   pageExistingOrNewBase = null;
    private WizardPage                   pageExistingBase      = null;
    private WizardPage                   pageNewBase           = null;
    
    private WizardPage                   pageBaseRoot          = null;
    private WizardPage                   pageBaseLabel         = null;
    private WizardPage                   pageDone              = null;
    
    /**
     * Set through setSourceFiles; the base root page's initial path and buildImportParameters both
     * read it and assume it is non-null.
     */
    private File[]                       sourceFiles           = null;
    private FormatId                     formatId              = null;
    private String                       evaluationName        = null;
    /**
     * Only set on the new-base path, where it holds the H2 connection properties later passed into
     * the LocalBaseId.
     */
    private JDBCConnectionProperties     dbConnProps           = null;
    private File                         baseRoot              = null;
    private BaseId                       baseId                = null;
    
    // result is returned only if wizard has been confirmed
    private ImportParameters             result                = null;
    
    // cache some data
    private final static FormatId[] availableFormatIds        = AvailableFormatIds.getFormatIds(); 
    
    public ImportWizard(Dialog owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }
    
    public ImportWizard(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }
    
    protected WizardPage getStartPage()
    {
        return getPageWelcome();
    }
    
    protected String getDialogName()
    {
        return "ImportWizardDialog";
    }
    
    /**
     * Called when the summary page is displayed; relies on formatId, baseId and sourceFiles having
     * been set by earlier pages. The evaluation name is copied only when the format needs one, so
     * a name typed before going back and choosing another format is ignored. Example: three source
     * files give three ImportFileParametersFile entries.
     */
    private ImportParameters buildImportParameters()
    {
        ImportParameters ip = new ImportParameters();
        ip.setCommonFormat(formatId);
        if (formatId.needEvaluation())
        {
            ip.setCommonEvaluationsName(evaluationName);
        }
        ip.setBaseId(baseId);
        
        ip.setMonoThreaded(false);
        
        for(int i = 0 ; i < sourceFiles.length ; i++)
        {
            ImportFileParameters fp = new ImportFileParametersFile(sourceFiles[i]);
            ip.addFile(fp);
        } // for(i)
        
        return ip;
    }

    
    private WizardPage getPageBaseLabel()
    {
        if (pageBaseLabel == null)
        {
            pageBaseLabel = new WizardPageTextField(false)
            {
                public String getQuestion()
                {
                    return "Please enter a name for this new base";
                }
                
                public String getExplanation()
                {
                    return "Name is not stored in base, it is just used in Janis";
                }
                
                public WizardPage nextButton(String choice) throws WizardPageException
                {
                    // A blank or whitespace-only label keeps the user on this page.
                    String baseName = choice.trim();
                    if (baseName.length() <= 0) throw new WizardPageException("Please enter a name", this);
                    
                    try
                    {
                        // baseRoot is always set by the base root page, which is the only page
                        // that leads here. The canonical form stores the root as an absolute,
                        // normalized path.
                        String rootPathStr = baseRoot.getCanonicalPath();
                        // Combines the label, the H2 connection properties from the new-base page
                        // and the root path into the identifier used by the import.
                        baseId = new LocalBaseId(baseName, dbConnProps, rootPathStr);
                    }
                    catch(IOException e)
                    {
                        throw new WizardPageException(e.toString(), this);
                    }
                    
                    return getPageDone();
                }
            };
        }
        return pageBaseLabel;
    }

    private WizardPage getPageBaseRoot()
    {
        if (pageBaseRoot == null)
        {
            pageBaseRoot = new WizardPageDirectory(false, 1)
            {
                public String getQuestion()
                {
                    return "Enter 'Base root' directory";
                }
                
                public String getExplanation()
                {
                    return "All file paths wich will be stored in Janis base will be relative to this directory"
                            + " so select the top-most directory which contains all files you have selected for this import"
                            + " and other data files you may import later";
                }
                
                public File getInitialPath()
                {
                    // With no source files there is nothing to guess from, so no initial directory
                    // is offered.
                    if (sourceFiles.length <= 0) return null;
                    
                    // Starts from the first file's parent directory and narrows it against each
                    // further file with FileToolbox.getCommonRoot; a null result ends the loop and
                    // is returned as "no suggestion".
                    File guessRoot = sourceFiles[0].getParentFile();
                    for(int i = 1 ; i < sourceFiles.length ; i++)
                    {
                        guessRoot = FileToolbox.getCommonRoot(guessRoot, sourceFiles[i]);
                        if (guessRoot == null) break;
                    }
                    return guessRoot;
                }
                
                public WizardPage nextButton(File selection) throws WizardPageException
                {
                    if (!selection.exists()) throw new WizardPageException("Base root must exist", this);
                    
                    if (!selection.isDirectory()) throw new WizardPageException("Base root must be a directory", this);
                    
                    try
                    {
                        // Called only so an unresolvable path fails here with a message; the value
                        // is discarded and the label page resolves it again.
                        selection.getCanonicalPath();
                    }
                    catch(IOException e)
                    {
                        throw new WizardPageException(e.toString(), this);
                    }
                    
                    baseRoot = selection;
                    return getPageBaseLabel();
                }
            };
        }
        return pageBaseRoot;
    }

    private WizardPage getPageDone()
    {
        if (pageDone == null)
        {
            pageDone = new WizardPageText(true)
            {
                public void display()
                {
                    // The result is rebuilt each time the page is shown, so it reflects any
                    // choices changed after going back.
                    result = buildImportParameters();
                    super.display();
                }
                
                public String getText()
                {
                    if (result != null)
                    {
                        int nbSourceFiles = result.getFilesCount(); 
                        return "Your are ready to import "+nbSourceFiles+" "+formatId.getShortDescription()+" file"+ (nbSourceFiles > 1 ? "s" : "") +" in base '"+ baseId +"'" +
                        		"\nClick finish to launch import";
                    }
                    else
                    {
                        return "Failed";
                    }
                }
                
                public void backButton()
                {
                    // Clears the result on going back, so an outdated set of parameters cannot be
                    // returned if the wizard later ends elsewhere.
                    result = null;
                    super.backButton();
                }
                
                public WizardPage nextButton()
                {
                    // Nothing follows the summary page, so reaching nextButton here is treated as
                    // a programming error.
                    throw new IllegalStateException();
                }
            };
        }
        return pageDone;
    }

    private WizardPage getPageEvaluationName()
    {
        if (pageEvaluationName == null)
        {
            pageEvaluationName = new WizardPageTextField(false)
            {
                public String getQuestion()
                {
                    return "Enter library name";
                }
                
                public String getExplanation()
                {
                    return "If data files you have selected comes from different librairies do import in multiple steps";
                }
                
                public WizardPage nextButton(String choice) throws WizardPageException
                {
                    String name = choice.trim();
                    if (name.length() <= 0) throw new WizardPageException("Please enter a name", this);
                    
                    evaluationName = name;
                    return getPageExistingOrNewBase();
                }
            };
        }
        return pageEvaluationName;
    }

    private WizardPage getPageExistingBase()
    {
        if (pageExistingBase == null)
        {
            pageExistingBase = new WizardPageRadioButtons(false)
            {
                // Built once on first use from the connection pool and then cached for the page's
                // lifetime. This keeps choice indices aligned with the array shown, but bases
                // registered afterwards do not appear.
                List<BaseId> baseIds = null;
                
                private List<BaseId> getBaseIds()
                {
                    if (baseIds == null)
                    {
                        baseIds = new ArrayList<BaseId>();
                        Set<JanisConnectionId> connectionIds = JanisConnectionsPool.getInstance().getConnectionsIds(JanisConnectionsPool.ANY_STATE);
                        for(JanisConnectionId connId : connectionIds)
                        {
                            if (connId instanceof BaseId) baseIds.add((BaseId)connId);
                        }
                    }
                    return baseIds;
                }
                
                public void display()
                {
                    super.display();
                }

                public String getQuestion()
                {
                    return "Select base";
                }
                
                public Object[] getChoices()
                {
                    List<BaseId> al = getBaseIds();
                    return (al.toArray(new BaseId[al.size()]));
                }
                
                public String getExplanation()
                {
                    return "Please ensure you have write access to base you select";
                }
                
                public WizardPage nextButton(int choice)
                {
                    // The getBaseIds call fills the cache before the next line reads baseIds
                    // directly.
                    if ((choice >= 0) && (choice < getBaseIds().size()))
                    {
                        baseId = baseIds.get(choice);
                        return getPageDone();
                    }
                    else
                    {
                        throw new IllegalStateException("Unexpected choice");
                    }
                }
            };
        }
        return pageExistingBase;
    }

    private WizardPage getPageExistingOrNewBase()
    {
        if (pageExistingOrNewBase == null)
        {
            pageExistingOrNewBase = new WizardPageRadioButtons(false)
            {
                public String getQuestion()
                {
                    return "In which base do you want to import data you have selected";
                }
                
                public Object[] getChoices()
                {
                    return (new Object[] { "an existing base", "a new base" });
                }
                
                public String getExplanation()
                {
                    return "If you want to add to data to an existing base please ensure you have write access to it";
                }
                
                public WizardPage nextButton(int choice)
                {
                    // Indices follow the order of the two-entry choices array: 0 is an existing
                    // base, 1 is a new base.
                    switch(choice)
                    {
                        case 0 : return getPageExistingBase();
                        case 1 : return getPageNewBase();
                        default : throw new IllegalStateException("Unexpected choice");
                    }
                }
            };
        }
        return pageExistingOrNewBase;
    }

    WizardPage getPageFormat()
    {
        if (pageFormat == null)
        {
            pageFormat = new WizardPageRadioButtons(false)
            {
                public String getQuestion()
                {
                    return "Select format of source files you have selected";
                }
                
                public Object[] getChoices()
                {
                    Object[] result = new Object[availableFormatIds.length];
                    for(int i = 0 ; i < result.length ; i++)
                    {
                        result[i] = availableFormatIds[i].getShortDescription();
                    }
                    return result;
                }
                
                public String getExplanation()
                {
                    return "If your source files use multiple format please import in several steps";
                }
                
                public WizardPage nextButton(int choice)
                {
                    // An index outside the format array means the page and the array disagree,
                    // which is treated as a programming error rather than a user error.
                    if ((choice >= 0) && (choice < availableFormatIds.length))
                    {
                        formatId = availableFormatIds[choice];
                    }
                    else
                    {
                        throw new IllegalStateException("Unexpected choice");
                    }
                    
                    // Formats that need an evaluation insert the library-name page; the others go
                    // straight to the base choice.
                    if (formatId.needEvaluation()) 
                    {
                        return getPageEvaluationName();
                    }
                    else
                    {
                        return getPageExistingOrNewBase();
                    }
                }
            };
        }
        return pageFormat;
    }

    private WizardPage getPageNewBase()
    {
        if (pageNewBase == null)
        {
            pageNewBase = new WizardPageDirectory(false, 1)
            {
                public String getQuestion()
                {
                    return "Enter path where you want to create your new Janis base\nYou can select an existing empty directory of type path of a new one which will be created";
                }

                public String getExplanation()
                {
                    return "Database files will be created in this directory";
                }
                
                public WizardPage nextButton(File selection) throws WizardPageException
                {
                    // A missing directory and its parents are created right away, and stay in
                    // place even if the user later goes back or cancels.
                    if (!selection.exists())
                    {
                        boolean success = selection.mkdirs();
                        if (!success) throw new WizardPageException("Can't create directory(ies)\nPlease ensure you have write access", this);
                    }
                    
                    try
                    {
                        // Example: selecting /home/u/base gives the URL "jdbc:h2:/home/u/base"
                        // followed by the platform separator and "db". Credentials are fixed
                        // values.
                        String h2JdbcUrl = "jdbc:h2:"+selection.getCanonicalPath()+File.separator+"db";
                        dbConnProps = new JDBCConnectionProperties();
                        dbConnProps.setProperty("url", h2JdbcUrl);
                        dbConnProps.setProperty("user", "janis");
                        dbConnProps.setProperty("password", "janis");
                        
                        return getPageBaseRoot();
                    }
                    catch(IOException e)
                    {
                        throw new WizardPageException(e.toString(), this);
                    }
                }
            };   
        }
        return pageNewBase;
    }
    
    private WizardPage getPageSourceFiles()
    {
        if (pageSourceFiles == null)
        {
            pageSourceFiles = new PageSourceFiles(this);
        }
        return pageSourceFiles;
    }

    private WizardPage getPageWelcome()
    {
        if (pageWelcome == null)
        {
            pageWelcome = new WizardPageText(false)
            {
                public String getText()
                {
                    return "This wizard will guide you importing new data in an existing or new Janis base";
                }
                
                public WizardPage nextButton()
                {
                    return getPageSourceFiles();
                } 
            };
        }
        return pageWelcome;
    }
    
    public ImportParameters getResult()
    {
        // Cancelling returns null even when the summary page has already built a result.
        return isConfirmed() ? result : null;
    }
    
    public static void launchImport(ImportParameters importParameters, JFrame parentFrame)
    {
        // A null argument, as getResult returns on cancel, starts nothing.
        if (importParameters == null) return;

        ImportParametersChecker checker = new ImportParametersChecker();
        // A non-null string lists the problems; it is shown to the user and the import is not
        // started.
        String problems = checker.check(importParameters);
        if (problems != null)
        {
            JOptionPane.showMessageDialog(parentFrame, problems, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        ImportProgressFrame importProgressFrame = new ImportProgressFrame();
        Import engine = new Import();
        engine.setParameters(importParameters);
        engine.addListener(importProgressFrame);
        // The engine runs on its own named thread, one step below normal priority. The progress
        // frame is registered as a listener and given the thread before either is started, so it
        // sees the import from its first event.
        Thread importThread = new Thread(engine, "ImportEngine");
        importThread.setPriority(Thread.NORM_PRIORITY - 1);
        importProgressFrame.setImportEngine(importThread, engine);
        importProgressFrame.start();
        importThread.start();
    }
    
    void setSourceFiles(File[] newSourceFiles)
    {
        sourceFiles = newSourceFiles;
    }
    
    /**
     * Standalone entry point for showing the wizard without a parent window; closing the window
     * exits the JVM, and the collected result is not used.
     */
    public static void main(String[] args)
    {
        try
        {
            ImportWizard aWizard = new ImportWizard((JFrame)null, "Import wizard", false);
            aWizard.setModal(true);
            aWizard.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    System.exit(0);
                }
            });
            // Enlarges the dialog by its border insets so the content area keeps its size after
            // decoration.
            Insets insets = aWizard.getInsets();
            aWizard.setSize(aWizard.getWidth() + insets.left + insets.right, aWizard.getHeight()
                    + insets.top + insets.bottom);
            aWizard.setVisible(true);
        }
        catch (Throwable exception)
        {
            System.err.println("Exception occurred in main() of javax.swing.JDialog");
            exception.printStackTrace(System.out);
        }
    }
}
