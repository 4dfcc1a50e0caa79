/*
 * Prints message ids and arguments to a settable PrintWriter. Nothing is printed while no writer
 * is set, and the static overload does nothing.
 */
package macromedia.sybaseutil;

import java.io.PrintWriter;

public final class DebugLog {

    static private String footprint = "$Revision$";

	public PrintWriter out;

	public final void setOut(PrintWriter o) {
		out = o;
	}

	public final static void log(String message, boolean flush) {
	}

	public final void log(int messageId, String[] args) {
		if (out != null) {
			// Joins the id and args with spaces: id 42 with {"a","b"} prints "42 a b".
			out.println(messageId + (args == null ? "" : " " + String.join(" ", args)));
		}
	}
}
