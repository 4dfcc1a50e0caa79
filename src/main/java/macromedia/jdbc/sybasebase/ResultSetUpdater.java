/*
 * Turns row edits of an updatable result set into parameterized UPDATE, DELETE and INSERT
 * statements against one table. update, delete and insert build the SQL text, while addValue
 * collects a value and its column's SQL type as a pair for each placeholder, in order. where
 * appends the condition that locates the row, and run binds the pairs and executes the statement.
 * UPDATE and DELETE must affect a row or an error is raised; INSERT need not.
 */
package macromedia.jdbc.sybasebase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import macromedia.sybaseutil.ObjectList;

/**
 * Writes the changes of an updatable result set to its one table with UPDATE, DELETE and INSERT
 * statements whose values are parameters. A row is found by the values it was read with, taken
 * from every column but the text and image ones.
 */
final class ResultSetUpdater {
    private final BaseConnection connection;
    private final ExceptionFactory exceptions;
    private final String table;
    private final ColumnList columns;

    ResultSetUpdater(BaseConnection connection, String table, ColumnList columns, ExceptionFactory exceptions) {
        this.connection = connection;
        this.table = table;
        this.columns = columns;
        this.exceptions = exceptions;
    }

    void update(BaseData[] before, BaseData[] after) throws SQLException {
        StringBuilder sql = new StringBuilder("update ").append(table);
        ObjectList values = new ObjectList();
        String separator = " set ";
        for (int i = 0; i < after.length; i++) {
            // A column counts as changed only when its entry is a different object from the one it
            // was read with, so equal values held in separate objects still go into the SET list.
            if (after[i] != before[i]) {
                sql.append(separator).append(columns.getColumn(i + 1).baseName).append(" = ?");
                addValue(values, i, after[i]);
                separator = ", ";
            }
        }
        // With nothing changed, no statement is sent. The SET values are collected before where
        // adds its own, so the pairs line up with the placeholders from left to right.
        if (values.size() > 0) {
            run(where(sql, before, values), values, true);
        }
    }

    void delete(BaseData[] row) throws SQLException {
        ObjectList values = new ObjectList();
        run(where(new StringBuilder("delete from ").append(table), row, values), values, true);
    }

    void insert(BaseData[] row) throws SQLException {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        ObjectList values = new ObjectList();
        for (int i = 0; i < row.length; i++) {
            // A null entry leaves its column out of both lists, so the table supplies that value.
            // An entry holding SQL NULL is still sent and is bound with setNull.
            if (row[i] != null) {
                names.append(names.length() == 0 ? "" : ", ").append(columns.getColumn(i + 1).baseName);
                marks.append(marks.length() == 0 ? "?" : ", ?");
                addValue(values, i, row[i]);
            }
        }
        run(new StringBuilder("insert into ").append(table).append(" (").append(names).append(") values (")
                .append(marks).append(')'), values, false);
    }

    private StringBuilder where(StringBuilder sql, BaseData[] row, ObjectList values) throws SQLException {
        String separator = " where ";
        for (int i = 0; i < row.length; i++) {
            // Long text, long binary and LOB columns are left out of the condition, so a row is
            // matched on the remaining columns only.
            switch (columns.getColumn(i + 1).type) {
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.LONGVARBINARY:
            case Types.CLOB:
            case Types.NCLOB:
            case Types.BLOB:
                continue;
            default:
            }
            sql.append(separator).append(columns.getColumn(i + 1).baseName);
            // A null needs IS NULL because = ? never matches NULL. No value is added for it, so
            // parameter numbers count only the compared columns.
            if (row[i] == null || row[i].isNull()) {
                sql.append(" is null");
            } else {
                sql.append(" = ?");
                addValue(values, i, row[i]);
            }
            separator = " and ";
        }
        return sql;
    }

    /**
     * Adds the value as the Java object its column's type reads it as, then that type.
     */
    private void addValue(ObjectList values, int index, BaseData value) throws SQLException {
        int type = columns.getColumn(index + 1).type;
        values.add((value == null || value.isNull()) ? null
                : value.getObject(BaseData.getDataType(type), null, -9999, connection, exceptions));
        values.add(Integer.valueOf(type));
    }

    private void run(StringBuilder sql, ObjectList values, boolean oneRow) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql.toString());
        try {
            // Values take two slots per parameter, so the pair at slot i binds parameter i / 2 +
            // 1: slots 0 and 1 bind parameter 1, and slots 2 and 3 bind parameter 2.
            for (int i = 0; i < values.size(); i += 2) {
                int type = ((Integer) values.get(i + 1)).intValue();
                if (values.get(i) == null) {
                    statement.setNull(i / 2 + 1, type);
                } else {
                    statement.setObject(i / 2 + 1, values.get(i));
                }
            }
            // A zero update count for UPDATE or DELETE raises error 6019 with the table name. The
            // finally block closes the statement whether or not this throws.
            if (statement.executeUpdate() == 0 && oneRow) {
                throw exceptions.createWithArgsDefault(6019, new String[] {table});
            }
        } finally {
            statement.close();
        }
    }
}
