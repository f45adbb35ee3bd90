/*
 * Static helpers for the connection wizard. They check that an installation medium holds an
 * expected set of data and database directories, find the Janis jar on the class path, and derive
 * the installation folder from that jar. They also give an OS-specific hint for entering the disc
 * path. The three media checks differ only in their directory lists and share one existence test.
 * The installation root lookup depends on the jar lookup and returns null when it fails.
 */
package org.brametro.janis.app.gui.connection.wizard;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class ConnectionWizardTools
{
	private ConnectionWizardTools()
	{
	}

	public static boolean checkCD1(File cdromPath)
	{
		String[] pathsToCheck =
			{
				"data",
				"data" + File.separator + "ENDFB_68",
				"data" + File.separator + "JEF_22",
				"data" + File.separator + "JEFF_30",
				"data" + File.separator + "JENDL_33",
				"data" + File.separator + "NUBASE",
				"data" + File.separator + "X4",
				"data" + File.separator + "X4C",
				"database",
				"database" + File.separator + "janis"
			};

		return checkMedia(cdromPath, pathsToCheck);
	}

	public static boolean checkCD2(File cdromPath)
	{
		String[] pathsToCheck =
			{
				"data",
				"data" + File.separator + "NUBASE",
				"data" + File.separator + "X4",
				"data" + File.separator + "X4C",
				"database",
				"database" + File.separator + "janis",
				"database" + File.separator + "cinda"
			};

		return checkMedia(cdromPath, pathsToCheck);
	}

	public static boolean checkDVD(File dvdromPath)
	{
		String[] pathsToCheck =
			{
				"data",
				"data" + File.separator + "FENDL_21",
				"data" + File.separator + "JEF_22",
				"data" + File.separator + "BROND_22",
				"data" + File.separator + "ENDFB_VI.8",
				"data" + File.separator + "NUBASE",
				"data" + File.separator + "JEFF_31",
				"data" + File.separator + "JEFF_30",
				"data" + File.separator + "JEFF-3.0A",
				"data" + File.separator + "JENDL_33",
				"data" + File.separator + "ENDFB_VII.0",
				"data" + File.separator + "CENDL_21",
				"data" + File.separator + "EXFOR",
				"database",
				"database" + File.separator + "janis",
				"database" + File.separator + "cinda"
			};

		return checkMedia(dvdromPath, pathsToCheck);
	}

	/**
	 * Returns false at the first relative path missing under drivePath, and true for an empty
	 * list. Only exists is tested, so a plain file bearing an expected name also passes.
	 */
	private static boolean checkMedia(File drivePath, String[] pathsToCheck)
	{
		for(int i = 0; i < pathsToCheck.length; i++)
		{
			File f = new File(drivePath, pathsToCheck[i]);
			if(!f.exists())
				return false;
		}

		return true;
	}

	/**
	 * Example: for /opt/janis/software/janis.jar the second-to-last component is software, so
	 * /opt/janis is returned. For /home/u/janis.jar the jar's own folder /home/u is returned. The
	 * result is null when no single jar is found or the jar has no existing parent directory.
	 */
	public static File determineJanisInstallationRootPath()
	{
		File janisJar = determineJanisJarPath();
		if(janisJar == null)
			return null;

		List<String> pathComponents = new ArrayList<String>(); // list of
																// directories
		StringTokenizer st = new StringTokenizer(janisJar.getPath(), File.separator);
		while(st.hasMoreTokens())
		{
			pathComponents.add(st.nextToken());
		}

		if(pathComponents.size() >= 2)
		{
			String lastDirectoryName = pathComponents.get(pathComponents.size() - 2);
			if("software".equalsIgnoreCase(lastDirectoryName))
			{
				// The root is reached with getParentFile twice on the jar file, not rebuilt from
				// the tokens.
				File softwareDirectory = janisJar.getParentFile();
				if(softwareDirectory != null)
				{
					File installationDirectory = softwareDirectory.getParentFile();
					if(installationDirectory != null)
						return installationDirectory;
				}
			}
		}

		// installation definition not known, use the janis.jar folder directly
		File janisFolder = janisJar.getParentFile();
		if(janisFolder != null && janisFolder.isDirectory())
			return janisFolder;
		return null;
	}

	/**
	 * Keeps class path elements whose lower-cased text contains both janis and .jar and that name
	 * an existing regular file. Matches are stored as absolute files in a set, so one jar listed
	 * twice counts once, while two different matching jars give null.
	 */
	public static File determineJanisJarPath()
	{
		String javaClasspath = System.getProperty("java.class.path");
		if(javaClasspath == null)
			return null;

		Set<File> matches = new HashSet<File>();
		StringTokenizer st = new StringTokenizer(javaClasspath, File.pathSeparator);
		while(st.hasMoreTokens())
		{
			String classPathElement = st.nextToken();
			String classPathElementLowerCased = classPathElement.toLowerCase();
			if(classPathElementLowerCased.indexOf("janis") >= 0
				&& classPathElementLowerCased.indexOf(".jar") >= 0)
			{
				File janisJar = new File(classPathElement);
				if(janisJar.exists() && janisJar.isFile())
					matches.add(janisJar.getAbsoluteFile());
			}
		}

		switch(matches.size())
		{
			case 0:
				return null; // Janis jar file is not in the classpath
			case 1:
				return matches.iterator().next();
			default:
				return null; // janis jar file found more than once
		}
	}

	public static String getCDRomPathHelpString()
	{
		// Any system other than Windows or Linux gets null, so callers must allow for no hint.
		String osName = System.getProperty("os.name").toLowerCase();
		if(osName.indexOf("windows") >= 0)
			return "Under Windows this is usually something like D:\\ or another drive letter";
		else
			if(osName.indexOf("linux") >= 0)
				return "Under Linux this is usually something like /mnt/cdrom or another mount point";
		return null;
	}
}
