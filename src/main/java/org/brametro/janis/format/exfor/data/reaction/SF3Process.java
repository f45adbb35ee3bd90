package org.brametro.janis.format.exfor.data.reaction;

import java.io.Serializable;
import java.util.List;

import org.brametro.janis.data.StringCode;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The process of a reaction (subfield SF3), e.g. "N", "2N+P", "INL" or "6-C-12". Processes are
 * codes compared by their EXFOR text, so they can be offered as search lookups.
 */
public abstract class SF3Process implements StringCode, Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The EXFOR text is the identity of a process. equals, hashCode, compareTo and every display
     * string use it.
     */
    private final String exforCode;

    protected SF3Process(String exforCode)
    {
        this.exforCode = exforCode;
    }

    /**
     * @return the SF3 text as written in the reaction
     */
    public String getEXFORCode()
    {
        return exforCode;
    }

    /**
     * @return the dictionary entries (particles, processes) this process is made of
     */
    public abstract List<? extends ArcDicEntryAdapter> collectDictionariesCodes();

    /**
     * @return a readable description of the process
     */
    public abstract String getExpansion();

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof SF3Process))
        {
            return false;
        }
        // The subclass is not compared, so two processes of different kinds with the same text are
        // equal.
        return exforCode.equals(((SF3Process) obj).exforCode);
    }

    @Override
    public int hashCode()
    {
        return exforCode.hashCode();
    }

    @Override
    public int compareTo(Object o)
    {
        // The argument is cast without a check; anything that is not an SF3Process throws
        // ClassCastException.
        return exforCode.compareTo(((SF3Process) o).exforCode);
    }

    @Override
    public String getStringValue()
    {
        return exforCode;
    }

    @Override
    public boolean isCaseSensitive()
    {
        // Codes are matched case-sensitively, consistent with equals on the text.
        return true;
    }

    @Override
    public boolean isRarelyUsed()
    {
        return false;
    }

    @Override
    public String getListString()
    {
        return exforCode;
    }

    @Override
    public String getListTooltip()
    {
        return getExpansion();
    }

    @Override
    public String getTableString()
    {
        return exforCode;
    }

    @Override
    public String getTableTooltip()
    {
        return getExpansion();
    }

    @Override
    public String toString()
    {
        return exforCode;
    }
}
