package org.brametro.janis;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.brametro.settings.Settings;

/**
 * The application's settings: the one instance through which callers reach the
 * <code>Settings</code> chain (set up by {@link JanisSettingsInitializer}), with list forms of
 * the vector values.
 */
public class JanisSettings
    extends Settings
{
    /**
     * Created eagerly when the class loads, before setupSettings gives it its chain.
     */
    private static final JanisSettings instance = new JanisSettings();

    protected JanisSettings()
    {
        super();
    }

    public static JanisSettings getInstance()
    {
        return instance;
    }

    /**
     * @return the strings stored under key (count at key+".number", values at key+".1"...)
     */
    public List<String> getStringList(String key)
    {
        // A new list each call. Changing it does not change the settings until setStringList is
        // called.
        return new ArrayList<String>(getStringVector(key));
    }

    public void setStringList(String key, List<String> value)
    {
        // value must not be null, since the Vector copy constructor throws on null.
        setStringVector(key, new Vector<String>(value));
    }

    /**
     * @return the booleans stored under key (count at key+".number", values at key+".1"...)
     */
    public List<Boolean> getBooleanList(String key)
    {
        return new ArrayList<Boolean>(getBooleanVector(key));
    }

    public void setBooleanList(String key, List<Boolean> value)
    {
        setBooleanVector(key, new Vector<Boolean>(value));
    }
}
