package macromedia.resource.jdbcsybase.spi;

import javax.resource.spi.ConnectionRequestInfo;

import macromedia.sybaseutil.AesStringCipher;

/**
 * JCAConnectionRequestInfo is the user security info for creating new physical connections.
 * It contains the database username and password.
 */
public class JCAConnectionRequestInfo implements ConnectionRequestInfo
{
  private static String footprint = "$Revision$";

  // The username and password
  private String         username;
  /**
   * Only the encrypted form of the password is kept, so plain text is never stored in a field.
   */
  private char[]         encryptedPassword;

  // Cipher used to store encrypted values
  private AesStringCipher cipher;

  /**
   * A null username and password make the request fall back to the factory defaults.
   */
  public JCAConnectionRequestInfo() {
      this(null, null);
  }

/**
 * Class constructor with the username and password passed in
 *
 * @param username
 *        the username to be used for this connection
 * @param password
 *        the password to be used for this connection
 */
    public JCAConnectionRequestInfo(String username, String password) {
		// Each instance gets its own cipher, so equals and hashCode compare decrypted values, not
		// the stored chars.
		cipher = new AesStringCipher();
		this.username = username;
		encryptedPassword = cipher.encryptToChars(password);
    }

/**
 * Sets the username
 */
    public void setUsername(String username) {
		this.username = username;
    }

/**
 * Gets the username
 */
    public String getUsername() {
		return username;
    }

/**
 * Sets the password
 * Note that the password is stored encrypted in memory.
 */
    public void setPassword(String password) {
		encryptedPassword = cipher.encryptToChars(password);
    }

/**
 * Gets the password
 */
    public String getPassword() {
		return cipher.decryptChars(encryptedPassword);
    }

// overload of equals() and hashCode()
    @Override
    public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (other instanceof JCAConnectionRequestInfo) {
			// Both sides are decrypted, each with its own cipher, before comparing; a subclass
			// instance can also compare equal.
			String thisPass = cipher.decryptChars(encryptedPassword);
			JCAConnectionRequestInfo that = (JCAConnectionRequestInfo) other;        
			return JCAUtil.isEqual(this.username, that.getUsername()) &&
			       JCAUtil.isEqual(thisPass, that.getPassword());
		}
		else {
			return false;
		}
    }

/**
 * Return hash code derived from the contents of this object.
 * @return  hash code
 */
    @Override
    public int hashCode() {
        // Built from the same decrypted values as equals; a null username appends "null", which
        // keeps the hash consistent.
        StringBuilder buf = new StringBuilder();
        buf.append(username);
        buf.append(cipher.decryptChars(encryptedPassword));
        return buf.toString().hashCode();
    }
}
