/*
 * Performs a JAAS login in the constructor and keeps the authenticated Subject for getSubject. The
 * process-wide JAAS Configuration is first replaced by a ConfigurationWrapper around the current
 * one. A LoginContext for configName is then built in a privileged block and logged in. Every
 * failure becomes CodecException 1026.
 */
package macromedia.sybaseutil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class JaasLogin {
	private static String footprint = "$Revision$";
	// The LoginContext
	private javax.security.auth.login.LoginContext lc;

	// The JAAS configuration name
	public String configName = "JDBC_DRIVER_01";

	// The Subject class
	private javax.security.auth.Subject subject;

	public JaasLogin(String configName) throws CodecException {
		try {
			// Each construction wraps whatever Configuration is installed at that moment,
			// including a wrapper set by an earlier construction.
			Configuration.setConfiguration (new ConfigurationWrapper (Configuration.getConfiguration ()));
			
			if (configName != null) {
				// A null argument keeps the default name JDBC_DRIVER_01.
				this.configName = configName;
			}

			lc = (LoginContext)AccessController.doPrivileged(new PrivilegedExceptionAction () {
				public Object run() throws LoginException {
					return new LoginContext (JaasLogin.this.configName);
				}
			});

			// Do the authentication by performing a JAAS login.
			lc.login();

			// Keep the authenticated Subject.
			subject = lc.getSubject();
		} catch (PrivilegedActionException pe) {
			// The LoginException thrown inside run arrives wrapped, so the message of the inner
			// exception is used.
			throw new CodecException (1026, pe.getException ().getMessage ());
		} catch (SecurityException se) {
			throw new CodecException (1026, se.getMessage ());
		} catch (LoginException le) {
			throw new CodecException (1026, le.getMessage ());
		}

	}

	/** Returns JAAS Subject corresponding to the user. */
	public Subject getSubject() {
		return subject;
	}
}
