package macromedia.sybaseutil;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Opens a resource that lies beside a given class, such as a charset table.
 */
public class PropertiesLoader
{
    private static String footprint = "$Revision$";

    private Class anchor;
    private String resourceName;

    public PropertiesLoader(Class anchor, String resourceName)
    {
        this.anchor = anchor;
        this.resourceName = resourceName;
    }

    /**
     * Returns null when there is no such resource.
     */
    public InputStream openStream() throws PrivilegedActionException
    {
        return (InputStream) AccessController.doPrivileged(
            new PrivilegedExceptionAction()
            {
                public Object run()
                {
                    return anchor.getResourceAsStream(resourceName);
                }
            });
    }

    /**
     * The resource read as properties; empty when there is no such resource.
     */
    public java.util.Properties load() throws CodecException
    {
        java.util.Properties props = new java.util.Properties();
        try
        {
            InputStream in = openStream();
            if (in != null)
            {
                props.load(in);
                in.close();
            }
        }
        catch (Exception e)
        {
            throw new CodecException(e, 1046, e.getMessage());
        }
        return props;
    }
}
