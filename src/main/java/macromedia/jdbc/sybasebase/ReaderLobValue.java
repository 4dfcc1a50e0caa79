/*
 * Holds a character column value as a Reader and produces every other type from it. Byte streams
 * adapt the reader through ReaderByteStream, and character streams return it, optionally inside a
 * LengthLimitedReader. getClob and getBlob hand the unwrapped stream to Utf16Clob or InMemoryBlob.
 * Each scalar getter calls getString, which reads from the reader's current position to the end,
 * closes the reader and then parses the trimmed text. No getter resets the reader, so what a later
 * call sees depends on what earlier calls consumed.
 */
package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import macromedia.sybaseutil.Transliterator;
import macromedia.sybaseutil.ReaderByteStream;

public class ReaderLobValue extends BaseData {
	private static String footprint = "$Revision$";
	/**
	 * The content; getObject, the stream getters and readAll all use this same Reader object.
	 */
	protected Reader reader;
	/**
	 * When false, getCharacterStream returns the raw reader with no LengthLimitedReader around it.
	 * getBlob and getClob turn it off so the whole content is read.
	 */
	private boolean wrapEnabled;

	public ReaderLobValue() {
		wrapEnabled =true;
		super.type = 18;
	}


	public void setWrapStreams(boolean bool)
	{
		wrapEnabled = bool;
	}




	/**
	 * A ReaderLobValue source shares its Reader object, so both values then read from one stream;
	 * any other kind is asked for its full, unlimited character stream, and type is set back to 18
	 * afterwards.
	 */
	public void copyFrom(BaseData columnvalue) throws SQLException {
		super.copyFrom(columnvalue);
		if (!isNull) {
			if (columnvalue instanceof ReaderLobValue) {
				reader = ((ReaderLobValue)columnvalue).reader;
			} else {
				
				BaseConnection c = super.connection;
				reader = columnvalue.getCharacterStream(-1, c, c.exceptionFactory);
			}
		}
		super.type = 18;
	}

	/**
	 * The first bound parameter must be a Reader or null, since the cast throws on any other type.
	 */
	protected void readParameter() throws SQLException {
		Reader r = (Reader)values[0];
		if (r==null) {
			isNull = true;
		} else {
			isNull = false;
		}
		reader = r;
	}

	public void clear() {
		isNull = true;
		
		reader = null;
		dirty = false;
		values = null;
	}

	/**
	 * A non-null value must be a Reader; on null only isNull changes, and the old reader stays,
	 * hidden by the isNull checks.
	 */
	public void setObject(int valuetype, Object value) throws SQLException {
		if (value==null) {
			isNull = true;
		} else {
			
			reader = (Reader)value;
			isNull = false;
		}
		super.type = 18;
		dirty = false;
		values = null;
	}

	public Object getObject() throws SQLException {
		if (isNull) return null;
		
		return reader;
	}


	/**
	 * The reader is adapted to bytes and wrapped in a TrackedInputStream of unknown length -1, and
	 * any maxLength other than -1 becomes its limit.
	 */
	public InputStream getAsciiStream(int maxLength,BaseConnection c, ExceptionFactory f) throws SQLException {
		if (this.isNull) return null;
		
		InputStream iStream = new ReaderByteStream(this.reader);
		
		if (iStream != null) {
			if (!(iStream instanceof TrackedInputStream)) 
				iStream = new TrackedInputStream(iStream, -1, c, f);
			if (maxLength != -1)
				((TrackedInputStream)iStream).limit = maxLength;
		}
		
		return iStream;
	}

	public InputStream getAsciiStream(int maxLength,BaseConnection c, ExceptionFactory f, boolean isAscii) throws SQLException {
		if (this.isNull) return null;
		
		InputStream is = new ReaderByteStream(reader);
		
		if (is != null) {
			if (!(is instanceof TrackedInputStream)) 
				is = new TrackedInputStream(is, -1, c, f);
			if (maxLength != -1)
				((TrackedInputStream)is).limit = maxLength;
		}
		
		return is;
	}


	/**
	 * Reads the whole content and trims surrounding whitespace, so " 12.50 " gives 12.50; text
	 * that is not a number becomes code 6024.
	 */
	public BigDecimal getBigDecimal(ExceptionFactory f) throws SQLException {
		try {
			if (isNull) return null;
			String s = getString(-1, f);
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	public Blob getBlob(BaseConnection c, ExceptionFactory f) throws SQLException {
		try {
			if (this.isNull) return null;
			
			// As in getClob, wrapping is off during getBinaryStream, and the resulting stream
			// backs an InMemoryBlob inside a SybaseBlob.
			wrapEnabled = false;
			InputStream iStream = getBinaryStream(-1, c, f);
			wrapEnabled = true;
			
			InMemoryBlob iBlob = new InMemoryBlob(f, iStream);
			return new SybaseBlob(iBlob, c, f);
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	public boolean getBoolean(ExceptionFactory f) throws SQLException {
		boolean result;
		try {
			if (isNull) return false;
			String s = getString(-1, f).trim();
			// The match ignores case after trimming: " TRUE " and "1" give true, "false" and "0"
			// give false, and anything else, such as "yes", raises code 6024.
			if (s.equalsIgnoreCase("true") ||
				s.equalsIgnoreCase("1"))
			{
				result = true;
			} else if (s.equalsIgnoreCase("false") ||
					   s.equalsIgnoreCase("0"))
			{
				result = false;
			} else {
				throw f.createWithCode(6024);
			}
		} catch(Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
		return result;
	}

	public byte getByte(ExceptionFactory f) throws SQLException {
		try {
			if (isNull) return 0;
			return Byte.parseByte(getString(-1, f).trim());
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	/**
	 * The whole text is converted with the given Transliterator and then cut to maxLength bytes:
	 * 10 bytes with maxLength 4 keep the first 4.
	 */
	public byte[] getBytes(int maxLength,Transliterator store, ExceptionFactory f) throws SQLException {
		if (isNull) return null;
		byte[] result = null;
		try {
			String s = getString(-1, f);
			result = stringToBytes(s, store, f);
			if (maxLength != -1 && result.length > maxLength) {
				byte[] b = result;
				result = new byte[maxLength];
				System.arraycopy(b, 0, result, 0, maxLength);
			}
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}


	public Reader getCharacterStream(int maxLength,BaseConnection c, ExceptionFactory f) throws SQLException {
		Reader result;
		try {
			if (this.isNull) return null;
			result = reader;
			if (result != null && this.wrapEnabled) {
				if (!(result instanceof LengthLimitedReader)) {
					result = new LengthLimitedReader(result, -1, c, f);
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
			// this.reader is needed because the local variable reader shadows the field.
			reader = this.reader;
			if (reader != null && wrapEnabled) {
				if (!(reader instanceof LengthLimitedReader)) {
					reader = new LengthLimitedReader(reader, -1, c, f);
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


	public Clob getClob(BaseConnection c, ExceptionFactory f) throws SQLException {
		try {
			if (this.isNull) return null;
			
			Reader r = null;
			// Without this, a LengthLimitedReader would wrap the stream. The flag is restored only when
			// the call returns normally.
			wrapEnabled = false; 
			r = getCharacterStream(-1, c, f);
			wrapEnabled = true;
			
			Utf16Clob utf16 = new Utf16Clob(f, r);
			return new ClobImpl(utf16, c, f);
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	/**
	 * As in the other numeric getters, a SQL NULL gives 0, and a parse failure becomes code 6024,
	 * including an out-of-range value such as "40000" for short.
	 */
	public short getShort(ExceptionFactory f) throws SQLException {
		try {
			if (isNull) return 0;
			return Short.parseShort(getString(-1, f).trim());
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	public int getInt(ExceptionFactory f) throws SQLException {
		try {
			if (isNull) return 0;
			return Integer.parseInt(getString(-1, f).trim());
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	public long getLong(ExceptionFactory f) throws SQLException {
		try {
			if (isNull) return 0;
			return Long.parseLong(getString(-1, f).trim());
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	public float getFloat(ExceptionFactory f) throws SQLException {
		try {
			if (isNull) return 0;
			return (Float.valueOf(getString(-1, f).trim())).floatValue();
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}
	public double getDouble(ExceptionFactory f) throws SQLException {
		try {
			if (isNull) return 0;
			return (Double.valueOf(getString(-1, f).trim())).doubleValue();
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	public String getString(int maxLength, ExceptionFactory f) throws SQLException {
		return readAll(maxLength, f, true);
	}

	/**
	 * Drains the reader in chunks of up to 1024 characters until read returns -1, so 2500
	 * characters may arrive as 1024, 1024 and 452. The reader is closed at the end only when
	 * shouldClose is true, and the maxLength cut happens after everything has been read. An
	 * IOException from read or close goes through translateException.
	 */
	public String readAll(int maxLength, ExceptionFactory f, Boolean shouldClose) throws SQLException {
		try {
			if (isNull) return null;
			StringBuilder builder = null;
			builder = new StringBuilder();
			char[] cs = new char[1024];
			boolean eof = false;
			int amt = 0;
			while (!eof) {
				try {
					amt = reader.read(cs, 0, cs.length);
				} catch (IOException ie) {
					throw f.translateException(ie);
				}
				if (amt == -1) {
					eof = true;
					if (shouldClose) {
						
						try {
							reader.close();
						} catch (IOException ie) {
							throw f.translateException(ie);
						}
					}
					continue;
				}
				builder.append(cs, 0, amt);
			}
			String result = builder.toString();
			
			if (maxLength != -1) {
				if (result.length() > maxLength) {
					result = result.substring(0, maxLength);
				}
			}
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}


	/**
	 * The trimmed text must be in the yyyy-mm-dd form that Date.valueOf accepts; other text
	 * becomes code 6024.
	 */
	public Date getDate(int maxLength,ExceptionFactory f) throws SQLException {
		try {
			if (isNull) return null;
			String s = getString(-1, f);
			return Date.valueOf(s.trim());
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	public Time getTime(int maxLength,ExceptionFactory f) throws SQLException {
		try {
			if (isNull) return null;
			String s = getString(-1, f);
			return Time.valueOf(s.trim());
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	public DateTimeValue getDateTime(int maxLength,ExceptionFactory f) throws SQLException {
		try {
			if (isNull) return null;
			String s = getString(-1, f);
			return DateTimeValue.parse(s.trim());
		} catch (Exception e) {
			if (e instanceof SQLException) throw (SQLException)e;
			throw f.createWithCode(6024);
		}
	}

	/**
	 * Closes the reader and ignores any failure so the base handling always runs.
	 */
	protected SQLException handleError(ExceptionFactory f) throws SQLException {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) { };
		return super.handleError(f);
	}

	public boolean supportsStreaming() {
		return true;
	}


        
	/**
	 * The null flag is written first, and readValue reads it first; the characters follow only for
	 * a non-null value, so both methods must keep this order.
	 */
	public void writeValue(ValueWriter writer) throws SQLException {
		writer.writeBoolean(isNull);
		if (!isNull) {
			writer.writeCharacters(reader);
		}
	}

	public void readValue(ValueReader reader) throws SQLException {
		isNull = reader.readBoolean();
		if (isNull) {
			this.reader = null;
		} else {
			this.reader = reader.readCharacters();
		}
		dirty = false;
		values = null;
	}
}
