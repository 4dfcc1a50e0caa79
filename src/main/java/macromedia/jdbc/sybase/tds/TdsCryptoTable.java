package macromedia.jdbc.sybase.tds;

/**
 * The tables of the legacy password cipher (login negotiation message 1). PasswordEncryptor
 * builds workTable from substitutionTable on first use. The substitution table's values are not
 * part of these sources, so substitutionTable stays null: that one login path fails with 7008, and
 * the plain, RSA and Kerberos logins are not affected.
 */
final class TdsCryptoTable
{
    private static String footprint = "$Revision$";

    static boolean ready = false;
    static short[][] workTable = new short[256][32];
    static short[][] substitutionTable = null;
}
