package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Stack;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A content handler that does nothing but write its content to an XML stream.
 */
public class SaxToXmlWriter implements ContentHandler
{
    /**
     * Builds the XML text into an in-memory buffer while the SAX events arrive.
     */
    public static
    String footprint = "$Revision$";

    macromedia.sybaseutil.MemoryTempBuffer buffer;

    private XMLStreamWriter writer = null;

    /*
     * Prefix and URI pairs from startPrefixMapping, written out
     * with the next start element.
     */
    private final Stack namespaceStack;

    /** 
     * Creates a writer into an in-memory buffer.
     */
    SaxToXmlWriter()
    {
        buffer = new macromedia.sybaseutil.MemoryTempBuffer();
        OutputStream bufferStream = buffer.openOutput();
        // The bytes are written as UTF-8.
        OutputStreamWriter osw = new OutputStreamWriter(bufferStream, Charset.forName("UTF-8"));
        // If no XML stream writer can be made the error is swallowed, writer stays null, and every
        // later event fails with NullPointerException.
        try
        {
            XMLOutputFactory factory = XMLOutputFactory.newInstance();
            writer = factory.createXMLStreamWriter(osw);
        }
        catch (Exception e)
        {
        }
        namespaceStack = new Stack();
    }

    /**
     * Returns a stream on the post-processed input.
     * Only valid after the document is fully processed.
     */
    public InputStream getInputStream()
    {
        // Read this only after endDocument has flushed the writer.
        return buffer.openInput();
    }

    // interface ContentHandler

    /**
     * Receive notification of the end of the document.
     *
     * @see org.xml.sax.ContentHandler#endDocument
     */
    public void endDocument()
    throws SAXException
    {
        try
        {
            writer.writeEndDocument();
            writer.flush();
        }
        catch (XMLStreamException e)
        {
            throw new SAXException(e);
        }
    }

    public void startDocument()
    throws SAXException
    {
        try
        {
            writer.writeStartDocument();
        }
        catch (XMLStreamException e)
        {
            throw new SAXException(e);
        }
    }

    public void characters (char[] ch, int start, int length)
    throws SAXException
    {
        try
        {
            writer.writeCharacters(ch, start, length);
        }
        catch (XMLStreamException e)
        {
            throw new SAXException(e);
        }
    }

    public void ignorableWhitespace (char[] ch, int start, int length)
    throws SAXException 
    {
        characters(ch, start, length);
    }

    public void endPrefixMapping (String prefix)
    throws SAXException
    {
        // Nothing meaningful here.
    }

    public void skippedEntity(java.lang.String name)
    throws SAXException
    {
        try
        {
            writer.writeEntityRef(name);
        }
        catch (XMLStreamException e)
        {
            throw new SAXException(e);
        }
    }

    public void setDocumentLocator(Locator locator)
    {
    }

    public void processingInstruction(String target, String data)
    throws SAXException
    {
        try
        {
            writer.writeProcessingInstruction(target, data);
        }
        catch (XMLStreamException e)
        {
            throw new SAXException(e);
        }
    }

    /**
     * This is used in conjunction with writeStartElement.
     */
    public void startPrefixMapping(String prefix, String uri)
    throws SAXException
    {
        // equals is called before the null check, so a null prefix throws here; the xml prefix is
        // bound by definition and is never declared.
        if (prefix.equals("xml"))
        {
            // Don't write stuff for xml:space, etc.
            return;
        }

        if (prefix == null)
        {
            prefix = "";
        }
        // Pushed as prefix then URI; startElement pops them in the reverse order.
        namespaceStack.add(prefix);
        namespaceStack.add(uri);
    }

    public void endElement(String uri, String localName, String qName)
    throws SAXException
    {
        try
        {
            writer.writeEndElement();
        }
        catch (XMLStreamException e)
        {
            throw new SAXException(e);
        }
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attrList)
    throws SAXException
    {
        try
        {
            // The prefix comes from the qualified name, and is empty when the name has no colon.
            writer.writeStartElement(getPrefix(qName), localName, namespaceURI);

            // Mappings are bound after the element is started, so they apply to this element and
            // its content.
            while (namespaceStack.size() != 0)
            {
                String uri = (String)namespaceStack.pop();
                String prefix = (String)namespaceStack.pop();

                if (prefix.length() == 0)
                {
                    writer.setDefaultNamespace(uri);
                    writer.writeDefaultNamespace(uri);
                }
                else
                {
                    writer.setPrefix(prefix, uri);
                    writer.writeNamespace(prefix, uri);
                }
            }
            writeAttributes(attrList);
        }
        catch (XMLStreamException e)
        {
            throw new SAXException(e);
        }
    }

    private final void writeAttributes(Attributes attrList)
    throws XMLStreamException
    {
        int attrCount = attrList.getLength();
        for (int i = 0; i < attrCount; i++)
        {
            // Namespace declarations are written from the prefix mappings, not again here.
            String qName = attrList.getQName(i);
            if (qName.equals("xmlns") || qName.startsWith("xmlns:"))
                continue;
            writer.writeAttribute(getPrefix(attrList.getQName(i)), attrList.getURI(i),
                    attrList.getLocalName(i), attrList.getValue(i));
        }
    }


    /** 
     * Returns the namespace prefix from a qualified name.
     * 
     * @param qName An qualified element or attribute name.
     *
     * @return	    The prefix before the ":" or an empty string
     *		    is no ":" is present.
     */
    private final String getPrefix(String qName)
    {
        int splitter = qName.indexOf(':');
        if (splitter == -1)
        {
            return "";
        }
        else
            return qName.substring(0, splitter);
    }
}
