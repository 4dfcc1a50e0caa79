/*
 * Wraps another ClobBase and forwards every read, write, truncate, length, flush, search and
 * chunk-size call to it unchanged, with the same arguments and results. A subclass can override
 * single calls and reach the wrapped object through the protected field chained. Each call depends
 * only on that wrapped instance.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

public class ChainedClobData extends ClobBase {
    private static String footprint = "$Revision$";

    protected ClobBase chained;

    public ChainedClobData(ClobBase clobData, ExceptionFactory ef) {
	super(ef);
	// A null clobData is reported through DebugLog with this message, and the field is assigned
	// anyway, so later forwarded calls need a non-null target.
	macromedia.sybaseutil.DebugLog.log("Must supply the Clob to chain to", (clobData != null));
	chained = clobData;
    }

    public int writeChars(long positionToWriteTo, char[] data, int offset,
				 int count) throws SQLException {
	return chained.writeChars(positionToWriteTo, data, offset, count);
    }
    
    public void truncate(long size) throws SQLException {
	chained.truncate(size);
    }
    
    public long length() throws SQLException {
	return chained.length();
    }

    public void flush() throws SQLException {
	chained.flush();
    }
    
    public int readChars(char[] data, int startIndex, long offset, int length) 
	throws SQLException
    {
	return chained.readChars(data, startIndex, offset, length);
    }

    public boolean supportsSearch() {
	return chained.supportsSearch();
    }

    public long position(String searchString, long start) 
	throws SQLException
    {
	return chained.position(searchString, start);
    }

    public long getChunkSize() {
	return chained.getChunkSize();
    }
}
