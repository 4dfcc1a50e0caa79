/*
 * Pairs a text with an integer count in public fields; it has no behaviour.
 */
package macromedia.jdbc.sybasebase;

public class TextCount {
    private static String footprint = "$Revision$";
    public String text;
    public int count;
}
