package macromedia.resource.jdbcsybase.spi;

import java.io.PrintWriter;
import java.util.Properties;
import java.util.StringTokenizer;

import macromedia.jdbcspysybase.SpyConfig;

/**
 * Class <CODE>JCALogger</CODE> provides logging functionality for JCA scope.
 *
 */
public class JCALogger {

  /**
   * Only a revision marker; nothing reads it.
   */
  private static String footprint = "$Revision$";


  // Prefix for any messages
  private static final String LOG_PREFIX = "JCA Log> ";
  private PrintWriter         logWriter;
  // True if it is the managing owner of the log writer or false if the
  // log writer was assigned externally 
  private boolean             logWriterOwner;

  /**
   * Stored only; nothing in this class reads it.
   */
  String spyAttributes;


/**
 * Class constructor for a JCA logger
 */
    public JCALogger() {
		logWriter		     = null;
    }

/**
 * Class constructor for a JCA logger
 * @param l initialize the logger with this PrintWriter
 */
    public JCALogger(PrintWriter l) {
		setLogWriter(l);
    }

/**
 * Class constructor for a JCA logger
 * @param options semicolon-separated key=value spy options
 */
    public JCALogger(String options) {
		setLogWriter(options);
    }



/**
 * Set log writer
 * @param lw the writer to use for logging JCA exceptions
 */
    public void setLogWriter(PrintWriter lw) {
		// Cleanup closes the previous writer only if this logger owned it; a writer passed in is
		// never owned.
		cleanup();
		logWriter   = lw;
		logWriterOwner = false;
    }


/**
 * Creates an owned log writer from spy options, if no log writer is set yet.
 * @param options semicolon-separated key=value spy options
 */
    public void setLogWriter(String options) {
		// Spy options never replace a writer that is already set; null or empty options do
		// nothing.
		if ( (logWriter == null) && (options != null) && (options.length() > 0) ) {
			SpyConfig config = new SpyConfig();
			config.setProperties(makeProperties(options));
			logWriter = config.getLogWriter();
			// Owned, so cleanup will close this writer.
			logWriterOwner = true;
		}
    }

/**
 * Get the current log writer
 */
    public PrintWriter getLogWriter() {
		return logWriter;
    }


/**
 * Sets any JDBC Spy properties
 */
    public void setSpyAttributes(String propValue) {
        spyAttributes = propValue;
    }

    
/**
 * Print enter trace info
 * @param s String to print out on enter
 */
    public void printEnter(String s) {
		// Every print method assumes a writer is set; callers check getLogWriter() first.
		logWriter.println();
		println(s);
        logWriter.flush();
    }

/**
 * Print exit trace info
 * @param s String to print out on exit
 */
    public void printExit(String s) {
		println(s + " returned");
		logWriter.println(); // Just to keep the view clean
        logWriter.flush();
    }

/**
 * Print exit trace info with returned objects
 * @param s String to print out on exit
 * @param retObj object returned
 */
    public void printExit(String s, Object retObj) {
		println(s + " returned" + " (" + retObj + ")");
		logWriter.println(); // Just to keep the view clean
        logWriter.flush();
    }


// Regular methods
/**
 * Print to the log writer. Will automatically add the necessary
 * prefix and flush the stream.
 * @param s the string to be printed
 */
    public void print(String s) {
		logWriter.print(LOG_PREFIX + s);
        logWriter.flush();
    }

/**
 * Print to the log writer. Will automatically add the necessary
 * prefix and flush the stream.
 * @param s the string with a line feed to be printed
 */
    public void println(String s) {
		logWriter.println(LOG_PREFIX + s);
        logWriter.flush();
    }

/**
 * Clean up
 */
    public void cleanup() {
		if (logWriter != null) {
	    	logWriter.flush();

	    	// We close the stream if we are the owner
            if (logWriterOwner) {
               logWriter.close();
            }
	    	// After this, the print methods throw until a new writer is set.
	    	logWriter = null;	    	
		}
    }


	private final Properties makeProperties(String str) {
	Properties props = new Properties();
	StringTokenizer st = new StringTokenizer(str,";");
		while ( st.hasMoreTokens() ) {
			// extract key/value pair
			String p = st.nextToken();
			// Tokens without '=' are ignored; only the first '=' splits, so "a=b=c" gives key "a"
			// and value "b=c".
			int ix = p.indexOf('=');
			if (ix != -1) {
				props.put(p.substring(0,ix), p.substring(ix+1));
			}
		}
		return props;
	}

}
