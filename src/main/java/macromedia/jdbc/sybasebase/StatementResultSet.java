/*
 * Passes stream, LOB and national-string parameter values straight to the held prepared statement,
 * one call per setter with the same index and arguments. The two-argument constructor sets both
 * fields through initialize. The no-argument one leaves statement null until initialize is called,
 * and any setter called before that throws NullPointerException. None of these setters read the
 * config.
 */
package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * A handle on a prepared statement leased with its result-set settings; the calls go to the
 * statement.
 */
public class StatementResultSet {
    private static String footprint = "$Revision$";

    /**
     * Target of every setter; it is protected so the JDBC 4 subclass forwards its extra setters to
     * the same statement.
     */
    protected SybasePreparedStatement statement;
    /**
     * Kept together with the statement; no method in this class reads it.
     */
    protected ResultSetConfig config;

    /**
     * Leaves both fields null, for callers that build the handle first and bind it later through
     * initialize.
     */
    public StatementResultSet() {
    }

    public StatementResultSet(SybasePreparedStatement statement, ResultSetConfig config) {
        initialize(statement, config);
    }

    /**
     * Overwrites both fields, so one handle can be pointed at another statement and config;
     * nothing here releases the previous statement.
     */
    public void initialize(SybasePreparedStatement statement, ResultSetConfig config) {
        this.statement = statement;
        this.config = config;
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        statement.setAsciiStream(parameterIndex, x);
    }

    /**
     * The length overloads pass the length on as a long without checking it, so any limit or
     * negative-value handling belongs to the statement.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        statement.setAsciiStream(parameterIndex, x, length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        statement.setBinaryStream(parameterIndex, x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        statement.setBinaryStream(parameterIndex, x, length);
    }

    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        statement.setBlob(parameterIndex, x);
    }

    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
        statement.setBlob(parameterIndex, x, length);
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        statement.setCharacterStream(parameterIndex, reader);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        statement.setCharacterStream(parameterIndex, reader, length);
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        statement.setClob(parameterIndex, reader);
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        statement.setClob(parameterIndex, reader, length);
    }

    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        statement.setNCharacterStream(parameterIndex, reader);
    }

    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        statement.setNCharacterStream(parameterIndex, reader, length);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        statement.setNClob(parameterIndex, reader);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        statement.setNClob(parameterIndex, reader, length);
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        statement.setNString(parameterIndex, value);
    }
}
