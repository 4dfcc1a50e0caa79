package macromedia.jdbc.sybasebase;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import macromedia.sybaseutil.ByteUtil;
import macromedia.sybaseutil.DebugLog;
import macromedia.sybaseutil.UtilCipher;
import macromedia.sybaseutil.RandomFactory;

/**
 * Contains all the properties relative to the connection.
 *
 * <p>
 * User names and passwords are only kept in scrambled form. Protocol trace
 * settings (DDTDBG.*) are also read from a ddtdbg_attr.properties file and
 * from the system properties.
 * </p>
 */
public class ConnectionProperties extends Properties
	implements Cloneable, UtilCipher {

	private static String footprint =
		"$Revision$";

	private static final long serialVersionUID = 1L;

	// Is this object initialized?
	private boolean initialized;

	// We keep encrypted (scrambled) copies of the passwords and such in case a
	// user queries these, and for the same reason we set the actual property
	// to an empty string.
	private char[] encryptedPassword;
	private char[] encryptedNewPassword;
	private char[] encryptedUser;
	private char[] encryptedProxyUser;
	private char[] encryptedProxyPassword;

	// The actual bytes that make up the key.
	private static byte[] scrambleKey;

	private static boolean useAes = false;
	private static AesCipher aesCipher;

	private String randomGenerator;
	private String secureRandomAlgorithm;

	/**
	 * Both constructors write the static useAes flag, so the last constructor called chooses XOR
	 * or AES for every instance in the process. A value scrambled under one mode cannot be read
	 * back under the other.
	 */
	public ConnectionProperties() {
		// constructor is defaulted to use the old scrambling technique
		ConnectionProperties.useAes = false;
	}

	public ConnectionProperties(boolean useAes) {
		ConnectionProperties.useAes = useAes;
	}

	public ConnectionProperties(Properties initial) {
		this();
		loadProperties(initial);
	}

	public Properties asProperties() {
		return this;
	}

	public boolean isProtocolTraceEnabled() {
		String attrValue = getPropertyValue("DDTDBG.PROTOCOLTRACEENABLE");
		if (attrValue != null && attrValue.equalsIgnoreCase("true")) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Shallow clone from Properties. The scrambled char arrays are shared with the copy, but each
	 * setter replaces its array rather than changing it, so the two objects stay independent.
	 */
	public ConnectionProperties duplicate() {
		return (ConnectionProperties)super.clone();
	}

	//------------------- Property handlers ---------------------------
	/**
		Explicitly sets token/value connection property.

		@param propertyID	property identifier (prop name)
		@param value property value
	*/
	public void setConnectionProperty( String propertyID, String value ) {
		// A null value or name is ignored, so this method never removes a property. Only the typed
		// setters can clear one.
		if (value == null) {
			return;
		}
		else if (null == propertyID) {
			return;
		}

		// Normalize the property
		value = value.trim();
		// Normalize the property name to upper case
		propertyID = propertyID.toUpperCase().trim();

		//check to see if modifying user or password properties
		if ( ( propertyID.equals( "PASSWORD" ) ) ) {
			setPassword( value.toCharArray() );
		}
		else if ( ( propertyID.equals( "NEWPASSWORD" ) ) ) {
			setNewPassword( value.toCharArray() );
		}
		else if ( ( propertyID.equals( "USER" ) ) ) {
			setUser( value.toCharArray() );
		}
		else if ( (propertyID.equals("PROXYUSER"))) {
			setProxyUser( value.toCharArray() );
		}
		else if ( (propertyID.equals("PROXYPASSWORD"))) {
			setProxyPassword( value.toCharArray() );
		}
		else if ( propertyID.equals( "DATABASE" ) ) {
			//check if property value is text style, using curly braces
			if ( value.startsWith( "{" ) && value.endsWith( "}" ) ) {
				value = value.substring( 1, value.length() - 1 );
			}
			super.put( "DATABASENAME", value );
		}
		else {
			//check if property value is text style, using curly braces
			if ( value.startsWith( "{" ) && value.endsWith( "}" ) ) {
				value = value.substring( 1, value.length() - 1 );
			}

			super.put( propertyID, value );
			// Keep the scrambler's random settings in sync.
			if (propertyID.equals( "RANDOMGENERATOR")) {
				setRandomGenerator(value);
			}
			else if(propertyID.equals("SECURERANDOMALGORITHM")) {
				setSecureRandomAlgorithm(value);
			}
		}
	}

	/**
		Method to get the value of a property.  Certain properties are not available for
		the public.

		@param name	     property name

		@return property value (String)
	*/
	public String getPropertyValue( String name ) {
		// The first lookup pulls in the attribute file and system properties. Trace settings can
		// therefore override values set before it.
		if ( !initialized ) {
			initializeSettings();
		}
		name = name.toUpperCase();

		// Credential keys return a fixed message, never the stored value. Callers must use the
		// matching getter.
		if (name.compareTo("PASSWORD") == 0)
			return new String(
				"Clear text passwords not allowed.  Use getPassword()");

		if (name.compareTo("NEWPASSWORD") == 0)
			return new String(
				"Clear text passwords not allowed.  Use getNewPassword()");

		if (name.compareTo("USER") == 0)
			return new String(
				"Clear text user names not allowed.  Use getUser()");

		if (name.equals("PROXYUSER"))
			return "Clear text user names not allowed. Use getProxyUser()";

		if (name.equals("PROXYPASSWORD"))
			return "Clear text passwords not allowed. Use getProxyPassword()";

		Object prop = super.get(name);
		return prop == null ? null : prop.toString();
	}

	/**
		Gets a connection property; the name is looked up in upper case.

		@param propertyID property identifier (prop name)

		@return property value (String)
	*/
	public String getProperty( String propertyID ) {
		// Names are upper-cased before lookup, matching how setConnectionProperty stores them.
		propertyID = propertyID.toUpperCase();
		return super.getProperty( propertyID );
	}

	/**
		Gets a connection property; the name is looked up in upper case.

		@param propertyID		property identifier (prop name)
		@param defaultValue		default value to be used with property

		@return property value (String)
	*/
	public String getProperty( String propertyID, String defaultValue ) {
		propertyID = propertyID.toUpperCase();
		return super.getProperty( propertyID, defaultValue );
	}

	/**
	 * A null argument removes the password. Any other value leaves an empty marker under PASSWORD
	 * and keeps only the scrambled copy.
	 */
	public void setPassword(char[] password) {
		if (password == null) {
			super.remove("PASSWORD");
			encryptedPassword = null;
		}
		else {
			// Set a key in the property list to make other internal code happy.
			super.put("PASSWORD", "");
			// Trims whitespace and then one pair of outer braces: " {pw} " becomes "pw".
			password = normalizeValue(password);
			encryptedPassword = scramble(password, getRandomGenerator(), getSecureRandomAlgorithm());
		}
	}

	/**
	 * Has a password been defined by the user?
	 * 
	 * @return True if the user specified a password, false otherwise.
	 */
	public boolean hasPassword() {
		return encryptedPassword != null;
	}

	/**
		Explicitly gets token/value connection password property.

		@return property password as char[].
	*/
	public char[] getPassword2() {
		if (encryptedPassword == null)
			return null;
		return unscramble(encryptedPassword, getRandomGenerator(), getSecureRandomAlgorithm());
	}

	public void setNewPassword(char[] password) {
		if (password == null) {
			super.remove("NEWPASSWORD");
			encryptedNewPassword = null;
		}
		else {
			// Set a key in the property list to make other internal code happy.
			super.put("NEWPASSWORD", "");
			password = normalizeValue(password);
			encryptedNewPassword = scramble(password, getRandomGenerator(), getSecureRandomAlgorithm());
		}
	}

	/**
	 * Unlike hasPassword, an empty scrambled value counts as not set here.
	 */
	public boolean hasNewPassword() {
		return (
			encryptedNewPassword != null && encryptedNewPassword.length != 0)
			? true
			: false;
	}

	public char[] getNewPassword2() {
		if (encryptedNewPassword == null)
			return null;
		return unscramble(encryptedNewPassword, getRandomGenerator(), getSecureRandomAlgorithm());
	}

	public char[] getUser2() {
		if (encryptedUser == null)
			return null;
		return unscramble(encryptedUser, getRandomGenerator(), getSecureRandomAlgorithm());
	}

	public void setUser(char[] user) {
		if (user == null) {
			super.remove("USER");
			encryptedUser = null;
		}
		else {
			// Set a key in the property list to make other internal code happy.
			super.put("USER", "");
			user = normalizeValue(user);
			encryptedUser = scramble(user, getRandomGenerator(), getSecureRandomAlgorithm());
		}
	}

	public char[] getProxyUser2() {
		if (encryptedProxyUser == null)
			return null;
		// Proxy values read the fields directly. This gives the same result as calling the
		// getters.
		return unscramble(encryptedProxyUser, randomGenerator, secureRandomAlgorithm);
	}

	public void setProxyUser(char[] proxyUser) {
		if (proxyUser == null) {
			super.remove("PROXYUSER");
			encryptedProxyUser = null;
		}
		else {
			// Set a key in the property list to make other internal code happy.
			super.put("PROXYUSER", "");
			proxyUser = normalizeValue(proxyUser);
			encryptedProxyUser = scramble(proxyUser, randomGenerator, secureRandomAlgorithm);
		}
	}

	public char[] getProxyPassword2() {
		if (encryptedProxyPassword == null)
			return null;
		return unscramble(encryptedProxyPassword, randomGenerator, secureRandomAlgorithm);
	}

	public void setProxyPassword(char[] proxyPassword) {
		if (proxyPassword == null) {
			super.remove("PROXYPASSWORD");
			encryptedProxyPassword = null;
		}
		else {
			// Set a key in the property list to make other internal code happy.
			super.put("PROXYPASSWORD", "");
			proxyPassword = normalizeValue(proxyPassword);
			encryptedProxyPassword = scramble(proxyPassword, randomGenerator, secureRandomAlgorithm);
		}
	}

	public void setRandomGenerator(String randomGenerator) {
		this.randomGenerator = randomGenerator;
	}

	public String getRandomGenerator() {
		return randomGenerator;
	}

	public void setSecureRandomAlgorithm(String secureRandomAlgorithm) {
		this.secureRandomAlgorithm = secureRandomAlgorithm;
	}

	public String getSecureRandomAlgorithm() {
		return secureRandomAlgorithm;
	}

	public boolean hasUser() {
		return encryptedUser != null;
	}

	/**
	 * Applies the default values to all connection properties that were not
	 * already set by the user.
	 */
	public void applyDefaults(DriverProperties driverProps) {
		// Defaults apply only where nothing is set yet. Credentials are checked through their
		// has-methods, because their table entries hold only an empty marker.
		int i, size = driverProps.size();
		for (i = 0; i < size; i++) {
			DriverPropertyInfo propInfo = driverProps.getPropertyAt(i);
			String key = propInfo.name.toUpperCase();
			if (key.compareTo("PASSWORD") == 0) {
				// However, we can "set" the password via an intermediate value
				if (!this.hasPassword())
					this.setPassword(propInfo.value.toCharArray());
			}
			else
				if (key.compareTo("NEWPASSWORD") == 0) {
					// However, we can "set" the new password via an intermediate value
					if (!this.hasNewPassword())
						this.setNewPassword(propInfo.value.toCharArray());
				}
				else
					if (key.compareTo("USER") == 0) {
						// However, we can "set" the user via an intermediate value
						if (!this.hasUser())
							this.setUser(propInfo.value.toCharArray());
					}
					else if (super.get(key) == null)
						this.setConnectionProperty(key, propInfo.value);
		}
	}

	/**
	 * Checks that required properties are set and that values are among the
	 * allowed choices.
	 */
	public void validate(DriverProperties driverProps, ExceptionFactory ef)
		throws SQLException {

		int i, size = driverProps.size();
		for (i = 0; i < size; i++) {
			DriverPropertyInfo propInfo = driverProps.getPropertyAt(i);
			String key = propInfo.name;

			// A required property fails if it is missing. For non-credential properties, an empty
			// string also fails.
			if (propInfo.required) {
				if (key.compareToIgnoreCase("USER") == 0) {
					if (!this.hasUser())
						throw ef.createWithArgsState(
							6097,
							new String[] { propInfo.name },
							"08001");
				}
				else
					if (key.compareToIgnoreCase("PASSWORD") == 0) {
						if (!this.hasPassword())
							throw ef.createWithArgsState(
								6097,
								new String[] { propInfo.name },
								"08001");
					}
					else
						if (key.compareToIgnoreCase("NEWPASSWORD") == 0) {
							if (!this.hasNewPassword())
								throw ef.createWithArgsState(
									6097,
									new String[] { propInfo.name },
									"08001");
						}
						else {
							String propValue = this.getPropertyValue(propInfo.name);
							if (propValue == null || propValue.length() == 0)
								throw ef.createWithArgsState(
									6097,
									new String[] { propInfo.name },
									"08001");
						}
			}

			// A value is either one choice or a list "(a, b)". Each list item is trimmed and
			// compared without regard to case.
			if (propInfo.choices != null) {
				String propValue = this.getPropertyValue(propInfo.name);
				if (propValue != null) {
					propValue = propValue.trim();

					// Test the simple (single value) case...
					if (propValue.length() < 2
						|| !((propValue.charAt(0) == '(')
							&& (propValue.charAt(propValue.length() - 1) == ')'))) {
						int k;
						boolean found = false;
						for (k = 0; k < propInfo.choices.length; k++) {
							if (propInfo.choices[k].compareToIgnoreCase(propValue)
								== 0) {
								found = true;
								break;
							}
						}
						if (!found) {
							throw ef.createWithArgsState(
								6103,
								new String[] { propInfo.name + "=" + propValue },
								"08001");
						}
						continue;
					}
					propValue =
						propValue.substring(1, propValue.length() - 1);

					// Walks the list one comma at a time. For "a,b", item "a" is at 0..1 and "b"
					// is at 2..end; the loop ends when no comma is left.
					int last = -1, next;
					do {
						next = propValue.indexOf(',', last + 1);
						String tmp;
						if (next == -1)
							tmp = propValue.substring(last + 1).trim();
						else
							tmp = propValue.substring(last + 1, next).trim();
						boolean found = false;
						int k;
						for (k = 0; k < propInfo.choices.length; k++) {
							if (propInfo.choices[k].compareToIgnoreCase(tmp) == 0) {
								found = true;
								break;
							}
						}
						if (!found)
							throw ef.createWithArgsState(
								6193,
								new String[] { tmp, propInfo.name },
								"08001");
						last = next;
					}
					while (next != -1);
				}
			}
		}
	}

	public void loadProperties(Properties props) {
		String key;
		Enumeration e = props.propertyNames();
		while (e.hasMoreElements()) {
			key = (String)e.nextElement();
			Object val = props.get(key);
			if (val == null)
				val = props.getProperty(key);
			if (val == null)
				continue;

            // If the key is of type GSSPluginObject, we need to set it as an object
            if(key.equalsIgnoreCase("GSSPLUGINOBJECT")) {
                put("GSSPLUGINOBJECT", val);
                continue;  
            }
			
			String strval = val.toString();

			// skip spy attributes
			if (!key.equalsIgnoreCase("SPYATTRIBUTES"))
				this.setConnectionProperty(key, strval);
		}
	}

	/**
		Loads the attribute file and the trace related system properties.
		Called once, on the first property lookup.
	*/
	private final void initializeSettings() {
		// The flag is set before loading. The loaders call setConnectionProperty, which does not
		// trigger this method again.
		initialized = true;

		// Load the attribute file and save the connection properties.
		loadAttributeFile();
		// Get system properties.
		loadSystemProperties();
	}

	/**
		Loads the attribute properties file that you can package with your
		application.  Only the DDTDBG properties in it are applied.
	*/
	private final void loadAttributeFile() {
		String path = getConfigDirectory();
		Properties props = new Properties();
		// A missing or unreadable file is not an error; loading simply stops.
		java.io.FileInputStream in = null;
		try {
			in = new java.io.FileInputStream(
					path + java.io.File.separator + "ddtdbg_attr.properties");
			props.load(in);
		}
		catch (Exception e) {
			// Don't worry about errors here.  The defaults are used.
			return;
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (java.io.IOException e) {
				}
			}
		}

		loadTraceProperties(props);
	}

		/**
		 * Load system properties
		 */
		private final void loadSystemProperties() {
			Properties sysProperties = null;

			PrivilegedAction action =
				new PrivilegedAction() {
				public Object run() {
						// System Properties
					String propValue = null;
					// If the security manager denies reading all system properties, each trace key
					// is read on its own. The upper-case name is tried first, then the mixed-case
					// name.
					try {
						return System.getProperties();
						}
					catch (java.security.AccessControlException e) {
							// cannot get all system properties, so get the trace related properties
						Properties traceProperties = new Properties();

							// check for proper constant associated with each property name,
							// then camel case associated with each property name

						// DDTDBG Protocol Trace Enable 
						try {
							propValue = System.getProperty("DDTDBG.PROTOCOLTRACEENABLE");
						} catch (java.security.AccessControlException ace) {}
						if (propValue == null) {
							try {
								propValue = System.getProperty("ddtdbg.ProtocolTraceEnable");
							} catch (java.security.AccessControlException ace) {}
						}
						if (propValue != null) {
							traceProperties.put("DDTDBG.PROTOCOLTRACEENABLE", propValue);
							propValue = null;
						}

						// DDTDBG Protocol Trace Location
						try {
							propValue = System.getProperty("DDTDBG.PROTOCOLTRACELOCATION");
						} catch (java.security.AccessControlException ace) {}
						if (propValue == null) {
							try {
								propValue = System.getProperty("ddtdbg.ProtocolTraceLocation");
							} catch (java.security.AccessControlException ace) {}
						}
						if (propValue != null) {
							traceProperties.put("DDTDBG.PROTOCOLTRACELOCATION", propValue);
							propValue = null;
						}

						// DDTDBG Protocol Trace Prefix
						try {
							propValue = System.getProperty("DDTDBG.PROTOCOLTRACEPREFIX");
						} catch (java.security.AccessControlException ace) {}
						if (propValue == null) {
							try {
								propValue = System.getProperty("ddtdbg.ProtocolTracePrefix");
							} catch (java.security.AccessControlException ace) {}
						}
						if (propValue != null) {
							traceProperties.put("DDTDBG.PROTOCOLTRACEPREFIX", propValue);
							propValue = null;
						}

						// DDTDBG Protocol Trace Show Time
						try {
							propValue = System.getProperty("DDTDBG.PROTOCOLTRACESHOWTIME");
						} catch (java.security.AccessControlException ace) {}
						if (propValue == null) {
							try {
								propValue = System.getProperty("ddtdbg.ProtocolTraceShowTime");
							} catch (java.security.AccessControlException ace) {}
						}
						if (propValue != null) {
							traceProperties.put("DDTDBG.PROTOCOLTRACESHOWTIME", propValue);
							propValue = null;
						}

						// DDTDBG Protocol Trace Max Bytes
						try {
							propValue = System.getProperty("DDTDBG.PROTOCOLTRACEMAXBYTES");
						} catch (java.security.AccessControlException ace) {}
						if (propValue == null) {
							try {
								propValue = System.getProperty("ddtdbg.ProtocolTraceMaxBytes");
							} catch (java.security.AccessControlException ace) {}
						}
						if (propValue != null) {
							traceProperties.put("DDTDBG.PROTOCOLTRACEMAXBYTES", propValue);
							propValue = null;
						}

						// DDTDBG Protocol Trace Max Line
						try {
							propValue = System.getProperty("DDTDBG.PROTOCOLTRACEMAXLINE");
						} catch (java.security.AccessControlException ace) {}
						if (propValue == null) {
							try {
								propValue = System.getProperty("ddtdbg.ProtocolTraceMaxLine");
							} catch (java.security.AccessControlException ace) {}
						}
						if (propValue != null) {
							traceProperties.put("DDTDBG.PROTOCOLTRACEMAXLINE", propValue);
							propValue = null;
						}

						// DDTDBG Protocol Trace EBCDIC
						try {
							propValue = System.getProperty("DDTDBG.PROTOCOLTRACEEBCDIC");
						} catch (java.security.AccessControlException ace) {}
						if (propValue == null) {
							try {
								propValue = System.getProperty("ddtdbg.ProtocolTraceEBCDIC");
							} catch (java.security.AccessControlException ace) {}
						}
						if (propValue != null) {
							traceProperties.put("DDTDBG.PROTOCOLTRACEEBCDIC", propValue);
							propValue = null;
						}

						// DDTDBG Protocol Trace Scope
						try {
							propValue = System.getProperty("DDTDBG.PROTOCOLTRACESCOPE");
						} catch (java.security.AccessControlException ace) {}
						if (propValue == null) {
							try {
								propValue = System.getProperty("ddtdbg.ProtocolTraceScope");
							} catch (java.security.AccessControlException ace) {}
						}
						if (propValue != null) {
							traceProperties.put("DDTDBG.PROTOCOLTRACESCOPE", propValue);
							propValue = null;
						}

						// DDTDBG Protocol Trace Scope Exit
						try {
							propValue = System.getProperty("DDTDBG.PROTOCOLTRACESCOPEEXIT");
						} catch (java.security.AccessControlException ace) {}
						if (propValue == null) {
							try {
								propValue = System.getProperty("ddtdbg.ProtocolTraceScopeExit");
							} catch (java.security.AccessControlException ace) {}
						}
						if (propValue != null) {
							traceProperties.put("DDTDBG.PROTOCOLTRACESCOPEEXIT", propValue);
							propValue = null;
						}

						// DDTDBG Protocol Trace File
						try {
							propValue = System.getProperty("DDTDBG.PROTOCOLTRACEFILE");
						} catch (java.security.AccessControlException ace) {} 
						if (propValue == null) {
							try {
								propValue = System.getProperty("ddtdbg.ProtocolTraceFile");
							} catch (java.security.AccessControlException ace) {}
						}
						if (propValue != null) {
							traceProperties.put("DDTDBG.PROTOCOLTRACEFILE", propValue);
							propValue = null;
						}

						// Returns null when nothing was readable, so the caller skips loading.
						if (traceProperties.isEmpty()) {
							return null;
						}
						else {
							return traceProperties;
						}
					}
				}
				};

			// Any failure here leaves the trace settings unchanged.
			try {
				sysProperties = (Properties)AccessController.doPrivileged(action);
			}
			catch (Exception e) {
				//Ignore this
			}

			if (sysProperties != null)
				loadTraceProperties(sysProperties);
		}

       	
		private final void loadTraceProperties(Properties props) {
			String key;
			Enumeration e = props.propertyNames();
			while (e.hasMoreElements()) {
				key = (String)e.nextElement();
				// Only keys starting with DDTDBG. are taken, compared without regard to case.
				if (key.toUpperCase().startsWith("DDTDBG.")) {
					this.setConnectionProperty(key, props.getProperty(key));
				}
			}
		}

		/**
	* getConfigDirectory finds out the path containing the configuration files:
	*
	*  -		 If the JDBC driver is in a JAR file, the JAR directory path
	*			 is returned
	*  -		 If the driver is in class files, the path (under the classes
	*			 folder) of this class's package is returned.
	*
	*			 On Windows, it assumes that the first character in the path name
	*			 is a drive letter, and strips off the leading '/'.
	*/
	static String getConfigDirectory() {
		String path = null;

    PrivilegedAction action =
      new PrivilegedAction() {
        public Object run() {
				java.net.URL location =
          getClass().getProtectionDomain().getCodeSource().getLocation();
				String path;
				try {
					path = location.toURI().getPath();
				}
				catch (java.net.URISyntaxException e) {
					path = location.getPath();
				}

				boolean isJar = false;
				int pathLen = path.length();
				// Only a path ending in ".jar" (any case) is treated as a JAR. Longer than 4
				// characters is needed to hold the suffix.
				if (pathLen > 4)
					isJar =
						((path.substring(pathLen - 4, pathLen)).equalsIgnoreCase(
							".jar"));

				int leadSlash = 0; // should leading '/' be stripped?
				// On Windows, the URL path looks like "/C:/dir/". Dropping the first character
				// gives "C:/dir/".
				if (System.getProperty("os.name").indexOf("Windows") != -1)
					// If 'Windows', assume path name begins with a drive letter, not a '/'.
					leadSlash = 1;

				int endPath = pathLen;
				if (isJar) {
					// Doesn't matter what's in the JAR, we want its path:
					endPath = path.lastIndexOf('/') + 1;
				}
				path = path.substring(leadSlash, endPath);

				if (!isJar) {
					// Need to build the full path from the package name:
					String packageName = getClass().getPackage().getName();
					path = path + packageName.replace('.', '/');
				}
				return path;
			}
    };

    // Any failure, including a missing code source, gives null. The caller then builds a path
    // starting with "null".
    try {
      path = (String) AccessController.doPrivileged(action);
		}
		catch (Throwable t) {
			path = null;
		}
		return path;
	}

	// ------------------------ XOR SCRAMBLING ----------------------

	private static synchronized void seedScrambler(String randomGenerator, String secureRandomAlgorithm) {
		// Set up the key first
		if (scrambleKey == null) {
			Random rand;
			rand = RandomFactory.create( randomGenerator, secureRandomAlgorithm);
			// The XOR key has 128 bytes. AES uses only its first 16 bytes.
			scrambleKey = new byte[128];
			rand.nextBytes(scrambleKey);
		}
		if (ConnectionProperties.useAes) {
			if (ConnectionProperties.aesCipher == null) {
				ConnectionProperties.aesCipher = new AesCipher(ConnectionProperties.scrambleKey);
			}
		}
	}

	/**
		Scrambles the value with the process-wide key (XOR, or AES when enabled).
	*/
	public static char[] scramble( char[] value, String randomGenerator, String secureRandomAlgorithm) {
		// Make sure we are initialized
		seedScrambler(randomGenerator, secureRandomAlgorithm);

		if (ConnectionProperties.useAes) {
			return ConnectionProperties.aesCipher.encrypt(value);
		}

		// One key byte is inserted after every 6 value chars, at index 1, 8, 15 and so on. For a
		// length of 7 the result has 7+1+1=9 chars, and indexes 1 and 8 are filler. Values of
		// length 0 or 1 get no filler.
		char[] fluffy;
		if (value.length <= 1)
			fluffy = new char[value.length];
		else //size = value.length + 1 + (value.length - 1) / 6
			fluffy = new char[value.length + 1 + ((value.length - 1) / 6)];
		byte keyChar;
		int cntValue = 0;
		for (int nn = 0; nn < fluffy.length; nn++) {
			// The key repeats every 128 positions.
			keyChar = scrambleKey[nn % scrambleKey.length];
			if (nn % 7 == 1)
				fluffy[nn] = (char)keyChar;
			else
				fluffy[nn] = (char)(value[cntValue++] ^ keyChar);
		}
		return fluffy;
	}

	/**
		Reverses {@link #scramble}.
	*/
	public static char[] unscramble( char[] fluffy, String randomGenerator, String secureRandomAlgorithm) {
		// Make sure we are initialized
		seedScrambler(randomGenerator, secureRandomAlgorithm);

		if (ConnectionProperties.useAes) {
			return ConnectionProperties.aesCipher.decrypt(fluffy);
		}

		char[] value;
		// This is the inverse size. For 9 chars, 9-1-(7/7)=7 values. It must stay in step with the
		// layout in scramble.
		if (fluffy.length <= 1)
			value = new char[fluffy.length];
		else // size = fluffy.length - 1 - (fluffy.length - 2) / 7
			value =
				new char[fluffy.length - 1 - ((fluffy.length - 2) / 7)];
		byte keyChar;
		int cntValue = 0;
		for (int indx = 0; indx < fluffy.length; indx++) {
			keyChar = scrambleKey[indx % scrambleKey.length];
			// Skips the inserted key bytes at index 1, 8, 15 and so on.
			if (indx % 7 == 1)
				continue;
			value[cntValue++] = (char)(fluffy[indx] ^ keyChar);
		}
		return value;
	}

	/**
	 * Removes leading and trailing whitespace from the password and user name.
	 * It inspects for and strips leading and trailing braces, but it will not
	 * strip other braces inline.
	 * 
	 * @param value the raw value
	 * @return the normalized value
	 */
	private final char[] normalizeValue(char[] value) {
		// With all-whitespace input, start reaches len and the second loop does not run. The
		// result is then an empty array.
		char[] start_end = null;
		int i;
		int len = value.length;
		int start = 0;
		int end;

		//set pointer to the beginning of value,
		//while the pointer is a whitespace char
		//move the pointer over
		for (i = 0;
			i < len && Character.isWhitespace(value[i++]);
			start++)
			;

		//set pointer to end of value
		//while the pointer is a whitespace char
		//move the pointer over
		for (end = 0, i = len - 1; i >= start && Character.isWhitespace(value[i--]); end++)
			;

		// test to see if anything changed
		if ((start + end) == 0) {
			return stripBraces(value);
		}

		// Make the normalized char array, w/o the whitespace
		start_end = new char[len - start - end];

		// copy all chars between starting and ending whitespace chars
		for (i = 0; i < start_end.length; i++)
			start_end[i] = value[start + i];

		return stripBraces(start_end);
	}

	private final char[] stripBraces(char[] voo) {
		// See if the first character is an opening brace.
		int len = voo.length;
		// A single "{" matches both ends when len is 1. The array "{}" becomes empty.
		if (len > 0
			&& voo[0] == '{'
			&& voo[len - 1] == '}') {
			// Valid container chars found. Strip them off.
			char[] tmp = new char[len - 2];
			int x;
			for (x = 1; x < len - 1; x++)
				tmp[x - 1] = voo[x];
			voo = tmp;
		}
		return voo;
		}

	/**
	 * Inner class to handle all AES crypto actions.
	 * 
	 */
	private static class AesCipher {
		private byte[] iv = new byte[16];
		private byte[] keyBytes = new byte[16];

		private SecretKey secretKey;
		private Cipher cipher;
		private IvParameterSpec ivSpec;

		AesCipher(byte[] key) {
			try {
				// The key is the first 16 bytes of the shared 128-byte scramble key.
				System.arraycopy(key, 0, keyBytes, 0, keyBytes.length);
				this.ivSpec = new IvParameterSpec(iv);

				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			}
			catch (Exception e) {
				DebugLog.log(e.toString(), true);
			}
		}
		
		/**
		 * Encrypts the given character array using 128-bit AES in CBC mode
		 * with padding.
		 *  
		 * @param value
		 *            The plain text character array.
		 * @return The cipher text, two bytes packed into each char.
		 */
		public synchronized char[] encrypt(char[] value) {
			try {
				// Setup the AES key.
				secretKey = new SecretKeySpec(keyBytes, "AES");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
	
				byte[] byteValue = ByteUtil.charsToBytes(value, 0, value.length);
				byte[] result = cipher.doFinal(byteValue);
				
				// The cipher output is repacked two bytes per char. PKCS5 output is a multiple of
				// 16 bytes, so the division is exact.
				char[] fluffy = new char[result.length / 2];
				ByteUtil.copyBytesToChars(result, 0, fluffy, 0, result.length);
				
				return fluffy;
			}
			catch (Exception e) {
				// Log the failure and return null.
				DebugLog.log(e.toString(), true);
				// Returns null on any failure, so callers can receive null from scramble.
				return null;
			}
		}

		/**
		 * Decrypts same 128-bit AES in CBC mode with padding.
		 *
		 * @param value
		 *            The cipher text, two bytes packed into each char.
		 * @return plain text character array.
		 */
		public synchronized char[] decrypt(char[] value) {
			try {
				cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
	
				byte[] byteValue = ByteUtil.charsToBytes(value, 0, value.length);
				byte[] result = cipher.doFinal(byteValue);
				
				char[] fluffy = new char[result.length / 2];
				ByteUtil.copyBytesToChars(result, 0, fluffy, 0, result.length);
				
				return fluffy;
			}
			catch (Exception e) {
				// Log the failure and return null.
				DebugLog.log(e.toString(), true);
				return null;
			}
		}
	}
}
