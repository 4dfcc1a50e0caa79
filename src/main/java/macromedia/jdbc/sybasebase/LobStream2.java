package macromedia.jdbc.sybasebase;

/**
 * Marks the streams that read a LOB's bytes from the driver's own sources.
 */
public interface LobStream2 {
}
