/*
 * Loads rows from a RowSource2 into a table by preparing one INSERT that has a ? for each source
 * column and running it once per row. The setters configure the loader before execute is called.
 * execute wraps executeBulk and afterwards, whether it returned or threw, writes the row numbers
 * of failed rows to the discard file. The counters and failedRows keep growing across calls until
 * reset clears them. Each row error goes to the context as a warning and to the log file.
 */
package macromedia.jdbc.sybasebase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import macromedia.sybaseutil.ObjectList;

/**
 * Loads the rows of a row source into a table. This generic loader inserts the rows with a
 * prepared INSERT, batchSize rows per batch; a protocol may override executeBulk with its own
 * transfer. protocolVersion is the connection the rows go to, pendingConnection the warning sink.
 */
public class BulkLoader {
    private static String footprint = "$Revision$";

    /**
     * Prepares the INSERT and supplies the exception factory for every error raised here.
     */
    protected BaseConnection protocolVersion;
    /**
     * May be null; row errors then reach only the log file.
     */
    protected StatementContext pendingConnection;
    protected RowSource2 rowSource;
    /**
     * -1 means no limit; any other value stops the loop once that many rows have been read.
     */
    protected long rowLimit = -1L;
    /**
     * Counts every row read, including rows whose insert failed; rowsCopied sums only the update
     * counts.
     */
    protected long rowsProcessed = 0L;
    protected long rowsCopied = 0L;
    protected int batchSize = 2048;
    protected long timeout = 0L;
    protected long errorCount = 0L;
    /**
     * -1 allows any number of errors; otherwise the load aborts on the first error beyond it, e.g.
     * a tolerance of 2 aborts on the third failure.
     */
    protected long errorTolerance = -1L;
    protected long warningTolerance = -1L;
    protected long startPosition = 1L;
    protected int flags = 0;
    protected String operation;
    /**
     * Holds the row numbers of failed rows as Long, and is filled only when the source's error
     * mode is 1.
     */
    protected ObjectList failedRows = new ObjectList();
    protected String tableName;
    protected File file;
    protected String logFile;
    protected String discardFile;

    public BulkLoader(BaseConnection connection) {
        this.protocolVersion = connection;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setRowSource(RowSource2 rowSource) {
        this.rowSource = rowSource;
    }

    public void setContext(StatementContext context) {
        this.pendingConnection = context;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * The long is narrowed to int, so values above Integer.MAX_VALUE wrap.
     */
    public void setBatchSize(long batchSize) {
        this.batchSize = (int) batchSize;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setErrorTolerance(long errorTolerance) {
        this.errorTolerance = errorTolerance;
    }

    public void setWarningTolerance(long warningTolerance) {
        this.warningTolerance = warningTolerance;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public void setBulkLoadOptions(long options) {
        this.flags = (int) options;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public void setDiscardFile(String discardFile) {
        this.discardFile = discardFile;
    }

    /**
     * Settings are kept; without this call a second execute adds its counts and failed rows to
     * those of the first.
     */
    public void reset() {
        rowsProcessed = 0L;
        rowsCopied = 0L;
        errorCount = 0L;
        failedRows.clear();
    }

    /**
     * Loads the rows; the rows that failed go to the discard file, when one is set.
     */
    public long execute() throws SQLException {
        // The finally block runs even when executeBulk aborts on the error tolerance, so the rows
        // recorded before the abort are still discarded.
        try {
            return executeBulk();
        } finally {
            if (discardFile != null && failedRows.size() > 0) {
                rowSource.discard(failedRows, discardFile);
            }
        }
    }

    /**
     * Inserts every row of the source; a failing row is counted against the error tolerance.
     */
    protected long executeBulk() throws SQLException {
        // Both checks run before anything is prepared, so nothing has to be closed when they fail.
        if (tableName == null) {
            throw protocolVersion.getExceptionFactory().createWithCode(6167);
        }
        if (rowSource == null) {
            throw protocolVersion.getExceptionFactory().createWithCode(6169);
        }
        int columns = rowSource.getColumnCount();
        // With 3 columns this builds "insert into T values (?, ?, ?)"; the table name is inserted
        // as given.
        StringBuilder sql = new StringBuilder("insert into ").append(tableName).append(" values (");
        for (int i = 0; i < columns; i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        PreparedStatement insert = protocolVersion.prepareStatement(sql.append(')').toString());
        try {
            // A timeout of 0 or less leaves the statement's default; otherwise the value is
            // narrowed to int seconds.
            if (timeout > 0) {
                insert.setQueryTimeout((int) timeout);
            }
            // The limit is tested before next(), so the source is never advanced past the last
            // allowed row.
            while ((rowLimit == -1L || rowsProcessed < rowLimit) && rowSource.next()) {
                // The row is counted before binding, so failed rows count toward the limit too.
                rowsProcessed++;
                try {
                    for (int i = 0; i < columns; i++) {
                        // Every column is bound as a string; source columns are 0-based and JDBC
                        // parameters 1-based.
                        insert.setString(i + 1, rowSource.isNull(i) ? null : rowSource.getString(i));
                    }
                    rowsCopied += insert.executeUpdate();
                } catch (SQLException e) {
                    // The row number is recorded before the tolerance check, so the row that
                    // triggers the abort is still discarded.
                    if (rowSource.getErrorMode() == 1) {
                        failedRows.add(new Long(rowSource.getRowNumber()));
                    }
                    addError(e);
                    errorCount++;
                    // The test is strict, so a tolerance of 0 aborts on the first error.
                    if (errorTolerance != -1L && errorCount > errorTolerance) {
                        log("Error tolerance limit exceeded.\n", null);
                        throw protocolVersion.getExceptionFactory().createWithState(6175, "HY000");
                    }
                }
            }
        } finally {
            insert.close();
        }
        // The result includes rows copied by earlier calls since the last reset, because
        // rowsCopied is not cleared here.
        return rowsCopied;
    }

    /**
     * Reports a row error both as a warning on the context, when there is one, and as a line in
     * the log.
     */
    protected void addError(SQLException e) {
        if (pendingConnection != null) {
            pendingConnection.addWarning(e);
        }
        log(e.getMessage() + "\n", e);
    }

    /**
     * Appends a line to the log file, when one is set.
     */
    protected void log(String message, Object detail) {
        if (logFile == null) {
            return;
        }
        try {
            // The file is opened in append mode and closed for each message; detail is not
            // written, and an I/O error while logging is ignored so that it does not stop the
            // load.
            FileWriter out = new FileWriter(logFile, true);
            try {
                out.write(message);
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }
    }
}
