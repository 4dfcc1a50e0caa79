package macromedia.sybaseutil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * Opens files named by the user: trace files, key stores, temp directories and data files.
 */
public final class FileUtil
{
    private static String footprint = "$Revision$";

    public static File openFile(String name)
    {
        return new File(name);
    }

    public static RandomAccessFile openRandomAccessFile(String name, String mode)
        throws FileNotFoundException
    {
        return new RandomAccessFile(openFile(name), mode);
    }
}
