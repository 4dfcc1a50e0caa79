package macromedia.jdbcx.sybasebase;

/**
 * An object handed out by a logical connection that the connection can cut off from the driver
 * object it delegates to.
 */
public interface BaseDependent {

    Object getDelegate();

    void clearDelegate();
}
