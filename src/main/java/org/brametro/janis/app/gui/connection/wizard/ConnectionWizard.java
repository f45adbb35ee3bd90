/*
 * Guides the user through a chain of wizard pages that decide where each part of the bases is read
 * from (one or two CD-ROM drives, or a copy on the hard disk), copies the chosen parts, and builds
 * a connection description from the answers. Each page is built lazily by its getter and cached in
 * a field. Its nextButton writes the answer into shared model fields (the want flags, five
 * location codes and four directories) and returns the next page. After the summary, the flow may
 * pass through copy pages that run CopyTask from the drive into the chosen directory. The done
 * page then turns the model into a JanisConnectionId and an X4 files path, which the two public
 * getters return only for a confirmed dialog.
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
import org.brametro.janis.database.union.UnionBaseId;
import org.brametro.jdbc.DBConnectionProperties;
import org.brametro.jdbc.JDBCConnectionProperties;

/**
 * Wizard to build database connection
 * 
 */
@SuppressWarnings("serial")
public class ConnectionWizard extends WizardDialog
{

    // Wizard pages
    private WizardPage pageWelcome = null;

    /**
     * Each page field starts null and is filled on the first call to its getter, so going back and
     * forward reuses the same page object and its widgets. Only the two install pages are rebuilt,
     * because the insert pages null their fields before use.
     */
    private WizardPage pageWhichPart = null;

    private WizardPage page2CDRomDrivesOrCopy = null;

    private WizardPage pageCDRomDrive = null;

    private WizardPage pageCDRomDrive1 = null;

    private WizardPage pageCDRomDrive2 = null;

    private WizardPage pageWhichCDToCopy = null;

    private WizardPage pageCopyChoiceCD1 = null;

    private WizardPage pageCopyChoiceCD2Full = null;

    private WizardPage pageCopyChoiceCD2Cinda = null;

    private WizardPage pageCopyChoiceCD2X4 = null;

    private WizardPage pageHDLocation = null;

    private WizardPage pageSummary = null;

    private WizardPage pageInstallCDRomDrive = null;

    private WizardPage pageInsertCD1 = null;

    private WizardPage pageInsertCD2 = null;

    private WizardPage pageInstallCD1 = null;

    private WizardPage pageInstallCD2 = null;

    private WizardPage pageDone = null;

    private WizardPage pageFailed = null;

    // Description of what user chose
    private JanisConnectionId resultConnectionId = null;

    /**
     * Set together with resultConnectionId when the done page is displayed, and cleared when the
     * user goes back from it. A null value also means that no data location was chosen (see
     * buildX4FilesPath).
     */
    private String resultX4FilesPath = null;

    // Sizes
    private final static int sizeENDFX4Base = 84;

    /**
     * Sizes in MB are shown in the copy-choice labels. A 'base and data' option adds the data size
     * to the base size, e.g. 84 + 580 = 664 MB on the ENDF/X4 page.
     */
    private final static int sizeENDFX4Data = 580;

    private final static int sizeX4Base = 41;

    /**
     * Used alone on the X4/NUBASE page (41 MB, and 41 + 164 = 205 MB). On the full CD2 page they
     * are added to sizeCINDABase: 130 + 41 = 171 MB, and 130 + 41 + 164 = 335 MB.
     */
    private final static int sizeX4Data = 164;

    /**
     * Shown alone on the CINDA-only page, and added to the X4 sizes on the full CD2 page.
     */
    private final static int sizeCINDABase = 130;

    // WizardModel
    private boolean wantENDF = false;

    /**
     * wantX4 and wantNUBASE are both set from the second checkbox, and both are forced true when
     * ENDF is wanted. Routing on the parts page reads these flags after that completion.
     */
    private boolean wantX4 = false;

    private boolean wantNUBASE = false;

    private boolean wantCINDA = false;

    /**
     * Location codes held by the five model fields below. NO means the part is unused, HD means
     * the copy under hd, and CD means the single drive in cdrom. CD1 and CD2 mean the drives in
     * cdrom1 and cdrom2 on the two-drive path. Each build method maps a code to its File field, so
     * that field must be set before the done page builds the result.
     */
    private final static int NO = 0;

    private final static int HD = 1;

    private final static int CD = 2;

    private final static int CD1 = 3;

    private final static int CD2 = 4;

    /**
     * Where the first disc's database/janis base is read from. The choice pages always set it
     * together with CD1data.
     */
    private int CD1base = NO;

    /**
     * Where the first disc's data directory is read from.
     */
    private int CD1data = NO;

    /**
     * Where the second disc's database/janis base is read from. It is NO on every path where ENDF
     * is wanted.
     */
    private int CD2base = NO;

    /**
     * Where the second disc's data directory is read from. The choice pages always set it together
     * with CD2base.
     */
    private int CD2data = NO;

    /**
     * Where the database/cinda base is read from. It is independent of CD2base, so CINDA can be
     * used without the second disc's janis base.
     */
    private int CD2cinda = NO;

    // Locations
    private File hd = null;

    /**
     * The single drive used for code CD. The install pages also read both CDs from this drive, one
     * after the other.
     */
    private File cdrom = null;

    /**
     * Filled only on the two-drive path, for code CD1.
     */
    private File cdrom1 = null;

    /**
     * Filled only on the two-drive path, for code CD2.
     */
    private File cdrom2 = null;

    /**
     * Constructor
     * 
     * @param owner
     *            owner dialog
     * @param title
     *            dialog title
     * @param modal
     *            dialog modality
     */
    public ConnectionWizard(Dialog owner, String title, boolean modal)
    {
	super(owner, title, modal);
    }

    /**
     * Constructor
     * 
     * @param owner
     *            owner frame
     * @param title
     *            dialog title
     * @param modal
     *            dialog modality
     */
    public ConnectionWizard(Frame owner, String title, boolean modal)
    {
	super(owner, title, modal);
    }

    /**
     * @see org.brametro.janis.app.gui.wizard.WizardDialog#getStartPage()
     */
    protected WizardPage getStartPage()
    {
	// The welcome page is always the first page; its next button leads to the part-selection
	// checkboxes.
	return getPageWelcome();
    }

    protected String getDialogName()
    {
	return "ConnectionWizardDialog";
    }

    // Build ConnectionId
    /**
     * Allows to build a BaseId
     * 
     * @param baseLocation
     *            HD, CD, CD1 or CD2
     * @return BaseId
     */
    private BaseId buildCindaBaseId(int baseLocation)
    {
	StringBuilder sb = new StringBuilder("jdbc:mckoi:local://");
	switch (baseLocation)
	{
	    case HD:
		sb.append(hd.getPath()).append(File.separator).append("database/cinda");
		break;
	    case CD:
		sb.append(cdrom.getPath()).append(File.separator).append("database/cinda");
		break;
	    case CD1:
		sb.append(cdrom1.getPath()).append(File.separator).append("database/cinda");
		break;
	    case CD2:
		sb.append(cdrom2.getPath()).append(File.separator).append("database/cinda");
		break;
	    default:
		// Callers pass only codes other than NO, so this is reached only for NO or an unknown
		// value.
		throw new IllegalStateException("baseLocation=" + baseLocation); //$NON-NLS-1$
	}
	sb.append("/db.conf"); //$NON-NLS-1$
	// Fixed user and password properties go with the URL into the base id.
	DBConnectionProperties dbConnProps = new JDBCConnectionProperties();
	dbConnProps.setProperty("user", "janis"); //$NON-NLS-1$ //$NON-NLS-2$
	dbConnProps.setProperty("password", "janis"); //$NON-NLS-1$ //$NON-NLS-2$
	dbConnProps.setProperty("url", sb.toString()); //$NON-NLS-1$

	// The label comes from buildConnectionName, which consults the connections pool at call time.
	return new CINDABaseId(buildConnectionName(), dbConnProps, ""); //$NON-NLS-1$
    }

    /**
     * Allows to build a JanisConnectionId with the model data
     * 
     * @return JanisConnectionId
     */
    private JanisConnectionId buildConnectionId()
    {
	// Collects one BaseId per used base: the first disc's janis base, the second disc's janis
	// base, and CINDA. A part whose base code is NO is skipped even if its data code is set.
	Set<BaseId> connIds = new HashSet<BaseId>();
	if (CD1base != NO)
	{
	    connIds.add(buildLocalBaseId(CD1base, CD1data));
	}
	if (CD2base != NO)
	{
	    connIds.add(buildLocalBaseId(CD2base, CD2data));
	}
	if (CD2cinda != NO)
	{
	    connIds.add(buildCindaBaseId(CD2cinda));
	}
	JanisConnectionId result;
	// A single base is returned as the connection itself, while two or three are wrapped in a
	// UnionBaseId with its own label. For example, the two-drive choice sets CD1base=CD1 and
	// CD2cinda=CD2, giving two ids and therefore a union.
	switch (connIds.size())
	{
	    case 0:
		// Every choice page sets at least one base code before the done page, so an empty set
		// means the model was not filled in.
		throw new IllegalStateException("connIds.isEmpty()"); //$NON-NLS-1$
	    case 1:
		result = (JanisConnectionId) connIds.iterator().next();
		break;
	    default:
		result = new UnionBaseId(buildConnectionName(), connIds);
		break;
	}
	return result;
    }

    /**
     * Allows to build a label for connection
     * 
     * @return the label
     */
    private String buildConnectionName()
    {
	// The root label mirrors the routing on the parts page: cd1 when ENDF is wanted, and cd2 when
	// CINDA is wanted or ENDF is not. For example, ENDF plus CINDA gives 'Cd1&2', and CINDA alone
	// gives 'Cd2'.
	boolean cd1 = wantENDF; // ENDF on part 1
	boolean cd2 = wantCINDA || !wantENDF; // X4 & CINDA on part2, defaut case if nothing selected
	String labelRoot;
	if (cd1 && cd2)
	{
	    labelRoot = "Cd1&2"; //$NON-NLS-1$
	}
	else if (cd1 && !cd2)
	{
	    labelRoot = "Cd1"; //$NON-NLS-1$
	}
	else if (!cd1 && cd2)
	{
	    labelRoot = "Cd2"; //$NON-NLS-1$
	}
	else
	{
	    labelRoot = "Wizard"; //$NON-NLS-1$
	}
	// Suffix to make the label unique (max 10 tries)
	for (int i = 0; i < 10; i++)
	{
	    String name = labelRoot;
	    if (i > 0)
	    {
		name += " (" + Integer.toString(i) + ")"; //$NON-NLS-1$//$NON-NLS-2$
	    }
	    if (!JanisConnectionsPool.getInstance().isConnectionLabelAlreadyPresent(name))
	    {
		return name;
	    }
	}
	throw new RuntimeException("Can't find a name !"); //$NON-NLS-1$
    }

    /**
     * Allows to build a BaseId
     * 
     * @param baseLocation
     *            HD, CD, CD1 or CD2
     * @param dataLocation
     *            HD, CD, CD1 or CD2
     * @return BaseId
     */
    private BaseId buildLocalBaseId(int baseLocation, int dataLocation)
    {
	// Uses the same URL layout as buildCindaBaseId but under database/janis. The data root is
	// derived from a separate code, so the base can be on HD while the data stays on the CD.
	StringBuilder sb = new StringBuilder("jdbc:mckoi:local://"); //$NON-NLS-1$
	switch (baseLocation)
	{
	    case HD:
		sb.append(hd.getPath()).append(File.separator).append("database/janis"); //$NON-NLS-1$
		break;
	    case CD:
		sb.append(cdrom.getPath()).append(File.separator).append("database/janis"); //$NON-NLS-1$
		break;
	    case CD1:
		sb.append(cdrom1.getPath()).append(File.separator).append("database/janis"); //$NON-NLS-1$
		break;
	    case CD2:
		sb.append(cdrom2.getPath()).append(File.separator).append("database/janis"); //$NON-NLS-1$
		break;
	    default:
		throw new IllegalStateException("baseLocation=" + baseLocation); //$NON-NLS-1$
	}
	sb.append("/db.conf"); //$NON-NLS-1$
	DBConnectionProperties dbConnProps = new JDBCConnectionProperties();
	dbConnProps.setProperty("user", "janis"); //$NON-NLS-1$ //$NON-NLS-2$
	dbConnProps.setProperty("password", "janis"); //$NON-NLS-1$ //$NON-NLS-2$
	dbConnProps.setProperty("url", sb.toString()); //$NON-NLS-1$

	String dataRoot;
	// The data root is <root><separator>data for the directory matching dataLocation. For example,
	// code CD with cdrom = D: gives D:<separator>data.
	switch (dataLocation)
	{
	    case HD:
		dataRoot = hd.getPath() + File.separator + "data"; //$NON-NLS-1$
		break;
	    case CD:
		dataRoot = cdrom.getPath() + File.separator + "data"; //$NON-NLS-1$
		break;
	    case CD1:
		dataRoot = cdrom1.getPath() + File.separator + "data"; //$NON-NLS-1$
		break;
	    case CD2:
		dataRoot = cdrom2.getPath() + File.separator + "data"; //$NON-NLS-1$
		break;
	    default:
		// Base and data codes are always set in pairs, so a non-NO base code comes with a non-NO
		// data code.
		throw new IllegalStateException("dataLocation=" + dataLocation); //$NON-NLS-1$
	}

	return new LocalBaseId(buildConnectionName(), dbConnProps, dataRoot);
    }

    /**
     * Allows to build the X4 files path
     * 
     * @return the X4 files path
     */
    private String buildX4FilesPath()
    {
	// The CD1 data location is the default. The CD2 data location replaces it if the CD1 location
	// is NO, or if it is on HD and the CD1 location is not, so an HD copy wins. If both are NO, the
	// result is null, which means there is no X4 file path.
	int bestLocation = NO;
	if (CD1data != NO)
	{
	    bestLocation = CD1data;
	}
	if (CD2data != NO)
	{
	    // Data on HD is preferred
	    if (bestLocation == NO || (CD2data == HD && bestLocation != HD)) bestLocation = CD2data;
	}
	String result;
	// For example, CD1data=CD and CD2data=HD give HD, so the result is <hd>/data/X4. CD1data=CD1
	// with CD2data=NO gives <cdrom1>/data/X4.
	switch (bestLocation)
	{
	    case NO:
		result = null;
		break;
	    case HD:
		result = hd.getPath() + File.separator + "data" + File.separator + "X4"; //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case CD:
		result = cdrom.getPath() + File.separator + "data" + File.separator + "X4"; //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case CD1:
		result = cdrom1.getPath() + File.separator + "data" + File.separator + "X4"; //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case CD2:
		result = cdrom2.getPath() + File.separator + "data" + File.separator + "X4"; //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    default:
		throw new IllegalStateException("bestLocation=" + bestLocation); //$NON-NLS-1$
	}
	return result;
    }

    // Native pages
    private WizardPage getPage2CDRomDrivesOrCopy()
    {
	// Shown when both ENDF and CINDA are wanted. Every page getter follows the same pattern: build
	// the anonymous page once, cache it, and return the cached instance afterwards.
	if (page2CDRomDrivesOrCopy == null)
	{
	    page2CDRomDrivesOrCopy = new WizardPageRadioButtons(false)
	    {
		public String getQuestion()
		{
		    return "To access CINDA base and Evaluated/EXFOR data you need either :"; //$NON-NLS-1$
		}

		@Override
		public Object[] getChoices()
		{
		    return new Object[] { "two CDRoms drives", //$NON-NLS-1$
			    "to copy one part on hard drive\nand keep the other on CD", //$NON-NLS-1$
			    "to copy the two parts on hard drive" }; //$NON-NLS-1$
		}

		public String getExplanation()
		{
		    return "Select type of installation you want"; //$NON-NLS-1$
		}

		public WizardPage nextButton(int choice)
		{
		    // Choice 0 reads the first disc from drive one and CINDA from drive two, leaving the
		    // second disc's janis base unused. Choice 2 places the same two bases on HD. Choice 1
		    // leaves the codes to the next page.
		    switch (choice)
		    {
			case 0:
			    CD1base = CD1;
			    CD1data = CD1;
			    CD2base = NO;
			    CD2data = NO;
			    CD2cinda = CD2;
			    return getPageCDRomDrive1();
			case 1:
			    return getPageWhichCDToCopy();
			case 2:
			    CD1base = HD;
			    CD1data = HD;
			    CD2base = NO;
			    CD2data = NO;
			    CD2cinda = HD;
			    return getPageHDLocation();
			default:
			    // getChoices offers only indexes 0 to 2.
			    throw new IllegalStateException("Unexpected choice");
		    }
		}
	    };
	}
	return page2CDRomDrivesOrCopy;
    }

    private WizardPage getPageCDRomDrive()
    {
	if (pageCDRomDrive == null)
	{
	    pageCDRomDrive = new WizardPageDirectory(false, 1)
	    {
		public String getQuestion()
		{
		    return "Enter path of your CDRom drive"; //$NON-NLS-1$
		}

		public String getExplanation()
		{
		    return ConnectionWizardTools.getCDRomPathHelpString();
		}

		public WizardPage nextButton(File selection)
		{
		    cdrom = selection;
		    // Any HD code means a copy target is still needed, so the directory page comes next.
		    // Otherwise every used code is backed by cdrom and the summary follows.
		    if (CD1base == HD || CD1data == HD)
		    {
			return getPageHDLocation();
		    }
		    if (CD2base == HD || CD2data == HD || CD2cinda == HD)
		    {
			return getPageHDLocation();
		    }
		    return getPageSummary();
		}
	    };
	}
	return pageCDRomDrive;
    }

    private WizardPage getPageCDRomDrive1()
    {
	if (pageCDRomDrive1 == null)
	{
	    pageCDRomDrive1 = new WizardPageDirectory(false, 1)
	    {
		public String getQuestion()
		{
		    return "Enter path of your first CDRom drive\nThe one where you will put CD1"; //$NON-NLS-1$
		}

		public String getExplanation()
		{
		    return ConnectionWizardTools.getCDRomPathHelpString();
		}

		public WizardPage nextButton(File selection)
		{
		    // Codes CD1 resolve to this directory. The two-drive path still needs drive two before
		    // the summary.
		    cdrom1 = selection;
		    return getPageCDRomDrive2();
		}
	    };
	}
	return pageCDRomDrive1;
    }

    private WizardPage getPageCDRomDrive2()
    {
	if (pageCDRomDrive2 == null)
	{
	    pageCDRomDrive2 = new WizardPageDirectory(false, 1)
	    {
		public String getQuestion()
		{
		    return "Enter path of your second CDRom drive\nThe one where you will put CD2"; //$NON-NLS-1$
		}

		public String getExplanation()
		{
		    return ConnectionWizardTools.getCDRomPathHelpString();
		}

		public WizardPage nextButton(File selection)
		{
		    // The two-drive path sets no HD code, so no copy directory is needed and the summary
		    // follows directly.
		    cdrom2 = selection;
		    return getPageSummary();
		}
	    };
	}
	return pageCDRomDrive2;
    }

    private WizardPage getPageCopyChoiceCD1()
    {
	if (pageCopyChoiceCD1 == null)
	{
	    pageCopyChoiceCD1 = new WizardPageRadioButtons(false)
	    {
		public String getQuestion()
		{
		    return "Do you want to copy ENDF/X4 to your HD ?"; //$NON-NLS-1$
		}

		@Override
		public Object[] getChoices()
		{
		    return new Object[] { "No, use CDRom", //$NON-NLS-1$
			    "Yes, copy just base (" + Integer.toString(sizeENDFX4Base) + " MB required)", //$NON-NLS-1$ //$NON-NLS-2$
			    "Yes, copy base and data (" + Integer.toString(sizeENDFX4Base + sizeENDFX4Data) + " MB required)" }; //$NON-NLS-1$ //$NON-NLS-2$
		}

		public String getExplanation()
		{
		    return "You will gain better perfomance by accessing database and/or data from your HD"; //$NON-NLS-1$
		}

		public WizardPage nextButton(int choice)
		{
		    // Only the first disc is used. Choice 0 reads base and data from the CD. Choice 1
		    // copies only the base, so the drive is still needed for the data and is asked next.
		    // Choice 2 copies both and goes straight to the directory page, which leaves cdrom
		    // null until the summary asks for the drive.
		    switch (choice)
		    {
			case 0:
			    CD1base = CD;
			    CD1data = CD;
			    return getPageCDRomDrive();
			case 1:
			    CD1base = HD;
			    CD1data = CD;
			    return getPageCDRomDrive();
			case 2:
			    CD1base = HD;
			    CD1data = HD;
			    return getPageHDLocation();
			default:
			    throw new IllegalStateException("Unexpected choice");
		    }
		}
	    };
	}
	return pageCopyChoiceCD1;
    }

    private WizardPage getPageCopyChoiceCD2Cinda()
    {
	if (pageCopyChoiceCD2Cinda == null)
	{
	    pageCopyChoiceCD2Cinda = new WizardPageRadioButtons(false)
	    {
		public String getQuestion()
		{
		    return "Do you want to copy CINDA to your HD ?"; //$NON-NLS-1$
		}

		@Override
		public Object[] getChoices()
		{
		    return new Object[] {
			    "No, use CDRom", //$NON-NLS-1$
			    "Yes (" + Integer.toString(sizeCINDABase) + " MB required)" }; //$NON-NLS-1$ //$NON-NLS-2$
		}

		public String getExplanation()
		{
		    return "You will gain better perfomance by accessing database from your HD"; //$NON-NLS-1$
		}

		public WizardPage nextButton(int choice)
		{
		    // Choice 0 keeps CINDA on the CD and asks for the drive. Choice 1 copies it, and the
		    // drive for the copy is asked after the summary.
		    switch (choice)
		    {
			case 0:
			    CD2cinda = CD;
			    return getPageCDRomDrive();
			case 1:
			    CD2cinda = HD;
			    return getPageHDLocation();
			default:
			    throw new IllegalStateException("Unexpected choice");
		    }
		}
	    };
	}
	return pageCopyChoiceCD2Cinda;
    }

    private WizardPage getPageCopyChoiceCD2Full()
    {
	if (pageCopyChoiceCD2Full == null)
	{
	    pageCopyChoiceCD2Full = new WizardPageRadioButtons(false)
	    {
		public String getQuestion()
		{
		    return "Do you want to copy CINDA/X4/NUBASE to your HD ?"; //$NON-NLS-1$
		}

		@Override
		public Object[] getChoices()
		{
		    return new Object[] {
			    "No, use CDRom", //$NON-NLS-1$
			    "Yes, copy just bases (" + Integer.toString(sizeCINDABase + sizeX4Base) + " MB required)", //$NON-NLS-1$ //$NON-NLS-2$
			    "Yes, copy bases and data (" + //$NON-NLS-1$ //$NON-NLS-2$
						Integer.toString(sizeCINDABase + sizeX4Base + sizeX4Data) + " MB required)" }; //$NON-NLS-1$
		}

		public String getExplanation()
		{
		    return "You will gain better perfomance by accessing database and/or data from your HD"; //$NON-NLS-1$
		}

		public WizardPage nextButton(int choice)
		{
		    // All three second-disc codes move together. Only choice 1 splits them, copying both
		    // databases while reading the data from the CD.
		    switch (choice)
		    {
			case 0:
			    CD2base = CD;
			    CD2data = CD;
			    CD2cinda = CD;
			    return getPageCDRomDrive();
			case 1:
			    CD2base = HD;
			    CD2data = CD;
			    CD2cinda = HD;
			    return getPageCDRomDrive();
			case 2:
			    CD2base = HD;
			    CD2data = HD;
			    CD2cinda = HD;
			    return getPageHDLocation();
			default:
			    throw new IllegalStateException("Unexpected choice");
		    }
		}
	    };
	}
	return pageCopyChoiceCD2Full;
    }

    private WizardPage getPageCopyChoiceCD2X4()
    {
	if (pageCopyChoiceCD2X4 == null)
	{
	    pageCopyChoiceCD2X4 = new WizardPageRadioButtons(false)
	    {
		public String getQuestion()
		{
		    return "Do you want to copy X4/NUBASE to your HD ?"; //$NON-NLS-1$
		}

		@Override
		public Object[] getChoices()
		{
		    return new Object[] { "No, use CDRom", //$NON-NLS-1$
			    "Yes, copy just bases (" + Integer.toString(sizeX4Base) + " MB required)", //$NON-NLS-1$ //$NON-NLS-2$
			    "Yes, copy bases and data (" + Integer.toString(sizeX4Base + sizeX4Data) + " MB required)" }; //$NON-NLS-1$ //$NON-NLS-2$
		}

		public String getExplanation()
		{
		    return "You will gain better perfomance by accessing database and/or data from your HD"; //$NON-NLS-1$
		}

		public WizardPage nextButton(int choice)
		{
		    // Works like the full second-disc page, but CD2cinda stays NO because CINDA was not
		    // wanted.
		    switch (choice)
		    {
			case 0:
			    CD2base = CD;
			    CD2data = CD;
			    return getPageCDRomDrive();
			case 1:
			    CD2base = HD;
			    CD2data = CD;
			    return getPageCDRomDrive();
			case 2:
			    CD2base = HD;
			    CD2data = HD;
			    return getPageHDLocation();
			default:
			    throw new IllegalStateException("Unexpected choice");
		    }
		}
	    };
	}
	return pageCopyChoiceCD2X4;
    }

    private WizardPage getPageDone()
    {
	if (pageDone == null)
	{
	    pageDone = new WizardPageText(true)
	    {
		@Override
		public void display()
		{
		    // The result is built when the done page is shown, so it reflects the final model and
		    // the labels present in the pool at that moment.
		    resultConnectionId = buildConnectionId();
		    resultX4FilesPath = buildX4FilesPath();
		    super.display();
		}

		public String getText()
		{
		    if (resultConnectionId != null)
		    {
			return "A connection named '" + resultConnectionId.getLabel() + //$NON-NLS-1$
				"' will be added to your databases tree"; //$NON-NLS-1$
		    }
		    return "Failed"; //$NON-NLS-1$
		}

		@Override
		public void backButton()
		{
		    // Going back clears both results, so they are rebuilt from the new answers the next
		    // time the done page is shown.
		    resultConnectionId = null;
		    resultX4FilesPath = null;
		    super.backButton();
		}

		public WizardPage nextButton()
		{
		    // Done is the last page, so asking it for a next page is an error.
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
	    pageFailed = new WizardPageText(true)
	    {
		public String getText()
		{
		    return "Sorry but you will have to do base loading using on your own"; //$NON-NLS-1$
		}

		public WizardPage nextButton()
		{
		    // The failed page also ends the wizard, so it has no next page.
		    throw new IllegalStateException();
		}
	    };
	}
	return pageFailed;
    }

    private WizardPage getPageHDLocation()
    {
	if (pageHDLocation == null)
	{
	    pageHDLocation = new WizardPageDirectory(false, HD)
	    {
		public String getQuestion()
		{
		    return "Please select directory where you want to copy CD(s) content";
		}

		public String getExplanation()
		{
		    StringBuilder sb = new StringBuilder();
		    // The explanation names only the sub-directories that the copies will create, based on
		    // which base and data codes are HD.
		    boolean subDirDatabase = CD1base == HD || CD2base == HD || CD2cinda == HD;
		    boolean subDirData = CD1data == HD || CD2data == HD;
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

		@Override
		public File getInitialPath()
		{
		    // The directory chooser starts at the installation root returned by
		    // ConnectionWizardTools.
		    return ConnectionWizardTools.determineJanisInstallationRootPath();
		}

		public WizardPage nextButton(File selection) throws WizardPageException
		{
		    // A missing directory is offered for creation. Refusing creation, or refusing to
		    // continue after mkdirs fails, throws WizardPageException with a message instead of
		    // moving on.
		    if (!selection.exists())
		    {
			int choice = JOptionPane.showConfirmDialog(this, selection + " doesn't exist, do you want to create it ?", //$NON-NLS-1$
				"Folder", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$
			if (choice != JOptionPane.YES_OPTION)
			{
			    throw new WizardPageException("Select an existing directory", this); //$NON-NLS-1$
			}
			boolean ok = selection.mkdirs();
			if (!ok)
			{
			    choice = JOptionPane.showConfirmDialog(this, "Directory creation has failed,\ndo you want to continue anyway ?", //$NON-NLS-1$
				    "Folder", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$
			    if (choice != JOptionPane.YES_OPTION)
			    {
				throw new WizardPageException("Try another location", this); //$NON-NLS-1$
			    }
			}
		    }
		    // hd is kept even if creation failed and the user chose to continue, so the copy will
		    // target that path.
		    hd = selection;
		    return getPageSummary();
		}
	    };
	}
	return pageHDLocation;
    }

    private WizardPage getPageInsertCD1()
    {
	if (pageInsertCD1 == null)
	{
	    pageInsertCD1 = new WizardPageText(false)
	    {
		public String getText()
		{
		    return "Please insert CD1 and click Next"; //$NON-NLS-1$
		}

		public WizardPage nextButton() throws WizardPageException
		{
		    // Checks the disc in the single drive before copying, and throws with the drive path
		    // and the expected disc label if the check fails.
		    boolean ok = ConnectionWizardTools.checkCD1(cdrom);
		    if (!ok)
		    {
			StringBuilder errorMessage = new StringBuilder();
			errorMessage.append("Please check if CD1 is in drive ").append(cdrom).append('\n'); //$NON-NLS-1$
			errorMessage.append("CD1 is labeled 'Evaluated Nuclear Data and EXFOR'"); //$NON-NLS-1$
			throw new WizardPageException(errorMessage.toString(), null);
		    }
		    pageInstallCD1 = null;
		    return getPageInstallCD1();
		}
	    };
	}
	return pageInsertCD1;
    }

    private WizardPage getPageInsertCD2()
    {
	if (pageInsertCD2 == null)
	{
	    pageInsertCD2 = new WizardPageText(false)
	    {
		public String getText()
		{
		    return "Please insert CD2 and click Next"; //$NON-NLS-1$
		}

		public WizardPage nextButton() throws WizardPageException
		{
		    // CD2 is read from the same drive as CD1 (cdrom), so the user swaps discs between the
		    // two copy pages.
		    boolean ok = ConnectionWizardTools.checkCD2(cdrom);
		    if (!ok)
		    {
			StringBuilder errorMessage = new StringBuilder();
			errorMessage.append("Please check if CD2 is in drive ").append(cdrom).append('\n'); //$NON-NLS-1$
			errorMessage.append("CD2 is labeled 'CINDA and EXFOR'"); //$NON-NLS-1$
			throw new WizardPageException(errorMessage.toString(), null);
		    }
		    // Nulled so that getPageInstallCD2 builds a fresh task from the current second-disc
		    // codes.
		    pageInstallCD2 = null;
		    return getPageInstallCD2();
		}
	    };
	}
	return pageInsertCD2;
    }

    private WizardPage getPageInstallCD1()
    {
	if (pageInstallCD1 == null)
	{
	    // The copy list is fixed when the page is created, from the model at that moment. The
	    // insert page drops the cached page before each use, so changed choices give a new set of
	    // pairs.
	    List<CopyTask.Pair> pairs = new ArrayList<CopyTask.Pair>();
	    // Only parts with code HD are copied. Each pair names the same relative path on both
	    // sides: database/janis or data.
	    if (CD1base == HD)
	    {
		pairs.add(new CopyTask.Pair("database" + File.separator + "janis", "database" + File.separator + "janis")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    }
	    if (CD1data == HD)
	    {
		pairs.add(new CopyTask.Pair("data", "data")); //$NON-NLS-1$ //$NON-NLS-2$
	    }
	    // The task receives the drive, the target directory and the pair list built above.
	    pageInstallCD1 = new WizardPageTask(false, new CopyTask(cdrom, hd, pairs))
	    {
		public String getText()
		{
		    return "Please wait while copying CD1..."; //$NON-NLS-1$
		}

		public WizardPage nextButton(boolean successfull, Throwable exception) throws WizardPageException
		{
		    // On failure, the exception's message (or a generic one if there is none) is shown in
		    // an error box, and the wizard moves to the failed page.
		    if (!successfull)
		    {
			String message;
			if (exception != null)
			{
			    message = exception.getMessage();
			}
			else
			{
			    message = "Copy failed!"; //$NON-NLS-1$
			}
			JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
			return getPageFailed();
		    }
		    // The CD2 insert page follows only when the second disc also has an HD code; otherwise
		    // the result is built.
		    if (CD2base == HD || CD2data == HD || CD2cinda == HD)
		    {
			return getPageInsertCD2();
		    }
		    return getPageDone();
		}
	    };
	}
	return pageInstallCD1;
    }

    private WizardPage getPageInstallCD2()
    {
	if (pageInstallCD2 == null)
	{
	    List<CopyTask.Pair> pairs = new ArrayList<CopyTask.Pair>();
	    if (CD2base == HD)
	    {
		pairs.add(new CopyTask.Pair("database" + File.separator + "janis", "database" + File.separator + "janis")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    }
	    if (CD2data == HD)
	    {
		pairs.add(new CopyTask.Pair("data", "data")); //$NON-NLS-1$ //$NON-NLS-2$
	    }
	    // CINDA comes from the second disc, so its copy belongs to this page.
	    if (CD2cinda == HD)
	    {
		pairs.add(new CopyTask.Pair("database" + File.separator + "cinda", "database" + File.separator + "cinda")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    }
	    pageInstallCD2 = new WizardPageTask(false, new CopyTask(cdrom, hd, pairs))
	    {
		public String getText()
		{
		    return "Please wait while copying CD2..."; //$NON-NLS-1$
		}

		public WizardPage nextButton(boolean successfull, Throwable exception) throws WizardPageException
		{
		    if (!successfull)
		    {
			String message;
			if (exception != null)
			{
			    message = exception.getMessage();
			}
			else
			{
			    message = "Copy failed!"; //$NON-NLS-1$
			}
			JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
			return getPageFailed();
		    }
		    return getPageDone();
		}
	    };
	}
	return pageInstallCD2;
    }

    private WizardPage getPageInstallCDRomDrive()
    {
	if (pageInstallCDRomDrive == null)
	{
	    // Asked after the summary when a copy is needed but no drive was entered earlier, for
	    // example after choosing to copy both parts to the hard drive.
	    pageInstallCDRomDrive = new WizardPageDirectory(false, 1)
	    {
		public String getQuestion()
		{
		    return "Enter path of your CDRom drive"; //$NON-NLS-1$
		}

		public String getExplanation()
		{
		    return ConnectionWizardTools.getCDRomPathHelpString();
		}

		public WizardPage nextButton(File selection)
		{
		    cdrom = selection;
		    // The first disc is copied first when it has an HD code; the CD2 insert page follows
		    // from its install page if needed.
		    boolean followedByCD1 = CD1base == HD || CD1data == HD;
		    boolean followedByCD2 = CD2base == HD || CD2data == HD || CD2cinda == HD;
		    if (followedByCD1)
		    {
			return getPageInsertCD1();
		    }
		    if (followedByCD2)
		    {
			return getPageInsertCD2();
		    }
		    // The summary opens this page only when one of the two flags is true.
		    throw new IllegalStateException();
		}
	    };
	}
	return pageInstallCDRomDrive;
    }

    private WizardPage getPageSummary()
    {
	if (pageSummary == null)
	{
	    pageSummary = new WizardPageText(false)
	    {
		public String getText()
		{
		    StringBuilder sb = new StringBuilder();
		    sb.append("You have provided all informations\n\n");
		    sb.append("Please check if your entries are ok :\n");
		    // Each used part is described by mapping its base and data codes to directories. The
		    // choice pages set only the pairs handled here, so 'BUG' marks a combination outside
		    // the page flow.
		    if (CD1base != NO || CD1data != NO)
		    {
			sb.append("  ENDF/X4/NUBASE : "); //$NON-NLS-1$
			switch (CD1base)
			{
			    case HD:
				switch (CD1data)
				{
				    case HD:
					sb.append("base and data from ").append(hd); //$NON-NLS-1$
					break;
				    case CD:
					sb.append("base from ").append(hd) //$NON-NLS-1$
						.append(", data from ").append(cdrom); //$NON-NLS-1$
					break;
				    default:
					sb.append("BUG"); //$NON-NLS-1$
				}
				break;
			    case CD:
				switch (CD1data)
				{
				    case HD:
					sb.append("base ").append(cdrom).append(" and data from ").append(hd); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				    case CD:
					sb.append("base and data from ").append(cdrom); //$NON-NLS-1$
					break;
				    default:
					sb.append("BUG"); //$NON-NLS-1$
				}
				break;
			    case CD1:
				switch (CD1data)
				{
				    case HD:
					sb.append("base ").append(cdrom1).append(" and data from ").append(hd); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				    case CD1:
					sb.append("base and data from ").append(cdrom1); //$NON-NLS-1$
					break;
				    default:
					sb.append("BUG"); //$NON-NLS-1$
				}
				break;
			    case CD2:
				switch (CD1data)
				{
				    case HD:
					sb.append("base ").append(cdrom2).append(" and data from ").append(hd); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				    case CD2:
					sb.append("base and data from ").append(cdrom2); //$NON-NLS-1$
					break;
				    default:
					sb.append("BUG"); //$NON-NLS-1$
				}
				break;
			    default:
				sb.append("BUG"); //$NON-NLS-1$
			}
			sb.append('\n');
		    }
		    // The two-part paths leave CD2base at NO, so this line appears only when ENDF was not
		    // wanted.
		    if (CD2base != NO || CD2data != NO)
		    {
			sb.append("  X4/NUBASE : "); //$NON-NLS-1$
			switch (CD2base)
			{
			    case HD:
				switch (CD2data)
				{
				    case HD:
					sb.append("base and data from ").append(hd); //$NON-NLS-1$
					break;
				    case CD:
					sb.append("base from ").append(hd) //$NON-NLS-1$
						.append(", data from ").append(cdrom); //$NON-NLS-1$
					break;
				    default:
					sb.append("BUG"); //$NON-NLS-1$
				}
				break;
			    case CD:
				switch (CD2data)
				{
				    case HD:
					sb.append("base ").append(cdrom).append(" and data from ").append(hd); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				    case CD:
					sb.append("base and data from ").append(cdrom); //$NON-NLS-1$
					break;
				    default:
					sb.append("BUG"); //$NON-NLS-1$
				}
				break;
			    case CD1:
				switch (CD2data)
				{
				    case HD:
					sb.append("base ").append(cdrom1).append(" and data from ").append(hd); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				    case CD1:
					sb.append("base and data from ").append(cdrom1); //$NON-NLS-1$
					break;
				    default:
					sb.append("BUG"); //$NON-NLS-1$
				}
				break;
			    case CD2:
				switch (CD2data)
				{
				    case HD:
					sb.append("base ").append(cdrom2).append(" and data from ").append(hd); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				    case CD2:
					sb.append("base and data from ").append(cdrom2); //$NON-NLS-1$
					break;
				    default:
					sb.append("BUG"); //$NON-NLS-1$
				}
				break;
			    default:
				sb.append("BUG"); //$NON-NLS-1$
			}
			sb.append('\n');
		    }
		    // CINDA has no data code, so only its base location is listed.
		    if (CD2cinda != NO)
		    {
			sb.append("  CINDA : "); //$NON-NLS-1$
			switch (CD2cinda)
			{
			    case HD:
				sb.append("from ").append(hd); //$NON-NLS-1$
				break;
			    case CD:
				sb.append("base from ").append(cdrom); //$NON-NLS-1$
				break;
			    case CD1:
				sb.append("base from ").append(cdrom1); //$NON-NLS-1$
				break;
			    case CD2:
				sb.append("base from ").append(cdrom2); //$NON-NLS-1$
				break;
			    default:
				sb.append("BUG"); //$NON-NLS-1$
			}
			sb.append('\n');
		    }
		    sb.append('\n');
		    sb.append("If everything is ok click Next\n");
		    return sb.toString();
		}

		public WizardPage nextButton()
		{
		    // The flags say which discs have something to copy. The single drive must be known
		    // before any insert page, so a null cdrom sends the user to the drive page first.
		    boolean followedByCD1 = CD1base == HD || CD1data == HD;
		    boolean followedByCD2 = CD2base == HD || CD2data == HD || CD2cinda == HD;
		    if ((followedByCD1 || followedByCD2) && cdrom == null)
		    {
			return getPageInstallCDRomDrive();
		    }
		    if (followedByCD1)
		    {
			return getPageInsertCD1();
		    }
		    if (followedByCD2)
		    {
			return getPageInsertCD2();
		    }
		    // With no HD code there is nothing to copy, so the result is built right away.
		    return getPageDone();
		}
	    };
	}
	return pageSummary;
    }

    private WizardPage getPageWelcome()
    {
	if (pageWelcome == null)
	{
	    pageWelcome = new WizardPageText(false)
	    {
		public String getText()
		{
		    return "This wizard will guide you for loading Janis bases"; //$NON-NLS-1$
		}

		public WizardPage nextButton()
		{
		    // The welcome page only leads on and changes no model field.
		    return getPageWhichPart();
		}
	    };
	}
	return pageWelcome;
    }

    private WizardPage getPageWhichCDToCopy()
    {
	if (pageWhichCDToCopy == null)
	{
	    pageWhichCDToCopy = new WizardPageRadioButtons(false)
	    {
		public String getQuestion()
		{
		    return "Which part do you want to put on your HD :"; //$NON-NLS-1$
		}

		@Override
		public Object[] getChoices()
		{
		    return new Object[] { "CD1 : Evaluated Data & X4 & NUBASE", "CD2 : CINDA" }; //$NON-NLS-1$ //$NON-NLS-2$
		}

		public String getExplanation()
		{
		    return "Please note that at each Janis launch the part you choose to keep on CD will require you insert the corresponding CD in your CDRom drive. It may be easier to have the two parts either on CDs or on HD. Use 'Back' button if you want to change this."; //$NON-NLS-1$
		}

		public WizardPage nextButton(int choice)
		{
		    // Choice 0 copies the first disc to HD and keeps CINDA on the CD; choice 1 does the
		    // reverse. Both go to the single drive page, which then asks for the directory because
		    // an HD code is set.
		    switch (choice)
		    {
			case 0:
			    CD1base = HD;
			    CD1data = HD;
			    CD2base = NO;
			    CD2data = NO;
			    CD2cinda = CD;
			    return getPageCDRomDrive();
			case 1:
			    CD1base = CD;
			    CD1data = CD;
			    CD2base = NO;
			    CD2data = NO;
			    CD2cinda = HD;
			    return getPageCDRomDrive();
			default:
			    throw new IllegalArgumentException("Unexpected choice");
		    }
		}
	    };
	}
	return pageWhichCDToCopy;
    }

    private WizardPage getPageWhichPart()
    {
	if (pageWhichPart == null)
	{
	    // The three boxes start checked, so the default leads to the both-parts page.
	    pageWhichPart = new WizardPageCheckBoxes(false, new String[] { "ENDF", "X4 / NUBASE", //$NON-NLS-1$ //$NON-NLS-2$
		    "CINDA" }, new boolean[] { true, true, true }) //$NON-NLS-1$
	    {
		public String getQuestion()
		{
		    return "Which part do you want to access :"; //$NON-NLS-1$
		}

		public String getExplanation()
		{
		    return "Depending on your choice you will have later choice to access your selection from CDs or your HD"; //$NON-NLS-1$
		}

		public WizardPage nextButton(boolean[] selected) throws WizardPageException
		{
		    // cd1 and cd2 are taken from the raw choices before the flags are completed below,
		    // matching the rule used in buildConnectionName.
		    wantENDF = selected[0]; // ENDF on part 1
		    wantX4 = selected[1]; // others on part 2
		    wantNUBASE = selected[1];
		    wantCINDA = selected[2];
		    boolean cd1 = wantENDF; // ENDF on part 1
		    boolean cd2 = wantCINDA || !wantENDF; // X4 & CINDA on part2, default case if nothing selected
		    // Complete model of what user wants
		    if (wantENDF)
		    {
			wantX4 = wantNUBASE = true;
		    }
		    if (wantX4)
		    {
			wantNUBASE = true;
		    }
		    // Reset the part of the model that is going to be populated
		    CD1base = NO;
		    CD1data = NO;
		    CD2base = NO;
		    CD2data = NO;
		    CD2cinda = NO;
		    // Page
		    if (cd1 && cd2)
		    {
			return getPage2CDRomDrivesOrCopy();
		    }
		    if (cd1 && !cd2)
		    {
			return getPageCopyChoiceCD1();
		    }
		    if (!cd1 && cd2)
		    {
			if (wantCINDA && (wantX4 || wantNUBASE))
			{
			    return getPageCopyChoiceCD2Full();
			}
			if (wantCINDA && !wantX4 && !wantNUBASE)
			{
			    return getPageCopyChoiceCD2Cinda();
			}
			if (!wantCINDA && (wantX4 || wantNUBASE))
			{
			    return getPageCopyChoiceCD2X4();
			}
			// This is reached when nothing is checked, so the user is asked below to choose at
			// least one item.
		    }
		    throw new WizardPageException("Choose at least one item or dismiss dialog", this); //$NON-NLS-1$
		}
	    };
	}
	return pageWhichPart;
    }

    /**
     * @return the resultConnectionId
     */
    public JanisConnectionId getResultConnectionId()
    {
	// Returns null unless the WizardDialog base reports the dialog as confirmed, even if the done
	// page already built a result.
	return isConfirmed() ? resultConnectionId : null;
    }

    /**
     * @return the resultX4FilesPath
     */
    public String getResultX4FilesPath()
    {
	// Like getResultConnectionId, this returns null for an unconfirmed dialog. It can also be null
	// when confirmed if no data location was chosen.
	return isConfirmed() ? resultX4FilesPath : null;
    }

    /**
     * Main for test
     * 
     * @param args
     *            parameters
     */
    public static void main(String[] args)
    {
	// Standalone run: sets the system look and feel, creates the dialog with no owner, makes it
	// modal after construction, and exits the process when the window closes.
	try
	{
	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    ConnectionWizard aWizard = new ConnectionWizard((JFrame) null, "Load base", false);
	    aWizard.setModal(true);
	    aWizard.addWindowListener(new WindowAdapter()
	    {
		public void windowClosing(WindowEvent e)
		{
		    System.exit(0);
		}
	    });
	    // Adds the window insets to the current width and height before showing the dialog.
	    Insets insets = aWizard.getInsets();
	    aWizard.setSize(aWizard.getWidth() + insets.left + insets.right,
		    aWizard.getHeight() + insets.top + insets.bottom);
	    aWizard.setVisible(true);
	}
	catch (Throwable exception)
	{
	    // Any setup failure is caught and printed rather than rethrown, with the stack trace going
	    // to standard output.
	    System.err.println("Exception occurred in main() of javax.swing.JDialog"); //$NON-NLS-1$
	    exception.printStackTrace(System.out);
	}
    }

}
