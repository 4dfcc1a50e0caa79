package macromedia.sybaseutil.encrypt;

/**
 * MD4Context is used to handle the algorithmic context required by
 * the MD4 Encryption algorithm.
 */ 
public class MD4Context
{
  public int [] state = null;     /* state (ABCD) */
  public int [] count = null;     /* number of bits, modulo 2^64 (lsb first) */
  byte [] buffer = null;  /* input buffer */

  /**
   * Sizes follow MD4: four state words, a 64-bit count, one 64-byte block.
   */
  public MD4Context ()
  {
    state = new int[4];
    count = new int[2];
    buffer = new byte[64];
  }
}
