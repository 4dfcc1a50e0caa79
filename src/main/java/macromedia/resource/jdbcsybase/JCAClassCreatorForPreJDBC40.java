/*
 * Builds connection handles and connection factories by calling the base classes' constructors
 * directly, for runtimes below Java 1.6 where the JDBC 4.0 subclasses are not used. Exceptions
 * from those constructors reach the caller rather than being turned into null.
 */
package macromedia.resource.jdbcsybase;

import javax.resource.spi.ConnectionManager;

import macromedia.resource.jdbcsybase.spi.JCAExceptions;
import macromedia.resource.jdbcsybase.spi.JCALogger;
import macromedia.resource.jdbcsybase.spi.JCAManagedConnection;
import macromedia.resource.jdbcsybase.spi.JCAManagedConnectionFactoryCommon;

public class JCAClassCreatorForPreJDBC40 implements JCAClassCreator
{
    private static String footprint = "$Revision$";

    public JCAConnection createConnection(
        JCAManagedConnection ownerManagedConnection,
        JCALogger logger,
        JCAExceptions exceptions)
    {
        // This constructor runs initialize itself, so the handle is ready on return.
        JCAConnection retValue = new JCAConnection(ownerManagedConnection, logger, exceptions);

        return retValue;
    }
    
    public JCAConnectionFactoryCommon createConnectionFactory(
        ConnectionManager connectionManager,
        JCAManagedConnectionFactoryCommon managedConnectionFactory, JCALogger logger, 
        JCAExceptions exceptions)
    {
        JCAConnectionFactoryCommon retValue =  
            new JCAConnectionFactoryCommon(connectionManager, managedConnectionFactory, logger, 
                exceptions);

        return retValue;
    }
}
