package macromedia.sybaseutil;

import java.nio.charset.StandardCharsets;

/**
 * Codec for UCS-2 data (unichar, univarchar, unitext): two bytes per char, high byte first.
 */
public class Ucs2Transliterator extends CharsetCodec
{
    private static String footprint = "$Revision$";

    public Ucs2Transliterator()
    {
        super(StandardCharsets.UTF_16BE);
    }
}
