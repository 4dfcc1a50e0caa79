/*
 * Holds one XML value, read from a column or written by the application, in content. Each setter
 * replaces content with a new sink: a byte stream, a StringWriter, a DOMResult or a
 * SaxToXmlResult. getInternalReader turns whatever content holds into a Reader, and every getter
 * builds its result from that reader. After free, the reader and every setter raise error 6009.
 */
package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLXML;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stax.StAXResult;
import javax.xml.transform.stax.StAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

/**
 * The driver's java.sql.SQLXML: holds the XML read from a column (a Clob, a Blob, a String or
 * bytes) or written by the application through a writer, stream or Result.
 */
public class DriverSQLXML implements SQLXML {
    private static String footprint = "$Revision$";

    private ExceptionFactory exceptions;
    /**
     * Holds a Clob, Blob, String, byte[], a stream or writer, or a Result, depending on which
     * setter last ran.
     */
    private Object content;
    private boolean freed;

    public DriverSQLXML(ExceptionFactory exceptions) {
        this.exceptions = exceptions;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    /**
     * A reader over the content, for sending it as a parameter.
     */
    public Reader getInternalReader() throws SQLException {
        // Tested here, so every getter that goes through this reader refuses a freed value.
        checkOpen();
        try {
            Object c = content;
            // The SAX result is read back as UTF-8 bytes from its own stream.
            if (c instanceof SaxToXmlResult)
                return new InputStreamReader(((SaxToXmlResult) c).getInputStream(), StandardCharsets.UTF_8);
            // A DOM tree is first serialized to text through an identity transformer.
            if (c instanceof DOMResult) {
                StringWriter w = new StringWriter();
                TransformerFactory.newInstance().newTransformer().transform(
                        new DOMSource(((DOMResult) c).getNode()), new StreamResult(w));
                // The serialized text then takes the toString branch at the end.
                c = w;
            }
            // An empty value reads as a null reader, which getString and getBinaryStream turn into
            // null.
            if (c == null)
                return null;
            if (c instanceof Clob)
                return ((Clob) c).getCharacterStream();
            if (c instanceof Blob)
                return new InputStreamReader(((Blob) c).getBinaryStream(), StandardCharsets.UTF_8);
            if (c instanceof byte[])
                return new InputStreamReader(new ByteArrayInputStream((byte[]) c), StandardCharsets.UTF_8);
            // Byte content, whether set directly or written through setBinaryStream, is decoded as
            // UTF-8.
            if (c instanceof ByteArrayOutputStream)
                return new InputStreamReader(new ByteArrayInputStream(((ByteArrayOutputStream) c).toByteArray()), StandardCharsets.UTF_8);
            // This branch covers a String or a StringWriter filled through setCharacterStream,
            // StreamResult or StAXResult.
            return new StringReader(c.toString());
        } catch (SQLException e) {
            // SQLExceptions pass through unchanged; any other exception is converted by the
            // factory.
            throw e;
        } catch (Exception e) {
            throw exceptions.translateException(e);
        }
    }

    private void checkOpen() throws SQLException {
        if (freed)
            throw exceptions.createWithCode(6009);
    }

    public void free() throws SQLException {
        // Dropping content releases the held value; freed then blocks all later reads and writes.
        freed = true;
        content = null;
    }

    public InputStream getBinaryStream() throws SQLException {
        Reader r = getInternalReader();
        if (r == null)
            return null;
        // The whole value is read into memory and re-encoded as UTF-8.
        return new ByteArrayInputStream(readAll(r).getBytes(StandardCharsets.UTF_8));
    }

    public OutputStream setBinaryStream() throws SQLException {
        checkOpen();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream becomes the content, so whatever is written to it is what later reads return.
        content = out;
        return out;
    }

    public Reader getCharacterStream() throws SQLException {
        return getInternalReader();
    }

    public Writer setCharacterStream() throws SQLException {
        checkOpen();
        StringWriter w = new StringWriter();
        content = w;
        return w;
    }

    public String getString() throws SQLException {
        Reader r = getInternalReader();
        return (r == null) ? null : readAll(r);
    }

    public void setString(String value) throws SQLException {
        checkOpen();
        content = value;
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSource(Class<T> sourceClass) throws SQLException {
        Reader r = getInternalReader();
        try {
            // A null class gets a StreamSource over the reader.
            if (sourceClass == null || sourceClass == StreamSource.class)
                return (T) new StreamSource(r);
            if (sourceClass == SAXSource.class)
                return (T) new SAXSource(new InputSource(r));
            if (sourceClass == DOMSource.class) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // External entities, external DTDs and XInclude are turned off before the XML is
                // parsed into a DOM.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbf.setXIncludeAware(false);
                return (T) new DOMSource(dbf.newDocumentBuilder().parse(new InputSource(r)));
            }
            if (sourceClass == StAXSource.class) {
                XMLInputFactory xif = XMLInputFactory.newInstance();
                xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                // Any entity the parser still tries to resolve is resolved to empty input.
                xif.setXMLResolver((publicID, systemID, baseURI, namespace) -> new ByteArrayInputStream(new byte[0]));
                return (T) new StAXSource(xif.createXMLStreamReader(r));
            }
        } catch (Exception e) {
            throw exceptions.translateException(e);
        }
        // Reached only for a source class not handled above; a null class never gets here.
        throw exceptions.createWithArgsDefault(6137, new String[] {"SQLXML.getSource(" + sourceClass.getName() + ")"});
    }

    @SuppressWarnings("unchecked")
    public <T extends Result> T setResult(Class<T> resultClass) throws SQLException {
        checkOpen();
        try {
            // A null class gets the SAX result, whose stream the reader later decodes as UTF-8.
            if (resultClass == null || resultClass == SAXResult.class) {
                SaxToXmlResult result = new SaxToXmlResult();
                content = result;
                return (T) result;
            }
            // StreamResult and StAXResult write into the StringWriter that setCharacterStream puts
            // into content.
            if (resultClass == StreamResult.class)
                return (T) new StreamResult(setCharacterStream());
            if (resultClass == DOMResult.class) {
                DOMResult result = new DOMResult();
                content = result;
                return (T) result;
            }
            if (resultClass == StAXResult.class)
                return (T) new StAXResult(XMLOutputFactory.newInstance().createXMLStreamWriter(setCharacterStream()));
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw exceptions.translateException(e);
        }
        // Reached only for a result class not handled above.
        throw exceptions.createWithArgsDefault(6137, new String[] {"SQLXML.setResult(" + resultClass.getName() + ")"});
    }

    private String readAll(Reader r) throws SQLException {
        // The try-with-resources closes the reader even when a read fails, and an IOException is
        // converted by the factory.
        try (Reader in = r) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            for (int n = in.read(buf); n != -1; n = in.read(buf))
                sb.append(buf, 0, n);
            return sb.toString();
        } catch (java.io.IOException e) {
            throw exceptions.translateException(e);
        }
    }
}
