package macromedia.jdbcsnoopsybase;

import java.io.PrintStream;

/**
* File used for tracing.
*/
class TraceFile 
{
 	/**
 	 * Name only, without the directory, as set by createTraceFile.
 	 */
 	String fileName;
 	PrintStream writer;
}
