/*
 * Declares the bulk operations a connection hands out through getBulkLoad. Each setting a transfer
 * reads comes as a getter and setter pair: target table, timeout, character and binary thresholds,
 * error and warning tolerances, code page, read buffer and batch sizes, start position and row
 * count, log, discard and config files, and the record and field delimiters. The load methods take
 * the source as a File, a file name or an open ResultSet. The export methods write the table to a
 * File or file name, or a given ResultSet to a File; every load and export returns a long.
 */
package macromedia.jdbc.extensions;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

/**
 * Bulk load into a table from a CSV file or a result set, and export of a table or a result
 * set to a CSV file.
 */
public interface DDBulkLoad {

    /**
     * close, getBulkLoadRecordDelimiter and getBulkLoadFieldDelimiter are the only members that
     * declare no SQLException, so they can be called without a handler.
     */
    void close();

    long getTimeout() throws SQLException;

    void setTimeout(long timeout) throws SQLException;

    String getTableName() throws SQLException;

    void setTableName(String tableName) throws SQLException;

    long getCharacterThreshold() throws SQLException;

    void setCharacterThreshold(long threshold) throws SQLException;

    long getBinaryThreshold() throws SQLException;

    void setBinaryThreshold(long threshold) throws SQLException;

    long getErrorTolerance() throws SQLException;

    void setErrorTolerance(long tolerance) throws SQLException;

    long getWarningTolerance() throws SQLException;

    void setWarningTolerance(long tolerance) throws SQLException;

    String getCodePage() throws SQLException;

    void setCodePage(String codePage) throws SQLException;

    long getReadBufferSize() throws SQLException;

    void setReadBufferSize(long size) throws SQLException;

    long getBatchSize() throws SQLException;

    void setBatchSize(long size) throws SQLException;

    long getStartPosition() throws SQLException;

    void setStartPosition(long position) throws SQLException;

    long getNumRows() throws SQLException;

    void setNumRows(long rows) throws SQLException;

    String getLogFile() throws SQLException;

    void setLogFile(String fileName) throws SQLException;

    String getDiscardFile() throws SQLException;

    void setDiscardFile(String fileName) throws SQLException;

    String getConfigFile() throws SQLException;

    void setConfigFile(String fileName) throws SQLException;

    /**
     * The same settings can also be passed as one Properties object, besides the separate getters
     * and setters.
     */
    Properties getProperties() throws SQLException;

    void setProperties(Properties properties) throws SQLException;

    long load(File file) throws SQLException;

    long load(ResultSet resultSet) throws SQLException;

    long load(String fileName) throws SQLException;

    long export(String fileName) throws SQLException;

    long export(ResultSet resultSet, File file) throws SQLException;

    long export(File file) throws SQLException;

    /**
     * Checks the table against the input file and reports its findings as Properties.
     */
    Properties validateTableFromFile() throws SQLException;

    /**
     * Warnings from a transfer are read and cleared here, in the manner of a JDBC statement's
     * warning chain.
     */
    SQLWarning getWarnings() throws SQLException;

    void clearWarnings() throws SQLException;

    void setBulkLoadRecordDelimiter(String delimiter) throws SQLException;

    String getBulkLoadRecordDelimiter();

    void setBulkLoadFieldDelimiter(String delimiter) throws SQLException;

    String getBulkLoadFieldDelimiter();
}
