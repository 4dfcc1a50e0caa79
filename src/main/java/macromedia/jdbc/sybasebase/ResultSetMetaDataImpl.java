package macromedia.jdbc.sybasebase;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base implementation of ResultSetMetaData giving access to the column metadata
 * of a result set or a prepared statement.
 * It accesses the same column set as its target, so it need not keep its
 * own copy of the metadata.
 */
public class ResultSetMetaDataImpl implements ResultSetMetaData
{
    /**
     * Reads the target's column set directly, so column changes are visible without copying.
     */
    private static
    String footprint = "$Revision$";
    /**
     * The object that owns the set of columns.
     * It may be either a result set or a prepared statement.
     */
    protected Object target;

    /**
     * The set of columns for which this metadata applies.
     */
    protected ColumnList columns;

    /**
     * A factory for generating exceptions.
     */
    ExceptionFactory errors;

    /**
     * True once additional table metadata has been looked up.
     */
    boolean metadataLoaded;

    /**
     * Nullary constructor for callers that will call initialize().
     */
    protected ResultSetMetaDataImpl()
    {
    }

    /**
     * @param obj An ArrayResultSet or a SybasePreparedStatement.
     */
    protected ResultSetMetaDataImpl(Object obj, ExceptionFactory factory)
    {
        initialize(obj, factory);
    }

    /**
     * Sets the target and exception factory and acquires the target's column set.
     */
    protected void initialize(Object obj, ExceptionFactory factory)
    {
        target = obj;
        errors = factory;
        resolveColumns();
    }

    /**
     * Acquires the column set from the target.
     */
    private final void resolveColumns()
    {
        // Any target that is not an ArrayResultSet is cast to SybasePreparedStatement; another
        // type fails with ClassCastException.
        if (target instanceof ArrayResultSet)
        {
            columns = ((ArrayResultSet)target).columns;
        }
        else
        {
            columns = ((SybasePreparedStatement)target).resultColumns;
        }
    }

    /**
     * Returns the number of columns in this <code>ResultSet</code> object.
     */
    public int getColumnCount()
            throws SQLException
    {
        checkOpen();
        // Only columns of kind 1 are counted.
        return columns.getCountByKind(1);
    }

    /**
     * Indicates whether the designated column is automatically numbered.
     * The value is looked up once and then kept in the column.
     */
    public boolean isAutoIncrement(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        ColumnInfo info = columns.getColumn(column);

        // The auto-increment lookup costs a protocol call, so it runs once per column and the
        // result is kept.
        if (info.autoIncrementPending)
        {
            ProtocolBase protocol;
            if (target instanceof ArrayResultSet)
            {
                protocol = ((ArrayResultSet)target).context.implConnection;
            }
            else
            {
                protocol = ((StatementBase)(SybasePreparedStatement)target).connection.implConnection;
            }
            info.autoIncrement = protocol.checkProperty(info.tableName, info.baseName);
            info.autoIncrementPending = false;
        }
        return info.autoIncrement;
    }

    /**
     * Indicates whether a column's case matters.
     */
    public boolean isCaseSensitive(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).isCaseSensitive();
    }

    /**
     * Indicates whether the designated column can be used in a where clause.
     */
    public boolean isSearchable(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).searchable;
    }
    
    /**
     * Indicates whether the designated column is a cash value.
     */
    public boolean isCurrency(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).currency;
    }
    
    /**
     * Indicates the nullability of values in the designated column.
     */
    public int isNullable(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).nullable;
    }

    /**
     * Indicates whether values in the designated column are signed numbers.
     */
    public boolean isSigned(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).signed;
    }

    /**
     * Indicates the designated column's normal maximum width in characters.
     */
    public int getColumnDisplaySize(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).displaySize;
    }

    /**
     * Get the designated column's suggested title for use in printouts and displays.
     */
    public String getColumnLabel(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).getLookupLabel();
    }

    /**
     * Get the designated column's name.
     */
    public String getColumnName(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).baseName;
    }

    /**
     * Get the designated column's table's schema.
     */
    public String getSchemaName(int column)
            throws SQLException
    {
        // The table metadata is only looked up when one of these methods is called.
        checkOpen();
        checkColumnIndex(column);
        String schemaName = columns.getColumn(column).schemaName;

        // Lookup happens only when the name is empty and the metadata has not been loaded yet; one
        // load serves all columns.
        if (schemaName == null || schemaName.length() == 0)
        {
            if (!metadataLoaded)
            {
                loadColumnMetadata();
                schemaName = columns.getColumn(column).schemaName;
            }
        }
        return schemaName;
    }

    /**
     * Get the designated column's number of decimal digits.
     */
    public int getPrecision(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).precision;
    }

    /**
     * Get the designated column's number of digits to the right of the decimal point.
     */
    public int getScale(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).scale;
    }

    /**
     * Get the designated column's table name.
     */
    public String getTableName(int column)
            throws SQLException
    {
        // The table metadata is only looked up when one of these methods is called.
        checkOpen();
        checkColumnIndex(column);
        String tableName = columns.getColumn(column).tableName;

        if (tableName == null || tableName.length() == 0)
        {
            if (!metadataLoaded)
            {
                loadColumnMetadata();
                tableName = columns.getColumn(column).tableName;
            }
        }
        return tableName;
    }

    /**
     * Get the designated column's table's catalog name.
     */
    public String getCatalogName(int column)
            throws SQLException
    {
        // The table metadata is only looked up when one of these methods is called.
        checkOpen();
        checkColumnIndex(column);
        String catalogName = columns.getColumn(column).catalogName;

        if (catalogName == null || catalogName.length() == 0)
        {
            if (!metadataLoaded)
            {
                loadColumnMetadata();
                catalogName = columns.getColumn(column).catalogName;
            }
        }
        return catalogName;
    }

    /**
     * Retrieves the designated column's SQL type as described in java.sql.Types.
     */
    public int getColumnType(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).type;
    }

    /**
     * Retrieves the designated column's database-specific type name.
     */
    public String getColumnTypeName(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).typeName;
    }

    /**
     * Retrieves the designated column's source encoding class.
     * <b>
     * This method is an extension.
     */
    public macromedia.sybaseutil.Transliterator getSource(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).source;
    }

    /**
     * The server's type of the designated column, as the row source reads it.
     */
    public int getServerType(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).sourceType;
    }

    /**
     * Indicates whether the designated column is <em>definitely</em> not writable.
     */
    public boolean isReadOnly(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).readOnly;
    }

    /**
     * Indicates whether it is possible for a write on the designated column to succeed.
     */
    public boolean isWritable(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).writable;
    }

    /**
     * Indicates whether a write on the designated column will <em>definitely</em> succeed.
     */
    public boolean isDefinitelyWritable(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).definitelyWritable;
    }

    //
    // For JDBC 2.0
    //

    /**
     * Return the fully qualified name of the Java class whose
     * instances are manufactured if ResultSet.getObject is called to retrieve a value from the column.
     *
     * @param column The column whose class name is returned.
     *
     * @return	     The fully qualified name of the column's class.
     */
    public String getColumnClassName(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return BaseData.classNameForType(columns.getColumn(column).type);
    }

    /**
     * Ensures that the target is still open.
     */
    protected void checkOpen()
            throws SQLException
    {
        if (target instanceof ArrayResultSet)
        {
            ArrayResultSet rs = (ArrayResultSet)target;
            if ((rs.rowData == null) || (rs.context.implConnection == null)
                    || (rs.context.implConnection.protocolVersion == 1))
            {
                // Closed, or running under protocol version 1, gives the same error 6009 as the
                // result set.
                throw errors.createWithCode(6009);
            }
        }
        else
        {
            StatementBase holder = (SybasePreparedStatement)target;
            if ((holder.impl == null) || (holder.connection.implConnection == null)
                    || (holder.connection.implConnection.protocolVersion == 1))
            {
                throw errors.createWithCode(6009);
            }
        }
    }

    /**
     * Validates an operand representing a column ordinal.
     */
    protected void checkColumnIndex(int column)
            throws SQLException
    {
        if (!columns.isValidIndex(column))
        {
            String errorParams[] = new String[1];
            errorParams[0] = (new Integer(column)).toString();
            throw errors.createWithArgsDefault(6006, errorParams);
        }
    }

    /**
     * Looks up table, schema and catalog names for the columns.
     * This is done at most once.
     */
    private final void loadColumnMetadata()
            throws SQLException
    {
        // The flag is set first, so a failed or partial lookup is never retried.
        metadataLoaded = true;
        StatementBase holder = null;

        if (target instanceof ArrayResultSet)
        {
            holder = ((ArrayResultSet)target).owner;
        }
        else
        {
            holder = (StatementBase)target;
        }

        // Table metadata is looked up only when the lock mode is 1 or 2.
        if ((holder.connection.internalMode == 1)
                || (holder.connection.internalMode == 2))
        {
            fillColumnInfo(holder);
        }
    }

    /**
     * Parses the statement's SQL again and matches its select items
     * against the tables in its from clause.
     */
    private final void fillColumnInfo(StatementBase holder)
            throws SQLException
    {
        BaseSQLParser parser = holder.impl.statementState;

        if (parser == null)
        {
            return;
        }

        BaseSQLParser getTables = new BaseSQLParser(parser.getSql(), parser);
        macromedia.sybaseutil.ObjectList tables = getTables.getOrderKeys();
        SelectListItem[] selectItems = getTables.getSelectItems();

        if (tables == null || selectItems == null)
        {
            return;
        }

        int tableCount = tables.size();
        // Select items are matched to metadata columns in order; a wildcard can use up several
        // ordinals.
        int column = 1; // next metadata column ordinal

        for (int loop = 0; loop < selectItems.length; loop++)
        {
            SelectListItem selectItem = selectItems[loop];

            if (selectItem.isValidIdentifier())
            {
                // With a single table no query is needed; the item is assigned to that table.
                if (tableCount == 1)
                {
                    applyTableInfo((QualifiedName)tables.get(0), column++, holder.connection);
                }
                else
                {
                    column = queryColumnInfo(holder.connection, tables, selectItem, true, column);
                }
            }
            else if (selectItem.isMixedWildcard())
            {
                column = queryColumnInfo(holder.connection, tables, selectItem, true, column);
            }
            else if (selectItem.isStarSelect())
            {
                column = queryColumnInfo(holder.connection, tables, selectItem, false, column);
            }
            else
            {
                column++;
            }

            // -1 means a lookup failed; the remaining columns keep their names unset.
            if (column == -1)
            {
                break;
            }
        }
    }

    /**
     * Runs a query returning no rows to find which table a select item comes from.
     *
     * @param connection A connection
     * @param item The select item to query.
     * @param strict True to stop at the first table for which the query succeeds;
     *        false to add the columns of every table.
     * @param column The next metadata column ordinal.
     * @return next column number or -1 if the lookup failed.
     */
    private final int queryColumnInfo(BaseConnection connection, macromedia.sybaseutil.ObjectList tables,
										SelectListItem item, boolean strict, int column)
    {
        int stop = tables.size();
        for (int loop = 0; loop < stop; loop++)
        {

            QualifiedName table = (QualifiedName)tables.get(loop);
            StringBuilder sql = new StringBuilder(5);

            sql.append("SELECT ");
            sql.append(item.getText());
            sql.append(" FROM "); 
            sql.append(table.toText() + " " + table.getAlias());
            // The false predicate returns no rows, so only the metadata is fetched.
            sql.append(" WHERE 0 = 1");
            Statement statement = null;

            try
            {
                statement = connection.createStatement();
                ResultSet results = statement.executeQuery(sql.toString());
                ResultSetMetaData meta = results.getMetaData();

                int cols = meta.getColumnCount();
                results.close();

                for (int nextColumn = 0; nextColumn < cols; nextColumn++)
                {
                    applyTableInfo(table, column++, connection);
                }
                if (strict)
                {
                    // The item was found in this table.
                    return column;
                }
            }
            catch (SQLException ignore)
            {
                // A strict lookup tries the next table, and returns -1 only when the last table
                // also fails; a non-strict lookup fails on the first error.
                if (loop == stop - 1 || !strict)
                {
                    return -1;
                }
            }
            finally
            {
                try
                {
                    if (statement != null)
                    {
                        statement.close();
                    }
                }
                catch (SQLException ignore)
                {
                }

                statement = null;
            }
        }
        return column;
    }

    /**
     * Update column metadata with table metadata.
     */
    private final void applyTableInfo(QualifiedName table, int column, BaseConnection connection)
        throws SQLException
    {
        ColumnInfo info = columns.getColumn(column);

        // A column number past the column set is ignored.
        if (info == null)
        {
            return;
        }

        String identifier = table.getIdentifier(connection);
        String tableName = table.getTableName();
        String qualifier = table.getQualifier();

        if (identifier != null && identifier.length() > 0)
        {
            info.tableName = identifier;
        }

        // The table name is stored as the schema name and the qualifier as the catalog name, as
        // the QualifiedName getters supply them.
        if (tableName != null && tableName.length() > 0)
        {
            info.schemaName = tableName;
        }
        if (qualifier != null && qualifier.length() > 0)
        {
            info.catalogName = qualifier;
        }
    }

    /**
     * Get a column label for name-based lookup.
     */
    final String getColumnLabelForLookup(int column)
            throws SQLException
    {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).getLookupLabel();
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperSupport.unwrapChecked(iface, this);
    }
}
