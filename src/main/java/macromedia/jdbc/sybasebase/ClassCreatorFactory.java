/*
 * Chooses, once at class load, which BaseClassCreator builds the driver's objects, and uses it to
 * make connections and to load per-product classes by name. The static initializer reads the Java
 * version and the DDTEK.includeFinalizers property and stores one creator in classCreator, which
 * every createConnectionFor call shares. Product classes follow a naming rule: the short name
 * "Sybase" becomes "macromedia.jdbc.sybase.SybaseImplConnection" or
 * "macromedia.jdbc.sybase.SybaseURLParser".
 */
package macromedia.jdbc.sybasebase;

import java.security.AccessController;
import java.security.PrivilegedAction;

import macromedia.sybaseutil.JavaVersion;

public class ClassCreatorFactory {

    static private String footprint="$Revision$";

    public static BaseClassCreator classCreator = null;

    static{
        
        float vers = JavaVersion.getVersion();

        // Finalizers stay on unless the property is present and equals "false" in any letter case,
        // so a missing or unreadable property keeps the default.
        boolean usefinalizers = true;

        String includeFinalizers = getSystemProperty("DDTEK.includeFinalizers");
        if ((includeFinalizers != null) && (includeFinalizers.equalsIgnoreCase("FALSE"))){
            usefinalizers = false;
        }

        // Below 1.6 the choice is SybaseFactory with finalizers or DirectClassCreator without.
        // From 1.6 on it is ReflectiveClassCreatorWithFinalizers or ReflectiveClassCreator.
        if (vers < 1.6){
            if (usefinalizers){
                
                classCreator = new SybaseFactory();
            } else {
                classCreator = new DirectClassCreator();
            }
        } else {
            if (usefinalizers){
                
                classCreator = new ReflectiveClassCreatorWithFinalizers();
            } else {
                
                classCreator = new ReflectiveClassCreator();
            }
            
        }
    }

    /**
     * Reads the property inside doPrivileged, so the lookup runs with this class's permissions.
     * Any Throwable, such as a SecurityException, gives null.
     */
    private static String getSystemProperty(final String name){
        String retval = null;
        try {
            retval = (String)AccessController.doPrivileged(new PrivilegedAction(){
                public Object run(){
                    return System.getProperty(name);
                }
            });
        } catch (Throwable e){
        }
        return retval;
    }
    
    protected static String getDriverShortName(BaseDriver driver){
        String driverName = driver.toString();
	return extractSegment(driverName, "Driver");
    }

    protected static BaseConnection createConnectionForDriver(BaseDriver driver){
        return createConnectionFor(getDriverShortName(driver));
    }

    /**
     * implConnection is null when loadConnectionImpl cannot load its class, and driverName keeps
     * the short name exactly as given.
     */
    public static BaseConnection createConnectionFor(String driverShortName){
        
        BaseConnection con = ClassCreatorFactory.classCreator.createConnection();
        
        con.implConnection = loadConnectionImpl(driverShortName);
        
        con.driverName = driverShortName;
        return con;
    }
    
    public static ProtocolBase loadConnectionImpl(String productname){
        ProtocolBase con = null;
        try {
            con = (ProtocolBase)Class.forName("macromedia.jdbc." + productname.toLowerCase() + "." + productname + "ImplConnection").newInstance();
        } catch (Exception e) { }
        return con;
    }

    /**
     * A missing class falls back to BaseURLParserConnectDrivers, while instantiation or access
     * errors return null.
     */
    public static BaseURLParser loadUrlParser(String driverShortName){
        BaseURLParser parser = null;
        try {
            parser = (BaseURLParser)Class.forName("macromedia.jdbc." + driverShortName.toLowerCase() + "." + driverShortName + "URLParser").newInstance();
        } catch (ClassNotFoundException e){
            parser = new BaseURLParserConnectDrivers();
        } catch (InstantiationException e){
            
        } catch (IllegalAccessException e){
            
        }
        return parser;
    }
    /**
     * Returns the text after the last dot, up to the first marker after it. For "x.y.FooDriver"
     * and "Driver", the last dot is at 3, so the result is substring(4, 7), which is "Foo". The
     * marker must occur after that dot; otherwise indexOf gives -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String extractSegment(String original,String nextSegmentMarker){
        
        
        String driverName = null;
        int indexOfLastDrivers = 0;
        int indexOfDriverName = 0;
        int indexOfNextPoint = 0;
        int currentIndex = 0;
        
        
	do {
            indexOfLastDrivers = currentIndex;
	    currentIndex = original.indexOf(".", indexOfLastDrivers + 1);
	} while (currentIndex != -1);
	indexOfDriverName = indexOfLastDrivers + 1; 
	driverName = original.substring(indexOfDriverName,
				   original.indexOf(nextSegmentMarker, indexOfDriverName));
        
	return driverName;
    }

    /**
     * The literal "macromedia" contains no "sun.sql", so this returns false and isNotSunSqlDriver
     * returns true.
     */
    public static boolean isSunSqlDriver(){
        return "macromedia".indexOf("sun.sql") != -1;
    }
    public static boolean isNotSunSqlDriver(){
        return ("macromedia".indexOf("sun.sql") == -1);
    }

}
