package org.brametro.janis.format.tools;

import static org.brametro.tools.XMLToolbox.cdata;
import static org.brametro.tools.XMLToolbox.doubleQuoted;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.brametro.janis.StackTrace;
import org.brametro.janis.format.FormatException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.tools.ImportStatistics.ExtremaEntry;
import org.brametro.janis.format.tools.ImportStatistics.StatisticsEntry;
import org.brametro.janis.format.tools.ImportStatistics.SumEntry;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.io.IndentedPrintWriter;

/**
 * LOG on a xml file
 */
public class ImportFileLoggerXML
implements ImportLogger
{

    /** logger for this class */
    private static final Logger logger = Logger.getLogger(ImportFileLoggerXML.class);

    /** default xsl resource name */
    public static final String DEFAULT_XSL_RESOURCE = "importlog.xsl";

    /** alternative xsl resource name */
    public static final String SEQ_XSL_RESOURCE = "importlog_seq.xsl";


    /** character set used */
    public static final String  CHARSET = "ISO-8859-1";

    /**
     * Flag indicating if we dump the stats in the same log XML file
     */
    private final boolean dumpStatistics;

    /** print writer for errors, warnings, ... */
    private IndentedPrintWriter xmlWriter = null;

    /** xml header */
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\""+CHARSET+"\" ?>";

    /** indent string */
    private static final String INDENT = " ";

    /** statistics */
    private ImportStatistics statistics = null;

    /** format references XML writer */
    private FormatRefsToXML formatRefsToXML = null;

    /**
     * Constructor defining the XML log file and its XSL stylesheet
     * @param logFolder folder where to create the log files
     * @param logFilenameWithoutExtension name of the log files without extension
     * @param xslLogName name of the xsl log file
     * @throws UnsupportedEncodingException
     */
    public ImportFileLoggerXML(final File   logFolder,
                               final String logFilenameWithoutExtension,
                               final String xslLogName)
    throws UnsupportedEncodingException
    {
        // the XML file
        final File logFile = new File(logFolder, logFilenameWithoutExtension+".xml");
        // Only FileNotFoundException is caught here. An UnsupportedEncodingException from a bad
        // CHARSET propagates out of the constructor.
        try
        {
            final OutputStream errStream = new FileOutputStream(logFile);
            xmlWriter = new IndentedPrintWriter(errStream, CHARSET, INDENT);
        }
        catch(final FileNotFoundException e)
        {
            logger.error("Can't create XML file ["+logFile.getAbsolutePath()+"]", e);
            // Fallback keeps xmlWriter non-null, so the header and every node go to the standard
            // error stream instead of the file.
            xmlWriter = new IndentedPrintWriter(System.err, CHARSET, INDENT);
        }
        // create the output stream to copy the XSLT file
        final String xslFilename;
        // A null name selects the bundled default stylesheet. The name is used both as a
        // class-relative resource path and as the output file name beside the XML file.
        if(xslLogName==null)
            xslFilename=DEFAULT_XSL_RESOURCE;
        else
            xslFilename= xslLogName;
        // try to create new XSL file
        createXSLFile(logFolder, xslFilename);
        // The file constructor always sets dumpStatistics to true, so the statistics end up inside
        // the XML document.
        dumpStatistics=true;
        // header
        xmlWriter.println(XML_HEADER);
        // The href is relative, so it resolves against the XSL copy written into the same folder
        // just above.
        xmlWriter.println("<?xml-stylesheet type=\"text/xsl\" href=\""+xslFilename+"\"?>");
        // A SimpleDateFormat is created per call because it is not thread-safe. With Locale.US,
        // the Z pattern gives a numeric offset such as "2000-01-31T13:05:09.123+0100".
        final SimpleDateFormat dfTimestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        final String timestamp = dfTimestamp.format(Calendar.getInstance().getTime());
        xmlWriter.println("<importlog timestamp=\""+timestamp+"\">");
    }

    /**
     * Constructor defining the stream where to send messages and a flag to send statistics in the same stream
     * @param outputStream stream where to send messages
     * @param dumpStatistics flag indicating if we have to send statistics on the same stream
     * @throws UnsupportedEncodingException
     */
    public ImportFileLoggerXML(final OutputStream outputStream,
                               final boolean      dumpStatistics)
    throws UnsupportedEncodingException
    {
        this.dumpStatistics = dumpStatistics;
        xmlWriter = new IndentedPrintWriter(outputStream, CHARSET, INDENT);
        // header
        xmlWriter.println(XML_HEADER);
        // This stream constructor writes no stylesheet processing instruction and copies no XSL
        // file.
        final SimpleDateFormat dfTimestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        final String timestamp = dfTimestamp.format(Calendar.getInstance().getTime());
        xmlWriter.println("<importlog timestamp=\""+timestamp+"\">");
    }

    @Override
    public void close()
    {
        // The statistics element is written before the closing importlog tag, so it stays inside
        // the root element.
        if(statistics!=null && dumpStatistics)
        {
            writeStatistics(xmlWriter, statistics);
        }
        // trailer
        xmlWriter.println("</importlog>");
        xmlWriter.close();
    }

    /**
     * Create the XSL file
     * @param logFolder log folder
     * @param xslFilename XSL filename
     */
    private void createXSLFile(final File   logFolder,
                               final String xslFilename)
    {
        // directly copy the resource
        final File xslFile = new File(logFolder, xslFilename);
        try
        {
            // getResourceAsStream with a name that has no leading slash is looked up relative to
            // this class's package.
            final InputStream is = getClass().getResourceAsStream(xslFilename);
            if(is==null)
            {
                logger.error("Can't find "+xslFilename+" in resources");
                // A missing resource is only logged. The XML file still references the stylesheet,
                // even though no copy of it exists.
                return;
            }
            final OutputStream os = new FileOutputStream(xslFile);
            // The true argument presumably asks copy to close the streams. If the FileOutputStream
            // constructor throws, the input stream is left open.
            FileToolbox.copy(is, os, true);
        }
        catch(final IOException e)
        {
            logger.error("Can't create "+xslFile.getAbsolutePath(), e);
        }
    }

    @Override
    public void error(final String     message,
                      final FormatRefs formatRefs,
                      final Position   position)
    {
        writeXMLNode(xmlWriter, 0,"error", new String[]{"message"}, new String[]{message}, null, formatRefs, position);
    }

    @Override
    public void exception(final Throwable t)
    {
        // Null references and position mean writeXMLNode leaves out both child elements.
        exception(t,null,null);
    }

    @Override
    public void exception(final Throwable  t,
                          final FormatRefs formatRefs,
                          final Position   position)
    {
        final String messageType;
        final String messageDetail;
        // A FormatException supplies its own type and detail. For other throwables the message
        // fills msg1, and msg2 is the literal text "null".
        if(t instanceof FormatException)
        {
            final FormatException fe = (FormatException)t;
            messageType = fe.getMessageType();
            if(fe.getMessageDetail()!=null)
                messageDetail = fe.getMessageDetail();
            else
                messageDetail = null;
        }
        else
        {
            if(t.getMessage()!=null)
                messageType = t.getMessage();
            else
                messageType = "null";
            // The literal "null" keeps msg2 present with the same value that writeXMLNode writes
            // for a null entry.
            messageDetail = "null";
        }
        writeXMLNode(xmlWriter,
                     0,
                     "exception",
                     new String[]{"msg1","msg2"},
                     new String[]{messageType,messageDetail},
                     // stack trace
                     t,
                     formatRefs,
                     position);
    }

    @Override
    public void extrema(final String     key,
                        final double     value,
                        final FormatRefs formatRefs)
    {
        // the statistics
        getStatictics().updateExtrema(key, value, formatRefs);
    }

    @Override
    public void message(final String message)
    {
        writeXMLNode(xmlWriter, 0, "info", new String[]{"message"}, new String[]{message}, null, null, null);
    }

    @Override
    public void statistic(final String     keyType,
                          final String     keyDetail,
                          final FormatRefs formatRefs)
    {
        // the statistics
        getStatictics().incrementKey(keyType, keyDetail, formatRefs.clone());
    }

    @Override
    public void sum(final String key, final int nb)
    {
        getStatictics().incrementSum(key, nb);
    }

    @Override
    public void warning(final String      messageType,
                        final String      messageDetail,
                        final FormatRefs  formatRefs,
                        final Position    position)
    {
        final String msgDetail = (messageDetail==null)?"null":messageDetail;
        writeXMLNode(xmlWriter, 0,"warning", new String[]{"msg1","msg2"}, new String[]{messageType,msgDetail}, null, formatRefs, position);
    }

    /**
     * Get the format references to XML converter
     *
     */
    private FormatRefsToXML getFormatRefsToXML()
    {
        if(formatRefsToXML==null)
        {
            // A single visitor is shared, bound to xmlWriter. Each use resets its indent first, in
            // writeFormatRefs.
            formatRefsToXML = new FormatRefsToXML(xmlWriter, 0);
        }
        return formatRefsToXML;
    }

    /**
     * Get the statistics
     *
     */
    private ImportStatistics getStatictics()
    {
        if(statistics==null)
            statistics = new ImportStatistics();
        return statistics;
    }

    /**
     * Write a format references in the XML stream
     * @param pw XML stream
     * @param indent indentation level
     * @param fr format references
     */
    private synchronized void writeFormatRefs(final IndentedPrintWriter pw,
                                              final int                 indent,
                                              final FormatRefs          fr)
    {
        final FormatRefsToXML visitor = getFormatRefsToXML();
        visitor.setIndent(indent);
        // Setting the indent and running accept happen together inside this synchronized method,
        // so two threads cannot interleave their indents on the shared visitor.
        fr.accept(visitor);
    }

    /**
     * write the statistics
     * @param pw printwriter for writing statistics
     * @param statistics statistics
     */
    private synchronized void writeStatistics(final IndentedPrintWriter  pw,
                                              final ImportStatistics     statistics)
    {
        // the statistics
        final TreeMap<String, ExtremaEntry> treeMapExtrema = statistics.getTreeMapExtrema();
        final Map<String, SortedMap<String,StatisticsEntry>> mapTreeMapStats    = statistics.getTreeMapStats();
        final TreeMap<String, SumEntry> treeMapSums = statistics.getTreeMapSums();
        if ( (treeMapExtrema.isEmpty()) &&
             (mapTreeMapStats.isEmpty()) &&
             (treeMapSums.isEmpty()) )
            return;
        writeXMLTagBegin(pw, 0, "statistics");
        if(!mapTreeMapStats.isEmpty())
        {
            writeXMLTagBegin(pw, 1, "counts");
            for (final Entry<String,SortedMap<String, StatisticsEntry>> en : mapTreeMapStats.entrySet())
            {
                final String keyType = en.getKey();
                final SortedMap<String, StatisticsEntry> treeMap = en.getValue();
                pw.println(2, "<level1");
                // Key values are quoted with doubleQuoted. A null key is written as the literal
                // "null".
                pw.println(3, "key="+((keyType==null)?"\"null\"":doubleQuoted(keyType))+'>');
                for (final Entry<String,StatisticsEntry> en2 : treeMap.entrySet())
                {
                    final String keyDetail = en2.getKey();
                    final StatisticsEntry entry = en2.getValue();
                    pw.println(3, "<level2");
                    pw.println(4, "key="+((keyDetail==null)?"\"null\"":doubleQuoted(keyDetail)));
                    pw.println(4, "count="+doubleQuoted(entry.getCount()));
                    pw.println(4,">");
                    // print all format references
                    for (final FormatRefs fr : entry.getFormatRefsList())
                    {
                        // Every stored reference for this detail key is written, so the output
                        // grows with the count.
                        writeFormatRefs(pw, 4, fr);
                    }
                    writeXMLTagEnd(pw, 3, "level2");
                }
                writeXMLTagEnd(pw, 2, "level1");
            }
            writeXMLTagEnd(pw, 1, "counts");
        }
        if(!treeMapSums.isEmpty())
        {
            writeXMLTagBegin(pw, 1, "sums");
            for (final Entry<String, SumEntry> en : treeMapSums.entrySet())
            {
                final String key = en.getKey();
                final SumEntry entry = en.getValue();
                pw.println(2, "<entry");
                pw.println(3, "key="+doubleQuoted(key));
                pw.println(3, "count="+doubleQuoted(entry.getCount()));
                pw.println(3, "/>");
            }
            writeXMLTagEnd(pw, 1, "sums");
        }
        if(!treeMapExtrema.isEmpty())
        {
            writeXMLTagBegin(pw, 1, "extrema");
            for (final Entry<String, ExtremaEntry> en : treeMapExtrema.entrySet())
            {
                final String key = en.getKey();
                final ExtremaEntry entry = en.getValue();
                // print extrema in XML
                pw.println(2, "<entry");
                pw.println(3, "key="+doubleQuoted(key));
                pw.println(3, ">");
                pw.println(3, "<min");
                pw.println(4, "value="+doubleQuoted(entry.getMin()));
                pw.println(4, ">");
                writeFormatRefs(pw, 4, entry.getMinFormatRefs());
                pw.println(3, "</min>");
                pw.println(3, "<max");
                pw.println(4, "value="+doubleQuoted(entry.getMax()));
                // The max references are written right after the opening max tag, on the same
                // source line.
                pw.println(4, ">");                writeFormatRefs(pw, 4, entry.getMaxFormatRefs());
                pw.println(3, "</max>");
                pw.println(2, "</entry>");
                // This writes a plain text line inside the extrema element, in addition to the XML
                // entry above.
                pw.println(key+" : "+entry);
            }
            writeXMLTagEnd(pw, 1, "extrema");
        }
        writeXMLTagEnd(pw, 0, "statistics");
    }

    /**
     * Write in the specified XML stream a simple XML node :
     * <pre>
     *          <tag att1="value1" att2="value2">
     *          </tag>
     * </pre>
     * @param pw XML stream
     * @param indent indent of the XML
     * @param tag node tag, for example "warning"
     * @param attributes attributes names
     * @param xmlValues values of the attributes
     * @param throwable exception if not <code>null</code>
     * @param formatRefs format references
     * @param position file position
     */
    private synchronized void writeXMLNode(final IndentedPrintWriter  pw,
                                           final int                  indent,
                                           final String               tag,
                                           final String[]             attributes,
                                           final String[]             xmlValues,
                                           final Throwable            throwable,
                                           final FormatRefs           formatRefs,
                                           final Position             position)
    {
        pw.print(indent,"<");
        pw.print(tag);
        // attributes and xmlValues must have the same length. A shorter xmlValues throws an
        // ArrayIndexOutOfBoundsException.
        for(int i=0;i<attributes.length;i++)
        {
            pw.print(" "+attributes[i]+"="+((xmlValues[i]==null)?"\"null\"":doubleQuoted(xmlValues[i])));
        }
        String throwableClassName;
        if(throwable!=null)
        {
            // add the class attribute
            // extract the exception class name, without packages
            final String tmpFCN = throwable.getClass().getName();
            // Only the simple class name is kept: "java.io.IOException" becomes "IOException". A
            // name with no dot is used unchanged.
            final int iLastDot = tmpFCN.lastIndexOf('.');
            if(iLastDot>=0)
                throwableClassName = tmpFCN.substring(iLastDot+1);
            else
                throwableClassName=tmpFCN;
            pw.print(" class="+doubleQuoted(throwableClassName));
        }
        pw.println(">");
        if(throwable!=null)
        {
            // extract the exception class name, without packages
            final String tmpFCN = throwable.getClass().getName();
            final int iLastDot = tmpFCN.lastIndexOf('.');
            if(iLastDot>=0)
                throwableClassName = tmpFCN.substring(iLastDot+1);
            else
                throwableClassName=tmpFCN;
            // stack trace
            pw.println(indent+1,"<stacktrace>");
            // Indent 0 with CDATA keeps the stack trace text exactly as produced, with no
            // indentation added.
            pw.println(0,cdata(StackTrace.getStackTrace(throwable)));
            pw.println(indent+1,"</stacktrace>");
        }
       // add the references
        if(formatRefs!=null)
        {
            writeFormatRefs(pw, indent+1, formatRefs);
        }
        // add the position
        if(position!=null)
        {
            pw.print(indent+1,"<position");
            if(position.getFile()!=null)
            {
                pw.print(" file="+doubleQuoted(position.getFile().getAbsolutePath()));
            }
            if(position.getZipEntry()!=null)
            {
                pw.print(" zip="+doubleQuoted(position.getZipEntry().getName()));
            }
            // Line and offset are always written. File and zip appear only when they are set.
            pw.print(" line="+doubleQuoted(position.getLineNumber()));
            pw.print(" offset="+doubleQuoted(position.getOffset()));
            pw.println("/>");
        }
        // end of tag
        pw.print(indent,"</");
        pw.print(tag);
        pw.println(">");
    }

    /**
     * Write the opening tag in the specified XML stream
     * @param pw XML stream
     * @param indent indent of the XML
     * @param tag node tag, for example "warning"
     */
    private synchronized void writeXMLTagBegin(final IndentedPrintWriter  pw,
                                               final int                  indent,
                                               final String               tag)
    {
        pw.print(indent,"<");
        pw.print(tag);
        pw.println(">");
    }

    /**
     * Write the closing tag in the specified XML stream
     * @param pw XML stream
     * @param indent indent of the XML
     * @param tag node tag, for example "warning"
     */
    private synchronized void writeXMLTagEnd(final IndentedPrintWriter  pw,
                                             final int                  indent,
                                             final String               tag)
    {
        pw.print(indent,"</");
        pw.print(tag);
        pw.println(">");
    }
}
