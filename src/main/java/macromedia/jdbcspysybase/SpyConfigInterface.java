package macromedia.jdbcspysybase;

import java.io.PrintWriter;

/**
 * The spy options a logger applies: where to log, what to log and how.
 */
public interface SpyConfigInterface {

    /**
     * The configured writer, or null to use the logger's default.
     */
    PrintWriter getLogWriter();

    /**
     * A driver class to load before logging starts, or null.
     */
    String getDriverClassName();

    String getLogFilter();

    /**
     * 1 logs with debug output, 2 turns logging off, 3 logs without debug output; null keeps
     * the current setting.
     */
    Integer getLogLevel();

    /**
     * 1 logs details, 2 does not; null keeps the current setting.
     */
    Integer getDetailLevel();

    boolean isLogTimestamps();

    /**
     * The longest line logged, 0 for no limit; null keeps the current setting.
     */
    Integer getLimit();
}
