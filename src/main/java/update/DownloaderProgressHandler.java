package update;

/**
 * Told how a download goes.
 */
public interface DownloaderProgressHandler {

    /**
     * Called as the download goes on.
     * 
     * @param downloadedBytes
     *            The number of bytes downloaded so far.
     */
    void bytesDownloaded(long downloadedBytes);
}
