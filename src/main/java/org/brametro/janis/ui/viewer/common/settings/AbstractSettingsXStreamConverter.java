/*
 * Converts any AbstractSettings subclass to and from XML by reflection. Both directions take the
 * same field list from getStoredFields and reach values through public bean getters and setters
 * named after each field. Strings, numbers, colors, fonts, strokes, Value, Color arrays and enums
 * become attributes of the element, while nested settings and other object fields become child
 * elements handled through the XStream context. When reading, the class to build, its parent and
 * its name come from context entries, which the caller supplies for the root and unmarshal itself
 * sets before each child element.
 */
package org.brametro.janis.ui.viewer.common.settings;

import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.janis.xml.JanisXStreamConverterBase;
import org.brametro.janis.xml.XMLHelpers;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;

public class AbstractSettingsXStreamConverter extends JanisXStreamConverterBase {

  @Override
  @SuppressWarnings("rawtypes")
  public boolean canConvert(Class type) {
    // Matches the base class and every subclass, so nested settings written through convertAnother
    // come back to this converter.
    return AbstractSettings.class.isAssignableFrom(type);
  }

  // =========================================================================

  private List<Field> getStoredFields(Class<?> clazz) {
    // Collects the fields of the class and of every superclass, subclass first; static and final
    // fields never count, and transient ones count only when their declared type is BasicStroke,
    // so such strokes are still written as attributes.
    List<Field> allFields = new ArrayList<Field>();
    for (Class<?> cl = clazz; cl != null; cl = cl.getSuperclass()) {
      for (Field f : cl.getDeclaredFields()) {
        final int modifiers = f.getModifiers();
        if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
            && (!Modifier.isTransient(modifiers) || BasicStroke.class.equals(f.getType())))
          allFields.add(f);
      }
    }
    return allFields;
  }

  // =========================================================================

  @Override
  public void marshal(Object source,
                      HierarchicalStreamWriter writer,
                      MarshallingContext context) {

    AbstractSettings instance = (AbstractSettings) source;

    @SuppressWarnings("unchecked")
    Class<? extends AbstractSettings> clazz = (Class<? extends AbstractSettings>) instance
        .getClass();
    List<Field> allFields = getStoredFields(clazz);

    // go through fields and store them
    List<String> attrsOrdered = new ArrayList<String>();
    Map<String, String> attrs = new HashMap<String, String>();
    List<String> nodesOrdered = new ArrayList<String>();
    Map<String, Object> nodes = new HashMap<String, Object>();
    for (Field field : allFields) {
      String fieldName = field.getName();
      Class<?> fieldType = field.getType();

      // convert enums and basic types to string, store settings node
      // otherwise.
      Method getter;
      try {
        // A missing or inaccessible getter aborts the whole write with an XStreamException;
        // primitive getters come back boxed from invoke, which is why the branches below cast to
        // Boolean, Integer and Double.
        boolean useIs = boolean.class.isAssignableFrom(fieldType);
        String getterMethodName = (useIs ? "is" : "get")
            + Character.toUpperCase(fieldName.charAt(0))
            + fieldName.substring(1);
        getter = clazz.getMethod(getterMethodName);
      } catch (SecurityException e) {
        throw new XStreamException("Cannot retrieve getter for " + fieldName, e);
      } catch (NoSuchMethodException e) {
        throw new XStreamException("Cannot retrieve getter for " + fieldName, e);
      }

      Object obj;
      try {
        obj = getter.invoke(instance);
      } catch (IllegalArgumentException e) {
        throw new XStreamException("Cannot invoke getter for " + fieldName, e);
      } catch (IllegalAccessException e) {
        throw new XStreamException("Cannot invoke getter for " + fieldName, e);
      } catch (InvocationTargetException e) {
        throw new XStreamException("Cannot invoke getter for " + fieldName, e);
      }
      // The branch is chosen by the field's declared type, not by the runtime value, and the first
      // matching test wins.
      if (String.class.isAssignableFrom(fieldType)) {
        attrsOrdered.add(fieldName);
        attrs.put(fieldName, (String) obj);
      } else if (boolean.class.isAssignableFrom(fieldType)) {
        attrsOrdered.add(fieldName);
        attrs.put(fieldName, ((Boolean) obj).toString());
      } else if (int.class.isAssignableFrom(fieldType)) {
        attrsOrdered.add(fieldName);
        attrs.put(fieldName, ((Integer) obj).toString());
      } else if (double.class.isAssignableFrom(fieldType)) {
        attrsOrdered.add(fieldName);
        attrs.put(fieldName, ((Double) obj).toString());
      } else if (BasicStroke.class.isAssignableFrom(fieldType)) {
        attrsOrdered.add(fieldName);
        attrs.put(fieldName, XMLHelpers.strokeToString((BasicStroke) obj));
      } else if (Color.class.isAssignableFrom(fieldType)) {
        attrsOrdered.add(fieldName);
        attrs.put(fieldName, XMLHelpers.colorToString((Color) obj));
      } else if (Font.class.isAssignableFrom(fieldType)) {
        attrsOrdered.add(fieldName);
        attrs.put(fieldName, XMLHelpers.fontToString((Font) obj));
      } else if (Value.class.isAssignableFrom(fieldType)) {
        attrsOrdered.add(fieldName);
        // A null Value is written as an empty attribute, which unmarshal turns back into null.
        attrs.put(fieldName, obj == null ? "" : ((Value) obj).toString());
      } else if (Color[].class.isAssignableFrom(fieldType)) {
        Color[] colors = (Color[]) obj;
        // Colors are joined with commas, so two colors give first,second as produced by
        // colorToString; a null array yields an empty string, which unmarshal restores as null.
        StringBuilder sb = new StringBuilder();
        if (colors != null)
          for (int i = 0; i < colors.length; i++) {
            if (i > 0)
              sb.append(',');
            sb.append(XMLHelpers.colorToString(colors[i]));
          }
        attrsOrdered.add(fieldName);
        attrs.put(fieldName, sb.toString());
      } else if (fieldType.isEnum()) {
        attrsOrdered.add(fieldName);
        // Enums are stored by constant name and restored through the type's valueOf.
        attrs.put(fieldName, obj == null ? null : ((Enum<?>) obj).name());
      } else if (AbstractSettings.class.isAssignableFrom(fieldType)) {
        nodesOrdered.add(fieldName);
        nodes.put(fieldName, obj);
      } else if (obj != null) {
        // unsupported node
        nodesOrdered.add(fieldName);
        // Any other non-null object becomes a child node converted by whatever converter XStream
        // chooses for it; a null value of such a type writes nothing.
        nodes.put(fieldName, obj);
      }
    }

    // write attributes and nodes
    for (String fieldName : attrsOrdered) {
      String valueStr = attrs.get(fieldName);
      writer.addAttribute(fieldName, valueStr);
    }
    for (String fieldName : nodesOrdered) {
      Object obj = nodes.get(fieldName);
      writer.startNode(fieldName);
      // Each child element is named after its field; convertAnother picks the converter by the
      // value's runtime class, which for settings is this converter again.
      context.convertAnother(obj);
      writer.endNode();
    }
  }

  // =========================================================================

  @Override
  public Object unmarshal(HierarchicalStreamReader reader,
                          UnmarshallingContext context,
                          JanisXMLContext janisContext) throws JanisXMLException {
    // For the root these entries are present only if the caller put them; for nested elements the
    // loop below sets them.
    AbstractSettings parentSettings = (AbstractSettings) context.get("AbstractSettings.parent");
    String settingsName = (String) context.get("AbstractSettings.settingsName");

    // get class name to instantiate
    // class should be in context
    Class<?> clazz = (Class<?>) context.get("AbstractSettings.class");
    // Nothing about the type is read from the element itself, so without this entry there is no
    // way to know what to build.
    if (clazz == null)
      throw new IllegalStateException("Class to unmarshal missing in context");

    // get the most suitable constructor
    Constructor<?>[] constructors = clazz.getDeclaredConstructors();
    Constructor<?> consNoArg = null;
    Constructor<?> consParent = null;
    Constructor<?> consParentName = null;
    for (int i = 0; i < constructors.length; i++) {
      Constructor<?> c = constructors[i];
      Class<?>[] args = c.getParameterTypes();

      // ()
      // (AbstractSettings settings)
      // (AbstractSettings settings, String name)

      if (args.length == 0)
        consNoArg = c;
      else if (args.length == 1 && args[0].equals(AbstractSettings.class))
        consParent = c;
      else if (args.length == 2 && args[0].equals(AbstractSettings.class)
          && args[1].equals(String.class))
        consParentName = c;
    }

    // instantiate class
    AbstractSettings result;
    try {
      // The order of these checks sets the preference. AxisSettings, for instance, has neither a
      // no-arg nor a parent-only constructor and is built with (AbstractSettings, String), while
      // its (AbstractSettings, AxisSettings) copy constructor matches none of the three shapes.
      if (consNoArg != null) {
        result = (AbstractSettings) consNoArg.newInstance();
      } else if (consParent != null) {
        result = (AbstractSettings) consParent.newInstance(parentSettings);
      } else if (consParentName != null) {
        // Only the two-argument constructor needs a name; the parent may be null for it and for
        // the one-argument form.
        if (settingsName == null)
          throw new XStreamException("settingsName not found in context for "
              + clazz);
        result = (AbstractSettings) consParentName.newInstance(parentSettings,
            settingsName);
      } else
        throw new XStreamException("No usable constructor found for class "
            + clazz);
    } catch (IllegalArgumentException e) {
      // A failure inside the chosen constructor, or a constructor that cannot be accessed,
      // surfaces as JanisXMLException with the cause attached.
      throw new JanisXMLException("Cannot call Constructor.newInstance", e);
    } catch (InstantiationException e) {
      throw new JanisXMLException("Cannot call Constructor.newInstance", e);
    } catch (IllegalAccessException e) {
      throw new JanisXMLException("Cannot call Constructor.newInstance", e);
    } catch (InvocationTargetException e) {
      throw new JanisXMLException("Cannot call Constructor.newInstance", e);
    }

    // get all fields
    List<Field> allFields = getStoredFields(clazz);

    // Setters of fields that are not read from attributes, keyed by field name, so that child
    // elements can be matched to them afterwards.
    Map<String, Method> childNodesSetters = new HashMap<String, Method>();

    // go through fields and restore them
    for (Field field : allFields) {
      String fieldName = field.getName();
      Class<?> fieldType = field.getType();

      // get setter
      Method setter;
      try {
        String setterMethodName = "set" + Character.toUpperCase(fieldName.charAt(0))
            + fieldName.substring(1);
        // Every stored field needs a public setter taking exactly its type, including fields that
        // only appear as child elements; otherwise reading fails before any child is processed.
        setter = clazz.getMethod(setterMethodName, new Class<?>[] { fieldType });
      } catch (SecurityException e) {
        throw new JanisXMLException("Cannot retrieve setter for " + fieldName,
            e);
      } catch (NoSuchMethodException e) {
        throw new JanisXMLException("Cannot retrieve setter for " + fieldName,
            e);
      }

      Object value = null;
      // Each simple value is parsed from the attribute named after its field. A missing attribute
      // gives false for a boolean, but Integer.valueOf then throws NumberFormatException and
      // Double.valueOf throws NullPointerException, neither of which is caught here.
      if (fieldType.equals(String.class))
        value = reader.getAttribute(fieldName);
      else if (fieldType.equals(boolean.class))
        value = Boolean.valueOf(reader.getAttribute(fieldName));
      else if (fieldType.equals(int.class))
        value = Integer.valueOf(reader.getAttribute(fieldName));
      else if (fieldType.equals(double.class))
        value = Double.valueOf(reader.getAttribute(fieldName));
      else if (fieldType.equals(BasicStroke.class))
        value = XMLHelpers.stringToStroke(reader.getAttribute(fieldName));
      else if (fieldType.equals(Color.class))
        value = XMLHelpers.stringToColor(reader.getAttribute(fieldName));
      else if (fieldType.equals(Font.class))
        value = XMLHelpers.stringToFont(reader.getAttribute(fieldName));
      else if (fieldType.equals(Value.class)) {
        String str = reader.getAttribute(fieldName);
        // An empty string restores a null Value, mirroring marshal.
        value = str.length() > 0 ? ValueFormat.parse(str) : null;
      } else if (fieldType.equals(Color[].class)) {
        String str = reader.getAttribute(fieldName);
        if (str.length() > 0) {
          // The string is split on commas and each piece is trimmed, so first, second restores two
          // colors; an empty string leaves value null.
          String[] tokens = str.split(",");
          Color[] colors = new Color[tokens.length];
          for (int i = 0; i < tokens.length; i++) {
            colors[i] = XMLHelpers.stringToColor(tokens[i].trim());
          }
          value = colors;
        }
      } else if (fieldType.isEnum()) {
        String str = reader.getAttribute(fieldName);
        try {
          Method valueOf = fieldType.getMethod("valueOf", new Class<?>[] { String.class });
          // An unknown name makes valueOf throw; the error arrives wrapped in an
          // InvocationTargetException and becomes a JanisXMLException.
          value = valueOf.invoke(null, str);
        } catch (IllegalArgumentException e) {
          throw new JanisXMLException("Cannot invoke valueOf for " + fieldName, e);
        } catch (NoSuchMethodException e) {
          throw new JanisXMLException("Cannot invoke valueOf for " + fieldName, e);
        } catch (IllegalAccessException e) {
          throw new JanisXMLException("Cannot invoke valueOf for " + fieldName, e);
        } catch (InvocationTargetException e) {
          throw new JanisXMLException("Cannot invoke valueOf for " + fieldName, e);
        } catch (SecurityException e) {
          throw new JanisXMLException("Cannot invoke valueOf for " + fieldName, e);
        }
      } else {
        // node not known so far
        // process after attributes are retrieved
        childNodesSetters.put(fieldName, setter);
      }

      // set value via setter
      try {
        // Fields handled as child elements reach this call too, with value null, so they are
        // cleared first and only refilled when their element is read below; an element missing
        // from the XML leaves the field null. The setter's own side effects also run, for example
        // the change events fired by AxisSettings setters.
        setter.invoke(result, new Object[] { value });
      } catch (IllegalArgumentException e) {
        throw new JanisXMLException("Cannot invoke setter for " + fieldName, e);
      } catch (IllegalAccessException e) {
        throw new JanisXMLException("Cannot invoke setter for " + fieldName, e);
      } catch (InvocationTargetException e) {
        throw new JanisXMLException("Cannot invoke setter for " + fieldName, e);
      }
    }

    // Child elements are read after all attributes, in document order; an element whose name is
    // not one of the collected fields aborts with an XStreamException.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      String nodeName = reader.getNodeName();
      Method setter = childNodesSetters.get(nodeName);
      if (setter == null)
        throw new XStreamException("Unsupported node : [" + nodeName + "]");

      Class<?> fieldType = setter.getParameterTypes()[0];
      // These entries are overwritten before every child, so values left by a previous sibling's
      // nested elements do not carry over. The child receives this object as parent, this object's
      // settingsName, and the setter's parameter type as the class to build.
      context.put("AbstractSettings.parent", result);
      context.put("AbstractSettings.settingsName", result.getSettingsName());
      context.put("AbstractSettings.class", fieldType);
      // With a null target XStream builds a new object and chooses the converter by the setter's
      // parameter type, not by anything in the element.
      Object value = context.convertAnother(null, fieldType);

      try {
        setter.invoke(result, new Object[] { value });
      } catch (IllegalArgumentException e) {
        throw new JanisXMLException("Cannot invoke setter for " + nodeName, e);
      } catch (IllegalAccessException e) {
        throw new JanisXMLException("Cannot invoke setter for " + nodeName, e);
      } catch (InvocationTargetException e) {
        throw new JanisXMLException("Cannot invoke setter for " + nodeName, e);
      }

      // Returns the reader to this element so the next hasMoreChildren check sees the following
      // sibling.
      reader.moveUp();
    }

    // return settings
    return result;
  }

}
