package macromedia.jdbc.sybasebase;

import java.sql.Types;

/**
 * Facts about JDBC types that the protocol layers share.
 */
public final class TypeMapper
{
    private static String footprint = "$Revision$";

    /**
     * Whether a column of this type carries its own precision (a declared length or digits).
     */
    public static boolean hasPrecision(int jdbcType)
    {
        switch (jdbcType)
        {
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.BINARY:
            case Types.VARBINARY:
                return true;
            default:
                return false;
        }
    }
}
