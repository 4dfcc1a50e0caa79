package macromedia.jdbc.sybasebase;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;

/**
 * The table of the connection properties a driver supports, with their descriptions, defaults
 * and choices, in the order they are added.
 */
public class DriverProperties
{
    private static String footprint = "$Revision$";

    private ArrayList properties = new ArrayList();

    public void addProperty(String name, String description, String defaultValue,
            String[] choices, boolean required)
    {
        DriverPropertyInfo info = new DriverPropertyInfo(name, defaultValue);
        info.description = description;
        info.choices = choices;
        info.required = required;
        properties.add(info);
    }

    public int size()
    {
        return properties.size();
    }

    public DriverPropertyInfo getPropertyAt(int index)
    {
        return (DriverPropertyInfo) properties.get(index);
    }

    /**
     * Names are matched ignoring case; null when the driver has no such property.
     */
    public DriverPropertyInfo getProperty(String name)
    {
        for (int i = 0; i < properties.size(); i++)
        {
            DriverPropertyInfo info = getPropertyAt(i);
            if (info.name.equalsIgnoreCase(name))
                return info;
        }
        return null;
    }

    public DriverPropertyInfo[] getProperties()
    {
        return (DriverPropertyInfo[]) properties.toArray(new DriverPropertyInfo[properties.size()]);
    }
}
