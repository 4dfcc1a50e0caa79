package macromedia.jdbc.sybasebase;

import java.io.InputStream;

import javax.xml.transform.sax.SAXResult;

import org.xml.sax.ContentHandler;

public class SaxToXmlResult extends SAXResult
{
    public static
    String footprint = "$Revision$";

    /**
     * Never set or read by the methods shown.
     */
    boolean handled = false;
    SaxToXmlWriter handler;

    /** 
     * Convenience ctor, sets handler to SaxToXmlWriter.
     */
    SaxToXmlResult()
    {
        handler = new SaxToXmlWriter();
        // The superclass setter is called directly because this class's override ignores it.
        super.setHandler(handler);
    }

    /**
     * Ignores any other handler; the SaxToXmlWriter stays in place.
     *
     * @see javax.xml.transform.sax.SAXResult#setHandler
     */
    public void setHandler(ContentHandler handler)
    {
        // Don't do it!
    }

    /**
     * Convenience method to facilitate stream retrieval.
     */
    final InputStream getInputStream()
    {
        return handler.getInputStream();
    }
}
