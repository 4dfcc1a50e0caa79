package macromedia.sybaseutil;

import java.security.Provider;

/**
 * A security provider that provides access to keystore providers
 * 
 */
public class DdProvider extends Provider
{
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
    protected DdProvider()
    {
    	// Constructor init for this provider
    	super("DDPKIProvider", 1.0, "Example PKI Provider for PCKS12 keystores");
    	
    	String sJavaVendor = System.getProperty("java.vendor");
    	// The vendor test is a substring match on IBM. A null or blank property selects the
    	// non-IBM mappings.
    	boolean bIsIBM = ((sJavaVendor != null) 
    			           && (!sJavaVendor.trim().equals("")) 
    			           && (sJavaVendor.contains("IBM")));
    	if (bIsIBM)
    	{
    		// If this is not Java 1.6 or 1.7, use the PKCS12 keystore provider for IBM Java
    		if (!isLegacyJava())
    		{
    	        // On IBM Java whose version counts as legacy, no PKCS12 mapping is registered,
    	        // only SSO.
    	        put("KeyStore.PKCS12", "macromedia.sybaseutil.DDPKCS12KeyStoreProviderIBM");
    		}
    		
    		// In all cases, access IBM's implementation of the Oracle SSO keystore
            put("KeyStore.SSO", "macromedia.sybaseutil.DDOraSSOWalletKeystoreProviderIBM");
    	}
    	else
    	{
            // Otherwise, use the regular implementations of these keystore classes
	        put("KeyStore.PKCS12", "macromedia.sybaseutil.DDPKCS12KeyStoreProvider");
            put("KeyStore.SSO", "macromedia.sybaseutil.DDOraSSOWalletKeystoreProvider");
    	}
    }
    
    /**
     * @return  True if Java version is legacy Java (1.6 or 1.7), false otherwise
     */
    private final boolean isLegacyJava()
    {
    	boolean bIsLegacy = false;
    	
    	String sJavaVersion = System.getProperty("java.version");
    	if (sJavaVersion != null && (!sJavaVersion.trim().equals("")))
    	{    
    		// This is a substring match, so any version string containing 1.6 or 1.7 counts as
    		// legacy.
    		if ( (sJavaVersion.contains("1.6")) || (sJavaVersion.contains("1.7")) )
    		{
    			bIsLegacy = true;
    		}
    	}
    	
    	return bIsLegacy;
    }
}
