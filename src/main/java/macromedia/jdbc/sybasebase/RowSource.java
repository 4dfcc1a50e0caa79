/*
 * Keeps ColumnInfo2 entries in insertion order in an ObjectList; get casts the stored item back,
 * and size reports the count.
 */
package macromedia.jdbc.sybasebase;

import macromedia.sybaseutil.ObjectList;

/** A list of column infos. */
public class RowSource
{
    private static String footprint = "$Revision$";
    ObjectList items = new ObjectList();

    public void add(ColumnInfo2 column)
    {
        items.add(column);
    }

    public ColumnInfo2 get( final int index)
    {
        return (ColumnInfo2) (items.get(index));
    }

    public int size()
    {
        return items.size();
    }
    
}
