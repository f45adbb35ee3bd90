/*
 * Keeps one status line on the console that is redrawn in place. Events update the current phase,
 * file, material or percentage, and updateCurrentLine rewrites the line from them. Warnings,
 * errors and messages are printed on their own lines between blank lines. The engine passed to the
 * constructor is not kept.
 */
package org.brametro.janis.format.tools;

public class ImportConsoleShort implements ImportListener {

	/**
	 * Each status line is padded with spaces to this width so text from a longer previous line is
	 * overwritten.
	 */
	private static final int LINE_LENGTH = 78;

	private long progressionTotal = -1;

	private String currentPhase = "";
	private String currentFileName;
	private String currentMaterial = "";
	private int currentPercentageX10;

	public ImportConsoleShort(Import importEngine) {
		currentFileName = "";
		currentPercentageX10 = 0;
	}

	@Override
	public void onImportEvent(ImportEvent e) {
		switch (e.getType()) {

		// new phase
		case ImportEvent.BEGIN_PHASE:
			System.out.println();
			currentPhase = e.getMessage().toString();
			updateCurrentLine();
			break;
		
		case ImportEvent.END_PHASE:
			currentPhase = "";
			break;

		// begin file
		case ImportEvent.BEGIN_FILE:
			currentFileName = e.getMessage().toString();
			updateCurrentLine();
			break;
		
		// end file
		case ImportEvent.END_FILE:
			currentFileName = "";
			break;

		// begin material
		case ImportEvent.NEW_MATERIAL:
			currentMaterial = e.getMaterialId().toString();
			updateCurrentLine();
			break;
		
		// end material
		case ImportEvent.NEW_MATERIAL_ZA_UNKOWN:
			currentMaterial = "";
			updateCurrentLine();
			break;
		
		case ImportEvent.END_MATERIAL:
			currentMaterial = "";
			break;

		case ImportEvent.IMPORT_WARNING:
			System.out.println();
			System.out.println();
			System.out.println("WARNING : " + e.getString());
			System.out.println();
			break;

		case ImportEvent.IMPORT_ERROR:
			System.out.println();
			System.out.println();
			System.out.println("ERROR : " + e.getString());
			System.out.println();
			break;

		case ImportEvent.IMPORT_MESSAGE:
			System.out.println();
			System.out.println();
			System.out.println(e.getString());
			System.out.println();
			break;

		// progression total
		case ImportEvent.PROGRESSION_TOTAL:
			progressionTotal = e.getLong();
			break;

		// progression tick
		case ImportEvent.PROGRESSION_POSITION: {
			// Position times 1000 over the total gives tenths of a percent, e.g. 2500 of 10000
			// gives 250. The line is redrawn only when this value changes.
			int p = (int)(e.getLong() * 100 * 10 / progressionTotal);
			if (p != currentPercentageX10) {
				currentPercentageX10 = p;
				updateCurrentLine();
			}
			break;
		}

		default:
			break;

		}
	}

	/**
	 * Joins the non-empty parts with single spaces, as in "(25.0%) Import : data.gz [m1]". The
	 * percentage is shown only when it is above zero. Padding does not shorten lines longer than
	 * LINE_LENGTH.
	 */
	private void updateCurrentLine() {
		// carriage returns to go back to the start of the line
		System.out.print("\r\r\r\r\r\r\r\r\r\r\r\r");
		StringBuilder buffer = new StringBuilder();
		if (currentPercentageX10 > 0) {
			buffer.append('(');
			buffer.append(currentPercentageX10/10);
			buffer.append('.');
			buffer.append(currentPercentageX10%10);
			buffer.append("%)");
		}
		if (currentPhase.length() > 0) {
			if (buffer.length() > 0)
				buffer.append(' ');
			buffer.append(currentPhase);
			buffer.append(" :");
		}
		if (currentFileName.length() > 0) {
			if (buffer.length() > 0)
				buffer.append(' ');
			buffer.append(currentFileName);
		}
		if (currentMaterial.length() > 0) {
			if (buffer.length() > 0)
				buffer.append(' ');
			buffer.append('[');
			buffer.append(currentMaterial);
			buffer.append(']');
		}
		for (int i = buffer.length(); i < LINE_LENGTH; i++)
			buffer.append(' ');
		System.out.print(buffer.toString());
	}

}
