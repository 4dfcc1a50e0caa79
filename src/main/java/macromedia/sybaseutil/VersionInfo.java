/*
 * Holds only a private revision footprint string and declares no behaviour.
 */
package macromedia.sybaseutil;

public
class VersionInfo {
    private static String footprint="$Revision$";
}
