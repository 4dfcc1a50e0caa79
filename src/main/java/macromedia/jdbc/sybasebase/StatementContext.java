/*
 * Gathers warnings into one SQLWarning chain. Every add method ends in addWarning(SQLException),
 * which either starts the chain or appends to its end and records the newest entry. The id-based
 * adds first turn a message id into text through the messages object.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Collects the SQLWarnings and server messages of a connection or statement.
 */
public class StatementContext
{
    private static String footprint = "$Revision$";

    /**
     * The SQL standard's general warning state, used when the caller supplies no state of its own.
     */
    private static final String WARNING_STATE = "01000";

    private BaseMessages messages;
    private SQLWarning warnings;
    private SQLWarning lastWarning;

    public StatementContext(BaseMessages messages)
    {
        this.messages = messages;
    }

    public void addWarning(SQLException e)
    {
        SQLWarning warning;
        // A non-warning exception is wrapped so its message, state and error code carry over, with
        // the original kept as the cause.
        if (e instanceof SQLWarning)
            warning = (SQLWarning) e;
        else
            warning = new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
        // setNextWarning appends at the end of the existing chain, so warnings stay in the order
        // they were added.
        if (warnings == null)
            warnings = warning;
        else
            warnings.setNextWarning(warning);
        lastWarning = warning;
    }

    public void addWarningCode(int id)
    {
        addWarningMessage(id, null, WARNING_STATE);
    }

    public void addWarning(int id, String[] args)
    {
        addWarningMessage(id, args, WARNING_STATE);
    }

    public void addWarningMessage(int id, String[] args, String sqlState)
    {
        // The message id also serves as the vendor error code.
        addWarning(new SQLWarning(messages.getMessage(id, args, false), sqlState, id));
    }

    /**
     * A message from the server: its text gets the server's prefix and its number is the vendor
     * code.
     */
    public void addMessage(int id, String[] args, String sqlState, int vendorCode)
    {
        addWarning(new SQLWarning(messages.getMessage(id, args, true), sqlState, vendorCode));
    }

    public SQLWarning getWarnings()
    {
        return warnings;
    }

    public SQLWarning getLastWarning()
    {
        return lastWarning;
    }

    /**
     * Both fields are reset together, so a later getLastWarning does not return a warning from the
     * discarded chain.
     */
    public void clearWarnings()
    {
        warnings = null;
        lastWarning = null;
    }
}
