/*
 * Declares a Sybase message class whose only member is a revision string; all other behaviour
 * comes from BaseLocalMessages.
 */
package macromedia.jdbc.sybase;

import macromedia.jdbc.sybasebase.BaseLocalMessages;

public class SybaseLocalMessages extends BaseLocalMessages
{
        private static String footprint = "$Revision$";
}
