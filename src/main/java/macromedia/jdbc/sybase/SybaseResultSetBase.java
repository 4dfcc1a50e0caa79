package macromedia.jdbc.sybase;

import java.sql.SQLException;

import macromedia.jdbc.sybase.tds.DynamicStatement;
import macromedia.jdbc.sybase.tds.TdsResponseReader;
import macromedia.jdbc.sybasebase.BaseData;
import macromedia.jdbc.sybasebase.ResultSetBase;
import macromedia.jdbc.sybasebase.InMemoryBlob;
import macromedia.jdbc.sybasebase.Utf16Clob;
import macromedia.jdbc.sybasebase.AbstractStatement;
import macromedia.sybaseutil.MemoryTempBuffer;

/**
 * This class holds the part of a Sybase responsable for reading
 * processing row and column data stream.
 *
 */
public class SybaseResultSetBase extends ResultSetBase 
{    
	    private static String footprint="$Revision$";       
	    TdsResponseReader source;
	    boolean closed; 

	    public SybaseResultSetBase(TdsResponseReader source)
	    {
	        super();
	        this.source = source;
	        this.closed = false;
	    }

	    protected SybaseImplConnection getImplConnection()
	    {
	        return(SybaseImplConnection)(statement).connection;
	    }

	    @Override
	    public void finish() throws SQLException
	    {
	        if (!this.closed)
	        {
	            source.drainRows(rowBuffer);
	            source.cancelStreams();
	            closed = true;
	        }
	    }

	    @Override
	    public void markClosed() throws SQLException
	    {
	        closed = true;
	    }
	    /**
	     * <h4>Purpose:</h4>
	     * Return true while the reader still delivers row data;
	     * otherwise the result set is finished and false is returned.
	     *
	     *     @param tail Value does not Matter
	     */
	        @Override
	        public boolean next( int tail ) throws SQLException
	    {
	        if (closed)
	            return false;
	        if (source.processRows(rowBuffer))
	            return true;
	        finish();
	        return false;
	    }

	/**
	         * This method fetch the next column of data;
	         */
	        @Override
	        public BaseData getColumnValue(int column, int column_type) throws SQLException
	        {
	            source.readRowData(column, column_type);
	            Object obj = null;
	            int hostType;
	            ValueHolder holder = source.getRow(column);
	            final byte b;
	        if(holder.isUnicode()) {//The column is Clob or Blob.
	            b = holder.header.tdsType;
	            if(b == (byte)34)
	                hostType = (column_type == 19) ? 19 : 14;
	            else
	                hostType = (column_type == 20) ? 20 : 17;
	            if(holder.value != null) {
	                if(holder.sourceType == -1) {
	                    switch(b){
	                    case (byte)0x22: // Blob
	                        if(hostType == 19)
	                            obj = new InMemoryBlob(context, (MemoryTempBuffer)holder.value);
	                        else
	                            obj = ((MemoryTempBuffer)holder.value).openInput();
	                        break;
	                    case (byte)0xae: //Clob
	                    case (byte)0x23: //Unichar
	                        if(hostType == 20)
	                            obj = new Utf16Clob(context, (MemoryTempBuffer)holder.value);
	                        else
	                            obj = ((MemoryTempBuffer)holder.value).openInput();
	                        break;
	                    default:
	                        break;
	                    }
	                    //Blob and Clob values are read completely, set the endOfData flag
	                    if(hostType == 19 || hostType == 20)
	                    {
	                        holder.endOfData = true;
	                        if( source.connection.connection.serverCapability == -1 ) {
	                            holder.value = null;
	                        }
	                    }
	                } else {
	                    obj = holder.value;
	                    hostType = holder.sourceType;
	                }
	            }//if(holder.value != null)
	        }
	        else if (column_type == -999 && (holder.header.tdsType == 47
	            || holder.header.tdsType == 39) && holder.sourceType == 10) {
	            //Char data requested as binary: return the bytes of the string.
	            if (holder.value != null)
	                obj = ((String)holder.value).getBytes();
	            hostType = 2;
	        } else if (column_type != -999 && (holder.header.tdsType == 47
	            || holder.header.tdsType == 39) && holder.sourceType == 2) {
	            //Binary data of a char column: convert it to a string
	                    if (holder.value != null)
	                obj = new String((byte[])holder.value);
	                hostType = 10;
	        }
	        else{
	            obj = holder.value;
	            hostType = holder.sourceType;
	        }

	        BaseData cv = holder.getHandler(hostType);
	        cv.setObject(hostType, obj);
	        return cv;
	        }

		/**
	         * <h4>Purpose:</h4>
	         * Return the mode to use rows to fetch rows.
	         *
	         */
	        @Override
	        public int getKind()
	        {
	            int returnValue = 2;
	            if (source.hasActiveRows())
	            {
	                if (  source.connection.connection.serverCapability < 0 )
	                    returnValue = 1;
	        }
	        return returnValue;
	    }
	        /**
	         * Passes the fetch size on to the reader when it supports
	         * setting its buffer size.
	         */
	        @Override
	        public void setFetchSize(int size) {
                 if (source != null && source instanceof DynamicStatement){
                     ((DynamicStatement) source).setBufferSize(super.statement.getMaxRows(),size);
                 }
             }
}
