package org.brametro.janis;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Object input stream of the serialized bases: classes are resolved with the context class
 * loader of the current thread first (the loader that knows the application's classes), then
 * as the default stream does.
 */
public class JanisObjectInputStream
    extends ObjectInputStream
{
    public JanisObjectInputStream(InputStream in)
        throws IOException
    {
        super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc)
        throws IOException, ClassNotFoundException
    {
        // The context loader may be null, and only the default resolution is then used.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                // false: the class is found without running its static initializers here.
                return Class.forName(desc.getName(), false, loader);
            }
            catch (ClassNotFoundException e) {
                // fall back to the default resolution below
            }
        }
        return super.resolveClass(desc);
    }
}
