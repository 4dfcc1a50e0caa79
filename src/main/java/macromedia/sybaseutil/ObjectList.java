/*
 * Keeps objects in an array that doubles when full, with count marking how many leading slots are
 * in use.
 */
package macromedia.sybaseutil;

/**
 * A growable list of objects, kept in insertion order and reached by index.
 */
public class ObjectList
{
    private static String footprint = "$Revision$";

    private Object[] items;
    private int count;

    public ObjectList()
    {
        this(10);
    }

    public ObjectList(int capacity)
    {
        // A capacity of zero or less falls back to 10, which also stops the doubling in add from
        // staying at zero.
        items = new Object[capacity > 0 ? capacity : 10];
    }

    public void add(Object item)
    {
        if (count == items.length)
        {
            Object[] grown = new Object[count * 2];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = item;
    }

    public Object get(int index)
    {
        if (index < 0 || index >= count)
            throw new IndexOutOfBoundsException(Integer.toString(index));
        return items[index];
    }

    public void replace(Object item, int index)
    {
        items[index] = item;
    }

    /**
     * Matches by identity rather than equals and removes only the first occurrence; the tail
     * shifts left and the freed last slot is nulled.
     */
    public void remove(Object item)
    {
        for (int i = 0; i < count; i++)
        {
            if (items[i] == item)
            {
                System.arraycopy(items, i + 1, items, i, count - i - 1);
                items[--count] = null;
                return;
            }
        }
    }

    public void truncate(int newSize)
    {
        // Nulls each dropped slot so the list keeps no reference to it; a newSize at or above the
        // count does nothing.
        while (count > newSize)
            items[--count] = null;
    }

    public void clear()
    {
        truncate(0);
    }

    public int size()
    {
        return count;
    }
}
