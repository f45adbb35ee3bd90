package org.brametro.settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.brametro.tools.ColorToolbox;
import org.brametro.tools.directorychooser.PathEditor;

/**
 * This class stores & retrieves application-wide settings :<br>
 * <ul>
 * <li> Personal settings, depending on user id (saved in a properties file in user's home).
 * <li> System settings, depending on installation, backed up in properties file in working directory
 * <li> Localization-specific settings, depending on i18n setup, backed up in a resource bundle.
 * </ul>
 */
public class Settings {
    private static final Logger logger = Logger.getLogger(Settings.class);

    /**
     * Settings handler chain
     */
    private static SettingsHandler settingsHandler;

    private static SettingsEventSender eventSender;

    // TODO should be thread safe (multi-threads modification of settings)
    // synchronize all internal..() methods ?

    static {
        eventSender = new SettingsEventSender();
    }

    /**
     * Protected constructor : the values are static, a subclass (JanisSettings) gives an instance to reach them
     */
    protected Settings() {
    }

    /**
     * Initialize the various attributes of this static class, from a SettingsHandler
     * which includes the whole chain of settings
     * @param settingsHandler the head of the settings handler chain
     */
    public static void initialize(SettingsHandler settingsHandler) {
        Settings.settingsHandler = settingsHandler;
    }

    /**
     * Sends a `save` request to the head of the settings handler chain<br>
     * e.g. to have modifications saved in personal settings file
     */
    public static void save() {
        settingsHandler.save();
    }

    /**
     * Test whether a settings value does exist
     * @param key identifier of the value 
     * @return true if a value exists, false if not
     */
    public static boolean hasValue(String key) {
        return settingsHandler.hasValue(key);
    }

    /**
     * Test whether a vector settings value does exist.
     * Actually delegated to a hasValue on base key + ".number"
     * @param key base key identifier of the vector value
     * @return true if a value exists, false if not
     */
    public static boolean hasValueVector(String key) {
        // A vector exists only if its count entry does; the element entries are not checked.
        return settingsHandler.hasValue(key + ".number");
    }

    /**
     * Registers a settings listener for this class.
     * If this listener is already registered, a warning is logged and it is added again.
     * @param listener A listener object
     */
    public static void addSettingsListener(SettingsListener listener) {
        eventSender.addListener(listener);
    }

    /**
     * Removes a settings listener previously registered for this class.
     * If there is no such listener, this method has no effect. 
     * @param listener A listener object
     */
    public static void removeSettingsListener(SettingsListener listener) {
        eventSender.removeListener(listener);
    }

    /**
     * Provides a String settings value from a key string.
     * @param key identifier of the string value
     * @return the value as needed (throws a RuntimeException if the key is unknown) 
     */
    private static String internalGetString(String key) {
        // Every getter goes through here, so a missing key or an uninitialised chain always throws
        // and never returns null.
        if (settingsHandler==null) {
            throw new RuntimeException("Settings not initialized !");
        }
        String s = settingsHandler.getString(key);
        if (s==null) {
            throw new RuntimeException("No value for "
                    + key
                    + " in settings");
        }
        return s;
    }

    /**
     * Stores a String settings value for a key string.
     * @param key identifier of the string value to store
     * @param value the string value to store
     */
    private static void internalSetString(String key, String value) {
        if (settingsHandler==null) {
            throw new RuntimeException("Settings not initialized !");
        }
        boolean notify = false;
        // No event fires the first time a key gets a value, because notify stays false when the
        // key did not exist.
        if (settingsHandler.hasValue(key)) {
            String oldValue = settingsHandler.getString(key);
            // value.equals runs before the store, so a null value throws NullPointerException when
            // the key already exists.
            if (!value.equals(oldValue)) {
                notify = true;
            }
        }
        // The store happens before listeners are notified, so a listener that reads the key sees
        // the new value.
        settingsHandler.setString(key, value);
        if (notify) {
            eventSender.fireSettingsChanged(key);
        }
    }

    /**
     * Provides a String settings value from a key string.
     * @param key identifier of the string value
     * @return the value as needed (throws a RuntimeException if the key is unknown) 
     */
    public static String getString(String key) {
        return internalGetString(key);
    }

    /**
     * Stores a String settings value for a key string.
     * @param key identifier of the string value to store
     * @param value the string value to store
     */
    public static void setString(String key, String value) {
        internalSetString(key, value);
    }

    /**
     * Provides a boolean settings value from a key string.
     * `Standard` Java rules are used to decode the Boolean (see <code>Boolean.valueOf()</code> documentation).
     * @param key identifier of the Boolean value
     * @return the value as needed (throws a RuntimeException if the key is unknown) 
     */
    public static boolean getBoolean(String key) {
        String s = internalGetString(key);
        // Any text other than a case-insensitive "true" decodes as false, so a typo gives false
        // instead of an error.
        return Boolean.valueOf(s).booleanValue();
    }

    /**
     * Stores a boolean settings value for a key string.
     * `Standard` Java rules are used to code the Boolean (see <code>Boolean.toString()</code> documentation).
     * @param key identifier of the Boolean value to store
     * @param value the Boolean value to store
     */
    public static void setBoolean(String key, boolean value) {
        internalSetString(key, Boolean.toString(value));
    }

    /**
     * Provides an integer settings value from a key string.
     * `Standard` Java rules are used to decode the integer (see <code>Integer.valueOf()</code> documentation).
     * @param key identifier of the integer value
     * @return the value as needed (throws a RuntimeException if the key is unknown or non-decodable) 
     */
    public static int getInt(String key) {
        String s = internalGetString(key);
        // Throws NumberFormatException, which is a RuntimeException, for text that is not a
        // decimal int.
        return Integer.valueOf(s).intValue();
    }

    /**
     * Stores an integer settings value for a key string.
     * `Standard` Java rules are used to code the integer (see <code>Integer.toString()</code> documentation).
     * @param key identifier of the integer value to store
     * @param value the integer value to store
     */
    public static void setInt(String key, int value) {
        internalSetString(key, Integer.toString(value));
    }

    /**
     * Provides a double settings value from a key string.
     * `Standard` Java rules are used to decode the double (see <code>Double.valueOf()</code> documentation).
     * @param key identifier of the double value
     * @return the value as needed (throws a RuntimeException if the key is unknown or non-decodable) 
     */
    public static double getDouble(String key) {
        String s = internalGetString(key);
        return Double.valueOf(s).doubleValue();
    }

    /**
     * Stores a double settings value for a key string.
     * `Standard` Java rules are used to code the double (see <code>Double.toString()</code> documentation).
     * @param key identifier of the double value to store
     * @param value the double value to store
     */
    public static void setDouble(String key, double value) {
        internalSetString(key, Double.toString(value));
    }

    /**
     * Provides a Color settings value from a key string.
     * `Standard` Java rules are used to decode the color (see <code>Color.decode()</code> documentation
     * and <code>org.brametro.tools.ColorToolbox</code>).
     * @param key identifier of the Color value
     * @return the value as needed (throws a RuntimeException if the key is unknown or non-decodable) 
     */
    public static Color getColor(String key) {
        String s = internalGetString(key);
        // Color.decode also throws NumberFormatException for text it cannot decode.
        return Color.decode(s);
    }

    /**
     * Stores a Color settings value for a key string.
     * The color is coded with <code>org.brametro.tools.ColorToolbox</code>.
     * @param key identifier of the Color value to store
     * @param value the Color value to store
     */
    public static void setColor(String key, Color value) {
        internalSetString(key, ColorToolbox.code(value));
    }

    /**
     * Provides a font description (basically : name, style & size) from key string.
     * @param key identifier of the font description
     * @return the value as needed (or default `Dialog` font if
     * the string is not decodable) 
     */
    public static Font getFont(String key) {
        String str = internalGetString(key);
        StringTokenizer st = new StringTokenizer(str, "|");
        // Stored as name|style|size. For example "Serif|1|14" gives Serif, style 1, size 14. A
        // wrong token count falls back to Dialog plain 12.
        if (st.countTokens()!=3) {
            logger.warn("Can't decode Font string ["
                    + str
                    + "]");
            return new Font("Dialog", Font.PLAIN, 12);
        }
        String fontName = st.nextToken();
        String fontStyle = st.nextToken();
        String fontSize = st.nextToken();
        // If a part does not parse, that part falls back (style 0, size 12) and the rest of the
        // string is still used.
        int style = 0;
        try {
            style = Integer.parseInt(fontStyle);
        }
        catch (NumberFormatException e) {
            logger.warn("Can't decode Font string style part ["
                    + str
                    + "]");
        }
        int size = 12;
        try {
            size = Integer.parseInt(fontSize);
        }
        catch (NumberFormatException e1) {
            logger.warn("Can't decode Font string size part ["
                    + str
                    + "]");
        }
        // A font name that contains "|" does not round-trip, because it would split into extra
        // tokens.
        return new Font(fontName, style, size);
    }

    /**
     * Stores a font description (basically : name, style & size) from a key string.
     * @param key identifier of the font to store
     * @param value the font to store 
     */
    public static void setFont(String key, Font value) {
        String s = value.getName()
                + "|"
                + value.getStyle()
                + "|"
                + value.getSize();
        internalSetString(key, s);
    }

    /**
     * Provides a BasicStroke pen description settings value from a key string.
     * Standard storage rules :<br>
     * - String format : &lt;Width&gt;|&lt;EndCap&gt;|&lt;LineJoin&gt;|&lt;MiterLimit&gt;|&lt;DashArray&gt;|&lt;DashPhase&gt;<br>
     * - DashArray values are separated by ";"<br>
     * - null DashArray value will be coded with "null"<br>
     * - an empty string means a null BasicStroke<br>
     * (see <code>BasicStroke</code> documentation).
     * @param key identifier of the BasicStroke value
     * @return the value as needed (or default if the string is not decodable,
     * default parts if one of the number format is not correct) 
     */
    public static BasicStroke getBasicStroke(String key) {
        String str = internalGetString(key);
        // An empty string stands for a null stroke; setBasicStroke writes exactly "" for null.
        if ("".equals(str)) {
            return null;
        }
        // StringTokenizer skips empty tokens, so an empty dash part such as "a||b" changes the
        // count and the whole stroke falls back to the default.
        StringTokenizer st = new StringTokenizer(str, "|");
        if (st.countTokens()!=6) {
            logger.warn("Can't decode BasicStroke string ["
                    +str
                    +"]");
            return new BasicStroke();
        }
        String bsWidthStr = st.nextToken();
        String bsEndCapStr = st.nextToken();
        String bsLineJoinStr = st.nextToken();
        String bsMiterLimitStr = st.nextToken();
        String bsDashArrayStr = st.nextToken();
        String bsDashPhaseStr = st.nextToken();
        float bsWidth = 1;
        try {
            bsWidth = Float.parseFloat(bsWidthStr);
        }
        catch (NumberFormatException e2) {
            logger.warn("Can't decode BasicStroke string Width part ["
                    + str
                    + "]");
        }
        int bsEndCap = 0;
        try {
            bsEndCap = Integer.parseInt(bsEndCapStr);
        }
        catch (NumberFormatException e6) {
            logger.warn("Can't decode BasicStroke string EndCap part ["
                    + str
                    + "]");
        }
        int bsLineJoin = 0;
        try {
            bsLineJoin = Integer.parseInt(bsLineJoinStr);
        }
        catch (NumberFormatException e) {
            logger.warn("Can't decode BasicStroke string LineJoin part ["
                    + str
                    + "]");
        }
        float bsMiterLimit = 1;
        try {
            bsMiterLimit = Float.parseFloat(bsMiterLimitStr);
        }
        catch (NumberFormatException e5) {
            logger.warn("Can't decode BasicStroke string MiterLimit part ["
                    + str
                    + "]");
        }
        // If any dash entry fails to parse, the array stays null and the stroke is solid.
        float[] bsDashArray = null;
        if (bsDashArrayStr.equalsIgnoreCase("null")) {
            bsDashArray = null;
        }
        else {
            try {
                List<Float> list = new ArrayList<Float>();
                StringTokenizer st2 = new StringTokenizer(bsDashArrayStr, ";");
                while (st2.hasMoreTokens()) {
                    String token = st2.nextToken();
                    list.add(new Float(token.trim()));
                }
                bsDashArray = new float[list.size()];
                {
                    int i = 0;
                    for (Float f : list) {
                        bsDashArray[i++] = f.floatValue();
                    }
                }
            }
            catch (NumberFormatException e4) {
                logger.warn("Can't decode BasicStroke string DashArray part ["
                        + str
                        + "]");
            }
        }
        float bsDashPhase = 1;
        try {
            bsDashPhase = Float.parseFloat(bsDashPhaseStr);
        }
        catch (NumberFormatException e3) {
            logger.warn("Can't decode BasicStroke string DashPhase part ["
                    + str
                    + "]");
        }
        // This constructor can still throw IllegalArgumentException for values out of range, such
        // as a negative width or an all-zero dash array.
        return new BasicStroke(
                bsWidth,
                bsEndCap,
                bsLineJoin,
                bsMiterLimit,
                bsDashArray,
                bsDashPhase);
    }

    /**
     * Stores a BasicStroke settings value for a key string.
     * @param key identifier of the BasicStroke value to store
     * @param bs the BasicStroke value to store (null is stored as an empty string)
     *
     */
    public static void setBasicStroke(String key, BasicStroke bs) {
        if (bs==null) {
            internalSetString(key, "");
        }
        else {
            StringBuffer sb = new StringBuffer();
            // The field order must match the token order read by getBasicStroke.
            sb.append(bs.getLineWidth())
                    .append("|")
                    .append(bs.getEndCap())
                    .append("|")
                    .append(bs.getLineJoin())
                    .append("|")
                    .append(bs.getMiterLimit())
                    .append("|");
            // Dash entries are joined with ";". For example {4.0, 2.0} is written as "4.0;2.0",
            // and no dash array is written as "null".
            float[] da = bs.getDashArray();
            if (da==null) {
                sb.append("null");
            }
            else {
                for(int i=0;i<da.length;i++) {
                    if (i>0) {
                        sb.append(";");
                    }
                    sb.append(da[i]);
                }
            }
            sb.append("|")
                    .append(bs.getDashPhase());
            internalSetString(key, sb.toString());
        }
    }

    /**
     * Provides a Vector of Boolean from a key string.
     * The vector length is previously coded at key+".number".
     * @param key identifier of the vector value
     * @return the Booleans values vector, as needed 
     */
    public static Vector<Boolean> getBooleanVector(String key) {
        int number = getInt(key + ".number");
        Vector<Boolean> result = new Vector<Boolean>();
        // Elements are numbered from 1, for example key.1 .. key.3 for a count of 3. A missing
        // element throws.
        for (int i = 1; i<=number; i++) {
            String keySuffix = "." + Integer.toString(i);
            String s = internalGetString(key + keySuffix);
            result.add(Boolean.valueOf(s));
        }
        return result;
    }

    /**
     * Provides a Vector of Color from a key string.
     * The vector length is previously coded at key+".number".
     * @param key identifier of the vector value
     * @return the Color values vector, as needed 
     */
    public static Vector<Color> getColorVector(String key) {
        int number = getInt(key + ".number");
        Vector<Color> result = new Vector<Color>();
        for (int i = 1; i<=number; i++) {
            String keySuffix = "." + Integer.toString(i);
            String s = internalGetString(key + keySuffix); 
            result.add(Color.decode(s));
        }
        return result;
    }

    /**
     * Provides a Vector of String from a key string.
     * The vector length is previously coded at key+".number".
     * @param key identifier of the vector value
     * @return the String values vector, as needed 
     */
    public static Vector<String> getStringVector(String key) {
        int number = getInt(key + ".number");
        Vector<String> result = new Vector<String>();
        for (int i = 1; i<=number; i++) {
            String keySuffix = "." + Integer.toString(i);
            String s = internalGetString(key + keySuffix);
            result.add(s);
        }
        return result;
    }

    /**
     * Stores a vector of Boolean settings value for a key string.
     * The vector length is added to internal representation of this vector.
     * @param key identifier of the vector to store
     * @param value the Boolean vector to store
     */
    public static void setBooleanVector(String key, Vector<Boolean> value) {
        // The count is written first. Writing a shorter vector leaves the old higher-numbered
        // entries in place, but they are ignored because of the count.
        setInt(key + ".number", value.size());
        int i = 1;
        for (Boolean b : value) {
            // A null element throws NullPointerException here, after the count has already been
            // stored.
            setBoolean(key + "." + i, b.booleanValue());
            i++;
        }
    }

    /**
     * Stores a vector of Color settings value for a key string.
     * The vector length is added to internal representation of this vector.
     * @param key identifier of the vector to store
     * @param value the Color vector to store
     */
    public static void setColorVector(String key, Vector<Color> value) {
        setInt(key + ".number", value.size());
        int i = 1;
        for (Color c : value) {
            setColor(key + "." + i, c);
            i++;
        }
    }

    /**
     * Stores a vector of String settings value for a key string.
     * The vector length is added to internal representation of this vector.
     * @param key identifier of the vector to store
     * @param value the String vector to store
     */
    public static void setStringVector(String key, Vector<String> value) {
        setInt(key + ".number", value.size());
        int i = 1;
        for (String s : value) {
            setString(key + "." + i, s);
            i++;
        }
    }

    /**
     * Initialisation convenience method for JCheckBox.
     * Once value is stored, use {@link #restoreJCheckBox(String, JCheckBox)} for optimal decoding.
     * @param key identifier of the settings value to store 
     * @param cb the JCheckBox whose selection state is stored
     */
    public static void storeJCheckBox(String key, JCheckBox cb) {
        if (cb==null) {
            logger.error("storeJCheckBox : cb is null !");
            return;
        }
        setBoolean(key, cb.isSelected());
    }

    /**
     * Initialisation convenience method for JCheckBox : should be preceded by
     * use of {@link #storeJCheckBox(String, JCheckBox)}.
     * @param key identifier of the settings value to store 
     * @param cb the JCheckBox whose selection is to be stored
     */
    public static void restoreJCheckBox(String key, JCheckBox cb) {
        if (cb==null) {
            logger.error("restoreJCheckBox : cb is null !");
            return;
        }
        // An absent key leaves the widget unchanged instead of letting getBoolean throw.
        if (hasValue(key)) {
            boolean b = getBoolean(key);
            cb.setSelected(b);
        }
        else {
            logger.info("JCheckBox state not restored : " + key);
        }
    }

    /**
     * Initialisation convenience method for JTextField.
     * Once value is stored, use {@link #restoreJTextField(String, JTextField)} for optimal decoding.
     * @param key identifier of the settings value to store 
     * @param tf the JTextField whose contents is stored
     */
    public static void storeJTextField(String key, JTextField tf) {
        if (tf==null) {
            logger.error("storeJTextField : tf is null !");
            return;
        }
        setString(key, tf.getText());
    }

    /**
     * Initialisation convenience method for JTextField : should be preceded by
     * use of {@link #storeJTextField(String, JTextField)}.
     * @param key identifier of the settings value to store 
     * @param tf the JTextField whose contents is to be stored
     */
    public static void restoreJTextField(String key, JTextField tf) {
        if (tf==null) {
            logger.error("restoreJTextField : tf is null !");
            return;
        }
        if (hasValue(key)) {
            String s = getString(key);
            tf.setText(s);
        }
        else {
            logger.info("JTextField text not restored : " + key);
        }
    }

    /**
     * Initialisation convenience method for JFileChooser : stores the absolute path of
     * current directory.
     * Once current directory is stored, use {@link #restoreJFileChooserState(String, JFileChooser)} for optimal restore.
     * @param key identifier of the settings value to store 
     * @param fc thr JFileChooser whose current directory is stored
     * @see {@link #restoreJFileChooserState(String, JFileChooser)}
     */
    public static void storeJFileChooserState(String key, JFileChooser fc) {
        if (fc==null) {
            logger.error("storeJFileChooserState : fc is null !");
            return;
        }
        File currentDir = fc.getCurrentDirectory();
        if (currentDir==null) {
            logger.error("storeJFileChooserState : current directory is null !");
            return;
        }
        setString(key, currentDir.getAbsolutePath());
    }

    /**
     * Initialisation convenience method for JFileChooser, reversing effects of
     * {@link #storeJFileChooserState(String, JFileChooser)}.
     * This should be called before displaying its associated dialog box.
     * @param key identifier of the settings value to store 
     * @param fc thr JFileChooser whose current directory is stored
     */
    public static void restoreJFileChooserState(String key, JFileChooser fc) {
        if (fc==null) {
            logger.error("restoreJFileChooserState : fc is null !");
            return;
        }
        if (hasValue(key)) {
            String currentDirPath = getString(key);
            // This check covers a stored blank path; getString never returns null, because it
            // would throw first.
            if ((currentDirPath==null) || (currentDirPath.trim().length()==0)) {
                // Previous directory is null or empty : simply return and let current directory unchanged.
                return;
            }
            // Don't use methods like listFiles(), just check if current (previous) directory does exist.
            File currentDir = new File(currentDirPath);
            // Only existence is checked, so a regular file path is passed to setCurrentDirectory
            // as is.
            if (!currentDir.exists()) {
                // Previous directory don't exist : simply return and let current directory unchanged.
                logger.warn("restoreJFileChooserState : previous directory don't exist");
                return;
            }
            fc.setCurrentDirectory(currentDir);
        }
        else {
            logger.info("JFileChooser state not restored : " + key);
        }
    }

    /**
     * Initialisation convenience method for JComboBox : stores all strings used for display 
     * and also selected string (if there is one).
     * Once strings values are stored, use {@link #restoreJComboBoxStrings(String, JComboBox)} for optimal restore.
     * @param key identifier of the settings value to store 
     * @param cb the JComboBox whose strings and selected string are stored
     */
    public static void storeJComboBoxStrings(String key, JComboBox cb) {
        if (cb==null) {
            logger.error("storeJComboBoxStrings : cb is null !");
            return;
        }
        int number = cb.getItemCount();
        setInt(key + ".number", number);
        // Combo items are indexed from 0, unlike the typed vectors, which start at 1, so the two
        // formats do not mix.
        if (number>0) {
            for (int i = 0; i<cb.getItemCount(); i++) {
                String keySuffix = "." + Integer.toString(i);
                setString(key + keySuffix, cb.getItemAt(i).toString());
            }
            // The selection is stored only if there are items. An earlier selection entry is never
            // cleared, so it can survive a later store.
            if (cb.getSelectedItem()!=null) {
                setString(key + ".selected", cb.getSelectedItem().toString());
            }
        }
    }

    /**
     * Initialisation convenience method for JComboBox : should be preceded by
     * use of {@link #storeJComboBoxStrings(String, JComboBox)}. This will append all
     * previously stored strings and restore previous selected string.
     * @param key identifier of the settings value to store 
     * @param cb the JComboBox whose strings and selected string are stored
     */
    public static void restoreJComboBoxStrings(String key, JComboBox cb) {
        if (cb==null) {
            logger.error("restoreJComboBoxStrings : cb is null !");
            return;
        }
        String keySuffix = ".number";
        if (hasValue(key + keySuffix)) {
            int number = getInt(key + keySuffix);
            if (number>0) {
                int i;
                // Entries that are missing are skipped rather than raising an error.
                for (i = 0; i<number; i++) {
                    keySuffix = "." + Integer.toString(i);
                    if (hasValue(key + keySuffix)) {
                        String entry = getString(key + keySuffix);
                        // Items are appended to whatever the combo already holds, so restoring
                        // twice duplicates them.
                        cb.addItem(entry);
                    }
                }
                if (hasValue(key + ".selected")) {
                    String selected = getString(key + ".selected");
                    cb.setSelectedItem(selected);
                }
            }
        }
        else {
            logger.info("JComboBox strings not restored : " + key);
        }
    }

    /**
     * Initialisation convenience method for PathEditor : stores the path of
     * current directory.
     * Once current directory is stored, use {@link #restorePathEditor(String, PathEditor)} for optimal restore.
     * @param key identifier of the settings value to store 
     * @param pe thr PathEditor whose current directory is stored
     * @see {@link #restorePathEditor(String, PathEditor)}
     */
    public static void storePathEditor(String key, PathEditor pe) {
        if (pe==null) {
            logger.error("storePathEditor : pe is null !");
            return;
        }
        setString(key, pe.getPath());
    }

    /**
     * Initialisation convenience method for PathEditor, reversing effects of
     * {@link #storePathEditor(String, PathEditor)}.
     * This should be called before displaying its associated dialog box.
     * @param key identifier of the settings value to store 
     * @param pe thr PathEditor whose current directory is stored
     */
    public static void restorePathEditor(String key, PathEditor pe) {
        if (pe==null) {
            logger.error("restorePathEditor : pe is null !");
            return;
        }
        if (hasValue(key)) {
            String s = getString(key);
            pe.setPath(s);
        }
        else {
            logger.info("PathEditor text not restored : " + key);
        }
    }
}
