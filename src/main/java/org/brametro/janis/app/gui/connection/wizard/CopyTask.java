/*
 * Wizard task that copies a list of source-to-destination path pairs, each relative to its own
 * root, and copies a directory source recursively. checkedRun first walks all sources into
 * parallel source and destination lists while totaling files and bytes, then creates every
 * destination directory, then copies the files in list order. The volatile counters are written by
 * the running task and read through getLength, getProgression and getProgressionString, which
 * report in kilobytes or as formatted byte counts.
 */
package org.brametro.janis.app.gui.connection.wizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.brametro.janis.app.gui.wizard.WizardTask;
import org.brametro.tools.BytesToolbox;

public class CopyTask extends WizardTask
{
	private static final Logger logger = Logger.getLogger(CopyTask.class);

	/**
	 * Pair of relative paths: source resolved under sourceRoot, destination under destinationRoot.
	 */
	public static class Pair
	{
		private final String source;
		private final String destination;

		public Pair(String source, String destination)
		{
			this.source = source;
			this.destination = destination;
		}

		public String getSource()
		{
			return source;
		}

		public String getDestination()
		{
			return destination;
		}

	}

	private final List<Pair> pairs;
	private final File sourceRoot;
	private final File destinationRoot;
	private volatile int nbFilesToCopy;
	private volatile int nbFilesCopied;
	private volatile long nbBytesToCopy;
	private volatile long nbBytesCopied;

	public CopyTask(File sourceRoot, File destinationRoot, List<Pair> pairs)
	{
		super("Copy");
		this.sourceRoot = sourceRoot;
		this.destinationRoot = destinationRoot;
		this.pairs = pairs;
		// All four counters start at -1 to mean not started. The to-copy totals become 0 when the
		// run begins, and the copied ones only once directories have been created.
		this.nbFilesToCopy = -1;
		this.nbFilesCopied = -1;
		this.nbBytesToCopy = -1;
		this.nbBytesCopied = -1;
	}

	@Override
	public boolean checkedRun() throws Exception
	{
		logger.debug("CopyTask.run() sourceRoot=[" + sourceRoot + "] destinationRoot=[" + destinationRoot + "]");
		nbFilesToCopy = 0;
		nbBytesToCopy = 0;

		List<File> sourceFiles = new ArrayList<File>(1000);
		List<File> destinationFiles = new ArrayList<File>(1000);
		List<File> destinationDirectories = new ArrayList<File>();

		// A non-directory source is queued as one file and its destination parent is noted. A
		// missing source also lands here, because isDirectory is false, and it adds 0 bytes.
		for(Pair p : pairs)
		{
			File sourceFile = new File(sourceRoot, p.getSource());
			File destinationFile = new File(destinationRoot, p.getDestination());

			if(sourceFile.isDirectory())
				exploreDirectory(sourceFile, destinationFile, sourceFiles, destinationFiles, destinationDirectories);
			else
			{
				nbFilesToCopy++;
				nbBytesToCopy += sourceFile.length();

				sourceFiles.add(sourceFile);
				destinationFiles.add(destinationFile);
				File destinationParent = destinationFile.getParentFile();
				if(destinationParent != null)
					destinationDirectories.add(destinationParent);
			}
		}

		logger.debug(destinationDirectories.size() + " directories to copy");
		logger.debug(destinationFiles.size() + " files to copy (" + BytesToolbox.formatBytesCount(nbBytesToCopy) + ")");

		// mkdirs also creates missing parents. A directory listed twice is skipped the second time
		// because it then exists.
		for(File destinationDirectory : destinationDirectories)
		{
			if(!destinationDirectory.exists())
			{
				boolean ok = destinationDirectory.mkdirs();
				if(ok)
				{
					logger.debug("create " + destinationDirectory);
				}
				else
					throw new IOException("Can't create directory [" + destinationDirectory + "]");
			}
		}

		// Confirms that counting and list building stayed in step before both lists are indexed in
		// parallel.
		if(nbFilesToCopy != sourceFiles.size())
			throw new IllegalStateException("nbFilesToCopy != sourceFiles.size()");

		nbFilesCopied = 0;
		nbBytesCopied = 0;
		for(int i = 0; i < nbFilesToCopy; i++)
		{
			copyFile(sourceFiles.get(i), destinationFiles.get(i));

		}

		return true;
	}

	private void copyFile(File sourceFile, File destinationFile) throws IOException
	{
		// An existing destination is not overwritten. Equal sizes count it as already copied,
		// while different sizes abort the whole task with an IOException.
		if(destinationFile.exists())
		{
			// an existing destination is only accepted if it has the same size as the source
			long sourceLength = sourceFile.length();
			// File.length returns 0 for a missing file, so a 0 needs an exists check to tell an
			// empty file from an unreadable one.
			if(sourceLength == 0 && !sourceFile.exists())
				throw new IOException("Can't get length of file [" + sourceFile + "]");
			long destinationLength = destinationFile.length();
			if(destinationLength == 0 && !destinationFile.exists())
				throw new IOException("Can't get length of file [" + destinationFile + "]");

			if(sourceLength != destinationLength)
				throw new IOException("Destination file [" + destinationFile + "] already exist and sizes differ");

			logger.debug("Skip " + sourceFile);

			nbFilesCopied++;
			nbBytesCopied += sourceFile.length();
		}
		else
		{
			logger.debug("Copy " + sourceFile);

			FileInputStream in = null;
			FileOutputStream out = null;
			try
			{
				in = new FileInputStream(sourceFile);
				out = new FileOutputStream(destinationFile);

				byte[] buffer = new byte[8192];
				int count = 0;
				// The first pass writes zero bytes because count starts at 0. Each later read is
				// written on the next pass, and the loop ends when read returns -1.
				do
				{
					out.write(buffer, 0, count);
					count = in.read(buffer, 0, buffer.length);
					if(count > 0) // don't add -1
						nbBytesCopied += count;
				} while(count != -1);

				nbFilesCopied++;
			}
			finally
			{
				if(out != null)
				{
					out.close();
					out = null;
				}
				if(in != null)
				{
					in.close();
					in = null;
				}
			}
		}
	}

	private void exploreDirectory(File sourceDirectory, File destinationDirectory, List<File> sourceFiles, List<File> destinationFiles,
			List<File> destinationDirectories) throws IOException
	{
		// list returns null when the path can't be read as a directory, and that case is turned
		// into an IOException.
		String[] children = sourceDirectory.list();
		if(children == null)
			throw new IOException("Can't get directory content : [" + sourceDirectory + "]");

		// Each explored directory is recorded, including empty ones, so empty source directories
		// are recreated at the destination.
		destinationDirectories.add(destinationDirectory);

		for(int i = 0; i < children.length; i++)
		{
			File sourceFile = new File(sourceDirectory, children[i]);
			File destinationFile = new File(destinationDirectory, children[i]);

			if(sourceFile.isDirectory())
				exploreDirectory(sourceFile, destinationFile, sourceFiles, destinationFiles, destinationDirectories);
			else
			{
				nbFilesToCopy++;
				nbBytesToCopy += sourceFile.length();

				sourceFiles.add(sourceFile);
				destinationFiles.add(destinationFile);
			}
		}
	}

	@Override
	public int getLength()
	{
		// Reported in whole kilobytes, so under 1024 bytes in total gives 0. Before the run, -1 /
		// 1024 also gives 0.
		return (int) (nbBytesToCopy / 1024);
	}

	@Override
	public int getProgression()
	{
		return (int) (nbBytesCopied / 1024);
	}

	@Override
	public String getProgressionString()
	{
		// Null before copying starts, since nbFilesCopied stays -1 until then, and also null when
		// there is nothing to copy.
		if(nbFilesToCopy > 0 && nbFilesCopied >= 0)
			return BytesToolbox.formatBytesCount(nbBytesCopied);
		else
			return null;
	}

}
