/*
 * Holds the reporting application's name and version as a serializable bean; either may stay null,
 * and BugReportCodec then leaves that field out of the form body.
 */
package org.brametro.bugreport;

import java.io.Serializable;

/**
 * The application a bug report comes from.
 */
public class Application implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String version;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
}
