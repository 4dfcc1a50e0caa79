package macromedia.jdbc.sybasebase;

/**
 * The JDBC 4 callable statement: the one the reflective creators build.
 */
public class SybaseCallableStatement40 extends SybaseCallableStatement2 {
    private static String footprint = "$Revision$";
}
