package macromedia.sybaseutil;

/**
 * The version of the running Java platform, as a number such as 1.6 or 17.0.
 */
public final class JavaVersion
{
    private static String footprint = "$Revision$";

    private static float version = -1f;

    public static float getVersion()
    {
        if (version < 0)
        {
            try
            {
                version = Float.parseFloat(System.getProperty("java.specification.version"));
            }
            catch (Exception e)
            {
                version = 0f;
            }
        }
        return version;
    }

    public static boolean usesPrivilegedTempFiles()
    {
        return getVersion() >= 1.2f;
    }
}
