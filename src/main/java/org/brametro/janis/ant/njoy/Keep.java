/*
 * Plain holder for a tape to keep: its number, a file extension and a directory.
 * NJOYTask.createKeep adds each instance to the list that getKeepTapes returns, and fields stay
 * zero or null unless set.
 */
package org.brametro.janis.ant.njoy;

import java.io.File;

public class Keep
{
    private int    tape;
    private String extension;
    private File   dir;

    public void setTape(final int tape)
    {
        this.tape = tape;
    }

    public int getTape()
    {
        return this.tape;
    }

    public void setExtension(final String extension)
    {
        this.extension = extension;
    }

    public String getExtension()
    {
        return this.extension;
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
