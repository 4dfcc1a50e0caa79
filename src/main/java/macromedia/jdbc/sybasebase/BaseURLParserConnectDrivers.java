/*
 * Parses JDBC URLs of the form jdbc:<prefix>:<shortName>://host:port;key=value;... and copies what
 * it finds into a ConnectionProperties. parse checks the jdbc: scheme, then calls
 * parseSubprotocol, parseHostAndPort and parseProperties in that order. Each stage consumes the
 * front of urlRemainder and leaves the rest for the next, so they only work in this sequence. With
 * null properties only the scheme, prefix and short name are checked, which is how
 * BaseDriver.acceptsURL answers. The parse state lives in instance fields, so one instance serves
 * one parse at a time.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * URLParser is responsible for parsing JDBC URLs for the Connect drivers.
 */
public class BaseURLParserConnectDrivers implements BaseURLParser
{
    private static String footprint = "$Revision$";

    protected String driverShortName;
    /**
     * Shrinks as each stage strips what it recognized, and later stages test only what is left.
     */
    protected String urlRemainder; // part of url being parsed
    protected ConnectionProperties properties;

    public boolean parse(String driverShortName, String aUrl,
            ConnectionProperties aProperties) throws SQLException
    {
        boolean retValue = false;

        this.driverShortName = driverShortName;
        this.urlRemainder = aUrl;
        this.properties = aProperties;
        // URLs start with jdbc:
        if ("jdbc:".regionMatches(true, 0, urlRemainder, 0, 5))
        {
            urlRemainder = urlRemainder.substring(5);

            if (parseSubprotocol())
            {
                // Null properties end the work after the subprotocol check with true.
                // BaseDriver.connect relies on this in a second call to tell a recognized URL with
                // bad properties from a URL it does not handle.
                if (aProperties != null)
                {
                    if (parseHostAndPort())
                    {
                        if (parseProperties())
                            retValue = true;
                    }
                }
                else
                {
                    retValue = true;
                }
            }
        }
        return retValue;
    }

    /**
     * Accepts exactly three prefixes, each of which must be followed by ':', and only the last one
     * checked turns on the alternate syntax.
     */
    protected final boolean parseSubprotocol()
    {
        boolean retValue = false;
        String merant = "merant";
        String macromediaDirect = "macromedia_direct";
        String neon = "neon";

        boolean alternateSyntax = false;

        if (urlRemainder.regionMatches(true, 0, macromediaDirect, 0,
                macromediaDirect.length()))
        {
            urlRemainder = urlRemainder.substring(macromediaDirect.length());

            if (urlRemainder.length() > 0 && urlRemainder.charAt(0) == ':')
            {
                urlRemainder = urlRemainder.substring(1);
                retValue = true;
            }
        }
        else if (urlRemainder.regionMatches(true, 0, merant, 0,
                merant.length()))
        {
            urlRemainder = urlRemainder.substring(merant.length());

            if (urlRemainder.length() > 0 && urlRemainder.charAt(0) == ':')
            {
                urlRemainder = urlRemainder.substring(1);
                retValue = true;
            }
        }
        else if (urlRemainder.regionMatches(true, 0, neon, 0,
                neon.length()))
        {
            urlRemainder = urlRemainder.substring(neon.length());

            if (urlRemainder.length() > 0 && urlRemainder.charAt(0) == ':')
            {
                urlRemainder = urlRemainder.substring(1);
                retValue = true;
                alternateSyntax = true;
            }
        }

        // retValue is reset so that a valid prefix alone is not enough; the short name must follow
        // it.
        if (retValue == true)
        {
            retValue = false;
            // Now compare subprotocol so it is legal for this driver
            if (urlRemainder.regionMatches(true, 0, driverShortName, 0,
                    driverShortName.length()))
            {
                urlRemainder = urlRemainder.substring(driverShortName.length());
                if ((urlRemainder.length() == 0)
                        || (urlRemainder.charAt(0) == ':')
                        || (urlRemainder.charAt(0) == ' '))
                    retValue = true;
            }
            else if (alternateSyntax)
            {
                int index = urlRemainder.indexOf( ';' );

                if ( index == ( -1 ) )
                {
                    String dataSourceName = urlRemainder;
                    urlRemainder = "dataSourceName=" + dataSourceName;
                }
                else
                {
                    String dataSourceName = urlRemainder.substring( 0, index );
                    urlRemainder = "dataSourceName=" + dataSourceName + urlRemainder.substring( index );
                }

                retValue = true;
            }
        }
        return retValue;
    }

    /**
     * Three shapes are accepted: ://host[:port], parsed below; a bare ':', which is dropped; and
     * anything else, which is left unchanged for parseProperties.
     */
    protected final boolean parseHostAndPort()
    {
        boolean retValue = false;
        int firstDelim = -1;
        boolean hasPort = false;
        boolean ySeenEnd = false;
        boolean ySeenBracket = false;

        if (urlRemainder.regionMatches(true, 0, "://", 0, 3))
        {

            // We have a host. Get it from the URL.
            urlRemainder = urlRemainder.substring(3);

            // We need to support IPv6 format by checking for [] chars.
            int firstSemiColon = urlRemainder.indexOf(";");
            // With no ';', the searches for lastColon, lastBackslash and lastCloseBracket run to
            // the end of the remainder.
            int searchEnd = (firstSemiColon == -1) ? urlRemainder.length() : firstSemiColon;
            int lastColon = urlRemainder.lastIndexOf(":", searchEnd);
            int lastBackslash = urlRemainder.lastIndexOf('\\',
                    searchEnd);
            boolean ySeenBackSlash = (lastBackslash < searchEnd && lastBackslash != -1);
            int lastCloseBracket = urlRemainder.lastIndexOf(']',
                    searchEnd);

            // In an IPv6 literal such as [::1]:5000, the "]:" pair is at 4, so lastColon becomes 5
            // and 5000 is the port. Without "]:", a colon after a backslash is kept; otherwise
            // there is no port.
            if (urlRemainder.length() > 0 && urlRemainder.charAt(0) == '[')
            {
                // We have IPv6 format. Look for "]:" pattern.
                int bracketColon = urlRemainder.indexOf("]:");

                if (bracketColon != -1)
                {
                    lastColon = bracketColon + 1;
                }
                else if (ySeenBackSlash && lastColon > lastBackslash)
                {
                    // Use the last colon after the backslash.
                }
                else
                {
                    lastColon = -1;
                }
                ySeenBracket = true;
            }
            else
            {
                // find the first colon
                lastColon = urlRemainder.indexOf(":");
            }

            if (lastColon != -1)
            {
                // A colon counts as the port separator only before the first ';'. In h;a=b:c the
                // colon lies inside the properties, so ';' ends the host and no port is read.
                if (firstSemiColon == -1 || firstSemiColon > lastColon)
                {
                    firstDelim = lastColon;
                    hasPort = true;
                }
                else
                {
                    firstDelim = firstSemiColon;
                }
            }
            else
            {

                // Just find the first delimiter.
                firstDelim = urlRemainder.indexOf(";");

                // Neither ':' nor ';' follows the host, so the whole remainder is the host name
                // and nothing is left afterwards.
                if (firstDelim == -1)
                {
                    firstDelim = urlRemainder.length();
                    ySeenEnd = true;
                }
            }

            // An empty host, as in ://:5000 where the colon sits at 0, leaves the result false.
            if (firstDelim > 0)
            {
                // We have at least one character for the host
                String hostName = null;
                if (properties != null)
                {
                    hostName = urlRemainder.substring(0, firstDelim);

                    // Everything before the last '@' goes to setUser as one value, so bob@host
                    // sets user bob and serverName host.
                    int firstAtSign = hostName.lastIndexOf('@');

                    if (firstAtSign != -1)
                    {
                        String userAndPassword = hostName.substring(0, firstAtSign);

                        // Set and/or Reset user and password now.
                        properties.setUser(userAndPassword.toCharArray());

                        // Change hostname to exclude the user/password
                        hostName = hostName.substring(firstAtSign + 1, hostName.length());
                    }

                    if (ySeenBracket)
                    {
                        // For [fe80::1]\inst, the text between the brackets and the part from the
                        // backslash on are joined into fe80::1\inst. Without a backslash, only the
                        // brackets are stripped.
                        if (ySeenBackSlash)
                        {
                            // Drop the brackets and keep the part from the
                            // backslash on.
                            String hn = hostName.substring(1, lastCloseBracket);
                            hn = hn + hostName.substring(lastBackslash);
                            hostName = hn;
                        } else
                        {
                            hostName = hostName.substring(1, hostName.length() - 1);
                        }
                    }
                    properties.setConnectionProperty("serverName",
                            hostName);
                }
                // Skips the delimiter just used, ':' or ';', unless the host ran to the end.
                if (ySeenEnd)
                {
                    urlRemainder = "";
                }
                else
                {
                    urlRemainder = urlRemainder.substring(firstDelim + 1);
                }

                // The port runs to the next ';' and must be accepted by Integer.parseInt. A signed
                // value such as -1 passes, but an empty one, as in h:;x=1, or a non-numeric one
                // makes the result false.
                if (hasPort)
                {
                    // We have optional port information.
                    String portNumber = null;
                    firstSemiColon = urlRemainder.indexOf(";");

                    if (firstSemiColon == -1)
                    {
                        portNumber = urlRemainder;
                    }
                    else if (firstSemiColon > 0)
                    {
                        portNumber = urlRemainder.substring(0,
                                firstSemiColon);
                    }

                    if (portNumber != null)
                    {
                        boolean ySeenNumber = true;
                        try
                        {
                            Integer.parseInt(portNumber);
                        }
                        catch (NumberFormatException f)
                        {
                            ySeenNumber = false;
                        }

                        if (ySeenNumber)
                        {
                            retValue = true;
                            if (properties != null)
                                properties.setConnectionProperty(
                                        "portNumber", portNumber);

                            if (firstSemiColon != -1)
                                urlRemainder = urlRemainder
                                        .substring(firstSemiColon + 1);
                            else
                                urlRemainder = "";
                        }
                    }
                }
                else
                {
                    retValue = true;
                }
            }
        }
        else if (urlRemainder.length() > 0 && urlRemainder.charAt(0) == ':')
        {
            urlRemainder = urlRemainder.substring(1);
            retValue = true;
        }
        else
        {
            // An empty remainder, or the one the alternate syntax rewrote, also succeeds.
            retValue = true;
        }
        return retValue;
    }

    /**
     * Reads key=value pairs separated by ';'. Leading ';' and whitespace are skipped, and trim
     * removes the value's leading spaces, but the key keeps any space before '='. The loop stops
     * with false when a pass makes no progress.
     */
    protected boolean parseProperties()
    {
        boolean retValue = true;
        int semi;
        char charToCheck;
        int index = 0;

        while (urlRemainder.length() > 0 && retValue == true)
        {
            boolean ySeenProgress = false;

            // First eat any white space or ; characters
            for (index = 0; index < urlRemainder.length(); index++)
            {
                charToCheck = urlRemainder.charAt(index);
                if (charToCheck != ';'
                        && !Character.isWhitespace(charToCheck))
                    break;
            }

            urlRemainder = urlRemainder.substring(index);

            index = urlRemainder.indexOf("=");
            // A '=' at position 0, or none at all, means there is no key. If text remains, such as
            // a bare flag, that pass makes no progress and parsing fails.
            if (index > 0)
            {
                String key;
                String value = null;

                key = urlRemainder.substring(0, index);
                urlRemainder = urlRemainder.substring(index + 1).trim();
                if (urlRemainder.length() > 0)
                {
                    // Check for () notation
                    if (urlRemainder.charAt(0) == '(')
                    {
                        // Find the matching close parenthesis.
                        int open = 0;
                        int close = 0;
                        index = 0;
                        // Counts parentheses from the opening one until they balance.
                        // SpyAttributes=(a=1;b=2);user=u yields the value (a=1;b=2) with its inner
                        // ';' kept; if the string ends first, parsing fails.
                        do
                        {
                            if (index >= urlRemainder.length())
                                return (false);

                            charToCheck = urlRemainder.charAt(index);

                            if (charToCheck == '(')
                                open++;
                            else if (charToCheck == ')')
                                close++;

                            index++;
                        } while (close < open);
                        semi = urlRemainder.indexOf(';', index - 1);
                    }
                    else
                    {
                        semi = urlRemainder.indexOf(';');
                    }

                    if (semi == -1)
                    {
                        value = urlRemainder;
                        urlRemainder = "";
                        ySeenProgress = true;
                    }
                    else if (semi > 0)
                    {
                        value = urlRemainder.substring(0, semi);
                        urlRemainder = urlRemainder.substring(semi + 1);
                        ySeenProgress = true;
                    }
                    else if (semi == 0)
                    {
                        // An empty value, as in key=;, is skipped without setting anything.
                        urlRemainder = urlRemainder.substring(1);
                        ySeenProgress = true;
                    }

                    if ((value != null) && (properties != null))
                    {
                        // Only USER, PASSWORD and NEWPASSWORD are matched case-insensitively and
                        // sent to the char-array setters; other keys are stored as written.
                        if (key.compareToIgnoreCase("USER") == 0)
                            properties.setUser(value.toCharArray());
                        else if (key.compareToIgnoreCase("PASSWORD") == 0)
                            properties.setPassword(value.toCharArray());
                        else if (key.compareToIgnoreCase("NEWPASSWORD") == 0)
                            properties.setNewPassword(value.toCharArray());
                        else
                            properties.setConnectionProperty(key, value);
                    }
                }
                else
                {
                    // key= at the very end counts as progress and sets nothing.
                    ySeenProgress = true;
                }
            }
            // An empty remainder also ends the loop successfully, which covers a trailing ';' and
            // trailing spaces.
            retValue = ySeenProgress || urlRemainder.length() == 0;
        } // while
        return retValue;
    }
}
