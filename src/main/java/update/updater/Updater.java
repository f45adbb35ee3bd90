/*
 * Runs as its own process. It waits until the lock file no longer exists, reads the installed
 * version, and fetches the update information from the conf URL. It then downloads each file newer
 * than the installed version into the application folder, first to a ".part" file that is then
 * moved into place, and unpacks any ".zip" where it lands. The new version number is written only
 * after every file has succeeded. Any UpdateException prints its message to standard error and
 * exits with status 1.
 */
package update.updater;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import update.DownloadException;
import update.Downloader;
import update.UpdateAvailableFile;
import update.UpdateCommon;
import update.UpdateException;
import update.UpdateInformations;

/**
 * The program that UpdateStarter downloads as Updater.jar and starts as
 *   java -jar Updater.jar <application dir> <application name> <update.conf URL> <lock file> <application args...>
 * Once the application has exited (lock file gone), downloads the files newer than the installed version
 * into the application folder (a .zip file is unpacked where it stands), then writes the new version.
 */
public class Updater extends UpdateCommon {

    public static void main(final String[] args) throws InterruptedException {
        System.out.println(UPDATER_START_MESSAGE);
        try {
            // Only the first four arguments are required. The shown code reads args[0] to args[3].
            if (args.length < 4) {
                throw new UpdateException("Usage: java -jar " + UPDATER_FILENAME
                        + " <application dir> <application name> <update.conf URL> <lock file> <application args...>");
            }
            File lockFile = new File(args[3]);
            // Polls every 100 ms with no time limit. Nothing is downloaded while the lock file
            // still exists.
            while (lockFile.exists()) {
                Thread.sleep(100);
            }
            new Updater().update(args[0], args[1], args[2]);
        } catch (UpdateException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    private void update(final String appDir, final String appName, final String updateConfUrl) throws UpdateException {
        // The installed version, read before any download, decides which files getFilesToDownload
        // returns.
        int currentVersion = getLocalCurrentVersion(appDir, appName);
        URL confUrl;
        try {
            confUrl = new URL(updateConfUrl);
        } catch (MalformedURLException e) {
            throw new UpdateException("Malformed update conf URL [" + updateConfUrl + "]");
        }
        UpdateInformations infos = getUpdateInformations(confUrl);
        Downloader downloader = new Downloader(null);
        for (UpdateAvailableFile file : infos.getFilesToDownload(confUrl, currentVersion)) {
            File dest = new File(appDir, file.getFilePath());
            // Writing to a sibling ".part" file means the destination is only replaced once a
            // download is complete. A leftover ".part" is deleted first, and the update stops if
            // that deletion fails.
            File part = new File(dest.getPath() + ".part");
            if (part.exists() && !part.delete()) {
                throw new UpdateException("Can't replace [" + part + "]");
            }
            try {
                downloader.download(file.getURL(), part, -1);
                Files.move(part.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (DownloadException e) {
                // The partial file is removed, so a failed download leaves no ".part" behind.
                part.delete();
                throw new UpdateException("Can't download [" + file.getURL() + "] -> " + e.getMessage());
            } catch (IOException e) {
                throw new UpdateException("Can't replace [" + dest + "] -> " + e);
            }
            // The archive is unpacked only after it has been moved into place. unzip then deletes
            // it.
            if (dest.getName().endsWith(".zip")) {
                try {
                    unzip(dest, new File(appDir));
                } catch (IOException e) {
                    throw new UpdateException("Can't unzip [" + dest + "] -> " + e);
                }
            }
        }
        // Written last, so an update that stops early keeps the old version, and the next run
        // fetches the same files again.
        setLocalCurrentVersion(appDir, appName, infos.getLastVersion());
    }

    /** Unpacks the zip file into its folder, inside the application folder, then deletes it. */
    private static void unzip(final File zip, final File appDir) throws IOException {
        // Entry names are resolved against the archive's own folder, not against the application
        // folder.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File f = new File(zip.getParentFile(), entry.getName());
                String dir = appDir.getCanonicalPath();
                String path = f.getCanonicalPath();
                // The entry's canonical path must be the application folder or lie below it. The
                // separator is appended so that "/app2/x" is not taken as being inside "/app".
                if (!path.equals(dir) && !path.startsWith(dir + File.separator)) {
                    throw new IOException("Entry outside application folder [" + entry.getName() + "]");
                }
                if (entry.isDirectory()) {
                    f.mkdirs();
                } else {
                    f.getParentFile().mkdirs();
                    // Copies only the current entry's bytes, because the zip stream stops at the
                    // end of each entry. An existing file is overwritten.
                    Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Reached only when every entry was extracted. If extraction throws, the archive stays in
        // place.
        Files.delete(zip.toPath());
    }
}
