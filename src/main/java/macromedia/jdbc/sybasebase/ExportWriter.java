package macromedia.jdbc.sybasebase;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.SQLException;

/**
 * Writes the rows of a row source to a delimited text file that DataFileReader can load again:
 * fields are separated by the field delimiter and rows end with the record delimiter; a NULL is
 * an empty field, and a value holding a delimiter, a quote or a line break (or an empty string)
 * is quoted, a quote inside doubled. Rows that cannot be read are logged and counted against the
 * error tolerance (-1 for none).
 */
public class ExportWriter {
    private static String footprint = "$Revision$";

    public static final String DEFAULT_RECORD_DELIMITER = "\n";
    public static final String DEFAULT_FIELD_DELIMITER = ",";

    private String recordDelimiter;
    private String fieldDelimiter;
    private long binaryThreshold;
    private long characterThreshold;
    private long errorTolerance = -1L;
    private long warningTolerance = -1L;
    private String logFile;
    private String codePage;
    private StatementContext warnings;
    private String productName;

    public ExportWriter(String recordDelimiter, String fieldDelimiter) {
        this.recordDelimiter = (recordDelimiter != null) ? recordDelimiter : DEFAULT_RECORD_DELIMITER;
        this.fieldDelimiter = (fieldDelimiter != null) ? fieldDelimiter : DEFAULT_FIELD_DELIMITER;
    }

    public void setBinaryThreshold(long binaryThreshold) {
        this.binaryThreshold = binaryThreshold;
    }

    public void setCharacterThreshold(long characterThreshold) {
        this.characterThreshold = characterThreshold;
    }

    public void setErrorTolerance(long errorTolerance) {
        this.errorTolerance = errorTolerance;
    }

    public void setWarningTolerance(long warningTolerance) {
        this.warningTolerance = warningTolerance;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public void setCodePage(String codePage) {
        this.codePage = codePage;
    }

    public void setStatementContext(StatementContext warnings) {
        this.warnings = warnings;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Writes every row of rows to the file at path; returns the number of rows written.
     */
    public long write(String path, RowSource2 rows, ConnectionLimits limits) throws SQLException {
        String charset = (codePage == null) ? null : DataFileReader.toJavaCharset(codePage);
        long written = 0;
        long errors = 0;
        PrintWriter log = null;
        try (Writer out = new BufferedWriter((charset == null)
                ? new OutputStreamWriter(new FileOutputStream(path), java.nio.charset.StandardCharsets.UTF_8)
                : new OutputStreamWriter(new FileOutputStream(path), charset))) {
            if (logFile != null) {
                log = new PrintWriter(new FileWriter(logFile, true));
                log.println("Export from " + productName + " to " + path);
            }
            int columns = rows.getColumnCount();
            StringBuilder row = new StringBuilder();
            while (true) {
                try {
                    if (!rows.next())
                        break;
                } catch (SQLException e) {
                    // A row that cannot be read is logged and counted; a source that cannot skip
                    // it (error mode 0) ends the export.
                    errors++;
                    if (log != null)
                        log.println("Row " + (rows.getRowNumber() + 1) + ": " + e.getMessage());
                    if (errorTolerance != -1L && errors > errorTolerance)
                        throw new SQLException(new BaseMessages().getMessage(6175, null, false), "HY000");
                    if (rows.getErrorMode() != 1)
                        throw e;
                    continue;
                }
                row.setLength(0);
                for (int i = 0; i < columns; i++) {
                    if (i > 0)
                        row.append(fieldDelimiter);
                    if (!rows.isNull(i))
                        appendField(row, rows.getString(i));
                }
                row.append(recordDelimiter);
                out.write(row.toString());
                written++;
            }
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), "08S01", e);
        } finally {
            if (log != null)
                log.close();
        }
        return written;
    }

    private void appendField(StringBuilder row, String value) {
        if (value.isEmpty() || value.indexOf('"') >= 0 || value.contains(fieldDelimiter)
                || value.contains(recordDelimiter)
                || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
            row.append('"').append(value.replace("\"", "\"\"")).append('"');
        } else {
            row.append(value);
        }
    }
}
