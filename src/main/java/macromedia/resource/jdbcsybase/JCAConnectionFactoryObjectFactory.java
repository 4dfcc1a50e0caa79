package macromedia.resource.jdbcsybase;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import macromedia.resource.jdbc.spi.JCAManagedConnectionFactory;

/**
 * Reconstructs a connection factory object from a JNDI
 * <CODE>Reference</CODE>.
 */
public class JCAConnectionFactoryObjectFactory implements ObjectFactory
{
	private static String footprint = "$Revision$";


/**
 * Reconstructs an object using the location of the object
 * and the environment to be used when creating the object.
 * @param  obj the location of the object.
 * @param  name not used.
 * @param  nameCtx not used.
 * @param  environment not used.
 * @return the connection factory object, or null if the reference is not recognized.
 */
	public Object getObjectInstance(Object obj, Name name, Context nameCtx,
								Hashtable environment) throws Exception {

		// Per the ObjectFactory contract, returning null lets JNDI try other factories.
		if (!(obj instanceof Reference))
			return null;

		Reference ref = (Reference) obj;
		Object connFactOut = null;
		// Only references whose class name is this exact string are handled; any other reference
		// yields null.
		if ("macromedia.resource.jdbc.JCAConnectionFactory".equals(ref.getClassName())) {
			Class mcfClass =
				Class.forName((String) ref.get("managedConnectionFactoryClassName").getContent());
			JCAManagedConnectionFactory mcf = (JCAManagedConnectionFactory) mcfClass.newInstance();
		
			BeanInfo binfo = Introspector.getBeanInfo(mcf.getClass());
			PropertyDescriptor[] pdesc = binfo.getPropertyDescriptors();
			// Every other address is treated as a bean property name with its value held as a
			// String.
			int propCount = ref.size();
			Object[] args = new Object[1];
			for (int i = 0; i < propCount; i++) {
				RefAddr prop = ref.get(i);
				String s = prop.getType();
				if ("managedConnectionFactoryClassName".equals(s)) {
					continue;
				}
				String v = (String) prop.getContent();
				PropertyDescriptor pdescThis = getPropertyDesc(pdesc, s);
				// Addresses that match no bean property are skipped silently.
				if (pdescThis != null) {
					Method setter	= pdescThis.getWriteMethod();
					Class propertyClass = pdescThis.getPropertyType();
					// Only Integer, Boolean and String properties are supported; a primitive int
					// or boolean type fails the equality test and leads to the exception below.
					if (propertyClass == java.lang.Integer.class) {
						// A non-numeric value throws NumberFormatException here; Boolean.valueOf
						// maps anything other than "true" (any case) to false.
						Integer ivalue = java.lang.Integer.valueOf(v);
						args[0] = ivalue;
					} else if (propertyClass == java.lang.Boolean.class) {
						Boolean bvalue = java.lang.Boolean.valueOf(v);
						args[0] = bvalue;
					} else if (propertyClass == java.lang.String.class) {
						args[0] = v;
					} else {
						throw new NamingException("Error initializing ConnectionFactory");
					}
					// A read-only property has a null write method, so this call would throw a
					// NullPointerException.
					setter.invoke((Object) mcf, args);
				}
			}
			connFactOut = mcf.createConnectionFactory();
		}
		return connFactOut;
	}

	/**
	 * Returns the descriptor whose name matches exactly, or null when none does.
	 */
	private final PropertyDescriptor getPropertyDesc(PropertyDescriptor[] pdesc, String propName)
	throws Exception {
		PropertyDescriptor pd = null;
		for (int j = 0; j < pdesc.length; j++) {
			pd = pdesc[j];
			if (propName.equals(pd.getName())) {
				break;
			}
			pd = null;
		}
		return pd;
	}
}
