package org.brametro.janis.app.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.SettingsKeys;

/**
 * The printer and page choices of one kind of printed view (e.g. "tabler"): the page format is
 * kept in the settings under <code>print.KIND.*</code>, so it is found again at the next launch.
 */
public class Printing {

	private static final Logger logger = Logger.getLogger(Printing.class);

	private static final String ORIENTATION = ".orientation";
	private static final String PAPER_WIDTH = ".paper.width";
	private static final String PAPER_HEIGHT = ".paper.height";
	private static final String IMAGEABLE_X = ".imageable.x";
	private static final String IMAGEABLE_Y = ".imageable.y";
	private static final String IMAGEABLE_WIDTH = ".imageable.width";
	private static final String IMAGEABLE_HEIGHT = ".imageable.height";

	/** settings key prefix of this kind of view */
	private final String settingsKey;

	private final PrinterJob printerJob;

	private PageFormat pageFormat;

	/**
	 * @param printSettingsString the kind of printed view, see Viewer.getPrintSettingsString()
	 */
	public Printing(String printSettingsString) {
		// For the kind "tabler", the paper width is kept under SettingsKeys.PRINT_PREFIX +
		// ".tabler.paper.width", and likewise for the other keys below.
		this.settingsKey = SettingsKeys.PRINT_PREFIX + "." + printSettingsString;
		this.printerJob = PrinterJob.getPrinterJob();
		// Read once here; later changes come only from pageDialog() in this object.
		this.pageFormat = restorePageFormat();
	}

	/**
	 * Shows the print dialog (printer, copies...).
	 *
	 * @return false if the user cancelled
	 */
	public boolean printDialog() {
		// The printer chosen there is kept in the PrinterJob of this object for print().
		return printerJob.printDialog();
	}

	/**
	 * Shows the page setup dialog; the chosen page format is stored in the settings.
	 */
	public void pageDialog() {
		PageFormat newPageFormat = printerJob.pageDialog(pageFormat);
		// the same object comes back when the user cancels
		if (newPageFormat != pageFormat) {
			pageFormat = newPageFormat;
			// Written only when the user confirmed, so cancelling leaves the settings untouched.
			storePageFormat();
		}
	}

	/**
	 * Prints with the chosen printer and page format. Printer errors are reported to the user.
	 *
	 * @throws PrinterAbortException if the user aborted the job
	 */
	public void print(Printable printable) throws PrinterAbortException {
		printerJob.setPrintable(printable, pageFormat);
		try {
			printerJob.print();
		} catch (PrinterAbortException e) {
			// An abort goes back to the caller so it can stop; other printer errors are shown
			// through the error handler and print() returns normally.
			throw e;
		} catch (PrinterException e) {
			JanisErrorHandler.catchError(e);
		}
	}

	/**
	 * The Graphics2D of a printed page, with quality rendering (antialiasing, fractional metrics).
	 */
	public static Graphics2D getGraphics2D(Graphics graphics, PageFormat pageFormat) {
		Graphics2D g2 = (Graphics2D) graphics;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		return g2;
	}

	private PageFormat restorePageFormat() {
		// The printer's default page is the base, kept as is when nothing was stored.
		PageFormat result = printerJob.defaultPage();
		try {
			JanisSettings settings = JanisSettings.getInstance();
			// Orientation and imageable height are the last values written by storePageFormat(),
			// so both being there marks a full record; if reading a value still throws, the error
			// is logged and the default page returned, with the paper already set if only the
			// orientation failed.
			if (settings.hasValue(settingsKey + ORIENTATION) && settings.hasValue(settingsKey + IMAGEABLE_HEIGHT)) {
				Paper paper = new Paper();
				paper.setSize(settings.getDouble(settingsKey + PAPER_WIDTH), settings.getDouble(settingsKey + PAPER_HEIGHT));
				paper.setImageableArea(settings.getDouble(settingsKey + IMAGEABLE_X),
						settings.getDouble(settingsKey + IMAGEABLE_Y),
						settings.getDouble(settingsKey + IMAGEABLE_WIDTH),
						settings.getDouble(settingsKey + IMAGEABLE_HEIGHT));
				result.setPaper(paper);
				// Set after the paper, with the value PageFormat.getOrientation() gave when
				// stored.
				result.setOrientation(settings.getInt(settingsKey + ORIENTATION));
			}
		} catch (RuntimeException e) {
			logger.warn("Cannot restore page format " + settingsKey + " : " + e);
		}
		return result;
	}

	private void storePageFormat() {
		JanisSettings settings = JanisSettings.getInstance();
		Paper paper = pageFormat.getPaper();
		settings.setDouble(settingsKey + PAPER_WIDTH, paper.getWidth());
		settings.setDouble(settingsKey + PAPER_HEIGHT, paper.getHeight());
		settings.setDouble(settingsKey + IMAGEABLE_X, paper.getImageableX());
		settings.setDouble(settingsKey + IMAGEABLE_Y, paper.getImageableY());
		settings.setDouble(settingsKey + IMAGEABLE_WIDTH, paper.getImageableWidth());
		settings.setDouble(settingsKey + IMAGEABLE_HEIGHT, paper.getImageableHeight());
		settings.setInt(settingsKey + ORIENTATION, pageFormat.getOrientation());
		// Saved at once, so the page format survives even if the program does not exit normally.
		settings.save();
	}
}
