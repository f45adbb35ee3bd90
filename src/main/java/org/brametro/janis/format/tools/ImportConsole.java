/*
 * Listener that prints each import event to stdout. A file start prints a banner framed by
 * asterisks as wide as its text, with the share of bytes read so far. Material, part and subpart
 * events are printed inline on the current line.
 */
package org.brametro.janis.format.tools;

public class ImportConsole implements ImportListener {
	
	private Import importEngine = null;
	
	public ImportConsole(Import importEngine) {
		super();
		this.importEngine = importEngine;
	}

	@Override
	public void onImportEvent(ImportEvent e) {
		switch (e.getType()) {

		// new phase
		case ImportEvent.BEGIN_PHASE :
			System.out.println(e.getString());
			break;
		
		case ImportEvent.END_PHASE :
			System.out.println();
			break;
		
		// begin file
		case ImportEvent.BEGIN_FILE : {
			int percentageX10 = 0;
			if (importEngine != null) {
				long bytesTotal = importEngine.getBytesTotal();
				long bytesRead = importEngine.getBytesRead();
				// Computes tenths of a percent, which are printed as whole and tenth digits. For
				// example, 1234 of 10000 bytes gives 123, shown as "12.3%". Without an engine it
				// shows 0.0%.
				percentageX10 = (int) (((double)bytesRead / (double)bytesTotal)*100.0*10.0);
			}
			System.out.println();
			String str = "Import file : " +
					e.getString() + 
					"(" + (percentageX10/10) + "." + (percentageX10%10) + "%)";
			StringBuilder separator = new StringBuilder();
			for (int i = 0; i < str.length(); i++)
				separator.append('*');
			System.out.println(separator.toString());
			System.out.println(str);
			System.out.println(separator.toString());
			break;
		}
		
		// end file
		case ImportEvent.END_FILE :
			System.out.println();
			break;
		
		// begin material
		case ImportEvent.NEW_MATERIAL :
			System.out.print("("+e.getMaterialId()+") ");
			break;
		
		// end material
		case ImportEvent.NEW_MATERIAL_ZA_UNKOWN :
			System.out.println();
			System.out.println("---- new material ----");
			break;
		
		case ImportEvent.NEW_PART :
			System.out.println();
			System.out.print(e.getString()+" : ");
			break;
		
		case ImportEvent.NEW_SUBPART :
			System.out.print(e.getString()+" ");
			break;
		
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
