/*
 * Resolves numbered message texts for one driver and formats them behind a bracketed driver
 * prefix. getMessage first looks an id up in the driver's own bundle, which the constructor loads
 * by reflection. It then tries the shared base bundle, which the static block loads once. When
 * both miss, it builds an internal-error text holding the id, the arguments, free memory and the
 * result of a memory probe. formatMessage adds the prefix and fills MessageFormat placeholders
 * from the arguments.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class BaseMessages
{
    /**
     * Shared by all instances; if the base bundle cannot be found, getBundle throws
     * MissingResourceException and the class fails to initialize, so no BaseMessages can be built.
     */
    private static BaseLocalMessages sharedMessages;
    private BaseLocalMessages localMessages;
    private String driverName;

    static
    {
        ResourceBundle sharedBundle = ResourceBundle
                .getBundle("macromedia.jdbc.sybasebase.BaseLocal");
        sharedMessages = new BaseLocalMessages();
        sharedMessages.setBundle(sharedBundle);
    }

    /**
     * Loads the messages for the driver with the given short name.
     *
     * @param driverShortName
     *            The short name of the driver.
     */
    public BaseMessages(String driverShortName) throws SQLException
    {
        this.driverName = driverShortName;
        loadLocalMessages();
    }

    /**
     * Loads the base messages.
     */
    public BaseMessages() throws SQLException
    {
        this.driverName = "";
        String name = "macromedia.jdbc.sybasebase.BaseLocal";
        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle(name);
            localMessages = (BaseLocalMessages) Class.forName(
                    name + "Messages").newInstance();
            localMessages.setBundle(bundle);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * For short name Sybase the bundle is macromedia.jdbc.sybase.SybaseLocal and the class is
     * SybaseLocalMessages in the same package. The class must extend BaseLocalMessages and have a
     * public no-argument constructor, or newInstance or the cast fails.
     */
    private final void loadLocalMessages() throws SQLException
    {
        // Specific messages need this name to bind with
        // ie: macromedia.jdbc.informix.InformixLocal
        String name = "macromedia.jdbc." + driverName.toLowerCase() + "."
                + driverName + "Local";
        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle(name);
            localMessages = (BaseLocalMessages) Class.forName(
                    name + "Messages").newInstance();
            localMessages.setBundle(bundle);
        }
        catch (Exception e)
        {
            // Every failure here, whether a missing bundle, a missing class or a failed cast,
            // becomes an SQLException holding only the cause's message, without the cause
            // attached.
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * 
     * @return the shared messages.
     */
    public static final BaseLocalMessages getSharedMessages()
    {
        return sharedMessages;
    }

    public String getMessage(int id, String[] params, boolean isDBCErrorCodeVendor)
    {
        String errStr = null;

        // A miss in the driver bundle is swallowed so the shared bundle gets its turn.
        if (localMessages != null )
        {
            try
            {
                errStr = localMessages.getMessage(id, params);
            }
            catch( MissingResourceException mre )
            {
                // Ignore
            }
        }

        if( errStr == null )
        {
            try
            {
                errStr = sharedMessages.getMessage(id, params);
            }
            catch( MissingResourceException mre )
            {
                StringBuilder b = new StringBuilder(512);
                b.append("(Internal Error) Message ").append(id).append(" not found.")
                .append(" MRE: ").append(mre);

                if (null != params)
                {
                    for ( int i = 0; i < params.length; i++)
                        b.append("; Arg ").append(i).append(": ").append(params[i]);
                }

                // The internal error text is not formatted with the parameters.
                params = null;

                b.append("; FreeMem == ").append(Runtime.getRuntime().freeMemory());

                String memStr = getOutOfMemoryInfo();
                if (null != memStr)
                    b.append("; OOM == ").append(memStr);
                
                errStr = b.toString();
            }
        }

        // The internal-error text also gets the prefix, but because params was cleared no
        // placeholder substitution happens on it.
        return formatMessage(errStr, params, isDBCErrorCodeVendor);
    }

    // Overriding classes can alter the formatting of messages.
    protected String formatMessage(String errStr, String[] params, boolean isDBCErrorCodeVendor)
    {
        String msg = "[Macromedia][" + driverName + " JDBC Driver]";
        // With driverName Sybase and the flag set, the prefix is [Macromedia][Sybase JDBC
        // Driver][Sybase]. The whole string, prefix included, goes through MessageFormat only when
        // params is non-null.
        if (isDBCErrorCodeVendor)
            msg = msg + '[' + driverName + ']';
        msg = msg + errStr;
        if (params != null)
            msg = MessageFormat.format(msg, (Object[]) params);
        return msg;
    }

    /*
     * Test how much memory is available. Probe with growing allocations until
     * one fails. Return the size of the first failed allocation, or null if
     * all of them succeed.
     */
    public String getOutOfMemoryInfo()
    {
        String s = null;

        // Probes 1024, 8192, 65536, 524288, 4194304 and 33554432 bytes, multiplying by 8 each
        // time; the last equals maxBufferSize, so there are at most six allocations.
        long cap = 1024L;

        for ( ; cap <= maxBufferSize; cap *= 8L)
        {
            double[] d = allocateDoubles(cap); 
            // Failure is detected by identity with the shared EMPTY_ARRAY, which a fresh
            // zero-length array would never match.
            if (EMPTY_ARRAY == d)
            {
                s = Long.toString(cap);
                break;
            }
            else
                d[0] = 0.0;
        }
        return s;
    }

    final double[] allocateDoubles(long size) {

        // Bytes become doubles, so 1024 bytes give 128 elements; the clamp only matters if
        // maxBufferSize, which is not final, is raised to about 16 GiB.
        long count = size / 8L;
        if (count >= Integer.MAX_VALUE)
            count = Integer.MAX_VALUE;

        try
        {
            return new double[(int) count];
        }
        catch (Throwable t)
        {
            // Catching Throwable turns an OutOfMemoryError into the EMPTY_ARRAY marker instead of
            // letting it propagate.
            return EMPTY_ARRAY;
        }
    }

    static long maxBufferSize = 32 * 1024L * 1024L;

    static final double[] EMPTY_ARRAY = new double[0];
}
