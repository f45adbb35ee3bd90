package update;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Handle the download of a file given by an URL.
 * 
 *
 */
public class Downloader {

    /** Downloader progress handler. */
    private final DownloaderProgressHandler progressHandler;

    /** Downloaded bytes count. */
    private long downloadedBytes;

    /** Interrupt download flag. */
    private boolean interrupt;

    /**
     * Create an instance of Downloader.
     * 
     * @param pProgressHandler
     *            The progress handler to update a progression (can be null).
     */
    public Downloader(final DownloaderProgressHandler pProgressHandler) {
        // Set to zero only here, so the count accumulates across every download made by this
        // instance.
        downloadedBytes = 0;
        progressHandler = pProgressHandler;
    }

    /**
     * Download a file.<br />
     * The destination directories are created if needed.
     * 
     * @param sourceURL
     *            URL of the file to download.
     * @param destFile
     *            The destination file (must not exist).
     * @param bytesToDownload
     *            The file size, used as a checksum (0 or less to skip the check).<br />
     *            If positive, the real number of downloaded bytes must match
     *            bytesToDownload.
     * @throws DownloadException
     *             If any exception, including when downloaded bytes number
     *             differs from bytesToDownload parameter.
     */
    public void download(final URL sourceURL, final File destFile, final long bytesToDownload) throws DownloadException {
        if (destFile.exists()) {
            throw new DownloadException("Destination file :\n[" + destFile + "]\nalready exist");
        }
        // Create destination parent directories
        final File parentDirectories = destFile.getParentFile();
        if (!parentDirectories.exists()) {
            final boolean directoriesCreated = parentDirectories.mkdirs();
            if (!directoriesCreated) {
                throw new DownloadException("Can't create directory :\n" + parentDirectories);
            }
        }
        // Open connection
        final DataInputStream is;
        // The source is opened before the destination, so an unreachable URL leaves no empty file
        // behind.
        try {
            is = new DataInputStream(URLStreamHelper.openStream(sourceURL));
        } catch (IOException e) {
            throw new DownloadException("Can't open URL :\n[" + sourceURL + "]");
        }
        // Create destination file
        final DataOutputStream os;
        try {
            os = new DataOutputStream(new FileOutputStream(destFile));
        } catch (IOException e) {
            throw new DownloadException("Can't create destination file :\n[" + destFile + "]");
        }
        // Read data
        long fileBytes = 0;
        // Reset on every call, so an interrupt() made before this download does not stop it.
        interrupt = false;
        try {
            // Warning : fixed buffer
            final byte[] buffer = new byte[10000];
            @SuppressWarnings("resource")
            // closed next
            int bytesRead = is.read(buffer);
            // Only positive reads are added, so the end marker -1 never lowers the total.
            if (bytesRead > 0) {
                downloadedBytes += bytesRead;
            }
            while (bytesRead != -1) {
                // Write data into file
                os.write(buffer, 0, bytesRead);
                // fileBytes counts this file only and feeds the size check, while downloadedBytes
                // spans every file.
                fileBytes += bytesRead;
                // Update bytes count
                bytesRead = is.read(buffer);
                if (bytesRead > 0) {
                    downloadedBytes += bytesRead;
                }
                // The handler receives the cumulative total, not this file's byte count.
                if (progressHandler != null) {
                    progressHandler.bytesDownloaded(downloadedBytes);
                }
                // Checked after each read, so a download stops within one 10000-byte buffer. The
                // partial file stays on disk.
                if (interrupt) {
                    throw new DownloadException("Download interrupted");
                }
            }
        } catch (IOException e) {
            throw new DownloadException("Download failed !\n" + e);
        } finally {
            // Both streams are closed even when the first close fails. An input close error alone
            // is ignored and only changes the message when the output close also fails. Per the
            // language, an exception thrown here replaces any DownloadException already thrown
            // above.
            IOException ex = null;
            try {
                is.close();
            } catch (IOException e) {
                ex = e;
            }
            try {
                os.close();
            } catch (IOException e) {
                if (ex == null) {
                    throw new DownloadException("Cannot close destination file :\n[" + destFile + "]");
                } else {
                    throw new DownloadException("Cannot close URL and destination file :\n[" + destFile + "]");
                }
            }
        }
        // The size is checked after both streams are closed. For example, 4990 bytes written
        // against 5000 expected fails, and 0 skips the check.
        if ((bytesToDownload > 0) && (fileBytes != bytesToDownload)) {
            throw new DownloadException("Download failed : downloaded " + fileBytes + " / " + bytesToDownload
                    + " bytes");
        }
    }

    /**
     * Get the downloaded bytes count (cumulated for all files).
     * 
     * @return The downloaded bytes count.
     */
    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Interrupt the current download.
     */
    public void interrupt() {
        // Only sets a flag, which the running loop reads after its next read.
        interrupt = true;
    }
}
