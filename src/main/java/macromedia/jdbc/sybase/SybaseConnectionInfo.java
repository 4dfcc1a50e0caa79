/*
 * Supplies connection-level metadata for the JDBC driver: capability flags, limits and keyword
 * lists, server attributes read over the protocol connection, a type-info table and the SQL text
 * behind query-based metadata result sets. The constructor stores the implementation connection
 * and then runs sp_server_info through a ChunkedSender, so attributes such as product name, cursor
 * support and case sensitivity are set as soon as the object exists. initialize lets the
 * superclass set its defaults and then overwrites them, deriving identifier limits and version
 * numbers from the server version the connection reports. buildMetaDataQuery turns a request code
 * and its ParameterValues into a procedure call or catalog query, using quoteLiteral for values
 * and catalogPrefix with quoteIdentifier to qualify the call with a database, and then removes or
 * clears the parameter values it read.
 */
package macromedia.jdbc.sybase;

import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.jdbc.sybasebase.ColumnDescriptor;
import macromedia.jdbc.sybasebase.ColumnDescriptorList;
import macromedia.jdbc.sybasebase.ConnectionInfo;
import macromedia.jdbc.sybasebase.IntList;
import macromedia.jdbc.sybasebase.ParameterValues;
import macromedia.jdbc.sybasebase.ProtocolBase;
import macromedia.jdbc.sybasebase.StringHolder;
import macromedia.jdbc.sybase.tds.ChunkedSender;

// Connection Level Information
public class SybaseConnectionInfo extends ConnectionInfo
{
    private static String footprint = "$Revision$";
    /**
     * Shared zero used for every limit set to 0 in initialize; in JDBC metadata a maximum of 0
     * means the limit is unknown or absent.
     */
    static final Integer zero = new Integer(0);
    /**
     * Static, so all instances share one value; initialize sets it back to null whenever any
     * instance initializes.
     */
    static ColumnDescriptorList typeInfoCache;
    /**
     * Source of the server version, feature flags and protocol objects used by every server round
     * trip in this class; the constructor sets it before loadServerInfo needs it.
     */
    SybaseImplConnection implConnection = null;

    /**
     * implConnection is assigned before loadServerInfo because that method sends sp_server_info
     * over implConnection's protocol objects; an SQLException from the query leaves the
     * constructor, so no instance is created when the attributes cannot be read.
     */
    public SybaseConnectionInfo(SybaseImplConnection implConnection) throws SQLException
    {
        this.implConnection = implConnection;
        loadServerInfo();
    }

    /**
     * Calls super.initialize first so that each assignment below replaces a generic default; the
     * method reads implConnection, so it needs an instance built through the constructor.
     */
    @Override
    public void initialize(BaseConnection connection) throws SQLException
    {
        super.initialize(connection);
        nullSortOrder = new Integer(1);
        usesLocalFiles = Boolean.FALSE;
        nullsSortedHigh = Boolean.FALSE;
        nullsSortedLow = Boolean.TRUE;
        nullsSortedAtStart = Boolean.FALSE;
        nullsSortedAtEnd = Boolean.FALSE;
        storesLowerCase = Boolean.TRUE;
        storesMixedCase = Boolean.FALSE;
        storesUpperCase = Boolean.FALSE;
        storesLowerQuoted = Boolean.FALSE;
        storesMixedQuoted = Boolean.FALSE;
        // Keyword and function lists are single comma-separated strings with no spaces between
        // entries.
        sqlKeywords = new String("arith_overflow,break,browse,bulk,char_convert,checkpoint,clustered,commit,compute,confirm,controlrow,data_pgs,database,dbcc,disk,dummy,dump,endtran,errlvl,errorexit,exit,fillfactor,holdlock,identity_insert,if,kill,lineno,load,mirror,mirrorexit,noholdlock,nonclustered,numeric_truncation,offsets,once,over,perm,permanent,plan,print,proc,processexit,raiserror,read,readtext,reconfigure,replace,reserved_pgs,return,role,rowcnt,rowcount,rule,save,setuser,shared,shutdown,some,statistics,stripe,syb_identity,syb_restree,syb_terminate,temp,textsize,tran,trigger,truncate,tsequal,used_pgs,user_option,waitfor,while,writetext");
        numericFunctions = new String("abs,acos,asin,atan,atan2,ceiling,cos,cot,degrees,exp,floor,log,log10,mod,pi,power,radians,rand,round,sign,sin,sqrt,tan");
        stringFunctions = new String("ascii,char,concat,difference,insert,left,length,lcase,locate,ltrim,repeat,right,rtrim,soundex,space,substring,ucase");
        systemFunctions = new String("database,ifnull,user");
        timeDateFunctions = new String("curdate,curtime,dayname,dayofmonth,dayofweek,dayofyear,hour,minute,month,monthname,now,quarter,timestampadd,timestampdiff,second,week,year");
        supportsColumnAliasing = Boolean.TRUE;
        supportsConvert = Boolean.TRUE;
        supportsOrderByUnrelated = Boolean.TRUE;
        supportsGroupBy = Boolean.FALSE;
        supportsGroupByUnrelated = Boolean.TRUE;
        supportsLikeEscape = Boolean.FALSE;
        supportsMultipleTransactions = Boolean.TRUE;
        supportsNonNullableColumns = Boolean.TRUE;
        supportsOuterJoins = Boolean.TRUE;
        supportsSchemasInDml = Boolean.FALSE;
        supportsSelectForUpdate = Boolean.TRUE;
        supportsUnion = Boolean.TRUE;
        supportsUnionAll = Boolean.TRUE;
        supportsOpenCursorsAcrossCommit = Boolean.TRUE;
        supportsOpenStatementsAcrossCommit = Boolean.FALSE;
        supportsCorrelatedSubqueries = Boolean.TRUE;
        supportsExistsSubqueries = Boolean.FALSE;
        supportsInSubqueries = Boolean.FALSE;
        supportsSubqueriesInComparisons = Boolean.TRUE;
        supportsSubqueriesInExists = Boolean.FALSE;
        supportsSubqueriesInIns = Boolean.TRUE;
        supportsTableCorrelationNames = Boolean.TRUE;
        supportsDifferentTableCorrelationNames = Boolean.TRUE;
        supportsIntegrityEnhancement = Boolean.TRUE;
        supportsPositionedDelete = Boolean.TRUE;
        supportsPositionedUpdate = Boolean.TRUE;
        supportsOuterJoinsLeft = Boolean.TRUE;
        supportsOuterJoinsFull = Boolean.TRUE;
        supportsNamedParameters = Boolean.TRUE;
        supportsBatchUpdates = Boolean.TRUE;
        supportsSetTransactionLevel = Boolean.TRUE;
        supportsMultipleOpenResults = Boolean.TRUE;
        supportsGetGeneratedKeys = Boolean.TRUE;
        supportsLocators = Boolean.FALSE;
        supportsStoredFunctions = Boolean.FALSE;
        supportsStatementPooling = Boolean.FALSE;
        supportsDataDefinitionAndDataManipulation = Boolean.FALSE;
        supportsCatalogsInDml = Boolean.TRUE;
        supportsCatalogsInTableDefs = Boolean.TRUE;
        supportsSchemasInTableDefs = Boolean.TRUE;
        supportsCatalogsInPrivileges = Boolean.TRUE;
        supportsSchemasInPrivileges = Boolean.TRUE;
        supportsCatalogsInProcedures = Boolean.TRUE;
        supportsSchemasInProcedures = Boolean.TRUE;
        supportsCatalogsAtStart = Boolean.TRUE;
        supportsStoredProcedureCalls = Boolean.FALSE;
        supportsTransactionsDdl = Boolean.FALSE;
        supportsFullOuterJoinsDml = Boolean.TRUE;
        supportsSchemasAtStart = Boolean.FALSE;
        // These limits are fixed numbers and are not read from the server; zero marks a limit as
        // unknown or absent.
        maxBinaryLiteralLength = zero;
        maxCharLiteralLength = zero;
        maxCatalogNameLength = new Integer(16);
        maxColumnNameLength = new Integer(16);
        maxColumnsInGroupBy = zero;
        maxColumnsInIndex = new Integer(250);
        maxColumnsInSelect = new Integer(256);
        maxColumnsInTable = zero;
        maxCursorNameLength = new Integer(255);
        maxIndexLength = new Integer(255);
        maxSchemaNameLength = new Integer(30);
        maxColumnsInOrderBy = zero;
        maxProcedureNameLength = new Integer(255);
        maxRowSize = new Integer(30);
        maxStatementLength = new Integer(30);
        maxConnections = new Integer(30);

        // Servers from version 15 on allow longer identifiers
        if (implConnection.getServerVersion2() >= 15.0F)
        {
            maxColumnNameLength2 = new Integer(255);
            maxIdentifierLength = new Integer(255);
            maxSchemaNameLength2 = new Integer(255);
        }
        else
        {
            maxSchemaNameLength2 = new Integer(30);
            maxColumnNameLength2 = new Integer(30);
            maxIdentifierLength = new Integer(30);
        }

        // Identifiers are quoted with the double quote that quoteIdentifier also uses, and
        // extraNameCharacters lists the same $#@ that quoteIdentifier leaves unquoted.
        identifierQuoteString = "\"";
        procedureTerm = "stored procedure";
        catalogSeparator = ".";
        searchStringEscape = "\\";
        extraNameCharacters = "$#@";
        supportsGroupByBeyondSelect = Boolean.TRUE;
        supportsAlterTable = Boolean.TRUE;
        supportsLimitedOuterJoins = Boolean.TRUE;
        supportsMinimumSql = Boolean.TRUE;
        supportsCoreSql = Boolean.TRUE;
        this.supportsEscapeSyntax = Boolean.TRUE;
        allProceduresCallable = Boolean.FALSE;
        allTablesSelectable = Boolean.FALSE;
        nullPlusNonNullIsNull = Boolean.FALSE;
        usesLocalFilePerTable = Boolean.FALSE;
        supportsMixedCaseIdentifiers = Boolean.FALSE;
        supportsMixedCaseQuotedIdentifiers = Boolean.FALSE;
        storesUpperCaseIdentifiers = Boolean.FALSE;
        storesLowerCaseQuotedIdentifiers = Boolean.FALSE;
        supportsAlterTableWithDropColumn = Boolean.FALSE;
        supportsTransactions = Boolean.FALSE;
        supportsTransactionsDml = Boolean.FALSE;
        supportsBatchDml = Boolean.FALSE;
        supportsResultSetHoldability = Boolean.FALSE;
        supportsPreparedStatements = Boolean.FALSE;
        supportsStoredProcedureResults = Boolean.FALSE;
        supportsSchemaStatement = Boolean.FALSE;

        supportsLike = Boolean.FALSE;

        supportsGroupByIndex = Boolean.FALSE;

        supportsOrderByRelated = Boolean.FALSE;
        supportsUnicodeLiterals = Boolean.FALSE;

        supportsReadOnly = Boolean.FALSE;
        supportsSetQuoted = Boolean.FALSE;

        supportsAnsi92Entry = Boolean.FALSE;
        supportsAnsi92Intermediate = Boolean.FALSE;
        supportsAnsi92Full = Boolean.FALSE;

        supportsIntegrity = Boolean.FALSE;
        supportsSqlGrammar = Boolean.FALSE;
        supportsCoreGrammar = Boolean.FALSE;
        supportsExtendedGrammar = Boolean.FALSE;
        supportsExtendedSqlEscapes = Boolean.FALSE;

        usesMetaDataFromServer = Boolean.FALSE;

        lowercaseDefault = Boolean.FALSE;

        supportsOpenCursorsHoldable = Boolean.TRUE;
        supportsStoredProcedureCalls = Boolean.TRUE;
        supportsTransactionsDdl = Boolean.TRUE;
        supportsResultSetTypes = Boolean.TRUE;
        supportsResultSetConcurrencies = Boolean.TRUE;

        supportsBlobLocators = Boolean.FALSE;

        supportsClobLocators = Boolean.FALSE;

        supportsRefCursors = Boolean.FALSE;

        supportsSavepointsRollback = Boolean.TRUE;

        supportsNamedParametersCall = Boolean.TRUE;

        supportsAutoGeneratedKeys = Boolean.TRUE;

        supportsUpdatableConcurrency = Boolean.TRUE;
        // Strictly greater than 11.5: a server reporting exactly 11.5 gets FALSE, one reporting
        // 12.0 gets TRUE.
        if (implConnection.getServerVersion2() > (float) 11.5)
        {
            supportsCatalogAnyColumnMap = Boolean.TRUE;
        }
        else
        {
            supportsCatalogAnyColumnMap = Boolean.FALSE;
        }
        // Splits the float's decimal text at the dot: 15.7F prints as "15.7", giving majorVersion
        // 15 and minorVersion 7, and 15.0F prints as "15.0", giving minor 0. Float.toString writes
        // plain decimal text with a dot for values from 0.001 up to 10 million.
        String sversion = Float.toString(implConnection.getServerVersion2());
        int dotLoc = sversion.indexOf(".");
        majorVersion = new Integer(sversion.substring(0, dotLoc));
        minorVersion = new Integer(sversion.substring(dotLoc + 1));
        // Drops any type table kept by an earlier initialization; being static, the field is
        // cleared for all instances.
        typeInfoCache = null;

        // maxIndexNameLength and maxTableNameLength2 share this one Integer, which stays 30 for
        // every server version, unlike maxIdentifierLength above.
        defaultIdentifierLength = new Integer(30);
        maxIndexNameLength = defaultIdentifierLength;
        maxTableNameLength2 = defaultIdentifierLength;
        // 2 equals java.sql.Connection.TRANSACTION_READ_COMMITTED.
        defaultTransactionIsolation = new Integer(2);
    }

    /**
     * Runs sp_server_info and copies selected attributes into fields, keyed on the integer in
     * column 1, with the value taken from column 3. Attribute ids not handled by the switch are
     * skipped, so their fields keep the values they already had.
     */
    final void loadServerInfo() throws SQLException
    {
        ChunkedSender cs = new ChunkedSender(implConnection.tdsConnection, implConnection.tdsBuffer, implConnection.tdsContext, "sp_server_info");
        // processResponse runs before the row loop, and processRows is then called once per row;
        // the loop ends when it returns false.
        cs.cancelQuery();
        cs.setTdsVersion(1);
        cs.processResponse(null);

        Integer attributeId;
        String v1;
        String v2;
        while (cs.processRows(null))
        {
            attributeId = (Integer)cs.getValue(1, Types.INTEGER);
            v1 = (String)cs.getValue(2, 10);
            v2 = (String)cs.getValue(3, 10);
            switch (attributeId.intValue())
            {
                case 1:
                    // With alternateProductInfo set, productName is not taken from here;
                    // initializeForDatasource takes it from the version string instead.
                    if (!implConnection.alternateProductInfo)
                        productName = v2;
                    break;

                case 10:
                    serverVersionName = v2;
                    break;

                case 20:
                    // Only the exact string Y counts as true; any other value, lowercase y
                    // included, gives FALSE. Attributes 22, 104 and 108 follow the same rule.
                    if (v2.compareTo("Y") == 0)
                        supportsCursors = Boolean.TRUE;
                    else
                        supportsCursors = Boolean.FALSE;
                    break;

                case 22:
                    if (v2.compareTo("Y") == 0)
                        supportsStoredProcs = Boolean.TRUE;
                    else
                        supportsStoredProcs = Boolean.FALSE;
                    break;

                case 101:
                    charsetName = v2;
                    break;

                case 104:
                    if (v2.compareTo("Y") == 0)
                        supportsInnerJoins = Boolean.TRUE;
                    else
                        supportsInnerJoins = Boolean.FALSE;
                    break;

                case 105:
                    // Parsed with new Integer, so a non-numeric value throws NumberFormatException
                    // out of loadServerInfo and out of the constructor.
                    maxIdLength = new Integer(v2);
                    break;

                case 108:
                    if (v2.compareTo("Y") == 0)
                        supportsSavepoints = Boolean.TRUE;
                    else
                        supportsSavepoints = Boolean.FALSE;
                    break;

                case 110:
                    // The two case flags are always set as opposites: Y makes the server case
                    // sensitive, anything else case insensitive.
                    if (v2.compareTo("Y") == 0)
                    {
                        caseSensitiveFlag = Boolean.TRUE;
                        caseInsensitiveFlag = Boolean.FALSE;
                    }
                    else
                    {
                        caseSensitiveFlag = Boolean.FALSE;
                        caseInsensitiveFlag = Boolean.TRUE;
                    }
                    break;
            }
        }
        // Runs once the row loop is done; getCurrentUser finishes its query the same way.
        cs.resetAfterError();
    }

    @Override
    public void initializeForDatasource(int datasourceType) throws SQLException
    {
        ChunkedSender cs;
        switch (datasourceType)
        {
            case 8:
            case 9:
                cs = new ChunkedSender(implConnection.tdsConnection, implConnection.tdsBuffer, implConnection.tdsContext, "select @@version");
                cs.cancelQuery();
                cs.setTdsVersion(1);
                cs.processResponse(null);
                cs.processRows(null);
                fullVersion = (String)cs.getValue(1, 10);

                // The product name is the part of the version string before the first '/'
                String rollupstring = (String)cs.getValue(1, 10);
                // Example: a version string Name/1.0/rest yields productName Name. This only
                // happens with alternateProductInfo set, which is exactly the case where
                // loadServerInfo did not set productName.
                if (implConnection.alternateProductInfo)
                    productName = rollupstring.substring(0, rollupstring.indexOf((int)'/'));
                break;

            case 101:
            case 158:
                return;

            default:
                break;
        }
    }

    /**
     * Compare two Driver Datatypes.
     */
    @Override
    public boolean isCompatibleType(int dataType, int parmType) throws SQLException
    {
        // Returns true for equal types and for any pair in which neither side is TIME, DATE,
        // TIMESTAMP, LONGVARCHAR, LONGNVARCHAR or LONGVARBINARY; only pairs that involve one of
        // those go through the table below, keyed on dataType. The numbers are java.sql.Types
        // values: -16 LONGNVARCHAR, -1 LONGVARCHAR, -15 NCHAR, -9 NVARCHAR, 1 CHAR, 12 VARCHAR, -4
        // LONGVARBINARY, -3 VARBINARY, -2 BINARY, 91 DATE, 92 TIME, 93 TIMESTAMP.
        boolean ok;
        if (dataType == parmType)
            ok = true;
        else if ((dataType == Types.TIME || dataType == Types.DATE || dataType == Types.TIMESTAMP || dataType == Types.LONGVARCHAR || dataType == Types.LONGNVARCHAR || dataType == Types.LONGVARBINARY || parmType == Types.TIME || parmType == Types.DATE || parmType == Types.TIMESTAMP || parmType == Types.LONGVARCHAR || parmType == Types.LONGNVARCHAR || parmType == Types.LONGVARBINARY))
            switch (dataType)
            {
                // Long character columns accept only the four character types as parameters; a
                // LONGVARCHAR column with a DATE parameter gives false.
                case -16:
                case -1:
                    switch (parmType)
                    {
                        case -15:
                        case -9:
                        case 1:
                        case 12:
                            ok = true;
                            break;

                        default:
                            ok = false;
                            break;
                    }
                    break;

                // Character columns accept every parameter type that reaches this switch; example:
                // a VARCHAR column with a TIMESTAMP parameter gives true.
                case -15:
                case -9:
                case 1:
                case 12:
                    ok = true;
                    break;

                // Long binary columns accept BINARY and VARBINARY parameters only; a LONGVARBINARY
                // column with a VARCHAR parameter gives false.
                case -4:
                    switch (parmType)
                    {
                        case -2:
                        case -3:
                            ok = true;
                            break;

                        default:
                            ok = false;
                            break;
                    }
                    break;

                // BINARY and VARBINARY columns accept long binary parameters and the three
                // date/time types.
                case -3:
                case -2:
                    switch (parmType)
                    {
                        case -4:
                        case 92:
                        case 93:
                        case 91:
                            ok = true;
                            break;

                        default:
                            ok = false;
                            break;
                    }
                    break;

                // Date/time columns accept character and short binary parameters; example:
                // TIMESTAMP with INTEGER falls to default and gives false.
                case 93:
                case 92:
                case 91:
                    switch (parmType)
                    {
                        case -9:
                        case -15:
                        case 12:
                        case 1:
                        case -2:
                        case -3:
                            ok = true;
                            break;

                        default:
                            ok = false;
                            break;
                    }
                    break;

                // Reached when only parmType is one of the special types and dataType is not
                // listed, as with an INTEGER column and a DATE parameter, giving false.
                default:
                    ok = false;
                    break;
            }
        else
            ok = true;
        return ok;
    }

    // For query-based result sets, build the query to send to the server
    @Override
    protected String buildMetaDataQuery(int which, ParameterValues params, IntList LiteralDesc) throws SQLException
    {
        // Each request code picks one query form, and the names are read from params by column
        // position; a code without a case leaves sqlMeta null. After the switch, the parameter
        // values are removed or cleared as described at the end.
        String sp = ",";
        // Sent in place of a procedure call when a required name is an empty string, so the
        // request ends in a server error rather than a query.
        String nullSP = "This is a bogus statement designed to generate a server error.";
        String sqlMeta = null;
        // Set only when case 1 drops a table type list that is too long.
        boolean doCleanup = false;
        switch (which)
        {
            case 1:
                String ctname = (String)params.getValueForColumn(1);
                String schem = (String)params.getValueForColumn(2);
                String tname = (String)params.getValueForColumn(3);
                String[] tt = (String[])params.getValueForColumn(4);
                // An empty string for the catalog or table name gives nullSP, while a null for
                // either one is passed on as the SQL null keyword.
                if ((ctname != null && ctname.length() == 0) || (tname != null && tname.length() == 0))
                    sqlMeta = nullSP;
                else
                {
                    // alternateMetaData selects the sp_jdbc_ procedure. Arguments go table,
                    // schema, catalog, types; quoteLiteral treats table and schema as search
                    // patterns and the catalog as a plain literal.
                    if (implConnection.alternateMetaData)
                        sqlMeta = catalogPrefix(ctname) + "sp_jdbc_tables ";
                    else
                        sqlMeta = catalogPrefix(ctname) + "sp_tables ";
                    sqlMeta += quoteLiteral(tname, true) + sp + quoteLiteral(schem, true) + sp + quoteLiteral(ctname, false) + sp;

                    if (tt == null)
                        sqlMeta += "null";
                    else
                    {
                        // Joins each type as a quoted literal, separated by commas:
                        // {"TABLE","VIEW"} becomes 'TABLE','VIEW', 14 characters, and is sent
                        // wrapped in double quotes.
                        String itt = new String();
                        int ttlen = tt.length;
                        for (int i = 0; i < ttlen; i++)
                        {
                            itt += quoteLiteral(tt[i], false);
                            if (i != ttlen - 1)
                                itt += sp;
                        }
                        // A type list that is too long is replaced by null
                        if (itt.length() <= (30 - 2))
                            sqlMeta += "\"" + itt + "\"";
                        else
                        {
                            // Example: {"TABLE","VIEW","SYSTEM TABLE"} joins to 7 + 1 + 6 + 1 + 14
                            // = 29 characters, more than the 28 allowed, so null is sent and
                            // doCleanup is set.
                            sqlMeta += "null";
                            doCleanup = true;
                        }
                    }
                }
                break;

            // The column lookup adds the column name as a fourth argument, processed as a pattern.
            case 2:
                ctname = (String)params.getValueForColumn(1);
                schem = (String)params.getValueForColumn(2);
                tname = (String)params.getValueForColumn(3);
                String colname = (String)params.getValueForColumn(4);
                if (implConnection.alternateMetaData)
                    sqlMeta = catalogPrefix(ctname) + "sp_jdbc_columns ";
                else
                    sqlMeta = catalogPrefix(ctname) + "sp_columns ";
                sqlMeta += quoteLiteral(tname, true) + sp + quoteLiteral(schem, true) + sp + quoteLiteral(ctname, false) + sp + quoteLiteral(colname, true);
                break;

            // The only case that accepts a null params. The value in column 2 becomes the catalog
            // prefix, and when it is missing or empty sp_tables runs in the current database.
            case 15:
                schem = null;
                if (params != null)
                    schem = (String)params.getValueForColumn(2);
                if (schem != null && schem.length() != 0)
                    sqlMeta = catalogPrefix(schem) + "sp_tables '', '%', '', null";
                else
                    sqlMeta = "sp_tables '', '%', '', null";
                break;

            // Procedure lookup: procedure name and schema are patterns, the catalog is a plain
            // literal.
            case 5:
                ctname = (String)params.getValueForColumn(1);
                schem = (String)params.getValueForColumn(2);
                String proname = (String)params.getValueForColumn(3);
                sqlMeta = catalogPrefix(ctname) + "sp_stored_procedures " + quoteLiteral(proname, true) + sp + quoteLiteral(schem, true) + sp + quoteLiteral(ctname, false);
                break;

            case 6:
                ctname = (String)params.getValueForColumn(1);
                schem = (String)params.getValueForColumn(2);
                String pname = (String)params.getValueForColumn(3);
                colname = (String)params.getValueForColumn(4);
                // The connection's sqlBuffer is created or emptied on every call, so afterwards it
                // holds only text fetched by this request, or nothing when the lookup below is
                // skipped or fails.
                if (implConnection.sqlBuffer == null)
                    implConnection.sqlBuffer = new StringBuilder(255);
                else
                    implConnection.sqlBuffer.setLength(0);

                // Fetch the text of the procedure into the connection's buffer
                if (implConnection.spColumnTypes == 1 && ((null != pname) && (pname.contains("%") == false)))
                {
                    // Runs only when spColumnTypes is 1 and a procedure name without a % wildcard
                    // is given; any exception inside, including a failed query, is absorbed and
                    // the parameter query below is still built.
                    try
                    {
                        StringBuilder query = new StringBuilder(255);
                        query.append("select a.text from syscomments a, sysobjects b where b.id = a.id and b.uid=user_id(");
                        // Without a schema, or with one containing %, user_id() is called with no
                        // argument; single quotes in the schema are doubled so the literal stays
                        // whole.
                        if ((null != schem) && (schem.contains("%") == false))
                            query.append('\'').append(schem.replace("'", "''")).append('\'');
                        query.append(") and b.name='");

                        // Strip the escape characters from the name
                        String strippedpname = new String();
                        int pnamelen = pname.length();

                        // Removes backslash escapes: each backslash is dropped and the next
                        // character kept, so my\_proc becomes my_proc, and a lone backslash at the
                        // end is kept.
                        for (int i = 0; i < pnamelen; i++)
                        {
                            char c = pname.charAt(i);

                            if (c == '\\' && i < pnamelen - 1)
                            {
                                strippedpname += pname.charAt(i + 1);
                                i++;
                            }
                            else
                            {
                                strippedpname += c;
                            }
                        }

                        String procname = strippedpname;

                        // A name of the form "name;n" selects procedure number n
                        int hpos = strippedpname.indexOf(";");
                        // Example: proc;2 queries the name proc with a.number=2, proc; queries
                        // proc with number 1, and a name without a semicolon also uses number 1. A
                        // non-numeric suffix makes parseInt throw, which the catch absorbs.
                        if (hpos != -1 && hpos != strippedpname.length() - 1)
                        {
                            String pnumstr = strippedpname.substring(hpos + 1);
                            query.append(strippedpname.substring(0, hpos).replace("'", "''")).append("' and a.number=").append(Integer.parseInt(pnumstr.trim()));
                        }
                        else
                        {
                            if (hpos == strippedpname.length() - 1)
                                procname = strippedpname.substring(0, hpos);

                            query.append(procname.replace("'", "''")).append("' and a.number=1");
                        }
                        // Every text row of the procedure is appended to sqlBuffer in the order
                        // the server returns the rows.
                        ChunkedSender cs = new ChunkedSender(implConnection.tdsConnection, implConnection.tdsBuffer, implConnection.tdsContext, query.toString());
                        cs.cancelQuery();
                        cs.processResponseWithMode((short) 1, null);

                        while (cs.processRows(null))
                            implConnection.sqlBuffer.append((String)cs.getValue(1, 10));
                    }
                    catch (Exception e)
                    {
                        // If got an exception, ignore it.  Sproc just won't be
                        // able to show any statement numbers.
                    }
                }

                // The sp_sproc_columns call is built whether the text lookup ran, succeeded or
                // failed; the procedure and column names are patterns.
                sqlMeta = catalogPrefix(ctname) + "sp_sproc_columns " + quoteLiteral(pname, true) + sp + quoteLiteral(schem, true) + sp + quoteLiteral(ctname, false) + sp + quoteLiteral(colname, true);
                break;

            // Special columns take their names from columns 9 to 11 with no pattern processing,
            // plus R as the fourth argument; an empty table name gives nullSP.
            case 7:
                ctname = (String)params.getValueForColumn(9);
                schem = (String)params.getValueForColumn(10);
                tname = (String)params.getValueForColumn(11);
                Integer scpIdent = (Integer)params.getValueForColumn(1);
                Boolean nullOk = (Boolean)params.getValueForColumn(12);
                if (tname != null && tname.length() != 0)
                    sqlMeta = catalogPrefix(ctname) + "sp_special_columns " + quoteLiteral(tname, false) + sp + quoteLiteral(schem, false) + sp + quoteLiteral(ctname, false) + sp + quoteLiteral("R", false);
                else
                    sqlMeta = nullSP;
                break;

            case 8:
                // Lists the names in the master database's sysdatabases table; no parameters are
                // read.
                sqlMeta = "select name from master.dbo.sysdatabases";
                break;

            // Column privileges need a non-empty table name; only the column name is processed as
            // a pattern.
            case 9:
                ctname = (String)params.getValueForColumn(1);
                schem = (String)params.getValueForColumn(2);
                tname = (String)params.getValueForColumn(3);
                colname = (String)params.getValueForColumn(4);
                if (tname != null && tname.length() != 0)
                    sqlMeta = catalogPrefix(ctname) + "sp_column_privileges " + quoteLiteral(tname, false) + sp + quoteLiteral(schem, false) + sp + quoteLiteral(ctname, false) + sp + quoteLiteral(colname, true);
                else
                    sqlMeta = nullSP;
                break;

            // Cross-reference lookup: primary-side names come from columns 1 to 3 and foreign-side
            // names from columns 5 to 7. With alternateMetaData, a schema containing %, _ or a
            // trailing space is replaced by an empty string; example: dbo stays, db_o becomes
            // empty.
            case 10:
                ctname = (String)params.getValueForColumn(1);
                schem = (String)params.getValueForColumn(2);
                tname = (String)params.getValueForColumn(3);
                String foreignTname = (String)params.getValueForColumn(5);
                String foreignschem = (String)params.getValueForColumn(6);
                String foreignctNm = (String)params.getValueForColumn(7);

                if (implConnection.alternateMetaData)
                {
                    // schema patterns are not accepted here, so they are replaced by an empty schema
                    if (schem != null && (schem.indexOf("%") != -1 || schem.indexOf("_") != -1 || schem.endsWith(" ")))
                        schem = "";
                    if (foreignschem != null && (foreignschem.indexOf("%") != -1 || foreignschem.indexOf("_") != -1 || foreignschem.endsWith(" ")))
                        foreignschem = "";

                    sqlMeta = catalogPrefix(ctname) + "sp_jdbc_fkeys " + quoteLiteral(tname, false) + sp + quoteLiteral(schem, false) + sp + quoteLiteral(ctname, false) + sp + quoteLiteral(foreignctNm, false) + sp + quoteLiteral(foreignschem, false) + sp + quoteLiteral(foreignTname, false);
                }
                else
                    sqlMeta = catalogPrefix(ctname) + "sp_fkeys " + quoteLiteral(tname, false) + sp + quoteLiteral(schem, false) + sp + quoteLiteral(ctname, false) + sp + quoteLiteral(foreignctNm, false) + sp + quoteLiteral(foreignschem, false) + sp + quoteLiteral(foreignTname, false);
                break;

            // The same schema rule as the cross-reference case, with only the three primary-side
            // arguments.
            case 11:
                 {
                    ctname = (String) params.getValueForColumn(1);
                    schem  = (String) params.getValueForColumn(2);
                    tname = (String) params.getValueForColumn(3);

                    if (implConnection.alternateMetaData) {
                       // schema patterns are not accepted here, so they are replaced by an empty schema
                       if (schem != null && (schem.indexOf("%") != -1 || schem.indexOf("_") != -1 || schem.endsWith(" ")))
                          schem = "";

                       sqlMeta = catalogPrefix(ctname) + "sp_jdbc_fkeys " + quoteLiteral(tname, false) + sp + quoteLiteral(schem, false) + sp + quoteLiteral(ctname, false);
                    } else
                       sqlMeta = catalogPrefix(ctname) + "sp_fkeys " + quoteLiteral(tname, false) + sp + quoteLiteral(schem, false) + sp + quoteLiteral(ctname, false);
                    break;
                 }

            // Foreign-side lookup: the first three arguments are SQL null, and the names from
            // columns 5 to 7 fill the foreign side.
            case 12:
                ctname = (String)params.getValueForColumn(5);
                schem = (String)params.getValueForColumn(6);
                tname = (String)params.getValueForColumn(7);

                if (implConnection.alternateMetaData)
                {
                    // schema patterns are not accepted here, so they are replaced by an empty schema
                    if (schem != null && (schem.indexOf("%") != -1 || schem.indexOf("_") != -1 || schem.endsWith(" ")))
                        schem = "";
                    sqlMeta = catalogPrefix(ctname) + "sp_jdbc_fkeys " + "null, null, null, " + quoteLiteral(tname, false) + sp + quoteLiteral(schem, false) + sp + quoteLiteral(ctname, false);
                }
                else
                    sqlMeta = catalogPrefix(ctname) + "sp_fkeys " + "null, null, null, " + quoteLiteral(tname, false) + sp + quoteLiteral(schem, false) + sp + quoteLiteral(ctname, false);
                break;

            // unique must not be null, since booleanValue is called on it; it becomes Y or N, and
            // the column pattern is always %.
            case 13:
                ctname = (String)params.getValueForColumn(1);
                schem = (String)params.getValueForColumn(2);
                tname = (String)params.getValueForColumn(3);
                Boolean unique = (Boolean)params.getValueForColumn(4);
                Boolean approx = (Boolean)params.getValueForColumn(5);
                if (tname != null && tname.length() != 0)
                {
                    sqlMeta = catalogPrefix(ctname) + "sp_statistics " + quoteLiteral(tname, false) + sp + quoteLiteral(schem, false) + sp + quoteLiteral(ctname, false) + sp + quoteLiteral("%", false) + sp + quoteLiteral(unique.booleanValue() ? "Y" : "N", false);

                    // Example: a server reporting 15.5 gets the wrapped form, and one reporting
                    // 15.7 gets the plain procedure call.
                    if (implConnection.getServerVersion2() < (float) 15.7)
                    {
                        // older servers run the procedure with ANSINULL switched off
                        sqlMeta = "set ANSINULL off " + "execute " + sqlMeta + "set ANSINULL on";
                    }
                }
                else
                    sqlMeta = nullSP;
                break;

            // The alternate procedure takes catalog, schema, table while sp_pkeys takes table,
            // schema, catalog, so the argument order must match the chosen procedure.
            case 14:
                ctname = (String)params.getValueForColumn(1);
                schem = (String)params.getValueForColumn(2);
                tname = (String)params.getValueForColumn(3);
                if (implConnection.alternateMetaData)
                {
                    // schema patterns are not accepted here, so they are replaced by an empty schema
                    if (schem != null && (schem.indexOf("%") != -1 || schem.indexOf("_") != -1 || schem.endsWith(" ")))
                        schem = "";

                    sqlMeta = catalogPrefix(ctname) + "sp_jdbc_primarykey " + quoteLiteral(ctname, false) + sp + quoteLiteral(schem, false) + sp + quoteLiteral(tname, false);
                }
                else
                    sqlMeta = catalogPrefix(ctname) + "sp_pkeys " + quoteLiteral(tname, false) + sp + quoteLiteral(schem, false) + sp + quoteLiteral(ctname, false);
                break;

            // Table privileges: table name and schema are patterns, the catalog is a plain
            // literal.
            case 16:
                ctname = (String)params.getValueForColumn(1);
                schem = (String)params.getValueForColumn(2);
                tname = (String)params.getValueForColumn(3);
                sqlMeta = catalogPrefix(ctname) + "sp_table_privileges " + quoteLiteral(tname, true) + sp + quoteLiteral(schem, true) + sp + quoteLiteral(ctname, false);
                break;

            // Returns user-defined types from systypes with usertype above 100; the query text is
            // the same for any parameter values.
            case 17:
                ctname = (String)params.getValueForColumn(1);
                schem = (String)params.getValueForColumn(2);
                tname = (String)params.getValueForColumn(3);
                int[] types = (int[])params.getValueForColumn(4);
                sqlMeta = "select db_name(), suser_name(), name, domain, type, null from systypes where usertype>100";
                break;

            // Version columns: the alternate procedure takes catalog, schema, table; otherwise
            // sp_special_columns is called with V where case 7 passes R.
            case 18:
                ctname = (String)params.getValueForColumn(9);
                schem = (String)params.getValueForColumn(10);
                tname = (String)params.getValueForColumn(11);
                if (implConnection.alternateMetaData)
                    sqlMeta = catalogPrefix(ctname) + "sp_jdbc_getversioncolumns " + quoteLiteral(ctname, false) + sp + quoteLiteral(schem, false) + sp + quoteLiteral(tname, false);
                else
                    sqlMeta = catalogPrefix(ctname) + "sp_special_columns " + quoteLiteral(tname, false) + sp + quoteLiteral(schem, false) + sp + quoteLiteral(ctname, false) + sp + quoteLiteral("V", false);
                break;

            // Builds a direct query for objects of type SF, adding one filter for each non-null
            // name. A name containing % or _ is matched with like, otherwise with =; example:
            // my\_fn contains _ and so uses like, and quoteLiteral sends it as 'my[_]fn'.
            case 23:
                 {
                    ctname = (String) params.getValueForColumn(1);
                    schem  = (String) params.getValueForColumn(2);
                    tname = (String) params.getValueForColumn(3);

                    sqlMeta = "select sl.dbname,su.name,so.name " +
                              "from sysobjects so, master..syslogins sl," +
                              "sysusers su where so.type = 'SF' " +
                              "and so.uid = su.uid " +
                              "and sl.suid = su.suid ";

                    if (ctname != null) {
                        if (ctname.contains("%") ||
                            ctname.contains("_"))
                            sqlMeta += "and sl.dbname like ";
                        else
                            sqlMeta += "and sl.dbname = ";

                        // The catalog is quoted without pattern processing, unlike the schema and
                        // object name below.
                        sqlMeta += quoteLiteral(ctname, false) + " ";
                    }

                    if (schem != null) {
                        if (schem.contains("%") ||
                            schem.contains("_"))
                            sqlMeta += "and su.name like ";
                        else
                            sqlMeta += "and su.name = ";

                        sqlMeta += quoteLiteral(schem, true) + " ";
                    }

                    if (tname != null) {
                        if (tname.contains("%") ||
                            tname.contains("_"))
                            sqlMeta += "and so.name like ";
                        else
                            sqlMeta += "and so.name = ";

                        sqlMeta += quoteLiteral(tname, true) + " ";
                    }
                    break;
                 }

            // Same filter rules as the previous case, joined with syscolumns and with an extra
            // filter on the column name.
            case 24:
                 {
                    ctname = (String) params.getValueForColumn(1);
                    schem  = (String) params.getValueForColumn(2);
                    tname  = (String) params.getValueForColumn(3);
                    colname = (String) params.getValueForColumn(4);

                    sqlMeta = "select sl.dbname,su.name,so.name," +
                              "sc.name,sc.type,sc.usertype, " +
                              "sc.prec,sc.length,sc.scale, sc.status, " +
                              "sc.offset,sc.remote_name from sysobjects so," +
                              "syscolumns sc,  master..syslogins sl," +
                              "sysusers su where  so.type = 'SF' and so.id = sc.id " +
                              "and so.uid = su.uid and sl.suid = su.suid ";

                    if (ctname != null) {
                        if (ctname.contains("%") ||
                            ctname.contains("_"))
                            sqlMeta += "and sl.dbname like ";
                        else
                            sqlMeta += "and sl.dbname = ";

                        sqlMeta += quoteLiteral(ctname, false) + " ";
                    }

                    if (schem != null) {
                        if (schem.contains("%") ||
                            schem.contains("_"))
                            sqlMeta += "and su.name like ";
                        else
                            sqlMeta += "and su.name = ";

                        sqlMeta += quoteLiteral(schem, true) + " ";
                    }

                    if (tname != null) {
                        if (tname.contains("%") ||
                            tname.contains("_"))
                            sqlMeta += "and so.name like ";
                        else
                            sqlMeta += "and so.name = ";

                        sqlMeta += quoteLiteral(tname, true) + " ";
                    }

                    if (colname != null) {
                        if (colname.contains("%") ||
                            colname.contains("_"))
                            sqlMeta += "and sc.name like ";
                        else
                            sqlMeta += "and sc.name = ";

                        sqlMeta += quoteLiteral(colname, true) + " ";
                    }
                    
                    break;
                 }

            default:
                break;
        }

        // With doCleanup, only parameter values 1, 2 and 3 are removed; otherwise all values are
        // cleared, except for case 15, which leaves params as it was.
        if (params != null)
        {
            if (doCleanup)
            {
                // delete the parameter values 1, 2 and 3
                params.removeValue(1);
                params.removeValue(2);
                params.removeValue(3);
            }
            else if (params != null && which != 15)
                params.clearValues();
        }

        // null when the request code has no case.
        return sqlMeta;
    }

    /***********************************************
     * getTypeInfo()
     ************************************************/
    @Override
    public ColumnDescriptorList getTypeInfo(IntList dd) throws SQLException
    {
        // Builds a new descriptor list on each call in a fixed order. bigint, unsigned int,
        // unitext, unsigned bigint and unsigned smallint need version 15.0 or later, bigtime and
        // bigdatetime need 15.5, unichar and univarchar need serverFeature66, and date and time
        // need serverFeature71. tdsCon is used only for isUnicodeAsChar.
        BaseConnection tdsCon = ((ProtocolBase)implConnection).connection;
        // With fetchTWFSasTime (the default), time and bigtime are reported as TIME, as their
        // values and columns are. Otherwise they are reported as TIMESTAMP, with a longer precision.
        int timedatatype = (implConnection.mapTimeToTime ? Types.TIME : Types.TIMESTAMP);
        // Hold time and bigtime when they are reported as TIMESTAMP, so that they can be appended
        // at the very end of the list.
        ColumnDescriptor timecd = null;
        ColumnDescriptor bigtimecd = null;
        Short ZERO = new Short((short)0);
        Short ONE = new Short((short)1);
        Short TWO = new Short((short)2);
        Short THREE = new Short((short)3);
        Short FOUR = new Short((short)4);
        Short SIX = new Short((short)6);
        Integer TEN = new Integer(10);
        String lnb = "'";
        ColumnDescriptorList res = new ColumnDescriptorList();
        ColumnDescriptor c;
        //BIT Datatype
        c = new ColumnDescriptor();
        c.name = "bit";
        c.dataType = new Short((short)Types.BIT);
        c.precision = new Integer(1);
        c.typeName = null;
        c.tableName = null;
        c.ownerName = null;
        c.scale = ZERO;
        c.nullable = Boolean.FALSE;
        c.radix = TWO;
        c.signed = null;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = null;
        c.remarks = c.name;
        c.maxDigits = ZERO;
        c.minDigits = ZERO;
        c.displaySize = null;
        res.add(c);
        //TINYINT Datatype
        c = new ColumnDescriptor();
        c.name = "tinyint";
        c.dataType = new Short((short)Types.TINYINT);
        c.precision = new Integer(3);
        c.typeName = null;
        c.tableName = null;
        c.ownerName = null;
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = TWO;
        c.signed = Boolean.TRUE;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = Boolean.FALSE;
        c.remarks = c.name;
        c.maxDigits = ZERO;
        c.minDigits = ZERO;
        c.displaySize = null;
        res.add(c);
        // Inserted right after tinyint, both entries mapped to BIGINT, for servers at 15.0 or
        // later.
        if (implConnection.getServerVersion2() >= (float) 15.0)
        {
            c = new ColumnDescriptor();
            c.name = "bigint";
            c.dataType = new Short((short)Types.BIGINT);
            c.precision = new Integer(19);
            c.typeName = null;
            c.tableName = null;
            c.ownerName = null;
            c.scale = ONE;
            c.nullable = Boolean.FALSE;
            c.radix = TWO;
            c.signed = Boolean.FALSE;
            c.caseSensitive = Boolean.FALSE;
            c.searchable = Boolean.FALSE;
            c.remarks = c.name;
            c.maxDigits = ZERO;
            c.minDigits = ZERO;
            c.displaySize = null;
            res.add(c);
            c = new ColumnDescriptor();
            c.name = "unsigned int";
            c.dataType = new Short((short)Types.BIGINT);
            c.precision = new Integer(10);
            c.typeName = null;
            c.tableName = null;
            c.ownerName = null;
            c.scale = ONE;
            c.nullable = Boolean.FALSE;
            c.radix = TWO;
            c.signed = Boolean.TRUE;
            c.caseSensitive = Boolean.FALSE;
            c.searchable = Boolean.FALSE;
            c.remarks = c.name;
            c.maxDigits = ZERO;
            c.minDigits = ZERO;
            c.displaySize = null;
            res.add(c);
        }
        //IMAGE
        c = new ColumnDescriptor();
        c.name = "image";
        c.dataType = new Short((short)Types.LONGVARBINARY);
        // image and text report Integer.MAX_VALUE as their precision.
        c.precision = new Integer(Integer.MAX_VALUE);
        c.typeName = "0x";
        c.tableName = null;
        c.ownerName = null;
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = ONE;
        c.signed = null;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = null;
        c.remarks = c.name;
        c.maxDigits = null;
        c.minDigits = null;
        c.displaySize = null;
        res.add(c);
        //TIMESTAMP
        c = new ColumnDescriptor();
        c.name = "timestamp";
        // timestamp is reported as VARBINARY with precision 8, not as a date/time type.
        c.dataType = new Short((short)Types.VARBINARY);
        c.precision = new Integer(8);
        c.typeName = "0x";
        c.tableName = null;
        c.ownerName = null;
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = TWO;
        c.signed = null;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = null;
        c.remarks = c.name;
        c.maxDigits = null;
        c.minDigits = null;
        c.displaySize = null;
        res.add(c);
        //VARBINARY
        c = new ColumnDescriptor();
        c.name = "varbinary";
        c.dataType = new Short((short)Types.VARBINARY);
        // Precision follows the maximum page size reported by implConnection, as it does for
        // binary, char, unichar, varchar and univarchar.
        c.precision = new Integer(implConnection.getMaxPageSize());
        c.typeName = "0x";
        c.tableName = null;
        c.ownerName = "max length";
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = TWO;
        c.signed = null;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = null;
        c.remarks = c.name;
        c.maxDigits = null;
        c.minDigits = null;
        c.displaySize = null;
        res.add(c);
        //BINARY
        c = new ColumnDescriptor();
        c.name = "binary";
        c.dataType = new Short((short)Types.BINARY);
        c.precision = new Integer(implConnection.getMaxPageSize());
        c.typeName = "0x";
        c.tableName = null;
        c.ownerName = "length";
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = TWO;
        c.signed = null;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = null;
        c.remarks = c.name;
        c.maxDigits = null;
        c.minDigits = null;
        c.displaySize = null;
        res.add(c);
        //TEXT
        c = new ColumnDescriptor();
        c.name = "text";
        c.dataType = new Short((short)Types.LONGVARCHAR);
        c.precision = new Integer(Integer.MAX_VALUE);
        c.typeName = "'";
        c.tableName = "'";
        c.ownerName = null;
        c.scale = ONE;
        c.nullable = Boolean.TRUE;
        c.radix = ONE;
        c.signed = null;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = null;
        c.remarks = c.name;
        c.maxDigits = null;
        c.minDigits = null;
        c.displaySize = null;
        res.add(c);
        if (implConnection.getServerVersion2() >= (float) 15.0)
        {
            c = new ColumnDescriptor();
            c.name = "unitext";
            // With isUnicodeAsChar, unitext is reported as LONGVARCHAR, otherwise as LONGNVARCHAR;
            // unichar and univarchar follow the same switch with CHAR/NCHAR and VARCHAR/NVARCHAR.
            if (tdsCon.isUnicodeAsChar())
                c.dataType = new Short((short)Types.LONGVARCHAR);
            else
                c.dataType = new Short((short)Types.LONGNVARCHAR);
            c.precision = new Integer(Integer.MAX_VALUE);
            c.typeName = "'";
            c.tableName = "'";
            c.ownerName = null;
            c.scale = ONE;
            c.nullable = Boolean.TRUE;
            c.radix = ONE;
            c.signed = null;
            c.caseSensitive = Boolean.FALSE;
            c.searchable = null;
            c.remarks = c.name;
            c.maxDigits = null;
            c.minDigits = null;
            c.displaySize = null;
            res.add(c);
        }
        //CHAR
        c = new ColumnDescriptor();
        c.name = "char";
        c.dataType = new Short((short)Types.CHAR);
        c.precision = new Integer(implConnection.getMaxPageSize());
        c.typeName = lnb;
        c.tableName = lnb;
        c.ownerName = "length";
        c.scale = ONE;
        c.nullable = Boolean.TRUE;
        c.radix = THREE;
        c.signed = null;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = null;
        c.remarks = c.name;
        c.maxDigits = null;
        c.minDigits = null;
        c.displaySize = null;
        res.add(c);
        // Added only when the connection's serverFeature66 flag is set.
        if (implConnection.serverFeature66)
        {
            c = new ColumnDescriptor();
            c.name = "unichar";
            if (tdsCon.isUnicodeAsChar())
                c.dataType = new Short((short)Types.CHAR);
            else
                c.dataType = new Short((short)Types.NCHAR);
            c.precision = new Integer(implConnection.getMaxPageSize());
            c.typeName = lnb;
            c.tableName = lnb;
            c.ownerName = "length";
            c.scale = ONE;
            c.nullable = Boolean.TRUE;
            c.radix = THREE;
            c.signed = null;
            c.caseSensitive = Boolean.FALSE;
            c.searchable = null;
            c.remarks = c.name;
            c.maxDigits = null;
            c.minDigits = null;
            c.displaySize = null;
            res.add(c);
        }
        //Numeric
        c = new ColumnDescriptor();
        c.name = "numeric";
        c.dataType = new Short((short)Types.NUMERIC);
        c.precision = new Integer(38);
        c.typeName = null;
        c.tableName = null;
        c.ownerName = "precision,scale";
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = TWO;
        c.signed = Boolean.FALSE;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = Boolean.FALSE;
        c.remarks = c.name;
        c.maxDigits = ZERO;
        c.minDigits = new Short((short)38);
        c.displaySize = null;
        res.add(c);
        //Decimal
        c = new ColumnDescriptor();
        c.name = "decimal";
        c.dataType = new Short((short)Types.DECIMAL);
        c.precision = new Integer(38);
        c.typeName = null;
        c.tableName = null;
        c.ownerName = "precision,scale";
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = TWO;
        c.signed = Boolean.FALSE;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = Boolean.FALSE;
        c.remarks = c.name;
        c.maxDigits = ZERO;
        c.minDigits = new Short((short)38);
        c.displaySize = null;
        res.add(c);
        // unsigned bigint is reported as DECIMAL with precision 20.
        if (implConnection.getServerVersion2() >= (float) 15.0)
        {
            c = new ColumnDescriptor();
            c.name = "unsigned bigint";
            c.dataType = new Short((short)Types.DECIMAL);
            c.precision = new Integer(20);
            c.typeName = null;
            c.tableName = null;
            c.ownerName = null;
            c.scale = ONE;
            c.nullable = Boolean.FALSE;
            c.radix = TWO;
            c.signed = Boolean.TRUE;
            c.caseSensitive = Boolean.FALSE;
            c.searchable = Boolean.FALSE;
            c.remarks = c.name;
            c.maxDigits = ZERO;
            c.minDigits = ZERO;
            c.displaySize = null;
            res.add(c);
        }
        //Money
        c = new ColumnDescriptor();
        // money and smallmoney are reported as DECIMAL with precisions 19 and 10, each with four
        // fractional digits.
        c.name = "money";
        c.dataType = new Short((short)Types.DECIMAL);
        c.precision = new Integer(19);
        c.typeName = "$";
        c.tableName = null;
        c.ownerName = null;
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = TWO;
        c.signed = Boolean.FALSE;
        c.caseSensitive = Boolean.TRUE;
        c.searchable = Boolean.FALSE;
        c.remarks = c.name;
        c.maxDigits = FOUR;
        c.minDigits = FOUR;
        c.displaySize = null;
        res.add(c);
        //Smallmoney
        c = new ColumnDescriptor();
        c.name = "smallmoney";
        c.dataType = new Short((short)Types.DECIMAL);
        c.precision = new Integer(10);
        c.typeName = "$";
        c.tableName = null;
        c.ownerName = null;
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = TWO;
        c.signed = Boolean.FALSE;
        c.caseSensitive = Boolean.TRUE;
        c.searchable = Boolean.FALSE;
        c.remarks = c.name;
        c.maxDigits = FOUR;
        c.minDigits = FOUR;
        c.displaySize = null;
        res.add(c);
        //Integer
        c = new ColumnDescriptor();
        c.name = "int";
        c.dataType = new Short((short)Types.INTEGER);
        c.precision = TEN;
        c.typeName = null;
        c.tableName = null;
        c.ownerName = null;
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = TWO;
        c.signed = Boolean.FALSE;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = Boolean.FALSE;
        c.remarks = c.name;
        c.maxDigits = ZERO;
        c.minDigits = ZERO;
        c.displaySize = null;
        res.add(c);
        // unsigned smallint is reported as INTEGER with precision 5.
        if (implConnection.getServerVersion2() >= (float) 15.0)
        {
            c = new ColumnDescriptor();
            c.name = "unsigned smallint";
            c.dataType = new Short((short)Types.INTEGER);
            c.precision = new Integer(5);
            c.typeName = null;
            c.tableName = null;
            c.ownerName = null;
            c.scale = ONE;
            c.nullable = Boolean.FALSE;
            c.radix = TWO;
            c.signed = Boolean.TRUE;
            c.caseSensitive = Boolean.FALSE;
            c.searchable = Boolean.FALSE;
            c.remarks = c.name;
            c.maxDigits = ZERO;
            c.minDigits = ZERO;
            c.displaySize = null;
            res.add(c);
        }
        //SmallInt
        c = new ColumnDescriptor();
        c.name = "smallint";
        c.dataType = new Short((short)Types.SMALLINT);
        c.precision = new Integer(5);
        c.typeName = null;
        c.tableName = null;
        c.ownerName = null;
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = TWO;
        c.signed = Boolean.FALSE;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = Boolean.FALSE;
        c.remarks = c.name;
        c.maxDigits = ZERO;
        c.minDigits = ZERO;
        c.displaySize = null;
        res.add(c);
        //FLOAT
        c = new ColumnDescriptor();
        // float and real differ only in type code and precision, 15 against 7.
        c.name = "float";
        c.dataType = new Short((short)Types.FLOAT);
        c.precision = new Integer(15);
        c.typeName = null;
        c.tableName = null;
        c.ownerName = null;
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = TWO;
        c.signed = Boolean.FALSE;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = Boolean.FALSE;
        c.remarks = c.name;
        c.maxDigits = null;
        c.minDigits = null;
        c.displaySize = TEN;
        res.add(c);
        //REAL
        c = new ColumnDescriptor();
        c.name = "real";
        c.dataType = new Short((short)Types.REAL);
        c.precision = new Integer(7);
        c.typeName = null;
        c.tableName = null;
        c.ownerName = null;
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = TWO;
        c.signed = Boolean.FALSE;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = Boolean.FALSE;
        c.remarks = c.name;
        c.maxDigits = null;
        c.minDigits = null;
        c.displaySize = TEN;
        res.add(c);
        //SYSNAME
        c = new ColumnDescriptor();
        // A fixed precision of 30, not the page size.
        c.name = "sysname";
        c.dataType = new Short((short)Types.VARCHAR);
        c.precision = new Integer(30);
        c.typeName = lnb;
        c.tableName = lnb;
        c.ownerName = "max length";
        c.scale = ONE;
        c.nullable = Boolean.TRUE;
        c.radix = THREE;
        c.signed = null;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = null;
        c.remarks = c.name;
        c.maxDigits = null;
        c.minDigits = null;
        c.displaySize = null;
        res.add(c);
        //VARCHAR
        c = new ColumnDescriptor();
        c.name = "varchar";
        c.dataType = new Short((short)Types.VARCHAR);
        c.precision = new Integer(implConnection.getMaxPageSize());
        c.typeName = lnb;
        c.tableName = lnb;
        c.ownerName = "max length";
        c.scale = ONE;
        c.nullable = Boolean.TRUE;
        c.radix = THREE;
        c.signed = null;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = null;
        c.remarks = c.name;
        c.maxDigits = null;
        c.minDigits = null;
        c.displaySize = null;
        res.add(c);
        if (implConnection.serverFeature66)
        {
            c = new ColumnDescriptor();
            c.name = "univarchar";
            if (tdsCon.isUnicodeAsChar())
                c.dataType = new Short((short)Types.VARCHAR);
            else
                c.dataType = new Short((short)Types.NVARCHAR);
            c.precision = new Integer(implConnection.getMaxPageSize());
            c.typeName = lnb;
            c.tableName = lnb;
            c.ownerName = "max length";
            c.scale = ONE;
            c.nullable = Boolean.TRUE;
            c.radix = THREE;
            c.signed = null;
            c.caseSensitive = Boolean.FALSE;
            c.searchable = null;
            c.remarks = c.name;
            c.maxDigits = null;
            c.minDigits = null;
            c.displaySize = null;
            res.add(c);
        }
        //Date
        if (implConnection.serverFeature71)
        {
            c = new ColumnDescriptor();
            c.name = "date";
            c.dataType = new Short((short)Types.DATE);
            c.precision = new Integer(10);
            c.typeName = lnb;
            c.tableName = lnb;
            c.ownerName = null;
            c.scale = new Short((short)1);
            c.nullable = Boolean.FALSE;
            c.radix = new Short((short)3);
            c.signed = null;
            c.caseSensitive = Boolean.FALSE;
            c.searchable = null;
            c.remarks = "date";
            c.maxDigits = null;
            c.minDigits = null;
            c.displaySize = null;
            res.add(c);
        }
        //Time
        if (implConnection.serverFeature71)
        {
            c = new ColumnDescriptor();
            c.name = "time";
            c.dataType = new Short((short)timedatatype);
            // 12 when reported as TIME, 23 when reported as TIMESTAMP.
            c.precision = new Integer(timedatatype == Types.TIME ? 12 : 23);
            c.typeName = lnb;
            c.tableName = lnb;
            c.ownerName = null;
            c.scale = new Short((short)1);
            c.nullable = Boolean.FALSE;
            c.radix = new Short((short)3);
            c.signed = null;
            c.caseSensitive = Boolean.FALSE;
            c.searchable = null;
            c.remarks = "time";
            c.maxDigits = THREE;
            c.minDigits = THREE;
            c.displaySize = null;
            // Reported as timestamp, the type is listed after the other timestamp types
            if (timedatatype == Types.TIME)
                res.add(c);
            else
                timecd = c;
        }
        //Bigtime
        if (implConnection.getServerVersion2() >= (float) 15.5)
        {
            c = new ColumnDescriptor();
            c.name = "bigtime";
            c.dataType = new Short((short)timedatatype);
            // Example: reported as TIME the precision is 6 + 1 + 8 = 15, and as TIMESTAMP it is 6
            // + 10 + 10 = 26, the same as bigdatetime.
            c.precision = new Integer(timedatatype == Types.TIME ? 6 + 1 + 8/*sybase uses 6 digit second fraction */ : 6 + 10 + 10);
            c.typeName = lnb;
            c.tableName = lnb;
            c.ownerName = null;
            c.scale = new Short((short)1);
            c.nullable = Boolean.FALSE;
            c.radix = new Short((short)3);
            c.signed = null;
            c.caseSensitive = Boolean.FALSE;
            c.searchable = null;
            c.remarks = c.name;
            c.maxDigits = SIX;
            c.minDigits = SIX;
            c.displaySize = null;
            // With TIME mapping, bigtime goes in here, after time; otherwise it is held back until
            // after time at the end of the list.
            if (timedatatype == Types.TIME)
                res.add(c);
            else
                bigtimecd = c;
        }
        //Datetime
        c = new ColumnDescriptor();
        // datetime has precision 23 and smalldatetime 16, both with three fractional digits.
        c.name = "datetime";
        c.dataType = new Short((short)Types.TIMESTAMP);
        c.precision = new Integer(23);
        c.typeName = lnb;
        c.tableName = lnb;
        c.ownerName = null;
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = THREE;
        c.signed = null;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = null;
        c.remarks = c.name;
        c.maxDigits = THREE;
        c.minDigits = THREE;
        c.displaySize = null;
        res.add(c);
        //SmallDatetime
        c = new ColumnDescriptor();
        c.name = "smalldatetime";
        c.dataType = new Short((short)Types.TIMESTAMP);
        c.precision = new Integer(16);
        c.typeName = lnb;
        c.tableName = lnb;
        c.ownerName = null;
        c.scale = ONE;
        c.nullable = Boolean.FALSE;
        c.radix = THREE;
        c.signed = null;
        c.caseSensitive = Boolean.FALSE;
        c.searchable = null;
        c.remarks = c.name;
        c.maxDigits = THREE;
        c.minDigits = THREE;
        c.displaySize = null;
        res.add(c);
        if (implConnection.getServerVersion2() >= (float) 15.5)
        {
            c = new ColumnDescriptor();
            c.name = "bigdatetime";
            c.dataType = new Short((short)Types.TIMESTAMP);
            c.precision = new Integer(6 + 10 + 10);
            // typename format: yyyy-MM-dd HH:mm:ss.SSSSSS
            c.typeName = lnb;
            c.tableName = lnb;
            c.ownerName = null;
            c.scale = ONE;
            c.nullable = Boolean.FALSE;
            c.radix = THREE;
            c.signed = null;
            c.caseSensitive = Boolean.FALSE;
            c.searchable = null;
            c.remarks = c.name;
            c.maxDigits = SIX;
            c.minDigits = SIX;
            c.displaySize = null;
            res.add(c);
        }
        // Appended last, so that with TIMESTAMP mapping they follow datetime, smalldatetime and
        // bigdatetime; with TIME mapping both are null and nothing is added.
        if (timecd != null)
            res.add(timecd);
        if (bigtimecd != null)
            res.add(bigtimecd);
        return res;
    }

    /**********************************************
     * getTableTypes()
     ************************************************/
    @Override
    public StringHolder getTableTypes()
    {
        // A new holder on each call, always with these three entries in this order.
        StringHolder tabTypes = new StringHolder();
        tabTypes.add("SYSTEM TABLE");
        tabTypes.add("TABLE");
        tabTypes.add("VIEW");
        return tabTypes;
    }

    /**
     * Returns the unquoted keyword null for a null value. With doUsAlso a backslash escapes the
     * next character, and a space, [ or ] is bracketed too: a\_b c becomes 'a[_]b[ ]c'. Single
     * quotes are doubled in either mode: O'Neil becomes 'O''Neil'.
     */
    private final String quoteLiteral(String sVal, boolean doUsAlso)
    {
        // With doUsAlso, escaped characters of a search pattern are wrapped
        // in brackets; the result is then quoted as a string literal.
        if (sVal == null)
            return "null";

        String sReturnVal = sVal;
        if (doUsAlso)
        {
            StringBuilder sb = new StringBuilder();
            boolean searchParmState = false;
            int l = sReturnVal.length();
            for (int i = 0; i < l; i++)
            {
                char ch = sReturnVal.charAt(i);
                // A space, [ or ], or any character that follows a backslash is bracketed, and the
                // escape state is reset.
                if (!searchParmState && ch != ' ' && ch != '[' && ch != ']')
                {
                    if (ch == '\\')
                        searchParmState = true;
                    else
                        sb.append(ch);
                }
                else
                {
                    sb.append("[").append(ch).append("]");
                    searchParmState = false;
                }
            }
            // A backslash at the very end has nothing to escape and is kept as it is: abc\ stays
            // abc\.
            if (searchParmState)
                sb.append("\\");

            sReturnVal = sb.toString();
        }
        StringBuilder sb = new StringBuilder();
        int l = sReturnVal.length();
        for (int i = 0; i < l; i++)
        {
            char ch = sReturnVal.charAt(i);
            // Doubling each quote keeps the whole value inside one literal.
            if (ch == '\'')
                sb.append("''");
            else
                sb.append(ch);
        }

        return "'" + sb.toString() + "'";
    }

    /**
     * Null gives an empty prefix, so the call runs in the current database; otherwise the call is
     * qualified as database..procedure, for example sales.. or "my db".. for a name with a space.
     */
    private final String catalogPrefix(String catalogQueryName)
    {
        return (catalogQueryName != null ? quoteIdentifier(catalogQueryName) + ".." : "");
    }

    /**
     * Any character other than a letter, digit, _, $, # or @ causes the name to be wrapped in
     * double quotes, with inner double quotes doubled. An empty name comes back empty, so
     * catalogPrefix then gives a bare .. prefix.
     */
    private static String quoteIdentifier(String name)
    {
        // Regular identifiers are used as they are, anything else is delimited
        for (int i = 0; i < name.length(); i++)
        {
            char ch = name.charAt(i);
            if (!Character.isLetterOrDigit(ch) && ch != '_' && "$#@".indexOf(ch) == -1)
                return "\"" + name.replace("\"", "\"\"") + "\"";
        }
        return name;
    }

    /* returns the current user name */
    @Override
    protected String getCurrentUser() throws SQLException
    {
        // Queries user_name() and returns column 1 of the first row; readRowData runs after
        // processRows and before getRow, and resetAfterError runs only after the value is taken.
        ChunkedSender cs = new ChunkedSender(implConnection.tdsConnection, implConnection.tdsBuffer, implConnection.tdsContext, "select user_name()");
        cs.cancelQuery();
        cs.processResponseWithMode((short) 1, null);
        cs.processRows(null);
        cs.readRowData(1, 10);

        String username = (String)cs.getRow(1).value;

        cs.resetAfterError();
        return username;
    }

    /**
     * Return a description for the extended property name
     */
    @Override
    protected String getPropertyDescription(String propName2Look) throws SQLException
    {
        // The three client property names are matched exactly, case included; any other name, a
        // differently cased one too, goes to the superclass.
        String ret;
        if (propName2Look.equals("ApplicationName"))
            ret = "Stored in clientapplname column of the master.dbo.sysprocesses table";
        else if (propName2Look.equals("ClientHostName"))
            ret = "Stored in clienthostname column of the master.dbo.sysprocesses table";
        else if (propName2Look.equals("ClientUser"))
            ret = "Stored in clientname column of the master.dbo.sysprocesses table";
        else
            ret = super.getPropertyDescription(propName2Look);
        return ret;
    }
}
