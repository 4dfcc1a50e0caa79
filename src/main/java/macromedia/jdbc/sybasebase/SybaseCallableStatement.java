/*
 * Implements the JDBC callable-statement contract on top of the prepared-statement base: callers
 * register output parameters by position or name, bind named inputs, execute through the inherited
 * machinery, then read output values back as Java types. Registration stores a new ParameterValue
 * in the inherited parameters collection under mode 2, and named setters fetch or create a slot by
 * name and write value, internal data code and JDBC type code into it. Every typed getter resolves
 * its slot through findParameter, which, while the value is still unbound, processes pending
 * results until statementState reaches 1 and only then lets the getter convert it. The
 * lastValueNull field carries the null status of the latest read to wasNull, and syncLock
 * serialises most public methods so lookups, result draining and conversion do not interleave
 * between threads.
 */
package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Adds output-parameter handling and name-based parameter access to the inherited
 * prepared-statement behaviour; execution, binding and result processing stay in the superclass
 * and are reached through super calls, impl, ensureResults and processPending.
 */
public class SybaseCallableStatement extends SybasePreparedStatement implements CallableStatement {

    private static String footprint = "$Revision$";
    /**
     * Set by the getters from the isNull state of the slot they just read, before any conversion,
     * and returned unchanged by wasNull; a getter that fails during lookup leaves the previous
     * value in place.
     */
    boolean lastValueNull;

    /**
     * Leaves the statement without a connection or SQL; the five-argument initialize is what wires
     * it up, as the other constructor shows.
     */
    public SybaseCallableStatement() {
    }

    public SybaseCallableStatement(BaseConnection baseconnection, String s, int i, int j, int k) throws SQLException {
        // All setup is delegated to initialize so that an object built with the no-argument
        // constructor can be prepared by the same path later.
        initialize(baseconnection, s, i, j, k);
    }

    public void initialize(BaseConnection baseconnection, String s, int i, int j, int k) throws SQLException {
        // The superclass receives the same five values plus false and two nulls, which this
        // statement always passes and never varies.
        super.initialize(baseconnection, s, i, j, k, false, null, null);
        // Cleared here so that a statement initialised again does not report a null left over from
        // an earlier read through wasNull.
        lastValueNull = false;
    }

    @Override
    public int[] executeBatch() throws SQLException {
        // Batch execution is refused with code 6092 while the parameter collection reports itself
        // incomplete, so nothing is sent to the superclass for a partly bound statement.
        if (!super.parameters.isComplete()) {
            throw errorFactory.createWithCode(6092);
        }
        return super.executeBatch();
    }

    @Override
    public void clearParameters() throws SQLException {
        // Both the collection reset and the superclass clear run under syncLock, so a concurrent
        // getter cannot observe a half-cleared parameter set.
        synchronized (syncLock) {
            // Passes true to reset, unlike bindParameters which passes false; the flag is the only
            // difference between clearing for the caller and resetting before a bind.
            super.parameters.reset(true);
            super.clearParameters();
        }
    }

    @Override
    final void bindParameters() throws SQLException {
        // Runs before the superclass binds values so each bind starts from a reset collection; the
        // method is final, so subclasses cannot skip this step.
        super.parameters.reset(false);
        super.bindParameters();
    }

    public Array getArray(int i) throws SQLException {
        synchronized (syncLock) {
            // Shared guard used by nearly every getter and setter here: throws code 6009 when
            // statementState is 4, when the connection has no implConnection, or when that
            // implementation reports protocolVersion 1.
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            // May block while pending results are processed, because findParameter drains the
            // result stream when the output value has not arrived yet.
            ParameterValue parametervalue = findParameter(i);
            // Recorded before conversion so that wasNull reflects this call even when the
            // conversion below throws.
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // The conversion is driven by the slot's own sqlType and receives this statement, so
            // the array is built in the context of the current statement.
            return parametervalue.toArray(parametervalue.sqlType, this);
        }
    }

    public BigDecimal getBigDecimal(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // Null values return null without touching errorFactory; only a non-null value reaches
            // the conversion, which reports its own conversion errors through errorFactory.
            return parametervalue.toBigDecimal(errorFactory);
        }
    }

    public BigDecimal getBigDecimal(int i, int j) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // The second argument j is handed to toBigDecimal along with errorFactory; in the JDBC
            // form of this getter it is the scale of the returned number.
            return parametervalue.toBigDecimal(j, errorFactory);
        }
    }

    public Blob getBlob(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            // Type check runs before the null check, so a wrong-typed slot throws 6008 even when
            // it holds null; 2004 is accepted always, -4 only while implConnection.isBatchMode()
            // is true.
            if (parametervalue.sqlType != 2004 && (parametervalue.sqlType != -4 || !connection.implConnection.isBatchMode())) {
                throw errorFactory.createWithCode(6008);
            }
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // The connection is passed so the Blob produced by the slot is tied to this
            // statement's connection.
            return parametervalue.toBlob(connection, errorFactory);
        }
    }

    public boolean getBoolean(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                // Primitive getters cannot return null, so a null slot yields false here and the
                // caller must use wasNull to tell it apart from a real false.
                return false;
            }
            return parametervalue.toBoolean(errorFactory);
        }
    }

    public byte getByte(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                // A null slot yields 0, indistinguishable from a stored zero except through
                // wasNull.
                return 0;
            }
            return parametervalue.toByte(errorFactory);
        }
    }

    public byte[] getBytes(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // The slot first converts its encoding using the connection's communication charset,
            // and the result of that step is passed with -1 and errorFactory to toBytes.
            return parametervalue.toBytes(-1, parametervalue.convertEncoding(connection.getCommunicationCharset()), errorFactory);
        }
    }

    public Clob getClob(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            // Accepts type codes 2005, -10 and 2011 in any mode, and -1 or -16 only in batch mode;
            // for sqlType -1 with batch mode off the inner test is (false || true), so the whole
            // condition holds and 6008 is thrown.
            if (parametervalue.sqlType != 2005 && parametervalue.sqlType != -10 && parametervalue.sqlType != 2011 && ((parametervalue.sqlType != -1 && parametervalue.sqlType != -16) || !connection.implConnection.isBatchMode())) {
                throw errorFactory.createWithCode(6008);
            }
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // Like getBlob, the connection is passed so the resulting Clob belongs to this
            // statement's connection.
            return parametervalue.toClob(connection, errorFactory);
        }
    }

    public Date getDate(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // Without a Calendar the slot converts the date using its own default handling.
            return parametervalue.toDate(errorFactory);
        }
    }

    public Date getDate(int i, Calendar calendar) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // The Calendar is forwarded unchanged to the slot, which applies it when building the
            // Date.
            return parametervalue.toDate(calendar, errorFactory);
        }
    }

    public double getDouble(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                // A null slot yields 0.0; wasNull is the only way to tell it apart from a stored
                // zero.
                return 0.0D;
            }
            return parametervalue.toDouble(errorFactory);
        }
    }

    public float getFloat(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                // A null slot yields 0.0F, the float counterpart of the getDouble default.
                return 0.0F;
            }
            return parametervalue.toFloat(errorFactory);
        }
    }

    public int getInt(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return 0;
            }
            // Null becomes 0; narrowing or overflow checks, if any, happen inside toInt and are
            // reported through errorFactory.
            return parametervalue.toInt(errorFactory);
        }
    }

    public long getLong(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return 0L;
            }
            // Null becomes 0L; otherwise toLong converts the stored value.
            return parametervalue.toLong(errorFactory);
        }
    }

    public Object getObject(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // The slot's JDBC type is mapped to an internal data code, which both selects the
            // special result-set path below and drives the general toObject conversion.
            int j = BaseData.getDataType(parametervalue.sqlType);
            // Code 99 means the output may be backed by a result set held in impl, located by
            // matching the parameter's zero-based position against the update-count array.
            if (j == 99) {
                ResultSetBase aresultsetbase[] = impl.getResultSets();
                int ai[] = impl.getUpdateCounts();
                if (ai != null) {
                    int k = -1;
                    // The loop does not break, so when several entries match, the last matching
                    // position wins; for i = 3 and update counts {5, 2}, only entry 1 equals 2, so
                    // k becomes 1.
                    for (int k1 = 0; k1 < ai.length; k1++) {
                        if (i - 1 == ai[k1]) {
                            k = k1;
                        }
                    }

                    // With a match, result descriptor k and result set k are wrapped into an array
                    // result set; with no match, or when the update-count array is null, control
                    // falls through to the plain conversion.
                    if (k != -1) {
                        ColumnList resultdescriptor = impl.getResult(k);
                        return ClassCreatorFactory.classCreator.createArrayResultSet(this, resultdescriptor, aresultsetbase[k]);
                    }
                }
            }
            // The -1 argument is the same value the other conversions pass for an unrestricted
            // read, and the connection lets the slot build connection-bound objects.
            return parametervalue.toObject(j, -1, connection, errorFactory);
        }
    }

    public Object getObject(int i, Map map) throws SQLException {
        synchronized (syncLock) {
            // The type map is ignored; the result is exactly what getObject(int) returns.
            return getObject(i);
        }
    }

    public Ref getRef(int i) throws SQLException {
        synchronized (syncLock) {
            // Always throws code 6003 naming the method, even though it takes the lock first.
            throw errorFactory.createWithArgsDefault(6003, new String[]{
                                "CallableStatement.getRef"
                            });
        }
    }

    public short getShort(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return 0;
            }
            // Null becomes 0, as with the other primitive getters.
            return parametervalue.toShort(errorFactory);
        }
    }

    public String getString(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            // Slots with type code -100008 take the same update-count search as getObject, but
            // return the string form of the built array result set instead of the object itself.
            if (parametervalue.sqlType == -100008) {
                ResultSetBase aresultsetbase[] = impl.getResultSets();
                int ai[] = impl.getUpdateCounts();
                if (ai != null) {
                    int j = -1;
                    // As in getObject, the last position whose update count equals i - 1 is chosen
                    // because the loop never stops early.
                    for (int k = 0; k < ai.length; k++) {
                        if (i - 1 == ai[k]) {
                            j = k;
                        }
                    }

                    if (j != -1) {
                        ColumnList resultdescriptor = impl.getResult(j);
                        return ClassCreatorFactory.classCreator.createArrayResultSet(this, resultdescriptor, aresultsetbase[j]).toString();
                    }
                }
            }
            // Reached when the slot is not of type -100008 or no matching result was found, so
            // those slots are then converted like any other string.
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // The -1 argument is passed to toStringValue as in the other reads; conversion errors
            // come back through errorFactory.
            return parametervalue.toStringValue(-1, errorFactory);
        }
    }

    public Time getTime(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // A null slot returns null; otherwise toTime converts without a Calendar.
            return parametervalue.toTime(errorFactory);
        }
    }

    public Time getTime(int i, Calendar calendar) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // The Calendar is handed to the slot unchanged.
            return parametervalue.toTime(calendar, errorFactory);
        }
    }

    public Timestamp getTimestamp(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // Conversion uses the slot's default handling of time zones.
            return parametervalue.toTimestamp(errorFactory);
        }
    }

    public Timestamp getTimestamp(int i, Calendar calendar) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // The Calendar form delegates to the slot's calendar-aware conversion.
            return parametervalue.toTimestamp(calendar, errorFactory);
        }
    }

    public void registerOutParameter(int i, int j) throws SQLException {
        synchronized (syncLock) {
            // The caller's type is mapped before the state guard, so mapSqlType runs even on calls
            // that then fail with 6009.
            j = mapSqlType(j);
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            // checkResultSetType sees the mapped type, so any rejection applies to the type the
            // statement will actually store.
            checkResultSetType(j);
            // A fresh slot with scale -1 is created for every call and stored at position i under
            // mode 2, the mode findParameter looks at first.
            ParameterValue parametervalue = new ParameterValue(j, -1, connection);
            super.parameters.setParameter(i, 2, parametervalue);
        }
    }

    public void registerOutParameter(int i, int j, int k) throws SQLException {
        synchronized (syncLock) {
            j = mapSqlType(j);
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            checkResultSetType(j);
            // Identical to the two-argument form except that k is passed to the ParameterValue
            // constructor as the scale.
            ParameterValue parametervalue = new ParameterValue(j, k, connection);
            super.parameters.setParameter(i, 2, parametervalue);
        }
    }

    public void registerOutParameter(int i, int j, String s) throws SQLException {
        synchronized (syncLock) {
            j = mapSqlType(j);
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            checkResultSetType(j);
            ParameterValue parametervalue = new ParameterValue(j, -1, connection);
            super.parameters.setParameter(i, 2, parametervalue);
            // typeName is set on the new slot after it is handed to setParameter; the scale stays
            // -1 as in the two-argument form.
            parametervalue.typeName = s;
        }
    }

    public boolean wasNull() throws SQLException {
        synchronized (syncLock) {
            // Even this accessor applies the state guard, so wasNull on a statement that fails the
            // guard throws instead of returning the flag.
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            // Reports the null status recorded by the most recent getter that set it, not anything
            // about a particular parameter.
            return lastValueNull;
        }
    }

    final ParameterValue findParameter(int i)
            throws SQLException {
        // Output slots (mode 2) are preferred; a position with no registered output falls back to
        // the mode 1 slot at the same index.
        ParameterValue parametervalue = super.parameters.getParameter(i, 2);
        if (parametervalue == null) {
            parametervalue = super.parameters.getParameter(i, 1);
        }
        if (parametervalue == null) {
            // Neither slot exists at this position, so the call fails with code 6010 and SQL state
            // 07009.
            throw errorFactory.createWithState(6010, "07009");
        }
        if (!parametervalue.isBound()) {
            // Clearing the pending batch can complete the binding, so the value is checked again
            // before any result processing.
            impl.clearBatch();
            if (!parametervalue.isBound()) {
                // Output values are not available yet: process the pending results until they are
                ensureResults(3, true);
                // Each pass adds a warning, 6084 when statementState is 3 and 6083 otherwise, then
                // processes pending results; the loop ends only when statementState becomes 1.
                while (statementState != 1)
                {
                    if (statementState == 3)
                    {
                        messageHandler.addWarningCode(6084);
                    } else {
                        messageHandler.addWarningCode(6083);
                    }
                    processPending();
                }
                // After draining, an output slot that is still unbound is replaced by the mode 1
                // slot at the same position; with no such slot the call fails with code 6025.
                if (!parametervalue.isBound()) {
                    parametervalue = super.parameters.getParameter(i, 1);
                    if (parametervalue == null) {
                        throw errorFactory.createWithCode(6025);
                    }
                }
            }
        }
        // The returned slot may be the mode 1 fallback, and the caller converts whatever that slot
        // holds.
        return parametervalue;
    }

    final ParameterValue findParameter(String s)
            throws SQLException {
        // Named lookup checks only mode 2, so a name that was only ever set as input is reported
        // as missing with 6010 and 07009.
        ParameterValue parametervalue = super.parameters.getParameter(s, 2);
        if (parametervalue == null) {
            throw errorFactory.createWithState(6010, "07009");
        }
        if (!parametervalue.isBound()) {
            // Same clear-then-recheck step as the positional lookup, so a completed batch can
            // satisfy the value without draining results.
            impl.clearBatch();
            if (!parametervalue.isBound()) {
                // Output values are not available yet: process the pending results until they are
                ensureResults(3, true);
                // Same draining loop as the positional lookup, adding warning 6084 or 6083 per
                // pass until statementState is 1.
                while (statementState != 1)
                {
                    if (statementState == 3)
                    {
                        messageHandler.addWarningCode(6084);
                    } else {
                        messageHandler.addWarningCode(6083);
                    }
                    processPending();
                }
                if (!parametervalue.isBound()) {
                    // Unlike the positional form there is no fallback slot, so an output still
                    // unbound after draining always fails with 6025.
                    throw errorFactory.createWithCode(6025);
                }
            }
        }
        return parametervalue;
    }

    public void registerOutParameter(String s, int i) throws SQLException {
        synchronized (syncLock) {
            // Named forms check metadata support first, before type mapping and the state guard,
            // so a connection without named parameters gets 6003 even on an unusable statement.
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.registerOutParameter"
                                });
            }
            i = mapSqlType(i);
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            checkResultSetType(i);
            ParameterValue parametervalue = new ParameterValue(i, -1, connection);
            // Stored by name under mode 2, which is the only mode findParameter(String) searches.
            super.parameters.setParameter(s, 2, parametervalue);
        }
    }

    public void registerOutParameter(String s, int i, int j) throws SQLException {
        synchronized (syncLock) {
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.registerOutParameter"
                                });
            }
            i = mapSqlType(i);
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            checkResultSetType(i);
            // j is passed to ParameterValue as the scale, matching the positional three-argument
            // registration.
            ParameterValue parametervalue = new ParameterValue(i, j, connection);
            super.parameters.setParameter(s, 2, parametervalue);
        }
    }

    public void registerOutParameter(String s, int i, String s1) throws SQLException {
        synchronized (syncLock) {
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.registerOutParameter"
                                });
            }
            i = mapSqlType(i);
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            checkResultSetType(i);
            ParameterValue parametervalue = new ParameterValue(i, -1, connection);
            super.parameters.setParameter(s, 2, parametervalue);
            // The type name is assigned after storing, and the scale stays -1.
            parametervalue.typeName = s1;
        }
    }

    public void setURL(String s, URL url)
            throws SQLException {
        // Always throws 6003, without the lock or the state guard.
        throw errorFactory.createWithArgsDefault(6003, new String[]{
                            "CallableStatement.setURL"
                        });
    }

    public void setNull(String s, int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                // Setters run the state guard before the named-support check, the reverse of the
                // named registerOutParameter methods.
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setNull"
                                });
            }
            // Stores a null value whose internal code comes from BaseData.getDataType(i) while i
            // itself becomes the slot's JDBC type; scale -1 skips the rescale branch in
            // setParameter.
            setParameter(s, null, BaseData.getDataType(i), i, -1);
        }
    }

    public void setBoolean(String s, boolean flag) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setBoolean"
                                });
            }
            // Unlike most named setters, this one writes the slot directly instead of using
            // setParameter, so checkResultSetType is not run for it.
            ParameterValue parametervalue = super.parameters.getOrAddParameter(s);
            // dirty is raised only when the slot's type changes; rebinding a slot already typed -7
            // with a new boolean leaves the flag as it was.
            if (parametervalue.sqlType != -7) {
                super.parameters.dirty = true;
            }
            parametervalue.setValue(flag);
            // The type code is stamped after the value so the comparison above sees the previous
            // type.
            parametervalue.sqlType = -7;
        }
    }

    public void setByte(String s, byte byte0) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setByte"
                                });
            }
            ParameterValue parametervalue = super.parameters.getOrAddParameter(s);
            // Same direct-write pattern as setBoolean, with type code -6; dirty rises only when
            // the slot held another type.
            if (parametervalue.sqlType != -6) {
                super.parameters.dirty = true;
            }
            parametervalue.setValue(byte0);
            parametervalue.sqlType = -6;
        }
    }

    public void setShort(String s, short word0) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setShort"
                                });
            }
            ParameterValue parametervalue = super.parameters.getOrAddParameter(s);
            // Direct write with type code 5; a repeated setShort on the same name does not mark
            // the set dirty.
            if (parametervalue.sqlType != 5) {
                super.parameters.dirty = true;
            }
            parametervalue.setValue(word0);
            parametervalue.sqlType = 5;
        }
    }

    public void setInt(String s, int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setInt"
                                });
            }
            ParameterValue parametervalue = super.parameters.getOrAddParameter(s);
            // Direct write with type code 4; for a slot last set by setLong (-5), this comparison
            // is true and dirty is raised.
            if (parametervalue.sqlType != 4) {
                super.parameters.dirty = true;
            }
            parametervalue.setValue(i);
            parametervalue.sqlType = 4;
        }
    }

    public void setLong(String s, long l) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setLong"
                                });
            }
            ParameterValue parametervalue = super.parameters.getOrAddParameter(s);
            // Direct write with type code -5.
            if (parametervalue.sqlType != -5) {
                super.parameters.dirty = true;
            }
            parametervalue.setValue(l);
            parametervalue.sqlType = -5;
        }
    }

    public void setFloat(String s, float f) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setFloat"
                                });
            }
            ParameterValue parametervalue = super.parameters.getOrAddParameter(s);
            // Direct write with type code 7.
            if (parametervalue.sqlType != 7) {
                super.parameters.dirty = true;
            }
            parametervalue.setValue(f);
            parametervalue.sqlType = 7;
        }
    }

    public void setDouble(String s, double d) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setDouble"
                                });
            }
            ParameterValue parametervalue = super.parameters.getOrAddParameter(s);
            // Direct write with type code 8.
            if (parametervalue.sqlType != 8) {
                super.parameters.dirty = true;
            }
            parametervalue.setValue(d);
            parametervalue.sqlType = 8;
        }
    }

    public void setBigDecimal(String s, BigDecimal bigdecimal) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setBigDecimal"
                                });
            }
            // Goes through setParameter with internal code 8 and JDBC type 2; because the scale is
            // -1, the rescale branch there is not taken and the BigDecimal is stored as given.
            setParameter(s, bigdecimal, 8, 2, -1);
        }
    }

    public void setString(String s, String s1) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setString"
                                });
            }
            // Stored with internal code 10 and JDBC type 12; setNString uses the same internal
            // code but type -9.
            setParameter(s, s1, 10, 12, -1);
        }
    }

    public void setBytes(String s, byte abyte0[]) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setBytes"
                                });
            }
            // Stored with internal code 2 and JDBC type -3.
            setParameter(s, abyte0, 2, -3, -1);
        }
    }

    public void setDate(String s, Date date) throws SQLException {
        // java.sql.Date is mutable, so a clone is stored; later changes the caller makes to their
        // Date object do not alter the bound value.
        if (date != null) {
            date = (Date) date.clone();
        }
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setDate"
                                });
            }
            // Plain dates use internal code 11, while the Calendar form of setDate stores code 13
            // with the same JDBC type 91.
            setParameter(s, date, 11, 91, -1);
        }
    }

    public void setTime(String s, Time time) throws SQLException {
        if (time != null) {
            // Cloned for the same reason as in setDate, before taking the lock.
            time = (Time) time.clone();
        }
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setTime"
                                });
            }
            setParameter(s, time, 12, 92, -1);
        }
    }

    public void setTime(String s, Time time, Calendar calendar) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setTime"
                                });
            }
            // The time is passed through BaseData.adjustTime with the Calendar and true before
            // storage, rather than being cloned.
            setParameter(s, BaseData.adjustTime(time, calendar, true), 12, 92, -1);
        }
    }

    public void setTimestamp(String s, Timestamp timestamp) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setTimestamp"
                                });
            }
            // A null timestamp is stored as null with the timestamp codes; a non-null one is
            // wrapped in DateTimeValue with no Calendar.
            if (timestamp == null) {
                setParameter(s, null, 13, 93, -1);
            } else {
                setParameter(s, new DateTimeValue(timestamp, null), 13, 93, -1);
            }
        }
    }

    public void setTimestamp(String s, Timestamp timestamp, Calendar calendar) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setTimestamp"
                                });
            }
            if (timestamp == null) {
                setParameter(s, null, 13, 93, -1);
            } else {
                // The Calendar travels inside the DateTimeValue, so the adjustment is deferred to
                // whoever reads that value.
                setParameter(s, new DateTimeValue(timestamp, calendar), 13, 93, -1);
            }
        }
    }

    public void setAsciiStream(String s, InputStream inputstream, int i) throws SQLException {
        synchronized (syncLock) {
            // The int length is widened to long and the long form does the work; the nested lock
            // is re-entrant, so taking syncLock twice is harmless.
            setAsciiStream(s, inputstream, (long) i);
        }
    }

    public void setBinaryStream(String s, InputStream inputstream, int i) throws SQLException {
        synchronized (syncLock) {
            // Widens the length and delegates to the long form.
            setBinaryStream(s, inputstream, (long) i);
        }
    }

    protected final void setParameter(String s, Object obj, int i, int j, int k)
            throws SQLException {
        // Validation runs on the JDBC type before anything is stored, so a rejected type leaves
        // the existing slot untouched.
        checkResultSetType(j);
        // A real scale on type 3 or 2 converts the value now: it becomes a data object rescaled to
        // k, is stored with internal code 8, and the scale is reset to -1 so it is not applied
        // again.
        if (k != -1 && (j == 3 || j == 2)) {
            obj = connection.implConnection.createDataObjectWithValue(i, ZeroCounter.ZERO, obj).withScale(k, errorFactory);
            i = 8;
            k = -1;
        }
        ParameterValue parametervalue = super.parameters.getOrAddParameter(s);
        // Type and dirty flag change only when the type differs; repeated binds of the same type
        // leave dirty untouched.
        if (parametervalue.sqlType != j) {
            parametervalue.sqlType = j;
            super.parameters.dirty = true;
        }
        // Value and internal code are written together, then the scale; after the rescale branch
        // the stored scale is always -1.
        parametervalue.setValue(i, obj);
        parametervalue.scale = k;
    }

    public void setObject(String s, Object obj, int i, int j)
            throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setObject"
                                });
            }
            // The caller's type is mapped first, and blockTypeFor then picks the internal code
            // from the value and mapped type; 0 means no usable pairing and fails with 6069.
            i = mapSqlType(i);
            int k = BaseData.blockTypeFor(obj, i);
            if (k == 0) {
                throw errorFactory.createWithCode(6069);
            }
            // A Clob that is not a ClobImpl of this same connection is re-read as a character
            // stream, choosing the national-character setter when isNationalCharType says so; its
            // length is narrowed to int.
            if (k == 20 && (!(obj instanceof ClobImpl) || ((ClobImpl) obj).connection != connection)) {
                if (isNationalCharType(i)) {
                    setNCharacterStream(s, ((Clob) obj).getCharacterStream(), (int) ((Clob) obj).length());
                } else {
                    setCharacterStream(s, ((Clob) obj).getCharacterStream(), (int) ((Clob) obj).length());
                }
            } else if (k == 19 && (!(obj instanceof SybaseBlob) || ((SybaseBlob) obj).connection != connection)) {
                setBinaryStream(s, ((Blob) obj).getBinaryStream(), (int) ((Blob) obj).length());
            } else {
                // Internal code 13 wraps a non-null value, cast to Timestamp, in DateTimeValue;
                // every other value goes through wrapStream with j.
                if (k == 13) {
                    if (obj != null) {
                        obj = new DateTimeValue((Timestamp) obj, null);
                    }
                } else {
                    obj = wrapStream(obj, j);
                }
                // j also reaches setParameter as the scale, so for type 3 or 2 with j = 2 the
                // value is rescaled to two places before storage.
                setParameter(s, obj, k, i, j);
            }
        }
    }

    public void setObject(String s, Object obj, int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setObject"
                                });
            }
            i = mapSqlType(i);
            // Same flow as the four-argument form, but a 0 code fails with 6033 instead of 6069
            // and no scale is applied.
            int j = BaseData.blockTypeFor(obj, i);
            if (j == 0) {
                throw errorFactory.createWithCode(6033);
            }
            if (j == 20 && (!(obj instanceof ClobImpl) || ((ClobImpl) obj).connection != connection)) {
                if (isNationalCharType(i)) {
                    setNCharacterStream(s, ((Clob) obj).getCharacterStream(), (int) ((Clob) obj).length());
                } else {
                    setCharacterStream(s, ((Clob) obj).getCharacterStream(), (int) ((Clob) obj).length());
                }
            } else if (j == 19 && (!(obj instanceof SybaseBlob) || ((SybaseBlob) obj).connection != connection)) {
                setBinaryStream(s, ((Blob) obj).getBinaryStream(), (int) ((Blob) obj).length());
            } else {
                if (j == 13) {
                    if (obj != null) {
                        obj = new DateTimeValue((Timestamp) obj, null);
                    }
                } else {
                    // wrapStream receives -1L here, where the four-argument form passes j.
                    obj = wrapStream(obj, -1L);
                }
                // Scale -1 means setParameter never rescales on this path.
                setParameter(s, obj, j, i, -1);
            }
        }
    }

    public void setObject(String s, Object obj) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setObject"
                                });
            }
            // With no target type given, the internal code comes from the value alone, and the
            // JDBC type is derived from that code via ProtocolBase.toJdbcType.
            int i = BaseData.getTypeCode(obj);
            if (i == 0) {
                throw errorFactory.createWithCode(6033);
            }
            // Foreign Clobs always go to setCharacterStream here; unlike the typed forms there is
            // no national-character branch.
            if (i == 20 && (!(obj instanceof ClobImpl) || ((ClobImpl) obj).connection != connection)) {
                setCharacterStream(s, ((Clob) obj).getCharacterStream(), (int) ((Clob) obj).length());
            } else if (i == 19 && (!(obj instanceof SybaseBlob) || ((SybaseBlob) obj).connection != connection)) {
                setBinaryStream(s, ((Blob) obj).getBinaryStream(), (int) ((Blob) obj).length());
            } else {
                if (i == 13) {
                    // The cast assumes code 13 is only produced for Timestamp values; there is no
                    // null check on this path.
                    obj = new DateTimeValue((Timestamp) obj, null);
                } else {
                    obj = wrapStream(obj, -1L);
                }
                setParameter(s, obj, i, ProtocolBase.toJdbcType(i), -1);
            }
        }
    }

    public void setCharacterStream(String s, Reader reader, int i) throws SQLException {
        synchronized (syncLock) {
            // Widens the length to long and delegates.
            setCharacterStream(s, reader, (long) i);
        }
    }

    public void setDate(String s, Date date, Calendar calendar) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setDate"
                                });
            }
            // A null date is stored with internal code 13 and JDBC type 91, the same codes as a
            // non-null one.
            if (date == null) {
                setParameter(s, null, 13, 91, -1);
            } else {
                // The date's millisecond value becomes a Timestamp so it can be wrapped with the
                // Calendar in a DateTimeValue, giving code 13 where the Calendar-free setDate uses
                // 11.
                Timestamp timestamp = new Timestamp(date.getTime());
                setParameter(s, new DateTimeValue(timestamp, calendar), 13, 91, -1);
            }
        }
    }

    public void setNull(String s, int i, String s1) throws SQLException {
        // The type name s1 is dropped; the result is exactly setNull(s, i).
        setNull(s, i);
    }

    public String getString(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            // Named getters follow one order: state guard, then named-support check, then lookup
            // through findParameter(String).
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getString"
                                });
            }
            // Named lookup has no -100008 result-set path, so such a slot is converted as a plain
            // string here.
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            return parametervalue.toStringValue(-1, errorFactory);
        }
    }

    public boolean getBoolean(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getBoolean"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                // A null slot yields false; wasNull distinguishes it.
                return false;
            }
            return parametervalue.toBoolean(errorFactory);
        }
    }

    public byte getByte(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getByte"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                // Null becomes 0.
                return 0;
            }
            return parametervalue.toByte(errorFactory);
        }
    }

    public short getShort(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getShort"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                // Null becomes 0.
                return 0;
            }
            return parametervalue.toShort(errorFactory);
        }
    }

    public int getInt(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getInt"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                // Null becomes 0, as in getInt(int).
                return 0;
            }
            return parametervalue.toInt(errorFactory);
        }
    }

    public long getLong(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getLong"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                // Null becomes 0L.
                return 0L;
            }
            return parametervalue.toLong(errorFactory);
        }
    }

    public float getFloat(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getFloat"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                // Null becomes 0.0F.
                return 0.0F;
            }
            return parametervalue.toFloat(errorFactory);
        }
    }

    public double getDouble(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getDouble"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                // Null becomes 0.0.
                return 0.0D;
            }
            return parametervalue.toDouble(errorFactory);
        }
    }

    public byte[] getBytes(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getBytes"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // Same charset conversion before toBytes as the positional form.
            return parametervalue.toBytes(-1, parametervalue.convertEncoding(connection.getCommunicationCharset()), errorFactory);
        }
    }

    public Date getDate(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getDate"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // Converted without a Calendar.
            return parametervalue.toDate(errorFactory);
        }
    }

    public Time getTime(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getTime"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // Converted without a Calendar.
            return parametervalue.toTime(errorFactory);
        }
    }

    public Timestamp getTimestamp(String s)
            throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getTimestamp"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // Converted without a Calendar.
            return parametervalue.toTimestamp(errorFactory);
        }
    }

    public Object getObject(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getObject"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // Converted directly from the mapped data code; the named form has no update-count
            // search for code 99.
            return parametervalue.toObject(BaseData.getDataType(parametervalue.sqlType), -1, connection, errorFactory);
        }
    }

    public BigDecimal getBigDecimal(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getBigDecimal"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // Null returns null; otherwise the default conversion to BigDecimal.
            return parametervalue.toBigDecimal(errorFactory);
        }
    }

    public Object getObject(String s, Map map)
            throws SQLException {
        synchronized (syncLock) {
            // The type map is ignored and the named getObject result returned.
            return getObject(s);
        }
    }

    public Ref getRef(String s) throws SQLException {
        // Always throws 6003; unlike getRef(int) it does not take syncLock first.
        throw errorFactory.createWithArgsDefault(6003, new String[]{
                            "CallableStatement.getRef"
                        });
    }

    public Blob getBlob(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getBlob"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            // Same acceptance rule as getBlob(int): 2004 always, -4 only in batch mode, checked
            // before the null test.
            if (parametervalue.sqlType != 2004 && (parametervalue.sqlType != -4 || !connection.implConnection.isBatchMode())) {
                throw errorFactory.createWithCode(6008);
            }
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            return parametervalue.toBlob(connection, errorFactory);
        }
    }

    public Clob getClob(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getClob"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            // Same acceptance rule as getClob(int): 2005, -10 and 2011 always, -1 and -16 only in
            // batch mode.
            if (parametervalue.sqlType != 2005 && parametervalue.sqlType != -10 && parametervalue.sqlType != 2011 && ((parametervalue.sqlType != -1 && parametervalue.sqlType != -16) || !connection.implConnection.isBatchMode())) {
                throw errorFactory.createWithCode(6008);
            }
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            return parametervalue.toClob(connection, errorFactory);
        }
    }

    public Array getArray(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getBigDecimal"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // Conversion uses the slot's own sqlType and this statement, as in getArray(int).
            return parametervalue.toArray(parametervalue.sqlType, this);
        }
    }

    public Date getDate(String s, Calendar calendar) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getDate"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // The Calendar is forwarded unchanged to the slot.
            return parametervalue.toDate(calendar, errorFactory);
        }
    }

    public Time getTime(String s, Calendar calendar) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getTime"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // The Calendar is forwarded unchanged.
            return parametervalue.toTime(calendar, errorFactory);
        }
    }

    public Timestamp getTimestamp(String s, Calendar calendar) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getTimestamp"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // The Calendar is forwarded unchanged.
            return parametervalue.toTimestamp(calendar, errorFactory);
        }
    }

    public URL getURL(int i) throws SQLException {
        // Always throws 6003 naming getURL, with no lock and no state guard.
        throw errorFactory.createWithArgsDefault(6003, new String[]{
                            "CallableStatement.getURL"
                        });
    }

    public URL getURL(String s) throws SQLException {
        // Same as the positional form.
        throw errorFactory.createWithArgsDefault(6003, new String[]{
                            "CallableStatement.getURL"
                        });
    }

    public Reader getCharacterStream(int i) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            ParameterValue parametervalue = findParameter(i);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // The reader is produced by the slot with -1 and the connection, and is returned as
            // is.
            return parametervalue.toReader(-1, connection, errorFactory);
        }
    }

    public Reader getCharacterStream(String s) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.getCharacterStream"
                                });
            }
            ParameterValue parametervalue = findParameter(s);
            lastValueNull = parametervalue.isNull();
            if (lastValueNull) {
                return null;
            }
            // Same conversion as the positional form after the named lookup.
            return parametervalue.toReader(-1, connection, errorFactory);
        }
    }

    public Reader getNCharacterStream(int i) throws SQLException {
        synchronized (syncLock) {
            // Returns the same reader as getCharacterStream; no national-character handling is
            // added.
            return getCharacterStream(i);
        }
    }

    public Reader getNCharacterStream(String s) throws SQLException {
        synchronized (syncLock) {
            // Delegates to the named getCharacterStream.
            return getCharacterStream(s);
        }
    }

    public String getNString(int i) throws SQLException {
        synchronized (syncLock) {
            // Delegates to getString(int), so -100008 slots still take the result-set path.
            return getString(i);
        }
    }

    public String getNString(String s) throws SQLException {
        synchronized (syncLock) {
            // Delegates to the named getString.
            return getString(s);
        }
    }

    public void setAsciiStream(String s, InputStream inputstream) throws SQLException {
        synchronized (syncLock) {
            // -1L is passed as the length when the caller gives none.
            setAsciiStream(s, inputstream, -1L);
        }
    }

    public void setAsciiStream(String s, InputStream inputstream, long l) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setAsciiStream"
                                });
            }
            if (inputstream != null) {
                // The stream is wrapped with the given length and its check disabled, then stored
                // with internal code 15 and JDBC type -1.
                TrackedInputStream trackedinputstream = new TrackedInputStream(inputstream, l, connection, errorFactory);
                trackedinputstream.disableCheck();
                setParameter(s, trackedinputstream, 15, -1, -1);
            } else {
                // A null stream is stored as null with the same codes, so the slot's type still
                // changes.
                setParameter(s, null, 15, -1, -1);
            }
        }
    }

    public void setBinaryStream(String s, InputStream inputstream) throws SQLException {
        synchronized (syncLock) {
            // -1L stands in as the length when none is given.
            setBinaryStream(s, inputstream, -1L);
        }
    }

    public void setBinaryStream(String s, InputStream inputstream, long l) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setBinaryStream"
                                });
            }
            if (inputstream != null) {
                // Wrapped like the ASCII stream, with checks disabled, but stored with internal
                // code 14 and JDBC type -4.
                TrackedInputStream trackedinputstream = new TrackedInputStream(inputstream, l, connection, errorFactory);
                trackedinputstream.disableCheck();
                setParameter(s, trackedinputstream, 14, -4, -1);
            } else {
                setParameter(s, null, 14, -4, -1);
            }
        }
    }

    public void setBlob(String s, Blob blob) throws SQLException {
        synchronized (syncLock) {
            // The Blob is read for its stream and length before delegating; a null Blob raises
            // NullPointerException before anything is stored.
            setBinaryStream(s, blob.getBinaryStream(), blob.length());
        }
    }

    public void setBlob(String s, InputStream inputstream) throws SQLException {
        synchronized (syncLock) {
            // Delegates with -1L as the length.
            setBinaryStream(s, inputstream, -1L);
        }
    }

    public void setBlob(String s, InputStream inputstream, long l) throws SQLException {
        synchronized (syncLock) {
            // Delegates unchanged to setBinaryStream.
            setBinaryStream(s, inputstream, l);
        }
    }

    public void setCharacterStream(String s, Reader reader) throws SQLException {
        synchronized (syncLock) {
            // Delegates with -1L as the length.
            setCharacterStream(s, reader, -1L);
        }
    }

    public void setCharacterStream(String s, Reader reader, long l) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setCharacterStream"
                                });
            }
            if (reader != null) {
                // The reader is wrapped with the given length, its checks disabled, and stored
                // with internal code 18 and JDBC type -1.
                LengthLimitedReader lengthlimitedreader = new LengthLimitedReader(reader, l, connection, errorFactory);
                lengthlimitedreader.disableChecks();
                setParameter(s, lengthlimitedreader, 18, -1, -1);
            } else {
                setParameter(s, null, 18, -1, -1);
            }
        }
    }

    public void setClob(String s, Clob clob) throws SQLException {
        synchronized (syncLock) {
            // Reads the Clob's reader and length, then delegates; a null Clob fails with
            // NullPointerException first.
            setCharacterStream(s, clob.getCharacterStream(), clob.length());
        }
    }

    public void setClob(String s, Reader reader) throws SQLException {
        synchronized (syncLock) {
            // Delegates with -1L as the length.
            setCharacterStream(s, reader, -1L);
        }
    }

    public void setClob(String s, Reader reader, long l) throws SQLException {
        synchronized (syncLock) {
            // Delegates unchanged.
            setCharacterStream(s, reader, l);
        }
    }

    public void setNCharacterStream(String s, Reader reader) throws SQLException {
        synchronized (syncLock) {
            // Delegates with -1L as the length.
            setNCharacterStream(s, reader, -1L);
        }
    }

    public void setNCharacterStream(String s, Reader reader, long l) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setNCharacterStream"
                                });
            }
            if (reader != null) {
                // Same wrapping as setCharacterStream; only the JDBC type differs, -16 instead of
                // -1, with internal code 18 for both.
                LengthLimitedReader lengthlimitedreader = new LengthLimitedReader(reader, l, connection, errorFactory);
                lengthlimitedreader.disableChecks();
                setParameter(s, lengthlimitedreader, 18, -16, -1);
            } else {
                setParameter(s, null, 18, -16, -1);
            }
        }
    }

    public void setNClob(String s, Reader reader) throws SQLException {
        synchronized (syncLock) {
            // Delegates to setNCharacterStream with -1L.
            setNCharacterStream(s, reader, -1L);
        }
    }

    public void setNClob(String s, Reader reader, long l) throws SQLException {
        synchronized (syncLock) {
            // Delegates unchanged to setNCharacterStream.
            setNCharacterStream(s, reader, l);
        }
    }

    public void setNString(String s, String s1) throws SQLException {
        synchronized (syncLock) {
            if (statementState == 4 || connection.implConnection == null || connection.implConnection.protocolVersion == 1) {
                throw errorFactory.createWithCode(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw errorFactory.createWithArgsDefault(6003, new String[]{
                                    "CallableStatement.setNString"
                                });
            }
            // Same internal code 10 as setString but with JDBC type -9, so switching a name
            // between the two marks the set dirty.
            setParameter(s, s1, 10, -9, -1);
        }
    }

    public <T> T getObject(int i, Class<T> type) throws SQLException {
        // No lock here; getObject(int) takes it, and BaseData.asType then converts the result to
        // the requested class, reporting failures through errorFactory.
        return BaseData.asType(getObject(i), type, errorFactory);
    }

    public <T> T getObject(String s, Class<T> type) throws SQLException {
        // Same as the positional form, using the named getObject.
        return BaseData.asType(getObject(s), type, errorFactory);
    }

    /**
     * The JDBC 4 parameter types are served by the JDBC 4 form of this statement.
     */
    private final SQLException unsupported(String method) throws SQLException {
        // Builds the exception rather than throwing it, so callers write throw unsupported(...);
        // for "getRowId" the argument becomes "CallableStatement.getRowId" under code 6137.
        return errorFactory.createWithArgsDefault(6137, new String[] {"CallableStatement." + method});
    }

    public java.sql.NClob getNClob(int i) throws SQLException {
        // These getters throw without the lock or state guard, whatever the statement's state.
        throw unsupported("getNClob");
    }

    public java.sql.NClob getNClob(String s) throws SQLException {
        throw unsupported("getNClob");
    }

    public java.sql.RowId getRowId(int i) throws SQLException {
        throw unsupported("getRowId");
    }

    public java.sql.RowId getRowId(String s) throws SQLException {
        throw unsupported("getRowId");
    }

    public java.sql.SQLXML getSQLXML(int i) throws SQLException {
        throw unsupported("getSQLXML");
    }

    public java.sql.SQLXML getSQLXML(String s) throws SQLException {
        throw unsupported("getSQLXML");
    }

    public void setNClob(String s, java.sql.NClob value) throws SQLException {
        // The setters taking NClob, RowId or SQLXML values throw the same way; setNClob with a
        // Reader is handled separately through setNCharacterStream.
        throw unsupported("setNClob");
    }

    public void setRowId(String s, java.sql.RowId value) throws SQLException {
        throw unsupported("setRowId");
    }

    public void setSQLXML(String s, java.sql.SQLXML value) throws SQLException {
        throw unsupported("setSQLXML");
    }
}
