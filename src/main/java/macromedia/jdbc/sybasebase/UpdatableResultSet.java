package macromedia.jdbc.sybasebase;

import java.io.Reader;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Types;
import java.sql.Wrapper;

/**
 * Result set that adds the JDBC 4 NCLOB, SQLXML and ROWID column accessors and updaters on top of
 * ArrayResultSet, and answers Wrapper queries through WrapperSupport.
 */
public class UpdatableResultSet extends ArrayResultSet implements Wrapper
{
	private static String footprint = "$Revision$";

	/**
	 * Returns the value of a column as an Object.
	 * SQLXML columns are returned as SQLXML objects and NCLOB columns
	 * as NClob objects.
	 *
	 * @param columnIndex    The column number of data to return.
	 * <ul>
	 *     <li> 1: First column.
	 *     <li> 2: Second column.
	 * </ul>
	 * @return The data in the column specified by request as an Object.
	 */
	public Object getObject(int columnIndex) throws SQLException
	{
		// Every accessor takes the same lock so the row position, lastColumn and pendingFlush
		// state change together.
		synchronized (lock)
		{
			// A missing row store or protocol means the result set is closed, reported as error
			// 6009.
			if ((rowData == null) || (context.implConnection == null))
			{
				throw exceptionFactory.createWithCode(6009);
			}

			// The range test runs inline and the shared checker is called only when the index is
			// out of range, where it raises the error.
			if (columnIndex <= 0 || columnIndex > columnCount)
			{
				 checkColumnIndex(columnIndex);
			}

			// The fast-path decision is cached and recomputed only once after needsRecheck is set,
			// from whether the row store state is 1.
			if (needsRecheck)
			{
				needsRecheck = false;
				usesFastPath = (rowData.getKind() == 1);
			}

			// Going back to the same or an earlier column re-reads it.
			if (columnIndex <= lastColumn && usesFastPath)
			{	
				fetchColumn(columnIndex);
			}

			// Recorded so the next read can tell whether it goes back to an earlier column.
			lastColumn = columnIndex;
		
			// Pending work is flushed before reading, so the value returned reflects it.
			if (pendingFlush)
			{
				flushPending();
			}

			if (updater != null)
				checkUpdatable(true);
	
			// The declared SQL type decides whether the value becomes an SQLXML, an NClob or a
			// general object.
			int sqlType = columns.getColumn(columnIndex).type; 
	
			if (sqlType == Types.SQLXML) 
			{
				BaseData value =
					rowData.getColumnValue(columnIndex, 20);

				wasNull = value.isNull();
				if (wasNull)
					return null;

				return LobValueConverter.toSQLXML(value, context, exceptionFactory); 
			}
			else if(sqlType == Types.NCLOB)
			{
				// NCLOB
				BaseData value =
					rowData.getColumnValue(columnIndex, 20);

				wasNull = value.isNull();
				if (wasNull)
					return null;

				return LobValueConverter.toNClob(value, context, exceptionFactory); 
			}
			else
			{
				// Other types map to an internal data type, and the value is read and converted
				// with that type.
				int jdbcType = BaseData.getDataType(sqlType);
				BaseData value =
					rowData.getColumnValue(columnIndex, jdbcType);

				wasNull = value.isNull();
				if (wasNull)
					return null;
				
				return value.getObject(jdbcType, options,
					        -9999,
	
							context, exceptionFactory);
			}
		}
	}

	/** 
	 * Return the SQL99 NCLOB value.
	 * @param columnIndex The column number of data to return.
	 * <ul>
	 *     <li> 1: First column.
	 *     <li> 2: Second column.
	 * </ul>
	 *
	 * @return The data in the column specified by request as a NClob.
	 *
	 * @throws SQLException Exception thrown when there are problems 
	 *           retrieving the column value.
	 */
	public NClob getNClob(int columnIndex) throws SQLException
	{
		// Unlike getObject, this also refuses when the protocol version is 1.
		synchronized (lock)
		{
			if ((rowData == null) || (context.implConnection == null)
					|| context.implConnection.protocolVersion == 1)
			{
				throw exceptionFactory.createWithCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount)
			{
				 checkColumnIndex(columnIndex);
			}

			if (needsRecheck)
			{
				needsRecheck = false;
				usesFastPath = (rowData.getKind() == 1);
			}

			// Going back to the same or an earlier column re-reads it.
			if (columnIndex <= lastColumn && usesFastPath)
			{	
				fetchColumn(columnIndex);
			}

			lastColumn = columnIndex;
		
			if (pendingFlush)
			{
				flushPending();
			}

			if (updater != null)
				checkUpdatable(true);
	
			int sqlType = columns.getColumn(columnIndex).type; 
	
			// Only CLOB and NCLOB columns qualify, plus LONGVARCHAR and LONGNVARCHAR when the
			// protocol is in batch mode; all other types fail with 6008.
			if (sqlType == Types.CLOB || sqlType == Types.NCLOB
					|| ((sqlType == Types.LONGVARCHAR
					|| sqlType == Types.LONGNVARCHAR) && context.implConnection.isBatchMode())) 
			{
				BaseData value =
					rowData.getColumnValue(columnIndex, 20);

				// No null shortcut here; a null value is still handed to the converter, and
				// wasNull records it.
				wasNull = value.isNull();
				return LobValueConverter.toNClob(value, context, exceptionFactory);
			}
			else
			{
				throw exceptionFactory.createWithCode(6008);
			}
		}
	}

	/** 
	 * Return the SQL99 NCLOB value.
	 * @param columnName The column name of data to return.
	 *
	 * @return The data in the column specified by request as a NClob.
	 *
	 * @throws SQLException Exception thrown when there are problems 
	 *           retrieving the column value.
	 */
	public NClob getNClob(String columnName) throws SQLException
	{
		// Name lookup resolves to an ordinal first, so the checks and errors are the same as in
		// the index form.
		return getNClob(resolveColumnIndex(columnName));  
	}

	/**
	 * Get a column of type rowId. Not supported.
	 *
	 * @param columnIndex The column number of data to return. Columns are numbered
	 * starting at 1 to the number of columns in the result set:
	 * <ul>
	 *     <li> 1: First column.
	 *     <li> 2: Second column.
	 * </ul>
	 * @return ROWID column of the current row
	 */
	public RowId getRowId(int columnIndex) throws SQLException
	{
		// ROWID is not supported; every ROWID accessor and updater throws error 6137 and names the
		// method in the message.
		String errorParams [] = new String [1];
		errorParams [0] = "ResultSet.getRowId(int columnIndex)";
		throw exceptionFactory.createWithArgsDefault(
						6137, errorParams);
	}

	/**
	 * Get a column of type rowId. Not supported.
	 *
	 * @param columnName The column name of data to return.
	 * @return ROWID column of the current row
	 */
	public RowId getRowId(String columnName) throws SQLException
	{
		String errorParams [] = new String [1];
		errorParams [0] = "ResultSet.getRowId(String columnLabel)";
		throw exceptionFactory.createWithArgsDefault(
						6137, errorParams);
	}

	/** 
	 * Return a SQL XML value.
	 * @param columnIndex The column number of data to return.
	 * <ul>
	 *     <li> 1: First column.
	 *     <li> 2: Second column.
	 * </ul>
	 *
	 * @return The data in the column specified by request as a SQLXML.
	 *
	 * @throws SQLException Exception thrown when there are problems 
	 *           retrieving the column value.
	 */
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		synchronized (lock)	{
			if ((rowData == null) || (context.implConnection == null)
					|| context.implConnection.protocolVersion == 1) {
				throw exceptionFactory.createWithCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				checkColumnIndex(columnIndex);
			}

			if (needsRecheck) {
				needsRecheck = false;
				usesFastPath = (rowData.getKind() == 1);
			}

			// Going back to the same or an earlier column re-reads it.
			if (columnIndex <= lastColumn && usesFastPath) {	
				fetchColumn(columnIndex);
			}

			lastColumn = columnIndex;
		
			if (pendingFlush) {
				flushPending();
			}

			if (updater != null) {
				checkUpdatable(true);
			}

			int sqlType = columns.getColumn(columnIndex).type; 

			// No type check is made here; any column type is read as a stream and wrapped as
			// SQLXML.
			BaseData value = rowData.getColumnValue(columnIndex, 20);

			wasNull = value.isNull();

			return LobValueConverter.toSQLXML(value, context, exceptionFactory);
		}
	}

	/** 
	 * Return the SQL99 XML value.
	 * @param columnName The column name of data to return.
	 *
	 * @return The data in the column specified by request as a SQLXML.
	 *
	 * @throws SQLException Exception thrown when there are problems 
	 *           retrieving the column value.
	 */
	public SQLXML getSQLXML(String columnName) throws SQLException
	{
		return getSQLXML(resolveColumnIndex(columnName));  
	}

	/*
	 * Update a column with an NClob value.
	 * @param  columnIndex       The column number of the column to update.
	 * <ul>
	 *    <li> 1: First column.
	 *    <li> 2: Second column.
	 * </ul>
	 * @param  x              	The value to insert into the column.
	 *
	*/
	public void updateNClob(int columnIndex, NClob x) throws SQLException
	{
		// An NClob is stored through the CLOB update path.
		updateClob(columnIndex, x);
	}

	/*
	 * Update a column with an NClob value.
	 * @param  columnName       The column name of the column to update.
	 * @param  x              	The value to insert into the column.
	 *
	*/
	public void updateNClob(String columnName, NClob x) throws SQLException
	{
		updateNClob(resolveColumnIndex(columnName), x);
	}

	/**
	 * Update a rowId column. Not supported.
	 * @param columnName The column name of data to update.
	 * @param x The ROWID column of the current row
	 */
	public void updateRowId(String columnName, RowId x) throws SQLException
	{
		String errorParams [] = new String [1];
		errorParams [0] = "ResultSet.updateRowId(String columnLabel, RowId x)";
		throw exceptionFactory.createWithArgsDefault(
						6137, errorParams);
	}
	
	/**
	 * Update a rowId column. Not supported.
	 * @param columnIndex The column number of data to update. Columns are numbered
	 * starting at 1 to the number of columns in the result set:
	 * <ul>
	 *     <li> 1: First column.
	 *     <li> 2: Second column.
	 * </ul>
	 * @param x The ROWID column of the current row
	 */
	public void updateRowId(int columnIndex, RowId x) throws SQLException
	{
		String errorParams [] = new String [1];
		errorParams [0] = "ResultSet.updateRowId(int columnIndex, RowId x";
		throw exceptionFactory.createWithArgsDefault(
						6137, errorParams);
	}

	/**
	 * Updates a column value as a SQL XML object.
	 *
	 * @param columnIndex
	 *            The column number of data to update. Columns are numbered
	 *            starting at 1 to the number of columns in the result set:
	 *            <ul>
	 *            <li>1: First column.
	 *            <li>2: Second column.
	 *            </ul>
	 * @param xml
	 *            The desired SQL XML value.
	 */
	public void updateSQLXML(int columnIndex, SQLXML xml) throws SQLException {
		if (xml == null) {
			updateObject(columnIndex, (Object) null);
			return;
		}
		synchronized (lock)	{
			if ((rowData == null) || (context.implConnection == null)
					|| context.implConnection.protocolVersion == 1) {
				throw exceptionFactory
						.createWithCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				checkColumnIndex(columnIndex);
			}

			// The update is prepared and begun before the updatability check, the same order used
			// by updateObject.
			prepareUpdate(columnIndex);

			beginUpdate();

			if (updater != null) {
				checkUpdatable(true);
			}

			Reader reader;
			// For the driver's own SQLXML type the reader comes straight from the object; for
			// others it comes from getCharacterStream.
			if (xml instanceof DriverSQLXML) {
				reader = ((DriverSQLXML)xml).getInternalReader();
			} else {
				reader = xml.getCharacterStream();
			}
			// The value is built as a stream of kind 18 with a zero counter, then replaces the
			// column in the row store.
			BaseData value = context.implConnection.createDataObjectWithValue(18, ZeroCounter.ZERO, reader);

			// Set the value in the store.
			rowData.setValue(columnIndex, value);
		}
	}

	/**
	 * Updates a column value as a SQL XML object. 
	 *
	 * @param columnLabel
	 *            The column name of data to update. 
	 * @param xml
	 *            The desired SQL XML value.
	 */
	public void updateSQLXML(String columnLabel, SQLXML xml) throws SQLException
	{
		updateSQLXML(resolveColumnIndex(columnLabel), xml);  
	}

	/**
	 * Set a column value in this set.
	 *
	 * @param columnIndex 
	 *	  The column number of data to be set.
	 *
	 *        <ul><li>1: First column.
	 *            <li>2: Second column.
	 *        </ul>
	 * @param x 
	 *	  The value to insert into the column.
	 * @param length
	 *	  The length of the column value.
	 */
	public void updateObject(int columnIndex, Object x, int length)
		throws SQLException
	{
		synchronized (lock)
		{
			if ((rowData == null) || (context.implConnection == null)
					|| context.implConnection.protocolVersion == 1)
			{
				throw exceptionFactory.createWithCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount)
			{
				 checkColumnIndex(columnIndex);
			}

			prepareUpdate(columnIndex);

			beginUpdate();

			if (updater != null)
				checkUpdatable(true);
			
			// NClob and SQLXML values are turned into stream data here; every other value,
			// including null, goes to the superclass.
			if (x != null && (x instanceof NClob))
			{
				BaseData value;
				NClob clobval = (NClob)x;
				Reader retReader = clobval.getCharacterStream();
				value = context.implConnection.createDataObjectFor(retReader, ZeroCounter.ZERO);
				rowData.setValue(columnIndex, value);
			}
			else if (x != null && (x instanceof SQLXML))
			{
				BaseData value;
				LengthLimitedReader fReader = null;
				Reader retReader;
				if (x instanceof DriverSQLXML) {
					retReader = ((DriverSQLXML)x).getInternalReader();
				} else {
					retReader = ((SQLXML)x).getCharacterStream();
				}
				if (retReader != null) {
					// A limit of -1 with checks disabled lets the reader pass the whole XML
					// through without a length cap.
					fReader = new LengthLimitedReader(retReader, -1L, context, exceptionFactory);
					fReader.disableChecks();
				}
				// When the SQLXML gives no reader, fReader is still null and is passed on as it
				// is.
				value = context.implConnection.createDataObjectFor(fReader, ZeroCounter.ZERO);
				// Only this overload applies the caller's length, by converting the value and
				// assigning the result back.
				value.copyFrom(value.convertTo(length, exceptionFactory));
				rowData.setValue(columnIndex, value);
			}
			else
			{
                //Just pass it through to updateObject with length.
				super.updateObject(columnIndex, x, length);
			}
		}
	}

	/**Set a column value in this set.
	 *
	 * @param columnIndex 
	 *	  The column number of data to be set.
	 *
	 *        <ul><li>1: First column.
	 *            <li>2: Second column.
	 *        </ul>
	 * @param x 
	 *	  The value to insert into the column.
	 */
	public void updateObject(int columnIndex, Object x)
		throws SQLException
	{
		synchronized (lock)
		{
			if ((rowData == null) || (context.implConnection == null)
					|| context.implConnection.protocolVersion == 1)
			{
				throw exceptionFactory.createWithCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount)
			{
				 checkColumnIndex(columnIndex);
			}

			prepareUpdate(columnIndex);

			beginUpdate();

			if (updater != null)
				checkUpdatable(true);
			
			if (x != null && (x instanceof NClob))
			{
				BaseData value;
				NClob clobval = (NClob)x;
				Reader retReader = clobval.getCharacterStream();
				value = context.implConnection.createDataObjectFor(retReader, ZeroCounter.ZERO);
				rowData.setValue(columnIndex, value);
			}
			else if (x != null && (x instanceof SQLXML))
			{
				BaseData value;
				LengthLimitedReader fReader = null;
				Reader retReader;
				if (x instanceof DriverSQLXML) {
					retReader = ((DriverSQLXML)x).getInternalReader();
				} else {
					retReader = ((SQLXML)x).getCharacterStream();
				}
				if (retReader != null) {
					fReader = new LengthLimitedReader(retReader, -1L, context, exceptionFactory);
					fReader.disableChecks();
				}
				value = context.implConnection.createDataObjectFor(fReader, ZeroCounter.ZERO);
				// Unlike the overload with a length, the value is stored without any length
				// conversion.
				rowData.setValue(columnIndex, value);
			}
			else
			{
                //Just pass it through to updateObject without length.
				super.updateObject(columnIndex, x);
			}
			
		}
	}

	public void updateObject(String columnName, Object x, int length)
		throws SQLException
	{
		updateObject(resolveColumnIndex(columnName), x, length);
	}

	public void updateObject(String columnName, Object x)
		throws SQLException
	{
		updateObject(resolveColumnIndex(columnName), x);
	}

    // Wrapper interface methods

    /**
     * Determines whether this is a wrapper for the given class.
     *
     * @see java.sql.Wrapper
     */
    public boolean isWrapperFor(Class<?> type) {
        return WrapperSupport.isWrapperFor(type, this);
    }

    /**
     * Returns an object that implements the requested interface; may be this.
     *
     * @throws SQLException if no such object is available.
     *
     * @see java.sql.Wrapper
     */
    public <T> T unwrap(Class<T> type) throws SQLException {
        Object result = WrapperSupport.unwrap(type, this);
        if (result == null) {
            // WrapperSupport returns null when nothing fits; JDBC requires an exception here
            // instead.
            throw new SQLException("Cannot unwrap object to class " + type.getCanonicalName());
        }
        return (T) result;
    }
}
