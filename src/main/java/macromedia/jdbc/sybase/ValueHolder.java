package macromedia.jdbc.sybase;

import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.jdbc.sybasebase.TypeHandler;
import macromedia.jdbc.sybasebase.TypedValue;
import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.DataBuffer;

/**
 * This class is used to hold a reusable buffer when reseting
 * a VALUE data token that is about to be read.  It also built-in knowledge
 * of how to use that value to get the datatype handler associated with the
 * VALUE token.
 */
public class ValueHolder extends TypedValue
{
	private static String footprint = "$Revision$";
    
	public ColumnFormat header = null;
	private TypeHandler handler = null;
    public DataBuffer buffer = null;
    public Object value = null;
    
    public boolean endOfData =false;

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
    	if (header.dataType != 35 && header.dataType != 34 
				&& header.dataType != -82)
			return false;
		
    	return true;
    }
    
    /**
     * Get the reusable buffer for this VALUE
     */
    public DataBuffer getBuffer(int size) throws CodecException 	
    {
    	// The buffer is created once, sized by the first request. Later calls return that same
    	// buffer whatever size they ask for.
    	if (buffer == null)
    		buffer = new DataBuffer(size);
    	return buffer;
    }

    /**
      * Get the handler - this is only valid if make sure that the header has been resolved.
      */
    public TypeHandler getHandler()
    {
    	// The handler is resolved once and then cached. A later setValue with a different type
    	// does not reset it.
    	if (handler == null)
    	{
    		// Only these source types get a handler from the connection.
    		if (sourceType != 118 && 
    				sourceType != 104 && 
    				sourceType != 119 && 
    				sourceType != 120 && 
    				sourceType != 107 && 
    				sourceType != 121)
    			handler = TypeHandler.forConnection(connection);
    		else
    			handler = connection.implConnection.createHandler(sourceType, this);
    	}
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
    @Override
    public String getEncoding()
    {
        // Type -82 data is always decoded as UTF-16LE.
        if(header.dataType==-82)
            return "UTF-16LE";        
        else if (header.dataType == -82  
        	&& (header.userType == 34 
        	|| header.userType == 35)){
            	return "UTF-16LE";
        	}

        // Every other type uses the connection's charset. This cast requires implConnection to be
        // a SybaseImplConnection.
        return ((SybaseImplConnection)connection.implConnection).getCharsetName();
    }

    /**
     * Returns the data type from the header.
     */
    @Override
    public int getDataType()
    {
        return header.dataType;
    }

}
