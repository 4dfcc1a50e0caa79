package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads one key of a licence file found on the class path beside this class; null when the file
 * or the key is absent.
 */
public class LicenseKeyReader
{
    private static String footprint = "$Revision$";

    public String readKey(String fileName, String key) throws java.io.IOException
    {
        InputStream in = LicenseKeyReader.class.getResourceAsStream(fileName);
        if (in == null)
            return null;
        try
        {
            Properties props = new Properties();
            props.load(in);
            return props.getProperty(key);
        }
        finally
        {
            in.close();
        }
    }
}
