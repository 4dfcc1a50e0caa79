package macromedia.jdbcspysybase;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Spy options read from properties. Option names are matched without regard to case:
 * <ul>
 * <li>log: System.out, System.err or the name of a file to append to
 * <li>load: a driver class to load
 * <li>logFilter: a filter passed to the logger
 * <li>logLevel: 1 (log and debug), 2 (off) or 3 (log)
 * <li>detailLevel: 1 (details) or 2 (no details)
 * <li>timestamps: yes or true to prefix each line with the time
 * <li>limit: the longest line logged, 0 for no limit
 * </ul>
 */
public class SpyConfig implements SpyConfigInterface {
    static private String footprint = "$Revision$";

    private PrintWriter logWriter;
    private String driverClassName;
    private String logFilter;
    private Integer logLevel;
    private Integer detailLevel;
    private boolean logTimestamps;
    private Integer limit;

    public void setProperties(Properties props) {
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            String value = props.getProperty(name).trim();

            if (name.equalsIgnoreCase("log")) {
                logWriter = openWriter(value);
            } else if (name.equalsIgnoreCase("load")) {
                driverClassName = value;
            } else if (name.equalsIgnoreCase("logFilter")) {
                logFilter = value;
            } else if (name.equalsIgnoreCase("logLevel")) {
                logLevel = toInteger(value);
            } else if (name.equalsIgnoreCase("detailLevel")) {
                detailLevel = toInteger(value);
            } else if (name.equalsIgnoreCase("timestamps")) {
                logTimestamps = value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
            } else if (name.equalsIgnoreCase("limit")) {
                limit = toInteger(value);
            }
        }
    }

    /**
     * A file that cannot be opened gives no writer, so the logger's default is used.
     */
    private static PrintWriter openWriter(String target) {
        if (target.equalsIgnoreCase("System.out")) {
            return new PrintWriter(System.out, true);
        }
        if (target.equalsIgnoreCase("System.err")) {
            return new PrintWriter(System.err, true);
        }
        try {
            return new PrintWriter(new FileWriter(target, true), true);
        } catch (IOException e) {
            return null;
        }
    }

    private static Integer toInteger(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public String getLogFilter() {
        return logFilter;
    }

    public Integer getLogLevel() {
        return logLevel;
    }

    public Integer getDetailLevel() {
        return detailLevel;
    }

    public boolean isLogTimestamps() {
        return logTimestamps;
    }

    public Integer getLimit() {
        return limit;
    }
}
