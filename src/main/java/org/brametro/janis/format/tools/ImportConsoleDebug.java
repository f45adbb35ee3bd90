/*
 * Listener that prints phases, file starts with their percentage, warnings, errors and messages to
 * stdout. It ignores material, part and progression events, and skips a phase title equal to the
 * last one printed.
 */
package org.brametro.janis.format.tools;

public class ImportConsoleDebug implements ImportListener {
	
	private Import importEngine = null;
	private String lastPhase = null;
	
	public ImportConsoleDebug(Import importEngine) {
		super();
		this.importEngine = importEngine;
	}

	@Override
	public void onImportEvent(ImportEvent e) {
		switch (e.getType()) {

		// new phase, printed only when it changes
		case ImportEvent.BEGIN_PHASE : {
			String phase = e.getMessage().toString();
			if (lastPhase == null || !lastPhase.equals(phase)) {
				System.out.println(e.getMessage().toString());
				lastPhase = phase;
			}
			break;
		}
		
		case ImportEvent.END_PHASE :
			System.out.println();
			break;
		
		// begin file
		case ImportEvent.BEGIN_FILE : {
			int percentageX10 = 0;
			if (importEngine != null) {
				long bytesTotal = importEngine.getBytesTotal();
				long bytesRead = importEngine.getBytesRead();
				// Same tenths-of-a-percent computation as ImportConsole, e.g. 500 of 2000 bytes
				// gives 250, printed as "25.0%".
				percentageX10 = (int) (((double)bytesRead / (double)bytesTotal)*100.0*10.0);
			}
			System.out.println();
			System.out.println("Import file : " +
					e.getString() + 
					"(" + (percentageX10/10) + "." + (percentageX10%10) + "%)");
			break;
		}
		
		case ImportEvent.IMPORT_WARNING :
			System.out.println("WARNING :" + e.getString());
			break;

		case ImportEvent.IMPORT_ERROR :
			System.out.println("ERROR :\n" + e.getString());
			break;

		case ImportEvent.IMPORT_MESSAGE :
			System.out.println(e.getString());
			break;

		default :
			break;
			
		}
	}

}
