package macromedia.jdbc.sybasebase;

import java.sql.Connection;

/**
 * A helper built around one java.sql.Connection, made by the class creators.
 */
public class SybaseConnectionHelper
{
    private static String footprint = "$Revision$";

    protected Connection connection;

    public SybaseConnectionHelper()
    {
    }

    public SybaseConnectionHelper(Connection connection)
    {
        initialize(connection);
    }

    public void initialize(Connection connection)
    {
        this.connection = connection;
    }
}
