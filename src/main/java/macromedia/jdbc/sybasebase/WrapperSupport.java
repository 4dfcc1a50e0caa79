package macromedia.jdbc.sybasebase;

/**
 * The JDBC 4.0 Wrapper methods for the driver's objects: an object wraps exactly the
 * interfaces and classes it is an instance of.
 */
public final class WrapperSupport {
    private static String footprint = "$Revision$";

    private WrapperSupport() {
    }

    public static boolean isWrapperFor(Class<?> iface, Object self) {
        return iface != null && iface.isInstance(self);
    }

    /**
     * Returns self when it can stand for iface, else null; callers turn null into an
     * SQLException.
     */
    public static Object unwrap(Class<?> iface, Object self) {
        return isWrapperFor(iface, self) ? self : null;
    }
}
