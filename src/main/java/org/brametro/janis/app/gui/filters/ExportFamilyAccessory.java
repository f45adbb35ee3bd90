/*
 * Builds the export dialog of a family of formats. It is a file chooser with one filter per
 * format, plus an accessory whose card layout shows the options panel of the selected format, or
 * an empty card when the format has none. The accessory follows filter changes to switch cards.
 * Approving the chooser runs export, and the dialog closes only when export returns true.
 */
package org.brametro.janis.app.gui.filters;

import java.awt.CardLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.app.gui.tools.JanisFileFilter;
import org.brametro.janis.filters.ExportFamily;
import org.brametro.janis.filters.ExportParameters;
import org.brametro.janis.filters.Exportable;
import org.brametro.tools.FileToolbox;

/**
 * The export dialog of a family of formats (images, tables, texts): a file chooser with one filter
 * per format and, beside it, the options panel of the chosen format. Approving exports the
 * exportable to the chosen file.
 */
public class ExportFamilyAccessory extends JPanel implements PropertyChangeListener {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final Logger logger = Logger.getLogger(ExportFamilyAccessory.class);

	/** settings key of the last folder of the exports */
	private static final String LAST_REP_KEY = "export.last_rep";

	private static final String CARD_NONE = "none";

	/** File filter of one format of the family */
	private static class FormatFileFilter extends JanisFileFilter {
		private final ExportFamily.Format format;

		FormatFileFilter(ExportFamily.Format format) {
			// The description shows only the first extension, while the filter accepts all of
			// them. For example, a format with extensions jpg and jpeg is described as "(*.jpg)".
			super(format.getDescription() + " (*." + format.getExtensions()[0] + ")", format.getExtensions());
			this.format = format;
		}
	}

	private final ExportFamily family;
	private final Exportable exportable;
	private final JFileChooser fileChooser;

	private final CardLayout cardLayout = new CardLayout();
	private final Map<String, ExportParamsPanel> panels = new HashMap<String, ExportParamsPanel>();

	/**
	 * @return the chooser of the export: showDialog exports on approval
	 */
	public static JFileChooser createExportFamilyDialog(ExportFamily family, Exportable exportable) {
		// The chooser subclass needs the accessory in approveSelection, but the accessory needs
		// the chooser in its constructor. The one-element array lets the chooser reach the
		// accessory once it is stored in the array.
		final ExportFamilyAccessory[] accessoryHolder = new ExportFamilyAccessory[1];
		JFileChooser fileChooser = new JFileChooser() {
			public static final long serialVersionUID = 5350643909130537284L;

			@Override
			public void approveSelection() {
				// When export fails or is declined, approval is not passed on and the dialog stays
				// open for another try.
				if (accessoryHolder[0].export()) {
					super.approveSelection();
				}
			}
		};
		fileChooser.setName("ExportDialog");
		fileChooser.setDialogTitle("Export");
		fileChooser.setAcceptAllFileFilterUsed(false);
		JanisSettings.getInstance().restoreJFileChooserState(LAST_REP_KEY, fileChooser);
		accessoryHolder[0] = new ExportFamilyAccessory(family, exportable, fileChooser);
		fileChooser.setAccessory(accessoryHolder[0]);
		JFileChooserExtensionChanger.install(fileChooser);
		return fileChooser;
	}

	/**
	 * @return the options panel of a format, null if it has none
	 */
	static ExportParamsPanel createPanel(String formatCode) {
		// Codes are compared exactly, so the upper-case "PNG" gets no panel. The codes jpg, gif
		// and bmp share one panel type.
		if ("png".equals(formatCode)) {
			return new ExportParamsPanelPNG();
		}
		if ("pdf".equals(formatCode)) {
			return new ExportParamsPanelPDF();
		}
		if ("ps".equals(formatCode)) {
			return new ExportParamsPanelPostscript();
		}
		if ("emf".equals(formatCode)) {
			return new ExportParamsPanelWindowsMetafile();
		}
		if ("jpg".equals(formatCode) || "gif".equals(formatCode) || "bmp".equals(formatCode)) {
			return new ExportParamsPanelImageALL();
		}
		if ("xml".equals(formatCode)) {
			return new ExportParamsPanelXMLSpreadsheet();
		}
		return null;
	}

	private ExportFamilyAccessory(ExportFamily family, Exportable exportable, JFileChooser fileChooser) {
		super();
		this.family = family;
		this.exportable = exportable;
		this.fileChooser = fileChooser;
		setLayout(cardLayout);
		add(new JPanel(), CARD_NONE);
		FileFilter first = null;
		for (ExportFamily.Format format : family.getFormats()) {
			FormatFileFilter filter = new FormatFileFilter(format);
			fileChooser.addChoosableFileFilter(filter);
			if (first == null) {
				first = filter;
			}
			ExportParamsPanel panel = createPanel(format.getCode());
			if (panel != null) {
				panel.setTitle(format.getDescription() + " options");
				panels.put(format.getCode(), panel);
				add((Component) panel, format.getCode());
			}
		}
		// The listener is registered before setFileFilter, so the change that call causes also
		// switches the card. showPanelOf is then called directly in case the filter did not change
		// and no event fired.
		fileChooser.addPropertyChangeListener(JFileChooser.FILE_FILTER_CHANGED_PROPERTY, this);
		if (first != null) {
			fileChooser.setFileFilter(first);
		}
		showPanelOf(fileChooser.getFileFilter());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		showPanelOf(fileChooser.getFileFilter());
	}

	private void showPanelOf(FileFilter filter) {
		if (!(filter instanceof FormatFileFilter)) {
			cardLayout.show(this, CARD_NONE);
			return;
		}
		String code = ((FormatFileFilter) filter).format.getCode();
		cardLayout.show(this, panels.containsKey(code) ? code : CARD_NONE);
	}

	/**
	 * Exports to the selected file with the options of the selected format.
	 *
	 * @return true if done (the chooser closes)
	 */
	private boolean export() {
		FileFilter filter = fileChooser.getFileFilter();
		File file = fileChooser.getSelectedFile();
		// Nothing is exported without a selected file or without one of the family's filters.
		// Returning false keeps the dialog open.
		if (!(filter instanceof FormatFileFilter) || (file == null)) {
			return false;
		}
		ExportFamily.Format format = ((FormatFileFilter) filter).format;
		// A name the selected filter does not accept is given the format's first extension. For
		// example, "report" chosen under a filter for pdf is changed to the pdf extension before
		// writing.
		if (!filter.accept(file)) {
			file = FileToolbox.changeExtension(file, format.getExtensions()[0]);
		}
		// The overwrite question concerns the final name, after the extension change. Any answer
		// other than yes keeps the dialog open.
		if (file.exists()) {
			int answer = JOptionPane.showConfirmDialog(fileChooser, "File " + file + " already exists\nOverwrite file ?",
					"Export", JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		try {
			ExportParameters<?> parameters;
			ExportParamsPanel panel = panels.get(format.getCode());
			if (panel != null) {
				// Parameters are built before saveValues, so entries that buildParameters rejects
				// are not stored.
				parameters = panel.buildParameters(exportable);
				panel.saveValues();
			} else {
				parameters = family.buildDefaultParameters(format);
			}
			Trace.user.info("Export : " + format.getCode() + " to " + file);
			family.export(format, exportable, parameters, file);
			// The chooser state and the settings are saved only after a successful export.
			JanisSettings.getInstance().storeJFileChooserState(LAST_REP_KEY, fileChooser);
			JanisSettings.getInstance().save();
			return true;
		} catch (EditorException e) {
			JOptionPane.showMessageDialog(fileChooser, e.getMessage(), "Export", JOptionPane.WARNING_MESSAGE);
			if (e.getFocus() != null) {
				e.getFocus().requestFocus();
			}
			return false;
		} catch (IOException e) {
			logger.error("export", e);
			JOptionPane.showMessageDialog(fileChooser, "Cannot write " + file + " :\n" + e.getMessage(), "Export",
					JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
			return false;
		}
	}
}
