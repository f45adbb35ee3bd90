/*
 * Runs a command-line check of an EXFOR TRANS input by feeding it through the Import engine and
 * writing an XML log. main parses the arguments into an input stream, a log path, an optional
 * dictionaries location and an XSL name, then builds a checker and calls go. go first loads one
 * dictionary so that an unreadable location fails early, then configures and runs the engine. The
 * checker listens to engine events to count warnings and errors, and that count decides the exit
 * code when -ec is given.
 */
package org.brametro.janis.trans;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.brametro.janis.Versions;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicProviderFactory;
import org.brametro.janis.database.dummy.DummyBaseId;
import org.brametro.janis.format.exfor.EXFOR_FormatId;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportEvent;
import org.brametro.janis.format.tools.ImportFileParameters;
import org.brametro.janis.format.tools.ImportFileParametersStream;
import org.brametro.janis.format.tools.ImportListener;
import org.brametro.janis.format.tools.ImportParameters;

/**
 * Acts as its own ImportListener, so the counters it keeps are filled by the same engine run that
 * go starts.
 */
public class TRANSCheckerCommandLine
		implements ImportListener {
	
	private static final int EXIT_STATUS_OK = 0;
	
	/**
	 * Negative codes mark setup failures that stop before checking; 1 is used only when -ec is
	 * given and something was found.
	 */
	private static final int EXIT_STATUS_BAD_COMMANDLINE = -1;
	private static final int EXIT_STATUS_CANNOT_OPEN_INPUT_FILE = -2;
	private static final int EXIT_STATUS_CANNOT_OPEN_DICTIONARIES = -3;
	private static final int EXIT_STATUS_CANNOT_OPEN_XSL = -4;

  /** Exit code when at least one warning or error is found. */
	private static final int EXIT_STATUS_WARNING_OR_ERROR = 1;
	
	/**
	 * Either System.in or a FileInputStream opened in main, handed unchanged to the engine as the
	 * single file to check.
	 */
	private final InputStream inStream;
	private final String importLogPath;
	private final String dictsPath;
	/**
	 * Not set by the constructor; main always sets it before go, falling back to the sequential
	 * stylesheet.
	 */
	private String xslFilename;
	private boolean verbose;

	// Transient data
	private int nbWarnings;
	/**
	 * Both counters are reset at the start of each go and incremented only in onImportEvent.
	 */
	private int nbErrors;
	

	/**
	 * Options may appear in any order among the positional arguments; the first non-option
	 * argument is IN and the second is OUT.
	 */
	public static void main (final String[] args) {

    InputStream inStream = null;
    String importLogPath = null;
    String dictsPath = null;
    String xslFilename = null;
    
    boolean specialExitCode = false;
    boolean verbose = false;

		// The index is advanced inside the loop when an option consumes the following argument as
		// its value.
		for (int i = 0; i < args.length; i++) {
			if ("-dicts".equals (args[i])) {
				// An option that needs a value but is the last argument is a bad command line.
				if (i + 1 >= args.length) {
					usage ();
					System.exit (EXIT_STATUS_BAD_COMMANDLINE);
				}
        else {
					i++;
          dictsPath = args[i];
				}
			}
      else if ("-xsl".equals (args[i])) {
				if (i + 1 >= args.length) {
					usage ();
					System.exit (EXIT_STATUS_BAD_COMMANDLINE);
				}
        else {
					i++;
          xslFilename = args[i];

          // Only these two stylesheet names are accepted; any other name exits with -4 rather than
          // -1.
          if ( !("importlog.xsl".equals (xslFilename))
             && !("importlog_seq.xsl".equals (xslFilename)) ) {
            usage();
            System.exit (EXIT_STATUS_CANNOT_OPEN_XSL);
          }

          // Verbose messages appear only for arguments that come after -v, because the flag is
          // read while parsing.
          if (verbose) {
            System.err.println ("XSL stylesheet: " + xslFilename );
          }
				}
			}
      else if ("-ec".equals (args[i])) {
				specialExitCode = true;
			}
      else if ("-v".equals (args[i])) {
				verbose = true;
			}
      else if ("-h".equals (args[i])) {
				usage ();
        System.exit (EXIT_STATUS_OK);
			}
      else if (inStream == null) {
				if ("-".equals (args[i])) {
					inStream = System.in;
					if (verbose) {
						System.err.println ("Read EXFOR TRANS from standard input");
					}
				}
        else {
					try {
						final File f = new File (args[i]);
						inStream = new FileInputStream (f);
						if (verbose) {
							System.err.println ("Read " + f.getAbsolutePath ());
						}
					}
          catch (final FileNotFoundException e) {
						// The exception message may be null, in which case only the exit status
						// reports the failure.
						if (e.getMessage () != null) {
							System.err.println (e.getMessage ());
						}
						System.exit (EXIT_STATUS_CANNOT_OPEN_INPUT_FILE);
					}
				}
			}
      else if (importLogPath == null) {
				importLogPath = args[i];
				if (verbose) {
					if ("-".equals (args[i])) {
						System.err.println ("Write log to standard output");
					}
          else {
						System.err.println ("Write log to " + importLogPath);
					}
				}
			}
      else {
				// A third positional argument is rejected.
				usage ();
				System.exit (EXIT_STATUS_BAD_COMMANDLINE);
			}
		}
		
		// IN and OUT are both required; options alone are not enough.
		if ( (inStream == null) || (importLogPath == null)) {
			usage ();
			System.exit (EXIT_STATUS_BAD_COMMANDLINE);
		}
		

		final TRANSCheckerCommandLine checker = new TRANSCheckerCommandLine (inStream, importLogPath, dictsPath);

    checker.setVerbose(verbose);

    if (null == xslFilename) {
      // The default stylesheet lists warnings and errors sequentially.
      xslFilename = "importlog_seq.xsl";
    }

    checker.setXslFilename(xslFilename);

    boolean warnsOrErrors = checker.go ();

    // For example, "-ec in.txt out" with two warnings exits 1, while the same run without -ec
    // exits 0.
    System.exit( (specialExitCode && warnsOrErrors) ? EXIT_STATUS_WARNING_OR_ERROR : EXIT_STATUS_OK );
	}

	
	private static void usage () {
		System.err.println ();
		System.err.println ("JANIS - EXFOR TRANS Checker");
    System.err.println("version " + Versions.getVersionName() + " - build " + Versions.getVersionSource() + " - " + Versions.getBuildDate());
		System.err.println ();
		System.err.println ("Usage: [-dicts <DICTS>] [-xsl <XSL>] [-ec] [-v] [-h] <IN> <OUT>");
    System.err.println("  -dicts DICTS : dictionaries, can be 1) path to a 'dicts-200X-XX-XX' folder");
    System.err.println("                                      2) path to a 'dicts-200X-XX-XX.zip' ZIP file");
    System.err.println("  -xsl XSL : the name of the XSL stylesheet to transform the resulting XML log, can be ");
    System.err.println("            1) 'importlog_seq.xsl' import log lists errors/warnings sequentially (default)");
    System.err.println("            2) 'importlog.xsl' import log displays errors/warnings statistics");
		System.err.println ("  -ec : process exit code will be 1 when at least one warning or error is found");
		System.err.println ("  -v : verbose output (to standard error)");
    System.err.println ("  -h : display this help and exit");
		System.err.println ("  IN : can be 1) the path of the EXFOR TRANS file to check,");
		System.err.println ("           or 2) '-' for reading EXFOR TRANS from standard input");
		System.err.println ("  OUT : can be 1) the path of the output XML log file to create, the '.xml' extension will be appended");
		System.err.println ("            or 2) the path of a folder where the XML log file will be created (the filename will be generated)");
		System.err.println ("            or 3) '-' for writing XML log to standard output");
		System.err.println ();
		System.err.println ("Exit codes:");
		System.err.println ("  0 : success");
    System.err.println ("  1 : success, with warning(s) or error(s) found (when '-ec' option is used)");
		System.err.println ("  -1 : illegal command line argument(s)");
		System.err.println ("  -2 : cannot open input file");
    System.err.println ("  -4 : illegal XSL filename");
	}
	

	/**
	 * Verbose starts off and the stylesheet stays unset until the setters are called.
	 */
	public TRANSCheckerCommandLine (final InputStream inStream, final String importLogPath, final String dictsPath) {
		this.inStream = inStream;
		this.importLogPath = importLogPath;
    this.dictsPath = dictsPath;
    this.verbose = false;
	}

  public void setVerbose(final boolean verbose) {
      this.verbose = verbose;
  }

  public void setXslFilename(final String xslFilename) {
      this.xslFilename = xslFilename;
  }

	/**
	 * Returns true when the run reported at least one warning or error; dictionary problems end
	 * the process instead of returning.
	 */
	public boolean go () {

    try {
      // The factory is expected to reject an unsupported path form with IllegalArgumentException;
      // any other failure, including while loading, is reported as unreadable dictionaries. Both
      // exit with -3.
      final ArcDicProvider adp = ArcDicProviderFactory.getArcDicProvider(dictsPath);
      // Load one dictionary to check that the dictionaries are readable
      adp.getRawDictionary( 2 );
    } catch(final IllegalArgumentException e) {
      System.err.println ("Unsupported dicts option : [" + dictsPath + "]");
      System.exit (EXIT_STATUS_CANNOT_OPEN_DICTIONARIES);
    } catch(final Throwable t) {
      System.err.println ("Cannot read dictionaries : " + t.toString ());
      System.exit (EXIT_STATUS_CANNOT_OPEN_DICTIONARIES);
    }

    final ImportParameters p = new ImportParameters ();
		// The dictionaries location travels to the engine through this base id.
		p.setBaseId(new DummyBaseId ("DUMMY", null, dictsPath, false));
		p.setLogPath (importLogPath);
		p.setVerbose (verbose);
		p.setCommonFormat (EXFOR_FormatId.INSTANCE); // only support for EXFOR
    p.setXslFilename(xslFilename);
		// Only one input stream is registered, so each run checks exactly one TRANS input.
		final ImportFileParameters fp = new ImportFileParametersStream (inStream);
		p.addFile (fp);

		// Resetting here lets the same instance be run again without carrying counts over.
		nbErrors = 0;
		nbWarnings = 0;
		final Import engine = new Import ();
		engine.setParameters (p);
		// Registering before run means events raised during the run reach onImportEvent.
		engine.addListener (this);

		engine.run ();

    // The counters are read only after run returns.
    return ((nbWarnings > 0) || (nbErrors > 0));
	}

	
	/**
	 * Event types other than warning and error are ignored.
	 */
	public void onImportEvent (final ImportEvent e) {
		switch (e.getType ()) {
			case ImportEvent.IMPORT_WARNING: // warning
				nbWarnings++;
				break;
			case ImportEvent.IMPORT_ERROR: // error
				nbErrors++;
				break;
		}
	}
}
