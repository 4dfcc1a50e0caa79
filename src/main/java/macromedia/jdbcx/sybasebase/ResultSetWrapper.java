/*
 * Presents a driver result set to application code through the JDBC ResultSet interface, routing
 * its failures past a connection wrapper on the way out. Each cursor, getter and updater call goes
 * straight to the held driver result set with the same arguments, and its result is returned
 * unchanged. When the driver throws SQLException, the wrapper passes it to
 * ownerConnection.handleException and then rethrows that same object. Instances are filled by
 * initialize, called either from a constructor or later on an instance made with the no-argument
 * constructor, and cleanup drops all three references. No cursor position, row values or column
 * names are kept here, so every answer reflects the driver's state at the moment of the call.
 */
package macromedia.jdbcx.sybasebase;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

// Hands every ResultSet call to the driver result set. An SQLException is first passed to the
// owning connection wrapper and then rethrown unchanged; getStatement gives the statement wrapper.
public class ResultSetWrapper implements ResultSet
{
	private static String footprint = "$Revision$"; //$NON-NLS-1$

	/**
	 * The driver result set that every call goes to. It is public and read again on each call, so
	 * package code that replaces it redirects every later call. Once it is null, as after cleanup,
	 * each method fails with NullPointerException instead of SQLException, and that failure skips
	 * handleException because only SQLException is caught.
	 */
	public ResultSet resultSet;
	/**
	 * Returned by getStatement. It is null whenever initialize was given no statement wrapper,
	 * which the two-argument form always does.
	 */
	protected StatementWrapper statementWrapper;
	/**
	 * Receives the SQLException from every method below that catches one. It must be non-null
	 * before any such call can fail, because a null here makes the catch block raise a
	 * NullPointerException in place of the driver's exception.
	 */
	protected BaseConnectionWrapper ownerConnection;

	// Leaves the fields null, so initialize must be called before use.
	public ResultSetWrapper() {
	}

	/**
	 * Builds a wrapper with no statement wrapper, so getStatement answers null. The work goes
	 * through the three-argument initialize with null as the statement.
	 */
	public ResultSetWrapper(ResultSet delegate, BaseConnectionWrapper owner) {
		initialize(delegate, owner);
	}

	/**
	 * The argument order differs from the two-argument constructor: the statement wrapper comes
	 * first, then the driver result set, then the connection wrapper.
	 */
	public ResultSetWrapper(StatementWrapper owner, ResultSet delegate,
			BaseConnectionWrapper ownerConnWrapper) {
		initialize(owner, delegate, ownerConnWrapper);
	}

	/**
	 * Passes a null statement wrapper on, so a wrapper reinitialised this way also forgets any
	 * statement wrapper it held before.
	 */
	public void initialize(ResultSet delegate, BaseConnectionWrapper owner) {
		initialize(null, delegate, owner);
	}

	/**
	 * Sets all three fields together whatever the wrapper's current state, so a wrapper can be
	 * rebound to another driver result set or connection wrapper after use. Nothing is checked,
	 * and null arguments are stored as given.
	 */
	public void initialize(StatementWrapper owner, ResultSet delegate,
			BaseConnectionWrapper ownerConnWrapper) {
		statementWrapper = owner;
		resultSet = delegate;
		ownerConnection = ownerConnWrapper;
	}

	// Drops the references to the driver objects; called when the wrapper is finalized.
	protected void cleanup() throws Throwable {
		// Afterwards getStatement answers null and every other method fails on the null delegate,
		// so this belongs only where no caller will use the wrapper again. A later initialize
		// makes it usable again.
		resultSet = null;
		statementWrapper = null;
		ownerConnection = null;
	}

	// The statement wrapper the result set came from, or null for a result set that was made
	// without one (database metadata).
	public Statement getStatement() throws SQLException {
		return statementWrapper;
	}

	/**
	 * Closes only the driver result set; the three references stay set. isClosed and a repeated
	 * close therefore still reach the driver, and the wrapper is not reset for reuse until
	 * initialize or cleanup runs.
	 */
	public void close() throws SQLException {
		// Rethrowing e itself, rather than a new exception, keeps the SQLState, vendor code and
		// chained exceptions exactly as the driver set them. If handleException throws, that
		// exception reaches the caller instead of e. Every catching method below repeats this
		// shape.
		try {
			resultSet.close();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Neither isWrapperFor nor unwrap catches SQLException, so their failures bypass
	 * handleException. Both answer for the driver result set rather than this wrapper: for
	 * example, isWrapperFor(ResultSetWrapper.class) is decided by the driver object alone.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return resultSet.isWrapperFor(iface);
	}

	/**
	 * Under the JDBC Wrapper contract an object returns itself when it implements iface. On a
	 * conforming driver, unwrap(ResultSet.class) therefore hands back the driver result set, and
	 * calls made on it skip this wrapper and its connection wrapper entirely.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return resultSet.unwrap(iface);
	}

	/**
	 * Row numbers pass through unchanged, so JDBC's rules apply: absolute(1) is the first row,
	 * absolute(-1) the last, and absolute(0) puts the cursor before the first row. The boolean
	 * says whether the cursor landed on a row.
	 */
	public boolean absolute(int row) throws SQLException {
		try {
			return resultSet.absolute(row);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * afterLast and beforeFirst leave the cursor on no row, so getters fail in the driver until a
	 * later move puts it back on a row.
	 */
	public void afterLast() throws SQLException {
		try {
			resultSet.afterLast();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void beforeFirst() throws SQLException {
		try {
			resultSet.beforeFirst();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Has an effect only before updateRow, when it drops the values set by the update methods for
	 * the current row. The wrapper keeps no pending values of its own, so there is nothing here to
	 * reset.
	 */
	public void cancelRowUpdates() throws SQLException {
		try {
			resultSet.cancelRowUpdates();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void clearWarnings() throws SQLException {
		try {
			resultSet.clearWarnings();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Removes the current row from the result set and the database at once, unlike the update
	 * methods, which wait for updateRow. JDBC does not allow it while the cursor is on the insert
	 * row.
	 */
	public void deleteRow() throws SQLException {
		try {
			resultSet.deleteRow();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Label lookup belongs to the driver, and the label-taking getters and updaters below pass
	 * labels through the same way. An unknown label fails there with the driver's SQLException
	 * after handleException has seen it.
	 */
	public int findColumn(String columnLabel) throws SQLException {
		try {
			return resultSet.findColumn(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public boolean first() throws SQLException {
		try {
			return resultSet.first();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Arrays, blobs, clobs, refs and the other objects returned by getters are the driver's own
	 * objects, not wrapped, so failures in their later calls do not pass through handleException.
	 */
	public Array getArray(String columnLabel) throws SQLException {
		try {
			return resultSet.getArray(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Array getArray(int columnIndex) throws SQLException {
		try {
			return resultSet.getArray(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * The returned stream is the driver's. JDBC expects it to be read fully before the next
	 * getter, because moving to another column or row can close it. Read errors surface as
	 * IOException, which never reaches handleException.
	 */
	public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException {
		try {
			return resultSet.getAsciiStream(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
		try {
			return resultSet.getAsciiStream(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		try {
			return resultSet.getBigDecimal(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * The scale is the number of digits kept after the decimal point and is handed to the driver
	 * as given. For example, scale 2 asks for a stored 12.5 to come back as 12.50. How surplus
	 * digits are dropped is the driver's choice.
	 */
	@SuppressWarnings("deprecation")
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		try {
			return resultSet.getBigDecimal(columnLabel, scale);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		try {
			return resultSet.getBigDecimal(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	@SuppressWarnings("deprecation")
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		try {
			return resultSet.getBigDecimal(columnIndex, scale);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException {
		try {
			return resultSet.getBinaryStream(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
		try {
			return resultSet.getBinaryStream(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		try {
			return resultSet.getBlob(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		try {
			return resultSet.getBlob(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Primitive getters such as this one give false, 0 or 0.0 for SQL NULL. To tell NULL apart
	 * from a real zero, a caller must call wasNull right after the getter.
	 */
	public boolean getBoolean(String columnLabel) throws SQLException {
		try {
			return resultSet.getBoolean(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		try {
			return resultSet.getBoolean(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public byte getByte(String columnLabel) throws SQLException {
		try {
			return resultSet.getByte(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public byte getByte(int columnIndex) throws SQLException {
		try {
			return resultSet.getByte(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		try {
			return resultSet.getBytes(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		try {
			return resultSet.getBytes(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public java.io.Reader getCharacterStream(String columnLabel) throws SQLException {
		try {
			return resultSet.getCharacterStream(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
		try {
			return resultSet.getCharacterStream(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Clob getClob(String columnLabel) throws SQLException {
		try {
			return resultSet.getClob(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Clob getClob(int columnIndex) throws SQLException {
		try {
			return resultSet.getClob(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Reports CONCUR_READ_ONLY or CONCUR_UPDATABLE as the driver sees it. The updater methods
	 * below work only on an updatable result set, and the wrapper does not check this before
	 * forwarding them.
	 */
	public int getConcurrency() throws SQLException {
		try {
			return resultSet.getConcurrency();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public String getCursorName() throws SQLException {
		try {
			return resultSet.getCursorName();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Date getDate(String columnLabel) throws SQLException {
		try {
			return resultSet.getDate(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * The Calendar lets the driver build the date in that calendar's time zone when the stored
	 * value carries none. It is not read or changed here.
	 */
	public Date getDate(String columnLabel, java.util.Calendar cal) throws SQLException {
		try {
			return resultSet.getDate(columnLabel, cal);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Date getDate(int columnIndex) throws SQLException {
		try {
			return resultSet.getDate(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException {
		try {
			return resultSet.getDate(columnIndex, cal);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public double getDouble(String columnLabel) throws SQLException {
		try {
			return resultSet.getDouble(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public double getDouble(int columnIndex) throws SQLException {
		try {
			return resultSet.getDouble(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public int getFetchDirection() throws SQLException {
		try {
			return resultSet.getFetchDirection();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public int getFetchSize() throws SQLException {
		try {
			return resultSet.getFetchSize();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public float getFloat(String columnLabel) throws SQLException {
		try {
			return resultSet.getFloat(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public float getFloat(int columnIndex) throws SQLException {
		try {
			return resultSet.getFloat(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Reports HOLD_CURSORS_OVER_COMMIT or CLOSE_CURSORS_AT_COMMIT from the driver. With the
	 * second, a commit closes the driver result set behind this wrapper, and later calls then fail
	 * in the driver.
	 */
	public int getHoldability() throws SQLException {
		try {
			return resultSet.getHoldability();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public int getInt(String columnLabel) throws SQLException {
		try {
			return resultSet.getInt(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public int getInt(int columnIndex) throws SQLException {
		try {
			return resultSet.getInt(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public long getLong(String columnLabel) throws SQLException {
		try {
			return resultSet.getLong(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public long getLong(int columnIndex) throws SQLException {
		try {
			return resultSet.getLong(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * The metadata object is the driver's, not wrapped, so its SQLExceptions reach the caller
	 * without passing through handleException.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		try {
			return resultSet.getMetaData();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
		try {
			return resultSet.getNCharacterStream(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
		try {
			return resultSet.getNCharacterStream(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		try {
			return resultSet.getNClob(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		try {
			return resultSet.getNClob(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public String getNString(String columnLabel) throws SQLException {
		try {
			return resultSet.getNString(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public String getNString(int columnIndex) throws SQLException {
		try {
			return resultSet.getNString(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * The driver picks the Java class of the result from the column's SQL type and the
	 * connection's type map. A null return stands for SQL NULL, so wasNull is not needed here.
	 */
	public Object getObject(String columnLabel) throws SQLException {
		try {
			return resultSet.getObject(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Conversion to the requested type is left to the driver. A type it cannot map produces an
	 * SQLException that goes through handleException like any other.
	 */
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		try {
			return resultSet.getObject(columnLabel, type);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws SQLException {
		try {
			return resultSet.getObject(columnLabel, map);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Object getObject(int columnIndex) throws SQLException {
		try {
			return resultSet.getObject(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		try {
			return resultSet.getObject(columnIndex, type);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws SQLException {
		try {
			return resultSet.getObject(columnIndex, map);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Ref getRef(String columnLabel) throws SQLException {
		try {
			return resultSet.getRef(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Ref getRef(int columnIndex) throws SQLException {
		try {
			return resultSet.getRef(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Row numbers start at 1, so after first() this gives 1, and after last() on a five-row result
	 * it gives 5. The wrapper counts nothing itself.
	 */
	public int getRow() throws SQLException {
		try {
			return resultSet.getRow();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		try {
			return resultSet.getRowId(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		try {
			return resultSet.getRowId(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		try {
			return resultSet.getSQLXML(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		try {
			return resultSet.getSQLXML(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public short getShort(String columnLabel) throws SQLException {
		try {
			return resultSet.getShort(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public short getShort(int columnIndex) throws SQLException {
		try {
			return resultSet.getShort(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Getters convert the stored SQL type to the Java type asked for. Both the conversion and its
	 * failures are the driver's, since the value is returned here untouched.
	 */
	public String getString(String columnLabel) throws SQLException {
		try {
			return resultSet.getString(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public String getString(int columnIndex) throws SQLException {
		try {
			return resultSet.getString(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Time getTime(String columnLabel) throws SQLException {
		try {
			return resultSet.getTime(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Time getTime(String columnLabel, java.util.Calendar cal) throws SQLException {
		try {
			return resultSet.getTime(columnLabel, cal);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Time getTime(int columnIndex) throws SQLException {
		try {
			return resultSet.getTime(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException {
		try {
			return resultSet.getTime(columnIndex, cal);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		try {
			return resultSet.getTimestamp(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws SQLException {
		try {
			return resultSet.getTimestamp(columnLabel, cal);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		try {
			return resultSet.getTimestamp(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException {
		try {
			return resultSet.getTimestamp(columnIndex, cal);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Reports the driver's scroll type; the wrapper adds no scrolling of its own. absolute,
	 * previous, first, last and the other moves work only when this is not TYPE_FORWARD_ONLY.
	 */
	public int getType() throws SQLException {
		try {
			return resultSet.getType();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * A stored value that is not a valid URL makes the driver throw SQLException, which then
	 * passes through handleException.
	 */
	public URL getURL(String columnLabel) throws SQLException {
		try {
			return resultSet.getURL(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public URL getURL(int columnIndex) throws SQLException {
		try {
			return resultSet.getURL(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	@SuppressWarnings("deprecation")
	public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException {
		try {
			return resultSet.getUnicodeStream(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	@SuppressWarnings("deprecation")
	public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
		try {
			return resultSet.getUnicodeStream(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Returns the driver's own warning chain and leaves it in place. It stays there until
	 * clearWarnings runs or the driver resets it.
	 */
	public SQLWarning getWarnings() throws SQLException {
		try {
			return resultSet.getWarnings();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Valid only while the cursor is on the insert row. The JDBC order is moveToInsertRow, the
	 * update methods for each column, insertRow, then moveToCurrentRow to go back. The wrapper
	 * does not track this state, so a call in the wrong state is the driver's error.
	 */
	public void insertRow() throws SQLException {
		try {
			resultSet.insertRow();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public boolean isAfterLast() throws SQLException {
		try {
			return resultSet.isAfterLast();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public boolean isBeforeFirst() throws SQLException {
		try {
			return resultSet.isBeforeFirst();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Answers from the driver. Because close leaves the delegate in place, this keeps reporting
	 * the driver's state after close rather than failing on a null field.
	 */
	public boolean isClosed() throws SQLException {
		try {
			return resultSet.isClosed();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public boolean isFirst() throws SQLException {
		try {
			return resultSet.isFirst();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public boolean isLast() throws SQLException {
		try {
			return resultSet.isLast();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public boolean last() throws SQLException {
		try {
			return resultSet.last();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void moveToCurrentRow() throws SQLException {
		try {
			resultSet.moveToCurrentRow();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void moveToInsertRow() throws SQLException {
		try {
			resultSet.moveToInsertRow();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Returns false once the cursor passes the last row. On an empty result set the first call
	 * already returns false, and getters called after that fail in the driver.
	 */
	public boolean next() throws SQLException {
		try {
			return resultSet.next();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Moves back one row and returns false once the cursor goes before the first row. Like the
	 * other backward moves, it needs a scrollable driver result set.
	 */
	public boolean previous() throws SQLException {
		try {
			return resultSet.previous();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Reloads the current row from the database. Per JDBC, any values set by the update methods
	 * and not yet sent with updateRow are lost, and calling it on the insert row is the driver's
	 * error.
	 */
	public void refreshRow() throws SQLException {
		try {
			resultSet.refreshRow();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * relative(0) keeps the current row. A move past either end leaves the cursor before the first
	 * or after the last row and returns false; for example, on row 3 of 5, relative(4) lands after
	 * the last row.
	 */
	public boolean relative(int rows) throws SQLException {
		try {
			return resultSet.relative(rows);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Whether deletes, inserts and updates are detected depends on the driver and database. These
	 * answers can stay false even after this cursor made the change.
	 */
	public boolean rowDeleted() throws SQLException {
		try {
			return resultSet.rowDeleted();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public boolean rowInserted() throws SQLException {
		try {
			return resultSet.rowInserted();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public boolean rowUpdated() throws SQLException {
		try {
			return resultSet.rowUpdated();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void setFetchDirection(int direction) throws SQLException {
		try {
			resultSet.setFetchDirection(direction);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * A hint for how many rows the driver fetches at a time; 0 leaves the choice to the driver. A
	 * negative value makes the driver throw, and that exception goes through handleException.
	 */
	public void setFetchSize(int rows) throws SQLException {
		try {
			resultSet.setFetchSize(rows);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Update methods change only the current row or the insert row held by the driver result set.
	 * The database sees the change only on updateRow or insertRow, and moving the cursor before
	 * that drops it.
	 */
	public void updateArray(String columnLabel, Array x) throws SQLException {
		try {
			resultSet.updateArray(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		try {
			resultSet.updateArray(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * The wrapper neither reads nor closes stream and Reader arguments, in this and every other
	 * update method below. They reach the driver exactly as the caller gave them, and the caller
	 * keeps ownership of them.
	 */
	public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
		try {
			resultSet.updateAsciiStream(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
		try {
			resultSet.updateAsciiStream(columnLabel, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * The int and long length forms are separate JDBC methods, and each is forwarded to its own
	 * counterpart. A length above Integer.MAX_VALUE, such as 3000000000L, therefore reaches the
	 * driver whole through this form.
	 */
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
		try {
			resultSet.updateAsciiStream(columnLabel, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
		try {
			resultSet.updateAsciiStream(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
		try {
			resultSet.updateAsciiStream(columnIndex, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
		try {
			resultSet.updateAsciiStream(columnIndex, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		try {
			resultSet.updateBigDecimal(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		try {
			resultSet.updateBigDecimal(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
		try {
			resultSet.updateBinaryStream(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
		try {
			resultSet.updateBinaryStream(columnLabel, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
		try {
			resultSet.updateBinaryStream(columnLabel, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
		try {
			resultSet.updateBinaryStream(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
		try {
			resultSet.updateBinaryStream(columnIndex, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
		try {
			resultSet.updateBinaryStream(columnIndex, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		try {
			resultSet.updateBlob(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBlob(String columnLabel, java.io.InputStream x) throws SQLException {
		try {
			resultSet.updateBlob(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBlob(String columnLabel, java.io.InputStream x, long length) throws SQLException {
		try {
			resultSet.updateBlob(columnLabel, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		try {
			resultSet.updateBlob(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBlob(int columnIndex, java.io.InputStream x) throws SQLException {
		try {
			resultSet.updateBlob(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBlob(int columnIndex, java.io.InputStream x, long length) throws SQLException {
		try {
			resultSet.updateBlob(columnIndex, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		try {
			resultSet.updateBoolean(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		try {
			resultSet.updateBoolean(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		try {
			resultSet.updateByte(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		try {
			resultSet.updateByte(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * A null array is handed over as is, and whether it stores SQL NULL is up to the driver.
	 * updateNull below is the explicit way to ask for NULL.
	 */
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		try {
			resultSet.updateBytes(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		try {
			resultSet.updateBytes(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateCharacterStream(String columnLabel, java.io.Reader x) throws SQLException {
		try {
			resultSet.updateCharacterStream(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateCharacterStream(String columnLabel, java.io.Reader x, int length) throws SQLException {
		try {
			resultSet.updateCharacterStream(columnLabel, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException {
		try {
			resultSet.updateCharacterStream(columnLabel, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
		try {
			resultSet.updateCharacterStream(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
		try {
			resultSet.updateCharacterStream(columnIndex, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
		try {
			resultSet.updateCharacterStream(columnIndex, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		try {
			resultSet.updateClob(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateClob(String columnLabel, java.io.Reader x) throws SQLException {
		try {
			resultSet.updateClob(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateClob(String columnLabel, java.io.Reader x, long length) throws SQLException {
		try {
			resultSet.updateClob(columnLabel, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		try {
			resultSet.updateClob(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateClob(int columnIndex, java.io.Reader x) throws SQLException {
		try {
			resultSet.updateClob(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
		try {
			resultSet.updateClob(columnIndex, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * ResultSet has no update method that takes a Calendar, so time-zone handling for stored
	 * dates, times and timestamps is left to the driver.
	 */
	public void updateDate(String columnLabel, Date x) throws SQLException {
		try {
			resultSet.updateDate(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		try {
			resultSet.updateDate(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		try {
			resultSet.updateDouble(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		try {
			resultSet.updateDouble(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		try {
			resultSet.updateFloat(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		try {
			resultSet.updateFloat(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		try {
			resultSet.updateInt(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		try {
			resultSet.updateInt(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		try {
			resultSet.updateLong(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		try {
			resultSet.updateLong(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * The N forms are meant for national character columns such as NCHAR and NVARCHAR. They are
	 * forwarded the same way as the plain forms.
	 */
	public void updateNCharacterStream(String columnLabel, java.io.Reader x) throws SQLException {
		try {
			resultSet.updateNCharacterStream(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException {
		try {
			resultSet.updateNCharacterStream(columnLabel, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
		try {
			resultSet.updateNCharacterStream(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
		try {
			resultSet.updateNCharacterStream(columnIndex, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		try {
			resultSet.updateNClob(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateNClob(String columnLabel, java.io.Reader x) throws SQLException {
		try {
			resultSet.updateNClob(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateNClob(String columnLabel, java.io.Reader x, long length) throws SQLException {
		try {
			resultSet.updateNClob(columnLabel, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		try {
			resultSet.updateNClob(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateNClob(int columnIndex, java.io.Reader x) throws SQLException {
		try {
			resultSet.updateNClob(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateNClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
		try {
			resultSet.updateNClob(columnIndex, x, length);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		try {
			resultSet.updateNString(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		try {
			resultSet.updateNString(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Sets the column to SQL NULL among the pending row values. The NULL reaches the database only
	 * with updateRow or insertRow.
	 */
	public void updateNull(String columnLabel) throws SQLException {
		try {
			resultSet.updateNull(columnLabel);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateNull(int columnIndex) throws SQLException {
		try {
			resultSet.updateNull(columnIndex);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		try {
			resultSet.updateObject(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * scaleOrLength is the number of digits after the decimal point for a BigDecimal, and the
	 * length for a stream or Reader; JDBC has other types ignore it. For example, a BigDecimal
	 * with scaleOrLength 2 asks for two digits after the point.
	 */
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		try {
			resultSet.updateObject(columnLabel, x, scaleOrLength);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		try {
			resultSet.updateObject(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		try {
			resultSet.updateObject(columnIndex, x, scaleOrLength);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		try {
			resultSet.updateRef(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		try {
			resultSet.updateRef(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Sends the values set by the update methods on the current row to the database. It fails on
	 * the insert row, where insertRow is the call to use.
	 */
	public void updateRow() throws SQLException {
		try {
			resultSet.updateRow();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		try {
			resultSet.updateRowId(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		try {
			resultSet.updateRowId(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		try {
			resultSet.updateSQLXML(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		try {
			resultSet.updateSQLXML(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		try {
			resultSet.updateShort(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		try {
			resultSet.updateShort(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		try {
			resultSet.updateString(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		try {
			resultSet.updateString(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		try {
			resultSet.updateTime(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		try {
			resultSet.updateTime(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		try {
			resultSet.updateTimestamp(columnLabel, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		try {
			resultSet.updateTimestamp(columnIndex, x);
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/**
	 * Answers for the last column read from the driver result set. Since the delegate is a public
	 * field, a read done on it directly also counts; if no column has been read yet, the answer is
	 * up to the driver.
	 */
	public boolean wasNull() throws SQLException {
		try {
			return resultSet.wasNull();
		} catch (SQLException e) {
			ownerConnection.handleException(e);
			throw e;
		}
	}
}
