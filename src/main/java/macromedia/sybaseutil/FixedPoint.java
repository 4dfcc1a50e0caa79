package macromedia.sybaseutil;

/*---------------------------------------------------------------------------*\
  CLASS:
    FixedPoint.java
    
  DESCRIPTION:
    Represents a fixed point number: an unscaled value and a scale.
    
\*---------------------------------------------------------------------------*/
public class FixedPoint {
    ////////////////////////////////////////////////////////////////////////////
    // FIELDS
    ////////////////////////////////////////////////////////////////////////////
    static String footprint = "$Revision$";
    long value;
    int  scale;
    private static final char[]   ZEROS = { '0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0' };
    
    private static final double[] POWERS_OF_TEN = {
                  1,
                 10,
                100,
               1000,
          10000L,
         100000L,
        1000000L,
       10000000L,
      100000000L,
     1000000000L,
    10000000000L,
   100000000000L,
  1000000000000L,
 10000000000000L,
100000000000000L,
1.e15d,
1.e16d,
1.e17d,
1.e18d,
1.e19d,
1.e20d
    };
    
    private static final long[] DIVISORS = {
        1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L, 100000000L, 1000000000L,
        10000000000L, 100000000000L, 1000000000000L, 10000000000000L, 100000000000000L,
        1000000000000000L, 10000000000000000L, 100000000000000000L, 1000000000000000000L
    };

    // CONSTRUCTORS ////////////////////////////////////////////////////////////

    public
    FixedPoint
        (
            long value,
            int  scale
        )
    {
        this.value = value;
        this.scale = scale;
    }
    
    // VARIABLE METHODS ////////////////////////////////////////////////////////

    /*-----------------------------------------------------------------------*\
      METHOD:
        toDouble
          
      DESCRIPTION:
        Returns a double equivalent of the fixed point number represented by
        this object.
        
      INPUTS:
        None.
        
      OUTPUT:
        This object as a double.
        
    \*-----------------------------------------------------------------------*/
    public
      double
    toDouble
        ()
    {
        return (double) this.value / POWERS_OF_TEN[ this.scale ];
    }

    /*-----------------------------------------------------------------------*\
      METHOD:
        toLong
          
      DESCRIPTION:
        Returns a long equivalent of the fixed point number represented by
        this object.
        
      INPUTS:
        None.
        
      OUTPUT:
        This object as a long.
        
    \*-----------------------------------------------------------------------*/
    public
      long
    toLong
        ()
    {
        if ( this.scale > 18 )
            return 0;
        return this.value / DIVISORS[ this.scale ];
    }

    /*-----------------------------------------------------------------------*\
      METHOD:
        toString
          
      DESCRIPTION:
        Returns the decimal string form of the fixed point number represented
        by this object.
        
      INPUTS:
        None.
        
      OUTPUT:
        This object as a string.
        
    \*-----------------------------------------------------------------------*/
    @Override
    public
      String
    toString
        ()
    {
        StringBuilder sb = new StringBuilder (24);
        sb.append (this.value);
        // pad with 0s if needed
        if ( this.scale > 0 ) {
          int diff = this.scale - sb.length ();
          if (this.value < 0L) ++diff;
          if ( diff >= 0 ) {
            if (this.value >= 0L) {
              sb.insert (0, ZEROS, 0, diff + 1);
            }
            else {
              sb.insert (1, ZEROS, 0, diff + 1);
            }
          }
          // add decimal point
          sb.insert (sb.length () - this.scale, '.');
        }
        return sb.toString ();
    }

    public byte[] toBytes() {
        byte[] normRet = new byte[ 8 ];

        long value = this.value;
        normRet[ 7 ] = (byte)(value );
        normRet[ 6 ] = (byte)(value = ( value >> 8 ));
        normRet[ 5 ] = (byte)(value = ( value >> 8 ));
        normRet[ 4 ] = (byte)(value = ( value >> 8 ));
        normRet[ 3 ] = (byte)(value = ( value >> 8 ));
        normRet[ 2 ] = (byte)(value = ( value >> 8 ));
        normRet[ 1 ] = (byte)(value = ( value >> 8 ));
        normRet[ 0 ] = (byte)(value = ( value >> 8 ));

        return normRet;
    }
    
    public int getScale() {
       return scale;
    }

    public long getValue() {
       return value;
    }
} // class FixedPoint
