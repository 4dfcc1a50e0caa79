package macromedia.jdbcspysybase;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * Writes the spy log: one line per call, argument and result, to the writer its subclass
 * supplies.
 */
public abstract class SpyLogger {
    static private String footprint = "$Revision$";

    /**
     * The longest line written; 0 means no limit.
     */
    int limit;
    boolean logTimestamps;
    boolean logEnabled = true;
    boolean debugEnabled;
    boolean logDetails;
    String logFilter;

    protected abstract PrintWriter getWriter();

    protected abstract void applyConfig(SpyConfigInterface cf);

    abstract void enterLog();

    abstract void exitLog();

    public void setOptions(Properties props) {
        SpyConfig cf = new SpyConfig();
        cf.setProperties(props);
        applyConfig(cf);
    }

    public void println(String line) {
        PrintWriter writer = getWriter();

        if (!logEnabled || writer == null) {
            return;
        }
        if (limit > 0 && line.length() > limit) {
            line = line.substring(0, limit);
        }
        if (logTimestamps) {
            line = new Timestamp(System.currentTimeMillis()) + " " + line;
        }
        writer.println(line);
        writer.flush();
    }

    /**
     * Logs the cause and converts it to an SQLException. Runtime exceptions and errors are
     * rethrown.
     */
    public SQLException sqlException(Throwable cause) {
        println("*** " + cause + " ***");
        logThrowable(cause);

        if (cause instanceof SQLException) {
            return (SQLException) cause;
        }
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new SQLException(cause.toString(), cause);
    }

    /**
     * The stack trace is written only when debug output is on.
     */
    void logThrowable(Throwable cause) {
        PrintWriter writer = getWriter();

        if (debugEnabled && writer != null) {
            cause.printStackTrace(writer);
            writer.flush();
        }
    }

    /**
     * Hex digits of the bytes, e.g. {1, -1} gives "01FF"; null gives "null".
     */
    String formatBytes(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString().toUpperCase();
    }
}
