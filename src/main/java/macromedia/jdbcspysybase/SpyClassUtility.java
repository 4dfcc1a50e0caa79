package macromedia.jdbcspysybase;

import java.sql.Connection;

import macromedia.sybaseutil.JavaVersion;

/**
* Utility class for creating spy classes
*
* On Java versions before 1.6 the plain spy classes are created directly.
* From Java 1.6 on, a creator is used that loads the JDBC 4.0 spy classes by name.
*/
public class SpyClassUtility
{
    private static String footprint = "$Revision$";

    // Creates the spy objects matching the JDBC level of the running JVM

    public static SpyClassCreator creator = null;

    static 
    {
	// The choice is made once, when the class is loaded, and holds for the life of the JVM.
	if ( JavaVersion.getVersion() < 1.6 )
	{
	    creator = new SpyClassCreatorForPreJDBC40();
	}
	else
	{
	    creator = new SpyClassCreatorForJDBC40();
	}
	
    }

    public static SpyConnection  createConnection(Connection connection, SpyLogger logger)
    {
        // Throws when the JDBC 4.0 spy class cannot be created, so a caller can fall back to the
        // plain connection.
        return creator.createConnection(connection, logger);
    }
}
