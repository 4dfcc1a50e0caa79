/*
 * Manages one database session over the TDS wire protocol. openConnection reads driver properties
 * into public fields, opens a plain or TLS socket through openTdsConnection and logs in. It then
 * sends session options, sets the character codecs and switches to the requested database. Later
 * requests are mostly ChunkedSender objects built on the shared tdsConnection, tdsContext and
 * tdsBuffer, each driven by cancelQuery followed by a processResponse call. Transaction control,
 * savepoints, isolation and client names are plain SQL sent through executeSql. An optional second
 * login on altTdsConnection reuses the stored credentials and charset, so it can only run after
 * openConnection.
 */
package macromedia.jdbc.sybase;

import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import macromedia.jdbc.extensions.DDBulkLoad;
import macromedia.jdbc.sybasebase.ColumnList;
import macromedia.jdbc.sybasebase.BulkLoadImpl;
import macromedia.jdbc.sybasebase.ProtocolBase;
import macromedia.jdbc.sybasebase.BulkLoader;
import macromedia.jdbc.sybasebase.ConnectionInfo;
import macromedia.jdbc.sybasebase.DriverProperties;
import macromedia.jdbc.sybasebase.EscapeTranslator;
import macromedia.jdbc.sybasebase.AbstractStatement;
import macromedia.jdbc.sybasebase.StatementContext;
import macromedia.jdbc.sybasebase.ClassCreatorFactory;
import macromedia.sybaseutil.ProxyConfig;
import macromedia.sybaseutil.SocketConnector;
import macromedia.sybaseutil.TransliteratorFactory;
import macromedia.sybaseutil.Ucs2Transliterator;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;
import macromedia.sybaseutil.CodecException;

/**
 * Connection implementation for Sybase servers using the TDS protocol.
 */
public class SybaseImplConnection extends ProtocolBase {
    private static String footprint =
        "$Revision$";

    /**
     * Built as the last step of openConnection and returned by getConnectionInfo, which therefore
     * yields null until a connection has been opened successfully.
     */
    SybaseConnectionInfo helper = null;

    macromedia.jdbc.sybase.tds.TdsSettings tdsConnection; // this class includes in/out buffers and packet writers
    /**
     * Taken from the login reply, replaced by databaseName after a successful use statement, and
     * refreshed from each changeDatabase reply; getPendingText returns it.
     */
    public String database; // current database name
    /**
     * True only when selectMethod equals cursor in any letter case; getUpdateCounts turns it into
     * entry 26 of its array.
     */
    boolean useCursor; // use cursor vs. direct execution
    /**
     * Chooses the SQL the transaction methods send: chained mode with bare commit and rollback
     * when true, explicit begin, commit and rollback transaction when false.
     */
    boolean implicitTransactions; // use implicit transactions
    /**
     * Set to Integer.MAX_VALUE during openConnection and sent to the server in a set textsize
     * statement.
     */
    int textSize;
    // Buffers assigned from tdsConnection
    public DataOutputWriter tdsContext;
    /**
     * Reader for server replies from tdsConnection; initCharsets gives it the default
     * transliterator as codec.
     */
    public DataInputReader tdsBuffer;
    public StringBuilder sqlBuffer;
    public boolean alternateProductInfo;
    public boolean alternateMetaData;// If true, improved metadata is returned.
    public String errorBehavior;
    /**
     * Parsed from raiserrorPositionBehavior; a missing or non-numeric value leaves 0, because
     * Integer.parseInt throws NumberFormatException for null as well as for bad text.
     */
    public int raiserrorPosition;
    /**
     * 1 when updateCountBehavior is Last in any letter case, otherwise 0, including when the
     * property is absent.
     */
    public int updateCountBehavior;
    public String servicePrincipalName;
    /**
     * Always true for servers below version 15.5; from 15.5 on it is true only when the
     * truncateFractionalSeconds property is true.
     */
    public boolean truncateFractionalSeconds;
    // Server truncates fractional seconds
    public boolean mapTimeToTime;
    // Return TWFS columns (TIME) as JDBC TIME.
    public boolean cancelTimeoutEnabled;

    /**
     * Host handed to the socket connector and to the proxy lookup in openTdsConnection.
     */
    public String serverName;
    public String portNumber;
    public String securityToken;
    /**
     * Parsed from replyBufferSize; stays 0 when the property is missing or not an integer.
     */
    public int replyBufferSize;
    /**
     * Packet size in bytes, derived from the packetSize property counted in 512-byte units; 0
     * marks that no size was given.
     */
    public int packetSize2;
    public int serverCapability;
    /**
     * Empty unless clientHostName is given; openConnection warns when it is longer than 10
     * characters and the login statusCode is below 15.
     */
    public String clientHostName;
    public String applicationName;
    /**
     * Falls back to the fixed value 0000016a when programID is not given.
     */
    public String programId;
    /**
     * Passed unchanged to each LoginProtocol, on the main connection and on the alternate one.
     */
    public String authenticationMethod;
    /**
     * Read again by initAltConnection to build its data transliterator, and returned by
     * getCommunicationCharset when non-empty.
     */
    public String codePageOverride;
    /**
     * When true, changeDatabase repeats each use statement on altTdsConnection so both sessions
     * point at the same database.
     */
    public boolean catalogFunctionsInTransactions;

    /**
     * Stays null until initAltConnection runs; closeConnection closes it before the main socket.
     */
    public macromedia.jdbc.sybase.tds.TdsSettings altTdsConnection = null;

    /**
     * Writer and reader taken from altTdsConnection by initAltConnection; changeDatabase passes
     * them to sendSqlOn.
     */
    public DataOutputWriter altTdsContext;
    public DataInputReader altTdsBuffer;

    /**
     * Stays 0 until setServerVersion runs after login, so every version check in this class
     * depends on login having completed.
     */
    private float serverVersion = 0;
    public float getServerVersion2() {return serverVersion;}
    public void setServerVersion(int serverMajor, int serverMinor) 
    {
        // Joins the two parts as decimal text, so major 15 and minor 7 give 15.7, the form
        // compared against 15.5 and 15.7 elsewhere.
        serverVersion = Float.valueOf(serverMajor + "." + serverMinor);
    }

    private int maxPageSize = 255;
    public int getMaxPageSize() {return maxPageSize;}
    public void setMaxPageSize(int maxPageSize) {
        this.maxPageSize = maxPageSize;
    }
    
    
    /**
     * Filled once by initCharsets from master.dbo.syscharsets; once it is non-null, later
     * initCharsets calls do nothing.
     */
    public String defaultCharset = null; // Name of the default charset configured in the server.
    /**
     * Copied from defaultCharset in initCharsets; getSessionId maps it to a Java charset name.
     */
    public String serverCharset = null; // like defaultCharset, but this is the name returned by the server.
    /**
     * Cache for getSessionId; it stays null, and is looked up again, when toJavaCharset finds no
     * mapping.
     */
    private String javaCharset = null; // Name of the java charset equivalent to 'serverCharset'

    boolean closed2; // true once the connection is logged out; skips the logout packet on close
    /**
     * Both flags are copied from the login reply with isFeatureBitSet during openConnection.
     */
    public boolean serverFeature66;
    public boolean serverFeature71;

    /**
     * True unless the padNullableBinary property is false in any letter case.
     */
    public boolean padNullableBinary = true;
    /**
     * 2 only when enableSPColumnTypes is exactly the string 2; any other value, or none, gives 1.
     */
    public int spColumnTypes;
    // whether statements parsed for this connection translate JDBC escapes
    public boolean sqlSyntaxMode = true;
    // false: sp_sproc_columns rows carry the type code in column 16, not 14
    public boolean legacyCatalog = false;

    public SybaseImplConnection(
    ) {
        super();
        // Two result-set pools per connection, which matches the value getStatementCount returns.
        cacheSlots = 2;
    }


    @Override
    public boolean supportsQueryTimeout() {return true;}
    // return an object used for metadata
    @Override
    public BulkLoader createMetaData(
    ) {
        // Hands this connection to a new BulkInsert, which serves as the metadata object.
        return new BulkInsert(this);
    }

    @Override
    public DDBulkLoad getBulkLoad()
        throws SQLException {
        // Builds the bulk loader on the base class connection field, not on this object.
        return new BulkLoadImpl(connection);
    }

    @Override
    public EscapeTranslator createEscapeTranslator(
    ) throws SQLException {
        return new SybaseSqlSyntax(this);
    }

    @Override
    public ConnectionInfo getConnectionInfo(
    ) throws SQLException {
        return helper;
    }

    @Override
    protected void addSupportedProperties(
        DriverProperties supportedConnectionProps
    ) {
        // Allowed-value list for boolean properties; only fetchTWFSasTime uses it here.
        String[] booleans = {"false", "true"};
        // Each entry gives name, description, default value, allowed values or null for free text,
        // and a final false flag; openConnection later reads many of these by name.
        supportedConnectionProps.addProperty("user", "Login ID", "", null, false);
        supportedConnectionProps.addProperty("password", "Login Password", "", null, false);
        supportedConnectionProps.addProperty("databaseName", "Database Name", "", null, false);
        supportedConnectionProps.addProperty("selectMethod", "Select Method", "direct", new String[] {
            "cursor", "direct"
        }, false);
        supportedConnectionProps.addProperty("prepareMethod", "Prepare Method", "storedProcIfParam", new String[] {
                                             "storedProcIfParam", "storedProc", "direct"}, false);
        supportedConnectionProps.addProperty("codePageOverride", "Code page override", "", null, false);
        supportedConnectionProps.addProperty("useAlternateProductInfo", "useAlternateProductInfo", "false", null, false);

        supportedConnectionProps.addProperty("errorBehavior", "errorBehavior", "Exception",
                                             new String[] {"Exception", "Warning", "Raiseerrorwarning"}, false);
        supportedConnectionProps.addProperty("authenticationMethod", "Authentication method used to connect",
                                             "UserIdPassword",
                                             new String[] {"kerberos", "UserIdPassword", "encryptPassword"}, false);
        supportedConnectionProps.addProperty("servicePrincipalName",
                                             "The service principal name used with Kerberos authentication",
                                             "", null, false);
        supportedConnectionProps.addProperty("encryptionMethod",
                                             "Specifies the driver encryption method. The encryption method determines whether the driver encrypts and decrypts the data sent between the driver and the database server.",
                                             "NoEncryption", new String[] {"NoEncryption", "SSL"}, false);
        supportedConnectionProps.addProperty("trustStore", "An override of javax.net.ssl.trustStore", "",
                                             null, false);
        supportedConnectionProps.addProperty("trustStorePassword",
                                             "An override of javax.net.ssl.trustStorePassword", "", null, false);
        supportedConnectionProps.addProperty("validateServerCertificate",
                                             "Specifies whether the driver will validate the server certificate returned by the database server.",
                                             "true", null, false);
        supportedConnectionProps.addProperty("hostNameInCertificate",
                                             "Specifies the name the driver will use to compare with the Common Name in the certificate returned by the database server during the SSL session establishment.",
                                             "", null, false);

        supportedConnectionProps.addProperty("transactionMode", "Transaction mode when autocommit is off",
                "explicit",  new String[] { "implicit", "explicit" }, false);

        // The default 0 reaches openConnection, where it means that no packet size was given.
        supportedConnectionProps.addProperty("packetSize",
                                             "Determines number of bytes used per network packet.",
                                             "0", null, false);
        supportedConnectionProps.addProperty("longDataCacheSize",
                                             "Specifies the maximum amount of memory, in kilobytes, the driver will use to buffer long data",
                                             "2048", null, false);

        supportedConnectionProps.addProperty("workStationID", "Specifies the workstation id, which is typically the hostname of the client machine from which the connection is being established.", "", null, false);
        supportedConnectionProps.addProperty("fetchTWFSasTime", "Allows column values with the TIME with fractional seconds (TWFS) data type (TIME and BIGTIME) to be returned as a JDBC TIME data type.", "true", booleans, false);

        // The empty string is both the default and one of the listed values.
        supportedConnectionProps.addProperty("BatchMechanism",
                                             "Indicates what mechanism should be used by the batch execution.", "",
            new String[] {
                         "", "NativeBatch", "SingleStatement", "BatchStatementConcatenation"}, false);
    }

    // Opens the connection to the database and initializes parameters
    @Override
    public void openConnection(
    ) throws SQLException {
        // Both values are stored as given, with no check here, and are later handed to every
        // LoginProtocol.
        authenticationMethod = super.connectionInfo.getProperty("authenticationMethod");
        servicePrincipalName = super.connectionInfo.getProperty("servicePrincipalName");


        // Only a case-insensitive true enables alternate metadata; a missing or other value leaves
        // it false.
        String useAlternateMetaDataStr = super.connectionInfo.getProperty("useAlternateMetaData");
        alternateMetaData = false;
        if (useAlternateMetaDataStr != null &&
            useAlternateMetaDataStr.equalsIgnoreCase("true")) {
            alternateMetaData = true;
        }

        String replyBufferSizeStr = super.connectionInfo.getProperty("replyBufferSize");
        replyBufferSize = 0;
        if (replyBufferSizeStr != null) {
            try {
                replyBufferSize = Integer.parseInt(replyBufferSizeStr);
            } catch (Exception e) {
                // do nothing
            }
        }

        // Retrieve the server capability.
        serverCapability = super.connection.getServerCapability();



        // Counted in 512-byte units by shifting left 9 bits, so packetSize 8 gives 8 << 9 = 4096
        // bytes. Values above 1024 are capped at 512K, which equals 1024 << 9, so 1024 and
        // anything larger both give 524288. A non-numeric value leaves 0.
        String packetSizeStr = super.connectionInfo.getProperty("packetSize");
        packetSize2 = 0;
        if (packetSizeStr != null) {
            try {
                int size = Integer.parseInt(packetSizeStr);
                if (size > 1024) {
                    packetSize2 = 512 * 1024; // 512K max
                } else {
                    if (size == 0) {
                        packetSize2 = 0; // this value is used to flag an unspecified packet size from user.
                    } else {
                        packetSize2 = (size << 9);
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
        }


        // Enabled only by true in any letter case; a missing value disables it.
        String enableCancelTimeout = super.connectionInfo.getProperty("enableCancelTimeout");
        if (enableCancelTimeout != null && enableCancelTimeout.equalsIgnoreCase("true")) {
            cancelTimeoutEnabled = true;
        } else {
            cancelTimeoutEnabled = false;
        }

        // workStationID
        String clientHostNameStr = super.connectionInfo.getProperty("clientHostName");
        clientHostName = "";
        if (clientHostNameStr != null && clientHostNameStr != "") {
            clientHostName = clientHostNameStr;
        }

        // applicationName
        String applicationNameStr = super.connectionInfo.getProperty("applicationName");
        applicationName = "";
        if (applicationNameStr != null && applicationNameStr != "") {
            applicationName = applicationNameStr;
        }

        // hostProcess
        String programIdStr = super.connectionInfo.getProperty("programID");
        programId = "0000016a"; // default host process id
        if (programIdStr != null && programIdStr != "") {
            programId = programIdStr;
        }

        String boolProp = super.connectionInfo.getProperty("enableCatalogFunctionsInTransactions");
        if (boolProp != null && boolProp.equalsIgnoreCase("true")) {
            catalogFunctionsInTransactions = true;
        } else {
            catalogFunctionsInTransactions = false;
        }

        // Only an explicit false changes the field, so the initializer value true stays otherwise.
        boolProp = super.connectionInfo.getProperty("padNullableBinary");
        if (boolProp != null && boolProp.equalsIgnoreCase("false")) {
            padNullableBinary = false;
        }

        // Only an explicit false turns TIME mapping off, in line with the default true registered
        // for fetchTWFSasTime.
        boolProp = super.connectionInfo.getProperty("fetchTWFSasTime");
        if (boolProp != null && boolProp.equalsIgnoreCase("false")) {
            mapTimeToTime = false;
        } else {
            mapTimeToTime = true;
        }
        
        boolProp = super.connectionInfo.getProperty("enableSPColumnTypes");
        if (boolProp != null && boolProp.equals("2")) {
            spColumnTypes = 2;
        } else{
            spColumnTypes = 1;
        }
        
        serverName = super.connectionInfo.getProperty("serverName");
        portNumber = super.connectionInfo.getProperty("portNumber");

        // A missing or empty port stops the connection with error 7021 before any socket is
        // opened.
        if (portNumber == null ||
            portNumber.length() == 0) {
            throw super.errorFactory.createWithCode(7021);
        }


        codePageOverride = super.connectionInfo.getProperty("codePageOverride");
        // The writer and reader are both taken from this one TdsSettings, and every request below
        // is built on this trio.
        tdsConnection = openTdsConnection();
        tdsContext = tdsConnection.getProtocol();
        tdsBuffer = tdsConnection.createTdsReader();

        // Kept in a field so initAltConnection can log in again with the same user value; stays
        // null when no user is set.
        securityToken = null;
        if (super.connectionInfo.hasUser())
            securityToken = new String(super.connectionInfo.getUser2());

        macromedia.jdbc.sybase.tds.LoginProtocol login = new macromedia.jdbc.sybase.tds.LoginProtocol(tdsConnection,
                tdsBuffer, tdsContext, super.connectionInfo,
                                    securityToken, authenticationMethod, servicePrincipalName, super.errorFactory);

        // log in on the new socket
        login.cancelQuery();
        // Once this reply is read, the login object supplies statusCode, messageSize, feature bits
        // and the current database to the steps below.
        login.processResponse(super.messageHandler);

        // The login's statusCode and messageSize serve as the major and minor server version.
        setServerVersion(login.statusCode, login.messageSize);

        truncateFractionalSeconds = true; // assume old server which truncates seconds
        // Fractional seconds count as truncated below version 15.5; from 15.5 on they are kept
        // unless truncateFractionalSeconds is true.
        if (serverVersion >= (float) 15.5) {
            truncateFractionalSeconds = false;
            String truncateFractionalSecondsStr = super.connectionInfo.getProperty("truncateFractionalSeconds");
            if (truncateFractionalSecondsStr != null && truncateFractionalSecondsStr.equalsIgnoreCase("true")) {
                truncateFractionalSeconds = true;
            }
        }

        serverFeature71 = login.isFeatureBitSet(71, true);
        serverFeature66 = login.isFeatureBitSet(66, true);
        // Queries @@maxpagesize only on versions above 12 and only while the default 255 has not
        // been replaced.
        if (getServerVersion2() > 12 && getMaxPageSize() == 255) {
            loadMaxPageSize();
        }

        // Issue warnings for property values which are too long
        if (login.statusCode < 15) {
            // Limits are 10 characters for the host name, 16 for the application name and 8 for
            // the program id. Each overrun adds warning 7033 naming the property, but the value
            // itself is not shortened.
            if (clientHostName.length() > 10) {
                String[] msgArgs = new String[1];
                msgArgs[0] = "workStationID";
                super.messageHandler.addWarning(7033, msgArgs);
            }

            if (applicationName.length() > 16) {
                String[] msgArgs = new String[1];
                msgArgs[0] = "applicationName";
                super.messageHandler.addWarning(7033, msgArgs);
            }
            if (programId.length() > 8) {
                String[] msgArgs = new String[1];
                msgArgs[0] = "hostProcess";
                super.messageHandler.addWarning(7033, msgArgs);
            }
        }


        // Three session options are sent one at a time, each reply read through messageHandler
        // before the next; quoteChar is set to a single quote between them.
        macromedia.jdbc.sybase.tds.ParameterPacket options = new
                                          macromedia.jdbc.sybase.tds.ParameterPacket(tdsConnection,
                tdsBuffer, tdsContext);
        options.sendParameter((byte) 35, Boolean.TRUE, super.messageHandler);
        super.quoteChar = '\'';
        options.sendParameter((byte) 34, Boolean.TRUE, super.messageHandler);
        options.sendParameter((byte) 26, Boolean.FALSE, super.messageHandler);


        // Now that login is complete, set the codec info on our encoder
        // and decoder objects.
        initCharsets(super.messageHandler, codePageOverride);

        // The login reply's database is the start value; a use statement is sent only when
        // databaseName is non-empty and differs from it.
        String initialDatabase = super.connectionInfo.getProperty("databaseName");
        database = login.getCurrentDatabase(); // get initial database

        // set the connection to the requested database
        if (initialDatabase != null &&
            initialDatabase.length() > 0 &&
            !initialDatabase.equals(database)) {
            try {
                // The name goes through quoteIdentifier; on success the field is set directly
                // instead of being read back from the reply.
                executeSql("use " + quoteIdentifier(initialDatabase));
                database = initialDatabase;
            } catch (SQLException sqle) {
                // A failed switch aborts the connection with error 6001, SQL state 08004 and the
                // server's error code, passing the server message from its 41st character on as
                // the argument.
                String[] msgArgs = new String[1];
                msgArgs[0] = sqle.getMessage().substring(40);
                throw super.errorFactory.createWithArgs(6001, msgArgs,
                        "08004", sqle.getErrorCode());
            }
        }

        // Another login feature bit, stored on tdsConnection rather than on this object.
        tdsConnection.supportsParamFmt2 = login.isFeatureBitSet(59, true);

        // set textsize to maximum the driver supports
        textSize = Integer.MAX_VALUE;
        // Sets the session text size limit to Integer.MAX_VALUE.
        executeSql("set textsize " + textSize);
        // A value of cursor in any letter case selects cursor mode; the registered default direct
        // does not.
        useCursor = (super.connectionInfo.getProperty("selectMethod").equalsIgnoreCase("cursor"));

        // A missing transactionMode keeps explicit mode; only implicit in any letter case selects
        // chained mode.
        String transactionMode = super.connectionInfo.getProperty("transactionMode");
        implicitTransactions = false;
        if (transactionMode != null)
            implicitTransactions = transactionMode.equalsIgnoreCase("implicit");

        // When ClassCreatorFactory reports isSunSqlDriver, alternate product info is forced on;
        // otherwise Boolean parsing turns anything but true, including a missing value, into
        // false.
        if (ClassCreatorFactory.isSunSqlDriver()) {
            alternateProductInfo = true;
        } else
            alternateProductInfo = new Boolean(super.connectionInfo.getProperty("useAlternateProductInfo")).booleanValue();

        // Stored as given; the registered values are Exception, Warning and Raiseerrorwarning.
        errorBehavior = super.connectionInfo.getProperty("errorBehavior");

        String updateBehaviorStr = super.connectionInfo.getProperty("updateCountBehavior");
        updateCountBehavior = 0;
        // The literal comes first, so a missing property simply compares false.
        if ("Last".equalsIgnoreCase(updateBehaviorStr)) {
            updateCountBehavior = 1;
        }

        String raiseErrorBehaviourStr = super.connectionInfo.getProperty("raiserrorPositionBehavior");
        int raiseErrorPosition = 0;  // Server Default
        try {
            raiseErrorPosition = Integer.parseInt(raiseErrorBehaviourStr);
        } catch (NumberFormatException e) {
            // Bad integer format? use default behaviour.
        }

        raiserrorPosition = raiseErrorPosition;

        // Created last, after every field it may read has been set.
        helper = new SybaseConnectionInfo(this);
    }

    // Initialize codecs for this connection.
    public void initCharsets(StatementContext stmt, String codePageOverride) throws SQLException {

        // Check if the code page has not yet been loaded.
        if (defaultCharset == null) {
            // Get the default code page
            macromedia.jdbc.sybase.tds.ChunkedSender dbCharset = new macromedia.jdbc.sybase.tds.ChunkedSender(
                    tdsConnection, tdsBuffer, tdsContext,
                    "select name as DEFAULT_CHARSET from " +
                        "master.dbo.syscharsets where " +
                        "((select value from master.dbo.sysconfigures where config=131) =  " +
                        "master.dbo.syscharsets.id) and " +
                        "type >= 1001 and type <=1999");
            // The query returns the name of the server's configured charset; the request is sent
            // and its reply read with setTdsVersion(1) called in between, the same sequence
            // loadMaxPageSize uses.
            dbCharset.cancelQuery();
            dbCharset.setTdsVersion(1);
            dbCharset.processResponse(stmt);
            // When no row comes back, defaultCharset and serverCharset stay null.
            if (dbCharset.processRows(null)) {
                defaultCharset = (String) dbCharset.getValue(1, 10);
                serverCharset = defaultCharset;
            }

            // Called after reading the row, as in loadMaxPageSize and fetchColumnMetadata, before
            // the next request reuses the same buffers.
            dbCharset.resetAfterError();
            try {
                // Any codec failure here becomes a connection error with SQL state 08001.
                tdsConnection.defaultTransliterator = TransliteratorFactory.createTransliterator(defaultCharset,
                        super.connection.getCharsetContext());
            } catch (CodecException exc) {
                throw tdsConnection.exceptionFactory.translateExceptionWithState(exc, "08001");
            }
            // Use the code page override, if any, for data conversion.
            if (codePageOverride != null && codePageOverride.length() != 0) {
                try {
                    tdsConnection.dataTransliterator = TransliteratorFactory.createTransliterator(codePageOverride,
                            super.connection.getCharsetContext());
                } catch (CodecException exc) {
                    throw tdsConnection.exceptionFactory.translateExceptionWithState(exc, "08001");
                }
            } else {
                // Without an override, data and default conversion share one transliterator
                // object.
                tdsConnection.dataTransliterator = tdsConnection.defaultTransliterator;
            }

            // Both buffers use the default transliterator; codePageOverride only affects
            // dataTransliterator.
            tdsBuffer.setCodec(tdsConnection.defaultTransliterator); // initialize codec used for input data
            tdsContext.setCodec(tdsConnection.defaultTransliterator); // initialize codec used for output data
        }
    }


    // Close the connection to the database
    @Override
    public void closeConnection() throws SQLException {
        // When closed2 is set, no logout packet is sent and only the sockets are closed.
        if (!closed2) {
            macromedia.jdbc.sybase.tds.LogoutPacket logoutPacket = new macromedia.jdbc.sybase.tds.LogoutPacket(tdsConnection,
                    tdsBuffer, tdsContext);
            // The logout request is sent for every server version, but its reply is read only from
            // 15.7 on, and any exception while reading it is ignored so the sockets still get
            // closed.
            logoutPacket.cancelQuery();
            // 15.7 and up support a protocol command to logout.
            if (serverVersion >= (float) 15.7) {
                try {
                    logoutPacket.processResponse(super.messageHandler);
                }catch (Exception e) 
                {
                    
                }
            }
        }

        // The alternate socket is closed first; a failure closing either one is reported as error
        // 7001, without the original exception.
        try {
            if (altTdsConnection != null) {
                altTdsConnection.closeSocket();
            }
            if (tdsConnection != null) {
                tdsConnection.closeSocket();
            }
        } catch (Exception ce) {
            throw super.errorFactory.createWithCode(7001);
        }
    }

    // Creates an all-purpose statement
    @Override
    protected AbstractStatement createAllPurposeStatement(int resultSetType, int resultSetConcur
    ) throws SQLException {
        // Statements are built on the main tdsConnection; the alternate connection is not involved
        // here.
        return new SybaseStatement(tdsConnection,
                                               resultSetType, resultSetConcur, super.errorFactory);
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    // Get a handle to the socket for this connection
    @Override
    public Socket getSocket(
    ) {
        // no socket yet while the connection is still being opened
        return tdsConnection == null ? null : tdsConnection.getSocket();
    }

    @Override
    public boolean isEncrypted(
    ) {
        return true;
    }

    @Override
    public int getStatementCount(
    ) {
        return 2;
    }

    // begin a database transaction with the server
    @Override
    protected void beginTransaction(
    ) throws SQLException {
        // Implicit mode turns chained mode on so the server opens transactions by itself; explicit
        // mode opens one right away.
        if (implicitTransactions) {
            executeSql("set CHAINED on");
        } else {
            executeSql("begin transaction");
        }
    }

    // commit a database transaction with the server
    @Override
    protected void commitTransaction(
    ) throws SQLException {
        if (implicitTransactions) {
            executeSql("commit");
        } else {
            // Explicit mode commits and opens the next transaction in one batch, so the session
            // stays inside a transaction between commits; endTransaction is the variant that does
            // not reopen one.
            executeSql("commit transaction begin transaction");
        }
    }

    // rollback a database transaction with the server
    @Override
    protected void rollbackTransaction(
    ) throws SQLException {
        if (implicitTransactions) {
            executeSql("rollback");
        } else {
            // Same pattern as commit: the next transaction opens in the same batch as the
            // rollback.
            executeSql("rollback transaction begin transaction");
        }
    }

    // commit a transaction without starting a new one
    @Override
    protected void endTransaction(
    ) throws SQLException {
        // This commits without opening a new transaction, in contrast to commitTransaction.
        // Implicit mode also leaves chained mode, so statements commit on their own again.
        if (implicitTransactions) {
            executeSql("commit transaction set CHAINED off");
        } else {
            executeSql("commit transaction");
        }
    }
    // create a save point for rollback
    @Override
    protected void logError(String name
    ) throws SQLException {
        // The savepoint name is quoted with quoteIdentifier, so embedded double quotes are
        // doubled.
        executeSql("save transaction " + quoteIdentifier(name));
    }
    // rollback to the save point written above
    @Override
    protected void logInfo(String savepoint
    ) throws SQLException {
        // Rolls back only to the named savepoint, leaving the surrounding transaction open.
        executeSql("rollback transaction " + quoteIdentifier(savepoint));
    }

    @Override
    protected String getPendingText(
    ) throws SQLException {
        return database; // current database name
    }
    
    /**
     * Any failure, including a reply with no row, is ignored and leaves maxPageSize at its
     * previous value, normally 255.
     */
    protected void loadMaxPageSize()
    {
        try{
            macromedia.jdbc.sybase.tds.ChunkedSender sender = new macromedia.jdbc.sybase.tds.ChunkedSender(tdsConnection, tdsBuffer, tdsContext, "select @@maxpagesize");
            sender.cancelQuery();
            sender.setTdsVersion(1);
            sender.processResponse(super.messageHandler);
            if (sender.processRows(null))
            {
                // Column 1 of the row is read as an Integer.
                setMaxPageSize(((Integer)sender.getValue(1, 4)).intValue());
            }
            sender.resetAfterError();
        }catch (Exception e) 
        {
            //At least we tried
        }
    }
    
    // Change the current database to dbName and update the database property
    @Override
    protected void changeDatabase(String dbName
    ) throws SQLException {
        // The same quoted statement text is sent to both connections.
        String str = "use " + quoteIdentifier(dbName);
        // The stored name comes from the server's reply rather than from dbName.
        database = executeSql(str).getCurrentDatabase();
        // Keep the catalog of the altTdsConnection in sync with the main connection
        if (catalogFunctionsInTransactions && altTdsConnection != null)
           sendSqlOn(altTdsConnection, altTdsBuffer, altTdsContext, str, super.messageHandler);
    }

    @Override
    protected int getDefaultTransactionIsolation(
    ) throws SQLException {
        return Connection.
            TRANSACTION_READ_COMMITTED; // this is the default for Sybase
    }
    // set isolation level, 1 = read uncommitted, 2 = read committed, 4 = repeatable read, 8 = serializable
    @Override
    protected void setFetchSize(
        int level
    ) throws SQLException {
        String fetchLevel = new String("set transaction isolation level ");
        // The case values equal the java.sql.Connection isolation constants, so
        // TRANSACTION_READ_COMMITTED from getDefaultTransactionIsolation lands on case 2.
        switch (level) {
        case 1:
            fetchLevel += "read uncommitted";
            break;
        case 2:
            fetchLevel += "read committed";
            break;
        case 4:
            fetchLevel += "repeatable read";
            break;
        case 8:
            fetchLevel += "serializable";
            break;
        }
        executeSql(fetchLevel);
    }
    @Override
    protected boolean supportsAlerts(
    ) {
        return true;
    }

    @Override
    protected boolean isBatchMode(
    ) {
        return true;
    }

    @Override
    protected String[] getExtraNames(
    ) {
        // The five aggregate function names, in alphabetical order.
        return new String[] {
            "avg", "count", "max", "min", "sum"};
    }


    // Delimits an identifier with double quotes (quoted_identifier is enabled at login).
    private static String quoteIdentifier(String name) {
        // Doubling embedded quotes keeps the name a single identifier: a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    // Sends a SQL string to the server and processes the response.
    final macromedia.jdbc.sybase.tds.TdsResponseReader executeSql(String str
    ) throws SQLException {
        // Passes the connection's message handler as the statement context, so server messages
        // land on the connection.
        return sendSql(str, super.messageHandler);
    }
    /**
     * Sends the text on the main buffers with cancelQuery and reads the whole reply in mode 2
     * before returning; callers such as changeDatabase then read values like getCurrentDatabase
     * from the returned reader.
     */
    final macromedia.jdbc.sybase.tds.TdsResponseReader sendSql(String str, StatementContext stmt
    ) throws SQLException {
        macromedia.jdbc.sybase.tds.ChunkedSender chunkedSender = new macromedia.jdbc.sybase.tds.ChunkedSender(tdsConnection,
                tdsBuffer, tdsContext, str);
        chunkedSender.cancelQuery();
        chunkedSender.processResponseWithMode((short) 2, stmt);
        return chunkedSender;
    }
    // Same as sendSql, but over the given connection and buffers
    final macromedia.jdbc.sybase.tds.TdsResponseReader sendSqlOn(macromedia.jdbc.sybase.tds.TdsSettings connection, 
            DataInputReader buffer, DataOutputWriter context,  String str, StatementContext stmt) throws SQLException {
        // Same steps as sendSql, but on the connection and buffers the caller passes;
        // changeDatabase uses it for altTdsConnection.
        macromedia.jdbc.sybase.tds.ChunkedSender chunkedSender = new macromedia.jdbc.sybase.tds.ChunkedSender(connection,
                buffer, context, str);
        chunkedSender.cancelQuery();
        chunkedSender.processResponseWithMode((short) 2, stmt);
        return chunkedSender;
    }

    // Sets the client application name on the server
    // the name is truncated to 30 characters
    @Override
    protected String setClientApplicationName(String inputString
    ) throws SQLException {
        // Names longer than 30 characters are cut, so a 35-character name keeps its first 30.
        if (inputString.length() > 30) {
            inputString = inputString.substring(0, 30);
        }

        // Servers below version 12 get no statement, yet the truncated name is still returned.
        if (getServerVersion2() >= 12) {
            // Single quotes are doubled so the value stays one string literal: it's becomes
            // 'it''s'.
            sendSql("set clientapplname '" + inputString.replace("'", "''") + "'",
                    super.messageHandler);
        }

        return inputString;
    }


    // Sets the client host name on the server
    @Override
    protected String setClientHostName(String inputString
    ) throws SQLException {
        // The same 30-character limit and version-12 rule as in setClientApplicationName apply here to the
        // client host name.
        if (inputString.length() > 30) {
            inputString = inputString.substring(0, 30);
        }

        if (getServerVersion2() >= 12) {
            // Quotes are doubled here as in setClientApplicationName.
            sendSql("set clienthostname '" + inputString.replace("'", "''") + "'",
                    super.messageHandler);
        }

        return inputString;
    }


    // Sets the client name on the server
    @Override
    protected String setClientName(String inputString
    ) throws SQLException {
        // The same 30-character limit and version-12 rule as in setClientApplicationName apply here to the
        // client name.
        if (inputString.length() > 30) {
            inputString = inputString.substring(0, 30);
        }

        if (getServerVersion2() >= 12) {
            sendSql("set clientname '" + inputString.replace("'", "''") + "'",
                    super.messageHandler);
        }

        return inputString;
    }

    // Does this server support multiple result sets (true if it does)
    @Override
    public boolean supportsMultiResult(
    ) {
        return false;
    }

    /**
     * Opens the socket for one session and wraps it in a new TdsSettings without logging in, so
     * openConnection and initAltConnection each log in afterwards. The encryption method is
     * upper-cased, so SSL in any letter case selects TLS; an empty value or NoEncryption selects a
     * plain socket, and anything else fails with 7030 and state 08001.
     */
    public macromedia.jdbc.sybase.tds.TdsSettings openTdsConnection() throws SQLException {
        boolean secureSocket = false;
        Socket socket = null;
        String encryptionMethod = (super.connectionInfo.getProperty("encryptionMethod")).toUpperCase();
        try {
            int port = Integer.parseInt(portNumber);
            Properties props = super.connectionInfo.asProperties();

            // Set the default socket send/receive buffer sizes
            props.setProperty("SOCKETDEFAULTSENDBUFFERSIZE",
                                         Integer.toString(0));
            props.setProperty("SOCKETDEFAULTRECEIVEBUFFERSIZE",
                                         Integer.toString(0));

            if ("SSL".equals(encryptionMethod)) {
                // Protocol versions offered to openTlsSocket, newest first.
                String[] protocols = { "TLSv1.2", "TLSv1.1", "TLSv1" };
                boolean usingHttpsProxy = false;

                // With a proxy host configured for serverName, a plain socket is opened first and
                // handed to openTlsSocket with usingHttpsProxy true; without one, openTlsSocket
                // receives a null socket.
                String proxyHost = macromedia.sybaseutil.ProxyConfig.getProxyHost(serverName, props, ProxyConfig.getDefaults());
                if (null != proxyHost && proxyHost.length() > 0) {
                    // When using proxy, connect to proxy and tunnel to server
                    socket = SocketConnector.openSocket(serverName, port,
                                                        props);
                    usingHttpsProxy = true;
                }
                // Open the secure socket
                try {
                        
                    socket = SocketConnector.openTlsSocket(serverName, port,
                            socket, usingHttpsProxy, protocols,
                            super.connectionInfo.asProperties());
                    secureSocket = true;
                } catch (CodecException exc) {
                    // TLS setup failures are reported as 7031 with state 08001, chained to the
                    // translated codec exception.
                    throw super.errorFactory.chainWithState(
                            super.errorFactory.translateException(exc), 0,
                            7031, "08001");
                }
            } else if (encryptionMethod == null || encryptionMethod.length() <= 0 || encryptionMethod.equalsIgnoreCase("noEncryption")) {         
                socket = SocketConnector.openSocket(serverName,
                        Integer.parseInt(portNumber), super.connectionInfo.asProperties());
            } else {
                throw super.errorFactory.createWithState(7030,
            "08001");
            }
        } catch (SQLException e) {
            // SQLExceptions raised above keep their own codes; any other exception, such as a
            // non-numeric port, becomes 6001 with state 08001 and the exception message as
            // argument.
            throw e;
        } catch (Exception e) {
            String[] msgArgs = new String[1];
            msgArgs[0] = e.getMessage();
            throw super.errorFactory.createWithArgsState(6001, msgArgs, "08001");
        }        
        return new macromedia.jdbc.sybase.tds.TdsSettings(socket, super.connectionInfo.isProtocolTraceEnabled(),
                super.errorFactory, this, secureSocket);
    }

    /**
     * Opens and logs in a second session with the same properties, user value and authentication
     * settings as the main one, then gives it codecs built from defaultCharset and
     * codePageOverride. It must run after openConnection, because securityToken and defaultCharset
     * are set there; it sends no session options and no use statement.
     */
    public void initAltConnection() throws SQLException {
        // Open a second connection to the server

        altTdsConnection = openTdsConnection();

        altTdsContext = altTdsConnection.getProtocol();
        altTdsBuffer = altTdsConnection.createTdsReader();

        macromedia.jdbc.sybase.tds.LoginProtocol login = new macromedia.jdbc.sybase.tds.LoginProtocol(altTdsConnection, altTdsBuffer, altTdsContext,
                                    super.connectionInfo, securityToken, authenticationMethod,
                                    servicePrincipalName, super.errorFactory);

        // log in on the new socket
        login.cancelQuery();
        // The reply is read through the connection's message handler, so login failures surface
        // just as they do for the main session.
        login.processResponse(super.messageHandler);

        // Set the codec for the connection to be the same as the original connection
        try {
            // A new transliterator is made from the same charset name instead of reusing the main
            // connection's object.
            altTdsConnection.defaultTransliterator = TransliteratorFactory.createTransliterator(
                    defaultCharset,
                    super.connection.getCharsetContext());
        } catch (CodecException exc) {
            throw altTdsConnection.exceptionFactory.translateExceptionWithState(exc,
                    "08001");
        }

        // Set the codePageOverride codec to be the same as original connection, if any.
        if (codePageOverride != null && codePageOverride.length() != 0) {
            try {
                altTdsConnection.dataTransliterator = TransliteratorFactory.createTransliterator(
                        codePageOverride,
                        super.connection.getCharsetContext());
            } catch (CodecException exc) {
                throw altTdsConnection.exceptionFactory.translateExceptionWithState(exc,
                        "08001");
            }
        } else {
            altTdsConnection.dataTransliterator = altTdsConnection.defaultTransliterator;
        }

        // Set the codecs for the new buffers
        altTdsBuffer.setCodec(altTdsConnection.defaultTransliterator);
        altTdsContext.setCodec(altTdsConnection.defaultTransliterator);

        // Create a transliterator for UCS2 data within parameters.
        altTdsConnection.ucs2Transliterator = new Ucs2Transliterator();
    }
    
    /**
     * Maps a server charset name to a Java charset name using exact, case-sensitive comparisons; a
     * name not listed, such as cp1257, gives null. Several server names share one Java name, for
     * example sjis and cp932 both give shift_jis.
     */
    public String toJavaCharset( String serverCharsetName ){
        if ( serverCharsetName.compareTo( "cp437" ) == 0){
            return "IBM437";    
        }
        else if ( serverCharsetName.compareTo( "cp850" ) == 0){
            return "ibm850";    
        }
        else if ( serverCharsetName.compareTo( "cp860" ) == 0){
            return "IBM860";    
        }
        else if ( serverCharsetName.compareTo( "cp1252" ) == 0){
            return "Windows-1252";    
        }
        else if ( serverCharsetName.compareTo( "roman8" ) == 0){
            return "iso-8859-1";
        }
        else if ( serverCharsetName.compareTo( "ascii_8" ) == 0){
            return "iso-8859-1";
        }
        else if ( serverCharsetName.compareTo( "iso_1" ) == 0){
            return "Windows-1252";
        }
        else if ( serverCharsetName.compareTo( "mac" ) == 0){
            return "macintosh";
        }
        else if ( serverCharsetName.compareTo( "cp852" ) == 0){
            return "ibm852";    
        }
        else if ( serverCharsetName.compareTo( "cp1250" ) == 0){
            return "windows-1250";    
        }
        else if ( serverCharsetName.compareTo( "iso88592" ) == 0){
            return "iso-8859-2";
        }
        else if ( serverCharsetName.compareTo( "mac_ee" ) == 0){
            return "x-mac-ce";
        }
        else if ( serverCharsetName.compareTo( "cp855" ) == 0){
            return "IBM855";    
        }
        else if ( serverCharsetName.compareTo( "cp866" ) == 0){
            return "cp866";    
        }
        else if ( serverCharsetName.compareTo( "cp1251" ) == 0){
            return "windows-1251";    
        }
        else if ( serverCharsetName.compareTo( "iso88595" ) == 0){
            return "iso-8859-5";
        }
        else if ( serverCharsetName.compareTo( "koi8" ) == 0){
            return "koi8-r";
        }
        else if ( serverCharsetName.compareTo( "mac_cyr" ) == 0){
            return "x-mac-cyrillic";
        }
        else if ( serverCharsetName.compareTo( "cp864" ) == 0){
            return "IBM864";    
        }
        else if ( serverCharsetName.compareTo( "cp1256" ) == 0){
            return "windows-1256";    
        }
        else if ( serverCharsetName.compareTo( "iso88596" ) == 0){
            return "iso-8859-6";
        }
        else if ( serverCharsetName.compareTo( "cp869" ) == 0){
            return "ibm869";    
        }
        else if ( serverCharsetName.compareTo( "cp1253" ) == 0){
            return "windows-1253";    
        }
        else if ( serverCharsetName.compareTo( "greek8" ) == 0){
            return "iso-8859-7";
        }
        else if ( serverCharsetName.compareTo( "iso88597" ) == 0){
            return "iso-8859-7";
        }
        else if ( serverCharsetName.compareTo( "macgrk2" ) == 0){
            return "x-mac-greek";
        }
        else if ( serverCharsetName.compareTo( "cp1255" ) == 0){
            return "windows-1255";    
        }
        else if ( serverCharsetName.compareTo( "iso88598" ) == 0){
            return "iso-8859-8";
        }
        else if ( serverCharsetName.compareTo( "cp857" ) == 0){
            return "ibm857";    
        }
        else if ( serverCharsetName.compareTo( "cp1254" ) == 0){
            return "windows-1254";    
        }
        else if ( serverCharsetName.compareTo( "turkish8" ) == 0){
            return "iso-8859-9";
        }
        else if ( serverCharsetName.compareTo( "iso88599" ) == 0){
            return "iso-8859-9";
        }
        else if ( serverCharsetName.compareTo( "macturk" ) == 0){
            return "x-mac-turkish";
        }
        else if ( serverCharsetName.compareTo( "sjis" ) == 0){
            return "shift_jis";
        }
        else if ( serverCharsetName.compareTo( "cp932" ) == 0){
            return "shift_jis";
        }
        else if ( serverCharsetName.compareTo( "eucjis" ) == 0){
            return "euc-jp";
        }
        else if ( serverCharsetName.compareTo( "eucgb" ) == 0){
            return "EUC-CN";
        }
        else if ( serverCharsetName.compareTo( "big5" ) == 0){
            return "big5";
        }
        else if ( serverCharsetName.compareTo( "cp950" ) == 0){
            return "big5";    
        }
        else if ( serverCharsetName.compareTo( "eucksc" ) == 0){
            return "euc-kr";
        }
        else if ( serverCharsetName.compareTo( "tis620" ) == 0){
            return "windows-874"; //International MS Charsets list this as windows - 874
        }
        else if ( serverCharsetName.compareTo( "cp874" ) == 0){
            return "windows-874"; //International windows charsets list this as windows - 874
        }
        else if ( serverCharsetName.compareTo( "utf8" ) == 0){
            return "utf-8";
        }
        else{
            return null;
        }
    }
    /**
     * Returns the Java charset name for serverCharset, working it out once through toJavaCharset;
     * a null result is not cached, so an unmapped charset is looked up again on every call.
     */
    @Override
    public String getSessionId() {
        if ( javaCharset == null ){
            javaCharset = this.toJavaCharset( serverCharset );
        }
        return javaCharset;
    }

    // Returns the column descriptions of the given columns, or null on failure
    final ColumnList fetchColumnMetadata( String schema, String columnList ){
        try {
            // The condition 0=1 matches no rows, so the reply carries only the column descriptions
            // of the listed columns.
            String sql="select "+columnList+" from "+ schema+" where 0=1";
            macromedia.jdbc.sybase.tds.TdsSettings connection =  tdsConnection;
            // Uses a new reader and writer from tdsConnection instead of the shared tdsBuffer and
            // tdsContext.
            macromedia.jdbc.sybase.tds.ChunkedSender chunkedSender = new macromedia.jdbc.sybase.tds.ChunkedSender(connection,connection.createTdsReader(), connection.getProtocol(), sql);
            chunkedSender.cancelQuery();
            chunkedSender.setTdsVersion(1);
            chunkedSender.processResponse(null);
            ColumnList columnData = chunkedSender.getRows();
            chunkedSender.resetAfterError();
            return columnData;
        }
        catch (SQLException sqle) {
            // Any SQLException becomes a null result instead of propagating.
            return null;
        }
    }
    /**
     * A non-empty codePageOverride wins; otherwise the server's default charset is returned, which
     * stays null until initCharsets has read it.
     */
    @Override
    public String getCommunicationCharset( ) throws SQLException{
        if ( codePageOverride == null || codePageOverride.length() == 0){
            return defaultCharset; //no code page override- server DB codepage is used
        }
        else
            return codePageOverride; // codePageOverride is set- so use it
    }
    @Override
    public String getUnicodeCommunicationCharset() throws SQLException {
        return "UTF-16BE";
    }
    /**
     * Returns a new 30-element array of fixed values on each call; only entry 26 depends on the
     * connection, 0 in cursor mode and 1 otherwise.
     */
    @Override
    public int[] getUpdateCounts( ) throws SQLException {
        int[] updCounts = new int[30];
        updCounts[0] = 0;
        updCounts[1] = 13;
        updCounts[2] = 0;
        updCounts[3] = 15873;
        updCounts[4] = 3;
        updCounts[5] = 1;
        updCounts[6] = 0;
        updCounts[7] = 1;
        updCounts[8] = 1;
        updCounts[9] = 0;
        updCounts[10] = 0;
        updCounts[11] = 57345;
        updCounts[12] = 4097;
        updCounts[13] = 0;
        updCounts[14] = 0;
        updCounts[15] = 7537;
        updCounts[16] = 0;
        updCounts[17] = 0;
        updCounts[18] = 0;
        updCounts[19] = 12416;
        updCounts[20] = 0;
        updCounts[21] = 0;
        updCounts[22] = 0;
        updCounts[23] = 0;
        updCounts[24] = 0;
        updCounts[25] = 0;
        updCounts[26] = useCursor? 0:1;
        updCounts[27] = 128;
        updCounts[28] = 1;
        updCounts[29] = 3;
        if (30 != updCounts.length)
            throw super.errorFactory.createWithCode(6194);

        return updCounts;

    }
}
