package update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.PropertyResourceBundle;

/**
 * Stores helper methods to manage versions and various update parameters or messages.
 * 
 *
 */
public class UpdateCommon {

    /** Version file extension. */
    protected static final String FILE_EXT_VERSION = ".version";
    /** Update Configuration File name. */
    protected static final String UPDATE_CONF_FILENAME = "update.conf";
    /** Updater jar file name. */
    protected static final String UPDATER_FILENAME = "Updater.jar";
    /** Message telling that the updater has started. */
    public static final String UPDATER_START_MESSAGE = "Updater started";

    /**
     * Get local current version from local version file (monApplication.version file).<br />
     * This file stores the version (integer value) of the current APP.
     * 
     * @param currentDir
     *            The installation directory.
     * @param appName
     *            The local application name (for instance myApplication : myApplication.version file).
     * @return The local current version.
     * @throws UpdateException
     *             If file doesn't exist or is badly formatted.
     */
    protected int getLocalCurrentVersion(final String currentDir, final String appName) throws UpdateException {
        // Stays -1 only when the file is empty, because readLine then returns null.
        int version = -1;
        // The path is built by concatenation, so directory /opt/app and name myApp give
        // /opt/app/myApp.version.
        final File versionFile = new File(currentDir + File.separator + appName + FILE_EXT_VERSION);

        if (!versionFile.exists()) {
            throw new UpdateException("File [" + versionFile + "] doesn't exist !");
        } else {
            LineNumberReader reader = null;
            String line = null;
            try {
                // Only the first line is read, as US-ASCII. It must hold a bare decimal integer,
                // since parseInt rejects surrounding spaces.
                reader = new LineNumberReader(new InputStreamReader(new FileInputStream(versionFile), "US-ASCII"));
                line = reader.readLine();
                if (line != null) {
                    version = Integer.parseInt(line);
                }
            } catch (FileNotFoundException e) {
                // This will not happen : test already done above
                throw new UpdateException("Problem in UpdateStarter.getLocalCurrentVersion");
            } catch (IOException e) {
                throw new UpdateException("Can't read [" + versionFile + "] -> " + e);
            } catch (NumberFormatException e) {
                throw new UpdateException("Can't interpret [" + versionFile + "] -> read [" + line + "]");
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // An exception thrown here replaces any exception already thrown in the
                        // try block.
                        throw new UpdateException("Can't close [" + versionFile + "] -> " + e);
                    }
                }
            }
            // Fails early on a read-only file, since setLocalCurrentVersion later rewrites this
            // same file.
            if (!versionFile.canWrite()) {
                throw new UpdateException("Haven't write access to file [" + versionFile + "]");
            }
        }
        return version;
    }

    /**
     * Parse the update configuration file.
     * 
     * @param updateFileURL
     *            Update configuration file URL.
     * @return Update informations.
     * @throws UpdateException
     *             If can't parse URL.
     */
    protected UpdateInformations getUpdateInformations(final URL updateFileURL) throws UpdateException {
        UpdateInformations result;
        InputStream is = null;
        try {
            is = URLStreamHelper.openStream(updateFileURL);
            // The configuration must be in properties format.
            final PropertyResourceBundle prb = new PropertyResourceBundle(is);
            result = UpdateInformations.parseResourceBundle(updateFileURL, prb);
        } catch (IOException e) {
            throw new UpdateException("Can't parse URL [" + updateFileURL + "] -> " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new UpdateException("Can't close URL [" + updateFileURL + "] -> " + e);
                }
            }
        }
        return result;
    }

    /**
     * Update the local current version file (monApplication.version file) when update has
     * been correctly applied.
     * 
     * @param currentDir
     *            The installation directory.
     * @param appName
     *            The local application name.
     * @param newVersion
     *            The new current version, after update.
     * @throws UpdateException
     *             If can't update the version file.
     */
    protected void setLocalCurrentVersion(final String currentDir, final String appName, final int newVersion)
            throws UpdateException {
        final File versionFile = new File(currentDir + File.separator + appName + FILE_EXT_VERSION);

        PrintWriter writer = null;
        try {
            // Creates or truncates the file, then writes the number with no trailing newline,
            // which readLine accepts.
            writer = new PrintWriter(versionFile, "US-ASCII");
            writer.write(Integer.toString(newVersion));
        } catch (FileNotFoundException e) {
            // This catch must stay before the IOException catch, because FileNotFoundException is
            // its subclass. Here it means the file could not be created or opened for writing.
            throw new UpdateException("Problem in UpdateStarter.setLocalCurrentVersion");
        } catch (IOException e) {
            throw new UpdateException("Can't write [" + versionFile + "] -> " + e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

}
