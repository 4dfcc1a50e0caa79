/*
 * Holds a character large-object column value as an Object that may be a ClobBase, a ClobImpl or
 * another Clob, and serves it as a Clob, a string, a character reader or a byte stream. getClob is
 * the hub: it replaces a stored ClobBase with a ClobImpl bound to the caller's connection, and
 * every stream and string getter goes through it. setWrapStreams lets callers get readers without
 * the LengthLimitedReader wrapper. writeValue and readValue save and restore the null flag and
 * then the content, in the same order.
 */
package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;

public class ClobLobValue extends BaseData {
	private static String footprint = "$Revision$";
	/**
	 * The content, meaningful only while isNull is false, since getObject and every getter check
	 * isNull first.
	 */
	protected Object lobValue;
	/**
	 * Affects only the character-stream getters: when false they return the reader unwrapped,
	 * while the byte-stream getters wrap in every case.
	 */
	private boolean wrapEnabled;

	public ClobLobValue() {
		wrapEnabled =true;
		super.type = 20;
	}

	public void setWrapStreams(boolean bool)
	{
		wrapEnabled = bool;
	}



	/**
	 * A ClobLobValue source shares its lobValue reference, and any other kind is converted through
	 * its own getClob using this value's connection; type is set back to 20 afterwards so this
	 * object keeps its own code.
	 */
	public void copyFrom(BaseData columnvalue) throws SQLException {
		super.copyFrom(columnvalue);
		if (!isNull) {
			if (columnvalue instanceof ClobLobValue) {
				lobValue = ((ClobLobValue)columnvalue).lobValue;
			} else {
				
				BaseConnection c = super.connection;
				lobValue = columnvalue.getClob(c, c.exceptionFactory);
			}
		}
		super.type = 20;
	}

	/**
	 * The first bound parameter becomes the content, and a null entry marks the value SQL NULL.
	 */
	protected void readParameter() throws SQLException {
		Object r = values[0];
		if (r==null) {
			isNull = true;
		} else {
			isNull = false;
		}
		lobValue = r;
	}

	public void clear() {
		isNull = true;
		lobValue = null;
		dirty = false;
		values = null;
	}

	/**
	 * On a null value only isNull changes; the old lobValue stays but is hidden by the isNull
	 * checks.
	 */
	public void setObject(int valuetype, Object value) throws SQLException {
		if (value==null) {
			isNull = true;
		} else {
			lobValue = value;
			isNull = false;
		}
		super.type = 20;
		dirty = false;
		values = null;
	}

	public Object getObject() throws SQLException {
		if (isNull) return null;
		return lobValue;
	}


	/**
	 * A stream that is not already a TrackedInputStream is wrapped with unknown length -1, and any
	 * maxLength other than -1 becomes its limit; exceptions that are not SQLException become code
	 * 6024.
	 */
	public InputStream getAsciiStream(int maxLength,BaseConnection c, ExceptionFactory f) throws SQLException {
		InputStream iStream;
		try {
			if (this.isNull) return null;
			int len = -1;
			iStream = getClob(c, f).getAsciiStream();
			
			if (iStream != null) {
				if (!(iStream instanceof TrackedInputStream)) 
					iStream = new TrackedInputStream(iStream, len, c, f);
				if (maxLength != -1)
					((TrackedInputStream)iStream).limit = maxLength;
			}
			return iStream;
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}


	/**
	 * Same as the three-argument form, except that a ClobImpl is opened with
	 * openBinaryStream(isAscii) instead of getAsciiStream.
	 */
	public InputStream getAsciiStream(int maxLength,BaseConnection c, ExceptionFactory f, boolean isAscii) throws SQLException {
		try {
			InputStream is;
			if (this.isNull) return null;
			int len = -1;
			Clob clob = getClob(c, f);
			if (clob instanceof ClobImpl) {
				ClobImpl ci = (ClobImpl)clob;
				is = ci.openBinaryStream(isAscii);
			} else {
				is = clob.getAsciiStream();
			}
			
			if (is != null) {
				if (!(is instanceof TrackedInputStream)) 
					is = new TrackedInputStream(is, len, c, f);
				if (maxLength != -1)
					((TrackedInputStream)is).limit = maxLength;
			}
			return is;
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}


	public Reader getCharacterStream(int maxLength,BaseConnection c, ExceptionFactory f) throws SQLException {
		Reader result;
		try {
			if (this.isNull) return null;
			int len = -1;
			result = getClob(c, f).getCharacterStream();
			
			if (result != null && this.wrapEnabled) {
				if (!(result instanceof LengthLimitedReader)) {
					result = new LengthLimitedReader(result, len, c, f);
				}
				// The limit is half of maxLength, so maxLength 100 gives 50.
				if (maxLength != -1) {
					((LengthLimitedReader)result).limit = maxLength/2;
				}
			}
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	public Reader getCharacterStream(int maxLength, BaseConnection c, ExceptionFactory f, boolean isAscii) throws SQLException {
		Reader reader;
		try {
			if (this.isNull) return null;
			int len = -1;
			Clob clob = getClob(c, f);
			if (clob instanceof ClobImpl) {
				ClobImpl ci = (ClobImpl)clob;
				// A ClobImpl with no connection is given the caller's before the stream is opened.
				if (ci.connection == null) {
					ci.connection = c;
				}
				reader = ci.openCharacterStream(isAscii);
			} else {
				reader = clob.getCharacterStream();
			}
			
			if (reader != null && wrapEnabled) {
				if (!(reader instanceof LengthLimitedReader)) {
					reader = new LengthLimitedReader(reader, len, c, f);
				}
				if (maxLength != -1) {
					((LengthLimitedReader)reader).limit = maxLength/2;
				}
			}
			return reader;
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	/**
	 * Asks for at most maxLength characters starting at position 1, the first position for
	 * Clob.getSubString: a 500-character Clob with maxLength 100 gives getSubString(1, 100), and
	 * -1 means no limit.
	 */
	public String getString(int maxLength, ExceptionFactory f) throws SQLException {
		try {
			if (isNull) return null;

			Clob clob = getClob(super.connection, f);
			int len = (int)clob.length();
			if (maxLength >= 0 && len > maxLength) {
				len = maxLength;
			}

			String s = clob.getSubString(1L, len);
			

			if (maxLength != -1) {
				if (s.length() > maxLength) {
					s = s.substring(0, maxLength);
				}
			}
			return s;
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}


	public Clob getClob(BaseConnection c, ExceptionFactory f) throws SQLException {
		try {
			if (this.isNull) return null;

			// The ClobImpl replaces the ClobBase in lobValue, so later calls return that same
			// object, bound to the connection from the first call.
			if (lobValue instanceof ClobBase) {
				lobValue = new ClobImpl((ClobBase)lobValue, c, f);
			}
			return (Clob)lobValue;
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	/**
	 * Any exception from the flush is ignored so the base handling always runs.
	 */
	protected SQLException handleError(ExceptionFactory f) throws SQLException {
		try {
			if (lobValue != null) {
				((ClobBase)lobValue).flush();
			}
		} catch (Exception e) { };
		return super.handleError(f);
	}

	public boolean supportsStreaming() {
		return true;
	}

	public boolean isClobValue() {
		return true;
	}


        
	public void writeValue(ValueWriter writer) throws SQLException {
		writer.writeBoolean(isNull);
		if (!isNull) {
			// After getClob, or when set from another Clob, the chars are read into a ClobBase.
			writer.writeArray((lobValue instanceof ClobBase) ? (ClobBase)lobValue
					: new Utf16Clob(super.connection.exceptionFactory, ((Clob)lobValue).getCharacterStream()));
		}
	}

	public void readValue(ValueReader reader) throws SQLException {
		isNull = reader.readBoolean();
		if (isNull) {
			lobValue = null;
		} else {
			lobValue= reader.readArray();
		}
		dirty = false;
		values = null;
	}
}
