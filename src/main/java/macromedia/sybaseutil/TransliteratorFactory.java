/*
 * Maps a charset name to a new CharsetCodec. A server charset name found in a fixed table is
 * swapped for the Java charset name paired with it, and any other name is passed to CharsetCodec
 * as it stands. Each call scans the table and builds a fresh codec.
 */
package macromedia.sybaseutil;

import java.util.Properties;

/**
 * Creates the codec for a charset, given by its server name (iso_1, cp850, utf8, ...) or by a
 * Java charset name.
 */
public class TransliteratorFactory
{
    private static String footprint = "$Revision$";

    /**
     * Flat pairs: each even index holds a server name and the next index holds its Java charset
     * name, so the length must stay even or the i + 1 read runs past the end.
     */
    private static final String[] serverNames = {
        "cp437", "IBM437", "cp850", "ibm850", "cp860", "IBM860", "cp1252", "Windows-1252",
        "roman8", "iso-8859-1", "ascii_8", "iso-8859-1", "iso_1", "Windows-1252",
        "mac", "macintosh", "cp852", "ibm852", "cp1250", "windows-1250",
        "iso88592", "iso-8859-2", "mac_ee", "x-mac-ce", "cp855", "IBM855", "cp866", "cp866",
        "cp1251", "windows-1251", "iso88595", "iso-8859-5", "koi8", "koi8-r",
        "mac_cyr", "x-mac-cyrillic", "cp864", "IBM864", "cp1256", "windows-1256",
        "iso88596", "iso-8859-6", "cp869", "ibm869", "cp1253", "windows-1253",
        "greek8", "iso-8859-7", "iso88597", "iso-8859-7", "macgrk2", "x-mac-greek",
        "cp1255", "windows-1255", "iso88598", "iso-8859-8", "cp857", "ibm857",
        "cp1254", "windows-1254", "turkish8", "iso-8859-9", "iso88599", "iso-8859-9",
        "macturk", "x-mac-turkish", "sjis", "shift_jis", "cp932", "shift_jis",
        "eucjis", "euc-jp", "eucgb", "EUC-CN", "big5", "big5", "cp950", "big5",
        "eucksc", "euc-kr", "tis620", "windows-874", "cp874", "windows-874", "utf8", "utf-8"
    };

    public static Transliterator createTransliterator(String charsetName, Properties props)
        throws CodecException
    {
        // A null name fails before the table is searched.
        if (charsetName == null)
            throw new CodecException(1007, (String) null);
        for (int i = 0; i < serverNames.length; i += 2)
        {
            // The match is exact and case sensitive, so "UTF8" misses the table and reaches
            // CharsetCodec unchanged. The first matching pair wins.
            if (serverNames[i].equals(charsetName))
                return new CharsetCodec(serverNames[i + 1]);
        }
        // A name not in the table, such as "utf-16le", is taken as a Java charset name.
        return new CharsetCodec(charsetName);
    }
}
