package macromedia.jdbc.sybasebase;

/**
 * A fixed list of integer values with a modified flag.
 */
public final class IntList
{        
    private static
    String footprint = "$Revision$";

    private int [] values;    
    private boolean dirty;
    
    /**
     * Constructor for the int list, using the given int array.
     *
     * @param [values] The integer array of values.
     */
    public IntList(int [] values)
    {
        this.values = values;
        this.dirty = false;
    }

    /**
     * Marks this list as modified.
     */
    public void markModified ( ) { dirty = true; }

    /**
     * Accessor method for the dirty state.
     *
     * @return True if this has been modified.
     */
    public boolean isModified ( ) { return dirty; }
    
    /**
     * Accesses the number of values in the list.
     *
     * @return number of values, or zero if there is no array.
     */    
    public int size() 
    { 
       // A null array counts as an empty list.
       int size = 0;
        
       if ( values != null )
            size = values.length;

        return size;                                         
    }

    /**
     * Accesses the value at the given position.
     *
     * @return integer identifier of column/value
     * @param [index] index of the integer value in the list.
     */    
    public int getValue ( int index ) 
    {
        // bounds check
        if ( index > -1 && index < size() )
            return values[index]; 

        // return zero if there's no value to get (out of bounds)        
        return 0;
    }
    
}
