/*
 * Extends the Sybase callable statement with the JDBC 4 accessors for SQLXML, NClob and RowId
 * parameters, plus Wrapper support. Most accessors take the statement's syncLock and check one
 * guard: statementState is not 4, implConnection exists and protocolVersion is not 1. If the guard
 * fails they throw error 6009, and name-based variants also need named-parameter support from the
 * connection metadata or they fail with error 6003. Setters turn XML and NClob inputs into readers
 * or direct LOB bindings, and other values go to the superclass setters. Getters look the
 * parameter up, store its null flag in lastValueNull and hand raw values to LobValueConverter,
 * while the RowId methods only throw error 6137.
 */
package macromedia.jdbc.sybasebase;

import java.io.Reader;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Wrapper;

public class SybaseCallableStatement2 extends SybaseCallableStatement implements Wrapper {
    private static String footprint = "$Revision$";

    /**
     * Reads a parameter by position and converts it by its SQL type. 2009 (java.sql.Types.SQLXML)
     * and 2011 (java.sql.Types.NCLOB) go through LobValueConverter, internal type class 99 may
     * become a result set built from the matching cursor, and everything else goes through
     * toObject.
     */
    @Override
    public Object getObject(int parameterIndex) throws SQLException {
        synchronized (((StatementBase) this).syncLock) {
            // All three conditions must hold, otherwise control skips to the 6009 error at the
            // end; for example, statementState 4 fails the guard even on a live connection.
            if (((StatementBase) this).statementState != 4 && ((StatementBase) this).connection.implConnection != null && ((StatementBase) this).connection.implConnection.protocolVersion != 1) {
                ParameterValue parametervalue = findParameter(parameterIndex);
                // The null flag is set on every successful lookup, before any type dispatch, so a
                // null parameter of any type returns null here.
                super.lastValueNull = parametervalue.isNull();
                if (super.lastValueNull) {
                    return null;
                }
                if (parametervalue.sqlType == 2009)
                    return LobValueConverter.toSQLXML(parametervalue.getRawValue(), ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
                if (parametervalue.sqlType == 2011)
                    return LobValueConverter.toNClob(parametervalue.getRawValue(), ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
                int i;
                // getDataType maps the JDBC type to the driver's internal type class, and only
                // class 99 enters the result-set branch below.
                i = BaseData.getDataType(parametervalue.sqlType);
                // parameter returned as a result set
                if (i == 99) {
                    // The result sets and the update-count array come from impl, and the index j
                    // found in the count array is later reused to pick both the ColumnList and the
                    // matching result set.
                    ResultSetBase aresultsetbase[] = ((StatementBase) this).impl.getResultSets();
                    int ai[] = ((StatementBase) this).impl.getUpdateCounts();
                    if (ai != null) {
                        int j = -1;
                        int l = 0;
                        // Linear search for the zero-based position; for parameterIndex 3 the loop
                        // looks for value 2, so with ai = {5, 2} it stops with j = 1.
                        while (l < ai.length)
                            if (parameterIndex - 1 == ai[l]) {
                                j = l;
                                break;
                            } else {
                                l++;
                            }
                        // If no cursor index matches parameterIndex - 1, j stays -1 and the
                        // general path below is used. The cursor index array holds zero-based
                        // positions, while parameterIndex is one-based.
                        if (j != -1) {
                            ColumnList implResultSet = ((StatementBase) this).impl.getResult(j);
                            // The column list and its result set are wrapped by the shared class
                            // creator, with this statement passed along.
                            return ClassCreatorFactory.classCreator.createArrayResultSet(this, implResultSet, aresultsetbase[j]);
                        }
                    }
                }
                // This is the general path, also reached for type 99 when no cursor index array
                // exists or no cursor index matches. The -1 passed to toObject is the same value the setters below pass in
                // their scale slot.
                return parametervalue.toObject(i, -1, ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
            }
            // Thrown inside the synchronized block, so the lock is released as the exception
            // propagates.
            throw ((StatementBase) this).errorFactory.createWithCode(6009);
        }
    }

    /**
     * Named form of the positional getObject without the result-set branch: a type-99 parameter
     * found by name is still converted through toObject. The capability check runs before lookup,
     * so a connection without named parameters fails with 6003 and this method's name as the
     * message argument.
     */
    @Override
    public Object getObject(String parameterName) throws SQLException {
        synchronized (((StatementBase) this).syncLock) {
            if (((StatementBase) this).statementState != 4 && ((StatementBase) this).connection.implConnection != null && ((StatementBase) this).connection.implConnection.protocolVersion != 1) {
                if (!((StatementBase) this).connection.getMetaData().supportsNamedParameters()) {
                    String as[] = {"CallableStatement.getObject"};
                    throw ((StatementBase) this).errorFactory.createWithArgsDefault(6003, as);
                }
                ParameterValue parametervalue = findParameter(parameterName);
                super.lastValueNull = parametervalue.isNull();
                if (super.lastValueNull) {
                    return null;
                }
                if (parametervalue.sqlType == 2009)
                    return LobValueConverter.toSQLXML(parametervalue.getRawValue(), ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
                if (parametervalue.sqlType == 2011)
                    return LobValueConverter.toNClob(parametervalue.getRawValue(), ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
                return parametervalue.toObject(BaseData.getDataType(parametervalue.sqlType), -1, ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
            }
            throw ((StatementBase) this).errorFactory.createWithCode(6009);
        }
    }

    /**
     * Binds a value by name with a target type and scale. targetSqlType is first remapped with
     * mapSqlType, and the mapped value is what every branch passes on, including the superclass
     * fallback.
     */
    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        synchronized (((StatementBase) this).syncLock) {
            if (((StatementBase) this).statementState != 4 && ((StatementBase) this).connection.implConnection != null && ((StatementBase) this).connection.implConnection.protocolVersion != 1) {
                if (!((StatementBase) this).connection.getMetaData().supportsNamedParameters()) {
                    String as[] = {"CallableStatement.setObject"};
                    throw ((StatementBase) this).errorFactory.createWithArgsDefault(6003, as);
                }
                int i = mapSqlType(targetSqlType);
                if (x != null && (x instanceof NClob)) {
                    // A LobValue from this same connection, compared by reference, is bound
                    // directly with code 20 and scale -1. Any other NClob is copied as a character
                    // stream, with its long length narrowed to int, so a length above
                    // Integer.MAX_VALUE wraps.
                    if ((x instanceof LobValue) && ((LobValue) x).connection == ((StatementBase) this).connection)
                        setParameter(parameterName, x, 20, i, -1);
                    else
                        setNCharacterStream(parameterName, ((NClob) x).getCharacterStream(), (int) ((NClob) x).length());
                } else if (x != null && (x instanceof SQLXML)) {
                    java.io.Reader reader;
                    // A DriverSQLXML hands over its internal reader, and any other SQLXML is read
                    // through getCharacterStream.
                    if (x instanceof DriverSQLXML)
                        reader = ((DriverSQLXML) x).getInternalReader();
                    else
                        reader = ((SQLXML) x).getCharacterStream();
                    LengthLimitedReader lengthlimitedreader = new LengthLimitedReader(reader, -1L, ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
                    // getLength runs before setParameter, so the length is computed while the
                    // reader is wrapped here; its return value is not kept.
                    lengthlimitedreader.getLength();
                    // Unlike the NClob branch, this passes the caller's scale on with the XML
                    // reader, using code 18.
                    setParameter(parameterName, lengthlimitedreader, 18, i, scale);
                } else {
                    super.setObject(parameterName, x, i, scale);
                }
            } else {
                throw ((StatementBase) this).errorFactory.createWithCode(6009);
            }
        }
    }

    /**
     * Without a target type, NClob values are bound as 2011 and SQLXML values as 2009, both with
     * scale -1, and anything else, null included, goes unchanged to the superclass.
     */
    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        synchronized (((StatementBase) this).syncLock) {
            if (((StatementBase) this).statementState != 4 && ((StatementBase) this).connection.implConnection != null && ((StatementBase) this).connection.implConnection.protocolVersion != 1) {
                if (!((StatementBase) this).connection.getMetaData().supportsNamedParameters()) {
                    String as[] = {"CallableStatement.setObject"};
                    throw ((StatementBase) this).errorFactory.createWithArgsDefault(6003, as);
                }
                if (x != null && (x instanceof NClob)) {
                    if ((x instanceof LobValue) && ((LobValue) x).connection == ((StatementBase) this).connection)
                        setParameter(parameterName, x, 20, 2011, -1);
                    else
                        setNCharacterStream(parameterName, ((NClob) x).getCharacterStream(), (int) ((NClob) x).length());
                } else if (x != null && (x instanceof SQLXML)) {
                    java.io.Reader reader;
                    if (x instanceof DriverSQLXML)
                        reader = ((DriverSQLXML) x).getInternalReader();
                    else
                        reader = ((SQLXML) x).getCharacterStream();
                    LengthLimitedReader lengthlimitedreader = new LengthLimitedReader(reader, -1L, ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
                    lengthlimitedreader.getLength();
                    setParameter(parameterName, lengthlimitedreader, 18, 2009, -1);
                } else {
                    super.setObject(parameterName, x);
                }
            } else {
                throw ((StatementBase) this).errorFactory.createWithCode(6009);
            }
        }
    }

    /**
     * Same dispatch as the four-argument overload, except that the XML branch binds with scale -1
     * and allows a missing reader.
     */
    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        synchronized (((StatementBase) this).syncLock) {
            if (((StatementBase) this).statementState != 4 && ((StatementBase) this).connection.implConnection != null && ((StatementBase) this).connection.implConnection.protocolVersion != 1) {
                if (!((StatementBase) this).connection.getMetaData().supportsNamedParameters()) {
                    String as[] = {"CallableStatement.setObject"};
                    throw ((StatementBase) this).errorFactory.createWithArgsDefault(6003, as);
                }
                int i = mapSqlType(targetSqlType);
                if (x != null && (x instanceof NClob)) {
                    if ((x instanceof LobValue) && ((LobValue) x).connection == ((StatementBase) this).connection)
                        setParameter(parameterName, x, 20, i, -1);
                    else
                        setNCharacterStream(parameterName, ((NClob) x).getCharacterStream(), (int) ((NClob) x).length());
                } else if (x != null && (x instanceof SQLXML)) {
                    java.io.Reader reader;
                    if (x instanceof DriverSQLXML)
                        reader = ((DriverSQLXML) x).getInternalReader();
                    else
                        reader = ((SQLXML) x).getCharacterStream();
                    LengthLimitedReader lengthlimitedreader = null;
                    // If the SQLXML yields no reader, null is bound in its place with type i and
                    // code 18, and no length is measured.
                    if (reader != null) {
                        lengthlimitedreader = new LengthLimitedReader(reader, -1L, ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
                        lengthlimitedreader.getLength();
                    }
                    setParameter(parameterName, lengthlimitedreader, 18, i, -1);
                } else {
                    super.setObject(parameterName, x, i);
                }
            } else {
                throw ((StatementBase) this).errorFactory.createWithCode(6009);
            }
        }
    }

    /**
     * Accepts only parameters of type 2005 (CLOB) or 2011 (NCLOB), or -1 (LONGVARCHAR) and -16
     * (LONGNVARCHAR) when the connection treats long text as NClob. The type check comes before
     * the null check, so a null parameter of another type still throws 6008.
     */
    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        synchronized (((StatementBase) this).syncLock) {
            if (((StatementBase) this).statementState != 4 && ((StatementBase) this).connection.implConnection != null && ((StatementBase) this).connection.implConnection.protocolVersion != 1) {
                ParameterValue p = findParameter(parameterIndex);
                // Example: a -16 parameter passes only when treatsLongTextAsNClob returns true,
                // and a 12 parameter always fails.
                if (p.sqlType != 2005 && p.sqlType != 2011 && (p.sqlType != -1 || !((StatementBase) this).connection.implConnection.treatsLongTextAsNClob()) && (p.sqlType != -16 || !((StatementBase) this).connection.implConnection.treatsLongTextAsNClob()))
                    throw ((StatementBase) this).errorFactory.createWithCode(6008);
                super.lastValueNull = p.isNull();
                if (super.lastValueNull)
                    return null;
                else
                    return LobValueConverter.toNClob(p.getRawValue(), ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
            }
            throw ((StatementBase) this).errorFactory.createWithCode(6009);
        }
    }

    /**
     * Named form of the positional getNClob with the same type rule, in the order capability
     * check, lookup, type check, null check.
     */
    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        synchronized (((StatementBase) this).syncLock) {
            if (((StatementBase) this).statementState != 4 && ((StatementBase) this).connection.implConnection != null && ((StatementBase) this).connection.implConnection.protocolVersion != 1) {
                if (!((StatementBase) this).connection.getMetaData().supportsNamedParameters()) {
                    String as[] = {"CallableStatement.getNClob"};
                    throw ((StatementBase) this).errorFactory.createWithArgsDefault(6003, as);
                }
                ParameterValue obj = findParameter(parameterName);
                // Same accepted types as the positional getNClob, so a mismatch throws 6008 before
                // lastValueNull is updated.
                if (obj.sqlType != 2005 && obj.sqlType != 2011 && (obj.sqlType != -1 || !((StatementBase) this).connection.implConnection.treatsLongTextAsNClob()) && (obj.sqlType != -16 || !((StatementBase) this).connection.implConnection.treatsLongTextAsNClob()))
                    throw ((StatementBase) this).errorFactory.createWithCode(6008);
                super.lastValueNull = obj.isNull();
                if (super.lastValueNull)
                    return null;
                else
                    return LobValueConverter.toNClob(obj.getRawValue(), ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
            }
            throw ((StatementBase) this).errorFactory.createWithCode(6009);
        }
    }

    /**
     * Throws 6137 without taking the lock or checking state, and the argument array names this
     * method for the message.
     */
    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        String as[] = {"CallableStatement.getRowId(int parameterIndex)"};
        throw ((StatementBase) this).errorFactory.createWithArgsDefault(6137, as);
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        String as[] = {"CallableStatement.getRowId(String parameterName)"};
        throw ((StatementBase) this).errorFactory.createWithArgsDefault(6137, as);
    }

    /**
     * Unlike getNClob there is no type check: the raw value of any non-null parameter is passed to
     * toSQLXML, whatever its SQL type.
     */
    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        synchronized (((StatementBase) this).syncLock) {
            if (((StatementBase) this).statementState != 4 && ((StatementBase) this).connection.implConnection != null && ((StatementBase) this).connection.implConnection.protocolVersion != 1) {
                ParameterValue ps = findParameter(parameterIndex);
                super.lastValueNull = ps.isNull();
                if (super.lastValueNull)
                    return null;
                else
                    return LobValueConverter.toSQLXML(ps.getRawValue(), ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
            }
            throw ((StatementBase) this).errorFactory.createWithCode(6009);
        }
    }

    /**
     * Named form of the positional getSQLXML, with the named-parameter check first.
     */
    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        synchronized (((StatementBase) this).syncLock) {
            if (((StatementBase) this).statementState != 4 && ((StatementBase) this).connection.implConnection != null && ((StatementBase) this).connection.implConnection.protocolVersion != 1) {
                if (!((StatementBase) this).connection.getMetaData().supportsNamedParameters()) {
                    String as[] = {"CallableStatement.getSQLXML"};
                    throw ((StatementBase) this).errorFactory.createWithArgsDefault(6003, as);
                }
                ParameterValue ps = findParameter(parameterName);
                super.lastValueNull = ps.isNull();
                if (super.lastValueNull)
                    return null;
                else
                    return LobValueConverter.toSQLXML(ps.getRawValue(), ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
            }
            throw ((StatementBase) this).errorFactory.createWithCode(6009);
        }
    }

    /**
     * No state or named-parameter check happens here before the NClob is read, and a null value
     * raises NullPointerException from getCharacterStream; the full long length is passed on
     * unchanged.
     */
    @Override
    public void setNClob(String parameterName, NClob value) throws SQLException {
        synchronized (((StatementBase) this).syncLock) {
            setNCharacterStream(parameterName, value.getCharacterStream(), value.length());
        }
    }

    /**
     * Positional counterpart of the named setNClob, with the same reading of value before
     * delegating to setNCharacterStream.
     */
    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        synchronized (((StatementBase) this).syncLock) {
            setNCharacterStream(parameterIndex, value.getCharacterStream(), value.length());
        }
    }

    /**
     * Unsupported operation: throws 6137 with no lock or state check.
     */
    @Override
    public void setRowId(String parameterName, RowId value) throws SQLException {
        String as[] = {"CallableStatement.setRowId(String parameterName, RowId x)"};
        throw ((StatementBase) this).errorFactory.createWithArgsDefault(6137, as);
    }

    /**
     * Positional binding goes through setParameterValue instead of setParameter. A null value is
     * still bound as type 2009 with code 18, so the parameter's type is recorded even without
     * data.
     */
    @Override
    public void setSQLXML(int parameterIndex, SQLXML value) throws SQLException {
        synchronized (((StatementBase) this).syncLock) {
            if (((StatementBase) this).statementState != 4 && ((StatementBase) this).connection.implConnection != null && ((StatementBase) this).connection.implConnection.protocolVersion != 1) {
                if (value != null) {
                    java.io.Reader reader;
                    if (value instanceof DriverSQLXML)
                        reader = ((DriverSQLXML) value).getInternalReader();
                    else
                        reader = value.getCharacterStream();
                    // The reader is wrapped and its length measured before binding, as in the
                    // name-based XML setters.
                    LengthLimitedReader lengthlimitedreader = new LengthLimitedReader(reader, -1L, ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
                    lengthlimitedreader.getLength();
                    setParameterValue(parameterIndex, lengthlimitedreader, 18, 2009, -1);
                } else {
                    setParameterValue(parameterIndex, null, 18, 2009, -1);
                }
            } else {
                throw ((StatementBase) this).errorFactory.createWithCode(6009);
            }
        }
    }

    /**
     * Named form of the positional setSQLXML, binding through setParameter after the capability
     * check.
     */
    @Override
    public void setSQLXML(String parameterName, SQLXML value) throws SQLException {
        synchronized (((StatementBase) this).syncLock) {
            if (((StatementBase) this).statementState != 4 && ((StatementBase) this).connection.implConnection != null && ((StatementBase) this).connection.implConnection.protocolVersion != 1) {
                if (!((StatementBase) this).connection.getMetaData().supportsNamedParameters()) {
                    String as[] = {"CallableStatement.getNClob"};
                    throw ((StatementBase) this).errorFactory.createWithArgsDefault(6003, as);
                }
                // As in the positional form, null binds a typed 2009 null rather than skipping the
                // parameter.
                if (value != null) {
                    java.io.Reader reader;
                    if (value instanceof DriverSQLXML)
                        reader = ((DriverSQLXML) value).getInternalReader();
                    else
                        reader = value.getCharacterStream();
                    LengthLimitedReader lengthlimitedreader = new LengthLimitedReader(reader, -1L, ((StatementBase) this).connection, ((StatementBase) this).errorFactory);
                    lengthlimitedreader.getLength();
                    setParameter(parameterName, lengthlimitedreader, 18, 2009, -1);
                } else {
                    setParameter(parameterName, null, 18, 2009, -1);
                }
            } else {
                throw ((StatementBase) this).errorFactory.createWithCode(6009);
            }
        }
    }

    /**
     * Unsupported operation: throws 6137 regardless of statement state.
     */
    @Override
    public void setRowId(int parameterIndex, RowId value) throws SQLException {
        String as[] = {"CallableStatement.setRowId(int parameterIndex, RowId x)"};
        throw ((StatementBase) this).errorFactory.createWithArgsDefault(6137, as);
    }

    /**
     * Delegates entirely to WrapperSupport, passing this statement as the object to test.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    /**
     * A null from WrapperSupport.unwrap becomes an SQLException naming the requested class.
     * Otherwise the result is cast to T unchecked, so a wrong type only surfaces as
     * ClassCastException in the caller.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object obj = WrapperSupport.unwrap(iface, this);
        if (obj == null)
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        else
            return (T) (obj);
    }
}
