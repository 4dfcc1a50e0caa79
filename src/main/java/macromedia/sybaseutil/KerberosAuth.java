/*
 * Drives the initiating side of a GSS-API Kerberos handshake for the service principal held in the
 * inherited name. The constructor picks between two paths. On the native Windows path the realm
 * and user come from the environment and an empty Subject is used. On the JAAS path the Subject
 * bound to the calling context, or one obtained through JaasLogin, owns the credentials. Either
 * way it ends with a GSSContext that requests mutual authentication. Each transform call passes
 * the server's token, or null for the first step, to initSecContext inside Subject.doAs and
 * returns the token to send, then scans the Subject for the realm, user name, service session key
 * and ticket-granting ticket data. getPrincipalName separately reports the Kerberos principal of
 * the current or freshly logged-in Subject.
 */
package macromedia.sybaseutil;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class KerberosAuth extends NamedTransform
{
    private static String footprint = "$Revision$";

    /**
     * Every GSS call runs under this Subject, and transform also reads its principals and private
     * credentials.
     */
    private Subject subject;
    JaasLogin loginHelper;
    /**
     * One GSSManager is shared by all instances.
     */
    private static  GSSManager gssManager = GSSManager.getInstance();
    private  GSSName serviceName;
    private  GSSCredential credential;
    private  GSSContext gssContext;
    private static byte[] emptyToken = new byte[0];
    /**
     * Carries the token into and out of the privileged action in transform, since the anonymous
     * class cannot assign the method's locals.
     */
    private byte[] pendingToken = null;
    /**
     * Filled by transform from the ticket whose server is name@realm; sessionKeyType holds that
     * ticket's key type.
     */
    private byte[] sessionKey;
    private long sessionKeyType;
    private String realm;
    private String userName;
    
    private byte[] ticketBytes = null;
    private byte[] tgtSessionKey = null;
    private long tgtKeyType;
    /**
     * Holds four ticket-granting ticket times in milliseconds since the epoch: index 1 is the auth
     * time, 2 the end time and 3 the renew-till time. Index 0, and any time the ticket lacks,
     * stays 0.
     */
    private long[] ticketTimes = null;
    
    private boolean skipLogin = false;
    private boolean established = false;
   
    
    public KerberosAuth( String principal, String configProps) throws CodecException
    {
        super( principal );
        try 
        {
            // Stays false off Windows, so other systems always take the JAAS path.
            Boolean useSSPI = false;
            if (System.getProperty("os.name").contains("Windows")) 
            {
                // The native path is taken when:
                // Property ddtek.security.jgss.issue.login contains false, or
                // Property sun.security.jgss.native is true and
                // Property sun.security.jgss.lib is not set or contains SSPI_Bridge.
                String issueLogin = System.getProperty("ddtek.security.jgss.issue.login");
                // The issue-login property selects the native path on its own when it contains
                // "false" in any letter case.
                if (null != issueLogin && issueLogin.toLowerCase().contains("false"))
                    useSSPI = true;
                else if (Boolean.getBoolean("sun.security.jgss.native")) {
                    // sun.security.jgss.native is true; check the lib property.
                    String libProp = System.getProperty("sun.security.jgss.lib");
                    // With native JGSS on, an unset library or one naming the SSPI bridge (any
                    // case) selects the native path. Any other library falls through to JAAS.
                    if (null == libProp || libProp.toLowerCase().contains("sspi_bridge"))
                        useSSPI = true;
                }
            }
            
            if (useSSPI) 
            {
                // Windows SSPI path
                super.name = principal.split("@", 2)[0];   // strip off realm name
                // The new Subject below starts empty, so transform finds no principal to overwrite
                // these environment values from.
                realm = System.getenv("USERDNSDOMAIN");
                userName = System.getProperty("user.name");
                this.subject = new Subject();
                serviceName = gssManager.createName(super.name, GSSName.NT_HOSTBASED_SERVICE); 
                // Without a name, createCredential asks for the default initiator credential of
                // the current user.
                this.credential = gssManager.createCredential(GSSCredential.INITIATE_ONLY);
                Oid krb5Oid = new Oid("1.2.840.113554.1.2.2");
                gssContext = gssManager.createContext(serviceName, krb5Oid, credential, GSSContext.DEFAULT_LIFETIME);
                // Mutual authentication is requested before any token is produced, since a context
                // accepts such requests only before initSecContext is first called.
                gssContext.requestMutualAuth(true);
            } 
            else 
            {
                // non-SSPI JGSS path
                AccessControlContext acc = AccessController.getContext();
                // Reads the Subject bound to the caller's access control context, using the
                // caller's own context acc. The result is null when no Subject is bound.
                this.subject = (Subject)
                    AccessController.doPrivileged(
                                                  new PrivilegedExceptionAction()
                                                      {
                                                          public Object run() throws CodecException
                                                          {
                                                              return Subject.getSubject(AccessController.getContext());
                                                          }
                                                      }
                                                  , acc);
                // When no Subject is bound to the calling context, a JAAS login is done through
                // JaasLogin to get one.
                if (this.subject == null)
                {
                    // configProps is handed to JaasLogin and, when not null, is also stored in its
                    // configName.
                    loginHelper = new JaasLogin(configProps);
                    this.subject = loginHelper.getSubject();
                    if (configProps != null)
                        loginHelper.configName = configProps;
                }
                
                // The GSS objects are created inside doAs so the mechanism can look for Kerberos
                // credentials in this Subject. createName with a null type leaves the name form to
                // the mechanism's default.
                Subject.doAs( this.subject, 
                              new PrivilegedExceptionAction()
                                  {
                                      public Object run() throws GSSException
                                      {
                                          serviceName = gssManager.createName( name, null);
                                          credential = gssManager.createCredential( GSSCredential.INITIATE_ONLY );
                                          Oid krb5Oid = new Oid("1.2.840.113554.1.2.2");
                                          gssContext = gssManager.createContext( serviceName, krb5Oid, credential, GSSContext.DEFAULT_LIFETIME );
                                          gssContext.requestMutualAuth( true);
                                          return null;
                                      }
                                  }
                              );
            }
        }
        catch ( SecurityException e)
            {
                // Every setup failure maps to error 1026 with the underlying message.
                throw new CodecException( 1026, e.getMessage());
            }
 
        catch ( PrivilegedActionException e)
            {
                // doAs wraps the checked exception thrown by run, so that exception's message, not
                // the wrapper's, is reported.
                throw new CodecException( 1026, e.getException().getMessage());
            }
        catch( GSSException e)
            {
                throw new CodecException( 1026, e.getMessage());
            }
    } 

	@Override
	public byte[] transform( byte[] token ) throws CodecException
    {
        // A null token starts the handshake; any other value is the server's reply to the previous
        // step.
        this.pendingToken = token;
        try
        {
            
            Subject.doAs( subject,
                          new PrivilegedExceptionAction()
                              {
                                  public Object run() throws GSSException
                                  {
                                      if ( pendingToken == null )
                                      {
                                          // Credential delegation can only be requested before the
                                          // first initSecContext call, which is why it sits on the
                                          // null-token path.
                                          gssContext.requestCredDeleg( true );
                                          // The first step is given an empty input token.
                                          pendingToken = gssContext.initSecContext( emptyToken, 0 , emptyToken.length );
                                      }
                                      else
                                      {
                                          // initSecContext returns the next token to send, or null
                                          // when it produces none.
                                          pendingToken = gssContext.initSecContext( pendingToken, 0 , pendingToken.length );
                                      }
                                      for ( Object principal: subject.getPrincipals())
                                      {
                                          if ( principal instanceof KerberosPrincipal )
                                          {
                                              KerberosPrincipal krbPrinc = (KerberosPrincipal)principal;
                                              realm             = krbPrinc.getRealm();
                                              String fullName   = krbPrinc.getName();
                                              int    separator  = fullName.indexOf('@');

                                              if ( separator != -1 )
                                              {
                                                  userName = fullName.substring( 0, separator );
                                              }
                                          }
                                      }
                                      
                                      // Credentials are scanned after the principals, so realm is
                                      // already set when it is used to build the expected service
                                      // name.
                                      for ( Object ticket: subject.getPrivateCredentials())
                                      {
                                          if ( ticket instanceof KerberosTicket )
                                          {
                                              KerberosTicket krbTicket = (KerberosTicket) ticket;
                                              String serverName = 
                                                  krbTicket.getServer().getName();
                                              if ( serverName.compareTo( name + "@" + realm) == 0 ) 
                                              {
                                                  sessionKey     = krbTicket.getSessionKey().getEncoded();
                                                  sessionKeyType = krbTicket.getSessionKeyType();
                                              }
                                              else if ( serverName.startsWith( "krbtgt" ) )
                                              {
                                                  // Any ticket whose server name begins with krbtgt is
                                                  // taken as the ticket-granting ticket, and its
                                                  // encoded form, session key, key type and times are
                                                  // kept.
                                                  tgtKeyType        = krbTicket.getSessionKeyType();
                                                  ticketBytes       = krbTicket.getEncoded();
                                                  tgtSessionKey     = krbTicket.getSessionKey().getEncoded();
                                                  ticketTimes       = new long[4];
                                                  Date dateVal;
                                                  // Each date is optional on a ticket, and a null one
                                                  // leaves its slot 0.
                                                  if ( null != (dateVal = krbTicket.getAuthTime()) )
                                                      ticketTimes[1] = 
                                                          ticketTimes[1] = dateVal.getTime();
                                                  if ( null != (dateVal = krbTicket.getEndTime()) )
                                                      ticketTimes[2] = dateVal.getTime();
                                                  if ( null != (dateVal = krbTicket.getRenewTill()) )
                                                      ticketTimes[3] = dateVal.getTime();
                                              }
                                          }
                                      }
                                      return pendingToken;
                                  }
                              } 
                );
            // Returns the field rather than the result of doAs; both hold the same token once run
            // finishes.
            return pendingToken;
        }
        catch( PrivilegedActionException e )
        {
            // The cause is the GSSException thrown inside run.
            throw new CodecException( 1026, e.getCause().getMessage() );
        }
    }
    
    /**
     * Returns the full name of the first Kerberos principal in the Subject bound to the calling
     * context, logging in through JaasLogin when none is bound. Because every exception is
     * swallowed, the result is the empty string when no Kerberos principal is found or anything
     * fails.
     */
    public static String getPrincipalName( String configProps )
    {
        KerberosPrincipal krbPrinc = null;
        Set principals = null;
        String retStr = "";


        AccessControlContext acc = AccessController.getContext();
        try 
        {
            Subject currentSubject = 
                (Subject) AccessController.doPrivileged(
                                                        new PrivilegedExceptionAction() 
                                                        {
                                                            public Object run() throws CodecException
                                                            {
                                                                return Subject.getSubject(AccessController.getContext());
                                                            }
                                                        }
                                                        , acc);
            if (currentSubject == null)
                currentSubject = new JaasLogin(configProps).getSubject();
            
            principals = currentSubject.getPrincipals();
            // When several principals exist, the set's iteration order decides which one is first.
            for (Iterator principalIter = principals.iterator(); principalIter.hasNext();) {
                Principal p = (Principal) principalIter.next();
                if (p instanceof KerberosPrincipal) {
                    krbPrinc = (KerberosPrincipal) p;
                    retStr =  krbPrinc.getName();
                    break;
                }
            }
             
        } 
        catch (Exception e) {}
        return retStr;
        
    }
    	
}
