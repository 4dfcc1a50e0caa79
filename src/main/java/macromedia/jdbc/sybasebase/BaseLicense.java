/*
 * Returns fixed license answers: major and minor versions 0, and a CPU check that always passes.
 */
package macromedia.jdbc.sybasebase;

public class BaseLicense
{
    private static String footprint = "$Revision$";

    public int getMajorVer ()
    {
        return 0;
    }

    public int getMinorVer ()
    {
        return 0;
    }

    public boolean doCPUCheck ()
    {
        return true;
    }
} // class BaseLicense
