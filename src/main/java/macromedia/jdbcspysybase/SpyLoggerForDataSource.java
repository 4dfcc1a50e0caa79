/*
 * Provides the data source version of SpyLogger: it takes its writer from the DataSource, lets a
 * configuration replace that writer and the logging switches, and formats XA values for log lines.
 * init sets the defaults and should run before applyConfig, because applyConfig leaves the writer
 * alone when the configuration gives none. toXAException is the error path for XA calls. It logs
 * the failure, with the errorCode rendered by xaErrorName, and then either returns an XAException
 * for the caller to throw or rethrows unchecked throwables. formatXid and formatTmFlags turn
 * transaction ids and flag words into readable text.
 */
package macromedia.jdbcspysybase;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.sql.DataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * SpyLogger for SpyDataSource.
 * <P>
 * <B>Purpose:</B><BR>
 * Logging is output to the data source's log writer, or to the writer
 * supplied by the configuration.
 * <p>
 * <b>Features:</b>
 * <ul>
 * <li>Lines prefixed with time stamps by default
 * <li>Caches listeners
 * <li>XA errors are logged with their symbolic names
 * </ul>
 * @see macromedia.jdbcspysybase.SpyDataSourceInterface SpyDataSourceInterface
 */
public class SpyLoggerForDataSource extends SpyLogger {
    static private String footprint = "$Revision$";

    /**
     * getWriter returns this writer. init sets it from the data source, applyConfig may replace
     * it, and it is null until one of them assigns it.
     */
    private PrintWriter logWriter;

    /**
     * If <code>true</code>, add listeners are evaluated for
     * previously cached listener replacements.
     */
    public boolean listenerCaching;

    /**
     * Initialize data-source-based instance.
     * @param ds Data source.
     * @see SpyLoggerForDataSource SpyLoggerForDataSource
     */
    public void init(DataSource ds) {

        // If getLogWriter throws, the empty catch skips every assignment in this block, so the
        // defaults below are not applied either.
        try {
            logWriter = ds.getLogWriter();

            // Defaults: limit 0, timestamps on, logging, debug and detail output off, and listener
            // caching on. applyConfig may change each of these later.
            limit = 0;
            logTimestamps = true;
            logEnabled = debugEnabled = false;
            logDetails = false;
            listenerCaching = true;
        } catch (SQLException e) {}
    }

    /**
     * Apply configuration.
     */
    @Override
    protected void applyConfig(SpyConfigInterface cf) {

        // Replaces the writer taken from the data source when the configuration gives one.
        PrintWriter configWriter = cf.getLogWriter();

        if (configWriter != null) {
            logWriter = configWriter;
        }
        
        // The named class is loaded and one instance is created and discarded. Any failure, such
        // as a missing class, is swallowed and configuration continues.
        String className = cf.getDriverClassName();

        if (className != null) {
            try {
                Class.forName(className).newInstance();
            } catch (Exception e) {}
        }

        logFilter = cf.getLogFilter();
        
        Integer logLevel = cf.getLogLevel();

        if (logLevel != null) {
            
            // Level 1 turns on both logging and debug output, 2 turns both off, and 3 logs without
            // debug. Any other value, or null, leaves the current switches untouched.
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
            
            // Detail level 1 enables detail output and 2 disables it. Other values keep the
            // current setting.
            switch (detailLevel.intValue()) {
            
            case 1:
                logDetails = true;
                
                break;

            case 2:
                logDetails = false;
                
                break;
            }
        }
        
        // Timestamps are always taken from the configuration. There is no null check here that
        // could fall back to the default.
        logTimestamps = cf.isLogTimestamps();

        Integer limit = cf.getLimit();

        if (limit != null) {
            this.limit = limit.intValue();
        }
        
        // Negative limits are clamped, so a configured -5 ends up as 0. A null limit keeps the
        // value from init or from an earlier configuration.
        if (this.limit < 0) {
            this.limit = 0;
        }
    }

    /**
     * Return output writer.
     */
    @Override
    protected final PrintWriter getWriter() { return logWriter; }

    /**
     * Both hooks are empty, so the enterLog and exitLog calls that wrappers make around each
     * delegated call have no effect with this logger.
     */
    @Override
    final void enterLog() {}
    @Override
    final void exitLog() {}

    /**
     * Logs the cause and converts it to an XAException.
     * Runtime exceptions and errors are rethrown.
     */
    public final XAException toXAException(Throwable cause) {

        // An XAException is logged with its symbolic code and handed back for the caller to throw,
        // keeping its own errorCode.
        if (cause instanceof XAException) {
            logXAException((XAException)cause);
            logThrowable(cause);
            
            // fillInStackTrace resets the trace to this call site, after the throwable has already
            // been passed to logThrowable.
            return (XAException)cause.fillInStackTrace();
        }
        else if (cause instanceof RuntimeException) {
            // Unchecked throwables are logged between asterisks and rethrown here rather than
            // wrapped, so this method does not return for them.
            println("***" + cause.toString() + "***");
            logThrowable(cause);

            throw (RuntimeException)cause.fillInStackTrace();
        }
        else if (cause instanceof Error) {
            println("***" + cause.toString() + "***");
            logThrowable(cause);

            throw (Error)cause.fillInStackTrace();
        }

        // Any other throwable is wrapped. For example, an IOException becomes an XAException whose
        // message is the cause's toString and whose errorCode is XAER_RMERR, logged as
        // -3=XAER_RMERR.
        XAException xaex = new XAException(cause.toString());
        xaex.errorCode = XAException.XAER_RMERR;
        logXAException(xaex);
        logThrowable(cause);

        return xaex;
    }

    /**
     * Print XAException.
     */
    private final void logXAException(XAException xaex) {
        // The log line reads *** XAException <text> <code>=<name> ***, with the name taken from
        // xaErrorName.
        println("*** XAException " + xaex
                          + " " + xaErrorName(xaex.errorCode) + " ***");
    }

    /**
     * Format Xid as #-12345-567
     */
    final String formatXid(Xid xid) {
        // Joins the format id and the two byte arrays, as rendered by formatBytes, with hyphens.
        // The Xid must be non-null.
        StringBuilder sb = new StringBuilder();
        sb.append(xid.getFormatId());
        sb.append("-");
        sb.append(formatBytes(xid.getGlobalTransactionId()));
        sb.append("-");
        sb.append(formatBytes(xid.getBranchQualifier()));

        return sb.toString();
    }

    /**
     * Format transaction manager method flags.
     * @see javax.transaction.xa.XAResource#end(Xid xid, int flags)
     * @see javax.transaction.xa.XAResource#prepare(Xid xid)
     * @see javax.transaction.xa.XAResource#recover(int flag)
     * @see javax.transaction.xa.XAResource#rollback(Xid xid)
     * @see javax.transaction.xa.XAResource#start(Xid xid, int flags)
     */
    final String formatTmFlags(int flags) {
            
        // The decimal value always comes first, so when the 0x80000000 bit is set the prefix is a
        // negative number.
        final StringBuilder sb = new StringBuilder(flags + "=");
                    
        // Zero is the only value that yields TMNOFLAGS, giving 0=TMNOFLAGS.
        if (flags == XAResource.TMNOFLAGS) {
            sb.append("TMNOFLAGS");
            
            return sb.toString();
        }
        
        // first stays false until a name has been appended, and from then on it adds a comma
        // before each name. Names appear in the order of the checks below.
        boolean first = false;

        // Example: TMSTARTRSCAN|TMENDRSCAN is 25165824 and yields
        // 25165824=TMSTARTRSCAN,TMENDRSCAN. Bits that no check tests, such as 0x8, add no name, so
        // flags 8 give just 8=.
        if ((flags & 0x1) != 0) {
            if (first) sb.append(',');
            sb.append("TMREGISTER"); first = true;
        }

        if ((flags & 0x2) != 0) {
            if (first) sb.append(',');
            sb.append("TMNOMIGRATE"); first = true;
        }

        if ((flags & 0x4) != 0) {
            if (first) sb.append(',');
            sb.append("TMUSEASYNC"); first = true;
        }

        if ((flags & 0x80000000) != 0) {
            if (first) sb.append(',');
            sb.append("TMASYNC"); first = true;
        }

        if ((flags & XAResource.TMONEPHASE) != 0) {
            if (first) sb.append(',');
            sb.append("TMONEPHASE"); first = true;
        }

        if ((flags & XAResource.TMFAIL) != 0) {
            if (first) sb.append(',');
            sb.append("TMFAIL"); first = true;
        }

        if ((flags & 0x10000000) != 0) {
            if (first) sb.append(',');
            sb.append("TMNOWAIT"); first = true;
        }

        if ((flags & XAResource.TMRESUME) != 0) {
            if (first) sb.append(',');
            sb.append("TMRESUME"); first = true;
        }

        if ((flags & XAResource.TMSUCCESS) != 0) {
            if (first) sb.append(',');
            sb.append("TMSUCCESS"); first = true;
        }
        
        if ((flags & XAResource.TMSUSPEND) != 0) {
            if (first) sb.append(',');
            sb.append("TMSUSPEND"); first = true;
        }

        if ((flags & XAResource.TMSTARTRSCAN) != 0) {
            if (first) sb.append(',');
            sb.append("TMSTARTRSCAN"); first = true;
        }

        if ((flags & XAResource.TMENDRSCAN) != 0) {
            if (first) sb.append(',');
            sb.append("TMENDRSCAN"); first = true;
        }

        if ((flags & 0x400000) != 0) {
            if (first) sb.append(',');
            sb.append("TMMULTIPLE"); first = true;
        }

        if ((flags & XAResource.TMJOIN) != 0) {
            if (first) sb.append(',');
            sb.append("TMJOIN"); first = true;
        }

        if ((flags & 0x100000) != 0) {
            if (first) sb.append(',');
            sb.append("TMMIGRATE"); first = true;
        }

        return sb.toString();
    }

    /**
     * Convert XAException.errorCode constants to strings
     * for logging.
     * @see javax.transaction.xa.XAException
     * @see javax.transaction.xa.XAException#errorCode
     */
    final String xaErrorName(int errorCode) {
        // The cases mix XAResource.XA_OK with the XAException codes, and each result keeps the
        // number, so -3 maps to -3=XAER_RMERR.
        switch (errorCode) {
        case XAResource.XA_OK:
            return errorCode + "=XA_OK";

        case XAException.XAER_RMFAIL:
            return errorCode + "=XAER_RMFAIL";

        case XAException.XAER_INVAL:
            return errorCode + "=XAER_INVAL";

        case XAException.XAER_PROTO:
            return errorCode + "=XAER_PROTO";

        case XAException.XAER_RMERR:
            return errorCode + "=XAER_RMERR";

        case XAException.XAER_DUPID:
            return errorCode + "=XAER_DUPID";

        case XAException.XAER_OUTSIDE:
            return errorCode + "=XAER_OUTSIDE";

        case XAException.XAER_ASYNC:
            return errorCode + "=XAER_ASYNC";

        case XAException.XAER_NOTA:
            return errorCode + "=XAER_NOTA";

        case XAException.XA_NOMIGRATE:
            return errorCode + "=XA_NOMIGRATE";

        case XAException.XA_RDONLY:
            return errorCode + "=XA_RDONLY";

        case XAException.XA_HEURCOM:
            return errorCode + "=XA_HEURCOM";

        case XAException.XA_HEURRB:
            return errorCode + "=XA_HEURRB";

        case XAException.XA_HEURMIX:
            return errorCode + "=XA_HEURMIX";

        case XAException.XA_HEURHAZ:
            return errorCode + "=XA_HEURHAZ";

        case XAException.XA_RETRY:
            return errorCode + "=XA_RETRY";

        case XAException.XA_RBROLLBACK:
            return errorCode + "=XA_RBROLLBACK";

        case XAException.XA_RBCOMMFAIL:
            return errorCode + "=XA_RBCOMMFAIL";

        case XAException.XA_RBDEADLOCK:
            return errorCode + "=XA_RBDEADLOCK";

        case XAException.XA_RBINTEGRITY:
            return errorCode + "=XA_RBINTEGRITY";

        case XAException.XA_RBOTHER:
            return errorCode + "=XA_RBOTHER";

        case XAException.XA_RBPROTO:
            return errorCode + "=XA_RBPROTO";

        case XAException.XA_RBTIMEOUT:
            return errorCode + "=XA_RBTIMEOUT";

        case XAException.XA_RBTRANSIENT:
            return errorCode + "=XA_RBTRANSIENT";

        // Codes outside the listed constants, for example 42, give 42=Unknown instead of failing.
        default:
            return errorCode + "=Unknown";
        }
    }
}
