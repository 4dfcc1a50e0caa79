package macromedia.resource.jdbcsybase;

/**
 * <CODE>JCAConnectionFactoryCommon40</CODE> extends the common connection factory
 * without adding behaviour.
 */
public class JCAConnectionFactoryCommon40
extends JCAConnectionFactoryCommon
{
	/**
	 * Only a revision marker; nothing reads it.
	 */
	private static String footprint = "$Revision$";
}
