package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * URLParser is responsible for parsing JDBC URLs.
*/
public interface BaseURLParser
{
   static final String footprint = "$Revision$";
   /**
    * Parses the URL.
    * @param shortName the short name of the driver to load ie "informix"
    * "db2"
    * @param url the uniform resource locator to parse for properties.
    * @param props the connection or driver properties to fill in or null.
    *              If null we should not error because the property had no value.
    * @return true if successful (connection properties were filled) false
    * otherwise.
    */
   public boolean parse(String shortName, String url, ConnectionProperties props)
      throws SQLException;
}
