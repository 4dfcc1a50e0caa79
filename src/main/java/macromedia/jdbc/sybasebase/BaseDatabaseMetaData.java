/*
 * Answers JDBC metadata questions for one driver connection. Yes/no and limit questions read a
 * field of the connection's ConnectionInfo, and three small helpers turn a missing value into
 * false, 0 or an empty string. Catalog calls hand their arguments to catalogQuery. It asks
 * ConnectionInfo for the SQL, runs it on a new internal statement of the connection, and labels
 * the result from a static table of column specs. When argument values remain, it narrows the rows
 * through FilteredRows. Table types, type info and client information rows are built in memory
 * through builtResult instead. Driver version numbers come from a class-path properties resource
 * that is loaded once and shared by every instance, and initialize must run before any call that
 * reads connection or info.
 */
package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import macromedia.jdbc.extensions.ExtDatabaseMetaData;

/**
 * DatabaseMetaData over the fact sheet of the connection (ConnectionInfo). Catalog calls run the
 * query the fact sheet builds for them on a statement of the connection.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData, ExtDatabaseMetaData
{
    private static String footprint = "$Revision$";

    /**
     * Contents of base.properties shared by all instances. getVersionProperties sets it once and
     * never replaces it, so a missing or unreadable resource leaves an empty set for the life of
     * the class.
     */
    private static Properties versionInfo;

    /**
     * The connection being described. It supplies the driver name, its properties, the read-only
     * and holdability settings, and the statements every catalog result is read through.
     */
    protected BaseConnection connection;
    /**
     * The fact sheet whose fields answer most calls. initialize accepts null here, which only
     * works for callers that ask for nothing but driver version data.
     */
    protected ConnectionInfo info;
    /**
     * Taken from the connection in initialize so that unsupported can raise driver errors. It
     * stays null until initialize runs.
     */
    public ExceptionFactory exceptionFactory;

    /**
     * Leaves every field null. initialize must be called before any method that reads connection,
     * info or exceptionFactory; the version readers alone work without it.
     */
    public BaseDatabaseMetaData()
    {
    }

    public BaseDatabaseMetaData(BaseConnection connection, ConnectionInfo info) throws SQLException
    {
        initialize(connection, info);
    }

    /**
     * The fact sheet is filled on first use; BaseDriver.printVersion passes a connection that
     * never logged in and no fact sheet, which is enough for the driver version.
     */
    public void initialize(BaseConnection connection, ConnectionInfo info) throws SQLException
    {
        this.connection = connection;
        this.info = info;
        // The connection must not be null, because its exceptionFactory is read right away.
        this.exceptionFactory = connection.exceptionFactory;
        // A sheet already marked initialized is not initialized again, and a null sheet is skipped
        // entirely.
        if (info != null && !info.isInitialized())
            info.initialize(connection);
    }

    /**
     * Reads one value of the driver's version from base.properties, which ships beside this class.
     */
    public static int getVersionInfo(String key, BaseDriver driver)
    {
        // A key absent from the file makes getProperty return null, so trim throws
        // NullPointerException. A non-numeric value throws NumberFormatException. Both are
        // RuntimeExceptions caught below, so either case yields 0. A stored value of " 7 " is
        // trimmed and parses to 7.
        try
        {
            return Integer.parseInt(getVersionProperties().getProperty(key).trim());
        }
        catch (RuntimeException e)
        {
            return 0;
        }
    }

    /**
     * Synchronized so two threads never load the file at the same time and every caller gets the
     * single cached Properties object.
     */
    private static synchronized Properties getVersionProperties()
    {
        if (versionInfo == null)
        {
            Properties props = new Properties();
            try
            {
                // A plain resource name is resolved relative to this class's package, so the file
                // must sit in the same package directory as this class.
                InputStream in = BaseDatabaseMetaData.class.getResourceAsStream("base.properties");
                // A missing resource gives null here, and props then stays empty.
                if (in != null)
                {
                    try
                    {
                        props.load(in);
                    }
                    finally
                    {
                        // Closing in finally releases the stream even when load throws partway
                        // through.
                        in.close();
                    }
                }
            }
            catch (java.io.IOException e)
            {
            }
            // Cached even when empty or only partly loaded, because an IOException above is
            // swallowed. Later calls return the same content without reading the file again.
            versionInfo = props;
        }
        return versionInfo;
    }

    public String getDriverVersion() throws SQLException
    {
        // Each missing key falls back to "0": with major 5, minor 1 and no build key, the result
        // is "5.1.0". Unlike getVersionInfo, the values are neither trimmed nor parsed, so they
        // appear exactly as stored.
        Properties props = getVersionProperties();
        return props.getProperty("driverMajorVersion", "0") + "."
            + props.getProperty("driverMinorVersion", "0") + "."
            + props.getProperty("driverBuild", "0");
    }

    public String getDriverName() throws SQLException
    {
        // The name comes straight from the connection, so it matches the name getURL lowercases
        // into the URL.
        return connection.driverName;
    }

    public int getDriverMajorVersion()
    {
        // Yields 0 when the key is missing or not a whole number; the same holds for the minor
        // version below.
        return getVersionInfo("driverMajorVersion", null);
    }

    public int getDriverMinorVersion()
    {
        return getVersionInfo("driverMinorVersion", null);
    }

    public int getJDBCMajorVersion() throws SQLException
    {
        // The JDBC level is fixed at 4.0 here and does not depend on the fact sheet or the server.
        return 4;
    }

    public int getJDBCMinorVersion() throws SQLException
    {
        return 0;
    }

    /**
     * These three null-safe readers let fact-sheet fields that were never filled read as false, 0
     * or "" instead of failing with a NullPointerException on unboxing.
     */
    private static boolean flag(Boolean value)
    {
        return value != null && value.booleanValue();
    }

    private static int number(Integer value)
    {
        return value == null ? 0 : value.intValue();
    }

    private static String text(String value)
    {
        return value == null ? "" : value;
    }

    private final void unsupported(String method) throws SQLException
    {
        // Always throws, so the return that follows each call is never reached. The method name
        // gets its interface prefix, such as "DatabaseMetaData.getSuperTypes", and is the sole
        // message argument of error 6003.
        String[] args = { "DatabaseMetaData." + method };
        throw exceptionFactory.createWithArgsDefault(6003, args);
    }

    /**
     * The JDBC columns of each catalog result, by the number of the call; a column is VARCHAR
     * unless its name carries ":" and the java.sql.Types code.
     */
    private static final String[] CATALOG_COLUMNS = new String[25];

    /**
     * Each slot is indexed by the same number that a catalog call passes to catalogQuery or
     * builtResult. Slots 0, 19, 20 and 22 stay null, so describe must only be given a filled slot.
     */
    static
    {
        // One layout serves the three key calls (10, 11 and 12). In it, columns 1 to 3 are the
        // primary-key side and columns 5 to 7 the foreign-key side, which is what the key calls'
        // filter column ids rely on.
        String keys = "PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME FKTABLE_CAT FKTABLE_SCHEM"
            + " FKTABLE_NAME FKCOLUMN_NAME KEY_SEQ:5 UPDATE_RULE:5 DELETE_RULE:5 FK_NAME PK_NAME"
            + " DEFERRABILITY:5";
        // One layout serves both row-identifier calls (7 and 18).
        String rowId = "SCOPE:5 COLUMN_NAME DATA_TYPE:4 TYPE_NAME COLUMN_SIZE:4 BUFFER_LENGTH:4"
            + " DECIMAL_DIGITS:5 PSEUDO_COLUMN:5";
        CATALOG_COLUMNS[1] = "TABLE_CAT TABLE_SCHEM TABLE_NAME TABLE_TYPE REMARKS TYPE_CAT TYPE_SCHEM"
            + " TYPE_NAME SELF_REFERENCING_COL_NAME REF_GENERATION";
        CATALOG_COLUMNS[2] = "TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:4 TYPE_NAME"
            + " COLUMN_SIZE:4 BUFFER_LENGTH:4 DECIMAL_DIGITS:4 NUM_PREC_RADIX:4 NULLABLE:4 REMARKS"
            + " COLUMN_DEF SQL_DATA_TYPE:4 SQL_DATETIME_SUB:4 CHAR_OCTET_LENGTH:4 ORDINAL_POSITION:4"
            + " IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:5 IS_AUTOINCREMENT";
        CATALOG_COLUMNS[3] = "TYPE_NAME DATA_TYPE:4 PRECISION:4 LITERAL_PREFIX LITERAL_SUFFIX"
            + " CREATE_PARAMS NULLABLE:5 CASE_SENSITIVE:-7 SEARCHABLE:5 UNSIGNED_ATTRIBUTE:-7"
            + " FIXED_PREC_SCALE:-7 AUTO_INCREMENT:-7 LOCAL_TYPE_NAME MINIMUM_SCALE:5 MAXIMUM_SCALE:5"
            + " SQL_DATA_TYPE:4 SQL_DATETIME_SUB:4 NUM_PREC_RADIX:4";
        CATALOG_COLUMNS[4] = "TABLE_TYPE";
        CATALOG_COLUMNS[5] = "PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME RESERVED1 RESERVED2"
            + " RESERVED3 REMARKS PROCEDURE_TYPE:5 SPECIFIC_NAME";
        CATALOG_COLUMNS[6] = "PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME COLUMN_TYPE:5"
            + " DATA_TYPE:4 TYPE_NAME PRECISION:4 LENGTH:4 SCALE:5 RADIX:5 NULLABLE:5 REMARKS"
            + " COLUMN_DEF SQL_DATA_TYPE:4 SQL_DATETIME_SUB:4 CHAR_OCTET_LENGTH:4 ORDINAL_POSITION:4"
            + " IS_NULLABLE SPECIFIC_NAME";
        CATALOG_COLUMNS[7] = rowId;
        CATALOG_COLUMNS[8] = "TABLE_CAT";
        CATALOG_COLUMNS[9] = "TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME GRANTOR GRANTEE PRIVILEGE"
            + " IS_GRANTABLE";
        CATALOG_COLUMNS[10] = keys;
        CATALOG_COLUMNS[11] = keys;
        CATALOG_COLUMNS[12] = keys;
        CATALOG_COLUMNS[13] = "TABLE_CAT TABLE_SCHEM TABLE_NAME NON_UNIQUE:-7 INDEX_QUALIFIER INDEX_NAME"
            + " TYPE:5 ORDINAL_POSITION:5 COLUMN_NAME ASC_OR_DESC CARDINALITY:4 PAGES:4 FILTER_CONDITION";
        CATALOG_COLUMNS[14] = "TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ:5 PK_NAME";
        CATALOG_COLUMNS[15] = "TABLE_SCHEM TABLE_CATALOG";
        CATALOG_COLUMNS[16] = "TABLE_CAT TABLE_SCHEM TABLE_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE";
        CATALOG_COLUMNS[17] = "TYPE_CAT TYPE_SCHEM TYPE_NAME CLASS_NAME DATA_TYPE:4 REMARKS";
        CATALOG_COLUMNS[18] = rowId;
        CATALOG_COLUMNS[21] = "NAME MAX_LEN:4 DEFAULT_VALUE DESCRIPTION";
        CATALOG_COLUMNS[23] = "FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME REMARKS FUNCTION_TYPE:5"
            + " SPECIFIC_NAME";
        CATALOG_COLUMNS[24] = "FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME COLUMN_NAME COLUMN_TYPE:5"
            + " DATA_TYPE:4 TYPE_NAME PRECISION:4 LENGTH:4 SCALE:5 RADIX:5 NULLABLE:5 REMARKS"
            + " CHAR_OCTET_LENGTH:4 ORDINAL_POSITION:4 IS_NULLABLE SPECIFIC_NAME";
    }

    private static ColumnList describe(int which)
    {
        ColumnList columns = new ColumnList();
        // Specs are split on single spaces, and their order in the string is the column order of
        // the result.
        for (String spec : CATALOG_COLUMNS[which].split(" "))
        {
            int colon = spec.indexOf(':');
            // For "KEY_SEQ:5" the colon sits at index 7, so the type is 5 (Types.SMALLINT) and the
            // name is "KEY_SEQ". "TABLE_CAT" has no colon and becomes Types.VARCHAR.
            ColumnInfo column = new ColumnInfo(colon < 0 ? Types.VARCHAR
                : Integer.parseInt(spec.substring(colon + 1)));
            // Name, label and base name are all set to the same text, so a lookup by any of them
            // finds the column.
            column.name = column.label = column.baseName = colon < 0 ? spec : spec.substring(0, colon);
            // JDBCType.valueOf maps the code to its enum constant, giving "SMALLINT" for 5,
            // "INTEGER" for 4 and "BIT" for -7. A code with no JDBCType would throw
            // IllegalArgumentException.
            column.typeName = JDBCType.valueOf(column.type).getName();
            // Every described column is reported as nullable and read-only, whatever the server's
            // own result says.
            column.nullable = ResultSetMetaData.columnNullable;
            column.readOnly = true;
            columns.addColumn(column);
        }
        return columns;
    }

    /**
     * Runs the catalog query that the fact sheet builds for the call which on an internal
     * statement; columns names the result columns the arguments belong to. The arguments the
     * query could not take stay in the parameter values and filter the rows here.
     */
    private final ResultSet catalogQuery(int which, int[] columns, Object[] values) throws SQLException
    {
        // One parameter per filtered column, kept in step with values, so values[i] is compared
        // against result column columns[i]. The boolean array has the same length.
        ParameterValues params = new ParameterValues(columns, values, new boolean[columns.length], false);
        // Each call opens its own statement. On success the statement goes to the returned result
        // set; on failure it is closed in the catch block below.
        StatementBase statement = (StatementBase) connection.createStatement();
        try
        {
            // setDescriptors receives the same params object that buildMetaDataQuery reads next,
            // and both run before the statement executes.
            statement.impl.setDescriptors(which, params, null);
            statement.setSql(info.buildMetaDataQuery(which, params, null));
            statement.executeStatement();
            // The server's columns are matched to this call's JDBC layout from describe, which
            // builds a new ColumnList on every call.
            ColumnList result = statement.impl.prepareResult(describe(which));
            // Only the first result of the executed statement is read.
            ResultSetBase rows = statement.impl.getResultSetAt(1);
            // When every value is null, the rows are used unwrapped and no row is checked against
            // a pattern.
            if (!params.isAllNull())
                rows = new FilteredRows(rows, params);
            // The statement, the described columns and the possibly filtered rows are joined into
            // the result set handed to the caller.
            return ClassCreatorFactory.classCreator.createArrayResultSet(statement, result, rows);
        }
        catch (SQLException | RuntimeException e)
        {
            // A failure while closing is ignored, so the original SQLException or RuntimeException
            // reaches the caller unchanged. The multi-catch rethrow keeps its precise type, which
            // lets the method declare only SQLException.
            try
            {
                statement.close();
            }
            catch (SQLException ignored)
            {
            }
            throw e;
        }
    }

    /**
     * A result the driver builds itself: rows is read through a statement of the connection that
     * sends nothing.
     */
    private final ResultSet builtResult(int which, ResultSetBase rows) throws SQLException
    {
        // No query is sent. The columns come directly from describe(which), and the statement only
        // carries the rows to the caller.
        StatementBase statement = (StatementBase) connection.createStatement();
        return ClassCreatorFactory.classCreator.createArrayResultSet(statement, describe(which), rows);
    }

    /**
     * The rows of a catalog result whose columns match the filter values: text as a search
     * pattern, a list of texts as a choice of values.
     */
    private static final class FilteredRows extends ResultSetBase
    {
        /**
         * The catalog rows being filtered. Every read and lifecycle call on this wrapper ends up
         * here.
         */
        private final ResultSetBase rows;
        /**
         * The values and column ids; a null value sets no condition on its column.
         */
        private final ParameterValues filter;

        FilteredRows(ResultSetBase rows, ParameterValues filter)
        {
            this.rows = rows;
            this.filter = filter;
        }

        @Override
        public boolean next(int index) throws SQLException
        {
            // Before each advance, the reading state this wrapper inherited is copied into the
            // inner rows. Both then read through the same statement, protocol, value factory,
            // context and row buffer, and a later change to the wrapper's fields reaches the inner
            // rows on the next call.
            rows.statement = statement;
            rows.protocol = protocol;
            rows.valueFactory = valueFactory;
            rows.context = context;
            rows.rowBuffer = rowBuffer;
            // Skips rows until one matches or the inner rows run out. The index is passed through
            // unchanged to each advance.
            while (rows.next(index))
            {
                if (matches())
                    return true;
            }
            return false;
        }

        private boolean matches() throws SQLException
        {
            // A row is kept only if every non-null filter value holds for it, so with no non-null
            // values every row passes.
            for (int i = 0; i < filter.size(); i++)
            {
                Object wanted = filter.getValue(i);
                if (wanted == null)
                    continue;
                // The column comes from the filter's column id and is read with type code 10. A
                // missing value or SQL NULL becomes null text.
                BaseData value = rows.getColumnValue(filter.getColumnId(i), 10);
                String text = (value == null || value.isNull()) ? null : value.getString();
                // A String[], such as the table types of getTables, keeps the row only when the
                // text equals one entry exactly, case included. Any other value is compared
                // through its toString as a LIKE pattern, and null text never matches such a
                // pattern.
                if (wanted instanceof String[])
                {
                    if (!java.util.Arrays.asList((String[]) wanted).contains(text))
                        return false;
                }
                else if (text == null || !like(text, 0, wanted.toString(), 0))
                    return false;
            }
            return true;
        }

        /**
         * Recursive LIKE matcher, where t and p are positions in the text and the pattern. The
         * match succeeds only when both reach their ends together.
         */
        private static boolean like(String text, int t, String pattern, int p)
        {
            // An exhausted pattern matches only if no text is left, so "ab" against pattern "a"
            // fails.
            if (p == pattern.length())
                return t == text.length();
            char c = pattern.charAt(p);
            // A '%' first tries to match nothing, then consumes one text character and tries again
            // at the same pattern position. For "abc" against "a%c", the empty match fails on 'b';
            // taking 'b' lets 'c' match, so the result is true.
            if (c == '%')
                return like(text, t, pattern, p + 1) || (t < text.length() && like(text, t + 1, pattern, p));
            // A backslash makes the next pattern character literal, so "a\_b" matches only "a_b".
            // A backslash that ends the pattern is compared literally itself.
            if (c == '\\' && p + 1 < pattern.length())
                c = pattern.charAt(++p);
            else if (c == '_')
                return t < text.length() && like(text, t + 1, pattern, p + 1);
            // The literal comparison is case-sensitive, so pattern "ABC" does not match text
            // "abc".
            return t < text.length() && text.charAt(t) == c && like(text, t + 1, pattern, p + 1);
        }

        /**
         * This and the overrides below pass each call straight to the inner rows, so column reads,
         * kind, finishing, closing and fetch size all act on the wrapped result.
         */
        @Override
        public BaseData getColumnValue(int column, int type) throws SQLException
        {
            return rows.getColumnValue(column, type);
        }

        @Override
        public int getKind()
        {
            return rows.getKind();
        }

        @Override
        public void finish() throws SQLException
        {
            rows.finish();
        }

        @Override
        public void markClosed() throws SQLException
        {
            rows.markClosed();
        }

        @Override
        public void setFetchSize(int size)
        {
            rows.setFetchSize(size);
        }
    }

    public Connection getConnection() throws SQLException
    {
        // Returns the connection given to initialize, not a new handle.
        return connection;
    }

    public String getURL() throws SQLException
    {
        ConnectionProperties cp = connection.getProperties();
        return "jdbc:macromedia_direct:" + connection.driverName.toLowerCase() + "://"
            + cp.getPropertyValue("serverName") + ":" + cp.getPropertyValue("portNumber");
    }

    public String getUserName() throws SQLException
    {
        // The user name comes from the fact sheet, not from the connection properties.
        return info.getCurrentUser();
    }

    public boolean isReadOnly() throws SQLException
    {
        // Follows the connection's current setting, so the answer changes when the connection's
        // read-only mode changes.
        return connection.isReadOnly();
    }

    public String getDatabaseProductName() throws SQLException
    {
        // The product name is read only after the full version is present. When it is absent, the
        // fact sheet is first asked to fill in its data source values, with code 8 here and 9 in
        // the version call below.
        if (info.fullVersion == null)
            info.initializeForDatasource(8);
        return text(info.productName);
    }

    public String getDatabaseProductVersion() throws SQLException
    {
        if (info.fullVersion == null)
            info.initializeForDatasource(9);
        // Falls back from the full version to the server version name, and to "" when both are
        // null.
        return info.fullVersion != null ? info.fullVersion : text(info.serverVersionName);
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException
    {
        // Both must hold. When the flag is false, isCompatibleType is not called at all and every
        // type pair answers false.
        return flag(info.supportsConvert) && info.isCompatibleType(fromType, toType);
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
    {
        return false;
    }

    public boolean supportsTransactionIsolationLevel(int level) throws SQLException
    {
        // TRANSACTION_NONE answers false even when the flag is set. Every other value answers true
        // whenever the flag is set.
        return flag(info.supportsSetTransactionLevel) && level != Connection.TRANSACTION_NONE;
    }

    public boolean supportsResultSetType(int type) throws SQLException
    {
        // Forward-only answers true without consulting the fact sheet. Both scrollable types
        // depend on the same single flag.
        return type == ResultSet.TYPE_FORWARD_ONLY || flag(info.supportsResultSetTypes);
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
    {
        // For example, TYPE_SCROLL_INSENSITIVE with CONCUR_UPDATABLE needs both the
        // result-set-type flag and the updatable-concurrency flag to be true.
        return supportsResultSetType(type)
            && (concurrency == ResultSet.CONCUR_READ_ONLY || flag(info.supportsUpdatableConcurrency));
    }

    public boolean ownUpdatesAreVisible(int type) throws SQLException
    {
        // This method and the eight after it answer false for every result set type; the argument
        // is never examined.
        return false;
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException
    {
        return false;
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException
    {
        return false;
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException
    {
        return false;
    }

    public boolean othersDeletesAreVisible(int type) throws SQLException
    {
        return false;
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException
    {
        return false;
    }

    public boolean updatesAreDetected(int type) throws SQLException
    {
        return false;
    }

    public boolean deletesAreDetected(int type) throws SQLException
    {
        return false;
    }

    public boolean insertsAreDetected(int type) throws SQLException
    {
        return false;
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException
    {
        // The holdability argument is not examined, so both hold modes get the same answer.
        return flag(info.supportsResultSetHoldability);
    }

    public int getResultSetHoldability() throws SQLException
    {
        // Reports the connection's current holdability, which can change after this object is
        // made.
        return connection.getHoldability();
    }

    public int getSQLStateType() throws SQLException
    {
        // SQLSTATE values are reported as following the SQL standard convention.
        return DatabaseMetaData.sqlStateSQL;
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException
    {
        // Row ids are reported as unsupported, whatever the server offers.
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException
    {
        return false;
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException
    {
        return false;
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException
    {
        return false;
    }

    // ------------------------------ catalog calls ------------------------------

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
        throws SQLException
    {
        // Values line up with the column ids: the catalog goes with PROCEDURE_CAT (1),
        // schemaPattern with PROCEDURE_SCHEM (2) and the name pattern with PROCEDURE_NAME (3).
        return catalogQuery(5, new int[] {1, 2, 3},
                new Object[] {catalog, schemaPattern, procedureNamePattern});
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern,
                                         String procedureNamePattern, String columnNamePattern)
        throws SQLException
    {
        return catalogQuery(6, new int[] {1, 2, 3, 4},
                new Object[] {catalog, schemaPattern, procedureNamePattern, columnNamePattern});
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern,
                               String[] types) throws SQLException
    {
        // If types reaches the filter, it matches TABLE_TYPE (column 4) by exact membership
        // instead of as a pattern. A null types array sets no condition on that column.
        return catalogQuery(1, new int[] {1, 2, 3, 4},
                new Object[] {catalog, schemaPattern, tableNamePattern, types});
    }

    public ResultSet getSchemas() throws SQLException
    {
        // Both values are null, so catalogQuery returns the rows unwrapped.
        return getSchemas(null, null);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
    {
        // The schema result lists TABLE_SCHEM first and TABLE_CATALOG second. The schema pattern
        // therefore goes with column 1 and the catalog with column 2, the reverse of the argument
        // order.
        return catalogQuery(15, new int[] {1, 2}, new Object[] {schemaPattern, catalog});
    }

    public ResultSet getCatalogs() throws SQLException
    {
        // No arguments, so there is nothing for the filter to check.
        return catalogQuery(8, new int[0], new Object[0]);
    }

    public ResultSet getTableTypes() throws SQLException
    {
        // Built in memory as a single TABLE_TYPE column from the fact sheet's list; the server is
        // not queried.
        return builtResult(4, new StringColumnAccessor(info.getTableTypes()));
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
                                String columnNamePattern) throws SQLException
    {
        // The four arguments map to TABLE_CAT, TABLE_SCHEM, TABLE_NAME and COLUMN_NAME, columns 1
        // to 4 of the column layout.
        return catalogQuery(2, new int[] {1, 2, 3, 4},
                new Object[] {catalog, schemaPattern, tableNamePattern, columnNamePattern});
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table,
                                         String columnNamePattern) throws SQLException
    {
        return catalogQuery(9, new int[] {1, 2, 3, 4},
                new Object[] {catalog, schema, table, columnNamePattern});
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        return catalogQuery(16, new int[] {1, 2, 3},
                new Object[] {catalog, schemaPattern, tableNamePattern});
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope,
                                          boolean nullable) throws SQLException
    {
        // scope and nullable are boxed so they fit the Object array with the name arguments.
        return catalogQuery(7, new int[] {9, 10, 11, 1, 12},
                new Object[] {catalog, schema, table, Integer.valueOf(scope), Boolean.valueOf(nullable)});
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table)
        throws SQLException
    {
        // The row-identifier layout is shared with getBestRowIdentifier; only slot 18 is passed
        // here.
        return catalogQuery(18, new int[] {9, 10, 11}, new Object[] {catalog, schema, table});
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
    {
        // Filters the primary-key layout on its first three columns: catalog, schema and table.
        return catalogQuery(14, new int[] {1, 2, 3}, new Object[] {catalog, schema, table});
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
    {
        // Imported keys are found by the referencing table, so the arguments filter the
        // foreign-key side, FKTABLE_CAT, FKTABLE_SCHEM and FKTABLE_NAME (5 to 7).
        return catalogQuery(12, new int[] {5, 6, 7}, new Object[] {catalog, schema, table});
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
    {
        // Exported keys are found by the referenced table, so the arguments filter the primary-key
        // side, PKTABLE_CAT, PKTABLE_SCHEM and PKTABLE_NAME (1 to 3).
        return catalogQuery(11, new int[] {1, 2, 3}, new Object[] {catalog, schema, table});
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
                                       String foreignCatalog, String foreignSchema,
                                       String foreignTable) throws SQLException
    {
        // The parent table goes with the primary-key columns 1 to 3 and the foreign table with
        // columns 5 to 7, in the same layout the two key calls above use.
        return catalogQuery(10, new int[] {1, 2, 3, 5, 6, 7},
                new Object[] {parentCatalog, parentSchema, parentTable,
                              foreignCatalog, foreignSchema, foreignTable});
    }

    public ResultSet getTypeInfo() throws SQLException
    {
        // Built in memory. The fact sheet's type list is read through a ColumnInfoCursor against
        // the 18 columns of slot 3.
        return builtResult(3, new ColumnInfoCursor(info.getTypeInfo(null)));
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique,
                                  boolean approximate) throws SQLException
    {
        // unique and approximate are boxed so they fit the Object array with the name arguments.
        return catalogQuery(13, new int[] {1, 2, 3, 4, 5},
                new Object[] {catalog, schema, table, Boolean.valueOf(unique),
                              Boolean.valueOf(approximate)});
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern,
                             int[] types) throws SQLException
    {
        // The int[] of type codes is passed as the value for column 4, just as given.
        return catalogQuery(17, new int[] {1, 2, 3, 4},
                new Object[] {catalog, schemaPattern, typeNamePattern, types});
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
        throws SQLException
    {
        // Functions use slot 23; their columns, through getFunctionColumns, use slot 24.
        return catalogQuery(23, new int[] {1, 2, 3},
                new Object[] {catalog, schemaPattern, functionNamePattern});
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern,
                                        String functionNamePattern, String columnNamePattern)
        throws SQLException
    {
        return catalogQuery(24, new int[] {1, 2, 3, 4},
                new Object[] {catalog, schemaPattern, functionNamePattern, columnNamePattern});
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
        throws SQLException
    {
        // Always fails with the unsupported-method error; the null return is never reached.
        // getSuperTables, getAttributes and getPseudoColumns work the same way.
        unsupported("getSuperTypes");
        return null;
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        unsupported("getSuperTables");
        return null;
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
                                   String attributeNamePattern) throws SQLException
    {
        unsupported("getAttributes");
        return null;
    }

    /**
     * The client information names the connection takes, with the longest value each keeps (null
     * where there is no limit) and the fact sheet's description of each; no default is known.
     */
    public ResultSet getClientInfoProperties() throws SQLException
    {
        RowSource rows = new RowSource();
        // The length getters are listed in the same order as the names below, and i walks both
        // arrays together.
        int[] lengths = {getClientApplicationNameLength(), getClientAccountingInfoLength(),
                         getClientHostNameLength(), getClientUserLength(), getClientProgramIDLength()};
        int i = 0;
        for (String name : new String[] {"ApplicationName", "ClientAccountingInfo", "ClientHostName",
                                         "ClientUser", "ProgramID"})
        {
            ColumnInfo2 row = new ColumnInfo2();
            row.label = name;
            // Every length getter in this class returns 0, so all five rows currently carry a null
            // MAX_LEN.
            row.length = lengths[i] == 0 ? null : Integer.valueOf(lengths[i]);
            i++;
            // Each description is looked up in the fact sheet by the property's name.
            row.description = info.getPropertyDescription(name);
            rows.add(row);
        }
        // Five rows in the order of the names array, described by slot 21.
        return builtResult(21, new RowValueAccessor(rows));
    }

    // The longest value each client information field keeps; 0 where the driver sets no limit.
    public int getClientApplicationNameLength() throws SQLException
    {
        return 0;
    }

    public int getClientHostNameLength() throws SQLException
    {
        return 0;
    }

    public int getClientUserLength() throws SQLException
    {
        return 0;
    }

    public int getClientActionLength() throws SQLException
    {
        // The action, ID and module lengths are not among the five names reported by
        // getClientInfoProperties.
        return 0;
    }

    public int getClientIDLength() throws SQLException
    {
        return 0;
    }

    public int getClientModuleLength() throws SQLException
    {
        return 0;
    }

    public int getClientProgramIDLength() throws SQLException
    {
        return 0;
    }

    public int getClientAccountingInfoLength() throws SQLException
    {
        return 0;
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
                                      String columnNamePattern) throws SQLException
    {
        unsupported("getPseudoColumns");
        return null;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Wrapper checks are left to the shared WrapperSupport helper, with this object as the
        // candidate.
        return WrapperSupport.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperSupport.unwrapChecked(iface, this);
    }

    // ------------------------------ the fact sheet ------------------------------

    public boolean allProceduresAreCallable() throws SQLException
    {
        // Each flag in this part reads one Boolean field of the fact sheet, and a field left null
        // answers false.
        return flag(info.allProceduresCallable);
    }

    public boolean allTablesAreSelectable() throws SQLException
    {
        return flag(info.allTablesSelectable);
    }

    public boolean nullsAreSortedHigh() throws SQLException
    {
        return flag(info.nullsSortedHigh);
    }

    public boolean nullsAreSortedLow() throws SQLException
    {
        return flag(info.nullsSortedLow);
    }

    public boolean nullsAreSortedAtStart() throws SQLException
    {
        return flag(info.nullsSortedAtStart);
    }

    public boolean nullsAreSortedAtEnd() throws SQLException
    {
        return flag(info.nullsSortedAtEnd);
    }

    public boolean usesLocalFiles() throws SQLException
    {
        return flag(info.usesLocalFiles);
    }

    public boolean usesLocalFilePerTable() throws SQLException
    {
        return flag(info.usesLocalFilePerTable);
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException
    {
        return flag(info.supportsMixedCaseIdentifiers);
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException
    {
        return flag(info.storesUpperCaseIdentifiers);
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException
    {
        return flag(info.storesLowerCase);
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException
    {
        return flag(info.storesMixedCase);
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
    {
        return flag(info.supportsMixedCaseQuotedIdentifiers);
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
    {
        return flag(info.storesUpperCase);
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
    {
        return flag(info.storesLowerCaseQuotedIdentifiers);
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
    {
        return flag(info.storesMixedQuoted);
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException
    {
        return flag(info.supportsAlterTable);
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException
    {
        return flag(info.supportsAlterTableWithDropColumn);
    }

    public boolean supportsColumnAliasing() throws SQLException
    {
        return flag(info.supportsColumnAliasing);
    }

    public boolean nullPlusNonNullIsNull() throws SQLException
    {
        return flag(info.nullPlusNonNullIsNull);
    }

    public boolean supportsTableCorrelationNames() throws SQLException
    {
        return flag(info.supportsTableCorrelationNames);
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException
    {
        return flag(info.supportsDifferentTableCorrelationNames);
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException
    {
        return flag(info.supportsOrderByRelated);
    }

    public boolean supportsOrderByUnrelated() throws SQLException
    {
        return flag(info.supportsOrderByUnrelated);
    }

    public boolean supportsGroupBy() throws SQLException
    {
        return flag(info.supportsGroupBy);
    }

    public boolean supportsGroupByUnrelated() throws SQLException
    {
        return flag(info.supportsGroupByUnrelated);
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException
    {
        return flag(info.supportsGroupByBeyondSelect);
    }

    public boolean supportsLikeEscapeClause() throws SQLException
    {
        return flag(info.supportsLikeEscape);
    }

    public boolean supportsMultipleResultSets() throws SQLException
    {
        // Reads the same field as supportsMultipleOpenResults, so the two answers always agree.
        return flag(info.supportsMultipleOpenResults);
    }

    public boolean supportsMultipleTransactions() throws SQLException
    {
        return flag(info.supportsMultipleTransactions);
    }

    public boolean supportsNonNullableColumns() throws SQLException
    {
        return flag(info.supportsNonNullableColumns);
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException
    {
        return flag(info.supportsMinimumSql);
    }

    public boolean supportsCoreSQLGrammar() throws SQLException
    {
        return flag(info.supportsCoreGrammar);
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException
    {
        return flag(info.supportsExtendedGrammar);
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException
    {
        return flag(info.supportsAnsi92Entry);
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException
    {
        return flag(info.supportsAnsi92Intermediate);
    }

    public boolean supportsANSI92FullSQL() throws SQLException
    {
        return flag(info.supportsAnsi92Full);
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException
    {
        return flag(info.supportsIntegrityEnhancement);
    }

    public boolean supportsOuterJoins() throws SQLException
    {
        return flag(info.supportsOuterJoins);
    }

    public boolean supportsFullOuterJoins() throws SQLException
    {
        return flag(info.supportsOuterJoinsFull);
    }

    public boolean supportsLimitedOuterJoins() throws SQLException
    {
        return flag(info.supportsLimitedOuterJoins);
    }

    public boolean isCatalogAtStart() throws SQLException
    {
        return flag(info.supportsCatalogsAtStart);
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException
    {
        return flag(info.supportsSchemasInDml);
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException
    {
        return flag(info.supportsSchemasInProcedures);
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException
    {
        return flag(info.supportsSchemasInTableDefs);
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException
    {
        // Reads the table-definitions field, so this answer always equals
        // supportsSchemasInTableDefinitions.
        return flag(info.supportsSchemasInTableDefs);
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
    {
        return flag(info.supportsSchemasInPrivileges);
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException
    {
        return flag(info.supportsCatalogsInDml);
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException
    {
        return flag(info.supportsCatalogsInProcedures);
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException
    {
        return flag(info.supportsCatalogsInTableDefs);
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException
    {
        // Reads the table-definitions field, so this answer always equals
        // supportsCatalogsInTableDefinitions.
        return flag(info.supportsCatalogsInTableDefs);
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
    {
        return flag(info.supportsCatalogsInPrivileges);
    }

    public boolean supportsPositionedDelete() throws SQLException
    {
        return flag(info.supportsPositionedDelete);
    }

    public boolean supportsPositionedUpdate() throws SQLException
    {
        return flag(info.supportsPositionedUpdate);
    }

    public boolean supportsSelectForUpdate() throws SQLException
    {
        return flag(info.supportsSelectForUpdate);
    }

    public boolean supportsStoredProcedures() throws SQLException
    {
        return flag(info.supportsStoredProcs);
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException
    {
        return flag(info.supportsSubqueriesInComparisons);
    }

    public boolean supportsSubqueriesInExists() throws SQLException
    {
        return flag(info.supportsSubqueriesInExists);
    }

    public boolean supportsSubqueriesInIns() throws SQLException
    {
        return flag(info.supportsSubqueriesInIns);
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException
    {
        // Reads the comparisons field, so this answer always equals
        // supportsSubqueriesInComparisons.
        return flag(info.supportsSubqueriesInComparisons);
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException
    {
        return flag(info.supportsCorrelatedSubqueries);
    }

    public boolean supportsUnion() throws SQLException
    {
        return flag(info.supportsUnion);
    }

    public boolean supportsUnionAll() throws SQLException
    {
        return flag(info.supportsUnionAll);
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException
    {
        return flag(info.supportsOpenCursorsAcrossCommit);
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException
    {
        // Reads the across-commit field, so both cursor answers always agree.
        return flag(info.supportsOpenCursorsAcrossCommit);
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException
    {
        return flag(info.supportsOpenStatementsAcrossCommit);
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException
    {
        // Reads the across-commit field, so both statement answers always agree.
        return flag(info.supportsOpenStatementsAcrossCommit);
    }

    public boolean supportsTransactions() throws SQLException
    {
        return flag(info.supportsTransactions);
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
    {
        return flag(info.supportsDataDefinitionAndDataManipulation);
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException
    {
        return flag(info.supportsTransactionsDml);
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException
    {
        return flag(info.supportsTransactionsDdl);
    }

    public boolean supportsBatchUpdates() throws SQLException
    {
        return flag(info.supportsBatchUpdates);
    }

    public boolean supportsSavepoints() throws SQLException
    {
        return flag(info.supportsSavepoints);
    }

    public boolean supportsNamedParameters() throws SQLException
    {
        return flag(info.supportsNamedParameters);
    }

    public boolean supportsMultipleOpenResults() throws SQLException
    {
        return flag(info.supportsMultipleOpenResults);
    }

    public boolean supportsGetGeneratedKeys() throws SQLException
    {
        return flag(info.supportsGetGeneratedKeys);
    }

    public boolean supportsStatementPooling() throws SQLException
    {
        return flag(info.supportsStatementPooling);
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
    {
        return flag(info.supportsStoredFunctions);
    }

    public boolean locatorsUpdateCopy() throws SQLException
    {
        return flag(info.supportsLocators);
    }

    public boolean supportsConvert() throws SQLException
    {
        return flag(info.supportsConvert);
    }

    public int getMaxBinaryLiteralLength() throws SQLException
    {
        // Each limit in this part reads one Integer field of the fact sheet. A field left null
        // answers 0, which in JDBC means no limit or an unknown one.
        return number(info.maxBinaryLiteralLength);
    }

    public int getMaxCharLiteralLength() throws SQLException
    {
        return number(info.maxCharLiteralLength);
    }

    public int getMaxColumnNameLength() throws SQLException
    {
        return number(info.maxColumnNameLength2);
    }

    public int getMaxColumnsInGroupBy() throws SQLException
    {
        return number(info.maxColumnsInGroupBy);
    }

    public int getMaxColumnsInIndex() throws SQLException
    {
        return number(info.maxColumnsInIndex);
    }

    public int getMaxColumnsInOrderBy() throws SQLException
    {
        return number(info.maxColumnsInOrderBy);
    }

    public int getMaxColumnsInSelect() throws SQLException
    {
        return number(info.maxColumnsInSelect);
    }

    public int getMaxColumnsInTable() throws SQLException
    {
        return number(info.maxColumnsInTable);
    }

    public int getMaxConnections() throws SQLException
    {
        return number(info.maxConnections);
    }

    public int getMaxCursorNameLength() throws SQLException
    {
        return number(info.maxCursorNameLength);
    }

    public int getMaxIndexLength() throws SQLException
    {
        return number(info.maxIndexLength);
    }

    public int getMaxSchemaNameLength() throws SQLException
    {
        return number(info.maxSchemaNameLength2);
    }

    public int getMaxProcedureNameLength() throws SQLException
    {
        return number(info.maxProcedureNameLength);
    }

    public int getMaxCatalogNameLength() throws SQLException
    {
        return number(info.maxCatalogNameLength);
    }

    public int getMaxRowSize() throws SQLException
    {
        return number(info.maxRowSize);
    }

    public int getMaxStatementLength() throws SQLException
    {
        return number(info.maxStatementLength);
    }

    public int getMaxStatements() throws SQLException
    {
        // Reads maxConnections, the same field getMaxConnections reports.
        return number(info.maxConnections);
    }

    public int getMaxTableNameLength() throws SQLException
    {
        return number(info.maxTableNameLength2);
    }

    public int getMaxTablesInSelect() throws SQLException
    {
        return number(info.maxTablesInSelect);
    }

    public int getMaxUserNameLength() throws SQLException
    {
        return number(info.maxIdentifierLength);
    }

    public int getDefaultTransactionIsolation() throws SQLException
    {
        return number(info.defaultTransactionIsolation);
    }

    public int getDatabaseMajorVersion() throws SQLException
    {
        // Answers 0 when the fact sheet holds no major version; the minor version works the same
        // way.
        return number(info.majorVersion);
    }

    public int getDatabaseMinorVersion() throws SQLException
    {
        return number(info.minorVersion);
    }

    public String getIdentifierQuoteString() throws SQLException
    {
        // Each text in this part reads one String field of the fact sheet, and a field left null
        // answers "".
        return text(info.identifierQuoteString);
    }

    public String getSQLKeywords() throws SQLException
    {
        return text(info.sqlKeywords);
    }

    public String getNumericFunctions() throws SQLException
    {
        return text(info.numericFunctions);
    }

    public String getStringFunctions() throws SQLException
    {
        return text(info.stringFunctions);
    }

    public String getSystemFunctions() throws SQLException
    {
        return text(info.systemFunctions);
    }

    public String getTimeDateFunctions() throws SQLException
    {
        return text(info.timeDateFunctions);
    }

    public String getSearchStringEscape() throws SQLException
    {
        return text(info.searchStringEscape);
    }

    public String getExtraNameCharacters() throws SQLException
    {
        return text(info.extraNameCharacters);
    }

    public String getSchemaTerm() throws SQLException
    {
        // A fixed word, not taken from the fact sheet; getCatalogTerm is fixed the same way.
        return "owner";
    }

    public String getProcedureTerm() throws SQLException
    {
        return text(info.procedureTerm);
    }

    public String getCatalogTerm() throws SQLException
    {
        return "database";
    }

    public String getCatalogSeparator() throws SQLException
    {
        return text(info.catalogSeparator);
    }
}
