/*
 * Writes and reads XStream documents, putting the per-call objects that converters fetch by key
 * into an XStream DataHolder. The DataHolder holds a JanisXMLContext plus the reference read
 * connections when writing, or the read-write connections when reading. marshal puts an XML
 * declaration and a line separator before the object tree that XStream writes. unmarshal parses
 * with the XPP driver and returns the root object. Converters such as
 * RendererStateXStreamConverter look these entries up with the key constants declared here.
 */
package org.brametro.janis.ui.renderer;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.DataHolder;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.xml.JANISXStreamConfig;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.tools.XMLToolbox;

public class RendererStateXStreamHelper {

    /**
     * Keys of the DataHolder entries; a converter must use exactly these strings to find them in
     * its marshalling or unmarshalling context.
     */
    public final static String CONTEXT_JANIS_CONTEXT = "janisContext";
    public final static String CONTEXT_MARSHAL_REFERENCE_CONNECTIONS = "janisReadConnections";
    public final static String CONTEXT_UNMARSHAL_WRITABLE_CONNECTIONS = "janisWritableConnections";
    
    private RendererStateXStreamHelper() {
    }


    public static void marshal(XStream xstream, OutputStream os, Object instance,
            JanisReadConnections referenceReadConns) throws IOException  {
        DataHolder dh = xstream.newDataHolder();
        // A fresh context is created for writing, and the caller gets no handle on it, so messages
        // collected during marshalling are not returned.
        dh.put(CONTEXT_JANIS_CONTEXT, new JanisXMLContext());
        dh.put(CONTEXT_MARSHAL_REFERENCE_CONNECTIONS, referenceReadConns);
        // The writer's charset and the charset named in the declaration come from the same
        // constant, so the declaration matches the bytes actually written.
        Writer outputWriter = new OutputStreamWriter(os,
                JANISXStreamConfig.JNS_FILES_CHARSET);
        // .jns files are xml wellformed
        outputWriter.append(XMLToolbox.xmlDeclaration(
                JANISXStreamConfig.JNS_FILES_CHARSET));
        outputWriter.append(System.getProperty("line.separator"));

        HierarchicalStreamDriver driver = new XppDriver();
        HierarchicalStreamWriter writer = driver.createWriter(outputWriter);
        xstream.marshal(instance, writer, dh);
        // Flushing pushes buffered characters through the OutputStreamWriter into os; the stream
        // is left open and stays the caller's to close.
        writer.flush();
    }

    public static Object unmarshal(XStream xstream, InputStream is,
            JanisXMLContext janisContext, JanisReadWriteConnections readWriteConnections) {
        DataHolder dh = xstream.newDataHolder();
        dh.put(CONTEXT_JANIS_CONTEXT, janisContext);
        dh.put(CONTEXT_UNMARSHAL_WRITABLE_CONNECTIONS, readWriteConnections);

        HierarchicalStreamDriver driver = new XppDriver();
        HierarchicalStreamReader reader = driver.createReader(is);
        // A null root makes XStream create the result object itself rather than fill an existing
        // one.
        return xstream.unmarshal(reader, null, dh);
    }
}
