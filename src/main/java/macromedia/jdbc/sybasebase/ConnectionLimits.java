package macromedia.jdbc.sybasebase;

/**
 * What goes beyond connecting: bulk load, export and batch row counts. Only a licence in force
 * opens them; LicenseChecker reports one when ddjdbc.lic holds a valid key for this driver, its
 * version and this machine's processors.
 */
public final class ConnectionLimits
{
    private static String footprint = "$Revision$";

    private static volatile boolean licensed = false;
    private static final ConnectionLimits current = new ConnectionLimits();

    static void setLicensed()
    {
        licensed = true;
    }

    public static boolean isLicensed()
    {
        return licensed;
    }

    public static ConnectionLimits getCurrent()
    {
        return current;
    }

    /**
     * A connection under limits goes on only while a licence is in force.
     */
    public static boolean isLimitExceeded(BaseConnection connection)
    {
        return !licensed;
    }

    /**
     * -1: the rows of a batch are not limited.
     */
    public static long getMaxBatchRows()
    {
        return -1L;
    }
}
