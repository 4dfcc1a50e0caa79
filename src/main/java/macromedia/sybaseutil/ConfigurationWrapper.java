/*
 * Delegates each lookup and refresh to the wrapped JAAS Configuration, which may be null, and
 * builds a fallback entry anew on each lookup.
 */
package macromedia.sybaseutil;

import java.util.HashMap;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * Login configuration that answers from the configured one, and gives names it does not know a
 * Kerberos login that uses the ticket cache.
 */
public class ConfigurationWrapper extends Configuration
{
    private static String footprint = "$Revision$";

    private Configuration wrapped;

    public ConfigurationWrapper(Configuration wrapped)
    {
        this.wrapped = wrapped;
    }

    public AppConfigurationEntry[] getAppConfigurationEntry(String name)
    {
        AppConfigurationEntry[] entries = null;
        if (wrapped != null)
            entries = wrapped.getAppConfigurationEntry(name);
        // Used when there is no wrapped configuration, or when it returns null or an empty array
        // for the name: a single required Krb5LoginModule that takes its credentials from the
        // ticket cache.
        if (entries == null || entries.length == 0)
        {
            HashMap options = new HashMap();
            options.put("useTicketCache", "true");
            entries = new AppConfigurationEntry[] {
                new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
        }
        return entries;
    }

    public void refresh()
    {
        if (wrapped != null)
            wrapped.refresh();
    }
}
