package macromedia.jdbcsnoopsybase;

/**
*
*  An event recorded during the trace process.
*/
class TraceEvent
{
    private static String footprint = "$Revision$";

    /**
     * 1 marks a skip event and 2 a text event, as set by TracingSocket.
     */
    int kind;
    /**
     * Offset within the current send block at which the event fires.
     */
    int position;	 
    /**
     * Number of bytes to skip; used only when kind is 1.
     */
    int count;
    String text;
    // True if the byte count summary is written before the text.
    boolean atLineStart;
}
