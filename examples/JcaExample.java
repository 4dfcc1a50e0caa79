/*
 * Exercises the JCA resource adapter without an application server. The managed connection factory
 * is configured by hand from host:port, user and password, and a connection from its connection
 * factory creates the table. A managed connection then runs one committed insert and one
 * rolled-back insert through its local transaction, so the query is expected to print only the
 * committed row. The handle and the managed connection are released in finally blocks, innermost
 * first.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.sql.DataSource;

import macromedia.resource.jdbcsybase.spi.JCAManagedConnectionFactoryCommon;

/**
 * Does the host's part for the JCA resource adapter: configures the managed connection factory,
 * gets a connection from its connection factory, then runs an insert inside a local transaction
 * on a managed connection and queries the result.
 * Usage: java -cp target/back-end-1.0.jar:$HOME/.m2/repository/jakarta/resource/jakarta.resource-api/1.7.4/jakarta.resource-api-1.7.4.jar
 *        examples/JcaExample.java [host:port] [user] [password]
 */
public class JcaExample
{
    public static void main(String[] args) throws Exception
    {
        String server = args.length > 0 ? args[0] : "localhost:5000";
        JCAManagedConnectionFactoryCommon mcf = new JCAManagedConnectionFactoryCommon();
        // The server argument must contain a colon. Without one, indexOf returns -1 and
        // substring(0, -1) throws, so a host-only form is not accepted here. The text after the
        // colon must also parse as an integer port.
        mcf.setServerName(server.substring(0, server.indexOf(':')));
        mcf.setPortNumber(Integer.valueOf(server.substring(server.indexOf(':') + 1)));
        mcf.setDatabaseName("master");
        mcf.setUser(args.length > 1 ? args[1] : "sa");
        mcf.setPassword(args.length > 2 ? args[2] : "secret");

        // Connections from this factory are plain JDBC connections. They are used here only for
        // the DDL.
        DataSource cf = (DataSource) mcf.createConnectionFactory();
        try (Connection conn = cf.getConnection())
        {
            conn.createStatement().executeUpdate("create table jca_fruit (id int, name varchar(30))");
        }

        // The managed connection is made directly, not through the DataSource, because only a
        // ManagedConnection exposes getLocalTransaction.
        ManagedConnection mc = mcf.createManagedConnection(null, null);
        try
        {
            Connection conn = (Connection) mc.getConnection(null, null);
            try
            {
                LocalTransaction tx = mc.getLocalTransaction();
                tx.begin();
                conn.createStatement().executeUpdate("insert into jca_fruit values (1, 'apple')");
                tx.commit();
                // The second transaction is rolled back, so the pear row should not appear in the
                // query below.
                tx.begin();
                conn.createStatement().executeUpdate("insert into jca_fruit values (2, 'pear')");
                tx.rollback();
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery("select id, name from jca_fruit order by id");
                while (rs.next())
                {
                    System.out.println(rs.getString(1) + " " + rs.getString(2));
                }
                stmt.executeUpdate("drop table jca_fruit");
            }
            finally
            {
                conn.close();
            }
        }
        finally
        {
            // destroy runs even when the work above throws. It releases the physical connection
            // after the handle has been closed.
            mc.destroy();
        }
    }
}
