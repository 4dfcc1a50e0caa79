package macromedia.resource.jdbc.spi;

import javax.resource.spi.ManagedConnectionFactory;

// Base of the adapter's managed connection factories: a JavaBean whose Integer, Boolean and
// String properties a JNDI Reference carries, and which builds the connection factory.
public abstract class JCAManagedConnectionFactory implements ManagedConnectionFactory
{
    private static String footprint = "$Revision$";
}
