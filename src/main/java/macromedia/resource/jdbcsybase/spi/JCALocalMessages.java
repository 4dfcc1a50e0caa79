package macromedia.resource.jdbcsybase.spi;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * JCALocalMessages contains the exception error message numbers for the JCA resource
 * adapter and looks up their text in a resource bundle.
 */
public class JCALocalMessages {
  //-----------------------------------------------------------------------------
  // Begin list of constant definitions

    public final static int GENERIC_CONNECTOR_ERROR        = 4301;
    /**
     * Message numbers run 4301 to 4313 and double as the bundle keys, for example key "4310".
     */
    public final static int ERR_JDBC_DATASOURCE_CONFIG     = 4302;
    public final static int ERR_NO_DATASOURCE              = 4303;
    public final static int ERR_INVALID_PHYS_CONNECT       = 4304;
    public final static int ERR_REAUTH_NOT_SUPPORTED       = 4305;
    public final static int ERR_INVALID_CONNECT_HDL        = 4306;
    public final static int ERR_FETCH_LCL_TRANS            = 4307;
    public final static int ERR_FETCH_METDATA              = 4308;
    public final static int ERR_OBJECT_CLOSED              = 4309;
    public final static int ERR_CONNECTION_FACTORY_INVALID = 4310;
    public final static int ERR_MAN_CON_FACTORY_INVALID    = 4311;
    public final static int ERR_NO_XA_RESOURCE             = 4312;
    public final static int ERR_UNSUPPORTED_METHOD         = 4313;

  // End of list of constant definitions
  //-----------------------------------------------------------------------------
  private static String footprint = "$Revision$";

  // The exception messages for this class
  protected ResourceBundle  messages;

	/**
	 * Must be called before getString, or the lookup throws a NullPointerException.
	 */
	public void setResourceBundle(ResourceBundle rs) {
		messages = rs;
	}

  /**
   * Get message string from the bundle
   */

    public String getString(int messageNum, String[] args)
	throws MissingResourceException {
      
		// The args are ignored: the text comes back without substitution. A missing key throws
		// MissingResourceException.
		return messages.getString(Integer.toString(messageNum));
    }

}
