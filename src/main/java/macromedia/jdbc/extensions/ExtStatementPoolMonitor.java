package macromedia.jdbc.extensions;

/**
 * The statement pool of a connection, as handed out by getStatementPoolMonitor.
 */
public interface ExtStatementPoolMonitor {
}
