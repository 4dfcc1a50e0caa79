/*
 * Looks up numbered messages, fills their placeholders with MessageFormat when arguments are
 * given, and returns them with a fixed bracketed prefix.
 */
package macromedia.resource.jdbcsybase.spi;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message text of the JCA resource adapter, from the JCALocal bundle, prefixed with the name the
 * adapter was created for.
 */
public class JCAMessages {
    private static String footprint = "$Revision$";

    private JCALocalMessages localMessages;
    private String jdbcClass;

    public JCAMessages(String jdbcclass) {
        this.jdbcClass = jdbcclass;
        localMessages = new JCALocalMessages();
        localMessages.setResourceBundle(
            ResourceBundle.getBundle("macromedia.resource.jdbcsybase.spi.JCALocal"));
    }

    /**
     * A number missing from the bundle yields a placeholder text instead of an exception; for
     * example, message 7 with class X gives "[Macromedia][X]Message 7 not found."
     */
    public String getMessage(int messageNum, String[] args) {
        String text;
        try {
            text = localMessages.getString(messageNum, args);
        } catch (MissingResourceException e) {
            text = "Message " + messageNum + " not found.";
        }
        if (args != null) {
            text = MessageFormat.format(text, (Object[]) args);
        }
        return "[Macromedia][" + jdbcClass + "]" + text;
    }
}
