/*
 * Ordered list of strings backed by an ObjectList, read by index; StringColumnAccessor serves it
 * as result rows.
 */
package macromedia.jdbc.sybasebase;

public class StringHolder {
	private static String footprint = "$Revision$";
	macromedia.sybaseutil.ObjectList items = new macromedia.sybaseutil.ObjectList();

	public void add(String s) {
		items.add(s);	
	}

	public String get(int index) {
		return (String)items.get(index);
	}

	public int size() {
		return items.size();
	}
	

}
