package macromedia.jdbc.sybase;

/**
 * The type of one column or parameter as the server describes it in a ROWFMT or PARAMFMT token,
 * with the JDBC type it maps to.
 */
public class TypeDescriptor
{
    private static String footprint = "$Revision$";

    public long flags;
    public int subType;
    public byte tdsType;
    public int jdbcType;
    public int length;
    public int precision;
    public int scale;
    public String name;
    public String typeName;
    public boolean signed;
    public int searchable;
    public boolean currency;
    public boolean isLong;
}
