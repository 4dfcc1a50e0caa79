/*
 * Holds the options for bulk loading into a table or exporting from it over one connection, and
 * runs those operations. Setters check their inputs and store them in fields. Each load copies the
 * fields into a DataFileReader or RowSource2 and into a BulkLoader got from the connection, and
 * each export copies them into an ExportWriter; every run holds the connection's monitor.
 * validateTableFromFile compares the column descriptions in a configuration file with the target
 * table's metadata and returns numbered warning texts built by addColumnWarning. Most public
 * methods first need a connection whose implConnection is non-null and whose protocolVersion is
 * not 1, or they throw error 6009; close clears the connection so that check fails from then on.
 */
package macromedia.jdbc.sybasebase;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Enumeration;
import java.util.Properties;

import macromedia.jdbc.extensions.DDBulkLoad;
import macromedia.jdbcspysybase.SpyResultSet;
import macromedia.jdbcx.sybasebase.ResultSetWrapper;

public class BulkLoadImpl
        implements DDBulkLoad {
    private static String footprint = "$Revision$";
    BaseConnection connection;
    ExceptionFactory errors;
    protected StatementContext warnings;
    long timeout;
    String tableName;
    long characterThreshold;
    long binaryThreshold;
    long errorTolerance;
    long warningTolerance;
    String codePage;
    long readBufferSize;
    long batchSize;
    long startPosition;
    long numRows;
    String logFile;
    String discardFile;
    String configFile;
    String operation;
    /**
     * Both delimiters start at the ExportWriter defaults, and a null passed to either delimiter
     * setter restores them. The two setters compare each new value against the other delimiter's
     * current value.
     */
    String recordDelimiter = ExportWriter.DEFAULT_RECORD_DELIMITER;
    String fieldDelimiter = ExportWriter.DEFAULT_FIELD_DELIMITER;
    /**
     * Created on the first load and reset before each later one, so a single loader object serves
     * every load made through this instance.
     */
    BulkLoader bulkLoader;
    /**
     * Next key to use in tableWarnings. validateTableFromFile sets it to 0 and it is incremented
     * after each put, so warning keys run "0", "1", "2" and so on in the order the warnings are
     * found.
     */
    private int warningIndex;
    /**
     * A new Properties is made on each validateTableFromFile call and filled by that method and by
     * addColumnWarning; the caller receives this same object.
     */
    private Properties tableWarnings;
    /**
     * Passed to the bulk loader and listed by getProperties. It starts as the value of the
     * connection's getServerVersion and can be replaced through setProperties.
     */
    int bulkLoadOptions;

    /**
     * Sets the defaults: no timeout (0), character and binary thresholds of 4096 bytes, -1 for
     * both tolerances, a 2048 read buffer, start at row 1, no row limit, and the "insert"
     * operation.
     */
    public BulkLoadImpl(BaseConnection baseConnection) {
        connection = baseConnection;
        errors = connection.getExceptionFactory();
        timeout = 0L;
        characterThreshold = 4096L;
        binaryThreshold = 4096L;
        // -1 is the value that the tolerance setters accept without the non-negative check.
        errorTolerance = -1L;
        warningTolerance = -1L;
        readBufferSize = 2048L;
        batchSize = baseConnection.getDefaultBatchSize();
        startPosition = 1L;
        // Long.MAX_VALUE is the internal form of "no row limit"; getNumRows reports it as -1 and
        // setNumRows turns -1 back into it.
        numRows = Long.MAX_VALUE;
        bulkLoadOptions = baseConnection.implConnection.getServerVersion();
        operation = "insert";

        // If this constructor throws, the exception is dropped here and warnings stays null.
        try {
            this.warnings = new StatementContext(this.errors.getMessages());
        } catch (Exception e) {
        }


        // The default code page is the connection's file encoding. Unlike setCodePage, this value
        // is not checked with DataFileReader.toJavaCharset.
        this.codePage = baseConnection.implConnection.getFileEncoding();
    }

    /**
     * Only the connection link is cleared. After this, every method guarded by the 6009 check
     * throws, while the delimiter getters and setters, which have no such check, keep working.
     */
    public void close() {
        this.connection = null;
    }

    public long getTimeout()
            throws SQLException {
        // This guard recurs across the class: the instance needs a connection that has not been
        // closed and has an implConnection, and protocolVersion 1 is refused. The errors factory
        // is kept after close, so it can still build the exception.
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.timeout;
    }

    public void setTimeout(long timeout)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        if (this.connection.implConnection.isReadOnly()) {
            checkNonNegative("DDBulkLoad.setTimeout", timeout);
            this.timeout = timeout;
        } else {
            String[] args = {"setTimeout"};
            this.warnings.addWarning(6003, args);
        }
    }

    public String getTableName()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.tableName;
    }

    public void setTableName(String tableName)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        this.tableName = tableName;
    }

    public long getCharacterThreshold()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.characterThreshold;
    }

    /**
     * The argument is a count of kilobytes and is stored as bytes; -1 is stored unchanged. For
     * example, 8 becomes 8 * 1024 = 8192, so getCharacterThreshold returns 8192 and not 8.
     */
    public void setCharacterThreshold(long characterThreshold)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        // Only -1 skips the check. Any other negative value, such as -2, fails checkNonNegative
        // with error 6002, and 0 is stored as 0 bytes.
        if (characterThreshold != -1L) {
            checkNonNegative("DDBulkLoad.setCharacterThreshold", characterThreshold);
            this.characterThreshold = (characterThreshold * 1024L);
        } else {
            this.characterThreshold = characterThreshold;
        }
    }

    public long getBinaryThreshold()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.binaryThreshold;
    }

    /**
     * Works like setCharacterThreshold: the argument is kilobytes scaled by 1024, and -1 is kept
     * as is. For example, 2 is stored as 2048.
     */
    public void setBinaryThreshold(long binaryThreshold)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        if (binaryThreshold != -1L) {
            checkNonNegative("DDBulkLoad.setBinaryThreshold", binaryThreshold);
            this.binaryThreshold = (binaryThreshold * 1024L);
        } else {
            this.binaryThreshold = binaryThreshold;
        }
    }

    public long getErrorTolerance()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.errorTolerance;
    }

    /**
     * -1 is accepted and stored as given. Every other value must be zero or more; 0 and positive
     * values are stored unchanged, with no scaling.
     */
    public void setErrorTolerance(long errorTolerance)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        if (errorTolerance != -1L) {
            checkNonNegative("DDBulkLoad.setErrorTolerance", errorTolerance);
        }

        this.errorTolerance = errorTolerance;
    }

    public long getWarningTolerance()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.warningTolerance;
    }

    /**
     * Follows the same rule as setErrorTolerance: -1 or any non-negative value is stored, and any
     * other negative throws error 6002.
     */
    public void setWarningTolerance(long warningTolerance)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        if (warningTolerance != -1L) {
            checkNonNegative("DDBulkLoad.setWarningTolerance", warningTolerance);
        }
        this.warningTolerance = warningTolerance;
    }

    public String getCodePage()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.codePage;
    }

    public void setCodePage(String codePage)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        // Rejects a code page that DataFileReader.toJavaCharset cannot map, throwing error 6170
        // with the name as its argument. On failure the previous code page stays in place.
        if (DataFileReader.toJavaCharset(codePage) == null) {
            String[] args = {codePage};
            throw this.errors.createWithArgsDefault(6170, args);
        }

        this.codePage = codePage;
    }

    public long getReadBufferSize()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.readBufferSize;
    }

    public void setReadBufferSize(long readBufferSize)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        // Zero passes this check. The value is later cast to int in loadFile, so only the low 32
        // bits reach the reader.
        checkNonNegative("DDBulkLoad.setReadBufferSize", readBufferSize);
        this.readBufferSize = readBufferSize;
    }

    public long getBatchSize()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.batchSize;
    }

    public void setBatchSize(long batchSize)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        // Negative values fail inside checkNonNegative, and zero fails on the next check. Both
        // raise error 6002 with the same method name, so the smallest accepted batch size is 1.
        checkNonNegative("DDBulkLoad.setBatchSize", batchSize);

        if (batchSize == 0L) {
            String[] args = new String[1];
            args[0] = "DDBulkLoad.setBatchSize";
            throw this.errors.createWithArgsDefault(6002, args);
        }

        this.batchSize = batchSize;
    }


    public long getStartPosition()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.startPosition;
    }

    public void setStartPosition(long startPosition)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        // Only negatives are rejected, so 0 is accepted here even though the field starts at 1.
        // The value is passed unchanged to both RowSource2 and the bulk loader.
        checkNonNegative("DDBulkLoad.setStartPosition", startPosition);
        this.startPosition = startPosition;
    }

    public long getNumRows()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        // Maps the internal "no limit" value back to -1, so setNumRows(getNumRows()) gives the
        // same field value again.
        return this.numRows == 9223372036854775807L ? -1L : this.numRows;
    }

    public void setNumRows(long numRows)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        // -1 means unlimited and is stored as Long.MAX_VALUE; other negatives throw error 6002.
        // For example, 500 limits the run to 500 rows.
        if (numRows == -1L) {
            this.numRows = Long.MAX_VALUE;
        } else {
            checkNonNegative("DDBulkLoad.setNumRows", numRows);
            this.numRows = numRows;
        }
    }

    public String getLogFile()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.logFile;
    }

    public void setLogFile(String logFile)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        this.logFile = logFile;
    }

    public String getDiscardFile()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.discardFile;
    }

    public void setDiscardFile(String discardFile)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        this.discardFile = discardFile;
    }

    public String getConfigFile()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.configFile;
    }

    public void setConfigFile(String configFile)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        this.configFile = configFile;
    }

    /**
     * Builds a new Properties each time. String options that are null are left out, while each
     * numeric option and both delimiters are always present, written as decimal text.
     */
    public Properties getProperties()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        Properties properties = new Properties();

        if (this.tableName != null) {
            properties.put("TableName", this.tableName);
        }

        if (this.codePage != null) {
            properties.put("Codepage", this.codePage);
        }

        if (this.logFile != null) {
            properties.put("LogFile", this.logFile);
        }

        if (this.discardFile != null) {
            properties.put("DiscardFile", this.discardFile);
        }

        if (this.configFile != null) {
            properties.put("ConfigFile", this.configFile);
        }
        properties.put("Timeout", String.valueOf(this.timeout));
        properties.put("StartPosition", String.valueOf(this.startPosition));
        // The raw field goes in here, so when there is no limit this entry is the text of
        // Long.MAX_VALUE and not the -1 that getNumRows returns.
        properties.put("NumRows", String.valueOf(this.numRows));
        properties.put("BinaryThreshold", String.valueOf(this.binaryThreshold));
        properties.put("CharacterThreshold", String.valueOf(this.characterThreshold));
        properties.put("ErrorTolerance", String.valueOf(this.errorTolerance));
        properties.put("WarningTolerance", String.valueOf(this.warningTolerance));
        properties.put("ReadBufferSize", String.valueOf(this.readBufferSize));
        properties.put("BatchSize", String.valueOf(this.batchSize));
        properties.put("BulkLoadOptions", String.valueOf(this.bulkLoadOptions));
        properties.put("BulkLoadFieldDelimiter", this.fieldDelimiter);
        properties.put("BulkLoadRecordDelimiter", this.recordDelimiter);

        // Operation is listed only when the database product name starts with the prefix checked
        // here, and it needs a metadata call on the live connection.
        String productName = this.connection.getMetaData().getDatabaseProductName();

        if (productName.startsWith("Salesforce")) {
            properties.put("Operation", this.operation);
        }

        return properties;
    }

    /**
     * Property names are matched without regard to case, and names not listed are ignored. A null
     * argument changes nothing. Apart from the delimiters, values go straight into the fields
     * without the checks and the kilobyte scaling the individual setters apply.
     */
    public void setProperties(Properties properties)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }



        if (properties != null) {
            // Properties enumerates names in no set order. Since each delimiter setter checks
            // against the other delimiter's current value, whether a new pair is accepted can
            // depend on which of the two is reached first.
            Enumeration names = properties.propertyNames();

            String value = "";
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                value = properties.getProperty(name);

                if (name.equalsIgnoreCase("TableName")) {
                    this.tableName = value;
                } else if (name.equalsIgnoreCase("Codepage")) {
                    this.codePage = value;
                } else if (name.equalsIgnoreCase("Timeout")) {
                    // Long.parseLong throws NumberFormatException for text that is not a number,
                    // or for a name whose value is null. Fields already set earlier in the loop
                    // keep their new values.
                    this.timeout = Long.parseLong(value);
                } else if (name.equalsIgnoreCase("LogFile")) {
                    this.logFile = value;
                } else if (name.equalsIgnoreCase("DiscardFile")) {
                    this.discardFile = value;
                } else if (name.equalsIgnoreCase("ConfigFile")) {
                    this.configFile = value;
                } else if (name.equalsIgnoreCase("StartPosition")) {
                    this.startPosition = Long.parseLong(value);
                } else if (name.equalsIgnoreCase("NumRows")) {
                    this.numRows = Long.parseLong(value);
                } else if (name.equalsIgnoreCase("BinaryThreshold")) {
                    this.binaryThreshold = Long.parseLong(value);
                } else if (name.equalsIgnoreCase("CharacterThreshold")) {
                    this.characterThreshold = Long.parseLong(value);
                } else if (name.equalsIgnoreCase("ErrorTolerance")) {
                    this.errorTolerance = Long.parseLong(value);
                } else if (name.equalsIgnoreCase("warningTolerance")) {
                    this.warningTolerance = Long.parseLong(value);
                } else if (name.equalsIgnoreCase("ReadBufferSize")) {
                    this.readBufferSize = Long.parseLong(value);
                } else if (name.equalsIgnoreCase("BatchSize")) {
                    this.batchSize = Long.parseLong(value);
                } else if (name.equalsIgnoreCase("BulkLoadOptions")) {
                    this.bulkLoadOptions = Integer.parseInt(value);
                } else if (name.equalsIgnoreCase("Operation")) {
                    this.operation = value;
                } else if (name.equalsIgnoreCase("BulkLoadRecordDelimiter")) {
                    // The only entries routed through their setters, so they get trimming and the
                    // conflict checks; a bad value throws error 6193 partway through the loop.
                    setBulkLoadRecordDelimiter(value);
                } else if (name.equalsIgnoreCase("BulkLoadFieldDelimiter")) {
                    setBulkLoadFieldDelimiter(value);
                }
            }
        }
    }

    /**
     * Checks connection limits or licensing first, then does the work in loadFile, which also runs
     * the connection and null-file checks.
     */
    public long load(File file)
            throws SQLException {
        checkAvailable();
        return loadFile(file);
    }

    // What load(File) does once checkAvailable has passed.
    long loadFile(File file)
            throws SQLException {
        // Declared outside the try so that the finally block can close the reader when a step
        // after its creation fails.
        DataFileReader reader = null;

        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }



        // A null file fails with error 6169 before the connection lock is taken.
        if (file == null) {
            throw this.errors.createWithCode(6169);
        }
        // Holding the connection's monitor for the whole run keeps this load apart from other code
        // on this connection that locks the same object.
        synchronized (this.connection) {
            long rowCount;
            try {
                // The reader must be fully configured (configuration path, file, buffer size, row
                // limit and code page) before open is called. The buffer size is cast from long to
                // int.
                reader = new DataFileReader(this.connection, this.recordDelimiter, this.fieldDelimiter);
                reader.setXmlPath(this.configFile);
                reader.setFile(file);
                reader.setBufferSize((int) this.readBufferSize);
                reader.setRowLimit(this.numRows);
                reader.setCodePage(this.codePage);
                reader.open();

                // legacyMode from the connection decides which RowSource2 is created. The row
                // limit is set on both the reader and the row source.
                RowSource2 rowSource = RowSource2.create(reader, this.connection.legacyMode);
                rowSource.setStartPosition(this.startPosition);
                rowSource.setRowLimit(this.numRows);

                // The loader is got from the connection once and reset on each reuse, so settings
                // from an earlier load do not carry into this one.
                if (this.bulkLoader == null) {
                    this.bulkLoader = this.connection.implConnection.createMetaData();
                } else {
                    this.bulkLoader.reset();
                }
                // Copies every current option into the loader before execute, so changing a setter
                // after a load only affects later loads.
                this.bulkLoader.setTableName(this.tableName);
                this.bulkLoader.setBatchSize(this.batchSize);
                this.bulkLoader.setRowSource(rowSource);
                this.bulkLoader.setLogFile(this.logFile);
                this.bulkLoader.setDiscardFile(this.discardFile);
                this.bulkLoader.setErrorTolerance(this.errorTolerance);
                this.bulkLoader.setWarningTolerance(this.warningTolerance);
                this.bulkLoader.setContext(this.warnings);
                this.bulkLoader.setBulkLoadOptions(this.bulkLoadOptions);
                this.bulkLoader.setStartPosition(this.startPosition);
                this.bulkLoader.setFile(file);
                this.bulkLoader.setTimeout(this.timeout);
                this.bulkLoader.setOperation(this.operation);

                // execute gives the row count that this method returns. If it throws, the finally
                // block still closes the reader, and the exception passes to the caller.
                rowCount = this.bulkLoader.execute();
            } finally {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            }
            return rowCount;
        }
    }

    /**
     * Loads rows taken from an open result set, not from a file. The same availability, connection
     * and null checks come before the lock is taken.
     */
    public long load(ResultSet resultSet)
            throws SQLException {
        checkAvailable();

        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        if (resultSet == null) {
            throw this.errors.createWithCode(6169);
        }

        // Unwrapping works one layer at a time: first a spy wrapper, then a pooling wrapper. A
        // result set wrapped in any other way, or in these two in the reverse order, is not
        // unwrapped.
        Object unwrapped = resultSet;

        // Unwrap spy and pooled wrappers to detect loading from this same connection.
        if ((unwrapped instanceof SpyResultSet)) {
            unwrapped = ((SpyResultSet) unwrapped).realResultSet;
        }

        if ((unwrapped instanceof ResultSetWrapper)) {
            unwrapped = ((ResultSetWrapper) unwrapped).resultSet;
        }

        // A result set whose context is this same connection is refused with error 6178, because
        // it would be read and loaded over the same connection at once.
        if (((unwrapped instanceof ArrayResultSet)) && (((ArrayResultSet) unwrapped).context == this.connection)) {
            throw this.errors.createWithCode(6178);
        }
        // The RowSource2 is built from the ResultSet exactly as passed, wrappers included; the
        // unwrapped object is used only for the check above.
        synchronized (this.connection) {
            RowSource2 rowSource = RowSource2.create(resultSet, this.connection.legacyMode);
            rowSource.setStartPosition(this.startPosition);
            rowSource.setRowLimit(this.numRows);

            if (this.bulkLoader == null) {
                this.bulkLoader = this.connection.implConnection.createMetaData();
            } else {
                this.bulkLoader.reset();
            }
            this.bulkLoader.setTableName(this.tableName);
            this.bulkLoader.setBatchSize(this.batchSize);
            this.bulkLoader.setRowSource(rowSource);
            this.bulkLoader.setLogFile(this.logFile);
            // Result set loads always clear the discard file and never set a source file on the
            // loader, whatever discardFile holds.
            this.bulkLoader.setDiscardFile(null);
            this.bulkLoader.setErrorTolerance(this.errorTolerance);
            this.bulkLoader.setWarningTolerance(this.warningTolerance);
            this.bulkLoader.setContext(this.warnings);
            this.bulkLoader.setStartPosition(this.startPosition);
            this.bulkLoader.setTimeout(this.timeout);
            this.bulkLoader.setBulkLoadOptions(this.bulkLoadOptions);
            this.bulkLoader.setOperation(this.operation);

            // The loader reads rows from the result set but does not close it; the caller still
            // owns it.
            long rowCount = this.bulkLoader.execute();

            return rowCount;
        }
    }

    /**
     * new File throws NullPointerException for a null name, so a null fileName never reaches the
     * 6169 check in loadFile.
     */
    public long load(String fileName)
            throws SQLException {
        return load(new File(fileName));
    }

    /**
     * Exports the whole table named by tableName; see export(File).
     */
    public long export(String fileName)
            throws SQLException {
        return export(new File(fileName));
    }

    /**
     * Runs checkAvailable, then delegates to exportRows, which needs both arguments to be
     * non-null.
     */
    public long export(ResultSet resultSet, File file)
            throws SQLException {
        checkAvailable();
        return exportRows(resultSet, file);
    }

    // What export(ResultSet, File) does once checkAvailable has passed.
    long exportRows(ResultSet resultSet, File file)
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        // Either argument being null gives error 6169. The result set is read but not closed here.
        if ((resultSet == null) || (file == null)) {
            throw this.errors.createWithCode(6169);
        }
        synchronized (this.connection) {
            RowSource2 rowSource = RowSource2.create(resultSet, this.connection.legacyMode);
            // The writer uses the current delimiters and thresholds. Since the thresholds are held
            // in bytes, the kilobyte value given to a setter arrives multiplied by 1024.
            ExportWriter writer = new ExportWriter(this.recordDelimiter, this.fieldDelimiter);
            writer.setBinaryThreshold(this.binaryThreshold);
            writer.setCharacterThreshold(this.characterThreshold);
            writer.setErrorTolerance(this.errorTolerance);
            writer.setWarningTolerance(this.warningTolerance);
            writer.setLogFile(this.logFile);
            writer.setCodePage(this.codePage);
            writer.setStatementContext(this.warnings);

            // The writer receives the database product name from live metadata, so this call needs
            // the connection to be open.
            String productName = this.connection.getMetaData().getDatabaseProductName();
            writer.setProductName(productName);

            // The rows are written to the file's absolute path, and the count returned by the
            // writer is passed back to the caller.
            long rowCount = writer.write(file.getAbsolutePath(), rowSource, ConnectionLimits.getCurrent());


            return rowCount;
        }
    }

    /**
     * Selects all rows of tableName over a new statement and streams them to the file through
     * export(ResultSet, File). The statement and result set are closed when it finishes.
     */
    public long export(File file)
            throws SQLException {
        checkAvailable();

        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        if (file == null) {
            throw this.errors.createWithCode(6169);
        }
        synchronized (this.connection) {
            Object statement = null;
            Object resultSet = null;
            try {
                // The table name is joined into the SQL text as it stands, so it must already be a
                // valid identifier, qualified and quoted as the server needs. If it is null, the
                // query text ends in "null".
                String query = "select * from  " + this.tableName;

                statement = (StatementBase) this.connection.createStatement();

                // A timeout of 0 or less leaves the statement with its default query timeout.
                // Positive values are cast to int seconds.
                if (this.timeout > 0L) {
                    ((StatementBase) statement).setQueryTimeout((int) this.timeout);
                }

                resultSet = ((StatementBase) statement).executeQuery(query);

                // export(ResultSet, File) runs checkAvailable again and locks the connection a
                // second time. Java monitors are reentrant, so this thread does not block on its
                // own lock.
                long rowCount = export((ResultSet) resultSet, file);

                return rowCount;
            } catch (SQLException e) {
                // SQLSTATE HYT00 marks a timeout and is rethrown as driver error 6161. Every other
                // SQLException is rethrown unchanged.
                String sqlState = e.getSQLState();
                if ((sqlState != null) && (sqlState.equals("HYT00"))) {
                    throw this.errors.createWithCode(6161);
                }

                throw e;
            } finally {
                // The result set is closed before its statement. Both are held as Object and cast
                // back when used.
                if (resultSet != null) {
                    ((ResultSet) resultSet).close();
                    resultSet = null;
                }

                if (statement != null) {
                    ((StatementBase) statement).close();
                    statement = null;
                }
            }
        }
    }

    /**
     * Checks the layout of a configuration file against the target table without reading any data
     * rows. It returns the warnings as numbered entries, and an empty Properties means nothing was
     * found.
     */
    public Properties validateTableFromFile()
            throws SQLException {
        checkAvailable();

        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        synchronized (this.connection) {
            DataFileReader reader = null;
            StatementBase statement = null;
            String configDirectory = null;
            ArrayResultSet resultSet = null;
            // Made new before the checks below, so a call that throws leaves tableWarnings empty
            // or partly filled and does not return it.
            this.tableWarnings = new Properties();
            try {
                // Needs a table name (error 6167) and a configuration path that is neither null
                // nor empty (error 6181, with the bad value as its argument). The file must also
                // exist (error 6168).
                if (this.tableName == null) {
                    throw this.errors.createWithCode(6167);
                }
                if (this.configFile == null) {
                    String[] args = new String[1];
                    args[0] = null;

                    throw this.errors.createWithArgsDefault(6181, args);
                }

                if (this.configFile.length() == 0) {
                    String[] args = new String[1];
                    args[0] = "";

                    throw this.errors.createWithArgsDefault(6181, args);
                }

                File file = new File(this.configFile);
                if (!file.exists()) {
                    String[] args = new String[1];
                    args[0] = this.configFile;

                    throw this.errors.createWithArgsDefault(6168, args);
                }

                // Keeps the absolute path up to and including its last separator. For example,
                // /data/cfg/load.xml gives /data/cfg/, which parseXmlFile uses as its base
                // directory.
                configDirectory = file.getAbsolutePath();
                configDirectory = configDirectory.substring(0, configDirectory.lastIndexOf(File.separatorChar) + 1);

                reader = new DataFileReader(this.connection, this.recordDelimiter, this.fieldDelimiter);
                reader.setXmlPath(this.configFile);
                reader.parseXmlFile(configDirectory, this.configFile);

                // A configuration that describes no columns is an error, not a run with empty
                // results.
                int fileColumnCount = reader.getColumnCount();
                if (fileColumnCount <= 0) {
                    SQLException exception = new SQLException("No column information in configuration file.");

                    throw this.errors.translateException(exception);
                }


                // WHERE 0=1 returns no rows, so the query only gives the table's column metadata.
                String query = "SELECT * FROM " + this.tableName + " WHERE 0=1";

                statement = (StatementBase) this.connection.createStatement();

                // The casts rely on this connection's statements returning ArrayResultSet and
                // ResultSetMetaDataImpl; any other result set type gives a ClassCastException.
                resultSet = (ArrayResultSet) statement.executeQuery(query);

                ResultSetMetaDataImpl metaData = (ResultSetMetaDataImpl) resultSet.getMetaData();

                int tableColumnCount = 0;

                this.warningIndex = 0;
                // Table columns are numbered from 1, as in JDBC metadata. When the file describes
                // fewer columns than the table has, each extra table column gets a "No data"
                // warning and no type comparison.
                for (int column = 1; column <= metaData.getColumnCount(); column++) {
                    tableColumnCount++;
                    if (column > fileColumnCount) {
                        String message = "No data for column " + String.valueOf(column);
                        this.tableWarnings.put(Integer.toString(this.warningIndex++), message);
                    } else {
                        addColumnWarning(column, metaData, reader);
                    }
                }

                // Covers the opposite case. For example, a 3-column table with a 5-column file
                // adds "No table column" warnings for file columns 4 and 5, since tableColumnCount
                // is 3 after the loop above.
                if (fileColumnCount > metaData.getColumnCount()) {
                    for (int column = tableColumnCount + 1; column <= fileColumnCount; column++) {
                        String message = "No table column for file column " + String.valueOf(column);
                        this.tableWarnings.put(Integer.toString(this.warningIndex++), message);
                    }

                }

            } finally {
                // Cleanup runs whether or not an exception was thrown: the result set, the
                // statement and then the reader are closed.
                if (resultSet != null) {
                    resultSet.close();
                    resultSet = null;
                }

                if (statement != null) {
                    statement.close();
                    statement = null;
                }

                if (reader != null) {
                    reader.close();
                    reader = null;
                }

            }

            return this.tableWarnings;
        }
    }

    // Compares a table column's SQL type with the matching file column's type and records any warning.
    private final void addColumnWarning(int column, ResultSetMetaDataImpl metaData, DataFileReader reader)
            throws SQLException {
        // Reader columns are zero-based, so column - 1 picks the file column that matches table
        // column column. Every message goes into tableWarnings under the next warningIndex key.
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }






        // warningKind keeps 0 when no branch below assigns it. Since 0 differs from every named
        // code, the final block then reports the pair as incompatible types. fractionAndOverflow
        // set to 1 reports two warnings at once.
        int warningKind = 0;
        int fractionAndOverflow = 0;

        // Local codes that tell the branches of the type switch apart; only their use in the final
        // if-chain gives them meaning.
        int stringTruncation = 10000;
        int charsetTranslation = 10001;
        int typeConversion = 10003;
        int noWarning = 10004;
        int overflow = 10005;
        int fractionalTruncation = 10006;
        int precisionLoss = 10007;

        // isNullable returning 0 matches ResultSetMetaData.columnNoNulls. This warning is added on
        // top of any type warning for the same column.
        if ((metaData.isNullable(column) == 0) && (reader.isNullable(column - 1))) {
            String message = "Column " + String.valueOf(column) + " does not allow NULL, but source value may be NULL.";
            this.tableWarnings.put(Integer.toString(this.warningIndex++), message);
        }
        // Both types are java.sql.Types codes. The outer switch is on the table column's type and
        // each inner switch on the file column's type; a return means the pair needs no type
        // warning.
        int tableType = metaData.getColumnType(column);
        int fileType = reader.getJdbcType(column - 1);

        // National character table types (LONGNVARCHAR, NCHAR, NVARCHAR and NCLOB).
        switch (tableType) {
            case -16:
            case -15:
            case -9:
            case 2011:
                switch (fileType) {
                    case -16:
                    case -15:
                    case -9:
                    case 2011:
                    case -1:
                    case 1:
                    case 12:
                    case 2005:
                        // Any character file data can go into a national column. Length is only
                        // checked for bounded types: LONGNVARCHAR and NCLOB return with no
                        // warning, while for example NVARCHAR(10) fed from a file field of length
                        // 20 gives a string truncation warning.
                        if ((tableType != -16) && (tableType != 2011) &&
                                (reader.getLength(column - 1) > metaData.getPrecision(column))) {
                            warningKind = stringTruncation;
                        } else
                            return;
                        break;
                    case -7:
                    case -6:
                    case -5:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        warningKind = typeConversion;
                        break;
                    case 91:
                    case 92:
                    case 93:
                        warningKind = typeConversion;
                        break;
                    case -4:
                    case -3:
                    case -2:
                    case 2004:
                        warningKind = typeConversion;
                }

                break;
            // Plain character table types (LONGVARCHAR, CHAR, VARCHAR and CLOB). Binary, numeric
            // and date/time files give a conversion warning, and national character files give a
            // character set warning.
            case -1:
            case 1:
            case 12:
            case 2005:
                switch (fileType) {
                    case -4:
                    case -3:
                    case -2:
                    case 2004:
                        warningKind = typeConversion;
                        break;
                    case -16:
                    case -15:
                    case -9:
                    case 2011:
                        warningKind = charsetTranslation;
                        break;
                    case -1:
                    case 1:
                    case 12:
                    case 2005:
                        // The code page check is skipped when the column's lookup label equals
                        // UTF-8 in any case. Otherwise a file code page that differs from that
                        // label adds a message naming both.
                        if (!metaData.getColumnLabelForLookup(column).equalsIgnoreCase("UTF-8")) {
                            if (!reader.getSourceCodePage(column - 1).equalsIgnoreCase(metaData.getColumnLabelForLookup(column))) {
                                String message = "Warning: Possible character set translation problems. Assigning [" + reader.getSourceCodePage(column - 1) + "] to column " + String.valueOf(column) + " [" + metaData.getColumnLabelForLookup(column) + "].";

                                this.tableWarnings.put(Integer.toString(this.warningIndex++), message);
                            }
                        }

                        // After the code page check, LONGVARCHAR and CLOB accept any length. For
                        // example, CHAR(5) fed from a file field of length 8 gets a truncation
                        // warning.
                        if ((tableType != -1) && (tableType != 2005) &&
                                (reader.getLength(column - 1) > metaData.getPrecision(column))) {
                            warningKind = stringTruncation;
                        } else
                            return;
                        break;
                    case 91:
                    case 92:
                    case 93:
                        warningKind = typeConversion;
                        break;
                    case -7:
                    case -6:
                    case -5:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        warningKind = typeConversion;
                }

                break;
            // BIT table column. A BIT file value needs no warning; an exact numeric with fraction
            // digits gets both the fraction and the overflow warning; other integer or
            // whole-number sources get overflow.
            case -7:
                switch (fileType) {
                    case -7:
                        return;
                    case 2:
                    case 3:
                        // For example, a NUMERIC(5,2) file column gives both warnings here, while
                        // NUMERIC(5,0) gives only overflow.
                        if (reader.getScale(column - 1) > 0) {
                            fractionAndOverflow = 1;
                        } else {
                            warningKind = overflow;
                        }
                        break;
                    case 6:
                    case 7:
                    case 8:
                        fractionAndOverflow = 1;
                        break;
                    case -6:
                    case -5:
                    case 4:
                    case 5:
                        warningKind = overflow;
                }

                break;
            // TINYINT table column. A file decimal of at most 2 digits and scale 0 fits and needs
            // no warning.
            case -6:
                switch (fileType) {
                    case -7:
                    case -6:
                        return;
                    case 2:
                    case 3:
                        // getLength is the file's field length. For example, length 2 with scale 1
                        // gives only fractional truncation, while length 5 with scale 2 gives both
                        // the fraction and the overflow warning.
                        if (reader.getLength(column - 1) <= 2) {
                            if (reader.getScale(column - 1) == 0)
                                return;
                            warningKind = fractionalTruncation; break;
                        }
                        if (reader.getScale(column - 1) > 0) {
                            fractionAndOverflow = 1;
                        } else {
                            warningKind = overflow;
                        }
                        break;
                    case 6:
                    case 7:
                    case 8:
                        fractionAndOverflow = 1; break;
                    case -5:
                    case 4:
                    case 5:
                        warningKind = overflow;
                }

                break;
            // BIGINT table column. Every integer source fits. Decimals follow the TINYINT pattern
            // with 18 digits as the limit, and floating point sources get both warnings. Any file
            // type not listed leaves warningKind at 0.
            case -5:
                switch (fileType) {
                    case -7:
                    case -6:
                    case 4:
                    case 5:
                    case -5:
                        return;
                    case 2:
                    case 3:
                        // For example, length 18 with scale 0 fits with no warning, length 18 with
                        // scale 3 gives fractional truncation, and length 20 with scale 0 gives
                        // overflow.
                        if (reader.getLength(column - 1) <= 18) {
                            if (reader.getScale(column - 1) == 0)
                                return;
                            warningKind = fractionalTruncation; break;
                        }
                        if (reader.getScale(column - 1) <= 0) {
                            warningKind = overflow; break;
                        }
                        fractionAndOverflow = 1;
                        break;
                    case 6:
                    case 7:
                    case 8:
                        fractionAndOverflow = 1;
                        break;
                }

                break;
            // Binary table types (LONGVARBINARY, VARBINARY, BINARY and BLOB). Character sources
            // get a conversion warning, and binary sources are checked for length only when the
            // column is bounded.
            case -4:
            case -3:
            case -2:
            case 2004:
                switch (fileType) {
                    case -1:
                    case 1:
                    case 12:
                    case 2005:
                        warningKind = typeConversion;
                        break;
                    case -4:
                    case -3:
                    case -2:
                    case 2004:
                        // Works like the national character case above. For example, BINARY(16)
                        // fed from a binary file field of length 32 gives a truncation warning.
                        if ((tableType != -4) && (tableType != 2004) &&
                                (reader.getLength(column - 1) > metaData.getPrecision(column))) {
                            warningKind = stringTruncation;
                        } else
                            return;
                        break;
                }

                break;
            // DATE table column. Small integers get a conversion warning; INTEGER, BIGINT and
            // floating point sources get overflow; a TIMESTAMP source gets fractional truncation.
            case 91:
                switch (fileType) {
                    case -7:
                    case -6:
                    case 5:
                        warningKind = typeConversion;
                        break;
                    case -5:
                    case 4:
                        warningKind = overflow;
                        break;
                    case -1:
                    case 1:
                    case 12:
                    case 2005:
                        warningKind = typeConversion;
                        break;
                    case 2:
                    case 3:
                        // The difference is the count of integer digits. For example,
                        // NUMERIC(10,2) has 8, which is under 9, and its scale of 2 leads to
                        // precision loss; NUMERIC(12,2) has 10 and gives overflow; NUMERIC(8,0)
                        // needs no warning.
                        if (reader.getPrecision(column - 1) - reader.getScale(column - 1) >= 9) {
                            warningKind = overflow; break;
                        }
                        if (reader.getScale(column - 1) <= 0) return;
                        warningKind = precisionLoss;
                        break;
                    case 6:
                    case 7:
                    case 8:
                        warningKind = overflow;
                        break;
                    case 91:
                        return;
                    case 93:
                        warningKind = fractionalTruncation;
                }

                break;
            // TIME table column. Every integer and floating point source gets overflow, and a
            // TIMESTAMP source gets fractional truncation.
            case 92:
                switch (fileType) {
                    case -1:
                    case 1:
                    case 12:
                    case 2005:
                        warningKind = typeConversion;
                        break;
                    case -7:
                    case -6:
                    case 5:
                        warningKind = overflow;
                        break;
                    case -5:
                    case 4:
                        warningKind = overflow;
                        break;
                    case 2:
                    case 3:
                        // Only a decimal with no integer digits fits without a warning. For
                        // example, NUMERIC(4,4) has 4 - 4 = 0 and returns, while NUMERIC(5,4)
                        // gives overflow.
                        if (reader.getPrecision(column - 1) - reader.getScale(column - 1) > 0) {
                            warningKind = overflow; break;
                        }
                        return;
                    case 6:
                    case 7:
                    case 8:
                        warningKind = overflow;
                        break;
                    case 92:
                        return;
                    case 93:
                        warningKind = fractionalTruncation;
                }
                break;
            // TIMESTAMP table column. DATE and TIME sources need no warning.
            case 93:
                switch (fileType) {
                    case -1:
                    case 1:
                    case 12:
                    case 2005:
                        warningKind = typeConversion;
                        break;
                    case -7:
                    case -6:
                    case 5:
                        warningKind = typeConversion;
                        break;
                    case -5:
                    case 4:
                        warningKind = overflow;
                        break;
                    case 2:
                    case 3:
                        if (reader.getPrecision(column - 1) - reader.getScale(column - 1) >= 9) {
                            warningKind = overflow; break;
                        }
                        return;
                    case 6:
                    case 7:
                    case 8:
                        warningKind = overflow;
                        break;
                    case 93:
                        // A TIMESTAMP source whose fraction digits fit within the column's scale
                        // needs no warning. With more fraction digits, only 9 or more integer
                        // digits give an overflow warning; otherwise the method returns quietly.
                        if (reader.getScale(column - 1) <= metaData.getScale(column)) return;
                        if (reader.getPrecision(column - 1) - reader.getScale(column - 1) >= 9) {
                            warningKind = overflow; break;
                        }
                        return;
                    case 91:
                    case 92:
                        return;
                }

                break;
            // INTEGER table column. BIT, TINYINT, INTEGER and SMALLINT fit, BIGINT gets overflow,
            // and decimals are judged against a field length of 9.
            case 4:
                switch (fileType) {
                    case -7:
                    case -6:
                    case 4:
                    case 5:
                        return;
                    case 2:
                    case 3:
                        // For example, length 9 with scale 0 fits with no warning, and length 12
                        // with scale 2 gives both the fraction and the overflow warning.
                        if (reader.getLength(column - 1) <= 9) {
                            if (reader.getScale(column - 1) == 0)
                                return;
                            warningKind = fractionalTruncation; break;
                        }
                        if (reader.getScale(column - 1) > 0) {
                            fractionAndOverflow = 1;
                        } else {
                            warningKind = overflow;
                        }
                        break;
                    case 6:
                    case 7:
                    case 8:
                        fractionAndOverflow = 1;
                        break;
                    case -5:
                        warningKind = overflow;
                }

                break;
            // SMALLINT table column. The same pattern with a limit of 4 digits; INTEGER and BIGINT
            // sources get overflow.
            case 5:
                switch (fileType) {
                    case -7:
                    case -6:
                    case 5:
                        return;
                    case 2:
                    case 3:
                        if (reader.getLength(column - 1) <= 4) {
                            if (reader.getScale(column - 1) == 0)
                                return;
                            warningKind = fractionalTruncation; break;
                        }
                        if (reader.getScale(column - 1) > 0) {
                            fractionAndOverflow = 1;
                        } else {
                            warningKind = overflow;
                        }
                        break;
                    case 6:
                    case 7:
                    case 8:
                        fractionAndOverflow = 1;
                        break;
                    case -5:
                    case 4:
                        warningKind = overflow;
                }

                break;
            // NUMERIC or DECIMAL table column.
            case 2:
            case 3:
                // When both precision and scale are reported as 0, every numeric or BOOLEAN source
                // is accepted with no warning and the precision checks below are skipped.
                if ((metaData.getPrecision(column) == 0) && (metaData.getScale(column) == 0)) {
                    switch (fileType) {
                        case -7:
                        case -6:
                        case -5:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 16:
                            return;
                    }

                }

                // For integer and BOOLEAN sources, the column's integer digits (precision minus
                // scale) must be at least the digits the source type can hold, shown in
                // fileDigits.
                switch (fileType) {
                    case -7:
                    case -6:
                    case -5:
                    case 16:
                    case 4:
                    case 5:
                        int fileDigits = 0;
                        switch (fileType) {
                            case -7:
                                fileDigits = 1;
                                break;
                            case -6:
                                fileDigits = 3;
                                break;
                            case -5:
                                fileDigits = 19;
                                break;
                            case 4:
                                fileDigits = 10;
                                break;
                            case 5:
                                fileDigits = 5;
                                break;
                            case 16:
                                fileDigits = 1;
                                break;
                        }

                        // For example, DECIMAL(10,2) has 8 integer digits: an INTEGER source
                        // needing 10 gives overflow, while a SMALLINT source needing 5 fits.
                        if (metaData.getPrecision(column) - metaData.getScale(column) < fileDigits) {
                            warningKind = overflow; break;
                        }
                        return;
                    case 2:
                    case 3:
                        // Integer digits are compared first, then scale. For example,
                        // DECIMAL(10,2) fed from file NUMERIC(12,4): both have 8 integer digits,
                        // so there is no overflow, but 2 < 4 gives precision loss.
                        if (metaData.getPrecision(column) - metaData.getScale(column) < reader.getPrecision(column - 1) - reader.getScale(column - 1)) {
                            warningKind = overflow;
                        } else if (metaData.getScale(column) < reader.getScale(column - 1)) {
                            warningKind = precisionLoss;
                        } else
                            return;
                        break;
                    case 6:
                    case 8:
                        // FLOAT and DOUBLE sources get overflow unless the column's type name is
                        // exactly DECFLOAT, which compareTo checks with case mattering.
                        if (metaData.getColumnTypeName(column).compareTo("DECFLOAT") == 0) {
                            return;
                        }
                        warningKind = overflow;
                        break;
                    case 7:
                        // A REAL source gets overflow when the column has fewer than 39 integer
                        // digits, and precision loss otherwise.
                        if (metaData.getPrecision(column) - metaData.getScale(column) < 39) {
                            warningKind = overflow;
                        } else
                            warningKind = precisionLoss;
                        break;
                }

                break;
            // Table types with no case here break out with warningKind 0, so the final block
            // reports them as incompatible with any file type.
            default:
                break;
            // FLOAT or DOUBLE table column. Small integers and floating point sources fit. BIGINT
            // gets precision loss, and decimals are judged by their size.
            case 6:
            case 8:
                switch (fileType) {
                    case -7:
                    case -6:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        return;
                    case 2:
                    case 3:
                        // For example, NUMERIC(20,2) has 18 integer digits, which is under 308,
                        // but a precision of 20 is over 16, so it gives precision loss;
                        // NUMERIC(15,2) needs no warning.
                        if (reader.getPrecision(column - 1) - reader.getScale(column - 1) >= 308) {
                            warningKind = overflow; break;
                        }
                        if (reader.getPrecision(column - 1) <= 16) {
                            return;
                        }
                        warningKind = precisionLoss; break;
                    case -5:
                        warningKind = precisionLoss;
                }

                break;
            // REAL table column, using limits of 38 integer digits and 7 digits of precision.
            // FLOAT and DOUBLE sources get overflow, and INTEGER and BIGINT sources get precision
            // loss.
            case 7:
                switch (fileType) {
                    case -7:
                    case -6:
                    case 5:
                    case 7:
                        return;
                    case 2:
                    case 3:
                        // For example, NUMERIC(10,3) has 7 integer digits and a precision of 10,
                        // which is over 7, so it gives precision loss.
                        if (reader.getPrecision(column - 1) - reader.getScale(column - 1) >= 38) {
                            warningKind = overflow; break;
                        }
                        if (reader.getPrecision(column - 1) <= 7) {
                            return;
                        }
                        warningKind = precisionLoss; break;
                    case 6:
                    case 8:
                        warningKind = overflow;
                        break;
                    case -5:
                    case 4:
                        warningKind = precisionLoss;
                }
        }


        // Combined cases add two entries, fractional truncation first and then overflow, each
        // taking its own warningIndex key.
        if (fractionAndOverflow == 1) {
            String message = "Warning: Fractional truncation possible. Assigning to column " + String.valueOf(column);
            this.tableWarnings.put(Integer.toString(this.warningIndex++), message);
            message = "Warning: Possible overflow. Assigning to column " + String.valueOf(column);
            this.tableWarnings.put(Integer.toString(this.warningIndex++), message);
        } else {
            String message;
            // Turns warningKind into at most one message. A value that matches no named code, most
            // often the 0 left when no inner case matched, reaches the final else.
            if (warningKind == stringTruncation) {
                message = "Warning: Possible string truncation. Assigning to column " + String.valueOf(column);

                this.tableWarnings.put(Integer.toString(this.warningIndex++), message);
            } else if (warningKind == charsetTranslation) {
                message = "Warning: Possible character set translation problems. Assigning to column " + String.valueOf(column);

                this.tableWarnings.put(Integer.toString(this.warningIndex++), message);
            } else if (warningKind == typeConversion) {
                message = "Warning: Data type conversion. Assigning to column " + String.valueOf(column);

                this.tableWarnings.put(Integer.toString(this.warningIndex++), message);
            } else if (warningKind != noWarning) {
                if (warningKind == fractionalTruncation) {
                    message = "Warning: Fractional truncation possible. Assigning to column " + String.valueOf(column);

                    this.tableWarnings.put(Integer.toString(this.warningIndex++), message);
                } else if (warningKind == overflow) {
                    message = "Warning: Possible overflow. Assigning to column " + String.valueOf(column);

                    this.tableWarnings.put(Integer.toString(this.warningIndex++), message);
                } else if (warningKind == precisionLoss) {
                    message = "Warning: Possible loss of precision. Assigning to column " + String.valueOf(column);

                    this.tableWarnings.put(Integer.toString(this.warningIndex++), message);
                } else {
                    // Reports the raw java.sql.Types codes of both sides. For example, a DATE
                    // column fed from a BLOB file column gives type [2004] for column type [91].
                    message = "Error: Data types incompatible.. Assigning type [" + fileType + "] to column " + String.valueOf(column) + " of type [" + tableType + "]";

                    this.tableWarnings.put(Integer.toString(this.warningIndex++), message);
                }
            }
        }
    }

    /**
     * Zero passes and any negative throws error 6002 with methodName as its argument, so callers
     * that allow -1 must test for it before calling this.
     */
    final void checkNonNegative(String methodName, long value)
            throws SQLException {
        if (value < 0L) {
            String[] args = new String[1];
            args[0] = methodName;
            throw this.errors.createWithArgsDefault(6002, args);
        }
    }

    /**
     * Warnings gathered by loads and exports pile up in the shared StatementContext until
     * clearWarnings is called.
     */
    public SQLWarning getWarnings()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }

        return this.warnings.getWarnings();
    }

    public void clearWarnings()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        this.warnings.clearWarnings();
    }

    // Fails when the connection limits are exceeded or bulk operations are not licensed.
    private final void checkAvailable()
            throws SQLException {
        if ((this.connection == null) || (this.connection.implConnection == null) || (this.connection.implConnection.protocolVersion == 1)) {
            throw this.errors.createWithCode(6009);
        }


        // When limits are turned on for the connection, only the limit check runs (error 6171).
        // When they are off, the isLicensed check runs instead (error 6172).
        if (this.connection.limitsEnabled) {
            if (ConnectionLimits.isLimitExceeded(this.connection)) {
                throw this.errors.createWithCode(6171);
            }
        } else if (!ConnectionLimits.isLicensed())
            throw this.errors.createWithCode(6172);
    }

    /**
     * Accepts the delimiter only after trimming, so whitespace-only input such as "\r\n" trims to
     * empty and fails with error 6193. A null value restores the default instead of failing.
     */
    public void setBulkLoadRecordDelimiter(String recordDelimiter)
            throws SQLException {
        if (recordDelimiter == null) {
            this.recordDelimiter = ExportWriter.DEFAULT_RECORD_DELIMITER;
        } else {
            String trimmed = recordDelimiter.trim();

            if (trimmed.length() == 0) {
                String[] args = {"", "bulkLoadRecordDelimiter"};
                throw new SQLException(new BaseMessages().getMessage(6193, args, false));
            }

            char c = trimmed.charAt(0);

            // A delimiter whose first character is a double quote or an opening brace is refused
            // with error 6193.
            if ((('"' == c) || ('{' == c))) {
                String[] args = {Character.toString(c), "bulkLoadRecordDelimiter"};
                throw new SQLException(new BaseMessages().getMessage(6193, args, false));
            }

            // Neither delimiter may be a prefix of the other. For example, with field delimiter
            // "," the record delimiter ",;" is refused; with field delimiter ";;" the record
            // delimiter ";" is refused and the error names the field delimiter.
            if (trimmed.startsWith(this.fieldDelimiter)) {
                String[] args = {trimmed, "bulkLoadRecordDelimiter"};

                throw this.errors.createWithArgsDefault(6193, args);
            }

            if (this.fieldDelimiter.startsWith(trimmed)) {
                String[] args = {this.fieldDelimiter, "bulkLoadFieldDelimiter"};

                throw this.errors.createWithArgsDefault(6193, args);
            }

            // The trimmed form is stored, and getBulkLoadRecordDelimiter returns that form and not
            // the argument as given.
            this.recordDelimiter = trimmed;
        }
    }

    /**
     * Has no connection check, so it works after close.
     */
    public String getBulkLoadRecordDelimiter() {
        return this.recordDelimiter;
    }

    /**
     * Mirrors setBulkLoadRecordDelimiter with the two roles swapped: the value is trimmed, must
     * not be empty or start with a quote or brace, and must not be a prefix of the record
     * delimiter or have it as a prefix.
     */
    public void setBulkLoadFieldDelimiter(String fieldDelimiter)
            throws SQLException {
        if (fieldDelimiter == null) {
            this.fieldDelimiter = ExportWriter.DEFAULT_FIELD_DELIMITER;
        } else {
            String trimmed = fieldDelimiter.trim();

            if (trimmed.length() == 0) {
                String[] args = {"", "bulkLoadFieldDelimiter"};
                throw new SQLException(new BaseMessages().getMessage(6193, args, false));
            }

            char c = trimmed.charAt(0);

            if ((('"' == c) || ('{' == c))) {
                String[] args = {Character.toString(c), "bulkLoadFieldDelimiter"};
                throw new SQLException(new BaseMessages().getMessage(6193, args, false));
            }

            // For example, with record delimiter ";" the field delimiter ";x" is refused. With
            // record delimiter "||" the field delimiter "|" is refused, and the error names the
            // record delimiter.
            if (trimmed.startsWith(this.recordDelimiter)) {
                String[] args = {trimmed, "bulkLoadFieldDelimiter"};

                throw this.errors.createWithArgsDefault(6193, args);
            }

            if (this.recordDelimiter.startsWith(trimmed)) {
                String[] args = {this.recordDelimiter, "bulkLoadRecordDelimiter"};

                throw this.errors.createWithArgsDefault(6193, args);
            }

            this.fieldDelimiter = trimmed;
        }
    }

    /**
     * Returns the trimmed value in effect, or the ExportWriter default when none has been set.
     * Like the record getter, it has no connection check.
     */
    public String getBulkLoadFieldDelimiter() {
        return this.fieldDelimiter;
    }
}
