/*
 * Wraps a JDBC ParameterMetaData so that each metadata call is logged through a SpyLogger around
 * the call to the real object. Every logged method writes a header naming this instance and its
 * argument, brackets the delegate call with enterLog and exitLog, and then logs OK with the
 * result. A failure of any kind from the delegate is passed to logger.sqlException, and the
 * exception it returns is thrown. Instances are numbered from a class-wide counter, and toString
 * shows that number in each log line.
 */
package macromedia.jdbcspysybase;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class SpyParameterMetaData implements ParameterMetaData {
    static private String footprint = "$Revision$";

    private SpyLogger logger;
    private ParameterMetaData delegate;

    /**
     * Unique id number for this instance.
     */
    private int instanceId;
    /**
     * This counter is shared by all instances and incremented under the class lock in init, so ids
     * start at 1 and no two init calls get the same id.
     */
    private static int instanceCounter = 0;

    /**
     * The no-argument form needs init before any other call, or logger and delegate are
     * null.
     */
    public SpyParameterMetaData () {
        super();
    }


    public SpyParameterMetaData (ParameterMetaData parameterMetaData,
                                 SpyLogger logger) {
        super();
        init (parameterMetaData, logger);
    }


    /**
     * Neither argument is checked for null. A null delegate fails only at the first metadata call,
     * where the NullPointerException goes through logger.sqlException like any other delegate
     * failure.
     */
    public void init (ParameterMetaData parameterMetaData,
                            SpyLogger logger) {

        this.delegate = parameterMetaData;
        this.logger = logger;

        // Each init call takes a new id, so calling it again renumbers the instance.
        synchronized (SpyParameterMetaData.class) {
            this.instanceId = ++SpyParameterMetaData.instanceCounter;
        }
    }


    /**
     * The header is logged before enterLog and the result after exitLog, so both lines stay
     * outside the bracketed section.
     */
    public final int getParameterCount() throws SQLException {
        logger.println ("\n" + this + ".getParameterCount()");
        logger.enterLog();

        int val;

        try {
            val = delegate.getParameterCount();
        }
        catch (Throwable cause) {
            // exitLog also runs on the failure path, so every enterLog is matched before the
            // converted exception leaves.
            logger.exitLog();
            throw logger.sqlException (cause);
        }

        logger.exitLog();
        logger.println ("OK (" + val + ")");

        return val;
    }


    /**
     * The param index is logged as given and passed on unchanged. Range checks, such as rejecting
     * 0, are left to the delegate.
     */
    public final int isNullable (int param) throws SQLException {
        logger.println ("\n" + this + ".isNullable(int param)");
        logger.println ("param = " + param);

        logger.enterLog();

        int val;

        try {
            // The delegate's raw int, a ParameterMetaData nullability constant, is logged as a
            // number, for example OK (1) for parameterNullable.
            val = delegate.isNullable (param);
        }
        catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException (cause);
        }

        logger.exitLog();
        logger.println ("OK (" + val + ")");

        return val;
    }


    public final boolean isSigned (int param) throws SQLException {
        logger.println ("\n" + this + ".isSigned(int param)");
        logger.println ("param = " + param);

        logger.enterLog();

        boolean val;

        try {
            val = delegate.isSigned (param);
        }
        catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException (cause);
        }

        logger.exitLog();
        logger.println ("OK (" + val + ")");

        return val;
    }


    public final int getPrecision (int param) throws SQLException {
        logger.println ("\n" + this + ".getPrecision(int param)");
        logger.println ("param = " + param);

        logger.enterLog();

        int val;

        try {
            val = delegate.getPrecision (param);
        }
        catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException (cause);
        }

        logger.exitLog();
        logger.println ("OK (" + val + ")");

        return val;
    }


    public final int getScale (int param) throws SQLException {
        logger.println ("\n" + this + ".getScale(int param)");
        logger.println ("param = " + param);

        logger.enterLog();

        int val;

        try {
            val = delegate.getScale (param);
        }
        catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException (cause);
        }

        logger.exitLog();
        logger.println ("OK (" + val + ")");

        return val;
    }


    /**
     * The type code is logged as the raw java.sql.Types number, so an INTEGER parameter shows OK
     * (4).
     */
    public final int getParameterType (int param) throws SQLException {
        logger.println ("\n" + this + ".getParameterType(int param)");
        logger.println ("param = " + param);

        logger.enterLog();

        int val;

        try {
            val = delegate.getParameterType (param);
        }
        catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException (cause);
        }

        logger.exitLog();
        logger.println ("OK (" + val + ")");

        return val;
    }


    public final String getParameterTypeName (int param) throws SQLException {
        logger.println ("\n" + this + ".getParameterTypeName(int param)");
        logger.println ("param = " + param);

        logger.enterLog();

        String val;

        try {
            val = delegate.getParameterTypeName (param);
        }
        catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException (cause);
        }

        logger.exitLog();
        // A null type name from the delegate is logged as OK (null) and returned unchanged.
        logger.println ("OK (" + val + ")");

        return val;
    }


    public final String getParameterClassName (int param)
        throws SQLException {

        logger.println ("\n" + this + ".getParameterClassName(int param)");
        logger.println ("param = " + param);

        logger.enterLog();

        String val;

        try {
            val = delegate.getParameterClassName (param);
        }
        catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException (cause);
        }

        logger.exitLog();
        logger.println ("OK (" + val + ")");

        return val;
    }


    public final int getParameterMode (int param) throws SQLException {
        logger.println ("\n" + this + ".getParameterMode(int param)");
        logger.println ("param = " + param);

        logger.enterLog();

        int val;

        try {
            val = delegate.getParameterMode (param);
        }
        catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException (cause);
        }

        logger.exitLog();
        logger.println ("OK (" + val + ")");

        return val;
    }


    /**
     * The wrapper methods skip logging and ask the delegate directly, so they answer for the
     * wrapped object, not for this spy.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return delegate.isWrapperFor(iface);
    }


    public <T> T unwrap(Class<T> iface) throws SQLException {
        return delegate.unwrap(iface);
    }


    /**
     * Every log line of this class starts with this text, for example ParameterMetaData[3] for the
     * third initialized instance.
     */
    @Override
    public final String toString() {
        return "ParameterMetaData[" + instanceId + "]";
    }
}
