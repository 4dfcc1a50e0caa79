package macromedia.jdbc.sybasebase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Result set describing the columns of a result set, one row per column.
 * 
 * @version $Revision$
 */
public class ColumnMetaData extends ResultSetBase {

    private static String footprint = "$Revision$";

    private ColumnInfo[] columns;

    /** Meta data for the result set. */
    ResultSetMetaData metaData;

    /** Catalog name. */
    private String catalog;

    /** Schema name. */
    private String schema;

    /** Table name. */
    private String table;

    /**
     * Create a new result set.
     * 
     * @param proto
     *            Protocol instance associated with this connection and result
     *            set.
     * @param meta
     *            Result set meta data to handle.
     */
    public ColumnMetaData(ProtocolBase proto, ResultSetMetaData meta, String catalog, String schema, String table) throws SQLException {
        this.metaData = meta;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        currentRow = 0;
        // The array comes from the metadata's column list and is shared with it, not copied. The
        // metadata must therefore be a ResultSetMetaDataImpl, or the cast throws.
        columns = ((ResultSetMetaDataImpl) meta).columns.getColumns();
        // one row per column
        rowCount = meta.getColumnCount();
        protocol = proto;
    }

    /**
     * Refresh this result set.
     * 
     * @exception SQLException
     *                A database or protocol error occurred.
     */
    @Override
    public void reset() throws SQLException {
        rewind();
    }

    /**
     * Get the kind of data returned.
     * 
     * @return the kind.
     */
    @Override
    public int getKind() {
        return 2;
    }

    /**
     * Get a field value.
     * 
     * @param col
     *            Field number (1-based).
     * @param dataType
     *            Type of field desired.
     * 
     * @return the field value.
     * 
     * @throws SQLException
     *             An error occurred.
     */
    @Override
    public BaseData getColumnValue(int col, int dataType) throws SQLException {
        BaseData value = null;

        // currentRow is 1-based, so each row describes the column at that position. Calling this
        // before the first row is positioned throws an index exception.
        ColumnInfo colInfo = columns[currentRow - 1];

        switch (col) {
        case 1: // TABLE_CAT
            value = protocol.newStringValue();
            value.setString(catalog);
            break;
        case 2: // TABLE_SCHEM
            value = protocol.newStringValue();
            value.setString(schema);
            break;
        case 3: // TABLE_NAME
            value = protocol.newStringValue();
            value.setString(table);
            break;
        case 4: // COLUMN_NAME
            value = protocol.newStringValue();
            // This reports the underlying table column name, not the label, and it may be null.
            value.setString(colInfo.baseName);
            break;
        case 5: // DATA_TYPE
            value = protocol.newIntValue();
            value.setInt(colInfo.type);
            break;
        case 6: // TYPE_NAME
            value = protocol.newStringValue();
            // typeName is reset to an empty string, never null, so toUpperCase is safe for every
            // column that went through reset.
            value.setString(colInfo.typeName.toUpperCase());
            break;
        case 7: // COLUMN_SIZE
            value = protocol.newIntValue();
            value.setInt(colInfo.displaySize);
            break;
        case 8: // BUFFER_LENGTH
            value = protocol.newIntValue();
            // BUFFER_LENGTH is always 0 here.
            value.setInt(0);
            break;
        case 9: // DECIMAL_DIGITS
            value = protocol.newIntValue();
            switch (colInfo.type) {
            case Types.DATE:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.NUMERIC:
            case Types.REAL:
            case Types.TIME:
            case Types.TIMESTAMP:
                // Only these types report a scale; integer and character types get SQL NULL for
                // DECIMAL_DIGITS.
                value.setInt(colInfo.scale);
                break;
            default:
                value.setNull();
                break;
            }
            break;
        case 10: // NUM_PREC_RADIX
            value = protocol.newIntValue();
            switch (colInfo.type) {
            case Types.REAL:
            case Types.DOUBLE:
            case Types.DECIMAL:
                // Only REAL, DOUBLE and DECIMAL report radix 10. NUMERIC and FLOAT get NULL here,
                // though they do report a scale above.
                value.setInt(10);
                break;
            default:
                value.setNull();
                break;
            }
            break;
        case 11: // NULLABLE
            value = protocol.newIntValue();
            value.setInt(colInfo.nullable);
            break;
        case 12: // REMARKS
            value = protocol.newStringValue();
            value.setNull();
            break;
        case 13: // COLUMN_DEF
            value = protocol.newStringValue();
            value.setNull();
            break;
        case 14: // SQL_DATA_TYPE
            value = protocol.newIntValue();
            value.setNull();
            break;
        case 15: // SQL_DATETIME_SUB
            value = protocol.newIntValue();
            value.setNull();
            break;
        case 16: // CHAR_OCTET_LENGTH
            // Only character types report an octet length.
            int coltype = colInfo.type;
            value = protocol.newIntValue();
            switch (coltype) {
            case Types.LONGNVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                // getWidth returns displaySize, so both branches report the same value.
                value.setInt(colInfo.getWidth());
                break;

            case Types.CLOB:
            case Types.NCLOB:
                value.setInt(colInfo.displaySize);
                break;

            default:
                value.setNull();
            }
            break;
        case 17: // ORDINAL_POSITION
            value = protocol.newIntValue();
            // The ordinal position is the 1-based row number, which matches the column's position
            // in the described result set.
            value.setInt(currentRow);
            break;
        case 18: // IS_NULLABLE
            value = protocol.newStringValue();
            int nullable = colInfo.nullable;
            // An unknown nullability maps to an empty string, not to "YES" or "NO".
            value.setString(nullable == ResultSetMetaData.columnNoNulls ? "NO" : nullable == ResultSetMetaData.columnNullable ? "YES" : "");
            break;
        case 19: // SCOPE_CATALOG
        case 20: // SCOPE_SCHEMA
        case 21: // SCOPE_TABLE
        case 22: // SOURCE_DATA_TYPE
            // SOURCE_DATA_TYPE is built as a string value here, but it is always null.
            value = protocol.newStringValue();
            value.setNull();
            break;
        case 23: // IS_AUTOINCREMENT
            value = protocol.newStringValue();
            // A column number with no case above leaves value null, and null is returned.
            value.setString(metaData.isAutoIncrement(currentRow) ? "YES" : "NO");
            break;
        }

        return value;
    }
}
