/*
 * Reads and writes renderer state as XML through a caller-supplied XStream. It passes extra
 * objects to converters through a DataHolder keyed by the constants below. marshal fills the
 * holder with a fresh JanisXMLContext and the reference read connections. unmarshal fills it with
 * the caller's context and read-write connections, so converters see different keys in each
 * direction.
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
import java.nio.charset.Charset;

import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.tools.XMLToolbox;

/**
 * Utility class for marshal/unmarshal instance of a given renderer class,
 * e.g. :<ul>
 * <li>xml is encoded in UTF-8</li>
 * <li>a JanisXMLContext is available to the marshaling context (refer to {@link #CONTEXT_JANIS_CONTEXT})</li>
 * </ul> 
 */
public class RendererStateXStreamHelper
{
	private RendererStateXStreamHelper()
	{
	}
	
	/**
	 * Converters look these keys up in the DataHolder. Renaming one means every converter reading
	 * it must change too.
	 */
	public static final String CONTEXT_MARSHAL_REFERENCE_CONNECTIONS = "janisReadConnections"; //$NON-NLS-1$
    public static final String CONTEXT_JANIS_CONTEXT = "janisContext"; //$NON-NLS-1$
	public static final String CONTEXT_UNMARSHAL_WRITABLE_CONNECTIONS = "janisWritableConnections"; //$NON-NLS-1$

	public static void marshal(XStream xstream, OutputStream os, Object instance, JanisReadConnections referenceReadConns) throws IOException
	{
		DataHolder dataHandler = xstream.newDataHolder();
		dataHandler.put(CONTEXT_JANIS_CONTEXT, new JanisXMLContext());
		dataHandler.put(CONTEXT_MARSHAL_REFERENCE_CONNECTIONS, referenceReadConns);
		
		// The declaration is written by hand before XStream writes anything, so it must match the
		// UTF-8 encoder chosen here.
		Writer out = new OutputStreamWriter(os, Charset.forName("UTF-8")); //$NON-NLS-1$
		out.append(XMLToolbox.xmlDeclarationUTF8());
		out.append(System.getProperty("line.separator")); //$NON-NLS-1$
		HierarchicalStreamDriver driver = new XppDriver();
		HierarchicalStreamWriter writer = driver.createWriter(out);
		// The holder is what makes the context and connections visible to custom converters during
		// this call.
		xstream.marshal(instance, writer, dataHandler);
		// Flushing pushes characters buffered in the OutputStreamWriter into os. The stream itself
		// is left open for the caller to close.
		writer.flush();
	}	
	
	public static Object unmarshal(XStream xstream, InputStream is, JanisXMLContext janisContext, JanisReadWriteConnections readWriteConnections)
	{
		DataHolder dataHandler = xstream.newDataHolder();
		dataHandler.put(CONTEXT_JANIS_CONTEXT, janisContext);
		dataHandler.put(CONTEXT_UNMARSHAL_WRITABLE_CONNECTIONS, readWriteConnections);	

		HierarchicalStreamDriver driver = new XppDriver();
		HierarchicalStreamReader reader = driver.createReader(is);
		// A null root makes XStream create a new object instead of filling an existing one.
		return xstream.unmarshal(reader, null, dataHandler);
	}

}
