package update;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Represents the data contained in an update configuration file.
 * 
 *
 */
public class UpdateInformations {

    /** Available file map. Key is path, integer is version id. */
    private final SortedMap<String, Integer> availableFilesMap;
    /** Version update messages (one for each new version). */
    private final SortedMap<Integer, String> versionMessages;

    /**
     * Create an UpdateInformations instance.
     */
    private UpdateInformations() {
        // Both maps are sorted: files by path, messages by version id.
        availableFilesMap = new TreeMap<String, Integer>();
        versionMessages = new TreeMap<Integer, String>();
    }

    /**
     * Get all files that have to be downloaded to update files older than given current version.
     * 
     * @param baseURL
     *            The application base URL.
     * @param currentVersion
     *            The installed version of this application.
     * @return The array of files missing in given current version.
     * @throws UpdateException
     *             If can't build URL.
     */
    public UpdateAvailableFile[] getFilesToDownload(final URL baseURL, final int currentVersion)
            throws UpdateException {
        try {
            final List<UpdateAvailableFile> list = new ArrayList<UpdateAvailableFile>();
            // Entries come in path order because the map is a TreeMap.
            for (final Map.Entry<String, Integer> en : availableFilesMap.entrySet()) {
                final String fileEntry = en.getKey();
                final Integer version = en.getValue();
                String srcFilePath = fileEntry;
                String dstFilePath = fileEntry;
                // An entry "src=dst" downloads src and stores it as dst, split at the first '='.
                // So "a.jar=lib/a.jar" fetches a.jar into lib/a.jar. Without '=', both paths are
                // the same.
                final int iEqual = srcFilePath.indexOf('=');
                if (iEqual >= 0) {
                    srcFilePath = fileEntry.substring(0, iEqual);
                    dstFilePath = fileEntry.substring(iEqual + 1);
                }
                // Every entry is checked, even one already installed, so one bad destination fails
                // the whole call.
                if (!isInsideInstallDir(dstFilePath)) {
                    throw new UpdateException("Invalid destination path : [" + dstFilePath + "]");
                }
                // Only files strictly newer than the installed version are listed: with 3
                // installed, a file at 3 is skipped and one at 4 is kept.
                if (version.intValue() > currentVersion) {
                    list.add(new UpdateAvailableFile(baseURL, version.intValue(), srcFilePath, dstFilePath));
                }
            }
            return list.toArray(new UpdateAvailableFile[0]);
        } catch (MalformedURLException e) {
            throw new UpdateException("Can't build URL : " + e.getMessage());
        }
    }

    /**
     * Check that a destination path is relative and does not leave the installation directory.
     * 
     * @param path
     *            The file path relative to installation dir.
     * @return true if the path resolves inside the installation directory.
     */
    private static boolean isInsideInstallDir(final String path) {
        // Absolute paths and paths starting with either slash are refused on every platform, not
        // only where File calls them absolute.
        if (new File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\")) {
            return false;
        }
        // depth counts folders below the install dir. "lib/../a.jar" goes 1, 0, 1 and passes;
        // "a/../../b" drops to -1 and fails. Empty and "." parts are ignored.
        int depth = 0;
        for (final String part : path.split("[/\\\\]")) {
            if ("..".equals(part)) {
                depth--;
                if (depth < 0) {
                    return false;
                }
            } else if (part.length() > 0 && !".".equals(part)) {
                depth++;
            }
        }
        return true;
    }

    /**
     * Get last version, the highest version id of the available files.
     * 
     * @return The last version number.
     */
    public int getLastVersion() {
        // Stays -1 when no file is listed.
        int maxVersion = -1;
        for (final Integer version : availableFilesMap.values()) {
            if (version.intValue() > maxVersion) {
                maxVersion = version.intValue();
            }
        }
        return maxVersion;
    }

    /**
     * Get all update messages.
     * 
     * @param currentVersion
     *            Current version is used to remove previous messages.
     * @return A printable string containing all messages (one line for each line of each version).
     */
    public String getMessages(final int currentVersion) {
        final StringBuilder sb = new StringBuilder();
        // Walks from the newest message down to currentVersion + 1, so the newest message comes
        // first. Versions with no message are skipped.
        final int lastVersion = versionMessages.isEmpty() ? currentVersion : versionMessages.lastKey().intValue();
        for (int v = lastVersion; v > currentVersion; v--) {
            final Integer key = Integer.valueOf(v);
            if (versionMessages.containsKey(key)) {
                final String message = versionMessages.get(key);
                // Each '|' separated part of the message goes on its own line
                final StringTokenizer st = new StringTokenizer(message, "|");
                // Empty parts vanish, so "a||b" gives two lines.
                while (st.hasMoreTokens()) {
                    sb.append(st.nextToken());
                    sb.append('\n');
                }
                sb.append("--\n");
            }
        }
        return sb.toString();
    }

    /**
     * Parse keys ending with .files, and store file path and version id.<br />
     * Replace existing files if their version id is older.
     * 
     * @param result
     *            The targeted instance of UpdateInformations, also used to get
     *            already stored files.
     * @param id
     *            The current version id, attached to given files.
     * @param files
     *            Comma separated list of files.
     */
    private static void parseFilesKey(final UpdateInformations result,
                                      final Integer id,
                                      final String files) {
        // Names are trimmed, and empty names between commas are dropped.
        final StringTokenizer st = new StringTokenizer(files, ",");
        while (st.hasMoreTokens()) {
            final String file = st.nextToken().trim();
            if (result.availableFilesMap.containsKey(file)) {
                final Integer registeredId = result.availableFilesMap.get(file);
                // Keep the newest version of the file
                if (id.intValue() > registeredId.intValue()) {
                    result.availableFilesMap.put(file, id);
                }
            } else {
                result.availableFilesMap.put(file, id);
            }
        }
    }

    /**
     * Parse keys ending with .message.
     * 
     * @param result
     *            The targeted instance of UpdateInformations, used to store
     *            version id &lt;-&gt; message.
     * @param id
     *            The current version id, attached to given message.
     * @param message
     *            The message to store.
     */
    private static void parseMessageKey(final UpdateInformations result,
                                        final Integer id,
                                        final String message) {
        // A second message for the same id replaces the first.
        result.versionMessages.put(id, message);
    }

    /**
     * Build a UpdateInformations instance from properties read from URL.
     * 
     * @param baseURL
     *            The base URL.
     * @param prb
     *            The property resource bundle read from URL.
     * @return The UpdateInformations instance.
     */
    public static UpdateInformations parseResourceBundle(final URL baseURL, final PropertyResourceBundle prb) {
        final UpdateInformations result = new UpdateInformations();
        final Enumeration<String> keys = prb.getKeys();
        while (keys.hasMoreElements()) {
            final String key = keys.nextElement();
            final String versionIdStr;
            final String subKeyStr;
            // Split at the first '.': "12.files" gives version 12 and sub-key "files", while
            // "12.files.x" gives the unknown sub-key "files.x".
            final int iPoint = key.indexOf('.');
            if (iPoint < 0) {
                System.out.println("Badly formatted key : [" + key + "]");
                continue;
            }
            versionIdStr = key.substring(0, iPoint);
            subKeyStr = key.substring(iPoint + 1);
            // A prefix that is not a number throws NumberFormatException out of this method.
            final Integer versionId = Integer.valueOf(versionIdStr);
            // Sub-keys match in any case.
            if ("files".equalsIgnoreCase(subKeyStr)) {
                parseFilesKey(result, versionId, prb.getString(key));
            } else if ("message".equalsIgnoreCase(subKeyStr)) {
                parseMessageKey(result, versionId, prb.getString(key));
            } else {
                System.out.println("Unknown key : [" + key + "]");
            }
        }
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass());
        sb.append(" : ").append(availableFilesMap.size()).append(" files\n");
        for (final Map.Entry<String, Integer> en : availableFilesMap.entrySet()) {
            final String file = en.getKey();
            final Integer version = en.getValue();
            sb.append(file).append(" : ").append(version).append('\n');
        }
        return sb.toString();
    }

}
