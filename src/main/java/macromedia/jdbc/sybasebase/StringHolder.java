package macromedia.jdbc.sybasebase;

/**
 * Keeps strings in insertion order so that a position passed to get matches the order of the add
 * calls.
 */
public class StringHolder {
	private static String footprint = "$Revision$";
	macromedia.sybaseutil.ObjectList items = new macromedia.sybaseutil.ObjectList();

	public void add(String s) {
		items.addItem(s);	
	}

	public String get(int index) {
		return (String)items.getItem(index);
	}

	public int size() {
		return items.size();
	}
	

}
