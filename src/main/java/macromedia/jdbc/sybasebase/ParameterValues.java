package macromedia.jdbc.sybasebase;

/**
 * A set of parameter column IDs, values and flags kept together.
 * Optionally, the double quotes around string values are removed
 * when the set is constructed.
 */
public final class ParameterValues
{        
    /**
     * The arrays passed in are kept as given, so all three are expected to line up index for
     * index.
     */
    private static
    String footprint = "$Revision$";

    private int [] columnIds;
    private Object [] values;    
    private boolean [] flags;
    private boolean cleared;
    
    /**
     * Constructs the values set.
     *
     * @param [columnIds] The set of column IDs.
     * @param [values] The set of values.
     * @param [flags] The set of status flags.
     * @param [removeQuotes] Remove surrounding double quotes from string values.
     */
    public ParameterValues ( int [] columnIds, Object [] values, 
        boolean [] flags, boolean removeQuotes )
    {
        this.columnIds = columnIds;
        this.values = values;
        this.flags = flags;        
        // Unquoting rewrites the caller's values array in place.
        if ( removeQuotes )
           unquoteStrings();        
    }

    /**
     * Unquote string objects in a values array.
     */    
    private final void unquoteStrings()
    {
        int x;
        int length = values.length;
        
        for(x = 0; x < length; x++)
        {
            Object value = values[x];
            if(value instanceof String)
            {
                // An empty string is skipped, so charAt(0) cannot fail.
                if(value != null && (((String)value).length() > 0))
                {
                    String s =  ((String)value);
                    int lastindex = s.length()-1;
                    // The check lastindex > 0 keeps a lone quote character as it is; a string of
                    // two quotes becomes empty.
                    if(s.charAt(0) == '"' && s.charAt(lastindex) == '"' && lastindex > 0)
                        values[x] = s.substring(1, lastindex); 
                }
            }
        }
    }
    
    /**
     * Accesses the number of values in this values set.
     *
     * @return Number of parameter values.
     */
    public int size()
    {
        int size = 0;
        
        // A null columnIds array counts as zero values, but values and flags are read using this
        // size.
        if ( columnIds != null )
            size = columnIds.length;

        return size;                                         
    }

    /**
     * Checks whether no value is set.
     *
     * @return True if this has been cleared or all values are null.
     */
    public boolean isAllNull (  )
    {
        // After clearValues this reports true without scanning.
        if ( cleared )
            return true;

        boolean detectedNonNullValue = false;
        int size = size();        
        for ( int x = 0; x < size && !detectedNonNullValue; x++ )
        {
            if ( values[x] != null )
                detectedNonNullValue = true;
        }
                        
        return !detectedNonNullValue;    
    }    
    
    /**
     * Get the value associated with the given column from the ones stored 
     * within. This accessor method will return the first value occurrence 
     * for the column from the stored data.
     *
     * @return The associated value for the column or null.
     */
    public Object getValueForColumn ( int column )
    {
        int length;
        length = size();
        
        for( int x = 0; x < length; x++ )
        {
            // A repeated column ID only yields its first value.
            if ( columnIds[x] == column )  
                return values[x];
        }
        
        return null;
    }

    /**
     * Get a specific (ordinal) value from this values set.
     *
     * @param [index] The ordinal value, ABSOLUTELY NOT 1 based.
     *
     * @return The value at the given index.
     */
    public Object getValue( int index )
    {
        return values[index];
    }
    
    /**
     * Get the flag at the given position.
     *
     * @param [index] The ordinal value, ABSOLUTELY NOT 1 based.
     *
     * @return The column flag at the given index.
     */
    public boolean getFlag( int index )
    {
        return flags[index];
    }

    /**
     * Get the column ID for an ordinal position from the values set
     *
     * @param [index] The ordinal value, ABSOLUTELY NOT 1 based.
     *
     * @return The ID of the column associated with the index.
     */   
    public int getColumnId( int index )
    {
        return columnIds[index];
    } 
    
    /**
     * Remove the value for the given column.
     *
     * @param [column] The column ID for which to remove the 
     * associated value.
     */    
    public void removeValue( int column )
    {
        // When the column is not present, indexOfColumn returns 0, so the first value is cleared
        // instead.
        values[indexOfColumn(column)] = null;           
    }

    /**
     * Clear the values, but not the columns associated.
     */
    public void clearValues(  )
    {
        int x, length = size();
        
        for( x = 0; x < length; x++ )
        {
            values[x] = null;
        }
        
        // The column IDs and flags stay; only the values are nulled.
        cleared = true;
    }
    
    //
    // private methods        
    //
    
    /**
     * Get the ordinal of a given column
     *
     * @param [column] The column ID for which we want to find the column's
     * index.
     *
     * @return The ordinal position of the column ID.  However, if the column
     * ID was not found in this local store, return zero to represent the first
     * column ID available.
     */
    private final int indexOfColumn( int column )
    {
        int length = size();
        
        for( int x = 0; x < length; x++ )
        {
            if ( columnIds[x] == column )  
                return x;
        }
        // Zero here is also a valid index, so a missing column cannot be told apart from the first
        // one.
        return 0;
    } 

}
