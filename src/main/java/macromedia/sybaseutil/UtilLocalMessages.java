/*
 * Looks up message text for an error code in a ResourceBundle, using the decimal code as the key.
 */
package macromedia.sybaseutil;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
* Wrapper that provides locale-specific error message translation.
*/
public class UtilLocalMessages {

    private static String footprint="$Revision$";
    protected ResourceBundle bundle;

    public UtilLocalMessages() {
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }
    
    /**
     * setBundle must be called first. Example: code 1005 looks up key "1005"; a missing key raises
     * MissingResourceException.
     */
    public String getMessage(int errorCode, String[] args) 
	throws MissingResourceException
    {
	return bundle.getString(Integer.toString(errorCode));
    }
}// end of UtilLocalMessages
