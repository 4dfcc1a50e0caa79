package macromedia.jdbc.sybasebase;

import java.util.ArrayList;

/**
 * The rows of a catalog result that the driver builds itself, such as the type info.
 */
public class ColumnDescriptorList
{
    private static String footprint = "$Revision$";

    private final ArrayList<ColumnDescriptor> descriptors = new ArrayList<ColumnDescriptor>();

    public void add(ColumnDescriptor descriptor)
    {
        descriptors.add(descriptor);
    }

    public int getCount()
    {
        return descriptors.size();
    }

    public ColumnDescriptor getDescriptor(int index)
    {
        return descriptors.get(index);
    }
}
