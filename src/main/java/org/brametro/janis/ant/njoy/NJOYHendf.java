/*
 * Plain holder of settings for one HENDF entry: a pendf tape number, a tpid string, a file
 * extension and a directory. pendf is an Integer, so it stays null when unset.
 * NJOYTask.createHendf adds each instance to the list that getHENDFs returns.
 */
package org.brametro.janis.ant.njoy;

import java.io.File;

public class NJOYHendf
{
    private Integer pendf;
    private String  tpid;
    private String  extension;
    private File    dir;

    public Integer getPendf()
    {
        return this.pendf;
    }

    public void setPendf(final Integer pendf)
    {
        this.pendf = pendf;
    }

    public String getTpid()
    {
        return this.tpid;
    }

    public void setTpid(final String tpid)
    {
        this.tpid = tpid;
    }

    public String getExtension()
    {
        return this.extension;
    }

    public void setExtension(final String extension)
    {
        this.extension = extension;
    }

    public File getDir()
    {
        return this.dir;
    }

    public void setDir(final File dir)
    {
        this.dir = dir;
    }

}
