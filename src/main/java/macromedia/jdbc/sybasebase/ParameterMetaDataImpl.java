/*
 * Answers JDBC parameter metadata from a ParameterList's column info array and parameter count,
 * both captured when create is called. Each getter checks the 1-based index through info. When no
 * column info exists it returns a fixed default: unknown nullability and mode, unsigned, precision
 * and scale 0, VARCHAR with its class name, and a null type name.
 */
package macromedia.jdbc.sybasebase;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * The parameter metadata of a prepared statement, read from the column info of its parameter
 * list (one ColumnInfo per parameter marker, from the server's describe or a guess).
 */
public class ParameterMetaDataImpl implements ParameterMetaData {
    private static String footprint = "$Revision$";

    private final ColumnInfo[] infos;
    private final int count;
    private final ExceptionFactory exceptions;

    private ParameterMetaDataImpl(ParameterList parameters) {
        // Holds the array itself, so later setColumnInfo calls on that same array show up here,
        // while an array the list creates after this point does not.
        this.infos = parameters.columnInfos;
        // Fixed at creation; parameters the list adds by name afterwards are rejected by info.
        this.count = parameters.getParameterCount();
        this.exceptions = parameters.exceptions;
    }

    public static ParameterMetaData create(ParameterList parameters) {
        return new ParameterMetaDataImpl(parameters);
    }

    private final ColumnInfo info(int param) throws SQLException {
        if (param < 1 || param > count) {
            // Indexes outside 1 to count raise error 6010 with SQLState 07009, before the array is
            // looked at.
            throw exceptions.createWithState(6010, "07009");
        }
        // Turns the 1-based index into the array slot; a null array, or an empty slot, gives the
        // defaults.
        return (infos == null) ? null : infos[param - 1];
    }

    public int getParameterCount() throws SQLException {
        return count;
    }

    public int isNullable(int param) throws SQLException {
        ColumnInfo ci = info(param);
        return (ci == null) ? ParameterMetaData.parameterNullableUnknown : ci.nullable;
    }

    public boolean isSigned(int param) throws SQLException {
        ColumnInfo ci = info(param);
        return ci != null && ci.signed;
    }

    public int getPrecision(int param) throws SQLException {
        ColumnInfo ci = info(param);
        return (ci == null) ? 0 : ci.precision;
    }

    public int getScale(int param) throws SQLException {
        ColumnInfo ci = info(param);
        return (ci == null) ? 0 : ci.scale;
    }

    public int getParameterType(int param) throws SQLException {
        ColumnInfo ci = info(param);
        return (ci == null) ? java.sql.Types.VARCHAR : ci.type;
    }

    public String getParameterTypeName(int param) throws SQLException {
        ColumnInfo ci = info(param);
        return (ci == null) ? null : ci.typeName;
    }

    public String getParameterClassName(int param) throws SQLException {
        ColumnInfo ci = info(param);
        return (ci == null) ? BaseData.classNameForType(java.sql.Types.VARCHAR) : BaseData.classNameForType(ci.type);
    }

    public int getParameterMode(int param) throws SQLException {
        ColumnInfo ci = info(param);
        return (ci == null) ? ParameterMetaData.parameterModeUnknown : ci.parameterMode;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return WrapperSupport.unwrapChecked(iface, this);
    }
}
