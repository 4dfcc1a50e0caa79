/*
 * Chooses one JCAClassCreator from the running Java version when the class loads, and sends both
 * static factory methods through it, so the rest of the adapter needs no version checks.
 */
package macromedia.resource.jdbcsybase;

import javax.resource.spi.ConnectionManager;

import macromedia.resource.jdbcsybase.spi.JCAExceptions;
import macromedia.resource.jdbcsybase.spi.JCALogger;
import macromedia.resource.jdbcsybase.spi.JCAManagedConnection;
import macromedia.resource.jdbcsybase.spi.JCAManagedConnectionFactoryCommon;
import macromedia.sybaseutil.JavaVersion;

public class JCAClassUtility
{
    private static String footprint = "$Revision$";
    
    /**
     * Public and not final, so the choice made by the static block can be replaced at runtime;
     * later calls use whatever creator is set then.
     */
    public static JCAClassCreator creator = null;
    
    // JDBC 4.0 classes are only usable from Java 1.6 on
    static
    {
        // For example, 1.5 selects the direct-constructor creator, and 1.6 or higher selects the
        // one that loads classes by name.
        if (JavaVersion.getVersion() < 1.6)
            creator = new JCAClassCreatorForPreJDBC40();
        else
            creator = new JCAClassCreatorForJDBC40();
    }

    public static JCAConnection createConnection(
        JCAManagedConnection ownerManagedConnection,
        JCALogger logger,
        JCAExceptions exceptions)
    {
        JCAConnection retValue = creator.createConnection(ownerManagedConnection, logger, exceptions);

        return retValue;
    }
    
    public static JCAConnectionFactoryCommon createConnectionFactory(
        ConnectionManager connectionManager,
        JCAManagedConnectionFactoryCommon managedConnectionFactory, JCALogger logger, 
        JCAExceptions exceptions)
    {
        JCAConnectionFactoryCommon retValue = creator.createConnectionFactory (connectionManager, managedConnectionFactory, logger, exceptions);

        return retValue;
    }
}
