package macromedia.jdbc.sybasebase;

/**
 * One lexical token of SQL text: its text, exactly as written, and its kind in count (see
 * SqlScanner).
 */
public final class ScannerToken
{
    private static String footprint = "$Revision$";

    public String text;
    public int count;

    ScannerToken(int count, String text)
    {
        this.count = count;
        this.text = text;
    }
}
