package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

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

    /**
     * Returns self as iface, or throws the SQLException JDBC asks for when it cannot stand for it.
     */
    public static <T> T unwrapChecked(Class<T> iface, Object self) throws SQLException {
        Object target = unwrap(iface, self);
        if (target == null)
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        return iface.cast(target);
    }
}
