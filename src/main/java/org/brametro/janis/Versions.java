package org.brametro.janis;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

/**
 * Uses 'versions.properties' file to carry janis application versions
 *
 * <P>The following properties are carried by this file :
 * <UL>
 * <LI><tt>janis.version</tt> : the JANIS version currently use in releases</LI>
 * <LI><tt>janis.version.source</tt>  the JANIS source version</LI>
 * <LI><tt>janis.version.settings</tt> : the settings version</LI>
 * <LI><tt>janis.app_name</tt> : the application name</LI>
 * <LI><tt>janis.builddate</tt> : the applicaton build date</LI>
 * </UL>
 *
 */
public final class Versions {
    /**
     * A relative name, so Class.getResourceAsStream resolves it beside this class, under
     * org/brametro/janis.
     */
    private static String RESOURCE_NAME = "versions.properties";
    /**
     * The leading slash makes this path absolute from the classpath root.
     */
    private static String SERVLET_RESOURCE_NAME = "/org/brametro/janis/connection/http/version/version_servlet.properties";
    private static PropertyResourceBundle resource = null;
    private static PropertyResourceBundle servletResource = null; // access to janis.version.servlet

    private static final String BUILDDATE_PLACEHOLDER = "@BUILD_TIMESTAMP@";
    private static final String BUILDDATE_UNRELEASED = "Unreleased";

    private Versions() {
    }

    /**
     * Loads the bundle on first call and caches it. A missing stream throws
     * ExceptionInInitializerError, which is not an IOException. It escapes the catch and leaves
     * resource null, so the next call tries again.
     */
    private static PropertyResourceBundle getVersionsProperties() {
        if (resource==null) {
            InputStream is = null;
            try {
                is = Versions.class.getResourceAsStream(RESOURCE_NAME);
                if (is==null)
                    throw new ExceptionInInitializerError("MISSING "+RESOURCE_NAME);
                resource = new PropertyResourceBundle(is);
                is.close();
                // Cleared so the finally block only closes a stream that was not already closed
                // here.
                is=null;
            }
            catch (IOException e) {
                throw new RuntimeException("CANNOT LOAD "+RESOURCE_NAME);
            }
            finally {
                if (is!=null)
                    try {is.close();}
                    catch (IOException e) {System.err.println("Cannot close resource input stream (after failure)");}
            }
        }
        return resource;
    }

    /**
     * Same loading, caching and retry rules as getVersionsProperties, applied to the servlet
     * bundle.
     */
    private static PropertyResourceBundle getServletVersionsProperties() {
        if (servletResource==null) {
            InputStream is = null;
            try {
                is = Versions.class.getResourceAsStream(SERVLET_RESOURCE_NAME);
                if (is==null)
                    throw new ExceptionInInitializerError("MISSING "+SERVLET_RESOURCE_NAME);
                servletResource = new PropertyResourceBundle(is);
                is.close();
                is=null;
            }
            catch (IOException e) {
                throw new RuntimeException("CANNOT LOAD "+SERVLET_RESOURCE_NAME);
            }
            finally {
                if (is!=null)
                    try {is.close();}
                    catch (IOException e) {System.err.println("Cannot close resource input stream (after failure)");}
            }
        }
        return servletResource;
    }

    /**
     * @return the application build date, or 'Unreleased' when the build
     * timestamp placeholder was not replaced
     * */
    public static String getBuildDate(){
		// ResourceBundle.getString throws MissingResourceException when the key is absent, and so
		// does every getter below.
		String buildDate = getVersionsProperties().getString("janis.builddate");
    	// The placeholder is still present when the build did not substitute the timestamp.
    	return BUILDDATE_PLACEHOLDER.equals(buildDate) ? BUILDDATE_UNRELEASED : buildDate;
    }

    /** @return the application name */
    public static String getAppName() {
        return getVersionsProperties().getString("janis.app_name");
    }

    /** @return the Janis version. */
    public static String getVersionName() {
        return getVersionsProperties().getString("janis.version");
    }

    /** @return the Janis source version. */
    public static String getVersionSource() {
        return getVersionsProperties().getString("janis.version.source");
    }

    /** @return the Janis servlet version. */
    public static String getVersionServlet() {
        return getServletVersionsProperties().getString("janis.version.servlet");
    }

    /** @return the Janis settings version. */
    public static String getVersionSettings() {
        return getVersionsProperties().getString("janis.version.settings");
    }

    /** @return the full Janis version string (version, build and build date). */
    public static String getJanisString() {
        // "5.4." is fixed text. For source "42" and no substituted timestamp, the tail reads
        // "build 5.4.42 - (Unreleased)".
        return "Version "+getVersionName() +" - build 5.4."+getVersionSource()+" - ("+getBuildDate()+")";
    }

    /**
     * Both values are parsed as int, so non-numeric or null input throws NumberFormatException.
     * Returns -1, 0 or 1; for example, "12" against a current "15" gives -1. Comparing instead of
     * subtracting keeps extreme values from overflowing.
     */
    public static int compareVersionSource(String versionSourceRead){
    	int read = Integer.parseInt(versionSourceRead), current = Integer.parseInt(getVersionSource());
    	if(read<current)
    		return -1;
    	if(read>current)
    		return 1;
    	return 0;
    }
}
