/*
 * Forwards configuration to a target SpyLogger and exposes the target's writer only while enabled
 * is true, returning null otherwise. target must be set before either method runs.
 */
package macromedia.jdbcspysybase;

import java.io.PrintWriter;

/**
 * Simple on/off switch to a target SpyLogger.
 */
public class SpyLoggerSwitch extends SpyLogger {
    static private String footprint = "$Revision$";

    volatile boolean enabled;
    SpyLogger target;

    @Override
    protected PrintWriter getWriter() {
        if (enabled) {
            return target.getWriter();
        }
        else {
            return null;
        }
    }

    @Override
    protected void applyConfig(SpyConfigInterface cf) {

        target.applyConfig (cf);
    }

    @Override
    final void enterLog() {}

    @Override
    final void exitLog() {}
}
