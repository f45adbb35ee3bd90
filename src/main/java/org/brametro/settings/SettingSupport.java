package org.brametro.settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reading and writing of the properties files behind the settings handlers.
 */
public final class SettingSupport {

    private SettingSupport() {
    }

    /**
     * Reads a properties file into a modifiable map. A missing or unreadable file gives an empty
     * map (the failure is logged).
     * @param logger logger of the calling handler
     * @param description what the file is, for the messages ("personal settings file")
     * @param file the file to read
     * @return the keys and values of the file
     */
    public static Map<String, String> loadPropertyFile(Logger logger, String description, File file) {
        Map<String, String> result = new HashMap<String, String>();
        // A missing file is logged only at info level, while a read failure is an error. Both give
        // an empty map.
        if (!file.exists()) {
            logger.info("No " + description + " (" + file + ")");
            return result;
        }
        Properties properties = new Properties();
        try (InputStream is = new FileInputStream(file)) {
            properties.load(is);
        } catch (IOException e) {
            logger.error("Cannot read " + description + " (" + file + ")", e);
            return result;
        }
        // Only entries whose key and value are both Strings are listed.
        for (String key : properties.stringPropertyNames()) {
            result.put(key, properties.getProperty(key));
        }
        logger.debug(result.size() + " values read from " + description + " (" + file + ")");
        return result;
    }

    /**
     * Writes the keys and values into a properties file, sorted by key. Keys with a null value
     * are left out. A failure is logged.
     * @param logger logger of the calling handler
     * @param description what the file is, for the messages ("personal settings file")
     * @param file the file to write
     * @param keysValuesMap the values to write
     */
    public static void savePropertyFile(Logger logger, String description, File file,
            Map<String, String> keysValuesMap) {
        Properties properties = new Properties();
        for (Map.Entry<String, String> e : keysValuesMap.entrySet()) {
            // Properties does not accept null values, so null entries are dropped here instead of
            // throwing.
            if (e.getValue() != null) {
                properties.setProperty(e.getKey(), e.getValue());
            }
        }
        File parent = file.getAbsoluteFile().getParentFile();
        // Without this step, FileOutputStream fails when the folder does not exist.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            logger.error("Cannot create folder of " + description + " (" + parent + ")");
            return;
        }
        try {
            // Properties writes its entries in no order: they are sorted here, after the comments
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            properties.store(bytes, description);
            StringBuilder sb = new StringBuilder();
            List<String> entries = new ArrayList<String>();
            // store writes ISO-8859-1 and escapes other characters, so the same charset reads and
            // writes the text unchanged.
            for (String line : bytes.toString("ISO-8859-1").split("\r?\n")) {
                // store escapes a leading # in keys, so only the header lines (description and
                // date) start with #.
                if (line.startsWith("#")) {
                    sb.append(line).append('\n');
                } else if (line.length() > 0) {
                    entries.add(line);
                }
            }
            // store writes each entry on a single line, so sorting the lines sorts the entries by
            // escaped key.
            Collections.sort(entries);
            for (String entry : entries) {
                sb.append(entry).append('\n');
            }
            // The file is opened only after the text is complete. A failure in store therefore
            // leaves the old file untouched.
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(sb.toString().getBytes("ISO-8859-1"));
            }
        } catch (IOException e) {
            logger.error("Cannot write " + description + " (" + file + ")", e);
        }
    }
}
