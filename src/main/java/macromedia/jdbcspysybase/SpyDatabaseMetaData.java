/*
 * Wraps a driver's DatabaseMetaData so that every call is written to a SpyLogger. Each call logs a
 * header line naming this instance and the method and one line per argument, then either an "OK
 * (result)" line or the exception the logger builds from the failure. Each method forwards to the
 * delegate between logger.enterLog and logger.exitLog, and every path out of the try, normal or
 * failing, calls exitLog exactly once. Catalog result sets are returned wrapped by
 * SpyClassUtility.creator.createResultSet with the same logger and connection, and getConnection
 * returns the spy connection rather than the driver's. The delegate, logger and connection must be
 * set by the three-argument constructor or by init before any other call.
 */
package macromedia.jdbcspysybase;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Logs each DatabaseMetaData call with its arguments and result; catalog result sets are handed
 * out as spy result sets.
 */
public class SpyDatabaseMetaData implements DatabaseMetaData {
    static private String footprint = "$Revision$";

    /**
     * The driver's metadata object that every call is forwarded to; null until init runs.
     */
    protected DatabaseMetaData delegate;
    /**
     * Receives every log line of this instance and is handed on to each wrapped result set, so
     * their logging lands in the same stream.
     */
    protected SpyLogger logger;
    /**
     * Returned by getConnection in place of the delegate's connection, and given to each wrapped
     * result set.
     */
    protected SpyConnection connection;

    /**
     * Unique id number for this instance.
     */
    private int id;
    /**
     * Shared counter behind id, read and bumped only inside the class lock in init, so two
     * instances initialised at once cannot draw the same number; being an int, it wraps to
     * negative after Integer.MAX_VALUE instances.
     */
    private static int nextId = 0;

    /**
     * Leaves delegate, logger and connection null and id at 0; init must run before any other
     * method, since each one dereferences logger on its first line.
     */
    public SpyDatabaseMetaData() {
        super();
    }

    /**
     * Builds a ready wrapper in one step by running init with the same three arguments.
     */
    public SpyDatabaseMetaData(DatabaseMetaData databaseMetaData, SpyLogger logger, SpyConnection connection) {
        super();
        init(databaseMetaData, logger, connection);
    }

    /**
     * Sets the three references and draws the next id. Calling it again on the same instance
     * rebinds the wrapper and gives it a fresh id. Example: with nextId at 4, this init sets both
     * nextId and id to 5.
     */
    public void init(DatabaseMetaData databaseMetaData, SpyLogger logger, SpyConnection connection) {
        this.delegate = databaseMetaData;
        this.logger = logger;
        this.connection = connection;
        // The class object is the lock so that reading, incrementing and writing the static
        // counter happen as one step across threads; the prefix ++ makes the first id 1, not 0.
        synchronized (SpyDatabaseMetaData.class) {
            this.id = ++SpyDatabaseMetaData.nextId;
        }
    }

    /**
     * Pattern shared by the no-argument boolean queries below: header line, enterLog, delegate
     * call, exitLog, then the value in an OK line such as "OK (true)". A failure skips the OK
     * line.
     */
    public boolean allProceduresAreCallable() throws SQLException {
        // The leading newline opens a fresh block in the log, and this is rendered through
        // toString, e.g. "DatabaseMetaData[5].allProceduresAreCallable()".
        logger.println("\n" + this + ".allProceduresAreCallable()");
        // Everything after this point until exitLog is the delegate's part of the call; the header
        // above is written before it.
        logger.enterLog();
        boolean result;
        try {
            result = delegate.allProceduresAreCallable();
        } catch (Throwable cause) {
            // exitLog runs before the exception is built and thrown, so the enter/exit pairing
            // stays balanced when the driver fails.
            logger.exitLog();
            // Any Throwable, checked or not, leaves as whatever exception logger.sqlException
            // makes from it.
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        // Written only after exitLog, so the result line sits outside the bracketed delegate call.
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Forwards unchanged; the boolean tells whether the current user may SELECT from every table
     * getTables returns, and is logged as "OK (true)" or "OK (false)".
     */
    public boolean allTablesAreSelectable() throws SQLException {
        logger.println("\n" + this + ".allTablesAreSelectable()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.allTablesAreSelectable();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * JDBC 4.0 query. Because the catch takes every Throwable, even an Error raised by a driver
     * built against an older interface goes through logger.sqlException like any other failure.
     */
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        logger.println("\n" + this + ".autoCommitFailureClosesAllResultSets()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.autoCommitFailureClosesAllResultSets();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Tells whether a DDL statement inside a transaction commits it; there are no argument lines
     * because the method takes none.
     */
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        logger.println("\n" + this + ".dataDefinitionCausesTransactionCommit()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.dataDefinitionCausesTransactionCommit();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Counterpart of the previous check: true when DDL inside a transaction is ignored. A failure
     * leaves only the header in the log, with no OK line.
     */
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        logger.println("\n" + this + ".dataDefinitionIgnoredInTransactions()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.dataDefinitionIgnoredInTransactions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The int is a ResultSet type constant such as TYPE_SCROLL_INSENSITIVE (1004). It is logged as
     * the raw number, so that call shows "type = 1004" before the delegate runs.
     */
    public boolean deletesAreDetected(int type) throws SQLException {
        logger.println("\n" + this + ".deletesAreDetected(int type)");
        // Arguments are logged before enterLog, so they appear even when the delegate then fails.
        logger.println("type = " + type);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.deletesAreDetected(type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Tells whether getMaxRowSize counts LONGVARCHAR and LONGVARBINARY data; forwarded as is.
     */
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        logger.println("\n" + this + ".doesMaxRowSizeIncludeBlobs()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.doesMaxRowSizeIncludeBlobs();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * JDBC 4.1 check of whether generated keys come back for every column named as a key column,
     * even if not part of the key; passed straight through.
     */
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        logger.println("\n" + this + ".generatedKeyAlwaysReturned()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.generatedKeyAlwaysReturned();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * First of the result-set methods: all four arguments are logged one per line, a null shown as
     * "null", then the delegate's rows are wrapped before the OK line.
     */
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        logger.println("\n" + this + ".getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern)");
        logger.println("catalog = " + catalog);
        logger.println("schemaPattern = " + schemaPattern);
        logger.println("typeNamePattern = " + typeNamePattern);
        logger.println("attributeNamePattern = " + attributeNamePattern);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern);
            // A null from the driver is returned as null without wrapping and logged as "OK
            // (null)".
            if (result != null) {
                // The wrapper gets this logger and the spy connection, so calls on the returned
                // rows join the same log. If the wrapping itself throws, the catch below handles
                // it exactly like a driver failure.
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        // Prints the wrapped result set's toString, not the driver's.
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * scope takes DatabaseMetaData.bestRowTemporary (0), bestRowTransaction (1) or bestRowSession
     * (2), logged as those numbers; nullable asks whether columns that can be null are included.
     */
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        logger.println("\n" + this + ".getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)");
        logger.println("catalog = " + catalog);
        logger.println("schema = " + schema);
        logger.println("table = " + table);
        logger.println("scope = " + scope);
        logger.println("nullable = " + nullable);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getBestRowIdentifier(catalog, schema, table, scope, nullable);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The String result is joined into the OK line by concatenation, so a null separator appears
     * as "OK (null)" rather than causing an error.
     */
    public String getCatalogSeparator() throws SQLException {
        logger.println("\n" + this + ".getCatalogSeparator()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getCatalogSeparator();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The vendor's word for a catalog, as the driver reports it. No result is cached here, so each
     * call reaches the delegate and writes a fresh block.
     */
    public String getCatalogTerm() throws SQLException {
        logger.println("\n" + this + ".getCatalogTerm()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getCatalogTerm();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * No arguments to log; the catalog list is wrapped like every other catalog result, so
     * iterating it is logged.
     */
    public ResultSet getCatalogs() throws SQLException {
        logger.println("\n" + this + ".getCatalogs()");
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getCatalogs();
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * JDBC 4.0 list of the client info properties the driver supports; the rows are wrapped with
     * the same logger and connection.
     */
    public ResultSet getClientInfoProperties() throws SQLException {
        logger.println("\n" + this + ".getClientInfoProperties()");
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getClientInfoProperties();
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * table is an exact name, while columnNamePattern accepts LIKE-style % and _ wildcards; all
     * four go into the log verbatim before the call.
     */
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        logger.println("\n" + this + ".getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)");
        logger.println("catalog = " + catalog);
        logger.println("schema = " + schema);
        logger.println("table = " + table);
        logger.println("columnNamePattern = " + columnNamePattern);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getColumnPrivileges(catalog, schema, table, columnNamePattern);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Four arguments are logged in declaration order. A null catalog is passed on unchanged, which
     * JDBC reads as not narrowing by catalog.
     */
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        logger.println("\n" + this + ".getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)");
        logger.println("catalog = " + catalog);
        logger.println("schemaPattern = " + schemaPattern);
        logger.println("tableNamePattern = " + tableNamePattern);
        logger.println("columnNamePattern = " + columnNamePattern);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Calls the delegate so a closed or failing driver still surfaces its error, then drops that
     * connection and returns the spy connection, so later work through it stays logged.
     */
    public Connection getConnection() throws SQLException {
        logger.println("\n" + this + ".getConnection()");
        logger.enterLog();
        Connection result;
        try {
            result = delegate.getConnection();
            // Overwrites the driver's connection; if connection was null at init, null is returned
            // even though the driver gave one.
            result = connection;
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Six arguments: three name the parent (primary key) table and three the foreign key table,
     * each logged on its own line before the call.
     */
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        logger.println("\n" + this + ".getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)");
        logger.println("parentCatalog = " + parentCatalog);
        logger.println("parentSchema = " + parentSchema);
        logger.println("parentTable = " + parentTable);
        logger.println("foreignCatalog = " + foreignCatalog);
        logger.println("foreignSchema = " + foreignSchema);
        logger.println("foreignTable = " + foreignTable);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The int is forwarded unchanged, e.g. a server reporting 16 writes "OK (16)".
     */
    public int getDatabaseMajorVersion() throws SQLException {
        logger.println("\n" + this + ".getDatabaseMajorVersion()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getDatabaseMajorVersion();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Companion to the major number; the two are separate calls, so reading both leaves two log
     * blocks.
     */
    public int getDatabaseMinorVersion() throws SQLException {
        logger.println("\n" + this + ".getDatabaseMinorVersion()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getDatabaseMinorVersion();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The driver's product name, logged and returned without change.
     */
    public String getDatabaseProductName() throws SQLException {
        logger.println("\n" + this + ".getDatabaseProductName()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getDatabaseProductName();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A free-form version string; it is not parsed or checked here, only placed in the OK line.
     */
    public String getDatabaseProductVersion() throws SQLException {
        logger.println("\n" + this + ".getDatabaseProductVersion()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getDatabaseProductVersion();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The result is a Connection isolation constant: 0 none, 1 read uncommitted, 2 read committed,
     * 4 repeatable read, 8 serializable. It is logged as the bare number.
     */
    public int getDefaultTransactionIsolation() throws SQLException {
        logger.println("\n" + this + ".getDefaultTransactionIsolation()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getDefaultTransactionIsolation();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The interface method declares no SQLException, so the exception logger.sqlException builds
     * is wrapped in an unchecked IllegalStateException before being thrown.
     */
    public int getDriverMajorVersion() {
        logger.println("\n" + this + ".getDriverMajorVersion()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getDriverMajorVersion();
        } catch (Throwable cause) {
            logger.exitLog();
            // The built exception becomes the cause, so callers can reach it through getCause.
            throw new IllegalStateException(logger.sqlException(cause));
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Same unchecked wrapping as getDriverMajorVersion, for the same reason: the signature has no
     * throws clause.
     */
    public int getDriverMinorVersion() {
        logger.println("\n" + this + ".getDriverMinorVersion()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getDriverMinorVersion();
        } catch (Throwable cause) {
            logger.exitLog();
            throw new IllegalStateException(logger.sqlException(cause));
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Unlike the two version numbers, this method may throw SQLException, so the logger's
     * exception is thrown directly.
     */
    public String getDriverName() throws SQLException {
        logger.println("\n" + this + ".getDriverName()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getDriverName();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The driver version string comes from the delegate's driver, not from this spy layer, and is
     * logged unchanged.
     */
    public String getDriverVersion() throws SQLException {
        logger.println("\n" + this + ".getDriverVersion()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getDriverVersion();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Lists the foreign keys in other tables that refer to this table's primary key; catalog,
     * schema and table are logged and passed on as given.
     */
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        logger.println("\n" + this + ".getExportedKeys(String catalog, String schema, String table)");
        logger.println("catalog = " + catalog);
        logger.println("schema = " + schema);
        logger.println("table = " + table);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getExportedKeys(catalog, schema, table);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Characters beyond a-z, 0-9 and _ allowed in unquoted names; they appear between the
     * parentheses of the OK line.
     */
    public String getExtraNameCharacters() throws SQLException {
        logger.println("\n" + this + ".getExtraNameCharacters()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getExtraNameCharacters();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * JDBC 4.0 description of function parameters and results. Both name arguments are patterns,
     * and the rows are wrapped before returning.
     */
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        logger.println("\n" + this + ".getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)");
        logger.println("catalog = " + catalog);
        logger.println("schemaPattern = " + schemaPattern);
        logger.println("functionNamePattern = " + functionNamePattern);
        logger.println("columnNamePattern = " + columnNamePattern);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Three arguments are logged; the returned function list is wrapped, so fetching it adds to
     * the same log.
     */
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        logger.println("\n" + this + ".getFunctions(String catalog, String schemaPattern, String functionNamePattern)");
        logger.println("catalog = " + catalog);
        logger.println("schemaPattern = " + schemaPattern);
        logger.println("functionNamePattern = " + functionNamePattern);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getFunctions(catalog, schemaPattern, functionNamePattern);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * JDBC uses a single space to mean quoting is unsupported. The value is logged as is, so that
     * case shows as "OK ( )".
     */
    public String getIdentifierQuoteString() throws SQLException {
        logger.println("\n" + this + ".getIdentifierQuoteString()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getIdentifierQuoteString();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The reverse of getExportedKeys: the primary keys this table's foreign keys refer to. Same
     * logging and wrapping steps.
     */
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        logger.println("\n" + this + ".getImportedKeys(String catalog, String schema, String table)");
        logger.println("catalog = " + catalog);
        logger.println("schema = " + schema);
        logger.println("table = " + table);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getImportedKeys(catalog, schema, table);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * unique true limits rows to unique indexes, and approximate true lets the driver return
     * estimated statistics. Both booleans are logged as true or false.
     */
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        logger.println("\n" + this + ".getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)");
        logger.println("catalog = " + catalog);
        logger.println("schema = " + schema);
        logger.println("table = " + table);
        logger.println("unique = " + unique);
        logger.println("approximate = " + approximate);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getIndexInfo(catalog, schema, table, unique, approximate);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The JDBC version the driver implements, e.g. 4 for JDBC 4.x, forwarded unchanged.
     */
    public int getJDBCMajorVersion() throws SQLException {
        logger.println("\n" + this + ".getJDBCMajorVersion()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getJDBCMajorVersion();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The second half of that version; a driver at JDBC 4.2 logs 4 here for the major call and 2
     * for this one.
     */
    public int getJDBCMinorVersion() throws SQLException {
        logger.println("\n" + this + ".getJDBCMinorVersion()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getJDBCMinorVersion();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * For this and the other getMax methods, JDBC uses 0 for no limit or unknown. The wrapper logs
     * and returns the number untouched, without reading meaning into it.
     */
    public int getMaxBinaryLiteralLength() throws SQLException {
        logger.println("\n" + this + ".getMaxBinaryLiteralLength()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxBinaryLiteralLength();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Catalog name length limit, relayed from the delegate.
     */
    public int getMaxCatalogNameLength() throws SQLException {
        logger.println("\n" + this + ".getMaxCatalogNameLength()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxCatalogNameLength();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Longest character literal the driver reports. A log reading "OK (0)" reflects the driver's
     * own 0, not a default from this layer.
     */
    public int getMaxCharLiteralLength() throws SQLException {
        logger.println("\n" + this + ".getMaxCharLiteralLength()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxCharLiteralLength();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Column name length limit. Nothing is cached, so repeated calls each reach the driver and
     * each write a block.
     */
    public int getMaxColumnNameLength() throws SQLException {
        logger.println("\n" + this + ".getMaxColumnNameLength()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxColumnNameLength();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * GROUP BY column limit from the driver, logged as an integer.
     */
    public int getMaxColumnsInGroupBy() throws SQLException {
        logger.println("\n" + this + ".getMaxColumnsInGroupBy()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxColumnsInGroupBy();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * How many columns a single index may hold, forwarded without change.
     */
    public int getMaxColumnsInIndex() throws SQLException {
        logger.println("\n" + this + ".getMaxColumnsInIndex()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxColumnsInIndex();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * ORDER BY column limit, using the same enter, call, exit, OK sequence as every no-argument
     * query.
     */
    public int getMaxColumnsInOrderBy() throws SQLException {
        logger.println("\n" + this + ".getMaxColumnsInOrderBy()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxColumnsInOrderBy();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Select-list column limit, forwarded and logged.
     */
    public int getMaxColumnsInSelect() throws SQLException {
        logger.println("\n" + this + ".getMaxColumnsInSelect()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxColumnsInSelect();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Per-table column limit from the driver.
     */
    public int getMaxColumnsInTable() throws SQLException {
        logger.println("\n" + this + ".getMaxColumnsInTable()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxColumnsInTable();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The driver's concurrent connection limit. This class opens no connections itself; it only
     * relays the figure.
     */
    public int getMaxConnections() throws SQLException {
        logger.println("\n" + this + ".getMaxConnections()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxConnections();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Cursor name length limit, relayed from the delegate.
     */
    public int getMaxCursorNameLength() throws SQLException {
        logger.println("\n" + this + ".getMaxCursorNameLength()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxCursorNameLength();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Maximum bytes in an index, counting all its parts, as the driver reports.
     */
    public int getMaxIndexLength() throws SQLException {
        logger.println("\n" + this + ".getMaxIndexLength()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxIndexLength();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Procedure name length limit, forwarded.
     */
    public int getMaxProcedureNameLength() throws SQLException {
        logger.println("\n" + this + ".getMaxProcedureNameLength()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxProcedureNameLength();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Row size limit in bytes; doesMaxRowSizeIncludeBlobs tells whether large binary and character
     * data count toward it.
     */
    public int getMaxRowSize() throws SQLException {
        logger.println("\n" + this + ".getMaxRowSize()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxRowSize();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Schema name length limit, forwarded.
     */
    public int getMaxSchemaNameLength() throws SQLException {
        logger.println("\n" + this + ".getMaxSchemaNameLength()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxSchemaNameLength();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Longest SQL statement text the driver accepts, relayed unchanged.
     */
    public int getMaxStatementLength() throws SQLException {
        logger.println("\n" + this + ".getMaxStatementLength()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxStatementLength();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Number of statements that may be open at once, as the driver reports. The value is only
     * logged here and is not enforced by this wrapper.
     */
    public int getMaxStatements() throws SQLException {
        logger.println("\n" + this + ".getMaxStatements()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxStatements();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Table name length limit from the delegate.
     */
    public int getMaxTableNameLength() throws SQLException {
        logger.println("\n" + this + ".getMaxTableNameLength()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxTableNameLength();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * FROM-clause table limit, forwarded and logged.
     */
    public int getMaxTablesInSelect() throws SQLException {
        logger.println("\n" + this + ".getMaxTablesInSelect()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxTablesInSelect();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * User name length limit from the driver.
     */
    public int getMaxUserNameLength() throws SQLException {
        logger.println("\n" + this + ".getMaxUserNameLength()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getMaxUserNameLength();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A comma-separated list of math function names; the whole string goes into one OK line.
     */
    public String getNumericFunctions() throws SQLException {
        logger.println("\n" + this + ".getNumericFunctions()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getNumericFunctions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Takes exact catalog, schema and table names rather than patterns; the primary key rows come
     * back wrapped.
     */
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        logger.println("\n" + this + ".getPrimaryKeys(String catalog, String schema, String table)");
        logger.println("catalog = " + catalog);
        logger.println("schema = " + schema);
        logger.println("table = " + table);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getPrimaryKeys(catalog, schema, table);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Describes the parameter and result columns of stored procedures. Both name arguments are
     * patterns and are logged before the call.
     */
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        logger.println("\n" + this + ".getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)");
        logger.println("catalog = " + catalog);
        logger.println("schemaPattern = " + schemaPattern);
        logger.println("procedureNamePattern = " + procedureNamePattern);
        logger.println("columnNamePattern = " + columnNamePattern);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The vendor's term for a procedure, forwarded.
     */
    public String getProcedureTerm() throws SQLException {
        logger.println("\n" + this + ".getProcedureTerm()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getProcedureTerm();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Procedures matching the patterns, wrapped for logging; a null from the driver is returned as
     * null.
     */
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        logger.println("\n" + this + ".getProcedures(String catalog, String schemaPattern, String procedureNamePattern)");
        logger.println("catalog = " + catalog);
        logger.println("schemaPattern = " + schemaPattern);
        logger.println("procedureNamePattern = " + procedureNamePattern);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getProcedures(catalog, schemaPattern, procedureNamePattern);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * JDBC 4.1 listing of hidden columns. It uses the same four-argument logging as getColumns,
     * and the rows are wrapped.
     */
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        logger.println("\n" + this + ".getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)");
        logger.println("catalog = " + catalog);
        logger.println("schemaPattern = " + schemaPattern);
        logger.println("tableNamePattern = " + tableNamePattern);
        logger.println("columnNamePattern = " + columnNamePattern);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Default holdability: ResultSet.HOLD_CURSORS_OVER_COMMIT (1) or CLOSE_CURSORS_AT_COMMIT (2),
     * logged as the number.
     */
    public int getResultSetHoldability() throws SQLException {
        logger.println("\n" + this + ".getResultSetHoldability()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getResultSetHoldability();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The result is a RowIdLifetime enum constant, so the OK line shows its name, e.g. "OK
     * (ROWID_UNSUPPORTED)".
     */
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        logger.println("\n" + this + ".getRowIdLifetime()");
        logger.enterLog();
        RowIdLifetime result;
        try {
            result = delegate.getRowIdLifetime();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Comma-separated keywords the database uses that are not also SQL:2003 keywords, logged as
     * one string.
     */
    public String getSQLKeywords() throws SQLException {
        logger.println("\n" + this + ".getSQLKeywords()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getSQLKeywords();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Returns 1 (sqlStateXOpen) or 2 (sqlStateSQL), telling which convention
     * SQLException.getSQLState values from this driver follow.
     */
    public int getSQLStateType() throws SQLException {
        logger.println("\n" + this + ".getSQLStateType()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getSQLStateType();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The vendor's term for a schema, forwarded.
     */
    public String getSchemaTerm() throws SQLException {
        logger.println("\n" + this + ".getSchemaTerm()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getSchemaTerm();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * No-argument form; the overload below adds a catalog and a pattern. Both wrap their rows the
     * same way.
     */
    public ResultSet getSchemas() throws SQLException {
        logger.println("\n" + this + ".getSchemas()");
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getSchemas();
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * JDBC 4.0 overload filtering by catalog and schema pattern; both arguments are logged one per
     * line.
     */
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        logger.println("\n" + this + ".getSchemas(String catalog, String schemaPattern)");
        logger.println("catalog = " + catalog);
        logger.println("schemaPattern = " + schemaPattern);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getSchemas(catalog, schemaPattern);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The escape string for _ and % in pattern arguments, which callers use to match those
     * characters literally in this class's pattern methods.
     */
    public String getSearchStringEscape() throws SQLException {
        logger.println("\n" + this + ".getSearchStringEscape()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getSearchStringEscape();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * String function list from the driver, logged as one line.
     */
    public String getStringFunctions() throws SQLException {
        logger.println("\n" + this + ".getStringFunctions()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getStringFunctions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The supertable hierarchy for matching tables; the wrapped rows share this logger.
     */
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        logger.println("\n" + this + ".getSuperTables(String catalog, String schemaPattern, String tableNamePattern)");
        logger.println("catalog = " + catalog);
        logger.println("schemaPattern = " + schemaPattern);
        logger.println("tableNamePattern = " + tableNamePattern);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getSuperTables(catalog, schemaPattern, tableNamePattern);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The supertype hierarchy for matching user-defined types, with the same three-argument
     * logging.
     */
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        logger.println("\n" + this + ".getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)");
        logger.println("catalog = " + catalog);
        logger.println("schemaPattern = " + schemaPattern);
        logger.println("typeNamePattern = " + typeNamePattern);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getSuperTypes(catalog, schemaPattern, typeNamePattern);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * System function list, relayed from the delegate.
     */
    public String getSystemFunctions() throws SQLException {
        logger.println("\n" + this + ".getSystemFunctions()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getSystemFunctions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Access rights for each matching table, returned wrapped.
     */
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        logger.println("\n" + this + ".getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)");
        logger.println("catalog = " + catalog);
        logger.println("schemaPattern = " + schemaPattern);
        logger.println("tableNamePattern = " + tableNamePattern);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getTablePrivileges(catalog, schemaPattern, tableNamePattern);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The table type names the database uses; these are the strings getTables accepts in its types
     * array.
     */
    public ResultSet getTableTypes() throws SQLException {
        logger.println("\n" + this + ".getTableTypes()");
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getTableTypes();
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * types narrows the search to the named table types. JDBC reads null as all types, and it is
     * passed on as null.
     */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        logger.println("\n" + this + ".getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)");
        logger.println("catalog = " + catalog);
        logger.println("schemaPattern = " + schemaPattern);
        logger.println("tableNamePattern = " + tableNamePattern);
        // Arrays.toString prints the contents rather than the array identity and accepts null,
        // e.g. {"TABLE","VIEW"} logs as "types = [TABLE, VIEW]" and null as "types = null".
        logger.println("types = " + Arrays.toString(types));
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getTables(catalog, schemaPattern, tableNamePattern, types);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Date and time function list from the driver.
     */
    public String getTimeDateFunctions() throws SQLException {
        logger.println("\n" + this + ".getTimeDateFunctions()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getTimeDateFunctions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * One row per data type the database supports, wrapped so that reading it is logged.
     */
    public ResultSet getTypeInfo() throws SQLException {
        logger.println("\n" + this + ".getTypeInfo()");
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getTypeInfo();
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * types holds java.sql.Types codes such as JAVA_OBJECT (2000), DISTINCT (2001) or STRUCT
     * (2002); JDBC reads null as all types.
     */
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        logger.println("\n" + this + ".getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)");
        logger.println("catalog = " + catalog);
        logger.println("schemaPattern = " + schemaPattern);
        logger.println("typeNamePattern = " + typeNamePattern);
        // An int array is printed element by element, e.g. {2001, 2002} logs as "types = [2001,
        // 2002]".
        logger.println("types = " + Arrays.toString(types));
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getUDTs(catalog, schemaPattern, typeNamePattern, types);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The connection URL as the driver reports it, written in full into the OK line together with
     * whatever the driver includes in it.
     */
    public String getURL() throws SQLException {
        logger.println("\n" + this + ".getURL()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getURL();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The user name as the database knows it, forwarded and logged.
     */
    public String getUserName() throws SQLException {
        logger.println("\n" + this + ".getUserName()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getUserName();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Columns that update automatically when any value in a row changes; takes exact names and
     * returns a wrapped result.
     */
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        logger.println("\n" + this + ".getVersionColumns(String catalog, String schema, String table)");
        logger.println("catalog = " + catalog);
        logger.println("schema = " + schema);
        logger.println("table = " + table);
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.getVersionColumns(catalog, schema, table);
            if (result != null) {
                result = SpyClassUtility.creator.createResultSet(result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Tells whether rowInserted can see inserts for the given result set type; type is one of
     * 1003, 1004 or 1005.
     */
    public boolean insertsAreDetected(int type) throws SQLException {
        logger.println("\n" + this + ".insertsAreDetected(int type)");
        logger.println("type = " + type);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.insertsAreDetected(type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Tells whether a catalog name comes before a table name in a qualified name; read together
     * with getCatalogSeparator.
     */
    public boolean isCatalogAtStart() throws SQLException {
        logger.println("\n" + this + ".isCatalogAtStart()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isCatalogAtStart();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The driver's read-only flag; this wrapper does not itself block any writes.
     */
    public boolean isReadOnly() throws SQLException {
        logger.println("\n" + this + ".isReadOnly()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isReadOnly();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The question goes to the delegate, not to this spy, so the answer concerns the driver's
     * object; SpyConnection40 answers through WrapperSupport instead.
     */
    public boolean isWrapperFor(Class<?> type) throws SQLException {
        logger.println("\n" + this + ".isWrapperFor(Class type)");
        // Class.toString prefixes "interface " or "class " to the full name, so the log shows both
        // the kind and the name of the requested type.
        logger.println("type = " + type);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isWrapperFor(type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Tells whether changes made to a LOB go to a copy or to the LOB itself; forwarded.
     */
    public boolean locatorsUpdateCopy() throws SQLException {
        logger.println("\n" + this + ".locatorsUpdateCopy()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.locatorsUpdateCopy();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Tells whether concatenating NULL with a non-NULL value gives NULL, as the driver reports.
     */
    public boolean nullPlusNonNullIsNull() throws SQLException {
        logger.println("\n" + this + ".nullPlusNonNullIsNull()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.nullPlusNonNullIsNull();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * One of four NULL-sort queries. Each is a separate delegate call and log block; none is
     * derived from another here.
     */
    public boolean nullsAreSortedAtEnd() throws SQLException {
        logger.println("\n" + this + ".nullsAreSortedAtEnd()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.nullsAreSortedAtEnd();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Tells whether NULLs sort first regardless of sort direction.
     */
    public boolean nullsAreSortedAtStart() throws SQLException {
        logger.println("\n" + this + ".nullsAreSortedAtStart()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.nullsAreSortedAtStart();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Tells whether NULLs sort high, which means last in ascending order.
     */
    public boolean nullsAreSortedHigh() throws SQLException {
        logger.println("\n" + this + ".nullsAreSortedHigh()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.nullsAreSortedHigh();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Tells whether NULLs sort low, which means first in ascending order.
     */
    public boolean nullsAreSortedLow() throws SQLException {
        logger.println("\n" + this + ".nullsAreSortedLow()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.nullsAreSortedLow();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether deletes made by others are visible for a result set type; type is logged as its
     * number before the call.
     */
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        logger.println("\n" + this + ".othersDeletesAreVisible(int type)");
        logger.println("type = " + type);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.othersDeletesAreVisible(type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Same shape as othersDeletesAreVisible, for inserts made by others.
     */
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        logger.println("\n" + this + ".othersInsertsAreVisible(int type)");
        logger.println("type = " + type);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.othersInsertsAreVisible(type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Same shape again, for updates made by others.
     */
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        logger.println("\n" + this + ".othersUpdatesAreVisible(int type)");
        logger.println("type = " + type);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.othersUpdatesAreVisible(type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether this result set sees its own deletes, for the given type constant.
     */
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        logger.println("\n" + this + ".ownDeletesAreVisible(int type)");
        logger.println("type = " + type);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.ownDeletesAreVisible(type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether this result set sees its own inserts, for the given type constant.
     */
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        logger.println("\n" + this + ".ownInsertsAreVisible(int type)");
        logger.println("type = " + type);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.ownInsertsAreVisible(type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether this result set sees its own updates, for the given type constant.
     */
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        logger.println("\n" + this + ".ownUpdatesAreVisible(int type)");
        logger.println("type = " + type);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.ownUpdatesAreVisible(type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The first of six identifier-case queries, each forwarded as its own call. This one covers
     * unquoted names stored in lower case.
     */
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        logger.println("\n" + this + ".storesLowerCaseIdentifiers()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.storesLowerCaseIdentifiers();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Quoted names stored in lower case.
     */
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        logger.println("\n" + this + ".storesLowerCaseQuotedIdentifiers()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.storesLowerCaseQuotedIdentifiers();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Unquoted names stored in mixed case.
     */
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        logger.println("\n" + this + ".storesMixedCaseIdentifiers()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.storesMixedCaseIdentifiers();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Quoted names stored in mixed case.
     */
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        logger.println("\n" + this + ".storesMixedCaseQuotedIdentifiers()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.storesMixedCaseQuotedIdentifiers();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Unquoted names stored in upper case.
     */
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        logger.println("\n" + this + ".storesUpperCaseIdentifiers()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.storesUpperCaseIdentifiers();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Quoted names stored in upper case.
     */
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        logger.println("\n" + this + ".storesUpperCaseQuotedIdentifiers()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.storesUpperCaseQuotedIdentifiers();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * ANSI92 entry-level grammar support, forwarded.
     */
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        logger.println("\n" + this + ".supportsANSI92EntryLevelSQL()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsANSI92EntryLevelSQL();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * ANSI92 full grammar support.
     */
    public boolean supportsANSI92FullSQL() throws SQLException {
        logger.println("\n" + this + ".supportsANSI92FullSQL()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsANSI92FullSQL();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * ANSI92 intermediate grammar support.
     */
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        logger.println("\n" + this + ".supportsANSI92IntermediateSQL()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsANSI92IntermediateSQL();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether ALTER TABLE can add a column.
     */
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        logger.println("\n" + this + ".supportsAlterTableWithAddColumn()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsAlterTableWithAddColumn();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether ALTER TABLE can drop a column.
     */
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        logger.println("\n" + this + ".supportsAlterTableWithDropColumn()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsAlterTableWithDropColumn();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether batch updates are supported, as the driver says; the spy layer adds nothing to
     * batching here.
     */
    public boolean supportsBatchUpdates() throws SQLException {
        logger.println("\n" + this + ".supportsBatchUpdates()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsBatchUpdates();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The first of five catalog-placement queries, each a separate logged call. This one covers
     * catalog names in data manipulation statements.
     */
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        logger.println("\n" + this + ".supportsCatalogsInDataManipulation()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsCatalogsInDataManipulation();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Catalog names in index definitions.
     */
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        logger.println("\n" + this + ".supportsCatalogsInIndexDefinitions()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsCatalogsInIndexDefinitions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Catalog names in privilege definitions.
     */
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        logger.println("\n" + this + ".supportsCatalogsInPrivilegeDefinitions()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsCatalogsInPrivilegeDefinitions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Catalog names in procedure calls.
     */
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        logger.println("\n" + this + ".supportsCatalogsInProcedureCalls()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsCatalogsInProcedureCalls();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Catalog names in table definitions.
     */
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        logger.println("\n" + this + ".supportsCatalogsInTableDefinitions()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsCatalogsInTableDefinitions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether column aliasing with AS is supported.
     */
    public boolean supportsColumnAliasing() throws SQLException {
        logger.println("\n" + this + ".supportsColumnAliasing()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsColumnAliasing();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The no-argument form asks whether CONVERT is available at all; the overload below asks about
     * one pair of types.
     */
    public boolean supportsConvert() throws SQLException {
        logger.println("\n" + this + ".supportsConvert()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsConvert();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Both ints are java.sql.Types codes; fromType 4 (INTEGER) and toType 12 (VARCHAR) log as
     * "fromType = 4" and "toType = 12" and ask whether CONVERT can turn one into the other.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        logger.println("\n" + this + ".supportsConvert(int fromType, int toType)");
        logger.println("fromType = " + fromType);
        logger.println("toType = " + toType);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsConvert(fromType, toType);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * ODBC core grammar support.
     */
    public boolean supportsCoreSQLGrammar() throws SQLException {
        logger.println("\n" + this + ".supportsCoreSQLGrammar()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsCoreSQLGrammar();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Correlated subquery support.
     */
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        logger.println("\n" + this + ".supportsCorrelatedSubqueries()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsCorrelatedSubqueries();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether DDL and DML may mix in one transaction.
     */
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        logger.println("\n" + this + ".supportsDataDefinitionAndDataManipulationTransactions()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsDataDefinitionAndDataManipulationTransactions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether transactions allow only DML.
     */
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        logger.println("\n" + this + ".supportsDataManipulationTransactionsOnly()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsDataManipulationTransactionsOnly();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether table correlation names must differ from the table names.
     */
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        logger.println("\n" + this + ".supportsDifferentTableCorrelationNames()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsDifferentTableCorrelationNames();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Expressions in ORDER BY.
     */
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        logger.println("\n" + this + ".supportsExpressionsInOrderBy()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsExpressionsInOrderBy();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * ODBC extended grammar support.
     */
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        logger.println("\n" + this + ".supportsExtendedSQLGrammar()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsExtendedSQLGrammar();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Full nested outer join support.
     */
    public boolean supportsFullOuterJoins() throws SQLException {
        logger.println("\n" + this + ".supportsFullOuterJoins()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsFullOuterJoins();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether generated keys can be retrieved after a statement runs.
     */
    public boolean supportsGetGeneratedKeys() throws SQLException {
        logger.println("\n" + this + ".supportsGetGeneratedKeys()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsGetGeneratedKeys();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The first of three GROUP BY queries, each forwarded as its own logged call.
     */
    public boolean supportsGroupBy() throws SQLException {
        logger.println("\n" + this + ".supportsGroupBy()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsGroupBy();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * GROUP BY using columns not in the SELECT, provided all of them are added.
     */
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        logger.println("\n" + this + ".supportsGroupByBeyondSelect()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsGroupByBeyondSelect();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * GROUP BY using columns not in the SELECT.
     */
    public boolean supportsGroupByUnrelated() throws SQLException {
        logger.println("\n" + this + ".supportsGroupByUnrelated()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsGroupByUnrelated();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * SQL Integrity Enhancement Facility support.
     */
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        logger.println("\n" + this + ".supportsIntegrityEnhancementFacility()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsIntegrityEnhancementFacility();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * LIKE escape clause support.
     */
    public boolean supportsLikeEscapeClause() throws SQLException {
        logger.println("\n" + this + ".supportsLikeEscapeClause()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsLikeEscapeClause();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Limited outer join support.
     */
    public boolean supportsLimitedOuterJoins() throws SQLException {
        logger.println("\n" + this + ".supportsLimitedOuterJoins()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsLimitedOuterJoins();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * ODBC minimum grammar support.
     */
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        logger.println("\n" + this + ".supportsMinimumSQLGrammar()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsMinimumSQLGrammar();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether unquoted mixed-case names are treated as case sensitive.
     */
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        logger.println("\n" + this + ".supportsMixedCaseIdentifiers()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsMixedCaseIdentifiers();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether quoted mixed-case names are treated as case sensitive.
     */
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        logger.println("\n" + this + ".supportsMixedCaseQuotedIdentifiers()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsMixedCaseQuotedIdentifiers();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether a CallableStatement can have several ResultSets open at once.
     */
    public boolean supportsMultipleOpenResults() throws SQLException {
        logger.println("\n" + this + ".supportsMultipleOpenResults()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsMultipleOpenResults();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether one execute can return several ResultSets.
     */
    public boolean supportsMultipleResultSets() throws SQLException {
        logger.println("\n" + this + ".supportsMultipleResultSets()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsMultipleResultSets();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether several transactions can be open at once on different connections.
     */
    public boolean supportsMultipleTransactions() throws SQLException {
        logger.println("\n" + this + ".supportsMultipleTransactions()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsMultipleTransactions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Named parameters in callable statements.
     */
    public boolean supportsNamedParameters() throws SQLException {
        logger.println("\n" + this + ".supportsNamedParameters()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsNamedParameters();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether columns can be declared NOT NULL.
     */
    public boolean supportsNonNullableColumns() throws SQLException {
        logger.println("\n" + this + ".supportsNonNullableColumns()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsNonNullableColumns();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The first of four commit/rollback survival queries, each a separate delegate call. This one
     * covers cursors across commit.
     */
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        logger.println("\n" + this + ".supportsOpenCursorsAcrossCommit()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsOpenCursorsAcrossCommit();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Cursors across rollback.
     */
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        logger.println("\n" + this + ".supportsOpenCursorsAcrossRollback()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsOpenCursorsAcrossRollback();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Statements across commit.
     */
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        logger.println("\n" + this + ".supportsOpenStatementsAcrossCommit()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsOpenStatementsAcrossCommit();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Statements across rollback.
     */
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        logger.println("\n" + this + ".supportsOpenStatementsAcrossRollback()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsOpenStatementsAcrossRollback();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * ORDER BY on columns not in the SELECT.
     */
    public boolean supportsOrderByUnrelated() throws SQLException {
        logger.println("\n" + this + ".supportsOrderByUnrelated()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsOrderByUnrelated();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Some form of outer join support.
     */
    public boolean supportsOuterJoins() throws SQLException {
        logger.println("\n" + this + ".supportsOuterJoins()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsOuterJoins();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Positioned DELETE support.
     */
    public boolean supportsPositionedDelete() throws SQLException {
        logger.println("\n" + this + ".supportsPositionedDelete()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsPositionedDelete();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Positioned UPDATE support.
     */
    public boolean supportsPositionedUpdate() throws SQLException {
        logger.println("\n" + this + ".supportsPositionedUpdate()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsPositionedUpdate();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * type is 1003 to 1005 and concurrency is 1007 (CONCUR_READ_ONLY) or 1008 (CONCUR_UPDATABLE);
     * both are logged as numbers before the call.
     */
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        logger.println("\n" + this + ".supportsResultSetConcurrency(int type, int concurrency)");
        logger.println("type = " + type);
        logger.println("concurrency = " + concurrency);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsResultSetConcurrency(type, concurrency);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * holdability is 1 or 2, as in getResultSetHoldability.
     */
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        logger.println("\n" + this + ".supportsResultSetHoldability(int holdability)");
        logger.println("holdability = " + holdability);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsResultSetHoldability(holdability);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Asks about one result set type constant, 1003 to 1005.
     */
    public boolean supportsResultSetType(int type) throws SQLException {
        logger.println("\n" + this + ".supportsResultSetType(int type)");
        logger.println("type = " + type);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsResultSetType(type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Savepoint support.
     */
    public boolean supportsSavepoints() throws SQLException {
        logger.println("\n" + this + ".supportsSavepoints()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsSavepoints();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The first of five schema-placement queries, mirroring the catalog ones. This one covers
     * schema names in DML.
     */
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        logger.println("\n" + this + ".supportsSchemasInDataManipulation()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsSchemasInDataManipulation();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Schema names in index definitions.
     */
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        logger.println("\n" + this + ".supportsSchemasInIndexDefinitions()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsSchemasInIndexDefinitions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Schema names in privilege definitions.
     */
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        logger.println("\n" + this + ".supportsSchemasInPrivilegeDefinitions()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsSchemasInPrivilegeDefinitions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Schema names in procedure calls.
     */
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        logger.println("\n" + this + ".supportsSchemasInProcedureCalls()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsSchemasInProcedureCalls();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Schema names in table definitions.
     */
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        logger.println("\n" + this + ".supportsSchemasInTableDefinitions()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsSchemasInTableDefinitions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * SELECT FOR UPDATE support.
     */
    public boolean supportsSelectForUpdate() throws SQLException {
        logger.println("\n" + this + ".supportsSelectForUpdate()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsSelectForUpdate();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether the driver pools statements; this layer only reports the value.
     */
    public boolean supportsStatementPooling() throws SQLException {
        logger.println("\n" + this + ".supportsStatementPooling()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsStatementPooling();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether stored functions can be called with the escape call syntax.
     */
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        logger.println("\n" + this + ".supportsStoredFunctionsUsingCallSyntax()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsStoredFunctionsUsingCallSyntax();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether stored procedure calls using the escape syntax are supported.
     */
    public boolean supportsStoredProcedures() throws SQLException {
        logger.println("\n" + this + ".supportsStoredProcedures()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsStoredProcedures();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Subqueries in comparisons.
     */
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        logger.println("\n" + this + ".supportsSubqueriesInComparisons()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsSubqueriesInComparisons();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Subqueries in EXISTS.
     */
    public boolean supportsSubqueriesInExists() throws SQLException {
        logger.println("\n" + this + ".supportsSubqueriesInExists()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsSubqueriesInExists();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Subqueries in IN.
     */
    public boolean supportsSubqueriesInIns() throws SQLException {
        logger.println("\n" + this + ".supportsSubqueriesInIns()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsSubqueriesInIns();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Subqueries in quantified expressions.
     */
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        logger.println("\n" + this + ".supportsSubqueriesInQuantifieds()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsSubqueriesInQuantifieds();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Table correlation name support.
     */
    public boolean supportsTableCorrelationNames() throws SQLException {
        logger.println("\n" + this + ".supportsTableCorrelationNames()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsTableCorrelationNames();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * level is a Connection isolation constant: 0, 1, 2, 4 or 8, as in
     * getDefaultTransactionIsolation.
     */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        logger.println("\n" + this + ".supportsTransactionIsolationLevel(int level)");
        logger.println("level = " + level);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsTransactionIsolationLevel(level);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Transaction support; false implies commit is a no-op and the isolation is TRANSACTION_NONE.
     */
    public boolean supportsTransactions() throws SQLException {
        logger.println("\n" + this + ".supportsTransactions()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsTransactions();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * UNION support.
     */
    public boolean supportsUnion() throws SQLException {
        logger.println("\n" + this + ".supportsUnion()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsUnion();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * UNION ALL support.
     */
    public boolean supportsUnionAll() throws SQLException {
        logger.println("\n" + this + ".supportsUnionAll()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.supportsUnionAll();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Goes to the delegate, so the returned object is the driver's and its later calls bypass this
     * logging; the OK line shows it through its toString.
     */
    public <T> T unwrap(Class<T> type) throws SQLException {
        logger.println("\n" + this + ".unwrap(Class type)");
        logger.println("type = " + type);
        logger.enterLog();
        T result;
        try {
            result = delegate.unwrap(type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether rowUpdated can see updates for the given result set type.
     */
    public boolean updatesAreDetected(int type) throws SQLException {
        logger.println("\n" + this + ".updatesAreDetected(int type)");
        logger.println("type = " + type);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.updatesAreDetected(type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether the database uses a file for each table.
     */
    public boolean usesLocalFilePerTable() throws SQLException {
        logger.println("\n" + this + ".usesLocalFilePerTable()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.usesLocalFilePerTable();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether the database keeps tables in local files.
     */
    public boolean usesLocalFiles() throws SQLException {
        logger.println("\n" + this + ".usesLocalFiles()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.usesLocalFiles();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Used in every header line, so each log block is tied to one instance, e.g.
     * "DatabaseMetaData[7]"; before init it shows id 0.
     */
    @Override
    public String toString() {
        return "DatabaseMetaData[" + id + "]";
    }
}
