package update;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A file available for update, with its version id and download URL.
 * 
 *
 */
public class UpdateAvailableFile {
    /** Version id. */
    private final int versionId;
    /** The file path relative to base url. */
    private final String srcFilePath;
    /** The file path relative to installation dir. */
    private final String dstFilePath;
    /** The file url, attached to version Id and file path. */
    private final URL url;

    public UpdateAvailableFile(final URL baseURL,
                               final int pVersionId,
                               final String pSrcFilePath,
                               final String pDstFilePath) throws MalformedURLException {
        versionId = pVersionId;
        srcFilePath = pSrcFilePath;
        dstFilePath = pDstFilePath;
        // Resolved against baseURL as version/source path. For example, base .../app/ with version
        // 3 and lib/a.jar gives .../app/3/lib/a.jar.
        url = new URL(baseURL, versionId + "/" + srcFilePath);
    }

    public int getVersionId() {
        return versionId;
    }

    /**
     * Returns the destination path, not the source path used to build the URL.
     */
    public String getFilePath() {
        return dstFilePath;
    }

    public URL getURL() {
        return url;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("versionId = ").append(versionId).append('\n');
        sb.append("file = ").append(dstFilePath).append('\n');
        return sb.toString();
    }

}
