/*
 * Runs a BarnBook from the command line. main checks the connection label, output types, thread
 * count and book type, fills a BarnBookOptions, and lets BarnBookOptionsFactory apply the
 * remaining arguments. run opens a dated log file, starts a BarnBookMainThread with this object as
 * its listener, and waits for it. The listener callbacks write each message to both the log file
 * and the console. They share outputMutex and logWriter, and the log file is closed when the
 * thread reports that producers are done.
 */
package org.brametro.janis.book;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.StringTokenizer;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.StackTrace;
import org.brametro.janis.Versions;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.settings.FactorySettings;
import org.brametro.settings.PersistentSettings;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.TimeToolbox;

/**
 * This class represents the JanisBarnBook editor.<br>
 * <br> <b>See </b> {@link BarnBookMainThread} <br>
 */
public class BarnBook implements BarnBookMainThread.Listener {

	/**
	 * Resource name given to FactorySettings for the BarnBook layer of the settings chain built in
	 * settingsInitialization.
	 */
	public static final String BARNBOOK_SETTINGS = "org.brametro.janis.book.janis_barnbook_settings";
	
	////////////////////////// PUBLIC STATIC /////////////////////////

	/**
	 * Enum for the sets of options a BarnBook can be built with.
	 */
	public static enum OptionsSet {
		/**
		 * main maps the fourth argument with valueOf, so the command line must give a constant
		 * name exactly, case included.
		 */
		OFFICIAL, 			
		OFFICIAL_DEVEL,		
		TWO_LIBS,
		TWO_LIBS_DEVEL,
		SCM2,
		TENDL,
		TENDL_DEVEL,
		BROND,
		BROND_DEVEL;
		/**
		 * Used only by exitUsage; an empty string leaves the " : description" suffix off that
		 * usage line.
		 */
		private String getHelpString() {
			switch(this) {
			case OFFICIAL:			return "for JANIS Web and website PDFs";
			case OFFICIAL_DEVEL:	return "for JANIS Web and website PDFs (only few isotopes)";
			case TWO_LIBS:			return "special book comparing two libraries";
			case TWO_LIBS_DEVEL:	return "special book comparing two libraries (only few isotopes)";
			case SCM2:				return "for SCM2";
			case TENDL:				return "TENDL only book for Pieter Vos";
			case TENDL_DEVEL:		return "TENDL only book for Pieter Vos (only few isotopes)";
			case BROND:				return "BROND-3.1 special book for Ivan Petrov";
			case BROND_DEVEL:		return "BROND-3.1 special book for Ivan Petrov (only few isotopes)";
			default:				return "";
			}
		}
	}

	//////////////////////////// FIELDS //////////////////////////////
	
    private final Object outputMutex = new Object();
    /**
     * Null when the log file could not be opened or after logFileClose; every log helper then
     * returns without writing.
     */
    private PrintWriter logWriter = null;
    private final BarnBookOptions options;

    ///////////////////////// CONSTRUCTORS /////////////////////////////
    
    /**
     * Constructor
     * @param options
     */
    public BarnBook(BarnBookOptions options) {
    	super();
    	this.options = options;
    }
    
    
    ///////////////////////// PUBLIC STATIC /////////////////////////

    /**
     * Command-line entry point.
     */
    public static void main(String[] args) {
    	// Any Throwable lands in the outer catch, which prints its stack trace and then the usage.
    	// This includes the ArrayIndexOutOfBoundsException from args[3] when exactly three
    	// arguments are given.
    	try {
	    	// Checks the number of arguments 
	    	if (args.length < 3) { exitUsage(-1); }
	    	
	    	// Init. the settings
	        BarnBook.settingsInitialization();
	    	
	        // Check 1st argument <conn label> == connection & finds its Id
	        String connectionStr = args[0];

	    	// Check 2nd argument <output> == output type set
	        EnumSet<BarnBookOutputType> outputTypes = EnumSet.noneOf(BarnBookOutputType.class);
	        // exitUsage ends the JVM through System.exit and never returns, so outputTypes and
	        // nbThreads are only used once they have been parsed successfully.
	        try {
	        	outputTypes = BarnBook.parseOutputTypes(args[1]);
	        } catch (IllegalArgumentException e) {
	        	System.err.println("[" + args[1] + "] is not a valid output type");
	        	exitUsage(-1);
	        }
	        
	    	// Check 3rd argument <thread> == number of threads
	        int nbThreads = -1;
	        try {
	        	nbThreads = Integer.parseInt(args[2]);
	        } catch (NumberFormatException e) {
	        	System.err.println("[" + args[2] + "] is not a valid number of thread");
	        	exitUsage(-1);
	        }
	        // parseInt accepts "0" or "-2", so this second check rejects counts below one.
	        if (nbThreads < 1) {
	        	System.err.println("[" + args[2] + "] is not a valid number of thread");
	        	exitUsage(-1);	
	        }
	        
	        // Initializes the connection pool & finds the connection Id
	        JanisConnectionsPool.getInstance().initFromSettings(false);
	        // The pool must be initialized from settings first, which needs settingsInitialization
	        // above; a null id means no connection has this label.
	        JanisConnectionId connId = JanisConnectionsPool.getInstance().getConnectionId(connectionStr);
	        if (connId == null) {
	            System.err.println("Connection [" + connectionStr  + "] not found");
	            System.exit(-1);
	        }
	        
	        // Initializes the options
	        BarnBookOptions barnBookOptions = new BarnBookOptions();
	        barnBookOptions.setOutputTypes(outputTypes);
	        barnBookOptions.setConnectionId(connId);
	        barnBookOptions.setNbThreads(nbThreads);
	        
	        // Check 4th argument <book> == options set 
	        OptionsSet bookType = null;
	        try {
	        	bookType = OptionsSet.valueOf(args[3]);
	        } catch (IllegalArgumentException e) {
	        	System.err.println("Unsupported 'book' option value : [" + args[3] + "]");
	        	System.exit(-1);
	        }
	        // Copy the rest of the arguments from <details> to the end
	        String[] optionsArgs = Arrays.copyOfRange(args, 4, args.length);
	        
	        // Setup the options depending on the book type
	        boolean recognized = BarnBookOptionsFactory.setupOptions(barnBookOptions, bookType, optionsArgs);
	        // false means the remaining arguments do not fit the chosen book type, for example
	        // missing library names for TWO_LIBS.
	        if (!recognized) {
	        	exitUsage(-1);
	        }
	        
	        // Building instances
	        BarnBook barnBook = new BarnBook(barnBookOptions);
	                
	        // Run the "main thread"
	    	barnBook.run();
	        // run only returns after the main thread has been joined, so exit(0) comes after the
	        // book is finished and stops any threads still alive.
	        System.exit(0);
    	} catch (Throwable t) {
    		t.printStackTrace(System.err);
    		exitUsage(-1);
    	}
    }

    
    /**
     * Prints the usage to stderr, listing every output type and book type, then calls System.exit
     * with returnCode.
     */
    private static void exitUsage(int returnCode) {
        System.err.println("Usage : <connection label> <output type(s)> <nb threads> <book> <book options> [other options]");
        System.err.println("  output type(s) : list of " + StringToolbox.join(", ", BarnBookOutputType.values()) + " (comma separated)");
        System.err.println("  book : ");
        for (OptionsSet os : OptionsSet.values()) {
            StringBuilder sb = new StringBuilder("     '").append(os.name()).append("'");
            if (!os.getHelpString().isEmpty()) {
            	sb.append(" : ").append(os.getHelpString());
            }
            System.err.println(sb.toString());
        }
        System.err.println("  book options :");
        System.err.println("     for book OFFICIAL : <n|p|d|t|h|a|g> [focused library]");
        System.err.println("     for book TWO_LIBS : <n|p|d|t|h|a|g> <library 1> <library 2>");
        System.err.println("     for book TENDL : <n|p|d|t|h|a|g>");
        System.err.println("     for book BROND : <n|p|d|t|h|a|g>");
        System.err.println("     for book SCM2 : none");
        System.err.println("  to improve Garbage Collector performance : -Xmx1000M -XX:SoftRefLRUPolicyMSPerMB=20");
        System.exit(returnCode);
    }

    
    /**
     * Splits on commas and trims each token. "A, B" gives {A, B}, consecutive commas yield no
     * empty token, and an empty text gives an empty set. Names are case-sensitive, and an unknown
     * name throws IllegalArgumentException, which main reports.
     */
    private static EnumSet<BarnBookOutputType> parseOutputTypes(String text) {
    	EnumSet<BarnBookOutputType> result = EnumSet.noneOf(BarnBookOutputType.class);
    	StringTokenizer tokenizer = new StringTokenizer(text, ",");
    	while (tokenizer.hasMoreTokens()) {
    		result.add(BarnBookOutputType.valueOf(tokenizer.nextToken().trim()));
    	}
    	return result;
    }
    

	/** 
	 * Initialize the Janis settings
	 */
	public static void settingsInitialization() {

		// Initialize the settings
        FactorySettings factorySettings = new FactorySettings("org.brametro.janis.janis_default_settings");
        FactorySettings barnbookSettings = new FactorySettings(BARNBOOK_SETTINGS);
        // The file name embeds the settings version string, so each version reads its own
        // persistent file.
        PersistentSettings persistentSettings = new PersistentSettings("janis_" + Versions.getVersionSettings() + "_settings.txt");
        // Links persistent settings to the BarnBook settings and those to the factory defaults;
        // JanisSettings receives the head of this chain.
        persistentSettings.setSuccessor(barnbookSettings);
        barnbookSettings.setSuccessor(factorySettings);
        JanisSettings.getInstance().initialize(persistentSettings);
	}


	//////////////////////////// PUBLIC METHODS /////////////////////////////
	
	//================================================= RUN NON STATIC =========================================
	
	/**
	 * Runs the BarnBook: opens the log file, starts a {@link BarnBookMainThread} with this instance
	 * as its listener and waits for it to finish.
	 */
	public void run() {
			// The log is opened before the thread starts, so the first callbacks can already be
			// logged.
			logFileOpen();

			// Start BarnBookMainThread
			BarnBookMainThread barnBookMainThread = new BarnBookMainThread(options);
			// The listener must be set before start, otherwise early messages would have no
			// receiver.
			barnBookMainThread.setListener(this);

			barnBookMainThread.start();
			// Waits for the end of the BarnBookMainThread
			try {
				// If the wait is interrupted, the exception is printed and run returns, while the
				// main thread may still be running.
				barnBookMainThread.join();
			} catch (InterruptedException e) {
				System.err.println(e);
			}	
	}

	
	//======================================== LOG FUNCTIONS =================================
	private void logFileOpen() {
		// Relative path, so the file is created in the working directory, named book-<filesystem
		// label>-<date stamp>.txt.
		String fileName = "book-" + options.getFilesystemLabel() + "-" + TimeToolbox.getCurrentDateStamp() + ".txt";
		File logFile = new File(fileName);
		try {
			// FileNotFoundException and UnsupportedEncodingException are both IOExceptions, so the
			// single catch covers them.
			logWriter = new PrintWriter(logFile, "UTF-8");
	        System.out.println("Log to : " + logFile.getAbsolutePath() + "\n");
		} catch (IOException e) {
	        // Failure to open only disables file logging; the book still runs with console output.
	        logWriter = null;
	        System.err.println("Can't log to : " + logFile.getAbsolutePath() + " : " + e + "\n");
		}
	}
	


	private void logFileClose() {
		// A second call finds null and does nothing.
		if (logWriter == null) return;
		logWriter.close();
		logWriter = null;
	}
	
	private void logFileMessage(String message) {
		if (logWriter == null) return;
		logWriter.write(message + "\n");
		// Flushing after each message keeps the file current even when the process later ends
		// through System.exit.
		logWriter.flush();		
	}
	
	private void logFileException(String message, Throwable t) {
		if (logWriter == null) return;
		// The message and the full stack trace are written as separate lines.
		String stackTrace = StackTrace.getStackTrace(t);
		logWriter.write(message + "\n");
		logWriter.write(stackTrace + "\n");
		logWriter.flush();		
	}

	//======================================== IMPLEMENTS BarnBookMainThread.Listener =================

	@Override
    public void message(String msg) {
        // Holding the mutex keeps a log write and its console echo together, so callbacks from
        // different threads do not interleave their lines.
        synchronized(outputMutex) {
            logFileMessage(msg);
            System.out.println(msg);
        }
    }

    @Override
    public void checkerException(String message, Throwable t) {
        synchronized(outputMutex) {
        	logFileException(message, t);
            System.out.println(message);
        	// The console gets only t.toString(); the full stack trace goes only to the log file.
        	System.out.println(t.toString());
        }
    }

	@Override
	public void checkProducersAchieved() {
        synchronized(outputMutex) {
        	// After this, message and checkerException find logWriter null and print to the
        	// console only.
        	logFileClose();
            System.out.println("Done");
        }
	}
    
}
