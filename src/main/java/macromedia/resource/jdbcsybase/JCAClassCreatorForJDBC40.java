/*
 * Builds connection handles and connection factories by loading the JDBC 4.0 subclasses by name,
 * so those classes are resolved only when this creator is in use. Each method makes the object
 * through its no-argument constructor, then runs the setup that a constructor would otherwise do.
 * Any exception becomes a null result.
 */
package macromedia.resource.jdbcsybase;

import javax.resource.spi.ConnectionManager;

import macromedia.resource.jdbcsybase.spi.JCAExceptions;
import macromedia.resource.jdbcsybase.spi.JCALogger;
import macromedia.resource.jdbcsybase.spi.JCAManagedConnection;
import macromedia.resource.jdbcsybase.spi.JCAManagedConnectionFactoryCommon;

public class JCAClassCreatorForJDBC40 implements JCAClassCreator
{
    private static String footprint = "$Revision$";
    
    String connectionClassName = "macromedia.resource.jdbcsybase.JCAConnection40";
    String connectionFactoryClassName = "macromedia.resource.jdbcsybase.JCAConnectionFactoryCommon40";

    public JCAConnection createConnection(
        JCAManagedConnection ownerManagedConnection,
        JCALogger logger,
        JCAExceptions exceptions)
    {
        JCAConnection retValue = null;

        try
        {
            // newInstance goes through the no-argument constructor, which leaves the handle's
            // fields empty, so initialize must run before the handle is returned.
            retValue = (JCAConnection)Class.forName(connectionClassName).newInstance();
            
            retValue.initialize(ownerManagedConnection, logger, exceptions);
        }
        catch (Exception e)
        {
            // Any failure here, whether the class is missing, the cast fails or initialize throws,
            // yields null, so callers must check for it.
            retValue = null;
        }

        return retValue;
    }
    
    public JCAConnectionFactoryCommon createConnectionFactory(
        ConnectionManager connectionManager,
        JCAManagedConnectionFactoryCommon managedConnectionFactory, JCALogger logger, 
        JCAExceptions exceptions)
    {
        JCAConnectionFactoryCommon retValue = null;

        try
        {
            retValue = (JCAConnectionFactoryCommon)Class.forName(connectionFactoryClassName).newInstance();

            retValue.init (connectionManager, managedConnectionFactory, logger, exceptions);
        }
        catch (Exception e)
        {
            retValue = null;
        }

        return retValue;
    }
}
