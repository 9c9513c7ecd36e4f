/*
 * Declares a pluggable XML parser: parse turns a string into a DOM Document, setFeature passes SAX
 * feature flags through, and getDocumentInfo reports whether a text node is ignorable whitespace.
 */
package mod.sys.backup.legato;

import org.w3c.dom.Document;
import org.w3c.dom.Text;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public interface ParserWrapper {
    public Document parse(String xml) throws Exception;

    public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException;

    public static interface DocumentInfo {
	public boolean isIgnorableWhitespace(Text textNode);
    }

    public DocumentInfo getDocumentInfo();
}
