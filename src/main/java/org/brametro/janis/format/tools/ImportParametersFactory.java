package org.brametro.janis.format.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseIdFactory;
import org.brametro.janis.format.FormatId;
import org.brametro.tools.StringToolbox;

/**
 * Create an ImportParameters :
 *  - based on the command line args
 *  - from a parameter file
 *
 */
public class ImportParametersFactory
{

	private final static Logger logger =
			Logger.getLogger(ImportParametersFactory.class);
	
	
	private ImportParametersFactory()
	{
	}



	/*======================================================================*/
	/*                           Analyzed the args                          */
	/*======================================================================*/

	/**
	 * Build the import parameters from the command line.
	 *
	 * @param args Arguments as defined in the usage(). Must not be null
	 */
	public static ImportParameters parseCmdLine(final String args[]) throws ImportParametersException
	{
		if(args.length<1)
			throw new ImportParametersException("No arguments");
		// "-f" is matched ignoring case and must be the first argument; anything else is read as
		// positional arguments.
		if ("-f".equalsIgnoreCase(args[0]))
			return extractParametersFromFile(args);
		return extractParametersFromCmdLine(args);

	}

	
	/*
	 * Arguments :
	 *  <base> <format> [<evaluation name>] <files>.. 
	 */
	private static ImportParameters extractParametersFromCmdLine(String args[]) throws ImportParametersException
	{
		// Base and format are the least that is checked here; a missing file list is caught
		// further down.
		if(args.length<2)
			throw new ImportParametersException("At least 3 arguments expected");
		
		ImportParameters parameters = new ImportParameters();
		int indexArgs = 0;
		
		//- First arg = base path where to import
		BaseId baseId = BaseIdFactory.buildFromString(args[indexArgs]);
		if(baseId==null)
			throw new ImportParametersException("Base expected ["+args[indexArgs]+"]");
		indexArgs++;
		parameters.setBaseId(baseId);

		//- Second arg = common format code
		FormatId format;
		try
		{
			format = AvailableFormatIds.decode(args[indexArgs]);
		}
		catch(final IllegalArgumentException t)
		{
			throw new ImportParametersException("Format expected ["+args[indexArgs]+"]");
		}
		indexArgs++;
		parameters.setCommonFormat(format);
		
		//- If format needs an evaluation.. get the evaluation name (third arg)
		if (format.needEvaluation())
		{
			// Needs base, format, evaluation name and at least one file, so fewer than 4 arguments
			// cannot hold them all.
			if(args.length<4)
				throw new ImportParametersException("You must specify evaluation");
			parameters.setCommonEvaluationsName(args[indexArgs]);
			indexArgs++;
		}			
		
		//- Other args = a list of files
		if(indexArgs>=args.length)
			throw new ImportParametersException("You must specify at least one file");
		while(indexArgs<args.length)
		{
			File fileIn = new File(args[indexArgs++]);
			parameters.addFile(new ImportFileParametersFile(fileIn));
		}
		return parameters;
	}


	private static ImportParameters extractParametersFromFile(String args[]) throws ImportParametersException
	{
		// "-f" takes exactly one parameter file name; extra arguments are rejected rather than
		// ignored.
		if(args.length!=2)
			throw new ImportParametersException("Exactly 2 arguments expected");
		String propertyFileName = args[1];

		FileInputStream inputStream;
		try
		{
			inputStream = new FileInputStream(propertyFileName);
		}
		catch(final FileNotFoundException e)
		{
			throw new ImportParametersException("File "+propertyFileName+" not found !",e);
		}

		PropertyResourceBundle resourceBundle;
		try
		{
			resourceBundle = new PropertyResourceBundle(inputStream);
		}
		catch(final IOException e)
		{
			throw new ImportParametersException("Can't read file "+propertyFileName+" !",e);
		}

		ImportParameters parameters = new ImportParameters();

		try{
			String strVerbose  = resourceBundle.getString("verbose");
			parameters.setVerbose("true".equalsIgnoreCase(strVerbose));
		} catch (MissingResourceException e) {
			logger.debug("verbose=default");
		}

		BaseId baseId = null;
		FormatId commonFormat;
		String commonLongName;

		//- Get the baseid path, mandatory
		try {
			String commonBaseIdString = resourceBundle.getString("baseid");
			baseId = BaseIdFactory.buildFromString(commonBaseIdString);
			if (baseId == null)
				throw new ImportParametersException("Invalid baseid");
			parameters.setBaseId(baseId);
			commonFormat = null;
			commonLongName = "";
		} catch (MissingResourceException e) {
			throw new ImportParametersException("No baseId");
		}

		//- Get the common format code
		try
		{
			String commonFormatStr = resourceBundle.getString("format");
			commonFormat = AvailableFormatIds.decode(commonFormatStr);
			parameters.setCommonFormat(commonFormat);
		}
		catch (MissingResourceException e)
		{
			logger.debug("No common format");
		}
		catch(final IllegalArgumentException t)
		{
			// An unknown format code aborts the whole parse, carrying the decoder's message.
			throw new ImportParametersException(t.getMessage(),t);
		}

		//- Get the common evaluation name
		try
		{
			commonLongName = resourceBundle.getString("longname");
			parameters.setCommonEvaluationsName(commonLongName);
		} catch (MissingResourceException e) {
			logger.debug("No common longName");
		}


		int fileIndex = 1;
		String fileName;
		boolean found;

		//- Get the first evaluation file, mandatory
		try
		{
			// file1 is read twice: here only to require it, then again by the loop below, which
			// starts at the same index.
			fileName = resourceBundle.getString("file" + fileIndex);
			found = true;
		}
		catch(final MissingResourceException e)
		{
			throw new ImportParametersException("No file ! You must specify at least file1");
		}

		//- Get the N evaluation files
		while (found) 
		{
			FormatId format;
			String longName;

			//- Start from the common values
			longName = commonLongName;
			format = commonFormat;

			//- Get the next evaluation file
			try
			{
				fileName = resourceBundle.getString("file" + fileIndex);
				found = true;
			}
			catch(final MissingResourceException e)
			{
				found = false;
			}
			
			//- Found the file => import the datas
			if (found) 
			{
				File file = new File(fileName);
				ImportFileParameters fileParameters = new ImportFileParametersFile(file);

				//- Get evaluation format code
				//- The optional format<n> code overloads the common format
				try
				{
					String fileFormatStr = resourceBundle.getString("format" + fileIndex);
					// An empty format<n> value keeps the common format instead of failing in
					// decode.
					if (fileFormatStr.length() > 0)	// only if you have some character on the line it overloads the format
						format = AvailableFormatIds.decode(fileFormatStr);

				}
				catch (MissingResourceException e)
				{	
					format = commonFormat;
				}

				fileParameters.setFormat(format);
				
				// If neither format nor format<n> is given, no format is known for the file and
				// the parse fails.
				if (format == null)
					throw new ImportParametersException("No format for file" + fileIndex);
				if (format.needEvaluation())
				{
					//- Get the evaluation long name
					try
					{
						// A per-file longname<n> overrides the common longname; without either,
						// the name stays "".
						longName = resourceBundle.getString("longname" + fileIndex);
					} catch (MissingResourceException e)
					{
						longName = commonLongName;
					}

					fileParameters.setEvaluationLongName(longName);
				}
				
				parameters.addFile(fileParameters);
				fileIndex++;
			}
		}
		return parameters;
	}




	
	
	/**
	 * Print the usage(..) to the given stream
	 */
	public static void usage(PrintStream ps)
	{
		ps.println("Janis - Import :");
		ps.println("  arguments :");
		ps.println("    \t-f <parameters_file>");
		ps.println("    \t  or");
		ps.println("     \t<base path> <format> [<evaluation name>] <files>... ");
		ps.println();
		ps.println("  parameters :");
		ps.println("    base path = path of janis base to create or update (f:/base)");
		// The format list comes from AvailableFormatIds, so the usage text follows whatever
		// formats are registered there.
		ps.println("    format = <" + StringToolbox.join(" | ", AvailableFormatIds.getFormatIdsCodes()) + ">");
		ps.println("    evaluation name ('Jef 2.0')");
		for(FormatId formatId : AvailableFormatIds.getFormatIds())
			if(formatId.needEvaluation())
				ps.println("      "+formatId.code()+" : you must provide a name");
			else
				ps.println("      "+formatId.code()+" : evaluation name shouldn't be present");
		ps.println("      you can use 'AUTO' with ENDF to extract evaluation name from NLIB,NVER");
		ps.println();
		ps.println("  parameters_file :");
		ps.println("    an ASCII file like :");
		ps.println("      verbose = true");
		ps.println("      baseid = C:\\Base");
		ps.println("      format = ENDF");
		ps.println("      file1 = C:\\Data\\tape1.asc");
		ps.println("      shortname1 = Jef22");
		ps.println("      longname1 = Jef 2.2");
		ps.println("      file2 = C:\\Data\\tape7.asc");
		ps.println("      shortname2 = Jef22");
		ps.println("      longname2 = Jef 2.2");
		ps.println("      file3 = C:\\Data\\exfor.dat");
		ps.println("      format3 = EXFOR");
		ps.println("    ");
	}
	
	
}
