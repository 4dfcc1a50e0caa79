/*
 * Each getter and setter passes its arguments unchanged to the SybaseCallableStatement in
 * statement and returns its result, so all checking, conversion and errors come from that
 * statement. The statement must be supplied by the two-argument constructor or by initialize
 * before any other call; until then statement is null and every forwarding method throws
 * NullPointerException. The result-set settings are kept next to the statement in config.
 */
package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A handle on a callable statement leased with its result-set settings; the calls go to the
 * statement.
 */
public class ExtendedStatement {
    private static String footprint = "$Revision$";

    /**
     * The target of every forwarded call; null after the no-argument constructor.
     */
    protected SybaseCallableStatement statement;
    /**
     * The result-set settings leased together with the statement, stored as given.
     */
    protected ResultSetConfig config;

    /**
     * Leaves both fields null so that the handle can be created first and bound later through
     * initialize.
     */
    public ExtendedStatement() {
    }

    public ExtendedStatement(SybaseCallableStatement statement, ResultSetConfig config) {
        initialize(statement, config);
    }

    /**
     * Replaces both fields together, so the same handle can be pointed at another statement and
     * its settings without building a new object.
     */
    public void initialize(SybaseCallableStatement statement, ResultSetConfig config) {
        this.statement = statement;
        this.config = config;
    }

    /**
     * The getters read output parameters either by position (counted from 1, as JDBC defines) or
     * by name; both forms reach the same statement.
     */
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        return statement.getCharacterStream(parameterIndex);
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        return statement.getCharacterStream(parameterName);
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return statement.getNCharacterStream(parameterIndex);
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return statement.getNCharacterStream(parameterName);
    }

    public String getNString(int parameterIndex) throws SQLException {
        return statement.getNString(parameterIndex);
    }

    public String getNString(String parameterName) throws SQLException {
        return statement.getNString(parameterName);
    }

    /**
     * The setters take parameters by name only; the forms without a length leave the amount of
     * data to read up to the statement.
     */
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        statement.setAsciiStream(parameterName, x);
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        statement.setAsciiStream(parameterName, x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        statement.setBinaryStream(parameterName, x);
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        statement.setBinaryStream(parameterName, x, length);
    }

    public void setBlob(String parameterName, InputStream x) throws SQLException {
        statement.setBlob(parameterName, x);
    }

    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        statement.setBlob(parameterName, x, length);
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        statement.setBlob(parameterName, x);
    }

    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        statement.setCharacterStream(parameterName, reader);
    }

    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        statement.setCharacterStream(parameterName, reader, length);
    }

    public void setClob(String parameterName, Reader reader) throws SQLException {
        statement.setClob(parameterName, reader);
    }

    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        statement.setClob(parameterName, reader, length);
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        statement.setClob(parameterName, x);
    }

    public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
        statement.setNCharacterStream(parameterName, reader);
    }

    public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        statement.setNCharacterStream(parameterName, reader, length);
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException {
        statement.setNClob(parameterName, reader);
    }

    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        statement.setNClob(parameterName, reader, length);
    }

    /**
     * The value goes through unchanged; any national-character conversion is done by the
     * statement.
     */
    public void setNString(String parameterName, String value) throws SQLException {
        statement.setNString(parameterName, value);
    }
}
