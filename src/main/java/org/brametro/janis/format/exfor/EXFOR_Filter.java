/*
 * Reads an EXFOR text stream and turns each reaction of each data subentry into output data. parse
 * builds a fresh EXFOR_FilterContext that parseFile, parseEntry and putDatas share: the input
 * stream, the output, the logger and the current accession and subaccession numbers. parseFile
 * handles the optional file-level opening and closing records around the entries; parseEntry reads
 * the subentries up to ENDENTRY, keeping subentry 001 so that later subentries can be checked and
 * indexed against it. A faulty entry or subentry is reported and the stream is skipped forward to
 * the next record that can start over. The proceed flag lets another thread stop the import
 * between entries and subentries.
 */
package org.brametro.janis.format.exfor;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.data.DataId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterNotification;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatFilterStatistics;
import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.exfor.data.EXFOR_Data;
import org.brametro.janis.format.exfor.data.EXFOR_DataId;
import org.brametro.janis.format.exfor.data.EXFOR_Subentry;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;
import org.brametro.janis.format.exfor.filters.EXFOR_Checker;
import org.brametro.janis.format.exfor.filters.EXFOR_InputStream;
import org.brametro.janis.format.exfor.filters.EXFOR_SubentryFilter;
import org.brametro.janis.format.exfor.records.EXFOR_ENDENTRY;
import org.brametro.janis.format.exfor.records.EXFOR_ENTRY;
import org.brametro.janis.format.exfor.records.EXFOR_FileLevelClosingRecord;

/**
 * Reads an EXFOR file: an optional TRANS (or REQUEST, LIB, MASTER) record, entries made of
 * subentries, and the matching closing record. Each subentry goes to the output, then each data
 * set of a subentry (one per reaction pointer) goes to the output under the datablock of each
 * component of its reaction. Subentries other than 001 are checked by {@link EXFOR_Checker}.
 */
public class EXFOR_Filter extends FormatFilter
{
    /**
     * Created once with the filter and reused for every subentry of every entry.
     */
    private final EXFOR_SubentryFilter subentryFilter = new EXFOR_SubentryFilter();

    /**
     * Cleared by stopImport; checked before each entry and subentry.
     */
    private volatile boolean proceed = true;

    /**
     * @param in the EXFOR input stream (EXFOR_InputStream)
     */
    public EXFOR_Filter(FormatInputStream in)
    {
        super(in);
    }

    @Override
    public void stopImport()
    {
        // Volatile, so a stop requested from another thread is seen by the parsing loops, which
        // end at their next check.
        proceed = false;
    }

    @Override
    public void parse(FormatFilterOutput output, FormatFilterLogger logger, FormatFilterStatistics statistics,
            FormatFilterNotification notification) throws IOException, FormatFilterOutputException
    {
        // Reset so that a filter stopped before can parse again.
        proceed = true;
        EXFOR_FilterContext ctx = new EXFOR_FilterContext();
        // Every EXFOR_Format.open wraps its source in an EXFOR_InputStream.
        ctx.in = (EXFOR_InputStream) getFormatInputStream();
        ctx.output = output;
        ctx.logger = logger;
        ctx.statistics = statistics;
        ctx.setNotification(notification);
        ctx.setDicProvider(output.getDicProvider());
        // The refs get the EXFOR data set id only when the context holds refs.
        if (ctx.currentRefs != null)
        {
            ctx.currentRefs.setDatasetId(DataSetId.EXFOR);
        }
        try
        {
            parseFile(ctx);
            // Notification is optional; when present it receives the number of bytes read.
            if (notification != null)
            {
                notification.bytesRead(ctx.in.getCurrentPosition().getOffset());
            }
        }
        catch (FormatFilterOutputException e)
        {
            // Output failures are passed on to the caller; any other exception is logged with the
            // current refs and stream position, and parsing ends.
            throw e;
        }
        catch (Exception e)
        {
            logger.exception(e, ctx.getCurrentFormatRefs(), ctx.in.getCurrentPosition());
        }
    }

    private void parseFile(EXFOR_FilterContext ctx) throws IOException, EXFOR_Exception, FormatFilterOutputException
    {
        // Empty input produces nothing and no warning.
        if (ctx.in.isEOF())
        {
            return;
        }
        // file level opening record, then the code of its closing record
        int closingCode = -1;
        if (ctx.in.nextLineIs(EXFOR_InputStream.TRANS))
        {
            ctx.in.parseTRANS();
            closingCode = EXFOR_InputStream.ENDTRANS;
        }
        else
        {
            // Each pair is an opening record code and the code of the record that must close it;
            // the first match wins.
            final int[][] openings = { { EXFOR_InputStream.REQUEST, EXFOR_InputStream.ENDREQUEST }, { EXFOR_InputStream.LIB, EXFOR_InputStream.ENDLIB },
                    { EXFOR_InputStream.MASTER, EXFOR_InputStream.ENDMASTER } };
            for (int[] opening : openings)
            {
                if (ctx.in.nextLineIs(opening[0]))
                {
                    ctx.in.parseFileLevelOpeningRecord(opening[0]);
                    closingCode = opening[1];
                    break;
                }
            }
        }

        int nbEntries = 0;
        while (proceed && !ctx.in.isEOF())
        {
            // A closing record is looked for only when an opening record set closingCode.
            if (closingCode > 0 && ctx.in.nextLineIs(closingCode))
            {
                final EXFOR_FileLevelClosingRecord closing = ctx.in.parseFileLevelClosingRecord(closingCode);
                // nbEntries counts only entries parsed without an EXFOR_Exception; for example,
                // N1=10 with one failed entry warns that 9 were found.
                if (closing.getNbEntries() != nbEntries)
                {
                    ctx.warning(EXFOR_InputStream.systemIdentifierCodeToString(closingCode) + " : bad N1 (number of entries)",
                            "N1=" + closing.getNbEntries() + ", found " + nbEntries);
                }
                // Cleared so the missing-record warning below is not issued.
                closingCode = -1;
                break;
            }
            try
            {
                parseEntry(ctx);
                nbEntries++;
            }
            catch (EXFOR_Exception e)
            {
                // The skip loop stops at EOF, at an ENTRY or at the expected closing record, so
                // one bad entry does not end the file.
                ctx.exception(e);
                // resume at the next entry or at the closing record
                while (!ctx.in.isEOF() && !ctx.in.nextLineIs(EXFOR_InputStream.ENTRY) && !(closingCode > 0 && ctx.in.nextLineIs(closingCode)))
                {
                    ctx.in.readNextLine();
                }
            }
        }
        // Reached with closingCode still set only when EOF came before the closing record.
        if (proceed && closingCode > 0)
        {
            ctx.warning("Missing " + EXFOR_InputStream.systemIdentifierCodeToString(closingCode) + " record");
        }
    }

    private void parseEntry(EXFOR_FilterContext ctx) throws IOException, EXFOR_Exception, FormatFilterOutputException
    {
        final EXFOR_ENTRY entry = ctx.in.parseENTRY();
        ctx.currentEXFORRefs.setAccessionNumber(entry.getAccessionNumber());
        ctx.currentEXFORRefs.setSubaccessionNumber(null);
        ctx.beginEntry(entry.getAccessionNumber());
        // A new checker for each entry.
        final EXFOR_Checker checker = new EXFOR_Checker(ctx);

        // Stays null until subentry 001 is parsed; until then parseSubentry is told that it is
        // reading the first subentry.
        EXFOR_Subentry subentry001 = null;
        int nbSubentries = 0;
        while (proceed && !ctx.in.nextLineIs(EXFOR_InputStream.ENDENTRY))
        {
            if (ctx.in.nextLineIs(EXFOR_InputStream.ENTRY))
            {
                // A new ENTRY before ENDENTRY means this entry was never closed; the exception
                // makes parseFile resume at that ENTRY.
                throw new EXFOR_Exception("ENDENTRY expected", entry.getAccessionNumber());
            }
            try
            {
                final Position begin = ctx.in.getCurrentPosition();
                final EXFOR_Subentry subentry = subentryFilter.parseSubentry(ctx, subentry001 == null);
                // Counted before the null check, so a subentry that yields no object still counts
                // toward ENDENTRY N1, while a subentry that throws does not.
                nbSubentries++;
                if (subentry == null)
                {
                    continue;
                }
                // The location spans from the first line of the subentry to the position after it,
                // recorded for the data put in the output.
                final Location location = new Location(begin, ctx.in.getCurrentPosition());
                if (subentry.getEXFORSubentryId().getSubaccessionNumber() == 1)
                {
                    subentry001 = subentry;
                }
                else
                {
                    // subentry001 is null here if a data subentry comes before 001 in the entry.
                    checker.checkSubentry(subentry001, subentry);
                    putDatas(ctx, subentry001, subentry, location);
                }
            }
            catch (EXFOR_Exception e)
            {
                ctx.exception(e);
                // resume at the next subentry or at the end of the entry
                while (!ctx.in.isEOF() && !ctx.in.nextLineIs(EXFOR_InputStream.SUBENT) && !ctx.in.nextLineIs(EXFOR_InputStream.NOSUBENT)
                        && !ctx.in.nextLineIs(EXFOR_InputStream.ENDENTRY) && !ctx.in.nextLineIs(EXFOR_InputStream.ENTRY))
                {
                    ctx.in.readNextLine();
                }
            }
        }
        // When stopped, ENDENTRY is left unread and its count is not checked.
        if (!proceed)
        {
            return;
        }
        // Cleared so that messages about ENDENTRY refer to the entry alone.
        ctx.currentEXFORRefs.setSubaccessionNumber(null);
        final EXFOR_ENDENTRY endEntry = ctx.in.parseENDENTRY();
        if (endEntry.getNbSubentries() != nbSubentries)
        {
            ctx.warning("ENDENTRY : bad N1 (number of subentries)", "N1=" + endEntry.getNbSubentries() + ", found " + nbSubentries);
        }
    }

    /**
     * One data set per reaction pointer, put under the datablock of each reaction component. A
     * component that cannot be indexed is reported and skipped.
     */
    private void putDatas(EXFOR_FilterContext ctx, EXFOR_Subentry subentry001, EXFOR_Subentry subentry, Location location)
            throws FormatFilterOutputException
    {
        // Each reaction pointer of the subentry yields one data set, and that data set goes under
        // the datablock of each component of its reaction; a pointer with no reaction or with data
        // that cannot be built is skipped with at most a warning.
        final EXFOR_Subentry.Id id = subentry.getEXFORSubentryId();
        final List<Character> pointers = EXFOR_Subentry.getReactionPointers(subentry001, subentry);
        for (Character pointer : pointers)
        {
            final EXFOR_Reaction reaction = EXFOR_Subentry.getReaction("REACTION", null, pointer, subentry001, subentry);
            if (reaction == null)
            {
                continue;
            }
            final EXFOR_DataId dataId = new EXFOR_DataId(id.getAccessionNumber(), id.getSubaccessionNumber(), pointer);
            final EXFOR_Data data;
            try
            {
                // A RuntimeException while building is reported as a warning and skips this
                // pointer only.
                data = EXFOR_Data.build(dataId, subentry001, subentry);
            }
            catch (RuntimeException e)
            {
                ctx.warning("Cannot build data " + dataId, e.toString());
                continue;
            }
            // Two components that convert to equal refs would put the same data twice; the set
            // keeps the first, and is rebuilt for each pointer.
            final Set<AbsoluteRefs> done = new HashSet<>();
            for (EXFOR_ReactionImpl component : reaction.getComponents())
            {
                final AbsoluteRefs refs;
                try
                {
                    refs = EXFOR_DatabaseIdConverter.reactionToDatablockRefs(ctx.getDicProvider(), component);
                }
                catch (EXFOR_Exception e)
                {
                    ctx.warning("[REACTION] " + component.getExforString() + " : " + e.getMessageType(), e.getMessageDetail());
                    continue;
                }
                if (ctx.currentRefs != null)
                {
                    // The connection id and data ids are set before the duplicate check, so they
                    // take part in the comparison.
                    refs.setConnectionId(ctx.currentRefs.getConnectionId());
                }
                refs.setDataIds(new DataId[] { dataId });
                if (!done.add(refs))
                {
                    continue;
                }
                ctx.newMaterial(refs.getMaterialId());
                // The refs are cloned because currentEXFORRefs keeps changing as parsing goes on.
                ctx.output.put(refs, data, ctx.currentEXFORRefs.clone(), location);
            }
        }
    }
}
