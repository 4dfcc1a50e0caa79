/*
 * Holds helpers for the resource adapter: a null-safe string comparison, and the JNDI Reference
 * under which a managed connection factory's settings are bound.
 */
package macromedia.resource.jdbcsybase.spi;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

public class JCAUtil
{
    private static String footprint = "$Revision$";

    /**
     * Two nulls are equal; null and a non-null string are not.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    // The Reference that JCAConnectionFactoryObjectFactory turns back into the connection
    // factory: the managed connection factory's class and each of its set Integer, Boolean and
    // String bean properties.
    public static Reference createConnectionFactoryReference(JCAManagedConnectionFactoryCommon mcf) {
        Reference ref = new Reference("macromedia.resource.jdbc.JCAConnectionFactory",
            "macromedia.resource.jdbcsybase.JCAConnectionFactoryObjectFactory", null);
        ref.add(new StringRefAddr("managedConnectionFactoryClassName", mcf.getClass().getName()));
        try {
            // Introspection includes inherited properties. Only those with both a getter and a
            // setter count, so the setter-less exception helper and the PrintWriter-typed
            // logWriter are left out.
            PropertyDescriptor[] pdesc = Introspector.getBeanInfo(mcf.getClass()).getPropertyDescriptors();
            for (int i = 0; i < pdesc.length; i++) {
                Class type = pdesc[i].getPropertyType();
                if (pdesc[i].getReadMethod() == null || pdesc[i].getWriteMethod() == null
                    || (type != Integer.class && type != Boolean.class && type != String.class))
                    continue;
                // A getter that replaces null, such as getLoginTimeout returning 0, always yields
                // an entry. Values are stored as their toString text, and the password is included
                // like any other String property.
                Object value = pdesc[i].getReadMethod().invoke(mcf);
                if (value != null)
                    ref.add(new StringRefAddr(pdesc[i].getName(), value.toString()));
            }
        }
        catch (Exception e) {
            // Any introspection or reflection failure becomes an unchecked IllegalStateException
            // that holds the original exception's text.
            throw new IllegalStateException(e.toString());
        }
        return ref;
    }
}
