package macromedia.jdbc.extensions;

/**
 * Switches spy logging on and off on a live connection.
 */
public interface ExtLogControl {

    void setEnableLogging(boolean enable);

    boolean getEnableLogging();
}
