/*
 * Manual check of the decay-path viewer settings, run from main. main loads the settings, then
 * prints the settings tree with dump, then runs an XML round trip with xmlTest. dump walks the
 * fields by reflection and recurses into nested AbstractSettings. xmlTest writes the settings with
 * the project's XStream configuration, prints the XML, reads it back and prints the result. Any
 * exception is printed rather than rethrown.
 */
package org.brametro.janis.ui.viewer.common.settings;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.DataHolder;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathSettings;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathViewerAvailableSettings;
import org.brametro.janis.xml.JANISXStreamConfig;

public class AbstractSettingsXStreamTest
{
	public static void main(String[] args)
	{
		try
		{
			// Settings must be set up before the available settings can return the last selected
			// ones.
			JanisSettingsInitializer.setupSettings();
			
			DecayPathSettings settings = DecayPathViewerAvailableSettings.getInstance().getLastSelectedSettings();
			dump(0, settings);
			xmlTest(DecayPathSettings.class, settings);
		}
		catch(Throwable t)
		{
			t.printStackTrace(System.err);
		}
	}

	/**
	 * Prints one line per field, indented two spaces per level of nesting. A missing getter or
	 * setter prints the exception and returns at once, so the remaining fields at that level are
	 * skipped.
	 */
	public static void dump(int indent, AbstractSettings settings)
	{
		Class<? extends AbstractSettings> clazz = settings.getClass();

		List<Field> allFields = new ArrayList<Field>(); 
		// Walks from the runtime class up to Object so that inherited fields are listed too,
		// keeping only instance fields that are neither final nor transient.
		for (Class<?> cl = clazz; cl != null; cl = cl.getSuperclass()) 
		{
		    for (Field f : cl.getDeclaredFields())
		    {
		        int modifiers = f.getModifiers();
		        if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !Modifier.isTransient(modifiers))
				{
					allFields.add(f);
				}    
		    }
		}
		
		for(Field field : allFields)
		{
			String fieldName = field.getName();
			for(int i=0; i<indent; i++) System.out.print("  "); //$NON-NLS-1$
			System.out.print(field.getName());
			
			Method getter = null;
			try
			{
				// Only primitive boolean uses the "is" prefix. For example, field "visible" of
				// type boolean looks for isVisible, while a Boolean field looks for getVisible.
				boolean useIs = boolean.class.isAssignableFrom(field.getType());
				String getterMethodName = (useIs ? "is" : "get") + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1); //$NON-NLS-1$ //$NON-NLS-2$
				// getMethod only finds public methods, but it includes ones inherited from
				// superclasses.
				getter = clazz.getMethod(getterMethodName);
			}
			catch(SecurityException e)
			{
				System.out.println(" -> "+e); //$NON-NLS-1$
				return;
			}
			catch(NoSuchMethodException e)
			{
				System.out.println(" -> "+e); //$NON-NLS-1$
				return;
			}
			
			if (Modifier.isFinal(field.getModifiers()))
			{
				System.out.print(" FINAL"); //$NON-NLS-1$
			}
			else
			{
				try
				{
					String setterMethodName = "set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1); //$NON-NLS-1$
					// The setter must take exactly the field's declared type. If it is found, "
					// <-" marks the field as writable.
					clazz.getMethod(setterMethodName, field.getType());
					System.out.print(" <-"); //$NON-NLS-1$
				}
				catch(SecurityException e)
				{
					System.out.println(" -> "+e); //$NON-NLS-1$
					return;
				}
				catch(NoSuchMethodException e)
				{
					System.out.println(" -> "+e); //$NON-NLS-1$
					return;
				}
			}
			
			Object obj;
			try
			{
				obj = getter.invoke(settings);
			}
			catch(IllegalArgumentException e)
			{
				System.out.println(" -> "+e); //$NON-NLS-1$
				return;
			}
			catch(IllegalAccessException e)
			{
				System.out.println(" -> "+e); //$NON-NLS-1$
				return;
			}
			catch(InvocationTargetException e)
			{
				System.out.println(" -> "+e); //$NON-NLS-1$
				return;
			}
			if (obj == null)
			{
				System.out.println("-> null"); //$NON-NLS-1$
			}
			else
			{
				// Nested settings go on a new line and are dumped one level deeper. Any other
				// value just prints its class.
				if (obj instanceof AbstractSettings)
				{
					AbstractSettings childSettings = (AbstractSettings)obj;
					System.out.println();
					dump(indent+1, childSettings);
				}
				else
				{
					System.out.println("-> "+obj.getClass()); //$NON-NLS-1$
				}
			}
		}
	}
	
	public static <T> void xmlTest(Class<T> clazz, T settings) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Writer out = new OutputStreamWriter(baos, Charset.forName("UTF-8")); //$NON-NLS-1$
		XStream xstream = JANISXStreamConfig.buildXStream();
		xstream.toXML(settings, out);
		// Closing the writer flushes the encoded bytes into baos before they are read back.
		out.close();
		String xml = baos.toString("UTF-8"); //$NON-NLS-1$
		System.out.println(xml);
		
		DataHolder dataHolder = xstream.newDataHolder();
		// The class is placed in the holder under this key so converters can read it while
		// unmarshalling.
		dataHolder.put("AbstractSettings.class", clazz); //$NON-NLS-1$
		HierarchicalStreamDriver driver = new XppDriver();
		Reader reader = new StringReader(xml);
		// The cast to T is unchecked. A null root lets XStream build a new instance from the XML.
		T unmarshaled = (T)xstream.unmarshal(driver.createReader(reader), null, dataHolder);
		System.out.println(unmarshaled);
	}
}
