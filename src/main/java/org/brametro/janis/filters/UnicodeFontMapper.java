package org.brametro.janis.filters;

import java.awt.Font;
import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;

/**
 * Maps the fonts of the drawings to the TrueType fonts of the system, embedded with the
 * Identity-H (Unicode) encoding, so that any character shows in the PDF; a font not found on
 * the system falls back to the standard PDF fonts.
 */
public class UnicodeFontMapper extends DefaultFontMapper {

	private static final Logger logger = Logger.getLogger(UnicodeFontMapper.class);

	/** The usual folders of the fonts of the systems */
	private static final String[] FONT_FOLDERS = { "C:/Windows/Fonts", "/usr/share/fonts", "/usr/local/share/fonts",
			"/Library/Fonts", "/System/Library/Fonts", System.getProperty("user.home") + "/.fonts" };

	private static Boolean canEmbed = null;

	public UnicodeFontMapper() {
		super();
		for (String folder : FONT_FOLDERS) {
			// Missing folders are skipped; each existing one is scanned with its sub-folders.
			if (new File(folder).isDirectory()) {
				insertDirectories(new File(folder));
			}
		}
		// Runs after the scan because it only changes fonts already mapped: every one becomes
		// embedded with Identity-H.
		for (Object o : getMapper().values()) {
			BaseFontParameters p = (BaseFontParameters) o;
			p.encoding = BaseFont.IDENTITY_H;
			p.embedded = true;
		}
	}

	/**
	 * Inserts the fonts of a folder and of its sub-folders.
	 */
	private void insertDirectories(File folder) {
		insertDirectory(folder.getPath());
		// listFiles gives null for an unreadable folder, which is then skipped.
		File[] subs = folder.listFiles();
		if (subs != null) {
			for (File f : subs) {
				if (f.isDirectory()) {
					insertDirectories(f);
				}
			}
		}
	}

	/**
	 * @return true if system fonts were found (they can be embedded in the PDF)
	 */
	public static synchronized boolean canEmbedSystemFonts() {
		// Scanned once and cached for every later call; synchronized so concurrent callers do not
		// each scan the font folders.
		if (canEmbed == null) {
			Map<?, ?> fonts = new UnicodeFontMapper().getMapper();
			canEmbed = Boolean.valueOf(!fonts.isEmpty());
			logger.debug("canEmbedSystemFonts : " + fonts.size() + " fonts");
		}
		return canEmbed.booleanValue();
	}

	@Override
	public BaseFont awtToPdf(Font font) {
		// Looked up by the face name first, then by the name the Font was made with.
		BaseFontParameters p = getBaseFontParameters(font.getFontName());
		if (p == null) {
			p = getBaseFontParameters(font.getName());
		}
		if (p != null) {
			try {
				return BaseFont.createFont(p.fontName, BaseFont.IDENTITY_H, true, p.cached, p.ttfAfm, p.pfb);
			} catch (Exception e) {
				// A font that cannot be embedded is logged and falls back to the default mapping.
				logger.warn("Cannot embed font [" + p.fontName + "], standard font used", e);
			}
		}
		return super.awtToPdf(font);
	}
}
