package macromedia.jdbcspysybase;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * SpyLogger for SpyDriver. 
 * <P>
 * <B>Purpose:</B><BR>
 * Logging is output to the configured writer, or to
 * {@link java.sql.DriverManager#getLogWriter DriverManager's writer} if none is set.
 * <p>
 * Logging can be configured with a spy.properties file in the current working directory.
 * <p>
 * <b>Features:</b>
 * <ul>
 * <li>Sends logging to DriverManager's writer by default
 * <li>Useful for command console logging
 * </ul>
 * @see macromedia.jdbcspysybase.SpyDriverInterface SpyDriverInterface
 */
public class SpyLoggerForDriver extends SpyLogger {
    static private String footprint = "$Revision$";

    private PrintWriter logWriter;

    /**
     * The constructor just calls init().
     */
    public SpyLoggerForDriver() {
        super();

        // Options come from spy.properties when the logger is built, so no further setup call is
        // needed.
        init();
    }

    /**
     * Initialize driver-based instance from spy.properties.
     */
    public void init() {
        setOptions (loadProperties());
    }

    /**
     * Apply configuration.
     */
    @Override
    protected void applyConfig(SpyConfigInterface cf) {

        // A null writer here makes getWriter fall back to DriverManager's writer.
        logWriter = cf.getLogWriter();
        
        String className = cf.getDriverClassName();

        if (className != null) {
            try {
                // Loading and instantiating the named driver class lets it register itself; any
                // failure is ignored.
                Class.forName(className).newInstance();
            } catch (Exception e) {}
        }

        logFilter = cf.getLogFilter();
        
        Integer logLevel = cf.getLogLevel();

        if (logLevel != null) {
            
            // Level 1 logs with debug, 2 turns all logging off, 3 logs without debug; other values
            // change nothing.
            switch (logLevel.intValue()) {
            
            case 1:
                logEnabled   = true;
                debugEnabled = true;
                
                break;

            case 2:
                logEnabled   = false;
                debugEnabled = false;
                
                break;

            case 3:
                logEnabled   = true;
                debugEnabled = false;
                
                break;
            }
        }
        
        Integer detailLevel = cf.getDetailLevel();

        if (detailLevel != null) {
            
            switch (detailLevel.intValue()) {
            
            case 1:
                logDetails = true;
                
                break;

            case 2:
                logDetails = false;
                
                break;
            }
        }
        
        logTimestamps = cf.isLogTimestamps();

        Integer limit = cf.getLimit();

        if (limit != null) {
            this.limit = limit.intValue();
        }
        
        // A negative limit is clamped to 0.
        if (this.limit < 0) {
            this.limit = 0;
        }
    }

    /**
     * Load spy.properties from the current working directory, if it exists.
     * Errors are ignored and yield an empty properties object.
     */
    private final Properties loadProperties() {
        Properties props = new Properties();

        try {
            // The path is relative, so it is resolved against the process's working directory.
            InputStream is = new FileInputStream ("spy.properties");
            try {
                props.load(is);
            } finally {
                // The stream is closed even if load throws.
                is.close();
            }
        } catch (Exception e) {}
        
        return props;
    }

    @Override
    final void enterLog() {}
    @Override
    final void exitLog() {}

    /**
     * Return output writer. This is
     * the same  as DriverManager.getLogWriter,
     * unless one has been set on this instance.
     */
    @Override
    protected PrintWriter getWriter() {

        // Read on every call, so a writer later set on DriverManager is used whenever no writer is
        // configured.
        if (logWriter != null) {
            return logWriter;
        }
        else {
            return DriverManager.getLogWriter();
        }
    }
}
