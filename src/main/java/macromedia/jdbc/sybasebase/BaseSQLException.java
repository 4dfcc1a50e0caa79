package macromedia.jdbc.sybasebase;

import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A SQLException subclass to build upon for Base
 * driver-specific exceptions.
 */
class BaseSQLException extends SQLException {

    private String sqlState;
    private int errorCode;

    private String message;

    /**
     * Constructs a fully-specified <code>BaseSQLException</code> object.  It
     * contains the error description, SQLState, and vendor code.
     * <p/>
     * The Exception is then logged with logException().
     *
     * @param reason   a description of the exception
     * @param SQLState an SQLState String that follows XOPEN standards
     * @param vendor   a vendor-specific exception code
     */
    public BaseSQLException(String reason, String SQLState, int vendor) {
        super();
        message = reason;
        sqlState = SQLState;
        errorCode = vendor;
        // message is set before logging, so the log line shows the reason through getMessage.
        logException("BaseSQLException: SQLState(" + SQLState +
                ") vendor code(" + vendor + ")");
    }

    /**
     * Constructs a <code>BaseSQLException</code> object. It contains the
     * error description and SQLState.  The vendor code is initialized to 0.
     * <p/>
     * The Exception is then logged with logException().
     *
     * @param reason   a description of the exception
     * @param SQLState an SQLState String that follows XOPEN standards
     */
    public BaseSQLException(String reason, String SQLState) {
        super();
        message = reason;
        sqlState = SQLState;
        errorCode = 0;
        logException("BaseSQLException: SQLState(" + SQLState + ")");
    }


    /**
     * Constructs a <code>BaseSQLException</code> object. It contains the
     * error description.  The SQLState is initialized to <code>null</code>.
     * The vendor code is initialized to 0.
     *
     * @param reason a description of the exception
     */
    public BaseSQLException(String reason) {
        // The one-argument and no-argument constructors do not log.
        super();
        message = reason;
        sqlState = null;
        errorCode = 0;
    }

    /**
     * Constructs a <code>BaseSQLException</code> object.  The SQLState is
     * initialized to <code>null</code>.
     * The vendor code is initialized to 0.
     */
    public BaseSQLException() {
        super();
        message = null;
        sqlState = null;
        errorCode = 0;
    }


    @Override
    public String getSQLState() {
        return sqlState;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // The message is kept in a field of its own, because super() was called without text.
        return message;
    }

    /*
     * Log to DriverManager's PrintWriter
     */
    private final void logException(String printString) {
        // Logging happens only when a DriverManager log writer is set.
        PrintWriter logWriter = DriverManager.getLogWriter();
        if (logWriter != null) {
            logWriter.println("BaseSQLException: " + this.getMessage());
            logWriter.println(printString);
            logWriter.flush();
        }
    }

}
