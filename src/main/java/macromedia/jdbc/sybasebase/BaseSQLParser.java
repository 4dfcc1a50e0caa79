package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.ObjectList;

/**
 * This class collects information about a SQL statement by parsing it
 * into a tree.
 */
public final class BaseSQLParser {

    private static String footprint = "$Revision$";

    /**
     * The SQL string to parse
     */
    private String sql;

    /**
     * Flag indicating the statement is read-only
     */
    private boolean readOnly = false;

    /**
     * Cursor flag set through setCursorable
     */
    private boolean cursorable = false;

    /**
     * Translator used to rewrite escapes
     */
    EscapeTranslator context;

    /**
     * Option bit flags of the statement
     */
    private int options;

    /**
     * Escape processing flag passed to the parser
     */
    private boolean processEscapes = false;

    /**
     * The type of the statement, e.g. SELECT, INSERT, CALL
     */
    private int statementType;

    /**
     * The root node of the parse tree representing the statement
     */
    private SqlNode parseTree;

    /**
     * The cached list of column definitions -- used only for CREATE TABLE
     * statements.
     */
    private ObjectList columns;

    /**
     * The cached list of column expressions -- used only for SELECT statements
     */
    private ArgumentCollector selectList;

    /**
     * Does the statement contain an escape brace?
     */
    private boolean hasOdbcEscape = false;

    /**
     * Does the statement have parameters?
     */
    private boolean hasParameters = false;

    private boolean placeholderFlag = false;

    private boolean reservedFlag = false;

    /**
     * After parsing, how many parameters does the statement have?
     */
    private int parameterCount = -1;

    /**
     * Set when the instance was constructed without statement text.
     */
    private boolean fromTemplate = false;

    /**
     * A list of BatchEntry objects, one for each SQL statement added to the
     * batch. This variable is non-null only after the first
     * statement has been added to the batch.
     */
    private ObjectList batchEntries;

    /**
     * The current batch index for sequencing through the batch list.
     */
    private int batchIndex = 0;

    /**
     * Error messages and exceptions
     */
    private ExceptionFactory settings;

    /* Some important sections of the parse tree */

    /**
     * Pointer to the WHERE clause, used to extract the WHERE clause text
     */
    private SqlNode whereClause;

    /**
     * The node holding the column list of an INSERT statement.
     */
    private SqlNode selectListNode;

    /**
     * The VALUES clause in the INSERT statement.  For the other statements
     * this is not defined.
     */
    private SqlNode valuesNode;

    /**
     * An additional node set by the parser.
     */
    private SqlNode extraNode;

    /**
     * The columns in the column list of an INSERT statement, if given.
     */
    private ObjectList selectColumnCache;

    /**
     * The number of columns in the column list of an INSERT statement.
     */
    private int selectColumnCount;

    /**
     * The values in the VALUES clause of an INSERT statement.
     */
    private ObjectList valueCache;

    /**
     * The number of values in the VALUES clause of an INSERT statement.
     */
    private int valueCount;

    /**
     * This ObjectList consists of the nodes (SqlNode) of
     * the parse tree that correspond to parameters ( ? )
     * This way each object in the list corresponds the parameter which has
     * the same index in the list.
     */
    private ObjectList parameterList;

    private String valuesText;

    /**
     * List of ORDER BY sort keys
     */
    private ObjectList orderByPairs;

    /**
     * Parses the given statement.
     *
     * @param sql            Statement text in raw form.
     * @param options        Option bit flags.
     * @param processEscapes Escape processing flag passed to the parser.
     * @param context        Translator used to rewrite escapes.
     * @param settings       Exception factory used while parsing.
     * @throws SQLException An error occurred while parsing the statement.
     */
    public BaseSQLParser(String sql, int options, boolean processEscapes,
                EscapeTranslator context,
                ExceptionFactory settings) throws SQLException {
        // Any failure while parsing, including a runtime error from the tree code, reaches the
        // caller as an SQLException; an SQLException passes through unchanged and anything else is
        // wrapped using its toString text.
        try {
            this.sql = sql;
            this.options = options;
            this.processEscapes = processEscapes;
            this.context = context;
            this.settings = settings;
            initialize();
        } catch (Throwable ex) {
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException(ex.toString());
        }
    }

    /**
     * Parses another SQL statement, copying the original parser's
     * options, escape flag, context and settings.
     *
     * @param sql      The SQL statement.
     * @param original The parser whose settings are copied.
     */
    public BaseSQLParser(String sql, BaseSQLParser original) throws SQLException {
        this.sql = sql;
        this.options = original.options;
        this.processEscapes = original.processEscapes;
        this.context = original.context;
        this.settings = original.settings;
        initialize();
    }

    /**
     * Reparses the same statement text with a different set of option flags while keeping the
     * source's escape flag, translator and exception factory.
     */
    public BaseSQLParser(BaseSQLParser source, int overrideOptions) throws SQLException {
        this.sql = source.sql;
        this.options = overrideOptions;
        this.processEscapes = source.processEscapes;
        this.context = source.context;
        this.settings = source.settings;
        initialize();
    }

    /**
     * Sets no statement text, so nothing is parsed here; sql and parseTree stay null until
     * advanceBatch supplies a statement.
     */
    public BaseSQLParser(boolean processEscapes, EscapeTranslator context,
                ExceptionFactory settings) throws SQLException {
        this.processEscapes = processEscapes;
        this.context = context;
        this.settings = settings;
        fromTemplate = true;
    }

    public void setContext(EscapeTranslator context) {
        this.context = context;
    }

    /**
     * Parses the statement and does the post-parse processing.
     *
     * @throws SQLException An error occurred during pre-processing.
     */
    final void initialize() throws SQLException {
        // Parsing must come first, because the escape rewrite, the classification and the
        // parameter count all work on parseTree and on the flags that parseStatement sets.
        parseStatement();
        // Rewrite escapes when a translator is available
        if (context != null && hasOdbcEscape) {
            // Escapes are rewritten before classifyStatement runs, so the statement type is taken
            // from the rewritten tree.
            EscapeProcessor preprocessor = new EscapeProcessor();
            preprocessor.rewrite(parseTree, context, settings);
        }
        classifyStatement();
        // parameterCount is reset to -1 so that each parse, including a reparse in advanceBatch,
        // counts its own parameters.
        parameterCount = -1;
        if (hasParameters) getParameterCount();
    }

    /**
     * Advances to the next batch entry and parses it.
     *
     * @return true if an entry was parsed, false otherwise
     */
    public boolean advanceBatch() throws SQLException {
        // advanced is set to true once an entry was parsed.
        boolean advanced = false;
        if (batchEntries != null && batchIndex < batchEntries.size()) {
            BatchEntry be = (BatchEntry) batchEntries.get(batchIndex);
            // Reinitialize using the properties of the new statement
            sql = be.text;
            // Each batch entry carries its own options, so the flags that control parsing can
            // differ from one entry to the next.
            options = be.options;
            initialize();
            // The index is advanced only after initialize succeeds, so an entry that fails to
            // parse stays current.
            batchIndex++;
            advanced = true;
        }
        return advanced;
    }

    /**
     * batchEntries is null until addBatchEntry has run once, so this must not be called before the
     * first entry is added.
     */
    public int getBatchSize() {
        return batchEntries.size();
    }

    /**
     * Adds the statement text and the options as a pair to the
     * batchEntries list of SQL statements.  If it is the first addition
     * to the batch it will initialize one.
     *
     * @param sql  Statement text in raw form.
     * @param type The option flags of the statement
     */
    public void addBatchEntry(String sql, int type) {
        if (batchEntries == null) {
            batchEntries = new ObjectList();
        }
        BatchEntry be = new BatchEntry();
        be.text = sql;
        be.options = type;
        batchEntries.add(be);
    }

    /**
     * Removes all the batch entries and resets the batch index to zero.
     */
    public void resetBatch() {
        // Like getBatchSize, this needs at least one earlier addBatchEntry, because batchEntries
        // is created lazily.
        batchEntries.truncate(0);
        batchIndex = 0;
    }

    /**
     * Returns the raw, unedited SQL statement passed in by the user.
     */
    public String getSql() {
        return sql;
    }

    /**
     * Returns the normalized SQL statement.
     */
    public String getSqlText() throws SQLException {
        try {
            SqlGenerator writer = new SqlGenerator();
            return writer.generate(parseTree, true, settings);
        } catch (SQLException ex) {
            throw ex;
        }
    }

    public int getStatementType() {
        return statementType;
    }

    /**
     * Returns <code>true</code> if option flag 4 is set, the root node is of
     * type 1001 and it has at most one child of type 1002 whose first child,
     * if any, is of type 1004.
     *
     * @return <code>true</code> if we should limit FETCHes
     */
    public boolean isSingleRow() {

        // Option bit 4 must be set; without it no statement counts as single-row.
        if ((options & 4) != 0) {
            SqlNode root = parseTree;
            if (root.type == 1001) {
                int tableCount = 0;
                SqlNode child = root.getFirstChild();
                while (child != null) {
                    if (child.type == 1002) {
                        tableCount++;
                        // A second node of type 1002 under the root means the answer is false.
                        if (tableCount > 1) return false;
                        SqlNode info = child.getFirstChild();
                        if (info != null && info.type != 1004)
                            return false;
                    }
                    child = child.getNext();
                }
                // This is also reached when the root has no node of type 1002 at all.
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the statement can be updated.
     */
    public boolean checkUpdatable(boolean simulatingUpdatability) {
        // Either option bit 2 or bit 4 (mask 6) enables the check.
        if ((options & 6) != 0) {
            SqlNode root = parseTree;
            if (root.type == 1001) {
                int tableCount = 0;

                SqlNode child = root.getFirstChild();
                while (child != null) {
                    if (child.type == 1002) {
                        tableCount++;
                        // If more than one, not updatable when simulating
                        if (tableCount > 1 && simulatingUpdatability)
                            return false;
                        SqlNode info = child.getFirstChild();
                        // The first child of each type 1002 node must exist and be of type 1003.
                        if (info == null) return false;
                        if (info.type != 1003)
                            return false;
                        // Without simulation only the first one is checked
                        if (!simulatingUpdatability)
                            break;
                    }
                    child = child.getNext();
                }
                // A read-only statement is not updatable
                if (readOnly)
                    return false;
                return true;
            }
        }
        return false;
    }

    /* Methods to build/extract information from the parse tree. */

    /**
     * Checks whether the statement is a procedure call.
     *
     * @return <code>true</code> if the parse tree starts with nodes of the
     * types 1001, 1002 and 1006, followed by a node of type 8210 or 8209.
     */
    private final boolean isExecProc() {

        // Each step assumes the child exists; a root of type 1001 with no child, or no grandchild,
        // makes this throw instead of returning false.
        SqlNode root = parseTree;
        if (root.type == 1001) {
            SqlNode child = root.getFirstChild();
            if (child.type == 1002) {
                child = child.getFirstChild();
                if (child.type == 1006) {
                    child = child.getFirstChild();
                    if (child.type == 8210 ||
                            child.type == 8209)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the SQL statement generated from the parse tree.
     *
     * @return The generated statement, or an empty string on error
     */
    public String getSqlTextRaw() {
        try {
            SqlGenerator writer = new SqlGenerator();
            return writer.generate(parseTree, false, settings);
        } catch (SQLException ignoreEx) {
            // An empty string is returned on a generation error, so callers cannot tell a failure
            // apart from an empty statement.
            return "";
        }
    }

    /* Methods that manipulate column lists used in INSERT and UPDATE metadata */
    final void buildColumnList(String columnName)
            throws SQLException {
        // The collector is discarded right after use, so a later getSelectItem call builds a new
        // one through getSelectItemCount.
        selectList = new ArgumentCollector();
        selectList.collectArguments(parseTree, columnName, settings);
        selectList = null;
    }

    final void setWhereClause(SqlNode node) {
        whereClause = node;
    }

    final void appendWhere(SqlNode newText) {
        // setWhereClause must have set whereClause first, or this throws.
        whereClause.appendChild(newText);
    }

    final void setValuesNode(SqlNode node) {
        valuesNode = node;
    }

    final void setSelectListNode(SqlNode node) {
        selectListNode = node;
    }

    final void setExtraNode(SqlNode node) {
        extraNode = node;
    }

    /* Methods that manipulate the WHERE clause */

    public String getWhereText() {
        String whereText = null;
        try {
            if (whereClause != null) {
                SqlGenerator writer = new SqlGenerator();
                whereText = writer.generate(whereClause, false, settings);
            }
        }
        catch (SQLException e) {
        }
        // Remove surrounding whitespace
        if (whereText != null) whereText = whereText.trim();
        return whereText;
    }

    /**
     * Returns the number of column definitions of a CREATE TABLE statement.
     *
     * @return the number of columns, -1 for other statements
     */
    public int getCreateColumnCount() {
        if (getStatementType() != 2)   // CREATE TABLE
            return -1;
        try {
            // Every call rebuilds the column list, so bindings taken earlier refer to the previous
            // traversal.
            columns = new ObjectList();
            return traverseTree(parseTree, columns);
        } catch (SQLException ignoreEx) {
            // A traversal error reports 0 columns, while -1 is reserved for statements that are
            // not CREATE TABLE.
            return 0;
        }
    }

    /**
     * Collects the parse tree nodes for arg-th element of the CREATE TABLE
     * statement and returns handles to them.
     *
     * @param arg   The ordinal number of the column.
     * @return An ObjectList containing the nodes of the column, or null.
     */
    public ObjectList getColumnBinding(int arg) {
        try {
            if (columns == null) return null;
            return getColumnsAt(columns, arg);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Sets the contents of an element of CREATE TABLE column list.
     *
     * @param arg   The ordinal number of the column.
     * @param value New value for the node.
     */
    public void setColumnBinding(int arg, String value) {
        try {
            if (columns != null) {
                setSubValue(columns, arg, value);
            }
        }
        catch (SQLException e) {
        }
    }

    public int traverseTree(SqlNode root, ObjectList arglist)
            throws SQLException {
        ParenGroupCounter counter = new ParenGroupCounter();
        // The counter is stored at index 0 before counting starts; getColumnsAt, getSubRows and
        // setSubValue all read it from that index.
        arglist.add(counter);
        return counter.countArguments(root, settings);
    }

    /**
     * Returns the 'argnum'th column list collected by the column traverser.
     *
     * @param cols   Our data store built by the column traverser.
     * @param argnum The index of the column list.
     * @return An ObjectList representing the 'argnum'-th column list.
     */
    public ObjectList getColumnsAt(ObjectList cols, int argnum) throws SQLException {
        // Element 0 is cast to ParenGroupCounter, so the counter stored by traverseTree has to be of
        // that type.
        return ((ParenGroupCounter) cols.get(0)).getTextsAtLevel(argnum);
    }

    /**
     * Returns the subrow of the column
     *
     * @return An ObjectList representing the 'argnum'-th subrow.
     */
    public ObjectList getSubRows(ObjectList cols, int argnum) throws SQLException {
        return ((ParenGroupCounter) cols.get(0)).getNodesAtLevel(argnum);
    }

    /**
     * Modifies the 'argnum'th column collected by the column traverser.
     *
     * @param cols   Our data store built by the column traverser.
     * @param argnum The index of the column list.
     * @param value New data value for the column
     */
    public void setSubValue(ObjectList cols, int argnum, String value)
            throws SQLException {
        ((ParenGroupCounter) cols.get(0)).replaceLevel(argnum, value + " ", settings);
    }

    /**
     * Returns the comma-separated column list of an INSERT statement,
     * "*" if no columns are given, or null.
     */
    public String getColumnNames() {
        try {
            if (statementType != 4)   // INSERT
                return null; // Not an INSERT statement
            if (valuesNode == null)
                return null;
            // The column list is traversed only once and then cached in selectColumnCache and
            // selectColumnCount.
            if (selectColumnCache == null) {
                selectColumnCache = new ObjectList();
                // The traversal uses selectListNode, but the guard above only checks valuesNode;
                // if selectListNode is null it is passed on as is.
                selectColumnCount = traverseTree(selectListNode, selectColumnCache);
            }
            // When the INSERT names no columns, "*" stands for all of them.
            if (selectColumnCount == 0)
                return "*";
            ObjectList snapshot;
            snapshot = null;
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < selectColumnCount; i++) {
                String value = joinUntil(getSubRows(selectColumnCache, i), null);
                result.append(value);
                if (i != selectColumnCount - 1) result.append(',');
            }

            return result.toString();
        } catch (SQLException ignoreEx) {
        }
        return null;
    }

    /**
     * Returns the text of the 'argnum'-th value of the VALUES clause of an
     * INSERT statement.  The argument starts at 1.
     */
    public String getValueAt(int argnum) {
        try {
            if (statementType != 4)   // INSERT
                return null; // Not an INSERT statement
            if (valuesNode == null)
                return null;
            if (valueCache == null) {
                valueCache = new ObjectList();
                valueCount = traverseTree(valuesNode, valueCache);
            }
            // argnum counts from 1, so index argnum - 1 is read; 0 or a negative value is not
            // checked here.
            if (argnum > valueCount)
                return null;
            ObjectList value = getSubRows(valueCache, argnum - 1);
            return joinUntil(value, null);
        } catch (SQLException ignoreEx) {
        }
        return null;
    }

    /**
     * Return the VALUES clause in the INSERT statement as a string.
     */
    public String getValuesClause() {
        if (statementType == 4) {   // INSERT
            // The clause text is built once and cached; later calls return the cached string even
            // if parameters were set since.
            if (valuesText != null) return valuesText;
            if (valuesNode != null) {
                int argCount = getValueCount();
                if (argCount > 0) {
                    StringBuilder valuesClause = new StringBuilder("(");
                    // The loop adds values 1 to argCount-1, each followed by a comma, and the last
                    // value closes the list; for three values a, b, c the result is "(a,b,c)".
                    for (int i = 1; i < argCount; i++) {
                        String arg = getValueAt(i).trim();
                        valuesClause.append(arg + ',');
                    }
                    valuesClause.append(getValueAt(argCount).trim() + ')');
                    valuesText = valuesClause.toString();
                    return valuesText;
                }
            }
        }
        return null;
    }

    /* Methods that manipulate parameters */

    /**
     * Parses the statement and sets the flags telling whether parameters
     * ('?') or escapes ('{') are present.
     *
     * @throws SQLException An error occurred while parsing the statement.
     */
    private final void parseStatement() throws SQLException {

        SQLTokenParser parser;

        parser = null;

        // Parser mode flags
        int parseMode = 0;

        // Do we have at least one parameter
        hasParameters = hasParameterMarker();

        // Do we have an escape brace
        hasOdbcEscape = hasEscapeBrace();

        // Option bits 4, 8 and 0x10 are passed straight through to the parser mode.
        if ((options & 4) != 0) {
            parseMode |= 4;
        }
        if ((options & 8) != 0) {
            parseMode |= 8;
        }
        if ((options & 0x10) != 0) {
            parseMode |= 0x10;
        }

        if (hasParameters) {
            parseMode |= 1;
            // List used to correlate parameter indices with parse tree nodes
            parameterList = new ObjectList();
        }

        // Escape mode (bit 2) is set only when a brace was found and option bit 2 or bit 4 is on.
        if (hasOdbcEscape && ((options & 4) != 0 ||
                (options & 2) != 0)) {
            parseMode |= 2;
        }

        // Parse the statement
        parser = new SQLTokenParser(context, parseMode, processEscapes);
        parser.setOwner(this, settings);
        // The character with code 34 is the double quote, used here as the identifier quote
        // character.
        parseTree = parser.parse(sql, (char) 34);

        // Remember whether the parser found escapes
        if (parser.foundEscape) hasOdbcEscape = true;

        orderByPairs = parser.orderByPairs;
    }

    /**
     * Returns the number of parameters the statement has.
     *
     * @return The number of parameters
     */
    public int getParameterCount() {
        try {
            if (parameterCount == -1) {
                if (hasParameters) {
                    // This list is replaced at once by the collector's result, so any parameter
                    // list left by parseStatement is discarded.
                    parameterList = new ObjectList();
                    ReferenceCollector traverser = new ReferenceCollector();
                    parameterList = traverser.collectReferences(parseTree, settings);
                    // A null result from the collector counts as zero parameters.
                    parameterCount = (parameterList == null ? 0 : parameterList.size());
                } else {
                    parameterCount = 0;
                }
            }
            return parameterCount;
        } catch (SQLException ignoreEx) {
        }
        return 0;

    }

    /**
     * Returns the number of values in the INSERT statement VALUES clause.
     * The actual values can be retrieved by using getValueAt.
     *
     * @return The number of values
     */
    public int getValueCount() {
        try {
            if (statementType != 4)   // INSERT
                return 0; // Not an INSERT statement
            if (valuesNode == null)
                return 0;
            if (valueCache == null) {
                valueCache = new ObjectList();
                valueCount = traverseTree(valuesNode, valueCache);
            }
            return valueCount;
        } catch (SQLException ignoreEx) {
        }
        return 0;
    }

    /**
     * Sets the indexed parameter to the given text value.
     *
     * @param parameterIndex The index of the parameter
     * @param value          The text value for the parameter
     */
    public void setParameter(int parameterIndex, String value) {
        if (parameterList != null) {
            // Replace the text of the parameter node with the given value
            SqlNode parmTree = (SqlNode) parameterList.get(parameterIndex);
            parmTree.text = value;
        }
    }

    /**
     * Classifies the statement and sets the statement type.
     *
     * @return <code>true</code> for select-like statements and procedure calls
     */
    public boolean classifyStatement() throws SQLException {
        boolean selectLike = false;
        statementType = 0;

        // A procedure call is treated as select-like.
        if (isExecProc()) {
            selectLike = true;
            statementType = 3;   // CALL

        } else {
            // Get the normalized SQL text to allow easier comparisons
            String statement = getSqlText();
            statement = statement.toLowerCase();
            if (statement.equals("select") ||
                    statement.equals("with") ||
                    statement.equals("xquery") ||
                    statement.equals("values")) {
                selectLike = true;
                statementType = 1;   // SELECT
            } else if (statement.equals("create table")) {
                statementType = 2;   // CREATE TABLE
            } else if (statement.equals("insert") || statement.equals("from")) {
                statementType = 4;   // INSERT
            } else if (statement.equals("update")) {
                statementType = 5;   // UPDATE
            } else if (statement.equals("delete")) {
                statementType = 6;   // DELETE
            }
        }
        return selectLike;
    }

    /* Inner class for batch entries */

    class BatchEntry {
        String text;
        int options;
    }

    /* Simple methods to extract information */

    /**
     * Returns a String representing the SELECT list of a statement.
     * The items in the SELECT list are separated by commas.
     */
    public String getSelectString() {
        StringBuilder selectStringBuf = new StringBuilder();
        try {
            // The local variable columns hides the field of the same name.
            int columns = getSelectItemCount();
            for (int j = 0; j < columns; j++) {
                ObjectList selectItem = getSelectItem(j);
                int itemSize = selectItem.size();
                for (int k = 0; k < itemSize; k++) {
                    selectStringBuf.append((String) selectItem.get(k));
                }
                if (j < columns - 1) {
                    selectStringBuf.append(", ");
                }
            }
        } catch (SQLException e) {
            return null;
        }
        return selectStringBuf.toString();
    }

    /**
     * Returns the text of the first node of type 1050 in a SELECT
     * statement, or null.
     *
     * @return The qualifier String.
     */
    protected String getSelectQualifier() {
        String selectQualifier = null;
        SqlNode selectItem = null;
        if (getStatementType() == 1) {   // SELECT
            TypeFinder search = new TypeFinder();
            try {
                selectItem = search.findFirstOfType(parseTree,
                        1050, settings);
            } catch (Exception ignoreEx) {
            }
            if (selectItem != null) {
                SqlGenerator writer = new SqlGenerator();
                try {
                    selectQualifier = writer.generate(selectItem, false, settings);
                }
                catch (Exception ignoreEx) {
                }
            }
        }
        return selectQualifier;
    }

    /**
     * Returns the number of items in the SELECT list, or -1 if the
     * statement is not a SELECT statement.
     */
    public int getSelectItemCount() throws SQLException {
        if (getStatementType() != 1)   // SELECT
            return -1;
        // Every call rebuilds selectList, which later getSelectItem and setSelectItem calls then
        // use.
        selectList = new ArgumentCollector();
        return selectList.countArguments(parseTree, settings);
    }

    /**
     * Returns an ObjectList of strings representing the 'args'-th
     * item of the SELECT list, or null if the statement is not a
     * SELECT statement.
     */
    public ObjectList getSelectItem(int args) throws SQLException {
        // If no collector exists yet, one is built, and null is returned for a statement that is
        // not a SELECT.
        if (selectList == null) {
            if (getSelectItemCount() == -1)
                return null;
        }
        return selectList.getTextsAtLevel(args);
    }

    /**
     * Modifies the contents of the 'args'-th item of a SELECT statement.
     *
     * @param args  The ordinal position of SELECT item to be modified.
     * @param value The new value of the item.
     */
    public void setSelectItem(int args, String value) throws SQLException {
        if (selectList == null) {
            if (getSelectItemCount() == -1)
                return;
        }
        selectList.replaceLevel(args, value + " ", settings);
    }

    /**
     * Returns a flag indicating whether the given string is in
     * the given list.
     */
    public boolean containsIgnoreCase(ObjectList list,
                                      String match) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (match.equalsIgnoreCase((String) list.get(i)))
                return true;
        }
        return false;
    }

    /**
     * Returns a string created by concatenating the text of
     * each node in the list, up to, but not including the specified
     * token (terminator-token).  If no terminator token is given,
     * all tokens are added.
     *
     * @param tokens     list of tokens to add to a string
     * @param terminator the token to stop processing
     * @return A string created by concatenating the strings, up to, but not including
     * terminator token
     */
    public String joinUntil(ObjectList tokens, String terminator) {
        StringBuilder result = new StringBuilder();

        SqlNode token = null;
        int itemSize = tokens.size();
        for (int i = 0; i < itemSize; i++) {
            token = (SqlNode) tokens.get(i);
            if (token.text != null) {
                // A token without text is skipped and can never match the terminator.
                if (terminator != null && terminator.equals(token.text))
                    break;
                result.append(token.text);
            }
        }
        return result.toString();
    }

    /**
     * Builds the text of the FROM clause of a SELECT statement from its
     * tokens.
     *
     * @param collapse    Flag to indicate that blanks are added between
     *                    tokens where separators are expected.
     * @param connection  Driver connection information.
     * @return The FROM clause text, or null if the statement is not a SELECT
     * statement or the FROM clause holds a comma outside parentheses
     */
    public String buildNormalizedSql(boolean collapse, BaseConnection connection)
            throws SQLException {
        String sql = null;

        if (getStatementType() == 1) {   // SELECT
            FromClauseExtractor extractor = new FromClauseExtractor();
            extractor.collectFrom(parseTree, settings);
            int len = extractor.getTokenCount();
            if (len > 0) {
                sql = "";
                // Cleared when blanks are not to be added; no further tokens
                // are appended after that.
                boolean identifier = true;

                // Selects whether even or odd token positions are checked.
                boolean include = true;
                boolean inFunction = false;

                for (int i = 0; i < len; i++) {
                    String token = extractor.getToken(i);
                    // Every token must be non-empty, because its first character is read.
                    char firstChar = token.charAt(0);

                    // At each even position a token starting with '.' or ':' switches the check
                    // below from odd positions to even positions.
                    if (i % 2 == 0) {
                        if (firstChar == '.' || firstChar == ':') include = false;
                    }
                    if (i % 2 == (include ? 1 : 0) &&
                            firstChar != '.' && firstChar != ':') {
                        if (collapse)
                            sql += " ";         // Add extra space
                        else
                            identifier = false;
                    }
                    // Track whether we are inside parentheses.  A statement
                    // starting with an open parenthesis is not counted.
                    if (i > 0 && firstChar == '(') {
                        inFunction = true;
                    } else if (firstChar == ')') {
                        inFunction = false;
                    } else if (!inFunction && firstChar == ',') {
                        // A comma outside parentheses yields no result
                        sql = null;
                        break;
                    }
                    // Add the token
                    if (identifier) {
                        // A blank is inserted between two tokens unless the previous one ends in
                        // one of ". : ( ," or the next one starts with one of ". : ) ,".
                        if (sql.length() > 0 && ".: (,".indexOf(sql.charAt(sql.length() - 1)) < 0 &&
                                ".: ),".indexOf(firstChar) < 0) {
                            sql += " ";
                        }
                        sql += token;
                    }
                }
            }
        }
        // connection must not be null; with nameCaseMode 1, sql (which may be null) goes through
        // QualifiedName.normalizeCase.
        if (connection.nameCaseMode == 1)
            return QualifiedName.normalizeCase(sql, connection);
        else
            return sql;
    }

    /**
     * Searches the parse tree of a SELECT statement for a node of the
     * given type.
     *
     * @return true if the node type occurs in the current statement
     */
    protected boolean hasNodeType(int key) {
        boolean result = false;
        if (getStatementType() == 1) {   // SELECT
            TypeFinder search = new TypeFinder();
            try {
                if (search.findFirstOfType(parseTree, key, settings) != null)
                    result = true;
            } catch (SQLException ignoreEx) {
            }
        }
        return result;
    }

    final void setCursorable(boolean flag) {
        cursorable = flag;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    final void setReadOnly(boolean flag) {
        readOnly = flag;
    }

    /**
     * @return True if the statement has a node of type 1010.
     */
    public boolean hasFeature1010() {
        return hasNodeType(1010);
    }

    /**
     * @return True if the statement has a node of type 1013.
     */
    public boolean hasFeature1013() {
        return hasNodeType(1013);
    }

    /**
     * @return True if the statement has a node of type 1011.
     */
    public boolean hasFeature1011() {
        return hasNodeType(1011);
    }

    /**
     * @return True if the statement has a node of type 1012.
     */
    public boolean hasFeature1012() {
        return hasNodeType(1012);
    }

    /**
     * Checks whether any select item contains one of the given strings
     * or a "?".
     *
     * @param selectItemArray — the strings to look for
     * @return whether a select item contains one of them or a "?"
     */
    public boolean matchesSelectItem(String[] selectItemArray)
            throws SQLException {
        // Nothing to look for
        if (selectItemArray == null) return false;

        // A statement that is not a SELECT gives -1 here, so the loop never runs and false is
        // returned.
        int size = getSelectItemCount();
        for (int i = 0; i < size; i++) {
            ObjectList selectItem = getSelectItem(i);
            for (int j = 0; j < selectItemArray.length; j++) {
                // A "?" anywhere in any select item gives true, whatever the array holds, but only
                // when the array has at least one element.
                if (containsIgnoreCase(selectItem, selectItemArray[j]) ||
                        containsIgnoreCase(selectItem, "?")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the first select item contains DISTINCT.
     */
    public boolean isDistinct() throws SQLException {
        if (getSelectItemCount() > 0 && containsIgnoreCase(getSelectItem(0), "DISTINCT")) {
            return true;
        }
        return false;
    }

    //	-----------------------Private Methods--------------------------

    /**
     * Returns a flag indicating whether the statement contains
     * a question mark '?'.  It only does a scan, so there may in fact
     * be questions marks after semantic parsing if they are part of
     * a comment or string constant.
     */
    private final boolean hasParameterMarker() {
        // Fast checking to see if there is a possibility of a parameter
        if (sql.indexOf('?') == -1)
            return false;
        return true;
    }

    /**
     * Returns a flag indicating whether the statement contains
     * a brace '{'.  It only does a scan, so there may in fact
     * be braces after semantic parsing if they are part of
     * a comment or string constant.
     */
    private final boolean hasEscapeBrace() {
        // Fast checking to see if there is a possibility of a brace
        if (sql.indexOf('{') == -1)
            return false;
        return true;
    }

    /**
     * Returns the list built by the predicate extractor for the parse tree.
     */
    public ObjectList getReferencedColumns() {
        PredicateExtractor extractor = new PredicateExtractor();
        return extractor.extractPredicates(parseTree, settings);
    }

    /**
     * Returns the list of ORDER BY clause sort keys in the SQL statement.
     * The order of the list corresponds directly to the order of the
     * keys in the clause.
     *
     * @return An ObjectList of QualifiedName objects, or null if the statement
     * is not a SELECT statement or has no sort keys.
     */
    public ObjectList getOrderKeys() {
        try {
            if (getStatementType() != 1)   // SELECT
                return null;
            if (orderByPairs == null) {
                // Parse the statement again with option flags 20
                BaseSQLParser secondPass = new BaseSQLParser(this, 20);
                orderByPairs = secondPass.orderByPairs;
            }
            if (orderByPairs != null && orderByPairs.size() > 0) {
                ObjectList resultKeys = new ObjectList();
                QualifiedName keyInfo = null;
                int count = orderByPairs.size();
                for (int i = 0; i < count; i++) {
                    keyInfo = new QualifiedName();
                    // Each pair is an array holding the sort key's argument chain at index 0 and
                    // an optional alias node at index 1.
                    Object[] clause = (Object[]) orderByPairs.get(i);
                    SqlNode argChain = (SqlNode) clause[0];
                    // Add the arguments to the key
                    SqlNode arg = argChain.firstChild;
                    while (arg != null) {
                        keyInfo.addPart(arg.text);
                        arg = arg.next;
                    }
                    // If the key has an alias, add the alias information
                    SqlNode alias = (SqlNode) clause[1];
                    if (alias != null) keyInfo.setAlias(alias.text);

                    resultKeys.add(keyInfo);
                }
                return resultKeys;
            }
        } catch (SQLException ignoreEx) {
        }
        return null;
    }

    /**
     * Returns an array describing the SELECT items, one element per item,
     * or null if the statement is not a SELECT statement or has no items.
     */
    public SelectListItem[] getSelectItems() {
        try {
            if (getStatementType() != 1)   // SELECT
                return null;
            int itemCount = getSelectItemCount();
            if (itemCount <= 0)
                return null;

            SelectListItem[] items = new SelectListItem[itemCount];
            for (int i = 0; i < itemCount; i++) {
                items[i] = new SelectListItem(getSelectItem(i));
            }
            return items;
        } catch (SQLException ignoreEx) {
            return null;
        }
    }

    /**
     * Returns <code>true</code> for SELECT, INSERT, UPDATE, DELETE and
     * procedure call statements.
     */
    public boolean isDataStatement() {
        boolean result = false;
        switch (statementType) {
            case 1:   // SELECT
            case 4:   // INSERT
            case 5:   // UPDATE
            case 6:   // DELETE
            case 3:   // CALL
                result = true;
                break;
        }
        return result;
    }

}
