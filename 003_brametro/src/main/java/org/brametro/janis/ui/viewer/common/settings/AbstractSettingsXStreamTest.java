/*
 * Prints a settings tree and round-trips it through XML so it can be checked by eye. main loads
 * the application settings, takes the last selected DecayPathSettings, walks it with dump and then
 * passes it to xmlTest, printing any Throwable to standard error. dump finds each stored field's
 * public getter and setter by bean naming and recurses into child AbstractSettings. xmlTest
 * serializes with the application's XStream setup and reads the text back, supplying the root
 * class through a DataHolder because the settings converter looks for it there.
 */
package org.brametro.janis.ui.viewer.common.settings;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.DataHolder;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathSettings;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathViewerAvailableSettings;
import org.brametro.janis.xml.JANISXStreamConfig;

public class AbstractSettingsXStreamTest {

  public static void main(String[] args) {
    try {
      JanisSettingsInitializer.setupSettings();
      DecayPathSettings settings = DecayPathViewerAvailableSettings //
          .getInstance().getLastSelectedSettings();
      dump(0, settings);

      xmlTest(DecayPathSettings.class, settings);
    } catch (Throwable t) {
      t.printStackTrace(System.err);
    }
  }

  // =========================================================================

  public static void dump(int indent, AbstractSettings settings) {
    // Prints one line per stored field, indented two spaces per level, and recurses one level
    // deeper into child settings; any lookup or invocation failure prints the exception and
    // returns, which also skips the remaining fields of that object.
    @SuppressWarnings("unchecked")
    Class<? extends AbstractSettings> clazz = (Class<? extends AbstractSettings>) settings
        .getClass();
    List<Field> allFields = new ArrayList<Field>();
    // Walks from the runtime class up to Object, keeping only non-static, non-final, non-transient
    // fields; AbstractSettings' own three fields are all final or transient, so only subclass
    // properties appear.
    for (Class<?> cl = clazz; cl != null; cl = cl.getSuperclass()) {
      for (Field f : cl.getDeclaredFields()) {
        final int modifiers = f.getModifiers();
        if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
            && !Modifier.isTransient(modifiers))
          allFields.add(f);
      }
    }
    for (Field field : allFields) {
      String fieldName = field.getName();
      for (int i = 0; i < indent; i++)
        System.out.print("  ");
      System.out.print(field.getName());

      // retrieve getter and setter
      Method getter = null;
      try {
        // Only primitive boolean uses the is prefix, so a field visible looks up isVisible while
        // majorTics looks up getMajorTics; getMethod sees public methods only, inherited ones
        // included.
        boolean useIs = boolean.class.isAssignableFrom(field.getType());
        String getterMethodName = (useIs ? "is" : "get")
            + Character.toUpperCase(fieldName.charAt(0))
            + fieldName.substring(1);
        getter = clazz.getMethod(getterMethodName);
      } catch (SecurityException e) {
        System.out.println(" -> " + e);
        return;
      } catch (NoSuchMethodException e) {
        System.out.println(" -> " + e);
        return;
      }
      if (Modifier.isFinal(field.getModifiers()))
        System.out.print(" FINAL");
      else
        try {
          String setterMethodName = "set" + Character.toUpperCase(fieldName.charAt(0))
              + fieldName.substring(1);
          // The setter must take exactly the field's declared type; when one is found the line is
          // marked with an arrow.
          clazz.getMethod(setterMethodName, new Class<?>[] { field
              .getType() });
          System.out.print(" <-");
        } catch (SecurityException e) {
          System.out.println(" -> " + e);
          return;
        } catch (NoSuchMethodException e) {
          System.out.println(" -> " + e);
          return;
        }

      Object obj;
      try {
        obj = getter.invoke(settings);
      } catch (IllegalArgumentException e) {
        System.out.println(" -> " + e);
        return;
      } catch (IllegalAccessException e) {
        System.out.println(" -> " + e);
        return;
      } catch (InvocationTargetException e) {
        System.out.println(" -> " + e);
        return;
      }
      if (obj == null)
        System.out.println("-> null");
      else if (obj instanceof AbstractSettings) {
        AbstractSettings childSettings = (AbstractSettings) obj;
        System.out.println();
        // Child settings start on a new line and are printed one indent level deeper.
        dump(indent + 1, childSettings);
      } else
        System.out.println("-> " + obj.getClass());
    }
  }

  @SuppressWarnings("unchecked")
  public static <T> void xmlTest(Class<T> clazz, T settings) throws IOException {
    Charset cs = StandardCharsets.UTF_8;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    Writer ow = new OutputStreamWriter(baos, cs);
    XStream xstream = JANISXStreamConfig.buildXStream();
    xstream.toXML(settings, ow);
    // Closing flushes the writer's buffered characters into the byte stream; reading the bytes
    // before this could miss the end of the XML.
    ow.close();
    String xml = baos.toString(cs.name());
    System.out.println(xml);

    // Only the root class is supplied, so the converter finds no parent or settings name: the root
    // must be built through a no-arg or parent-only constructor, and a class offering only
    // (AbstractSettings, String) fails for lack of a name.
    DataHolder dh = xstream.newDataHolder();
    dh.put("AbstractSettings.class", clazz);
    // With a null root XStream creates a new object through the converter instead of filling an
    // existing one.
    T unmarshaled = (T) xstream.unmarshal(new XppDriver().createReader(new StringReader(xml)), null,
        dh);
    System.out.println(unmarshaled);
  }
}
