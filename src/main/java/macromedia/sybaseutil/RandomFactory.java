package macromedia.sybaseutil;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Creates the random generator a connection asks for: "SECURERANDOM" gives a SecureRandom, of the
 * given algorithm when one is named; any other kind gives a plain Random.
 */
public final class RandomFactory
{
    private static String footprint = "$Revision$";

    public static Random create(String kind, String algorithm)
    {
        if (kind != null && kind.equalsIgnoreCase("SECURERANDOM"))
        {
            if (algorithm != null && algorithm.length() > 0)
            {
                try
                {
                    return SecureRandom.getInstance(algorithm);
                }
                catch (Exception e)
                {
                }
            }
            return new SecureRandom();
        }
        return new Random();
    }
}
