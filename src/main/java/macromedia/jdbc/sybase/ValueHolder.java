package macromedia.jdbc.sybase;

import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.jdbc.sybasebase.BaseData;
import macromedia.jdbc.sybasebase.ColumnInfo;
import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.MemoryTempBuffer;
import macromedia.sybaseutil.UtilTempBuffer;

/**
 * This class is used to hold a reusable buffer when reseting
 * a VALUE data token that is about to be read.  It also built-in knowledge
 * of how to use that value to get the datatype handler associated with the
 * VALUE token.
 */
public class ValueHolder extends ColumnInfo
{
	private static String footprint = "$Revision$";
    
	public TypeDescriptor header = null;
	private BaseData handler = null;
    public MemoryTempBuffer buffer = null;
    public Object value = null;
    
    public boolean endOfData =false;

    public boolean isLong;
    public boolean primaryKey;
    public boolean hasKeyInfo;
    // the buffer of the text or image value of the current row
    public UtilTempBuffer lobHandle;

	//define the connection 
	BaseConnection connection = null;
	/**
	 * Constructor
	 */
	public ValueHolder(BaseConnection con)
	{
		connection = con;
	}

    public boolean isUnicode()
    {
    	// Only data types 35, 34 and -82 count as Unicode. The header must already be set, because
    	// it is dereferenced here.
    	if (header.tdsType != 35 && header.tdsType != 34 
				&& header.tdsType != -82)
			return false;
		
    	return true;
    }
    
    /**
     * Get the reusable buffer for this VALUE
     */
    public MemoryTempBuffer getBuffer(int size) throws CodecException 	
    {
    	// The buffer is created once, sized by the first request. Later calls return that same
    	// buffer whatever size they ask for.
    	if (buffer == null)
    		buffer = new MemoryTempBuffer(size);
    	return buffer;
    }

    /**
      * Get the handler: the data object for the kind of value handed out, made again when a
      * value of another kind arrives.
      */
    public BaseData getHandler(int kind)
    {
    	if (handler == null || handler.getType() != kind)
    		handler = connection.implConnection.createDataObject(kind, this);
    	return handler;
    }
    
    /**
      * Set the value and type
      */
    public void  setValue(Object val, int type)
    {
    	value = val;
    	sourceType = type;
    }
    	
    
    /**
     * Returns the name of the charset in which the character data
     * of this value is encoded.
     */
    public String getEncoding()
    {
        // Type -82 data is always decoded as UTF-16LE.
        if(header.tdsType==-82)
            return "UTF-16LE";        
        else if (header.tdsType == -82  
        	&& (header.subType == 34 
        	|| header.subType == 35)){
            	return "UTF-16LE";
        	}

        // Every other type uses the connection's charset. This cast requires implConnection to be
        // a SybaseImplConnection.
        return ((SybaseImplConnection)connection.implConnection).getSessionId();
    }

    /**
     * Returns the data type from the header.
     */
    public int getDataType()
    {
        return header.tdsType;
    }

    /**
     * Text, unitext and image values come with a text pointer and are read only when asked for.
     */
    public boolean needsFetch()
    {
        return header != null
            && (header.tdsType == 34 || header.tdsType == 35 || header.tdsType == -82);
    }

    public MemoryTempBuffer createLob(int bufferSize)
    {
        // bufferSize is longDataCacheSize, in kilobytes: that much stays in memory, in 4 KB
        // pages, and the rest spills to a temp file
        MemoryTempBuffer lob = new MemoryTempBuffer(Math.max(bufferSize >> 2, 1), 12);
        lobHandle = lob;
        return lob;
    }
}
