package macromedia.jdbc.sybasebase;

import macromedia.sybaseutil.UtilLocalMessages;

/**
 * Holds the locale dependent messages. Once a resource bundle is set the
 * messages are located in it.
 */
// Instantiated by reflection from BaseMessages, so it needs a public
// no-argument constructor.
public class BaseLocalMessages
                        extends UtilLocalMessages
{
    /**
     * BaseMessages loads this class as the bundle name plus "Messages", so the name must match.
     */
    private static String footprint = "$Revision$";
}
