package macromedia.jdbc.sybasebase;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The ordered parameter row of a statement: for each parameter an input slot (kind 1) and an
 * output slot (kind 2), the column info found for it, and the names of named parameters. The
 * statement binds into it; the protocol statement executes it, alone or as a batch row.
 */
public class ParameterList
{
    private static String footprint = "$Revision$";

    public ParameterValue[] values;
    public ColumnInfo[] columnInfos;
    public boolean typesChanged;
    public boolean dirty;

    private ParameterValue[] outputs;
    private ArrayList names = new ArrayList();
    ExceptionFactory exceptions;
    private BaseConnection connection;

    public ParameterList(int count, ExceptionFactory exceptions, BaseConnection connection)
    {
        this.exceptions = exceptions;
        this.connection = connection;
        values = new ParameterValue[count];
        outputs = new ParameterValue[count];
    }

    public ParameterList(ParameterList source, ExceptionFactory exceptions,
            BaseConnection connection)
    {
        copyFrom(source, exceptions, connection);
    }

    /**
     * Takes copies of the source's slots, so later binds to either list leave the other alone.
     */
    public void copyFrom(ParameterList source, ExceptionFactory exceptions,
            BaseConnection connection)
    {
        this.exceptions = exceptions;
        this.connection = connection;
        int count = source.values.length;
        values = new ParameterValue[count];
        outputs = new ParameterValue[count];
        for (int i = 0; i < count; i++)
        {
            if (source.values[i] != null)
                values[i] = source.values[i].copy();
            if (source.outputs[i] != null)
                outputs[i] = source.outputs[i].copy();
        }
        columnInfos = source.columnInfos;
        names = new ArrayList(source.names);
        typesChanged = source.typesChanged;
        dirty = source.dirty;
    }

    public int getParameterCount()
    {
        return values.length;
    }

    /**
     * The input slot of the 1-based parameter, made on first use.
     */
    public ParameterValue getValue(int index) throws SQLException
    {
        if (index < 1 || index > values.length)
            throw exceptions.createWithState(6010, "07009");
        if (values[index - 1] == null)
            values[index - 1] = new ParameterValue(0, -1, connection);
        return values[index - 1];
    }

    public ParameterValue getParameter(int index, int kind)
    {
        if (index < 1 || index > values.length)
            return null;
        return kind == 2 ? outputs[index - 1] : values[index - 1];
    }

    public void setParameter(int index, int kind, ParameterValue value) throws SQLException
    {
        if (index < 1 || index > values.length)
            throw exceptions.createWithState(6010, "07009");
        if (kind == 2)
            outputs[index - 1] = value;
        else
            values[index - 1] = value;
    }

    public ParameterValue getParameter(String name, int kind)
    {
        return getParameter(indexOf(name) + 1, kind);
    }

    public void setParameter(String name, int kind, ParameterValue value) throws SQLException
    {
        setParameter(addName(name) + 1, kind, value);
    }

    /**
     * The input slot of a named parameter; a name not seen before gets a new parameter at the
     * end of the list.
     */
    public ParameterValue getOrAddParameter(String name) throws SQLException
    {
        return getValue(addName(name) + 1);
    }

    private int addName(String name)
    {
        int index = indexOf(name);
        if (index < 0)
        {
            names.add(name);
            index = names.size() - 1;
            if (index >= values.length)
            {
                ParameterValue[] newValues = new ParameterValue[index + 1];
                ParameterValue[] newOutputs = new ParameterValue[index + 1];
                System.arraycopy(values, 0, newValues, 0, values.length);
                System.arraycopy(outputs, 0, newOutputs, 0, outputs.length);
                values = newValues;
                outputs = newOutputs;
            }
        }
        return index;
    }

    private int indexOf(String name)
    {
        for (int i = 0; i < names.size(); i++)
        {
            if (((String) names.get(i)).equalsIgnoreCase(name))
                return i;
        }
        return -1;
    }

    /**
     * The name the 1-based parameter was bound under, or null for a parameter bound by index.
     */
    public String getName(int index)
    {
        return index <= names.size() ? (String) names.get(index - 1) : null;
    }

    public ColumnInfo getColumnInfo(int index)
    {
        return columnInfos == null ? null : columnInfos[index];
    }

    public void setColumnInfo(int index, ColumnInfo info)
    {
        if (columnInfos == null)
            columnInfos = new ColumnInfo[values.length];
        columnInfos[index] = info;
    }

    public boolean hasColumnInfo()
    {
        return columnInfos != null;
    }

    /**
     * True when every parameter has a value bound or is registered for output.
     */
    public boolean isComplete()
    {
        for (int i = 0; i < values.length; i++)
        {
            if ((values[i] == null || !values[i].isBound()) && outputs[i] == null)
                return false;
        }
        return true;
    }

    public void clear()
    {
        for (int i = 0; i < values.length; i++)
            values[i] = null;
        typesChanged = true;
    }

    /**
     * With true the output registrations are dropped as well; with false each output slot keeps
     * its registration and loses its value.
     */
    public void reset(boolean dropOutputs)
    {
        for (int i = 0; i < outputs.length; i++)
        {
            ParameterValue output = outputs[i];
            if (output != null)
                outputs[i] = dropOutputs ? null
                        : new ParameterValue(output.sqlType, output.scale, connection);
        }
    }
}
