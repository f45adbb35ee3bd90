/*
 * Runs a Swing wizard that asks where each Janis part (ENDF/NUBASE, EXFOR, CINDA) should be read
 * from: the DVD drive or a directory on the hard drive. It can copy the chosen parts from the DVD
 * to disk, and it produces a connection id for the resulting bases. Each page's nextButton stores
 * the user's answer in fields of the enclosing dialog and returns the page to show next, so these
 * callbacks alone form the page graph. The location fields hold one of three codes (none, hard
 * drive, DVD), and the summary text, the copy list and the connection builders all read them
 * later. The result is built when the final page is displayed, and getResultConnectionId hands it
 * out only once the dialog is confirmed.
 */
package org.brametro.janis.app.gui.connection.wizard;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.brametro.janis.app.gui.wizard.WizardDialog;
import org.brametro.janis.app.gui.wizard.WizardPage;
import org.brametro.janis.app.gui.wizard.WizardPageCheckBoxes;
import org.brametro.janis.app.gui.wizard.WizardPageDirectory;
import org.brametro.janis.app.gui.wizard.WizardPageException;
import org.brametro.janis.app.gui.wizard.WizardPageRadioButtons;
import org.brametro.janis.app.gui.wizard.WizardPageTask;
import org.brametro.janis.app.gui.wizard.WizardPageText;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.database.local.cinda.CINDABaseId;
import org.brametro.janis.database.local.exfor.EXFORBaseId;
import org.brametro.janis.database.union.UnionBaseId;
import org.brametro.jdbc.DBConnectionProperties;
import org.brametro.jdbc.JDBCConnectionProperties;

/**
 * Wizard that sets up Janis bases read from the DVD, from a copy of it on the hard drive, or from
 * a mix of both, and builds the matching connection id. Each page is created lazily on first
 * request and then cached, so going Back and Next reuses the same page object; only the copy
 * page is rebuilt each time it is reached. The answers are
 * kept in the fields below, and the pages read them when they are shown or left.
 */
public class ConnectionWizardDVD extends WizardDialog
{
    /**
     * Page caches. Each getter fills its field on the first call and returns the same object
     * afterwards, so anything a page keeps, such as the last selection, survives going Back and
     * Next. Only pageInstallDVD is also reset to null outside its own getter, which forces that
     * page to be rebuilt.
     */
    private WizardPage pageWelcome = null;
    private WizardPage pageAlreadyCopiedQuestion = null;
    private WizardPage pageAlreadyCopiedHDLocation = null;
    private WizardPage pageWhichPart = null;
    private WizardPage pageCopyChoiceDVD_ENDFNUBASE = null;
    private WizardPage pageCopyChoiceDVD_CINDA = null;
    private WizardPage pageCopyChoiceDVD_EXFOR = null;
    private WizardPage pageDVDRomDrive = null;
    private WizardPage pageHDLocation = null;
    private WizardPage pageSummary = null;
    private WizardPage pageInsertDVD = null;
    private WizardPage pageInstallDVD = null;
    private WizardPage pageDone = null;
    private WizardPage pageFailed = null;
    /**
     * Set when the final page is displayed and cleared again when the user goes Back from it. It
     * stays null if the wizard never reached that page.
     */
    private JanisConnectionId resultConnectionId = null;
    /**
     * Disk space in MB for the ENDF/NUBASE base alone, shown in the second copy choice. The third
     * choice adds the data size, so its label reads 174 + 1086 = 1260 MB.
     */
    private static final int sizeENDFNUBASEBase = 174;

    /**
     * Size of ENDF/NUBASE data : 1086 MB
     */
    private static final int sizeENDFNUBASEData = 1086;
    /**
     * CINDA has only a base to copy, so its copy page offers this single size and no
     * base-plus-data option.
     */
    private static final int sizeCINDABase = 251;
    /**
     * EXFOR base size in MB. Together with sizeEXFORData the third EXFOR copy choice shows 320 +
     * 97 = 417 MB.
     */
    private static final int sizeEXFORBase = 320;
    private static final int sizeEXFORData = 97;
    /**
     * Parts ticked on the selection page. They only decide which copy-choice pages are shown and
     * in what order; the summary, copy list and connection are driven by the location codes below,
     * not by these flags.
     */
    private boolean wantENDFNUBASE = false;
    private boolean wantCINDA = false;
    private boolean wantEXFOR = false;
    /**
     * Location codes shared by the fields below. NO means the part is not used, HD means read from
     * the hd directory, and DVD means read from the dvdrom drive. The summary, copy list and
     * builders all switch on these three values.
     */
    private static final int NO = 0;
    private static final int HD = 1;
    private static final int DVD = 2;
    /**
     * Where each part's base or data is read from. All start as NO and are reset to NO whenever
     * the selection page is left, so only parts chosen in the current pass carry HD or DVD. Each
     * copy page sets a base code and its data code together, and CINDA has only a base code.
     */
    private int DVDbase = NO;
    private int DVDENDFNUBASEdata = NO;
    private int DVDcinda = NO;
    private int DVDexfor = NO;
    private int DVDexfordata = NO;
    /**
     * Disk directory that holds, or will hold, the 'database' and 'data' sub-directories. It is
     * set by either of the two directory pages and is read for every HD location.
     */
    private File hd = null;

    /**
     * Root of the DVD drive, set only on the drive page. On the already-copied route that page is
     * skipped, so this stays null, but every code is HD there and this field is then never read.
     */
    private File dvdrom = null;

    /**
     * Passes owner, title and modality straight to WizardDialog. main uses the Frame form with a
     * null owner.
     */
    public ConnectionWizardDVD(final Dialog owner, final String title, final boolean modal)
    {
        super(owner, title, modal);
    }

    public ConnectionWizardDVD(final Frame owner, final String title, final boolean modal)
    {
        super(owner, title, modal);
    }

    /**
     * The page WizardDialog shows first. Every route through the wizard starts at the welcome
     * text.
     */
    protected WizardPage getStartPage()
    {
        return getPageWelcome();
    }

    protected String getDialogName()
    {
        return "ConnectionWizardDVD";
    }

    /**
     * Plain text page. Next always leads to the question about an existing copy.
     */
    private WizardPage getPageWelcome()
    {
        if (pageWelcome == null)
        {
            pageWelcome = new WizardPageText(false)
                    {
                        public String getText()
                        {
                            return "This wizard will guide you for loading Janis bases";
                        }

                        public WizardPage nextButton()
                        {
                            return getPageAlreadyCopiedQuestion();
                        }
                    };
        }
        return pageWelcome;
    }

    private WizardPage getPageAlreadyCopiedQuestion()
    {
        if (pageAlreadyCopiedQuestion == null)
        {
            pageAlreadyCopiedQuestion = new WizardPageRadioButtons(false)
                    {
                        public String getQuestion()
                        {
                            return "Have you already copied the DVD on your hard drive ?";
                        }

                        public Object[] getChoices()
                        {
                            return new Object[] { "No", "Yes" };
                        }

                        public String getExplanation()
                        {
                            return null;
                        }

                        public WizardPage nextButton(final int choice)
                        {
                            // The choice index follows the order of getChoices. 0 (No) leads to
                            // the part selection. 1 (Yes) skips all copy questions and asks for
                            // the directory that already holds the copy. Any other index throws.
                            switch (choice)
                            {
                                case 0:
                                    return getPageWhichPart();
                                case 1:
                                    return getPageAlreadyCopiedHDLocation();
                                default:
                                    throw new IllegalStateException("Unexpected choice");
                            }
                        }
                    };
        }
        return pageAlreadyCopiedQuestion;
    }

    private WizardPage getPageAlreadyCopiedHDLocation()
    {
        if (pageAlreadyCopiedHDLocation == null)
        {
            pageAlreadyCopiedHDLocation = new WizardPageDirectory(false, JFileChooser.DIRECTORIES_ONLY)
                    {
                        public String getQuestion()
                        {
                            return "Please select the directory where you have copied the DVD content";
                        }

                        public String getExplanation()
                        {
                            return "This directory should contains a 'databases' and 'data' sub-directories";
                        }

                        public File getInitialPath()
                        {
                            return ConnectionWizardTools.determineJanisInstallationRootPath();
                        }

                        // The exists check is the only test of the selection. A missing path
                        // throws WizardPageException naming this page, and no field is changed. On
                        // success every base and data code becomes HD under the chosen directory,
                        // and the wizard jumps straight to the final page. This skips the drive,
                        // summary, insert and copy pages.
                        public WizardPage nextButton(final File selection) throws WizardPageException
                        {
                            if (!selection.exists()) throw new WizardPageException("Directory does not exist", this);
                            hd = selection;
                            DVDbase = HD;
                            DVDENDFNUBASEdata = HD;
                            DVDexfor = HD;
                            DVDexfordata = HD;
                            DVDcinda = HD;
                            return getPageDone();
                        }
                    };
        }
        return pageAlreadyCopiedHDLocation;
    }

    private WizardPage getPageWhichPart()
    {
        if (pageWhichPart == null)
        {
            // All three boxes start ticked. The order of the labels here fixes the array indexes
            // read in nextButton, so reordering them would silently swap the parts.
            pageWhichPart = new WizardPageCheckBoxes(false, new String[] { "ENDF / NUBASE", "EXFOR", "CINDA" },
                    new boolean[] { true, true, true })
            {
                @Override
                public String getQuestion()
                {
                    return "Which part do you want to access :";
                }

                @Override
                public String getExplanation()
                {
                    return "Depending on your choice you will have later choice to access "
                            + "your selection from DVD or from HD";
                }

                @Override
                public WizardPage nextButton(final boolean[] selected) throws WizardPageException
                {
                    // Indexes match the label order: 0 is ENDF/NUBASE, 1 is EXFOR, 2 is CINDA.
                    wantENDFNUBASE = selected[0];
                    wantEXFOR = selected[1];
                    wantCINDA = selected[2];

                    // Clearing every code first means a part unticked after going Back loses any
                    // HD or DVD code from an earlier pass. Without this, that part would still
                    // reach the summary, the copy list and the connection.
                    DVDbase = NO;
                    DVDENDFNUBASEdata = NO;
                    DVDcinda = NO;
                    DVDexfor = NO;
                    DVDexfordata = NO;

                    // The copy-choice pages are chained in the fixed order ENDF/NUBASE, EXFOR,
                    // CINDA, and the first wanted part opens the chain. For example, with only
                    // EXFOR and CINDA ticked the EXFOR page comes next and then CINDA. With
                    // nothing ticked the exception keeps the user on this page.
                    if (wantENDFNUBASE)
                    {
                        return getPageCopyChoiceDVD_ENDFNUBASE();
                    }
                    else if (wantEXFOR)
                    {
                        return getPageCopyChoiceDVD_EXFOR();
                    }
                    else if (wantCINDA)
                    {
                        return getPageCopyChoiceDVD_CINDA();
                    }
                    else
                    {
                        throw new WizardPageException("Choose at least one item or dismiss dialog", this);
                    }
                }
            };
        }
        return pageWhichPart;
    }

    private WizardPage getPageCopyChoiceDVD_ENDFNUBASE()
    {
        if (pageCopyChoiceDVD_ENDFNUBASE == null)
        {
            pageCopyChoiceDVD_ENDFNUBASE = new WizardPageRadioButtons(false)
                    {
                        public String getQuestion()
                        {
                            return "Do you want to copy ENDF/NUBASE to your HD ?";
                        }

                        public Object[] getChoices()
                        {
                            // Choice labels compute their sizes from the constants, so changing a
                            // size constant updates the text. The index of each label is what
                            // nextButton switches on.
                            return new Object[] { "No, use DVDRom",
                                    "Yes, copy just base (" + Integer.toString(sizeENDFNUBASEBase) + " MB required)",
                                    "Yes, copy base and data ("
                                            + Integer.toString(sizeENDFNUBASEBase + sizeENDFNUBASEData)
                                            + " MB required)" };
                        }

                        public String getExplanation()
                        {
                            return "You will gain better perfomance by accessing database and/or data from your HD";
                        }

                        public WizardPage nextButton(final int choice)
                        {
                            // Index 0 reads base and data from the DVD, index 1 copies only the
                            // base and leaves the data on the DVD, and index 2 copies both. Both
                            // codes are always set together, so neither is left at NO once this
                            // page is passed.
                            switch (choice)
                            {
                                case 0:
                                    DVDbase = DVD;
                                    DVDENDFNUBASEdata = DVD;
                                    break;
                                case 1:
                                    DVDbase = HD;
                                    DVDENDFNUBASEdata = DVD;
                                    break;
                                case 2:
                                    DVDbase = HD;
                                    DVDENDFNUBASEdata = HD;
                                    break;
                                default:
                                    throw new IllegalStateException("Unexpected choice");
                            }

                            // Continues with the next wanted part in the fixed order. When none is
                            // left it goes on to the drive page, which every route through the
                            // copy choices reaches.
                            if (wantEXFOR)
                            {
                                return getPageCopyChoiceDVD_EXFOR();
                            }
                            else if (wantCINDA)
                            {
                                return getPageCopyChoiceDVD_CINDA();
                            }
                            else
                            {
                                return getPageDVDRomDrive();
                            }
                        }
                    };
        }
        return pageCopyChoiceDVD_ENDFNUBASE;
    }

    private WizardPage getPageCopyChoiceDVD_EXFOR()
    {
        if (pageCopyChoiceDVD_EXFOR == null)
        {
            pageCopyChoiceDVD_EXFOR = new WizardPageRadioButtons(false)
                    {
                        public String getQuestion()
                        {
                            return "Do you want to copy EXFOR to your HD ?";
                        }

                        public Object[] getChoices()
                        {
                            return new Object[] { "No, use DVDRom",
                                    "Yes, copy just base (" + Integer.toString(sizeEXFORBase) + " MB required)",
                                    "Yes, copy base and data ("
                                            + Integer.toString(sizeEXFORBase + sizeEXFORData)
                                            + " MB required)" };
                        }

                        public String getExplanation()
                        {
                            return "You will gain better perfomance by accessing database and/or data from your HD";
                        }

                        public WizardPage nextButton(final int choice)
                        {
                            // Same mapping as for ENDF/NUBASE. 0 keeps both on the DVD, 1 copies
                            // the EXFOR base only, and 2 copies base and EXFOR data.
                            switch (choice)
                            {
                                case 0:
                                    DVDexfor = DVD;
                                    DVDexfordata = DVD;
                                    break;
                                case 1:
                                    DVDexfor = HD;
                                    DVDexfordata = DVD;
                                    break;
                                case 2:
                                    DVDexfor = HD;
                                    DVDexfordata = HD;
                                    break;
                                default:
                                    throw new IllegalStateException("Unexpected choice");
                            }

                            // CINDA is the only part that can still follow EXFOR, otherwise the
                            // drive page comes next.
                            if (wantCINDA)
                            {
                                return getPageCopyChoiceDVD_CINDA();
                            }
                            else
                            {
                                return getPageDVDRomDrive();
                            }
                        }
                    };
        }
        return pageCopyChoiceDVD_EXFOR;
    }

    private WizardPage getPageCopyChoiceDVD_CINDA()
    {
        if (pageCopyChoiceDVD_CINDA == null)
        {
            pageCopyChoiceDVD_CINDA = new WizardPageRadioButtons(false)
                    {
                        public String getQuestion()
                        {
                            return "Do you want to copy CINDA to your HD ?";
                        }

                        public Object[] getChoices()
                        {
                            // Only two choices, because CINDA has no separate data to copy.
                            return new Object[] { "No, use DVDRom",
                                    "Yes (" + Integer.toString(sizeCINDABase) + " MB required)" };
                        }

                        public String getExplanation()
                        {
                            return "You will gain better perfomance by accessing database from your HD";
                        }

                        public WizardPage nextButton(final int choice)
                        {
                            // 0 reads CINDA from the DVD and 1 copies it. CINDA is last in the
                            // chain, so the drive page always follows.
                            switch (choice)
                            {
                                case 0:
                                    DVDcinda = DVD;
                                    break;
                                case 1:
                                    DVDcinda = HD;
                                    break;
                                default:
                                    throw new IllegalStateException("Unexpected choice");
                            }
                            return getPageDVDRomDrive();
                        }
                    };
        }
        return pageCopyChoiceDVD_CINDA;
    }

    private WizardPage getPageDVDRomDrive()
    {
        if (pageDVDRomDrive == null)
        {
            pageDVDRomDrive = new WizardPageDirectory(false, JFileChooser.DIRECTORIES_ONLY)
                    {
                        public String getQuestion()
                        {
                            return "Enter path of your DVDRom drive";
                        }

                        public String getExplanation()
                        {
                            return ConnectionWizardTools.getCDRomPathHelpString();
                        }

                        public WizardPage nextButton(final File selection)
                        {
                            // The drive is stored before branching, so the summary and the
                            // builders see it on either route. The disk directory is asked for
                            // only when at least one code is HD. An all-DVD setup goes straight to
                            // the summary, and hd then stays unset.
                            dvdrom = selection;
                            if ((DVDbase == HD)
                                    || (DVDENDFNUBASEdata == HD)
                                    || (DVDcinda == HD)
                                    || (DVDexfor == HD)
                                    || (DVDexfordata == HD))
                            {
                                return getPageHDLocation();
                            }
                            else
                            {
                                return getPageSummary();
                            }
                        }

                    };
        }
        return pageDVDRomDrive;
    }

    private WizardPage getPageHDLocation()
    {
        if (pageHDLocation == null)
        {
            pageHDLocation = new WizardPageDirectory(false, JFileChooser.DIRECTORIES_ONLY)
                    {
                        public String getQuestion()
                        {
                            return "Please select directory where you want to copy DVD content";
                        }

                        public String getExplanation()
                        {
                            // Builds the hint from the codes as they are when the text is
                            // requested, so it follows the choices just made. For example,
                            // ENDF/NUBASE base on HD with its data on the DVD sets only
                            // subDirDatabase, giving "A sub-directory named 'databases' will be
                            // created in this directory."
                            StringBuilder sb = new StringBuilder();
                            boolean subDirDatabase = ((DVDbase == HD)
                                    || (DVDcinda == HD)
                                    || (DVDexfor == HD) || (DVDexfordata == HD));
                            boolean subDirData = ((DVDENDFNUBASEdata == HD) ||
                                    (DVDexfordata == HD));
                            if (subDirDatabase && subDirData)
                            {
                                sb.append("Two sub-directories named 'databases' and 'data'");
                            }
                            else if (subDirDatabase)
                            {
                                sb.append("A sub-directory named 'databases'");
                            }
                            else if (subDirData)
                            {
                                sb.append("A sub-directory named 'data'");
                            }

                            sb.append(" will be created in this directory.");

                            return sb.toString();
                        }

                        public File getInitialPath()
                        {
                            return ConnectionWizardTools.determineJanisInstallationRootPath();
                        }


                        public WizardPage nextButton(final File selection) throws WizardPageException
                        {
                            // A missing directory is offered for creation. Declining throws and
                            // keeps the user on this page. If mkdirs reports failure the user may
                            // still go on, and in that case hd is set to the path anyway. An
                            // existing directory is accepted without any question.
                            if (!selection.exists())
                            {
                                int choice = JOptionPane.showConfirmDialog(this,
                                        selection + " doesn't exist, do you want to create it ?", "Folder",
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE);
                                if (choice != JOptionPane.YES_OPTION)
                                {
                                    throw new WizardPageException("Select an existing directory",
                                            this);
                                }

                                boolean ok = selection.mkdirs();
                                if (!ok)
                                {
                                    choice = JOptionPane.showConfirmDialog(this,
                                            "Directory creation has failed,\n"
                                                    + "do you want to continue anyway ?",
                                            "Folder",
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE);
                                    if (choice != JOptionPane.YES_OPTION)
                                    {
                                        throw new WizardPageException("Try another location",
                                                this);
                                    }
                                }
                            }
                            hd = selection;
                            return getPageSummary();
                        }
                    };
        }
        return pageHDLocation;
    }

    private WizardPage getPageSummary()
    {
        if (pageSummary == null)
        {
            pageSummary = new WizardPageText(false)
                    {
                        public String getText()
                        {
                            // The text is recomputed from the current codes on every call, so it
                            // reflects changes made after going Back. Each part whose codes are
                            // not NO gets one line built from its base and data codes. For
                            // example, EXFOR with base HD and data DVD prints "EXFOR : base from
                            // <hd>, data from <dvdrom>".
                            StringBuilder sb = new StringBuilder();
                            sb.append("You have provided all information\n\n");
                            sb.append("Please check if your entries are ok :\n");
                            if ((DVDbase != NO) || (DVDENDFNUBASEdata != NO))
                            {
                                sb.append("  ENDF/NUBASE : ");
                                switch (DVDbase)
                                {
                                    case HD:
                                        switch (DVDENDFNUBASEdata)
                                        {
                                            case HD:
                                                sb.append("base and data from ").append(hd);
                                                break;
                                            case DVD:
                                                sb.append("base from ").append(hd).append(", data from ")
                                                        .append(dvdrom);
                                                break;
                                            default:
                                                // The BUG text marks a code outside HD and DVD. The
                                                // copy pages always set a base code together with
                                                // its data code, so they do not produce this.
                                                sb.append("BUG");
                                                break;
                                        }

                                        break;
                                    case DVD:
                                        switch (DVDENDFNUBASEdata)
                                        {
                                            case HD:
                                                sb.append("base ").append(dvdrom).append(" and data from ")
                                                        .append(hd);
                                                break;
                                            case DVD:
                                                sb.append("base and data from ").append(dvdrom);
                                                break;
                                            default:
                                                sb.append("BUG");
                                                break;
                                        }
                                        break;
                                    default:
                                        sb.append("BUG");
                                        break;
                                }
                                sb.append('\n');
                            }
                            if ((DVDexfor != NO) || (DVDexfordata != NO))
                            {
                                sb.append("  EXFOR : ");
                                switch (DVDexfor)
                                {
                                    case HD:
                                        switch (DVDexfordata)
                                        {
                                            case HD:
                                                sb.append("base and data from ").append(hd);
                                                break;
                                            case DVD:
                                                sb.append("base from ").append(hd).append(", data from ")
                                                        .append(dvdrom);
                                                break;
                                            default:
                                                sb.append("BUG");
                                                break;
                                        }
                                        break;
                                    case DVD:
                                        switch (DVDexfordata)
                                        {
                                            case HD:
                                                sb.append("base ").append(dvdrom).append(" and data from ")
                                                        .append(hd);
                                                break;
                                            case DVD:
                                                sb.append("base and data from ").append(dvdrom);
                                                break;
                                            default:
                                                sb.append("BUG");
                                                break;
                                        }
                                        break;
                                    default:
                                        sb.append("BUG");
                                        break;
                                }
                                sb.append('\n');
                            }
                            // CINDA is summarised from its base code alone, because it has no data
                            // code.
                            if (DVDcinda != NO)
                            {
                                sb.append("  CINDA : ");
                                switch (DVDcinda)
                                {
                                    case HD:
                                        sb.append("from ").append(hd);
                                        break;
                                    case DVD:
                                        sb.append("base from ").append(dvdrom);
                                        break;
                                    default:
                                        sb.append("BUG");
                                        break;
                                }
                                sb.append('\n');
                            }
                            sb.append('\n');
                            sb.append("If everything is ok click Next\n");
                            return sb.toString();
                        }

                        // After confirming the summary the user is asked to insert the DVD. This
                        // happens even when nothing is to be copied, because the DVD check runs
                        // there.
                        public WizardPage nextButton()
                        {
                            return getPageInsertDVD();
                        }

                    };
        }
        return pageSummary;
    }

    private WizardPage getPageInsertDVD()
    {
        if (pageInsertDVD == null)
        {
            pageInsertDVD = new WizardPageText(false)
                    {
                        public String getText()
                        {
                            return "Please insert DVD and click Next";
                        }

                        public WizardPage nextButton() throws WizardPageException
                        {
                            // The disc is checked at the stored drive path before anything else. A
                            // failed check throws with a null page, and the wizard stays here
                            // until the check passes.
                            boolean ok = ConnectionWizardTools.checkDVD(dvdrom);
                            if (!ok)
                            {
                                StringBuilder errorMessage = new StringBuilder();
                                errorMessage.append("Please check if DVD is in drive ").append(
                                        dvdrom).append('\n');
                                throw new WizardPageException(errorMessage.toString(), null);
                            }
                            // With no code set to HD there is nothing to copy, so the wizard goes
                            // straight to the final page that builds the connection.
                            if ((DVDbase != HD) &&
                                    (DVDENDFNUBASEdata != HD) &&
                                    (DVDcinda != HD) &&
                                    (DVDexfor != HD) &&
                                    (DVDexfordata != HD))
                            {
                                return getPageDone();
                            }
                            else
                            {
                                // Dropping the cached copy page forces getPageInstallDVD to
                                // rebuild its copy list and task from the current codes. Without
                                // this, going Back to change the copy choices and returning would
                                // rerun the old list.
                                pageInstallDVD = null;
                                return getPageInstallDVD();
                            }
                        }

                    };
        }
        return pageInsertDVD;
    }

    /**
     * The list of copy pairs is computed when this page is built, from the locations set at that
     * moment. The page is rebuilt each time the DVD check passes. Each pair maps a relative source under
     * dvdrom to the same relative path under hd.
     */
    private WizardPage getPageInstallDVD()
    {
        // Pairs are added in a fixed order: base directories and data directories follow the
        // codes, one group per HD code. For example, EXFOR base HD with EXFOR data on the DVD
        // yields the single pair database/exfor.
        if (pageInstallDVD == null)
        {
            List<CopyTask.Pair> pairs = new ArrayList<CopyTask.Pair>();
            // The ENDF/NUBASE base is the 'janis' directory under 'database', the same base name
            // buildConnectionId uses for its H2 URL.
            if (DVDbase == HD)
            {
                pairs.add(new CopyTask.Pair("database" + File.separator + "janis", "database" + File.separator + "janis"));
            }
            // Eleven data directories make up the ENDF/NUBASE data. They are copied only when the
            // data code is HD, whatever the base code is.
            if (DVDENDFNUBASEdata == HD)
            {
                pairs.add(new CopyTask.Pair("data" + File.separator + "FENDL_21",
                        "data" + File.separator + "FENDL_21"));
                pairs.add(new CopyTask.Pair("data" + File.separator + "JEF_22", "data" + File.separator + "JEF_22"));
                pairs.add(new CopyTask.Pair("data" + File.separator + "BROND_22",
                        "data" + File.separator + "BROND_22"));
                pairs.add(new CopyTask.Pair("data" + File.separator + "ENDFB_VI.8",
                        "data" + File.separator + "ENDFB_VI.8"));
                pairs.add(new CopyTask.Pair("data" + File.separator + "NUBASE", "data" + File.separator + "NUBASE"));
                pairs.add(new CopyTask.Pair("data" + File.separator + "JEFF_31", "data" + File.separator + "JEFF_31"));
                pairs.add(new CopyTask.Pair("data" + File.separator + "JEFF_30", "data" + File.separator + "JEFF_30"));
                pairs.add(new CopyTask.Pair("data" + File.separator + "JEFF-3.0A",
                        "data" + File.separator + "JEFF-3.0A"));
                pairs.add(new CopyTask.Pair("data" + File.separator + "JENDL_33", "data" + File.separator + "JENDL_33"));
                pairs.add(new CopyTask.Pair("data" + File.separator + "ENDFB_VII.0",
                        "data" + File.separator + "ENDFB_VII.0"));
                pairs.add(new CopyTask.Pair("data" + File.separator + "CENDL_21", "data"
                        + File.separator + "CENDL_21"));
            }
            if (DVDcinda == HD)
            {
                pairs.add(new CopyTask.Pair("database" + File.separator + "cinda", "database" + File.separator + "cinda"));
            }
            if (DVDexfor == HD)
            {
                pairs.add(new CopyTask.Pair("database" + File.separator + "exfor", "database" + File.separator + "exfor"));
            }
            // EXFOR data sits in its own EXFOR directory under 'data', so it is copied separately
            // from the ENDF/NUBASE data.
            if (DVDexfordata == HD)
            {
                pairs.add(new CopyTask.Pair("data" + File.separator + "EXFOR", "data" + File.separator + "EXFOR"));
            }
            // The task gets the DVD drive as source root and hd as target root, and each pair is
            // resolved under those roots. Running the task and reporting its outcome are left to
            // WizardPageTask.
            pageInstallDVD = new WizardPageTask(false, new CopyTask(dvdrom, hd, pairs))
                    {
                        public String getText()
                        {
                            return "Please wait while copying DVD...";
                        }

                        public WizardPage nextButton(final boolean successfull, final Throwable exception)
                                throws WizardPageException
                        {
                            WizardPage newPage = null;
                            // On failure the error dialog shows the exception's message, or a
                            // default text when no exception was passed. The wizard then moves to
                            // the failure page. On success it goes to the final page, which builds
                            // the connection.
                            if (!successfull)
                            {
                                String message;
                                if (exception != null)
                                {
                                    message = exception.getMessage();
                                }
                                else
                                {
                                    message = "Copy failed!";
                                }
                                JOptionPane.showMessageDialog(this, message, ConnectionWizardDVD.this.getTitle(),
                                        JOptionPane.ERROR_MESSAGE);
                                newPage = getPageFailed();
                            }
                            else
                            {
                                newPage = getPageDone();
                            }
                            return newPage;
                        }
                    };
        }
        return pageInstallDVD;
    }

    private WizardPage getPageDone()
    {
        if (pageDone == null)
        {
            // This page and the failure page are the only ones built with true, and both refuse
            // nextButton.
            pageDone = new WizardPageText(true)
                    {
                        public void display()
                        {
                            // The id is rebuilt on every display, before super.display shows the
                            // text, so getText sees the fresh result. A rebuild also follows any
                            // change made after going Back. If building throws, the exception
                            // leaves display before the text is shown.
                            resultConnectionId = buildConnectionId();
                            super.display();
                        }

                        public String getText()
                        {
                            if (resultConnectionId != null)
                            {
                                return "A connection named '" + resultConnectionId.getLabel()
                                        + "' will be added to your databases tree";
                            }
                            else
                            {
                                return "Failed";
                            }
                        }

                        public void backButton()
                        {
                            // Clearing the result on Back means getResultConnectionId cannot hand
                            // out an id built from answers the user is about to change.
                            resultConnectionId = null;
                            super.backButton();
                        }

                        public WizardPage nextButton()
                        {
                            // no next button on this page
                            throw new IllegalStateException();
                        }
                    };
        }
        return pageDone;
    }

    private WizardPage getPageFailed()
    {
        if (pageFailed == null)
        {
            // Reached only from the copy page after the copy reports failure. No connection is
            // built on this route, so resultConnectionId keeps whatever it held before.
            pageFailed = new WizardPageText(true)
                    {
                        public String getText()
                        {
                            return "Sorry but something failed. Look for help and contacts at http://www.janis.example";
                        }

                        public WizardPage nextButton()
                        {
                            // no next button on this page
                            throw new IllegalStateException();
                        }
                    };
        }
        return pageFailed;
    }

    private JanisConnectionId buildConnectionId()
    {
        // Collects one BaseId per part whose base code is not NO. ENDF/NUBASE becomes local base
        // 'janis' with its data code, CINDA goes through buildCindaBaseId, and EXFOR becomes local
        // base 'exfor' with the EXFOR data code. A single id is returned as it is, cast to
        // JanisConnectionId. Two or more are wrapped in a UnionBaseId labelled "Local", so
        // ENDF/NUBASE plus CINDA gives a union of two.
        JanisConnectionId result;
        // Build connection :
        Set<BaseId> baseIds = new HashSet<BaseId>();
        if (DVDbase != NO)
        {
            baseIds.add(buildLocalBaseId(DVDbase, DVDENDFNUBASEdata, "janis"));
        }
        if (DVDcinda != NO)
        {
            baseIds.add(buildCindaBaseId(DVDcinda, "cinda"));
        }
        if (DVDexfor != NO)
        {
            baseIds.add(buildLocalBaseId(DVDexfor, DVDexfordata, "exfor"));
        }

        // Zero ids cannot come from the shown pages, because the selection page insists on at
        // least one part and the already-copied route sets every code. The IllegalStateException
        // therefore guards calls made outside those routes.
        switch (baseIds.size())
        {
            case 0:
                throw new IllegalStateException("connIds.isEmpty()");
            case 1:
                result = (JanisConnectionId) baseIds.iterator().next();
                break;
            default:
                result = new UnionBaseId("Local", baseIds);
                break;
        }
        return result;
    }

    /**
     * Builds an H2 JDBC URL as "jdbc:h2:", then the root, a separator, "database", a separator and
     * baseName. The root is hd for HD and dvdrom for DVD. With hd at /opt/janis and baseName exfor
     * on a Unix system this gives jdbc:h2:/opt/janis/database/exfor. The data root is the 'data'
     * directory under the root chosen by dataLocation, so a base and its data may sit on different
     * media. A NO code for either argument throws IllegalStateException.
     */
    private BaseId buildLocalBaseId(final int baseLocation, final int dataLocation, final String baseName)
    {
        StringBuilder sb;

        sb = new StringBuilder("jdbc:h2:");
        switch (baseLocation)
        {
            case HD:
                sb.append(hd.getPath()).append(File.separator).append("database").append(File.separator).append(baseName);
                break;
            case DVD:
                sb.append(dvdrom.getPath()).append(File.separator).append("database").append(File.separator).append(baseName);
                break;
            default:
                throw new IllegalStateException("baseLocation=" + baseLocation);
        }
        // Every base built here uses the same fixed user name and password; only the URL differs
        // between them.
        DBConnectionProperties dbConnProps = new JDBCConnectionProperties();
        dbConnProps.setProperty("user", "janis");
        dbConnProps.setProperty("password", "janis");
        dbConnProps.setProperty("url", sb.toString());
        String dataRoot;
        switch (dataLocation)
        {
            case HD:
                dataRoot = hd.getPath() + File.separator + "data";
                break;
            case DVD:
                dataRoot = dvdrom.getPath() + File.separator + "data";
                break;
            default:
                throw new IllegalStateException("dataLocation=" + dataLocation);
        }
        // The label comes from buildConnectionName, which asks the connection pool for a free
        // label at the moment of this call.
        return new LocalBaseId(buildConnectionName(), dbConnProps, dataRoot);
    }

    /**
     * Same URL rule and credentials as buildLocalBaseId, but it returns an EXFORBaseId whose third
     * argument is the caller's rootPath instead of a data root derived from a location code.
     */
    private BaseId buildExforBaseId(final int baseLocation, final String baseName, final String rootPath)
    {
        StringBuilder sb;

        sb = new StringBuilder("jdbc:h2:");
        switch (baseLocation)
        {
            case HD:
                sb.append(hd.getPath()).append(File.separator).append("database").append(File.separator).append(baseName);
                break;
            case DVD:
                sb.append(dvdrom.getPath()).append(File.separator).append("database").append(File.separator).append(baseName);
                break;
            default:
                throw new IllegalStateException("baseLocation=" + baseLocation);
        }
        DBConnectionProperties dbConnProps = new JDBCConnectionProperties();
        dbConnProps.setProperty("user", "janis");
        dbConnProps.setProperty("password", "janis");
        dbConnProps.setProperty("url", sb.toString());
        return new EXFORBaseId(buildConnectionName(), dbConnProps, rootPath);
    }

    /**
     * Same URL rule and credentials as the other builders. CINDA has no data code, so only the
     * base location decides the path, and a NO code throws IllegalStateException.
     */
    private BaseId buildCindaBaseId(final int baseLocation, final String baseName)
    {
        StringBuilder sb;

        sb = new StringBuilder("jdbc:h2:");
        switch (baseLocation)
        {
            case HD:
                sb.append(hd.getPath()).append(File.separator).append("database").append(File.separator).append(baseName);
                break;
            case DVD:
                sb.append(dvdrom.getPath()).append(File.separator).append("database").append(File.separator).append(baseName);
                break;
            default:
                throw new IllegalStateException("baseLocation=" + baseLocation);
        }
        DBConnectionProperties dbConnProps = new JDBCConnectionProperties();
        dbConnProps.setProperty("user", "janis");
        dbConnProps.setProperty("password", "janis");
        dbConnProps.setProperty("url", sb.toString());
        return new CINDABaseId(buildConnectionName(), dbConnProps, "");
    }

    /**
     * Tries "DVD", then "DVD (1)" up to "DVD (9)", ten candidates in all, and returns the first
     * one the connection pool reports as not present. For example, with "DVD" and "DVD (1)"
     * already taken it returns "DVD (2)". If all ten are taken it throws RuntimeException, which
     * aborts building the connection.
     */
    private String
            buildConnectionName()
    {
        String labelRoot = "DVD";
        for (int i = 0; i < 10; ++i)
        {
            String name = labelRoot;
            if (i > 0)
            {
                name += " (" + Integer.toString(i) + ")";
            }
            if (!JanisConnectionsPool.getInstance().isConnectionLabelAlreadyPresent(name))
            {
                return name;
            }
        }
        throw new RuntimeException("Can't find a name !");
    }

    public JanisConnectionId getResultConnectionId()
    {
        // Returns the id only when the dialog reports it was confirmed. Cancelling yields null, as
        // does leaving the final page with Back, because that clears the field.
        return (isConfirmed()) ? resultConnectionId : null;
    }

    /**
     * Standalone launcher for trying the wizard. It uses the platform look and feel, builds an
     * ownerless dialog and makes it modal after construction. Closing the window ends the JVM
     * through the window listener.
     */
    public static void main(String args[])
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            ConnectionWizardDVD aWizard = new ConnectionWizardDVD((JFrame) null, "Load base", false);
            aWizard.setModal(true);
            aWizard.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    System.exit(0);
                }

            });

            // Widens and heightens the dialog by its window insets on each side before it is
            // shown.
            Insets insets = aWizard.getInsets();
            aWizard.setSize(aWizard.getWidth() + insets.left + insets.right, aWizard.getHeight() + insets.top
                    + insets.bottom);
            aWizard.setVisible(true);
        }
        catch (Throwable exception)
        {
            // Any failure during setup is caught here. A fixed message goes to standard error, and
            // the stack trace is printed to standard output.
            System.err.println("Exception occurred in main() of javax.swing.JDialog");
            exception.printStackTrace(System.out);
        }
    }
}
