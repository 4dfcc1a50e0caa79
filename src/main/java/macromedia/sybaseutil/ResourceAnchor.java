package macromedia.sybaseutil;

/**
 * Marks the package whose folder holds the charset table resources.
 */
public class ResourceAnchor
{
    private static String footprint = "$Revision$";
}
