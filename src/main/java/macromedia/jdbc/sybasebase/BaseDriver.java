package macromedia.jdbc.sybasebase;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

import macromedia.jdbcspysybase.SpyClassUtility;
import macromedia.jdbcspysybase.SpyLoggerForDriver;
import macromedia.sybaseutil.DebugLog;
import macromedia.sybaseutil.NullPrintWriter;

/**
 * An ABSTRACT class that describes a JDBC driver. JDBC drivers extend
 * this class.
 */
public abstract class BaseDriver implements Driver
{
    private static String footprint = "$Revision$";

    /**
     * local reference to the error messages
     */
    public ExceptionFactory messages;

    /**
     * Prints the version of the driver to standard output.
     *
     * @param aDriver the driver whose version is printed
     */
    protected static void printVersion(BaseDriver aDriver)
    {
        // Any failure, such as a missing bundle or connection class, is printed to standard error
        // instead of thrown, so printing the version never aborts the caller.
        try
        {
            String shortName = ClassCreatorFactory.getDriverShortName(aDriver);
            BaseMessages msg = new BaseMessages(shortName);
            String[] msgParams = new String[1];
            BaseConnection conn = ClassCreatorFactory.createConnectionFor(shortName);
            msgParams[0] = ClassCreatorFactory.classCreator.createMetaData(conn, null).getDriverVersion();
            // Message 6016 gets the driver version as its only parameter.
            System.out.println(msg.getMessage(6016, msgParams, false));
            System.out.flush();
        }
        catch (Exception e)
        {
            System.err.println(e.getMessage());
        }
        return;
    }

    /**
     * Registers the driver with the driver manager.
     *
     * @param aDriver the driver to register
     */
    protected static void register(BaseDriver aDriver)
    {
        try
        {
            DriverManager.registerDriver(aDriver);
        }
        catch (Exception ignore)
        {
            // Registration failures are ignored.
        }

        return;
    }

    /**
     * Returns a boolean indicating whether this driver can connect to the
     * database represented by the URL.
     *
     * @param aUrl the url to connect to
     * @exception SQLException if a database access error occurs
     * @return true if the driver can connect, false otherwise
     */
    public final boolean acceptsURL(String aUrl) throws SQLException
    {
        // Passing null properties makes the parser check only the prefix and driver name, so an
        // otherwise well-formed URL with bad properties is still accepted.
        String shortName = ClassCreatorFactory.getDriverShortName(this);
        BaseURLParser parser = ClassCreatorFactory.loadUrlParser(shortName);
        return parser.parse(shortName, aUrl, null);
    }

    /**
     * Attempts to make a database connection to the given URL.
     *
     * @param aUrl the URL of the database to which to connect
     * @exception SQLException If a database access error occurs.
     * @return a <code>Connection</code> object that represents a connection to
     *         the URL or null if this driver cannot connect to the given URL
     */
    public final Connection connect(String aUrl, Properties aProperties) throws SQLException
    {
        BaseConnection newConnection = null;
        String shortNameConn = ClassCreatorFactory.getDriverShortName(this);
        // A new connection object is built on every call, even for a URL that is then rejected; in
        // that case it is dropped and null is returned.
        newConnection =  ClassCreatorFactory.createConnectionFor(shortNameConn);
        // cp starts from the connection's initial properties. URL values and then caller
        // Properties are added on top.
        ConnectionProperties cp = new ConnectionProperties(newConnection.initialProperties);
        // Messages are loaded before parsing so that a recognized URL with bad properties can
        // raise error 6030.
        ExceptionFactory fac = loadMessages();

        BaseURLParser parser = ClassCreatorFactory.loadUrlParser(shortNameConn);

        boolean parseResult = parser.parse(shortNameConn, aUrl, cp);
        String spyAttrString = null;
        if (parseResult)
        {
            String spyAttrUrl        = cp.getPropertyValue("SpyAttributes");
            String spyAttrProperties = null;
            String propName          = null;
            if ( aProperties != null )
            {
                for (Enumeration e = aProperties.propertyNames() ; e.hasMoreElements() ;)
                {
                    propName = (String)e.nextElement();
                    // Keys match case-insensitively after trimming. If several keys match, the
                    // last one enumerated wins.
                    if ( propName.trim().equalsIgnoreCase("SPYATTRIBUTES") )
                        spyAttrProperties = aProperties.getProperty(propName);
                }
            }
            // A SpyAttributes value from the caller Properties wins over the one in the URL. The
            // URL entry is removed from cp so it is not passed on as an ordinary property.
            if (spyAttrUrl == null )
                spyAttrString = spyAttrProperties;
            else
            {
                cp.remove("SpyAttributes");
                if (spyAttrProperties != null)
                    spyAttrString = spyAttrProperties;
                else
                    spyAttrString = spyAttrUrl;
            }

            if ( aProperties != null )
                cp.loadProperties( aProperties );

            // Runs after URL and caller properties are merged, so an override sees the final cp.
            spyAttrString = resolveSpyAttributes(spyAttrString, cp);

            // Read before prepare and applyDefaults, so null here means no login timeout was set
            // before defaults.
            String optionLoginTimeout =  cp.getPropertyValue("loginTimeout");
            newConnection.implConnection.configureConnection(cp, newConnection, fac);

            DriverProperties dp = newConnection.getDriverProperties();
            
            cp.applyDefaults(dp);
            // With no explicit timeout, a nonzero DriverManager value is used; for example,
            // setLoginTimeout(15) gives LOGINTIMEOUT=15. Otherwise "0" is set only when the driver
            // properties have no loginTimeout of their own.
            if (optionLoginTimeout == null)
            {
                int optionsLoginTimeout = DriverManager.getLoginTimeout();
                if (optionsLoginTimeout != 0)
                {
                    cp.setConnectionProperty("LOGINTIMEOUT", String.valueOf(optionsLoginTimeout));
                }
                else if (dp.getProperty("loginTimeout") == null)
                {
                    cp.setConnectionProperty("loginTimeout", "0");
                }
            }
            // Validation runs after defaults and the login timeout are in place, so it checks the
            // final property set.
            cp.validate(dp, fac);
            DebugLog config = createConfig(cp);
            newConnection.initialize(cp, fac, config);
        }
        else
        {
            // A second parse with null properties tells a URL of another driver (null is returned,
            // as Driver.connect requires) from one of this driver whose properties failed to parse
            // (error 6030).
            newConnection = null;
            
            // The URL is recognized, but its properties could not be parsed.
            if (parser.parse(shortNameConn, aUrl, null))
            {
                throw (fac.createWithCode(6030));
            }
        }

        // spyAttrString stays null when parsing failed, so a null connection is never wrapped.
        if (spyAttrString != null)
        {
            try
            {
                cp.setConnectionProperty("SPYATTRIBUTES", spyAttrString);
                // One outer pair of parentheses is stripped, so "(a=1;b=2)" becomes "a=1;b=2". An
                // empty string makes charAt throw, and the catch then returns the plain
                // connection.
                if ( spyAttrString.charAt(0) == '(' )
                    spyAttrString = spyAttrString.substring(1);
                if (spyAttrString.charAt(spyAttrString.length()-1) == ')' )
                    spyAttrString = spyAttrString.substring(0, spyAttrString.length()-1);
                
                SpyLoggerForDriver spylogger = new SpyLoggerForDriver();
                spylogger.setOptions(BaseConnection.parseOptions(spyAttrString));
                return(SpyClassUtility.createConnection(newConnection, spylogger));
            }
            catch (Exception ex) {
                // If the spy cannot be set up, the plain connection is
                // returned.
                return (newConnection);
            }
        }
        return (newConnection);
    }

    /**
     * Returns the major version of this driver.
     *
     * @return the major version of this driver
     */
    public final int getMajorVersion()
    {
        return BaseDatabaseMetaData.getVersionInfo("driverMajorVersion",
                this);
    }

    /**
     * Returns the minor version of this driver.
     *
     * @return the minor version of this driver
     */
    public final int getMinorVersion()
    {
        return BaseDatabaseMetaData.getVersionInfo("driverMinorVersion",
                this);
    }

    /**
     * Gets information about the possible properties for this
     * driver.
     *
     * @param aUrl the URL of the database to which to connect
     * @param aConnectionProperties a proposed list of tag/value pairs
     * @exception SQLException if a database access error occurs
     * @return an array of DriverPropertyInfo objects describing possible
     *         properties, or null if the URL is not accepted.
     */
    public final DriverPropertyInfo[] getPropertyInfo(String aUrl, Properties aConnectionProperties)
    throws SQLException
    {
        DriverPropertyInfo[] result = null;
        String shortNameConn = ClassCreatorFactory.getDriverShortName(this);
        BaseURLParser parser = ClassCreatorFactory.loadUrlParser(shortNameConn);
        boolean parseResult = parser.parse(shortNameConn, aUrl, null);
        if (parseResult)
        {
            BaseConnection newConnection = ClassCreatorFactory.createConnectionForDriver(this);
            DriverProperties dp = newConnection.getDriverProperties();
            result = dp.getProperties();
        }
        return result;
    }

    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
    {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * Returns true if this driver is a genuine JDBC Compliant
     * driver.
     *
     * @return <code>true</code> if this driver is JDBC Compliant;
     *         <code>false</code> otherwise
     */
    public final boolean jdbcCompliant()
    {
        return true;
    }

    /**
     * Loads the messages of the driver once and returns an exception
     * factory built from them.
     *
     * @exception SQLException
     * If loading the messages fails
     */

    private final synchronized ExceptionFactory loadMessages() throws SQLException
    {
        // messages is created once per driver instance and reused. The method is synchronized so
        // concurrent connects do not each create it.
        if (null == messages)
        {
            try
            {
                 messages = ClassCreatorFactory.classCreator.createExceptionFactory(ClassCreatorFactory.getDriverShortName(this));
            }
            catch (SQLException e)
            {
                throw e;
            }
        }

        BaseMessages returnMessages = null;
        try
        {
            returnMessages = messages.getMessages();
            // A new exception factory is built from the shared messages on every call, so each
            // connection gets its own.
            return ClassCreatorFactory.classCreator.createExceptionFactory(returnMessages,
                                                                            messages.isReturnVendorCode());
        }
        catch (SQLException e)
        {
            throw e;
        }
        finally
        {
            returnMessages = null;
        }
    }

    /**
     * Exceptions while reading the options are swallowed, so building the log never makes a
     * connect fail.
     */
    public static DebugLog createConfig(ConnectionProperties cp)
    {
        DebugLog config = new DebugLog();

        try
        {

            String yes = cp.getPropertyValue(
                                    "debug_to_standard_out");

            if ((yes != null)
                && yes.equalsIgnoreCase("true"))
            {
                // The option is read but has no effect.
            }

            config.setOut(new NullPrintWriter());
        }
        catch (Exception e)
        {
        }

        return config;
    }
    
    /** 
     * Lets subclasses change the spy attributes string and the connection
     * properties. This implementation returns the string unchanged.
     * @param spyAttrString spy attribute string parsed from user's properties 
     *        and url
     * @param cp resolved parsed connection properties
     * @return returns a spy attributes string to use.
     */
    protected String resolveSpyAttributes( String spyAttrString, ConnectionProperties cp )
    {
        return spyAttrString;
    }
    
}
