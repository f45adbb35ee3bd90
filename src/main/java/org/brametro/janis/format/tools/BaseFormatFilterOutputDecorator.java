/*
 * Wraps another BaseFormatFilterOutput and forwards every interface call to it unchanged,
 * returning its results and letting its exceptions propagate. Subclasses can override only the
 * calls they need to alter, while all other calls keep reaching the wrapped output through the
 * protected field.
 */
package org.brametro.janis.format.tools;

import java.io.File;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;

public class BaseFormatFilterOutputDecorator implements BaseFormatFilterOutput
{
    /**
     * Target of every forwarded call, set once by the constructor; subclasses may also call it
     * directly. It is never checked for null, so a null here fails on the first forwarded call.
     */
    protected BaseFormatFilterOutput baseFormatFilterOutput;

    public BaseFormatFilterOutputDecorator(BaseFormatFilterOutput baseFormatFilterOutput)
    {
        this.baseFormatFilterOutput = baseFormatFilterOutput;
    }

    @Override
    public void close() throws BaseException
    {
        baseFormatFilterOutput.close();
    }

    @Override
    public void commit() throws BaseException
    {
        baseFormatFilterOutput.commit();
    }

    @Override
    public File getLogPath()
    {
        return baseFormatFilterOutput.getLogPath();
    }

    @Override
    public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException
    {
        baseFormatFilterOutput.put(refs, data, formatRefs, location);
    }

    @Override
    public ArcDicProvider getDicProvider() throws FormatFilterOutputException
    {
        return baseFormatFilterOutput.getDicProvider();
    }

    @Override
    public void rollback() throws BaseException
    {
        baseFormatFilterOutput.rollback();
    }

    @Override
    public void setOverwriteRelativesRefs(RelativesRefs relRefs)
    {
        baseFormatFilterOutput.setOverwriteRelativesRefs(relRefs);;
    }
}
