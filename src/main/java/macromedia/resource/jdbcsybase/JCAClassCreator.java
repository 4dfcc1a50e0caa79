/*
 * Declares the two factory methods through which the adapter gets a connection handle and a
 * connection factory, so JCAClassUtility can pick one implementation at class load and call it
 * without knowing which concrete classes stand behind the results.
 */
package macromedia.resource.jdbcsybase;

import javax.resource.spi.ConnectionManager;

import macromedia.resource.jdbcsybase.spi.JCAExceptions;
import macromedia.resource.jdbcsybase.spi.JCALogger;
import macromedia.resource.jdbcsybase.spi.JCAManagedConnection;
import macromedia.resource.jdbcsybase.spi.JCAManagedConnectionFactoryCommon;

public interface JCAClassCreator
{
    static final String footprint = "$Revision$";
    
    public JCAConnection createConnection(
        JCAManagedConnection ownerManagedConnection,
        JCALogger logger,
        JCAExceptions exceptions);
        
    public JCAConnectionFactoryCommon createConnectionFactory(
        ConnectionManager connectionManager,
        JCAManagedConnectionFactoryCommon managedConnectionFactory, JCALogger logger, 
        JCAExceptions exceptions);
}
