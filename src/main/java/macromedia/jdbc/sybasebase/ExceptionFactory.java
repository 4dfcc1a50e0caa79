package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.sybaseutil.CodecException;

/**
 * Builds the driver's SQLExceptions from message numbers, with arguments, SQLState and vendor
 * code, translates foreign exceptions and chains exceptions.
 */
public class ExceptionFactory
{
    private static String footprint = "$Revision$";

    private static final String DEFAULT_STATE = "HY000";

    private BaseMessages messages;
    private boolean returnVendorCode;
    private boolean wrapExceptions;

    public ExceptionFactory()
    {
    }

    public ExceptionFactory(String driverShortName) throws SQLException
    {
        open(driverShortName);
    }

    public ExceptionFactory(BaseMessages messages, boolean returnVendorCode)
    {
        configure(messages, returnVendorCode);
    }

    public void open(String driverShortName) throws SQLException
    {
        configure(new BaseMessages(driverShortName), true);
    }

    public void configure(BaseMessages messages, boolean returnVendorCode)
    {
        this.messages = messages;
        this.returnVendorCode = returnVendorCode;
    }

    public BaseMessages getMessages()
    {
        return messages;
    }

    public boolean isReturnVendorCode()
    {
        return returnVendorCode;
    }

    public void setWrapExceptions(boolean wrapExceptions)
    {
        this.wrapExceptions = wrapExceptions;
    }

    public SQLException createWithCode(int id)
    {
        return createWithArgsState(id, null, DEFAULT_STATE);
    }

    public SQLException createWithState(int id, String sqlState)
    {
        return createWithArgsState(id, null, sqlState);
    }

    public SQLException createWithArgsDefault(int id, String[] args)
    {
        return createWithArgsState(id, args, DEFAULT_STATE);
    }

    public SQLException createWithArgsState(int id, String[] args, String sqlState)
    {
        return new BaseSQLException(messages.getMessage(id, args, false), sqlState,
                returnVendorCode ? id : 0);
    }

    /**
     * A message that carries the server's own error number: its text gets the server's prefix,
     * and the server's number is the vendor code.
     */
    public SQLException createWithArgs(int id, String[] args, String sqlState, int vendorCode)
    {
        return new BaseSQLException(messages.getMessage(id, args, true), sqlState,
                returnVendorCode ? vendorCode : 0);
    }

    /**
     * Wraps a foreign exception: an SQLException is returned as it is, an I/O failure gets the
     * communication-link state 08S01.
     */
    public SQLException translateException(Exception e)
    {
        if (e instanceof SQLException)
            return (SQLException) e;
        boolean ioFailure = e instanceof IOException
                || (e instanceof CodecException && (((CodecException) e).isIoFailure()
                        || ((CodecException) e).getErrorCode() == 1018));
        return translateExceptionWithState(e, ioFailure ? "08S01" : DEFAULT_STATE);
    }

    public SQLException translateExceptionWithState(Exception e, String sqlState)
    {
        String text = e.getMessage();
        if (text == null)
            text = e.toString();
        SQLException sqle = createWithArgsState(6001, new String[] {text}, sqlState);
        if (wrapExceptions)
            sqle.initCause(e);
        return sqle;
    }

    public SQLException chainWithCode(SQLException chain, int id)
    {
        return insertAt(chain, 0, createWithCode(id));
    }

    public SQLException chainWithMessageText(SQLException chain, int id, String text)
    {
        return insertAt(chain, 0, createWithArgsDefault(id, new String[] {text}));
    }

    public SQLException chainWithDefaultState(SQLException chain, int position, int id)
    {
        return insertAt(chain, position, createWithCode(id));
    }

    public SQLException chainWithState(SQLException chain, int position, int id, String sqlState)
    {
        return insertAt(chain, position, createWithState(id, sqlState));
    }

    /**
     * The server-message form of chainWithState: arguments, state and the server's number.
     */
    public SQLException create(SQLException chain, int position, int id, String[] args,
            String sqlState, int vendorCode)
    {
        return insertAt(chain, position, createWithArgs(id, args, sqlState, vendorCode));
    }

    /**
     * Position 0 puts the new exception first, with the old chain after it; any other position
     * appends it to the end of the chain. Returns the head.
     */
    private static SQLException insertAt(SQLException chain, int position, SQLException sqle)
    {
        if (chain == null)
            return sqle;
        if (position <= 0)
        {
            sqle.setNextException(chain);
            return sqle;
        }
        chain.setNextException(sqle);
        return chain;
    }
}
