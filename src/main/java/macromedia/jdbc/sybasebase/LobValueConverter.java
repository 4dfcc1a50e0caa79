/*
 * Static helpers that turn any BaseData column value into an NClob or an SQLXML, returning null
 * for a SQL NULL value and mapping exceptions that are not SQLException to code 6024.
 */
package macromedia.jdbc.sybasebase;

import java.io.Reader;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;

public class LobValueConverter {
	public static String footprint = "$Revision$";


	public static NClob toNClob(BaseData columnvalue, BaseConnection c, ExceptionFactory f) throws SQLException {
		
		if (columnvalue.isNull()) {
			// With nullHandlingMode 0 the null is returned at once; otherwise, for a value that is
			// not a Clob, getString(0, f) runs and its result is discarded, so only an exception
			// it throws reaches the caller.
			if (c != null && c.nullHandlingMode == 0) {
				return null;
			}
			if(columnvalue.isClobValue()){
				return null;
			}
			columnvalue.getString(0, f);
			return null;
		}
		try {
			NClob result = null;
			if (columnvalue.isClobValue()) {
				Object value = columnvalue.getObject();
				if (value != null) {
					// A stored ClobBase is wrapped in a LobValue; any other object is cast to
					// NClob.
					if(value instanceof ClobBase) {
						value = new LobValue((ClobBase)value, c, f);
					}
					result = (NClob)value;
				}
			} else {
				// Turned off so the full, unwrapped reader is passed to Utf16Clob. The flag is
				// restored afterwards, even if the call throws.
				columnvalue.setWrapStreams(false);
				Reader r;
				try {
					r = columnvalue.getCharacterStream(-1, c, f);
				} finally {
					columnvalue.setWrapStreams(true);
				}
				Utf16Clob utf16 = new Utf16Clob(f, r);
				result = new LobValue(utf16, c, f);
			}
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw f.createWithCode(6024);
		}
	}

	public static SQLXML toSQLXML(BaseData columnvalue, BaseConnection c, ExceptionFactory f) throws SQLException {
		
		
		if (columnvalue.isNull()) {
			if (c != null && c.nullHandlingMode == 0) {
				return null;
			}
			columnvalue.getString(0, f);
			return null;
		}
		
		try {
			DriverSQLXML clob = new DriverSQLXML(f);
			
			Object str = null;
			
				// Takes the first form the value offers: a Clob, then a Blob, then the raw value,
				// and otherwise the full string with no length limit.
				if(columnvalue.isClobValue())
				{
					str = columnvalue.getClob(c,f);
				}
				else
				if(columnvalue.isBlobValue())
				{
					str = columnvalue.getBlob(c,f);
				}
				else
				if(columnvalue.hasRawValue())
				{
					str = columnvalue.getRawValue();
				}
				else
					str = columnvalue.getString(-1,f);
			
			
			clob.setContent(str);
			return clob;

		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw f.createWithCode(6024);
		}
	}
}
