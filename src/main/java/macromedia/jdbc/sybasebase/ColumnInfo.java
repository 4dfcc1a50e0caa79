package macromedia.jdbc.sybasebase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Class to hold column information
 */

public class ColumnInfo implements Counter {

    private static String footprint = "$Revision$";

    public String label;

    public int precision;

    public String name;

    public String baseName; // name of underlying table column

    public int type;

    public String typeName;

    public int displaySize;

    public int scale;

    public String schemaName;

    public String tableName; // name of table where the column exists

    public boolean autoIncrement;

    public boolean signed = false;

    public boolean readOnly;

    public boolean searchable;

    public boolean caseSensitive;

    public int nullable;

    public boolean definitelyWritable;

    public boolean writable;

    public int updatability;

    public boolean isKey;

    public boolean currency;

    public boolean unmapped;

    public int sourceType;

    public int length;

    public int parameterMode;

    public String className;

    public String catalogName;

    public boolean autoIncrementPending;

    public macromedia.sybaseutil.Transliterator source;

    public String sourceName;

    public boolean flagged;

    // constructor
    public ColumnInfo(int type) {
        // Type info is loaded after reset so the type's precision, display size and scale override
        // the zero defaults.
        reset();
        loadTypeInfo(type);
    }

    // constructor
    public ColumnInfo() {
        reset();
    }

    // reset our values as needed
    public void reset() {
        label = "";
        name = null;
        baseName = null;
        typeName = "";
        schemaName = "";
        tableName = "";
        autoIncrement = false;
        readOnly = false;
        searchable = false;
        caseSensitive = false;
        writable = true;
        definitelyWritable = false;
        // Until metadata says otherwise, nullability is reported as unknown rather than nullable
        // or not.
        nullable = ResultSetMetaData.columnNullableUnknown;
        // The value 4 is one of the two updatability values that markColumns checks before
        // flagging a column as unmapped.
        updatability = 4;
        isKey = false;
        precision = 0;
        displaySize = 0;
        scale = 0;
        currency = true;
        unmapped = false;
        flagged = false;

    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    // the label a column is found by: its label, or its name when it has none
    public String getLookupLabel() {
        return (label != null && label.length() > 0) ? label : name;
    }

    public boolean isReadOnly() throws SQLException {
        return this.readOnly;
    }

    //
    // load information specific to the type
    //
    public void loadTypeInfo(int type) {
        this.type = type;
        int info[] = BaseData.getTypeInfo(this.type);

        // A -1 entry in the type info means the type has no value for that slot, so the current
        // value is kept.
        if (info[0] != -1)
            this.precision = info[0];

        if (info[1] != -1)
            this.displaySize = info[1];

        if (info[2] != -1)
            this.scale = info[2];

        if (info[3] != -1)
            this.sourceType = info[3];

    }

    //
    // return the source entry if set, else look it up by name in the given
    // property list; null if neither is available or the lookup fails
    //
    public macromedia.sybaseutil.Transliterator resolveSource(java.util.Properties p) {
        macromedia.sybaseutil.Transliterator entry = null;

        // A source already attached takes precedence, so no name lookup is done.
        if (source != null)
            entry = source;
        else if (sourceName != null) {
            try {
                // A failed lookup is swallowed on purpose, and the caller gets null just as when
                // no name is set.
                entry = macromedia.sybaseutil.TransliteratorFactory.createTransliterator(sourceName, p);
            } catch (macromedia.sybaseutil.CodecException ex) {
            }
        }

        return entry;
    }

    public String getTypeName() {
        return "unknown";
    }

    public int getScale() {
        return 0;
    }

    public int count() {
        // This returns the SQL type code, not a count of anything.
        return type;
    }

    public int getWidth() {
        return displaySize;
    }

}
