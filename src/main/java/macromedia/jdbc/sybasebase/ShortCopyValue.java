/*
 * A ShortValue that always passes 3 as its second constructor argument.
 */
package macromedia.jdbc.sybasebase;

public class ShortCopyValue extends ShortValue
{
	private static String footprint = "$Revision$";

	public ShortCopyValue(BaseConnection conn)
	{
		super(conn, 3);
	}	

}
