package update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * URL stream helper. File URLs carrying a host are opened as local
 * files, other URLs with openStream().
 * 
 *
 */
public final class URLStreamHelper {

    private URLStreamHelper() {
        // Utility class
    }

    /**
     * Open an input stream for given URL.
     * 
     * @param url   URL.
     * @return InputStream
     * @throws IOException If any exception occurs.
     */
    public static InputStream openStream(final URL url) throws IOException {
        if ("file".equals(url.getProtocol()) && (url.getHost().length() > 0)) {
            final File f = new File(url.toString().substring("file:".length()));
            return new FileInputStream(f);
        } else {
            return url.openStream();
        }
    }

}
