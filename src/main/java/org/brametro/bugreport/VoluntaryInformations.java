/*
 * Holds the user's optional name, email and comment for a bug report as a serializable bean;
 * BugReportCodec sends each one as user.name, user.email or user.comment and skips any that is
 * null.
 */
package org.brametro.bugreport;

import java.io.Serializable;

/**
 * What the user chose to tell with a bug report.
 */
public class VoluntaryInformations implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String email;
    private String comment;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }
}
