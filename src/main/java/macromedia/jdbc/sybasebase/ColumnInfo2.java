package macromedia.jdbc.sybasebase;

/**
 * This class contains information about a column.
 */
public class ColumnInfo2
{
    private static String footprint = "$Revision$";

    public String label;    // Column label
    /**
     * Boxed so that the column can hold null when no length applies.
     */
    public Integer length;  // Column length
    public String value;    // Column value
    public String description; // Column description
};
